/*
 * Shows travel items as clustered markers on a Google map, either from the intent extras or, when
 * the "all" extra is set, loaded from every resource listed in the parent item's contents.
 * onCreate reads the extras and builds the layout, and initMap asks for the map asynchronously.
 * onMapReady installs the info window handlers, then posts initPois to the UI thread. initPois
 * groups the items into aPois by source resource, hands them to a ClusterManager and zooms to
 * their bounds. The info window adapter, the click listener and zoomToAll all read aPois, so they
 * depend on initPois having filled it.
 */
package com.wellatix.android.guide;

import android.app.Activity;
import android.content.Intent;
import android.content.res.Resources;
import android.graphics.drawable.Drawable;
import android.os.Bundle;
import android.util.Log;
import android.view.Menu;
import android.view.MenuInflater;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewStub;
import android.view.Window;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

import com.google.android.gms.maps.CameraUpdate;
import com.google.android.gms.maps.CameraUpdateFactory;
import com.google.android.gms.maps.GoogleMap;
import com.google.android.gms.maps.MapFragment;
import com.google.android.gms.maps.OnMapReadyCallback;
import com.google.android.gms.maps.model.BitmapDescriptor;
import com.google.android.gms.maps.model.BitmapDescriptorFactory;
import com.google.android.gms.maps.model.LatLng;
import com.google.android.gms.maps.model.LatLngBounds;
import com.google.android.gms.maps.model.Marker;
import com.google.android.gms.maps.model.MarkerOptions;
import com.google.maps.android.clustering.ClusterManager;
import com.wellatix.android.guide.helper.FooterHelper;
import com.wellatix.android.guide.helper.PoiClusterRenderer;
import com.wellatix.android.guide.provider.SearchItems;
import com.wellatix.android.guide.tlc.DisplayController;
import com.wellatix.android.guide.tlc.TravelContent;
import com.wellatix.android.guide.tlc.TravelContentRepository;
import com.wellatix.android.guide.tlc.TravelItem;

import java.util.ArrayList;
import java.util.List;
import java.util.Locale;

