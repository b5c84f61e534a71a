// Stand-in for Google Maps v2 (com.google.android.gms.maps.model.CameraPosition): where the map looks, a plain value.
package com.google.android.gms.maps.model;

public final class CameraPosition {

	/**
	 * No tilt or bearing, unlike the real CameraPosition.
	 */
	public final LatLng target;
	public final float zoom;

	public CameraPosition(LatLng pTarget, float pZoom) {
		target = pTarget;
		zoom = pZoom;
	}
}
