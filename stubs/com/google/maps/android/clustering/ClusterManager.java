// Stand-in for android-maps-utils (com.google.maps.android.clustering.ClusterManager): groups the items by distance at the
// camera's zoom and hands the groups to the renderer on the map (at once, no background task).
package com.google.maps.android.clustering;

import android.content.Context;

import com.google.android.gms.maps.GoogleMap;
import com.google.android.gms.maps.model.CameraPosition;
import com.google.android.gms.maps.model.LatLng;
import com.google.maps.android.clustering.view.ClusterRenderer;
import com.google.maps.android.clustering.view.DefaultClusterRenderer;

import java.util.ArrayList;
import java.util.Collection;
import java.util.LinkedHashSet;
import java.util.List;
import java.util.Set;

public class ClusterManager<T extends ClusterItem> implements GoogleMap.OnCameraChangeListener {

	/** items closer than this (dp at the current zoom) are one cluster, as in the real default algorithm */
	private static final int MAX_DISTANCE_AT_ZOOM = 100;

	private final GoogleMap mMap;
	private final List<T> mItems = new ArrayList<T>();
	private ClusterRenderer<T> mRenderer;
	private CameraPosition mPreviousCameraPosition;

	public ClusterManager(Context pContext, GoogleMap pMap) {
		mMap = pMap;
		mRenderer = new DefaultClusterRenderer<T>(pContext, pMap, this);
	}

	public void setRenderer(ClusterRenderer<T> pRenderer) {
		mRenderer = pRenderer;
	}

	public void addItems(Collection<T> pItems) {
		mItems.addAll(pItems);
	}

	public void clearItems() {
		mItems.clear();
	}

	/** groups again only when the zoom changed, like the real manager */
	@Override
	public void onCameraChange(CameraPosition pPosition) {
		if (mPreviousCameraPosition != null && mPreviousCameraPosition.zoom == pPosition.zoom) {
			return;
		}
		mPreviousCameraPosition = pPosition;
		cluster();
	}

	public void cluster() {
		mRenderer.onClustersChanged(getClusters((int) mMap.getCameraPosition().zoom));
	}

	private Set<Cluster<T>> getClusters(int pZoom) {
		double aSpan = MAX_DISTANCE_AT_ZOOM / Math.pow(2, pZoom) / 256;
		Set<Cluster<T>> aClusters = new LinkedHashSet<Cluster<T>>();
		List<T> aLeft = new ArrayList<T>(mItems);
		while (!aLeft.isEmpty()) {
			T aFirst = aLeft.remove(0);
			double aX = x(aFirst.getPosition()), aY = y(aFirst.getPosition());
			StaticCluster<T> aCluster = new StaticCluster<T>(aFirst.getPosition());
			aCluster.mItems.add(aFirst);
			// Each item joins the first cluster whose square holds it and stays there, while the
			// real algorithm moves an item to a nearer cluster's centre when several squares hold
			// it.
			for (int i = aLeft.size() - 1; i >= 0; i--) {
				LatLng aPosition = aLeft.get(i).getPosition();
				if (Math.abs(x(aPosition) - aX) <= aSpan / 2 && Math.abs(y(aPosition) - aY) <= aSpan / 2) {
					aCluster.mItems.add(aLeft.remove(i));
				}
			}
			aClusters.add(aCluster);
		}
		return aClusters;
	}

	private static double x(LatLng pPosition) {
		return pPosition.longitude / 360 + 0.5;
	}

	private static double y(LatLng pPosition) {
		double aSin = Math.sin(Math.toRadians(pPosition.latitude));
		return 0.5 - Math.log((1 + aSin) / (1 - aSin)) / (4 * Math.PI);
	}

	private static class StaticCluster<T extends ClusterItem> implements Cluster<T> {
		private final LatLng mCenter;
		final List<T> mItems = new ArrayList<T>();

		StaticCluster(LatLng pCenter) {
			mCenter = pCenter;
		}

		@Override
		public LatLng getPosition() {
			return mCenter;
		}

		@Override
		public Collection<T> getItems() {
			return mItems;
		}

		@Override
		public int getSize() {
			return mItems.size();
		}
	}
}
