// Stand-in for Google Maps v2 (com.google.android.gms.maps.model.MarkerOptions): a plain value built by chained calls.
package com.google.android.gms.maps.model;

public final class MarkerOptions {

	LatLng mPosition;
	String mTitle;
	String mSnippet;
	BitmapDescriptor mIcon;
	float mAnchorU = 0.5f;
	float mAnchorV = 1.0f;

	public MarkerOptions position(LatLng pPosition) {
		mPosition = pPosition;
		return this;
	}

	public MarkerOptions title(String pTitle) {
		mTitle = pTitle;
		return this;
	}

	public MarkerOptions snippet(String pSnippet) {
		mSnippet = pSnippet;
		return this;
	}

	public MarkerOptions icon(BitmapDescriptor pIcon) {
		mIcon = pIcon;
		return this;
	}

	public MarkerOptions anchor(float pU, float pV) {
		mAnchorU = pU;
		mAnchorV = pV;
		return this;
	}

	public LatLng getPosition() {
		return mPosition;
	}

	public String getTitle() {
		return mTitle;
	}

	public String getSnippet() {
		return mSnippet;
	}

	public BitmapDescriptor getIcon() {
		return mIcon;
	}

	public float getAnchorU() {
		return mAnchorU;
	}

	public float getAnchorV() {
		return mAnchorV;
	}
}
