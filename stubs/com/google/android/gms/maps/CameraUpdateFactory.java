// Stand-in for Google Maps v2 (com.google.android.gms.maps.CameraUpdateFactory).
package com.google.android.gms.maps;

import com.google.android.gms.maps.model.LatLng;
import com.google.android.gms.maps.model.LatLngBounds;

public final class CameraUpdateFactory {

	public static CameraUpdate newLatLngZoom(LatLng pTarget, float pZoom) {
		return new CameraUpdate(pTarget, pZoom, null, 0);
	}

	public static CameraUpdate newLatLng(LatLng pTarget) {
		return new CameraUpdate(pTarget, null, null, 0);
	}

	/** fits the bounds into the map less the padding (pixels) on each side */
	public static CameraUpdate newLatLngBounds(LatLngBounds pBounds, int pPadding) {
		return new CameraUpdate(null, null, pBounds, pPadding);
	}
}
