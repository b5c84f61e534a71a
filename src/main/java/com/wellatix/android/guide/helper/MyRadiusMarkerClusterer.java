/*
 * Groups osmdroid markers greedily in screen pixels at the map's current projection. Each pass
 * takes the first remaining marker as a cluster's centre and absorbs every remaining marker within
 * mRadius of it. buildClusterMarker gives a single-marker cluster back as its own marker, and a
 * larger one as a copy of the cluster icon with the count drawn on it. Tapping that icon closes
 * the shared info window and zooms to the cluster's members. zoomToAll uses the same fitting, with
 * a minimum zoom.
 */
package com.wellatix.android.guide.helper;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.Point;
import android.graphics.drawable.BitmapDrawable;

import org.osmdroid.bonuspack.clustering.MarkerClusterer;
import org.osmdroid.bonuspack.clustering.StaticCluster;
import org.osmdroid.bonuspack.overlays.Marker;
import org.osmdroid.util.BoundingBoxE6;
import org.osmdroid.util.GeoPoint;
import org.osmdroid.views.MapView;
import org.osmdroid.views.Projection;

import java.util.ArrayList;
import java.util.List;

/**
 * Groups the POI markers of the offline maps: markers closer than the radius (screen pixels) to
 * the first marker of a group form one cluster, drawn as the cluster icon with the number of its
 * markers. A single marker is drawn as itself with its own balloon; a tap on a cluster zooms in
 * on its markers.
 */
public class MyRadiusMarkerClusterer extends MarkerClusterer {

	/**
	 * Clustering distance in screen pixels, measured from each cluster's first marker rather than
	 * between any two members.
	 */
	private int mRadius = 100;
	private MyInfoWindow mInfoWindow;
	private Context mContext;

	public MyRadiusMarkerClusterer(Context pContext, MyInfoWindow pInfoWindow) {
		super(pContext);
		mContext = pContext;
		mInfoWindow = pInfoWindow;
	}

	public void setRadius(int pRadius) {
		mRadius = pRadius;
	}

	@Override
	public ArrayList<StaticCluster> clusterer(MapView pMapView) {
		Projection aProjection = pMapView.getProjection();
		// A copy, so removing markers while grouping leaves the clusterer's own item list intact.
		List<Marker> aLeft = new ArrayList<Marker>(mItems);
		ArrayList<StaticCluster> aClusters = new ArrayList<StaticCluster>();
		Point aFirst = new Point();
		Point aOther = new Point();
		while (!aLeft.isEmpty()) {
			Marker aMarker = aLeft.remove(0);
			// The cluster sits at its first marker's position, not at the centre of its members.
			StaticCluster aCluster = new StaticCluster(aMarker.getPosition());
			aCluster.add(aMarker);
			aProjection.toPixels(aMarker.getPosition(), aFirst);
			// Runs backwards so that remove(i) does not shift the indices still to visit. Example
			// with radius 100: markers at 0, 80 and 150 px on a line give {0, 80} and {150},
			// because 150 is 150 px from the first marker, even though it is only 70 px from the
			// second.
			for (int i = aLeft.size() - 1; i >= 0; i--) {
				aProjection.toPixels(aLeft.get(i).getPosition(), aOther);
				if (Math.hypot(aOther.x - aFirst.x, aOther.y - aFirst.y) <= mRadius) {
					aCluster.add(aLeft.remove(i));
				}
			}
			aClusters.add(aCluster);
		}
		return aClusters;
	}

