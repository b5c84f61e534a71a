// Stand-in for osmbonuspack 5.0 (org.osmdroid.bonuspack.clustering.MarkerClusterer): the clusterer base on osmdroid 4.2.
package org.osmdroid.bonuspack.clustering;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.view.MotionEvent;

import org.osmdroid.bonuspack.overlays.Marker;
import org.osmdroid.views.MapView;
import org.osmdroid.views.overlay.Overlay;

import java.util.ArrayList;

/**
 * An overlay holding markers: at each new zoom level the subclass groups them into clusters and
 * builds one marker per cluster; only those cluster markers are drawn and tapped.
 */
public abstract class MarkerClusterer extends Overlay {

	protected final ArrayList<Marker> mItems = new ArrayList<Marker>();
	protected ArrayList<StaticCluster> mClusters = new ArrayList<StaticCluster>();
	protected Bitmap mClusterIcon;
	protected int mLastZoomLevel = -1;

	public MarkerClusterer(Context ctx) {
		super(ctx);
	}

	/** groups mItems at the map's current zoom level */
	public abstract ArrayList<StaticCluster> clusterer(MapView mapView);

	/** the marker that shows the cluster */
	public abstract Marker buildClusterMarker(StaticCluster cluster, MapView mapView);

	public void setIcon(Bitmap icon) {
		mClusterIcon = icon;
	}

	public void add(Marker marker) {
		mItems.add(marker);
		invalidate();
	}

	/** forces new clusters at the next draw */
	public void invalidate() {
		mLastZoomLevel = -1;
	}

	public Marker getItem(int id) {
		return mItems.get(id);
	}

	public ArrayList<Marker> getItems() {
		return mItems;
	}

	@Override
	protected void draw(Canvas canvas, MapView mapView, boolean shadow) {
		if (shadow) {
			return;
		}
		if (mapView.getZoomLevel() != mLastZoomLevel) {
			mClusters = clusterer(mapView);
			for (StaticCluster aCluster : mClusters) {
				aCluster.setMarker(buildClusterMarker(aCluster, mapView));
			}
			mLastZoomLevel = mapView.getZoomLevel();
		}
		for (StaticCluster aCluster : mClusters) {
			aCluster.getMarker().draw(canvas, mapView, false);
		}
	}

	@Override
	public boolean onSingleTapConfirmed(MotionEvent event, MapView mapView) {
		for (int i = mClusters.size() - 1; i >= 0; i--) {
			if (mClusters.get(i).getMarker().onSingleTapConfirmed(event, mapView)) {
				return true;
			}
		}
		return false;
	}
}
