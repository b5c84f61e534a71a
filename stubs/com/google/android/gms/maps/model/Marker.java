// Stand-in for Google Maps v2 (com.google.android.gms.maps.model.Marker): a pin the map keeps and draws.
package com.google.android.gms.maps.model;

public final class Marker {

	/** the map that holds the marker (stand-in only) */
	public interface Owner {
		void showInfoWindow(Marker pMarker);

		void hideInfoWindow(Marker pMarker);

		void remove(Marker pMarker);
	}

	private final MarkerOptions mOptions;
	private final Owner mOwner;

	public Marker(MarkerOptions pOptions, Owner pOwner) {
		mOptions = pOptions;
		mOwner = pOwner;
	}

	public String getTitle() {
		return mOptions.mTitle;
	}

	public String getSnippet() {
		return mOptions.mSnippet;
	}

	public LatLng getPosition() {
		return mOptions.mPosition;
	}

	public void showInfoWindow() {
		mOwner.showInfoWindow(this);
	}

	public void hideInfoWindow() {
		mOwner.hideInfoWindow(this);
	}

	public void remove() {
		mOwner.remove(this);
	}

	/** icon and anchor as given (stand-in only) */
	public MarkerOptions getOptions() {
		return mOptions;
	}
}
