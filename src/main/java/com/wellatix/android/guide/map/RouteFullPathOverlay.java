/*
 * Draws a polyline through the given GeoPoints in list order, converting each point to screen
 * pixels on every draw.
 */
package com.wellatix.android.guide.map;

import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.Point;

import com.google.android.maps.GeoPoint;
import com.google.android.maps.MapView;
import com.google.android.maps.Overlay;

import java.util.List;

/**
 * The whole route as a line on a Google Maps v1 map (only PoiMapActivity's unused initRoute
 * makes one).
 */
public class RouteFullPathOverlay extends Overlay {

	private final List<GeoPoint> mPoints;
	private final Paint mPaint = new Paint(Paint.ANTI_ALIAS_FLAG);

	public RouteFullPathOverlay(List<GeoPoint> pPoints) {
		// The list is kept, not copied, so later changes to it show on the next draw.
		mPoints = pPoints;
		// A translucent blue (alpha 0xC0), 4 px wide.
		mPaint.setColor(0xC00000FF);
		mPaint.setStrokeWidth(4);
	}

	@Override
	public void draw(Canvas pCanvas, MapView pMapView, boolean pShadow) {
		// The shadow pass is skipped so the line is drawn only once per frame.
		if (pShadow) {
			return;
		}
		// With fewer than two points no segment is drawn.
		Point aFrom = null;
		for (GeoPoint aPoint : mPoints) {
			Point aTo = pMapView.getProjection().toPixels(aPoint, null);
			if (aFrom != null) {
				pCanvas.drawLine(aFrom.x, aFrom.y, aTo.x, aTo.y, mPaint);
			}
			aFrom = aTo;
		}
	}
}
