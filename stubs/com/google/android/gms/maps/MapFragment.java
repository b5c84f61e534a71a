// Stand-in for Google Maps v2 (com.google.android.gms.maps.MapFragment): a framework fragment holding the plain map.
package com.google.android.gms.maps;

import android.app.Fragment;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

public class MapFragment extends Fragment {

	private GoogleMap mMap;

	@Override
	public View onCreateView(LayoutInflater pInflater, ViewGroup pContainer, Bundle pSavedInstanceState) {
		return new GoogleMapView(getActivity(), map());
	}

	/** hands the map to the callback on the main thread */
	public void getMapAsync(final OnMapReadyCallback pCallback) {
		new Handler(Looper.getMainLooper()).post(new Runnable() {
			@Override
			public void run() {
				pCallback.onMapReady(map());
			}
		});
	}

	private GoogleMap map() {
		if (mMap == null) {
			mMap = new GoogleMap(getActivity().getApplicationContext());
		}
		return mMap;
	}
}
