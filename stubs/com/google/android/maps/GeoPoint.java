// Stand-in for the Google Maps v1 add-on (com.google.android.maps.GeoPoint): a plain value; only dead code uses v1.
package com.google.android.maps;

public class GeoPoint {

	private final int mLatitudeE6;
	private final int mLongitudeE6;

	public GeoPoint(int pLatitudeE6, int pLongitudeE6) {
		mLatitudeE6 = pLatitudeE6;
		mLongitudeE6 = pLongitudeE6;
	}

	public int getLatitudeE6() {
		return mLatitudeE6;
	}

	public int getLongitudeE6() {
		return mLongitudeE6;
	}
}
