/*
 * Adapts a list of TravelItems to the balloon overlay. osmdroid asks size and createItem during
 * populate, turning each item into a pin at its latitude and longitude. A balloon tap looks the
 * item up again by the same index to start its detail screen, and zoomToAll works from the points
 * of the created items.
 */
package com.wellatix.android.guide.map.offmaps;

import android.content.Context;
import android.content.Intent;
import android.graphics.drawable.Drawable;
import android.util.Log;

import com.wellatix.android.guide.dialogs.TravelDetail_Dialog;
import com.wellatix.android.guide.helper.TabletHelper;
import com.wellatix.android.guide.tlc.DisplayController;
import com.wellatix.android.guide.tlc.TravelItem;

import org.osmdroid.ResourceProxy;
import org.osmdroid.util.BoundingBoxE6;
import org.osmdroid.util.GeoPoint;
import org.osmdroid.views.MapView;
import org.osmdroid.views.overlay.OverlayItem;

import java.util.List;

/**
 * The located TravelItems of one list as pins (title = headline, snippet = cat) with balloons; a
 * balloon opens the item's detail page.
 */
public class PoiItemizedOverlay extends BalloonItemizedOverlay<OverlayItem> {

	protected List<TravelItem> mPois;
	protected Context mContext;

	public PoiItemizedOverlay(Context pContext, Drawable pDefaultMarker, MapView pMapView, List<TravelItem> pPois,
			ResourceProxy pResourceProxy) {
		super(pDefaultMarker, pMapView, pResourceProxy);
		mContext = pContext;
		mPois = pPois;
		// populate has to follow the field assignments, because it calls size and createItem,
		// which read mPois.
		populate();
	}

	@Override
	protected OverlayItem createItem(int pIndex) {
		TravelItem aItem = mPois.get(pIndex);
		// The pin's title and snippet become the balloon's text; the GeoPoint is built from
		// degrees.
		return new OverlayItem(aItem.getHeadline(), aItem.getCat(), new GeoPoint(aItem.getLatitude(), aItem.getLongitude()));
	}

	@Override
	public int size() {
		// The list is held, not copied, so indexes here match the ones onBalloonTap uses.
		return mPois.size();
	}

	/** the detail page of the item (TravelDetail_Dialog on tablets) */
	@Override
	protected boolean onBalloonTap(int pIndex) {
		TravelItem aItem = mPois.get(pIndex);
		Intent aIntent = null;
		// On a tablet the dialog activity is used for every item; on a phone DisplayController
		// picks the screen for the item.
		if (TabletHelper.isTablet(mContext)) {
			aIntent = new Intent(mContext, TravelDetail_Dialog.class);
		} else {
			try {
				aIntent = DisplayController.handle(mContext, aItem);
			} catch (Exception e) {
				// When no screen can be found, the failure is logged and nothing starts.
				Log.e("PoiItemizedOverlay", "no screen for " + aItem.getHeadline(), e);
			}
		}
		if (aIntent != null) {
			// Both extras go to whichever screen was chosen.
			aIntent.putExtra("tlc.travelitem", aItem);
			aIntent.putExtra("tlc.title", aItem.getCat());
			mContext.startActivity(aIntent);
		}
		// true even when nothing started, so the tap is still consumed.
		return true;
	}

	/**
	 * Fits the map to the items, but not farther out than pMinZoom; one item is centred at zoom 14.
	 */
	public void zoomToAll(int pMinZoom) {
		if (size() == 0) {
			return;
		}
		// The start values lie beyond any coordinate, so the first point sets all four bounds.
		int aNorth = Integer.MIN_VALUE, aSouth = Integer.MAX_VALUE, aEast = Integer.MIN_VALUE, aWest = Integer.MAX_VALUE;
		for (int i = 0; i < size(); i++) {
			GeoPoint aPoint = (GeoPoint) getItem(i).getPoint();
			aNorth = Math.max(aNorth, aPoint.getLatitudeE6());
			aSouth = Math.min(aSouth, aPoint.getLatitudeE6());
			aEast = Math.max(aEast, aPoint.getLongitudeE6());
			aWest = Math.min(aWest, aPoint.getLongitudeE6());
		}
		// All points at one spot (a single item or duplicates) give no box, so that spot is
		// centred at zoom 14 instead.
		if (aNorth == aSouth && aEast == aWest) {
			mMapView.getController().setZoom(14);
			mMapView.getController().setCenter(new GeoPoint(aNorth, aEast));
			return;
		}
		// BoundingBoxE6 takes north, east, south and west in microdegrees, in the order built
		// above.
		mMapView.zoomToBoundingBox(new BoundingBoxE6(aNorth, aEast, aSouth, aWest));
		// pMinZoom is a floor: items spread over a country may fit at zoom 6, and a pMinZoom of 10
		// raises that to 10, leaving some items off screen.
		if (mMapView.getZoomLevel() < pMinZoom) {
			mMapView.getController().setZoom(pMinZoom);
		}
	}
}
