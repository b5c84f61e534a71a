// Stand-in for Google Maps v2 (com.google.android.gms.maps.SupportMapFragment): a support fragment holding the plain map.
package com.google.android.gms.maps;

import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

public class SupportMapFragment extends Fragment {

	private GoogleMap mMap;

	@Override
	public View onCreateView(LayoutInflater pInflater, ViewGroup pContainer, Bundle pSavedInstanceState) {
		return new GoogleMapView(getActivity(), getMap());
	}

	/** the map, at once (the old synchronous call) */
	public GoogleMap getMap() {
		// Never null here, unlike the real getMap, which could return null.
		if (mMap == null) {
			mMap = new GoogleMap(getActivity().getApplicationContext());
		}
		return mMap;
	}
}
