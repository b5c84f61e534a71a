// Stand-in for BeyondAR's GeoObject (com.beyondar.android.world.GeoObject): an object at a latitude/longitude.
package com.beyondar.android.world;

public class GeoObject extends BeyondarObject {

	private double mLatitude;
	private double mLongitude;

	public GeoObject(long pId) {
		super(pId);
	}

	public void setGeoPosition(double pLatitude, double pLongitude) {
		mLatitude = pLatitude;
		mLongitude = pLongitude;
	}

	public double getLatitude() {
		return mLatitude;
	}

	public double getLongitude() {
		return mLongitude;
	}
}
