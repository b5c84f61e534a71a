// Stand-in for osmbonuspack 5.0 (org.osmdroid.bonuspack.overlays.InfoWindow): a view shown on the osmdroid 4.2 map above a position.
package org.osmdroid.bonuspack.overlays;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import org.osmdroid.util.GeoPoint;
import org.osmdroid.views.MapView;

/**
 * A bubble: the layout is inflated once and added to the MapView at a GeoPoint while open.
 */
public abstract class InfoWindow {

	protected View mView;
	protected MapView mMapView;
	protected boolean mIsVisible = false;

	public InfoWindow(int layoutResId, MapView mapView) {
		mMapView = mapView;
		// Unlike the real InfoWindow, which sets a touch listener on the view so that a tap on the
		// bubble closes it, this stub sets no listener, so the window only closes through close()
		// or another open().
		mView = LayoutInflater.from(mapView.getContext()).inflate(layoutResId, null, false);
	}

	/** fills the view for the object (called by open) */
	public abstract void onOpen(Object item);

	public abstract void onClose();

	/**
	 * Shows the view with its bottom centre at the position, moved by the offsets in pixels. An open
	 * window is closed first.
	 */
	public void open(Object object, GeoPoint position, int offsetX, int offsetY) {
		close();
		onOpen(object);
		MapView.LayoutParams aParams = new MapView.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT,
				ViewGroup.LayoutParams.WRAP_CONTENT, position, MapView.LayoutParams.BOTTOM_CENTER, offsetX, offsetY);
		mMapView.addView(mView, aParams);
		mIsVisible = true;
	}

	public void close() {
		if (mIsVisible) {
			mIsVisible = false;
			((ViewGroup) mView.getParent()).removeView(mView);
			onClose();
		}
	}

	public boolean isOpen() {
		return mIsVisible;
	}

	public View getView() {
		return mView;
	}
}
