/*
 * Lets the user pick a point on a Google map and hands it back to the calling activity as the
 * string extras "lat" and "lon". The map arrives asynchronously in onMapReady, which seeds the
 * point from the first geo item of "lage.tlc", lets incoming "lat"/"lon" extras override it,
 * centres the camera and posts the marker. Map taps replace the point and its marker. Confirm
 * returns the current point and cancel returns nothing.
 */
package com.wellatix.android.guide;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.view.Menu;
import android.view.MenuInflater;
import android.view.MenuItem;
import android.view.View;
import android.view.Window;

import com.google.android.gms.maps.CameraUpdateFactory;
import com.google.android.gms.maps.GoogleMap;
import com.google.android.gms.maps.MapFragment;
import com.google.android.gms.maps.OnMapReadyCallback;
import com.google.android.gms.maps.model.BitmapDescriptorFactory;
import com.google.android.gms.maps.model.LatLng;
import com.google.android.gms.maps.model.MarkerOptions;
import com.wellatix.android.guide.tlc.TravelContent;
import com.wellatix.android.guide.tlc.TravelContentRepository;
import com.wellatix.android.guide.tlc.TravelItem;

import java.util.List;

public class SetLocationActivity extends Activity implements OnMapReadyCallback, GoogleMap.OnMapClickListener {


	/**
	 * Null until onMapReady runs, so the menu handler checks it before moving the camera.
	 */
	private GoogleMap aMap;
	/**
	 * Shared by onMapReady, onMapClick, showMarker and onConfirmClick; a confirm before the map is
	 * ready returns 0.0 for both values.
	 */
	private double lat;
	private double lng;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		requestWindowFeature(Window.FEATURE_INDETERMINATE_PROGRESS);
		setTitle(R.string.m_desc_maps);
		setContentView(R.layout.setlocation_main);
		
		// The centre button belongs to the shared layout but has no handler in this activity, so
		// it is hidden.
		findViewById(R.id.btn_map_center).setVisibility(View.GONE);

		MapFragment aMapFragment = (MapFragment) getFragmentManager().findFragmentById(R.id.mapview);
        // onMapReady is called later on the main thread, and all marker and camera work waits for
        // it.
        aMapFragment.getMapAsync(this);
	}

    @Override public boolean onCreateOptionsMenu(Menu menu) {
    	final MenuInflater inflater = getMenuInflater();
		inflater.inflate(R.menu.menu_poi_map, menu);
		menu.findItem(R.id.menu_filter).setVisible(false);
		menu.findItem(R.id.menu_map_settings).setIcon(getResources().getDrawable(R.drawable.navi_map_online));
		
		return super.onCreateOptionsMenu(menu);
	}
    
    @Override public boolean onOptionsItemSelected (MenuItem item) {			
		
		if (item.getItemId() == R.id.menu_map_settings) {
			Intent aIntent = new Intent(this,OfflineSettingsActivity.class);
			startActivity(aIntent);			
		}
		else if (item.getItemId() == R.id.menu_zoom_to_all && aMap != null) {			
			// Recenters on the currently selected point, not on the user's own location, at the
			// same zoom 10 used on open; before the map is ready there is nothing to move.
			aMap.animateCamera(CameraUpdateFactory.newLatLngZoom(new LatLng(lat, lng), 10));
		}
		return super.onOptionsItemSelected(item);		
	}		


	/**
	 * Reads the shared lat/lng fields, so callers must set them first; it needs aMap to be
	 * non-null.
	 */
	private void showMarker() {
		MarkerOptions aMarker = new MarkerOptions().position(new LatLng(lat, lng));
		aMarker.icon(BitmapDescriptorFactory.fromResource(R.drawable.marker_blue));
		aMap.addMarker(aMarker);
	}

	public void onConfirmClick(View v) {
		// Reuses the starting intent, so any other extras it carried go back to the caller as
		// well.
		Intent intent = getIntent();
		// Coordinates travel as text, for example 51.8166 becomes "51.8166", the same form
		// onMapReady parses, so a returned point can be passed straight back in.
		intent.putExtra("lat", "" + lat);
		intent.putExtra("lon", "" + lng);
		setResult(RESULT_OK, intent);
		finish();
	}

	public void onCancelClick(View v) {
		setResult(RESULT_CANCELED);
		finish();
	}

	@Override
	public void onMapReady(GoogleMap googleMap) {
		aMap = googleMap;
		aMap.setMyLocationEnabled(true);
		aMap.getUiSettings().setMyLocationButtonEnabled(true);
		aMap.getUiSettings().setMapToolbarEnabled(false);
		aMap.setOnMapClickListener(this);
		
		Bundle aBundle = getIntent().getExtras();

		try {

			// Any failure here, such as an unreadable file or an empty list, is only printed, and
			// lat/lng keep their previous values.
			TravelContent lageTlc = TravelContentRepository.readContent(getApplicationContext(), "lage.tlc");
			List<TravelItem> items = lageTlc.getGeoTravelItems();

			lat = items.get(0).getLatitude();
			lng = items.get(0).getLongitude();

		} catch (Exception e) {
			e.printStackTrace();
		}

		// Each extra must be text longer than one character, so a value like "5" is ignored and
		// the default is kept.
		if (aBundle != null && aBundle.get("lon") != null && ((String) aBundle.get("lon")).length() > 1
				&& aBundle.get("lat") != null && ((String) aBundle.get("lat")).length() > 1) {
			lat = Double.parseDouble((String) aBundle.get("lat"));
			lng = Double.parseDouble((String) aBundle.get("lon"));
		}
	
		aMap.moveCamera(CameraUpdateFactory.newLatLngZoom(new LatLng(lat, lng), 10));
		// The worker thread only posts back to the UI thread, so the marker appears after this
		// callback returns.
		Thread thread = new Thread(new Runnable() {
			public void run() {
				runOnUiThread(new Runnable() {
					public void run() {
						showMarker();
						setProgressBarIndeterminateVisibility(false); 
					}
				});
			}
		}, "Loading and calculate");
		thread.start();
	}

	/* Touch Event */
	@Override
	public void onMapClick(LatLng latLng) {
		lat = latLng.latitude;
		lng = latLng.longitude;
		// Clearing first keeps exactly one marker on the map.
		aMap.clear();
		showMarker();
	}
}