	@Override
	public Marker buildClusterMarker(final StaticCluster pCluster, MapView pMapView) {
		if (pCluster.getSize() == 1) {
			// A lone marker keeps its own icon and click behaviour, such as its balloon.
			return pCluster.getItem(0);
		}
		Marker aMarker = new Marker(pMapView);
		aMarker.setPosition(pCluster.getPosition());
		aMarker.setAnchor(Marker.ANCHOR_CENTER, Marker.ANCHOR_CENTER);
		// mClusterIcon is copied as a mutable ARGB_8888 bitmap, so the count can be drawn without
		// changing the shared icon.
		Bitmap aIcon = mClusterIcon.copy(Bitmap.Config.ARGB_8888, true);
		Paint aPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
		aPaint.setColor(Color.WHITE);
		aPaint.setTextSize(aIcon.getHeight() / 2f);
		aPaint.setTextAlign(Paint.Align.CENTER);
		// The text is half the icon's height; subtracting half of descent plus ascent moves the
		// baseline so that the digits sit centred vertically.
		new Canvas(aIcon).drawText(String.valueOf(pCluster.getSize()), aIcon.getWidth() / 2f,
				aIcon.getHeight() / 2f - (aPaint.descent() + aPaint.ascent()) / 2, aPaint);
		aMarker.setIcon(new BitmapDrawable(mContext.getResources(), aIcon));
		aMarker.setOnMarkerClickListener(new Marker.OnMarkerClickListener() {
			@Override
			public boolean onMarkerClick(Marker pMarker, MapView pMapView) {
				if (mInfoWindow != null) {
					mInfoWindow.close();
				}
				// The zoom before fitting shows whether the fit actually zoomed in; if not, the
				// map still moves one level closer.
				int aZoom = pMapView.getZoomLevel();
				List<Marker> aItems = new ArrayList<Marker>();
				for (int i = 0; i < pCluster.getSize(); i++) {
					aItems.add(pCluster.getItem(i));
				}
				zoomTo(pMapView, aItems);
				// markers on (almost) one spot: at least one level closer
				if (pMapView.getZoomLevel() <= aZoom) {
					pMapView.getController().setZoom(aZoom + 1);
				}
				return true;
			}
		});
		return aMarker;
	}

	/**
	 * Fits the map to all markers, but not farther out than pMinZoom.
	 */
	public void zoomToAll(MapView pMapView, int pMinZoom) {
		if (mItems.isEmpty()) {
			return;
		}
		zoomTo(pMapView, mItems);
		// Example: markers spread over a country fit at zoom 6; with pMinZoom 10, the map is then
		// set to zoom 10.
		if (pMapView.getZoomLevel() < pMinZoom) {
			pMapView.getController().setZoom(pMinZoom);
		}
	}

	/** centres the map on the markers at the closest zoom that shows them all (14 for one spot) */
	private void zoomTo(MapView pMapView, List<Marker> pMarkers) {
		// Bounds in microdegrees. They start at the int extremes, so the first marker sets all
		// four.
		int aNorth = Integer.MIN_VALUE, aSouth = Integer.MAX_VALUE, aEast = Integer.MIN_VALUE, aWest = Integer.MAX_VALUE;
		for (Marker aMarker : pMarkers) {
			GeoPoint aPoint = aMarker.getPosition();
			aNorth = Math.max(aNorth, aPoint.getLatitudeE6());
			aSouth = Math.min(aSouth, aPoint.getLatitudeE6());
			aEast = Math.max(aEast, aPoint.getLongitudeE6());
			aWest = Math.min(aWest, aPoint.getLongitudeE6());
		}
		// When all markers are on one spot, the box has no size, so that case gets a fixed zoom of
		// 14 centred on the spot instead.
		if (aNorth == aSouth && aEast == aWest) {
			pMapView.getController().setZoom(14);
			pMapView.getController().setCenter(new GeoPoint(aNorth, aEast));
			return;
		}
		int aOldZoomLevel = -1;
		// the fit depends on the current zoom's bounding box: repeat until the level stays
		while (aOldZoomLevel != pMapView.getZoomLevel()) {
			aOldZoomLevel = pMapView.getZoomLevel();
			pMapView.zoomToBoundingBox(new BoundingBoxE6(aNorth, aEast, aSouth, aWest));
		}
	}
}
