// Stand-in for Google Maps v2 (com.google.android.gms.maps.model.LatLng): a plain position value.
package com.google.android.gms.maps.model;

public final class LatLng {

	public final double latitude;
	public final double longitude;

	public LatLng(double pLatitude, double pLongitude) {
		latitude = Math.max(-90, Math.min(90, pLatitude));
		// longitudes wrap into [-180, 180)
		longitude = pLongitude >= -180 && pLongitude < 180 ? pLongitude : ((pLongitude - 180) % 360 + 360) % 360 - 180;
	}

	@Override
	public boolean equals(Object pOther) {
		return pOther instanceof LatLng && ((LatLng) pOther).latitude == latitude && ((LatLng) pOther).longitude == longitude;
	}

	@Override
	public int hashCode() {
		return Double.valueOf(latitude).hashCode() * 31 + Double.valueOf(longitude).hashCode();
	}

	@Override
	public String toString() {
		return "lat/lng: (" + latitude + "," + longitude + ")";
	}
}
