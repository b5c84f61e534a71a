// Stand-in for Google Maps v2 (com.google.android.gms.maps.UiSettings): keeps the switches; the plain map draws no controls.
package com.google.android.gms.maps;

public final class UiSettings {

	boolean mMyLocationButtonEnabled = true;
	boolean mMapToolbarEnabled = true;
	boolean mCompassEnabled = true;
	boolean mZoomControlsEnabled = true;

	UiSettings() {
	}

	public void setMyLocationButtonEnabled(boolean pEnabled) {
		mMyLocationButtonEnabled = pEnabled;
	}

	public void setMapToolbarEnabled(boolean pEnabled) {
		mMapToolbarEnabled = pEnabled;
	}

	public void setCompassEnabled(boolean pEnabled) {
		mCompassEnabled = pEnabled;
	}

	public void setZoomControlsEnabled(boolean pEnabled) {
		mZoomControlsEnabled = pEnabled;
	}
}
