// Stand-in for android-maps-utils (com.google.maps.android.clustering.view.DefaultClusterRenderer): one marker per small
// group's item, one numbered circle per bigger group (no animation).
package com.google.maps.android.clustering.view;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Paint;

import com.google.android.gms.maps.GoogleMap;
import com.google.android.gms.maps.model.BitmapDescriptorFactory;
import com.google.android.gms.maps.model.Marker;
import com.google.android.gms.maps.model.MarkerOptions;
import com.google.maps.android.clustering.Cluster;
import com.google.maps.android.clustering.ClusterItem;
import com.google.maps.android.clustering.ClusterManager;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.Set;

public class DefaultClusterRenderer<T extends ClusterItem> implements ClusterRenderer<T> {

	private static final int MIN_CLUSTER_SIZE = 4;

	private final Context mContext;
	private final GoogleMap mMap;
	private final Map<T, Marker> mItemMarkers = new HashMap<T, Marker>();
	private final List<Marker> mClusterMarkers = new ArrayList<Marker>();

	public DefaultClusterRenderer(Context pContext, GoogleMap pMap, ClusterManager<T> pClusterManager) {
		mContext = pContext;
		mMap = pMap;
	}

	@Override
	public void onClustersChanged(Set<? extends Cluster<T>> pClusters) {
		for (Marker aMarker : mItemMarkers.values()) {
			aMarker.remove();
		}
		for (Marker aMarker : mClusterMarkers) {
			aMarker.remove();
		}
		mItemMarkers.clear();
		mClusterMarkers.clear();
		for (Cluster<T> aCluster : pClusters) {
			if (shouldRenderAsCluster(aCluster)) {
				MarkerOptions aOptions = new MarkerOptions().position(aCluster.getPosition()).anchor(0.5f, 0.5f);
				onBeforeClusterRendered(aCluster, aOptions);
				mClusterMarkers.add(mMap.addMarker(aOptions));
			} else {
				for (T aItem : aCluster.getItems()) {
					MarkerOptions aOptions = new MarkerOptions().position(aItem.getPosition());
					onBeforeClusterItemRendered(aItem, aOptions);
					Marker aMarker = mMap.addMarker(aOptions);
					mItemMarkers.put(aItem, aMarker);
					onClusterItemRendered(aItem, aMarker);
				}
			}
		}
	}

	protected boolean shouldRenderAsCluster(Cluster<T> pCluster) {
		return pCluster.getSize() > MIN_CLUSTER_SIZE;
	}

	protected void onBeforeClusterItemRendered(T pItem, MarkerOptions pMarkerOptions) {
	}

	protected void onClusterItemRendered(T pItem, Marker pMarker) {
	}

	/** a blue circle with the number of items */
	protected void onBeforeClusterRendered(Cluster<T> pCluster, MarkerOptions pMarkerOptions) {
		int aSize = (int) (40 * mContext.getResources().getDisplayMetrics().density);
		Bitmap aBitmap = Bitmap.createBitmap(aSize, aSize, Bitmap.Config.ARGB_8888);
		Canvas aCanvas = new Canvas(aBitmap);
		Paint aPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
		aPaint.setColor(0xFF0099CC);
		aCanvas.drawCircle(aSize / 2f, aSize / 2f, aSize / 2f, aPaint);
		aPaint.setColor(0xFFFFFFFF);
		aPaint.setTextSize(aSize / 2.5f);
		aPaint.setTextAlign(Paint.Align.CENTER);
		// Draws the exact count, while the real renderer rounds sizes of 10 and up down to a
		// bucket such as 50+ and shades the circle by that bucket.
		aCanvas.drawText(String.valueOf(pCluster.getSize()), aSize / 2f, aSize / 2f - (aPaint.ascent() + aPaint.descent()) / 2, aPaint);
		pMarkerOptions.icon(BitmapDescriptorFactory.fromBitmap(aBitmap));
	}

	/** the marker of an item drawn on its own, null while it is part of a cluster */
	public Marker getMarker(T pItem) {
		return mItemMarkers.get(pItem);
	}
}
