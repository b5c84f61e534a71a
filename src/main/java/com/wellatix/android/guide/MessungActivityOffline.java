/*
 * Builds an offline map in code, loads the guide's full route into a measuring overlay and fits
 * the view to the route's bounds. A second, invisible overlay turns single taps into points for
 * the measuring overlay, which keeps the start, the end and the current mode. The buttons switch
 * that mode, and updateStatus reads it back after every change to show a hint or the measured
 * distance.
 */
package com.wellatix.android.guide;

import android.content.Context;
import android.graphics.BitmapFactory;
import android.graphics.Canvas;
import android.os.Bundle;
import android.util.Log;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewTreeObserver;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.wellatix.android.guide.map.offmaps.RoutePathMessungOverlay;
import com.wellatix.android.guide.map.offmaps.TmMapView;
import com.wellatix.android.guide.tlc.RoutePathRepository;

import org.osmdroid.api.IGeoPoint;
import org.osmdroid.util.BoundingBoxE6;
import org.osmdroid.util.GeoPoint;
import org.osmdroid.views.MapView;
import org.osmdroid.views.overlay.Overlay;

/**
 * Distance measuring along the guide's route on the offline map: "Start" or "End", then a tap
 * near the route puts that point on the nearest drawn route point; the screen shows the length of
 * the route between start and end.
 */
public class MessungActivityOffline extends OpenStreetMapActivity {

	private TmMapView aMapView;
	private RoutePathMessungOverlay aMessungOverlay;
	private TextView aStatusView;

	@Override
	public void onCreate(Bundle pSavedInstanceState) {
		super.onCreate(pSavedInstanceState);
		setTitle(R.string.messung_title);
		setContentView(R.layout.messung_offline);
		getActionBar().setDisplayHomeAsUpEnabled(true);
		aStatusView = (TextView) findViewById(R.id.messung_status);

		aMapView = new TmMapView(this, getClass().getName());
		setOfflineTileSource(aMapView);
		aMapView.setBuiltInZoomControls(true);
		aMapView.setMultiTouchControls(true);

		aMessungOverlay = new RoutePathMessungOverlay(getResources().getColor(R.color.path_color), this);
		aMessungOverlay.setMarkerStart(BitmapFactory.decodeResource(getResources(), R.drawable.marker_start));
		aMessungOverlay.setMarkerEnd(BitmapFactory.decodeResource(getResources(), R.drawable.marker_end));
		// Each bound starts at its opposite extreme, so the first route point sets all four.
		int aNorth = Integer.MIN_VALUE, aSouth = Integer.MAX_VALUE, aEast = Integer.MIN_VALUE, aWest = Integer.MAX_VALUE;
		for (String aPoint : RoutePathRepository.getFullRoute(getResources())) {
			String[] aLatLon = aPoint.split(",");
			// Each route entry is "lat,lon" in degrees, stored in millionths: "48.137,11.575"
			// gives 48137000 and 11575000, and the int cast drops any further digits.
			GeoPoint aGeoPoint = new GeoPoint((int) (Double.parseDouble(aLatLon[0]) * 1E6),
					(int) (Double.parseDouble(aLatLon[1]) * 1E6));
			aMessungOverlay.addPoint(aGeoPoint);
			aNorth = Math.max(aNorth, aGeoPoint.getLatitudeE6());
			aSouth = Math.min(aSouth, aGeoPoint.getLatitudeE6());
			aEast = Math.max(aEast, aGeoPoint.getLongitudeE6());
			aWest = Math.min(aWest, aGeoPoint.getLongitudeE6());
		}
		aMapView.getOverlays().add(aMessungOverlay);
		// Added after the route overlay; it only listens for taps and draws nothing.
		aMapView.getOverlays().add(new TapOverlay(this));
		((LinearLayout) findViewById(R.id.map_layout)).addView(aMapView, new LinearLayout.LayoutParams(
				LinearLayout.LayoutParams.MATCH_PARENT, LinearLayout.LayoutParams.MATCH_PARENT));

		// With an empty route there is no box to fit, and the map keeps its default position.
		if (aMessungOverlay.getNumberOfPoints() > 0) {
			// BoundingBoxE6 takes north, east, south and west in that order.
			final BoundingBoxE6 aRouteBox = new BoundingBoxE6(aNorth, aEast, aSouth, aWest);
			// A first zoom and centre, so the route area shows before the map's size is known.
			aMapView.getController().setZoom(8);
			aMapView.getController().setCenter(aRouteBox.getCenter());
			// the box needs the map's size: after its first layout
			aMapView.getViewTreeObserver().addOnGlobalLayoutListener(new ViewTreeObserver.OnGlobalLayoutListener() {
				@Override
				public void onGlobalLayout() {
					// Layout can run before the view has a size. The listener stays until the
					// width is positive, then removes itself, so the box is fitted only once.
					if (aMapView.getWidth() > 0) {
						aMapView.getViewTreeObserver().removeOnGlobalLayoutListener(this);
						aMapView.zoomToBoundingBox(aRouteBox);
					}
				}
			});
		}
		updateStatus();
	}

