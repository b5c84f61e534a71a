/*
 * Keeps a single balloon view, inflated on the first tap and reused afterwards. onTap detaches it,
 * refills title and snippet from the tapped item and adds it again anchored at the item's point.
 * mCurrentIndex tells the one shared click listener which item the balloon currently shows.
 * Subclasses override onBalloonTap to act on that index, and hideBalloon can be called at any
 * time.
 */
package com.wellatix.android.guide.map.offmaps;

import android.graphics.Point;
import android.graphics.drawable.Drawable;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.wellatix.android.guide.R;

import org.osmdroid.ResourceProxy;
import org.osmdroid.api.IMapView;
import org.osmdroid.views.MapView;
import org.osmdroid.views.overlay.ItemizedOverlay;
import org.osmdroid.views.overlay.OverlayItem;

/**
 * Items on the offline map that show a balloon (R.layout.balloon_map_overlay: title and snippet of
 * the item) above the tapped item; a tap on the balloon goes to onBalloonTap.
 */
public abstract class BalloonItemizedOverlay<Item extends OverlayItem> extends ItemizedOverlay<Item> {

	protected MapView mMapView;
	private View mBalloonView;
	private int mBalloonBottomOffset = 0;
	/**
	 * -1 until the first tap; the click listener reads it at click time, so it names the item
	 * shown last.
	 */
	private int mCurrentIndex = -1;

	public BalloonItemizedOverlay(Drawable pDefaultMarker, MapView pMapView, ResourceProxy pResourceProxy) {
		super(pDefaultMarker, pResourceProxy);
		mMapView = pMapView;
	}

	/** the distance in pixels between the item's point and the balloon's bottom */
	public void setBalloonBottomOffset(int pPixels) {
		mBalloonBottomOffset = pPixels;
	}

	/** called when the balloon of the item is tapped; true when handled */
	protected boolean onBalloonTap(int pIndex) {
		return false;
	}

	/** shows the balloon of the tapped item */
	@Override
	public boolean onTap(int pIndex) {
		// Detaching first keeps the later addView from failing because the view already has a
		// parent, as it would on a second tap.
		hideBalloon();
		mCurrentIndex = pIndex;
		Item aItem = getItem(pIndex);
		if (mBalloonView == null) {
			// Inflated without a parent, because it is attached below through addView with map
			// layout params.
			mBalloonView = LayoutInflater.from(mMapView.getContext()).inflate(R.layout.balloon_map_overlay, null, false);
			mBalloonView.findViewById(R.id.balloon_inner_layout).setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View pView) {
					onBalloonTap(mCurrentIndex);
				}
			});
		}
		((TextView) mBalloonView.findViewById(R.id.balloon_item_title)).setText(aItem.getTitle());
		((TextView) mBalloonView.findViewById(R.id.balloon_item_snippet)).setText(aItem.getSnippet());
		// BOTTOM_CENTER puts the balloon's bottom edge at the item's point, and the negative y
		// offset lifts it; an offset of 30 draws it 30 px above the point.
		mMapView.addView(mBalloonView, new MapView.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT,
				ViewGroup.LayoutParams.WRAP_CONTENT, aItem.getPoint(), MapView.LayoutParams.BOTTOM_CENTER, 0,
				-mBalloonBottomOffset));
		// true marks the tap as consumed.
		return true;
	}

	/** no snapping to items */
	@Override
	public boolean onSnapToItem(int pX, int pY, Point pSnapPoint, IMapView pMapView) {
		return false;
	}

	public void hideBalloon() {
		// Does nothing before the first tap or when the balloon is already detached.
		if (mBalloonView != null && mBalloonView.getParent() != null) {
			((ViewGroup) mBalloonView.getParent()).removeView(mBalloonView);
		}
	}
}
