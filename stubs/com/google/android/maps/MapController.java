// Stand-in for the Google Maps v1 add-on (com.google.android.maps.MapController): plain type; only dead code uses v1.
package com.google.android.maps;

public class MapController {

	/**
	 * Moves nothing, unlike the real controller, which animates the map there.
	 */
	public void animateTo(GeoPoint pPoint) {
	}

	public int setZoom(int pZoomLevel) {
		return pZoomLevel;
	}
}
