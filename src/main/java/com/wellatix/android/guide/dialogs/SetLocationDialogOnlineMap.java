/*
 * Keeps the chosen position in two fields that the host reads through getLat and getLon. The start
 * position is taken once, on the first resume. It comes from the destination, overridden by usable
 * lat/lon extras, and the camera centres there at zoom 10. Every map tap moves the position and
 * redraws the single pin.
 */
package com.wellatix.android.guide.dialogs;

import android.os.Bundle;
import android.util.Log;

import com.google.android.gms.maps.CameraUpdateFactory;
import com.google.android.gms.maps.GoogleMap;
import com.google.android.gms.maps.SupportMapFragment;
import com.google.android.gms.maps.model.BitmapDescriptorFactory;
import com.google.android.gms.maps.model.LatLng;
import com.google.android.gms.maps.model.MarkerOptions;
import com.wellatix.android.guide.R;
import com.wellatix.android.guide.tlc.TravelContentRepository;
import com.wellatix.android.guide.tlc.TravelItem;

/**
 * The map of SetLocationDialog (tablet): one blue pin at the chosen place, a tap on the map moves
 * it. Starts at the host's "lat"/"lon" extras (decimal strings) or else at the destination
 * (first located item of lage.tlc).
 */
public class SetLocationDialogOnlineMap extends SupportMapFragment implements GoogleMap.OnMapClickListener {

	/**
	 * Both stay 0.0 when neither the destination nor the extras give a position.
	 */
	private double mLat;
	private double mLon;
	private boolean mInitialized;

	@Override
	public void onResume() {
		super.onResume();
		// onResume runs after every pause, but the start position and the listeners are set only
		// once, so a later resume does not move a pin the user has placed.
		if (!mInitialized) {
			mInitialized = true;
			init();
		}
	}

	private void init() {
		try {
			TravelItem aLage = TravelContentRepository.readContent(getActivity(), "lage.tlc").getGeoTravelItems().get(0);
			mLat = aLage.getLatitude();
			mLon = aLage.getLongitude();
		} catch (Exception e) {
			Log.e(getClass().getName(), "no destination in lage.tlc", e);
		}
		Bundle aExtras = getActivity().getIntent().getExtras();
		// Strings of length 0 or 1 are ignored, which keeps the destination.
		if (aExtras != null && aExtras.getString("lat") != null && aExtras.getString("lat").length() > 1
				&& aExtras.getString("lon") != null && aExtras.getString("lon").length() > 1) {
			mLat = Double.parseDouble(aExtras.getString("lat"));
			mLon = Double.parseDouble(aExtras.getString("lon"));
		}
		GoogleMap aMap = getMap();
		aMap.setMyLocationEnabled(true);
		aMap.getUiSettings().setMapToolbarEnabled(false);
		aMap.setOnMapClickListener(this);
		aMap.moveCamera(CameraUpdateFactory.newLatLngZoom(new LatLng(mLat, mLon), 10));
		showMarker();
	}

	private void showMarker() {
		getMap().addMarker(new MarkerOptions().position(new LatLng(mLat, mLon)).icon(BitmapDescriptorFactory.fromResource(R.drawable.marker_blue)));
	}

	@Override
	public void onMapClick(LatLng pPosition) {
		mLat = pPosition.latitude;
		mLon = pPosition.longitude;
		// Clearing first removes the previous pin, so only one marker is ever shown.
		getMap().clear();
		showMarker();
	}

	public double getLat() {
		return mLat;
	}

	public double getLon() {
		return mLon;
	}
}
