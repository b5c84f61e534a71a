// Stand-in for osmbonuspack 5.0 (org.osmdroid.bonuspack.clustering.StaticCluster): a group of markers at one position.
package org.osmdroid.bonuspack.clustering;

import org.osmdroid.bonuspack.overlays.Marker;
import org.osmdroid.util.GeoPoint;

import java.util.ArrayList;

public class StaticCluster {

	protected final ArrayList<Marker> mItems = new ArrayList<Marker>();
	protected GeoPoint mCenter;
	protected Marker mMarker;

	public StaticCluster(GeoPoint center) {
		mCenter = center;
	}

	/**
	 * Returns nothing in this stub, unlike osmbonuspack, where add returns the boolean from adding
	 * to the list.
	 */
	public void add(Marker item) {
		mItems.add(item);
	}

	public int getSize() {
		return mItems.size();
	}

	public Marker getItem(int index) {
		return mItems.get(index);
	}

	public GeoPoint getPosition() {
		return mCenter;
	}

	public void setMarker(Marker marker) {
		mMarker = marker;
	}

	public Marker getMarker() {
		return mMarker;
	}
}