public class NearMeMapActivity extends Activity implements
		OnMapReadyCallback {
	private GoogleMap aMap;
	/**
	 * Slot y holds the items loaded from contents entry y of mPoiContent, matched by
	 * getFromForPinn.
	 */
	private List<TravelItem>[] aPois;
	View footerView;

	/**
	 * Number of "List" extras read when not every item is shown.
	 */
	private int maxToShow;
	boolean showAll = true;
	ClusterManager<TravelItem> mClusterManager;
	PoiClusterRenderer<TravelItem> mPoiClusterRenderer;

	private List<TravelItem> mList;
	private TravelItem mPoiContent;

	/** The monitor guarding POI generation. */
	private Object Monitor = new Object();

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);

		Bundle aBundle = getIntent().getExtras();
		// The parent item whose getContents entries name the resources that are grouped and drawn.
		mPoiContent = (TravelItem) aBundle.get("tlc.travelitem");
		mList = new ArrayList<TravelItem>();
		maxToShow = aBundle.getInt("Anzahl");
		showAll = aBundle.getBoolean("all");

		// Without "all", the caller passes the items one by one as extras "List0" up to "List" +
		// (maxToShow - 1).
		if (!showAll) {
			for (int i = 0; i < maxToShow; i++) {
				mList.add((TravelItem) aBundle.get("List" + i));
			}
		}
		// Window features must be requested before content is added, so this runs before init
		// calls setContentView.
		requestWindowFeature(Window.FEATURE_INDETERMINATE_PROGRESS);
		setTitle(R.string.m_desc_maps);

		getActionBar().setHomeButtonEnabled(true);
		getActionBar().setDisplayHomeAsUpEnabled(true);

		init();
	}

	@Override
	public boolean onCreateOptionsMenu(Menu menu) {
		MenuInflater inflater = getMenuInflater();
		inflater.inflate(R.menu.menu_poi_map, menu);
		// The menu icon is replaced in code, and the filter entry is hidden on this screen.
		menu.findItem(R.id.menu_map_settings).setIcon(
				getResources()
						.getDrawable(R.drawable.navi_map_online));
		menu.findItem(R.id.menu_filter).setVisible(false);

		return super.onCreateOptionsMenu(menu);
	}


	@Override
	public boolean onOptionsItemSelected(MenuItem item) {
		if (item.getItemId() == R.id.menu_map_settings) {
			Intent aIntent = new Intent(this, OfflineSettingsActivity.class);
			startActivity(aIntent);
		} else if (item.getItemId() == R.id.menu_zoom_to_all) {
			zoomToAll();
		} else if (item.getItemId() == R.id.action_bar_add_myguide){
			try{
				Intent aIntent = new Intent(NearMeMapActivity.this,MyGuideNewActivity.class);
				startActivity(aIntent);
			}catch (Exception e) {
				e.printStackTrace();
			}
		}else if (item.getItemId() == R.id.action_bar_add_myguide){
			try{
				Intent aIntent = new Intent(NearMeMapActivity.this,MyGuideNewActivity.class);
				startActivity(aIntent);
			}catch (Exception e) {
				e.printStackTrace();
			}
		}
		return super.onOptionsItemSelected(item);
	}

	/**
	 * Inits by setting up the views
	 */
	void init() {
		setContentView(R.layout.map_main);
		initMap();
	}

	void initFooter() {
		ViewStub aViewStub = (ViewStub) findViewById(R.id.footer_stub);
		View aView;
		// Picks the filter footer when the first contents entry resolves to a resource id, and the
		// plain text footer otherwise; both layouts need a footer_text view for the title.
		if (mPoiContent.getContents() != null) {
			int aResId = SearchItems.getResourceIdentifier(getResources(),
					mPoiContent.getContents()[0], getPackageName());
			if (aResId != 0) {
				aViewStub.setLayoutResource(R.layout.footer_map_filter);
				aView = aViewStub.inflate();
			} else {
				aViewStub.setLayoutResource(R.layout.footer_text);
				aView = aViewStub.inflate();
			}
		} else {
			aViewStub.setLayoutResource(R.layout.footer_text);
			aView = aViewStub.inflate();
		}
		TextView aTextView = (TextView) aView.findViewById(R.id.footer_text);
		aTextView.setText(getTitle());
		FooterHelper.adaptHome(this, aView);
		footerView = aView;
	}

	/**
	 * Inits the map.
	 */
	void initMap() {
		((MapFragment) getFragmentManager().findFragmentById(R.id.mapview))
				.getMapAsync(this);
		if (getString(R.string.map_type_offline).equals("no")) {
			ImageView mapButton = (ImageView) findViewById(R.id.btn_offline_map);
			mapButton.setVisibility(View.GONE);
		}
		findViewById(R.id.btn_location_center).setVisibility(View.GONE);
		findViewById(R.id.btn_map_center).setVisibility(View.GONE);
		findViewById(R.id.btn_offline_map).setVisibility(View.GONE);
	}

	/* (non-Javadoc)
	 * @see com.google.android.gms.maps.OnMapReadyCallback#onMapReady(com.google.android.gms.maps.GoogleMap)
	 */
	@Override
	public void onMapReady(GoogleMap googleMap) {
		// Map setup must happen here, because getMapAsync delivers the map only after the fragment
		// is ready.
		aMap = googleMap;

		aMap.setMyLocationEnabled(true);
		aMap.getUiSettings().setMyLocationButtonEnabled(true);
		aMap.getUiSettings().setMapToolbarEnabled(false);

		aMap.setInfoWindowAdapter(new GoogleMap.InfoWindowAdapter() {

			@Override
			public View getInfoWindow(Marker marker) {
				// A null title returns null, so the map falls back to getInfoContents, which also
				// returns null and yields the default window.
				View v = null;
				if (marker.getTitle() != null) {
					v = getLayoutInflater().inflate(
							R.layout.balloon_map_overlay, null);
					TextView title = (TextView) v
							.findViewById(R.id.balloon_item_title);
					TextView snippet = (TextView) v
							.findViewById(R.id.balloon_item_snippet);
					ImageView view = (ImageView) v.findViewById(R.id.destImage);

					// The marker is matched to an item by headline, and the first match fills the
					// balloon; with no match the inflated balloon is returned with empty texts.
					for (int j = 0; j < aPois.length; j++) {
						for (int i = 0; i < aPois[j].size(); i++) {
							if (aPois[j].get(i).getHeadline()
									.equals(marker.getTitle())) {

								TravelItem item = aPois[j].get(i);

								Log.d("ballon", "Item: " + item.getIcon());

								Log.d("ballon", "Image: " + item.getImage());

								title.setText(aPois[j].get(i).getHeadline());
								snippet.setText(aPois[j].get(i).getCat());

								return v;
							}
						}
					}
				}
				return v;
			}

			@Override
			public View getInfoContents(Marker marker) {
				return null;
			}
		});

		aMap.setOnInfoWindowClickListener(new GoogleMap.OnInfoWindowClickListener() {
			
			@Override
			public void onInfoWindowClick(Marker marker) {
				// Every item whose headline equals the marker title is forwarded, so two items
				// with the same headline open two detail screens.
				for (int i = 0; i < aPois.length; i++) {
					for (int j = 0; j < aPois[i].size(); j++) {
						if (aPois[i].get(j).getHeadline()
								.equals(marker.getTitle())) {
							forwardToDetail(aPois[i].get(j));
						}
					}
				}
			}
		});
		
		setProgressBarIndeterminateVisibility(true);
		// The worker thread only posts back to the UI thread, so initPois and every map call in it
		// run on the main thread while the progress spinner is visible.
		Thread thread = new Thread(new Runnable() {
			public void run() {
				runOnUiThread(new Runnable() {
					public void run() {
						initPois();
						setProgressBarIndeterminateVisibility(false);
					}
				});
			}
		}, "Loading and calculate");
		thread.start();
	}

	/**
	 * Die Details der aktuellen Position werden angezeigt
	 * 
	 * @param aTravelItem
	 */
	private void forwardToDetail(TravelItem aTravelItem) {
		// find matching presenter
		Intent aIntent = null;
		try {
			// A failure in DisplayController is treated like a null result, and the method then
			// returns quietly.
			aIntent = DisplayController.handle(this, aTravelItem);
		} catch (Exception e) {
			// nothing to do here, continue
		}
		// no screen for this item (e.g. the premium dialog was shown instead)
		if (aIntent == null) {
			return;
		}
		// add headline as intent - should be deligated to sub activity
		aIntent.putExtra("tlc.title", aTravelItem.getHeadline());

		// try to start activity with provided intent
		try {
			startActivity(aIntent);
		} catch (Exception e) {
			Log.e("Wellatix", "Failed to shoe Detail", e);
		}
	}

	/**
	 * Inits the pois.
	 */
	@SuppressWarnings("unchecked")
	synchronized void initPois() {

		// Make sure only one thread generates the POI's
		synchronized (Monitor) {

			// load all POIs with Location-Field
			if (showAll) {
				// With "all" set, the list passed in the extras is replaced by every around-item
				// from the listed resources.
				mList = loadAllWithLocation(getResources());
			}

			Drawable aDefaultMarker = getResources().getDrawable(
					R.drawable.marker);
			aDefaultMarker.setDither(true);
			aDefaultMarker.setAlpha(200);
			// One slot per contents entry; the slots stay null if the early return below is taken,
			// which arePoisEmpty treats as empty.
			aPois = new List[mPoiContent.getContents().length];
			String[] aAroundResources = mPoiContent.getContents();
			// A null first entry skips grouping and clustering; zoomToAll then falls back to the
			// "lage.tlc" position.
			if (aAroundResources[0] == null){
				zoomToAll();
				return;
			}
			for (int y = 0; y < mPoiContent.getContents().length; y++) {
				// group the items by the resource they were loaded from
				String aAroundResource = aAroundResources[y];
				// Each entry must contain "%"; the part before it is the resource name that
				// loadAllWithLocation stored on each item. For example, "hotels%icon.png" groups
				// the items tagged "hotels".
				String aResourceName = aAroundResources[y].substring(0,
						aAroundResource.indexOf("%"));

				aPois[y] = new ArrayList<TravelItem>();
				for (TravelItem aTravelItem : mList) {
					if (aTravelItem.getFromForPinn().equals(aResourceName)) {
						aPois[y].add(aTravelItem);
					}
				}
			}

			for (int y = 0; y < mPoiContent.getContents().length; y++){
				if (aPois[y].size() > 0){
					// The pin drawable is looked up as "pinn_" plus the source name. If that
					// fails, the language suffix is stripped: with locale "de", "hotels_de"
					// becomes "pinn_hotels".
					int aIdentifier = getApplicationContext().getResources()
							.getIdentifier("pinn_" + aPois[y].get(0).getFromForPinn(), "drawable",
									getPackageName());

					if (aIdentifier == 0) {

						String locale = Locale.getDefault().getLanguage();

						aIdentifier = getApplicationContext()
								.getResources()
								.getIdentifier(
										"pinn_"
												+ aPois[y].get(0).getFromForPinn()
														.replace("_" + locale, ""), "drawable",
										getPackageName());
					}

					Drawable aDrawableMarker = getApplicationContext().getResources()
							.getDrawable(aIdentifier);
					
					aDrawableMarker.setDither(true);
					aDrawableMarker.setAlpha(200);
					

					BitmapDescriptor bd = BitmapDescriptorFactory
							.fromResource(aIdentifier);

					for (int j = 0; j < aPois[y].size(); j++) {
						MarkerOptions mo = new MarkerOptions()
								.anchor(0.5f, 1.0f)
								.position(
										new LatLng(aPois[y].get(j)
												.getLatitude(), aPois[y].get(j)
												.getLongitude()))
								.title(aPois[y].get(j).getHeadline())
								.icon(bd)
								.snippet(aPois[y].get(j).getCat());
						// These markers are temporary, because initPOIs_cluster calls aMap.clear()
						// next and redraws the same items through the cluster renderer.
						aMap.addMarker(mo);
					}
				}
			}
		}
		// Runs outside the Monitor block, so clustering and zooming happen only after aPois is
		// complete.
		initPOIs_cluster();
		zoomToAll();
	}

	/**
	 * Init CusterManager for all POIs.
	 */
	private void initPOIs_cluster() {
		// Clearing first removes the markers added by initPois, so only the renderer's cluster and
		// item markers stay on the map.
		aMap.clear();

		mClusterManager = new ClusterManager<TravelItem>(this, aMap);
		mClusterManager.clearItems();
		mPoiClusterRenderer = new PoiClusterRenderer<TravelItem>(this, aMap,
				mClusterManager);
		mClusterManager.setRenderer(mPoiClusterRenderer);
		for (int i = 0; i < aPois.length; i++) {

			mClusterManager.addItems(aPois[i]);
		}

		// The cluster manager must see camera changes to recluster on zoom; without this listener
		// the clusters would stay as first rendered.
		aMap.setOnCameraChangeListener(mClusterManager);

	}

	/**
	 * Focus to user location.
	 */
	void showMyLocation() {
		// Centers on the device location, raising the zoom to at least 12. If the map is already
		// zoomed to 12 or more, the current zoom is kept.
		if (aMap.getCameraPosition().zoom < 12) {
			aMap.animateCamera(CameraUpdateFactory.newLatLngZoom(new LatLng(aMap
					.getMyLocation().getLatitude(), aMap.getMyLocation()
					.getLongitude()), 12));
		} else {
			aMap.animateCamera(CameraUpdateFactory.newLatLngZoom(new LatLng(aMap
					.getMyLocation().getLatitude(), aMap.getMyLocation()
					.getLongitude()), aMap.getCameraPosition().zoom));
		}
	}

	private boolean arePoisEmpty() {
		// Also true for a zero-length array and for slots not filled yet (null).
		boolean empty = true;
		for (int i = 0; i < aPois.length; i++) {
			if (aPois[i] != null && aPois[i].size() != 0) {
				empty = false;
				break;
			}
		}

		return empty;
	}

	/**
	 * Zooms to all Pois on Map if possible
	 */
	private void zoomToAll() {
		if (aPois != null && !arePoisEmpty()) {
			// The MAX_VALUE sentinels mark "no usable point yet". An item is skipped when either
			// coordinate is null or exactly 0.
			Double minLatitude = Double.MAX_VALUE, maxLatitude = -Double.MAX_VALUE;
			Double minLongitude = Double.MAX_VALUE, maxLongitude = -Double.MAX_VALUE;
			for (int j = 0; j < aPois.length; j++) {
				for (int i = 0; i < aPois[j].size(); i++) {
					if (aPois[j].get(i).getLatitude() != null
							&& aPois[j].get(i).getLongitude() != null
							&& aPois[j].get(i).getLatitude() != 0
							&& aPois[j].get(i).getLongitude() != 0) {
						minLatitude = Math.min(minLatitude, aPois[j].get(i)
								.getLatitude());
						minLongitude = Math.min(minLongitude, aPois[j].get(i)
								.getLongitude());
						maxLatitude = Math.max(maxLatitude, aPois[j].get(i)
								.getLatitude());
						maxLongitude = Math.max(maxLongitude, aPois[j].get(i)
								.getLongitude());
					}
				}
			}

			// The bounds are animated over 1500 ms with 50 px padding, and only when at least one
			// usable point was found.
			if (minLatitude != Double.MAX_VALUE
					&& minLongitude != Double.MAX_VALUE
					&& maxLatitude != -Double.MAX_VALUE
					&& maxLongitude != -Double.MAX_VALUE) {
				CameraUpdate camUpdate = CameraUpdateFactory.newLatLngBounds(
						new LatLngBounds(new LatLng(minLatitude, minLongitude),
								new LatLng(maxLatitude, maxLongitude)), 50);
				aMap.animateCamera(camUpdate, 1500, null);
			}

			// A single item gives zero-size bounds, so a second animation centers on it at zoom 13
			// instead.
			if (aPois.length == 1 && aPois[0].size() == 1 && minLatitude != Double.MAX_VALUE
					&& minLongitude != Double.MAX_VALUE) {
				aMap.animateCamera(CameraUpdateFactory.newLatLngZoom(new LatLng(
						minLatitude, minLongitude), 13));
			}
		} else {
			// With no items, the camera falls back to the first item of "lage.tlc" at zoom 10.
			TravelItem lageItem = null;
			try {
				lageItem = TravelContentRepository.readContent(this,
						"lage.tlc").getTravelItems().get(0);
			} catch (Exception e) {
				e.printStackTrace();
			}

			LatLng ll = new LatLng(lageItem.getLatitude(),
					lageItem.getLongitude());
			aMap.animateCamera(CameraUpdateFactory.newLatLngZoom(new LatLng(ll.latitude,
					ll.longitude), 10));
		}
	}
	
	public void showPoint(TravelItem item,int zoom){
		// Does nothing until onMapReady has stored the map.
		if(aMap != null){
			aMap.animateCamera(CameraUpdateFactory.newLatLngZoom(new LatLng(
					item.getLatitude(), item.getLongitude()), zoom));
		}
	}

	private List<TravelItem> loadAllWithLocation(Resources resources) {
		List<TravelItem> aLocationAwareItems = new ArrayList<TravelItem>();

		try {
			String[] aAroundResources = mPoiContent.getContents();

			// read all travelItem from all around
			for (int i = 0; i < aAroundResources.length; i++) {
				// Get the resource and icon name first
				String aAroundResource = aAroundResources[i];
				// The icon name is the text between "%" and the last ".", so "hotels%icon.png"
				// reads resource "hotels" with icon "icon".
				String aResourceName = aAroundResources[i].substring(0,
						aAroundResource.indexOf("%"));
				String aIconName = aAroundResources[i].substring(aAroundResource
						.indexOf("%") + 1, aAroundResource.lastIndexOf("."));

				int aResourceId = SearchItems.getResourceIdentifier(resources,
						aResourceName, getPackageName());
				// Resource names that do not resolve to an id are skipped without an error.
				if (aResourceId != 0) {
					TravelContent aTravelContent = TravelContentRepository
							.readContent(resources, aResourceId, aIconName);
					List<TravelItem> aTravelItems = aTravelContent
							.getTravelItems();

					for (TravelItem aTravelItem : aTravelItems) {
						// Only items flagged as around are kept, and each is tagged with its
						// resource name so initPois can regroup it.
						if (aTravelItem.isAround()) {
							aTravelItem.setFromForPinn(aResourceName);
							aLocationAwareItems.add(aTravelItem);
						}
					}
				}
			}

		} catch (Exception e) {
			// a broken resource ends loading, the items read so far are kept
		}
		return aLocationAwareItems;
	}

	public void onOfflineClick(View v) {
		Intent aIntent = new Intent(this, OfflineSettingsActivity.class);
		startActivity(aIntent);
	}

	public void onCenterClick(View v) {
		zoomToAll();
	}

	public void onLocationCenterClick(View v) {
		// getMyLocation returns null until a location fix exists, so a toast is shown instead of
		// moving the camera.
		if (aMap.getMyLocation() != null) {
			showMyLocation();
		} else {
			Toast.makeText(this, R.string.error_location_occurred,
					Toast.LENGTH_SHORT).show();
		}
	}
}