	public void onStartClick(View pView) {
		aMessungOverlay.setMessungStatus(RoutePathMessungOverlay.STATUS_SET_START);
		updateStatus();
	}

	public void onEndClick(View pView) {
		aMessungOverlay.setMessungStatus(RoutePathMessungOverlay.STATUS_SET_END);
		updateStatus();
	}

	public void onResetClick(View pView) {
		// Redrawn so the removed start and end markers disappear.
		aMessungOverlay.resetMessung();
		aMapView.invalidate();
		updateStatus();
	}

	/**
	 * Shows the distance between start and end, or what to tap next; once the start is set, the
	 * next tap sets the end. Called by the overlay after each new point.
	 */
	public void updateStatus() {
		if (aMessungOverlay.getStatus() == RoutePathMessungOverlay.STATUS_SET_START && aMessungOverlay.getpStart() != null
				&& aMessungOverlay.getpEnd() == null) {
			aMessungOverlay.setMessungStatus(RoutePathMessungOverlay.STATUS_SET_END);
		}
		if (aMessungOverlay.getpStart() != null && aMessungOverlay.getpEnd() != null) {
			int aMetres = aMessungOverlay.getRouteDistance();
			// Below 1000 the distance is shown in whole metres, otherwise in kilometres with one
			// decimal: 850 gives "850 m" and 1234 gives "1.2 km". The decimal sign follows the
			// default locale.
			String aDistance = aMetres < 1000 ? aMetres + " m" : String.format("%.1f km", aMetres / 1000.0);
			aStatusView.setText(getString(R.string.messung_distance, aDistance));
		} else if (aMessungOverlay.getStatus() == RoutePathMessungOverlay.STATUS_SET_START) {
			aStatusView.setText(R.string.messung_hint_start);
		} else if (aMessungOverlay.getStatus() == RoutePathMessungOverlay.STATUS_SET_END) {
			aStatusView.setText(R.string.messung_hint_end);
		} else {
			aStatusView.setText(R.string.messung_hint);
		}
	}

	@Override
	protected void onDestroy() {
		// Clears the tile cache and detaches the provider before the activity goes, then drops the
		// overlays.
		aMapView.getTileProvider().clearTileCache();
		aMapView.getTileProvider().detach();
		aMapView.getOverlays().clear();
		super.onDestroy();
	}

	/** a tap on the map is the touched point for the overlay */
	class TapOverlay extends Overlay {

		TapOverlay(Context pContext) {
			super(pContext);
		}

		@Override
		public boolean onSingleTapConfirmed(MotionEvent pEvent, MapView pMapView) {
			// With status 0 the tap is not consumed, so the map handles it as usual.
			if (aMessungOverlay.getStatus() == 0) {
				return false;
			}
			// Converts the tap's screen pixels to a map point.
			IGeoPoint aPoint = pMapView.getProjection().fromPixels((int) pEvent.getX(), (int) pEvent.getY());
			Log.d("Messung", "touch " + aPoint.getLatitudeE6() + "," + aPoint.getLongitudeE6());
			aMessungOverlay.setMessungPointTouch(new GeoPoint(aPoint.getLatitudeE6(), aPoint.getLongitudeE6()));
			// Redrawn so the new marker shows at once.
			pMapView.invalidate();
			return true;
		}

		@Override
		protected void draw(Canvas pCanvas, MapView pMapView, boolean pShadow) {
		}
	}
}
