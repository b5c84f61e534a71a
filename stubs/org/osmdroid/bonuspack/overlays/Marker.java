// Stand-in for osmbonuspack 5.0 (org.osmdroid.bonuspack.overlays.Marker): an icon at a GeoPoint on the osmdroid 4.2 map, with a bubble.
package org.osmdroid.bonuspack.overlays;

import android.graphics.Canvas;
import android.graphics.Point;
import android.graphics.Rect;
import android.graphics.drawable.Drawable;
import android.view.MotionEvent;

import org.osmdroid.util.GeoPoint;
import org.osmdroid.views.MapView;
import org.osmdroid.views.Projection;
import org.osmdroid.views.overlay.Overlay;

/**
 * A marker: its icon is drawn with the anchor (by default the bottom centre) on its position. A tap
 * on the icon goes to the click listener, else opens the info window and centres the map on it.
 */
public class Marker extends Overlay {

	public static final float ANCHOR_CENTER = 0.5f, ANCHOR_BOTTOM = 1.0f;

	public interface OnMarkerClickListener {
		boolean onMarkerClick(Marker marker, MapView mapView);
	}

	protected GeoPoint mPosition;
	protected Drawable mIcon;
	protected String mTitle, mSnippet;
	protected Object mRelatedObject;
	protected InfoWindow mInfoWindow;
	protected OnMarkerClickListener mOnMarkerClickListener;
	protected float mAnchorU = ANCHOR_CENTER, mAnchorV = ANCHOR_BOTTOM;
	private final Point mPositionPixels = new Point();

	/**
	 * Unlike the real Marker, whose constructor gives it a default icon and a default info window,
	 * this stub leaves both null, so a new marker draws nothing and opens no bubble until setIcon
	 * and setInfoWindow are called.
	 */
	public Marker(MapView mapView) {
		super(mapView.getContext());
	}

	public void setPosition(GeoPoint position) {
		mPosition = position;
	}

	public GeoPoint getPosition() {
		return mPosition;
	}

	public void setIcon(Drawable icon) {
		mIcon = icon;
	}

	public Drawable getIcon() {
		return mIcon;
	}

	/** the point of the icon put on the position, as fractions of its width and height */
	public void setAnchor(float anchorU, float anchorV) {
		mAnchorU = anchorU;
		mAnchorV = anchorV;
	}

	public void setTitle(String title) {
		mTitle = title;
	}

	public String getTitle() {
		return mTitle;
	}

	public void setSnippet(String snippet) {
		mSnippet = snippet;
	}

	public String getSnippet() {
		return mSnippet;
	}

	public void setRelatedObject(Object relatedObject) {
		mRelatedObject = relatedObject;
	}

	public Object getRelatedObject() {
		return mRelatedObject;
	}

	public void setInfoWindow(InfoWindow infoWindow) {
		mInfoWindow = infoWindow;
	}

	public void setOnMarkerClickListener(OnMarkerClickListener listener) {
		mOnMarkerClickListener = listener;
	}

	/** opens the info window above the icon */
	public void showInfoWindow() {
		if (mInfoWindow == null) {
			return;
		}
		int aOffsetY = mIcon == null ? 0 : -(int) (mIcon.getIntrinsicHeight() * mAnchorV);
		mInfoWindow.open(this, mPosition, 0, aOffsetY);
	}

	public void closeInfoWindow() {
		if (mInfoWindow != null) {
			mInfoWindow.close();
		}
	}

	public boolean isInfoWindowShown() {
		return mInfoWindow != null && mInfoWindow.isOpen();
	}

	@Override
	public void draw(Canvas canvas, MapView mapView, boolean shadow) {
		if (shadow || mIcon == null || mPosition == null) {
			return;
		}
		mapView.getProjection().toPixels(mPosition, mPositionPixels);
		mIcon.setBounds(iconBounds());
		mIcon.draw(canvas);
	}

	/** the icon's rectangle around the last drawn or hit-tested position, in map pixels */
	private Rect iconBounds() {
		int aWidth = mIcon.getIntrinsicWidth();
		int aHeight = mIcon.getIntrinsicHeight();
		int aLeft = mPositionPixels.x - (int) (aWidth * mAnchorU);
		int aTop = mPositionPixels.y - (int) (aHeight * mAnchorV);
		return new Rect(aLeft, aTop, aLeft + aWidth, aTop + aHeight);
	}

	/** true when the event's point lies on the icon */
	public boolean hitTest(MotionEvent event, MapView mapView) {
		if (mIcon == null || mPosition == null) {
			return false;
		}
		Projection aProjection = mapView.getProjection();
		aProjection.toPixels(mPosition, mPositionPixels);
		Rect aScreen = aProjection.getIntrinsicScreenRect();
		return iconBounds().contains(aScreen.left + (int) event.getX(), aScreen.top + (int) event.getY());
	}

	@Override
	public boolean onSingleTapConfirmed(MotionEvent event, MapView mapView) {
		if (!hitTest(event, mapView)) {
			return false;
		}
		if (mOnMarkerClickListener != null) {
			return mOnMarkerClickListener.onMarkerClick(this, mapView);
		}
		showInfoWindow();
		// The real default click always pans only when the marker's pan-to-view flag is set (on by
		// default), while this stub always pans.
		mapView.getController().animateTo(mPosition);
		return true;
	}
}
