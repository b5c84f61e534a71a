/*
 * Shows an offline, Mapsforge-rendered osmdroid map with the user's location and clustered POI
 * markers built from the travel content named in the launching intent. onCreate reads the intent
 * extras, and onViewCreated starts init, which builds the map and then the marker clusterer on the
 * UI thread and fits the view to them. The filter dialog edits _selections, and its OK button runs
 * initRefresh, which clears the overlays and rebuilds the clusters from
 * loadAllWithLocationRefresh. Marker taps, list picks and balloon taps store clickedItem and
 * reveal the detail menu item, which swaps a TravelMenuDetailFragment into the detail container.
 * Several paths cast the fragment at R.id.listview to AroundRadiusList_Fragment, so that sibling
 * must be present in the activity.
 */
package com.wellatix.android.guide.fragments;

import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.res.Resources;
import android.graphics.Bitmap;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.Drawable;
import android.os.Bundle;
import android.os.Environment;
import android.support.v4.app.Fragment;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuInflater;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.Toast;

import com.wellatix.android.guide.R;
import com.wellatix.android.guide.dialogs.MyGuideNewActivity_Dialog;
import com.wellatix.android.guide.dialogs.OfflineVectorMapsforgeSettingsActivity_Dialog;
import com.wellatix.android.guide.gttg.TTG_App;
import com.wellatix.android.guide.helper.MyInfoWindow;
import com.wellatix.android.guide.helper.MyRadiusMarkerClusterer;
import com.wellatix.android.guide.map.offmaps.BalloonItemizedOverlay;
import com.wellatix.android.guide.map.offmaps.MapsforgeOSMTileSource;
import com.wellatix.android.guide.map.offmaps.PoiItemizedOverlay;
import com.wellatix.android.guide.map.offmaps.RoutePathOverlay;
import com.wellatix.android.guide.map.offmaps.TmMapView;
import com.wellatix.android.guide.tlc.DisplayController;
import com.wellatix.android.guide.tlc.RoutePathRepository;
import com.wellatix.android.guide.tlc.TravelContent;
import com.wellatix.android.guide.tlc.TravelContentRepository;
import com.wellatix.android.guide.tlc.TravelItem;

import java.io.File;
import java.util.ArrayList;
import java.util.Collections;
import java.util.List;
import java.util.Locale;
import java.util.Vector;

import org.osmdroid.DefaultResourceProxyImpl;
import org.osmdroid.ResourceProxy;
import org.osmdroid.api.IGeoPoint;
import org.osmdroid.bonuspack.overlays.Marker;
import org.osmdroid.tileprovider.tilesource.BitmapTileSourceBase;
import org.osmdroid.util.BoundingBoxE6;
import org.osmdroid.util.GeoPoint;
import org.osmdroid.views.MapView;
import org.osmdroid.views.overlay.Overlay;
import org.osmdroid.views.overlay.OverlayItem;
import org.osmdroid.views.overlay.PathOverlay;
import org.osmdroid.views.overlay.mylocation.MyLocationNewOverlay;

public class AroundRadiusOfflineMapFragment extends Fragment implements DialogInterface.OnMultiChoiceClickListener, View.OnClickListener, DialogInterface.OnClickListener{

	/**
	 * Last row index picked in the filter dialog, set by onClick(DialogInterface, int) before that
	 * row becomes the only true entry of _selections.
	 */
	private int singleChoiceChoosed;
	private MapView aMapView;
	/**
	 * Clusterer that holds every marker on the map; it is replaced by initPOIs_cluster and
	 * initPOIs_clusterRefresh, and showPoint(TravelItem) searches it by title.
	 */
	private MyRadiusMarkerClusterer aPoiOverlay;
	/**
	 * One flag per filter dialog row, in the same order as sorts; it starts empty, so the dialog
	 * has no rows until it is filled.
	 */
	boolean[] _selections = new boolean[0];
	
	/**
	 * Row labels for the filter dialog; onClick(View) copies them into the array the dialog
	 * displays.
	 */
	Vector<String> sorts = new Vector<String>();
	/**
	 * Maps filter rows to groups: position p holds a group index of aPois, so indexOf(y) gives the
	 * row for group y, and a group missing from it (indexOf -1) is drawn regardless of the filter.
	 */
	private Vector<Integer> selectionMapping = new Vector<Integer>(); 
	private MyLocationNewOverlay mMyLocation;
	protected ResourceProxy mResourceProxy;
	/**
	 * Most recently built itemized overlay; showBallon(int) and the fallback in showPoiLocation
	 * tap or read it.
	 */
	private MyPoiItemizedOverlay mPoiLocation;
	/**
	 * Single info window shared by every marker of the current clusterer; it is rebuilt along with
	 * the clusterer.
	 */
	private MyInfoWindow mMyInfoWindow;
	
	private MenuItem menu_filter;
	/**
	 * Item taken from the intent extra "tlc.travelitem"; each entry of its getContents() has the
	 * form "<resource>%<icon>.<ext>" and defines one POI group.
	 */
	private TravelItem mPoiContent;
	/**
	 * Number of "List<i>" extras read in onCreate when showAll is false.
	 */
	private int maxToShow;
	/**
	 * Items chosen in the list; when empty it is filled with every around-item from the content
	 * resources.
	 */
	private List<TravelItem> mList;

	BitmapTileSourceBase aOffmapSource;
	PathOverlay aPathOverlay;
	Intent intent;

	/**
	 * One list per contents entry, where index y matches mPoiContent.getContents()[y]; marker
	 * click handlers, arePoisEmpty and zoomToAll read it.
	 */
	List<TravelItem>[] aPois;

	/**
	 * Lock shared by initRoute, initRouteRefresh and initPoisRefresh, which also synchronize on
	 * the fragment itself.
	 */
	private Object Monitor = new Object();

	/**
	 * Replaced by isOffmap with the value in the package item's contact data; minZoom is the
	 * second argument of every aPoiOverlay.zoomToAll call.
	 */
	private int maxZoom = 18;
	private int minZoom = 9;

	/**
	 * Hidden when the menu is built and shown once an item is selected; clickedItem is the item
	 * the detail action opens.
	 */
	MenuItem menu_detail;
	TravelItem clickedItem;

	/**
	 * Only the failure branch of showPoiLocation reads this.
	 */
	TravelItem itemToZoom;
	
	
	public void setItemToZoom(TravelItem itemToZoom) {
		this.itemToZoom = itemToZoom;
	}

	/**
	 * Stores the intent and preselected item on the instance; onCreate dereferences intent, so it
	 * must be set here or through setIntent before the fragment is created.
	 */
	public static AroundRadiusOfflineMapFragment newInstance(Intent aIntent, TravelItem clickedItem) {
		AroundRadiusOfflineMapFragment mapFragment = new AroundRadiusOfflineMapFragment();
		mapFragment.intent = aIntent;
		mapFragment.clickedItem = clickedItem;
		return mapFragment;
	}
	
	/**
	 * Overlays collected by initPOIs, which showBallon(TravelItem) searches by headline.
	 */
	ArrayList<MyPoiItemizedOverlay> mpoiList = new ArrayList<MyPoiItemizedOverlay>();


	/**
	 * True when the first type of mPoiContent is "single"; the filter dialog then offers single
	 * choice instead of multiple choice.
	 */
	boolean singleSelect=false;

	/**
	 * Turns location updates back on after onPause stopped them, then clears the row highlight in
	 * the sibling list fragment.
	 */
	@Override
	public void onResume() {
		if (mMyLocation != null) {
			mMyLocation.enableMyLocation();
		}
		super.onResume();
		AroundRadiusList_Fragment list = ((AroundRadiusList_Fragment)this.getActivity()
				.getSupportFragmentManager().findFragmentById(R.id.listview));
		list.clearListSelections();
	}

	public void setTravelItem(TravelItem travelItem) {
		mPoiContent = travelItem;	
	}

	/**
	 * Releases the tile cache and provider and drops the path and every overlay before nulling the
	 * map reference; location tracking is stopped last, through the overlay reference that is
	 * kept.
	 */
	@Override
	public void onDestroy() {
		aMapView.getTileProvider().clearTileCache();
		aMapView.getTileProvider().detach();
		if (aPathOverlay != null) {
			aPathOverlay.clearPath();
			aPathOverlay = null;
		}
		aMapView.getOverlays().clear();
		if(aOffmapSource != null){
			aOffmapSource=null;
		}
		aMapView = null;
		mResourceProxy = null;
		System.gc();
		if (mMyLocation != null) {
			mMyLocation.disableMyLocation();
			mMyLocation.disableFollowLocation();
		}
		super.onDestroy(); 
	}

	@Override
	public void onPause() {
		if (mMyLocation != null) {
			mMyLocation.disableMyLocation();
			mMyLocation.disableFollowLocation();
		}
		super.onPause();
	}

	/**
	 * Reads the extras: "Anzahl" is the count and "all" the flag, and when the flag is false the
	 * items come from keys "List0" to "List<n-1>", so Anzahl=3 reads List0, List1 and List2.
	 */
	@Override
	public void onCreate(Bundle pIcicle) {
		setHasOptionsMenu(true);
		Bundle aBundle = intent.getExtras();
		mPoiContent = (TravelItem) aBundle.get("tlc.travelitem");
		mList = new ArrayList<TravelItem>();
		maxToShow = aBundle.getInt("Anzahl");
		showAll = aBundle.getBoolean("all");

		//list off what was choosen in the list
		if (!showAll) {
			for (int i = 0; i < maxToShow; i++) {
				mList.add((TravelItem) aBundle.get("List" + i));
			}
		}
		mResourceProxy = new DefaultResourceProxyImpl(getActivity().getApplicationContext());

		// The null checks avoid a NullPointerException when the item has no types; only the first
		// type is compared.
		if(mPoiContent.getTypes()!=null&&mPoiContent.getTypes()[0]!=null&&mPoiContent.getTypes()[0].equals("single")){
			singleSelect = true;
		}
		super.onCreate(pIcicle);
	}

	@Override
	public void onViewCreated(View view, Bundle savedInstanceState) {
		super.onViewCreated(view, savedInstanceState);
		init();
	}

	protected boolean isRouteDisplayed() {
		return false;
	}

	/**
	 * The map settings icon is always the offline one, and the detail item stays hidden until
	 * something is selected; menu_filter is assigned before the list fragment is asked to update
	 * the filter icon.
	 */
	@Override
	public void onCreateOptionsMenu(Menu menu, MenuInflater inflater) {
		super.onCreateOptionsMenu(menu, inflater);
		inflater.inflate(R.menu.menu_around, menu);
		MenuItem menu_on_off_map = menu.findItem(R.id.menu_map_settings);
		menu_on_off_map.setIcon(getResources().getDrawable(R.drawable.navi_map_offline));

		menu_detail = menu.findItem(R.id.menu_detailansicht);
		menu_detail.setVisible(false);
		menu_filter = menu.findItem(R.id.menu_filter);

		//set built options menu
		AroundRadiusList_Fragment frag = (AroundRadiusList_Fragment) this.getActivity()
				.getSupportFragmentManager().findFragmentById(R.id.listview);
		frag.changeFilterIcon();
	}

	/**
	 * Each branch handles one action id, and the method then always returns the super result,
	 * including for the ids it handled.
	 */
	@Override
	public boolean onOptionsItemSelected(MenuItem item) {
		if (item.getItemId() == R.id.menu_map_settings) {
			Intent intent = new Intent(getActivity(), OfflineVectorMapsforgeSettingsActivity_Dialog.class);
			startActivity(intent);
		}
		else if (item.getItemId() == R.id.menu_filter) {
			AroundRadiusList_Fragment listfragment = (AroundRadiusList_Fragment) this.getActivity().getSupportFragmentManager().findFragmentById(R.id.listview);
			listfragment.showFilterDialog();		
		}

		else if(item.getItemId() == R.id.menu_detailansicht) {
			// Without a selection the detail action does nothing; otherwise the detail fragment
			// replaces the detail container and the list fragment is told the map is no longer
			// shown.
			if(clickedItem != null) {
				TravelMenuDetailFragment detail = TravelMenuDetailFragment.newInstance(lookupContext(clickedItem), null, true);
				this.getActivity().getSupportFragmentManager().beginTransaction().replace(R.id.detailview, detail).commit();
				((AroundRadiusList_Fragment)this.getActivity().getSupportFragmentManager().findFragmentById(R.id.listview)).isMapView = false;
			}
		}
		else if(item.getItemId() == R.id.menu_zoom_to_all) {
			zoomToAll();
		}
		else if (item.getItemId() == R.id.action_bar_add_myguide ) {
			// Any exception while starting the new-guide dialog is printed and ignored.
			try {
				Intent aIntent = new Intent(getActivity(), MyGuideNewActivity_Dialog.class);
				startActivity(aIntent);
			} catch (Exception e) {
				e.printStackTrace();
			}
		}
		return super.onOptionsItemSelected(item);
	}

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {
		// The layout's online and offline switch buttons are hidden because this fragment only
		// shows the offline map.
		View myFragmentView = inflater.inflate(R.layout.map_main_off, container, false);
		myFragmentView.findViewById(R.id.btn_offline_map).setVisibility(View.GONE);
		myFragmentView.findViewById(R.id.btn_online_map).setVisibility(View.GONE);
		return myFragmentView;
	}

	/**
	 * Replaced in onCreate by the "all" extra; when true, mList stays empty and initPOIs_cluster
	 * loads every around-item.
	 */
	boolean showAll = true;

	/**
	 * The worker thread only posts back to the UI thread, so all map building runs there in a
	 * fixed order: initMap creates aMapView, initPOIs_cluster needs it and creates aPoiOverlay,
	 * and zoomToAll needs that; the log line runs before this work finishes.
	 */
	void init() {
		getActivity().setProgressBarIndeterminateVisibility(true);
		Thread thread = new Thread(new Runnable() {
			public void run() {		
				getActivity().runOnUiThread(new Runnable() {
					public void run() {
						initMap();
						initPOIs_cluster();
						aPoiOverlay.zoomToAll(aMapView, minZoom);
						getActivity().setProgressBarIndeterminateVisibility(false);
					}
				});
			}
		}, "Loading and calculate");
		thread.start();
		Log.d("PoiMapActivityOffline", "Offmap activity init-ende");
	}


	/**
	 * Open balloons are hidden before the overlays are cleared; afterwards only the location
	 * overlay is put back before the clusters are rebuilt according to the current filter.
	 */
	void initRefresh() {
		List<Overlay> overlays = aMapView.getOverlays();
		for(Overlay overlay : overlays){
			if(overlay instanceof BalloonItemizedOverlay){
				((BalloonItemizedOverlay)overlay).hideBalloon();
			}
		}
		aMapView.getOverlays().clear();
		aMapView.getOverlays().add(mMyLocation);

		getActivity().setProgressBarIndeterminateVisibility(true);
		Thread thread = new Thread(new Runnable() {
			public void run() {		
				getActivity().runOnUiThread(new Runnable() {
					public void run() {
						initPOIs_clusterRefresh();
						aPoiOverlay.zoomToAll(aMapView, minZoom);
						getActivity().setProgressBarIndeterminateVisibility(false);
					}
				});
			}
		}, "Loading and calculate");
		thread.start();
	}

	/**
	 * Each route entry is "lat,lon" in degrees, converted to truncated microdegrees, so "47.5,9.7"
	 * gives 47500000 and 9700000; the finished path overlay is added to the map.
	 */
	synchronized void initRoute() {
		synchronized (Monitor) {
			String[] aPaths = RoutePathRepository.getFullRoute(getResources());
			List<GeoPoint> aGeoPints = new ArrayList<GeoPoint>(10);
			aPathOverlay = new RoutePathOverlay(getResources().getColor(R.color.path_color), getActivity());

			for (int i = 0; i < aPaths.length; i++) {
				String[] aPathArray = aPaths[i].split(",");
				GeoPoint aGeoPoint = new GeoPoint((int) (new Double(aPathArray[0]) * 1E6), 
						(int) (new Double(aPathArray[1]) * 1E6));
				aGeoPints.add(aGeoPoint);
				aPathOverlay.addPoint(aGeoPoint);
			}
			aMapView.getOverlays().add(aPathOverlay);
		}
	}

	/**
	 * Puts back the path overlay built earlier by initRoute, so initRoute must have run first.
	 */
	synchronized void initRouteRefresh() {
		synchronized (Monitor) {
			aMapView.getOverlays().add(aPathOverlay);
		}
	}

	/**
	 * Builds the map view on the Mapsforge tile source for the file <external
	 * storage>/<map_dir>/android_map_<code>.map, using the text size from the app property,
	 * starting at zoom 14, then adds the location overlay and inserts the view into map_layout.
	 */
	void initMap() {
		LinearLayout rl = (LinearLayout)getActivity().findViewById(R.id.map_layout);

		TmMapView mapView = new TmMapView(getActivity(), getClass().getName());
		//button to center on user location
		ImageView button_center =(ImageView) getActivity().findViewById(R.id.btn_location_center);
		button_center.setOnClickListener(new View.OnClickListener() {
			public void onClick(View v) {
				// The center button does nothing until the location overlay has a fix.
				if(mMyLocation.getMyLocation() != null){
					showMyLocation(mMyLocation.getMyLocation());
				}
			}
		});

		File map = new File(Environment.getExternalStorageDirectory()
				+ "/" + getString(R.string.map_dir) + "/android_map_" + 
				TravelContentRepository.getCode(getActivity()) + ".map");
		//set normal text size
		String offmap_textsize =TTG_App.loadProp(getActivity(), TTG_App.PROP_OFFMAP_TEXTSIZE);
		MapsforgeOSMTileSource tileSource = new MapsforgeOSMTileSource("Wellatix-Mapsforge", offmap_textsize);
		tileSource.setMapFile(map.getAbsolutePath());
		mapView.setTileSource(tileSource);
		mapView.setBuiltInZoomControls(true);
		mapView.getController().setZoom(14);
		mapView.setMultiTouchControls(true);
		
		// Called only to update maxZoom; its return value is not used.
		isOffmap();

		mMyLocation = new MyLocationNewOverlay(getActivity(), mapView);
		mapView.getOverlays().add(mMyLocation);
		mMyLocation.enableMyLocation();
		this.aMapView = mapView;
		rl.addView(mapView, new RelativeLayout.LayoutParams(RelativeLayout.LayoutParams.MATCH_PARENT, RelativeLayout.LayoutParams.MATCH_PARENT));
	}

	/**
	 * Groups mList by resource name and gives each non-empty group its own itemized overlay; the
	 * icon lookup tries "pinn_<from>", then that name without "_<language>", then without "_de",
	 * so "hotels_en" on an English device resolves "pinn_hotels".
	 */
	private void initPOIs() {
		Drawable aDefaultMarker = getResources().getDrawable(R.drawable.marker);
		aDefaultMarker.setDither(true);
		aDefaultMarker.setAlpha(200);
		if (mList == null || mList.size() == 0) {
			mList = loadAllWithLocation(getResources());
		}
		aPois = new List[mPoiContent.getContents().length];
		String[] aAroundResources = mPoiContent.getContents();

		for(int y=0; y<mPoiContent.getContents().length;y++) {
			String aAroundResource = aAroundResources[y];

			// Every contents entry must contain '%', because indexOf returns -1 otherwise and
			// substring throws.
			String aResourceName = aAroundResources[y].substring(0, aAroundResource.indexOf("%"));
			aPois[y] = new ArrayList<TravelItem>();

			for (TravelItem aTravelItem : mList) {
				if (aTravelItem.getFromForPinn().equals(aResourceName)) {
					aPois[y].add(aTravelItem);
				}
			}				
		}

		for(int y=0; y<mPoiContent.getContents().length;y++) {
			if(aPois[y].size()>0){
				int aIdentifier = getActivity().getApplicationContext().getResources().getIdentifier("pinn_" + aPois[y].get(0).getFromForPinn(), "drawable", getActivity().getPackageName());
				if(aIdentifier == 0 ){
					String locale = Locale.getDefault().getLanguage();
					aIdentifier = getActivity().getApplicationContext().getResources()
							.getIdentifier("pinn_" + aPois[y].get(0).getFromForPinn().replace("_"+locale, ""), "drawable", getActivity().getPackageName());
				}
				if(aIdentifier ==0){
					String locale = "de";
					aIdentifier = getActivity().getApplicationContext().getResources()
							.getIdentifier("pinn_" + aPois[y].get(0).getFromForPinn().replace("_"+locale, ""), "drawable", getActivity().getPackageName());
				}

				Drawable aMarker = getActivity().getApplicationContext().getResources().getDrawable(aIdentifier);
				aMarker.setDither(true);
				aMarker.setAlpha(200);
				// The balloon is lifted by the default marker's height, and each overlay is
				// remembered in mpoiList and as mPoiLocation, so the last group built ends up in
				// mPoiLocation.
				MyPoiItemizedOverlay aPoiOverlay = new MyPoiItemizedOverlay(getActivity(), aMarker, aMapView, aPois[y], mResourceProxy);
				aPoiOverlay.setBalloonBottomOffset(aDefaultMarker.getBounds().height());
				mPoiLocation = aPoiOverlay;
				mpoiList.add(mPoiLocation);
				aMapView.getOverlays().add(aPoiOverlay);
			}
		}
	}

	/**
	 * Groups items the same way as initPOIs, then places every item of every non-empty group as a
	 * marker in a single clusterer with a radius of 150 and the cluster bitmap icon.
	 */
	private void initPOIs_cluster(){
		if (mList == null || mList.size() == 0) {
			mList = loadAllWithLocation(getResources());
		}

		aPois = new List[mPoiContent.getContents().length];
		String[] aAroundResources = mPoiContent.getContents();
		for(int y=0; y<mPoiContent.getContents().length;y++) {
			String aAroundResource = aAroundResources[y];
			String aResourceName = aAroundResources[y].substring(0, aAroundResource.indexOf("%"));
			aPois[y] = new ArrayList<TravelItem>();

			for (TravelItem aTravelItem : mList) {
				if (aTravelItem.getFromForPinn().equals(aResourceName)) {
					aPois[y].add(aTravelItem);
				}
			}				
		}

		Drawable aDefaultMarker = getResources().getDrawable(R.drawable.marker);
		aDefaultMarker.setDither(true);

		if(mPoiContent != null) {
			mMyInfoWindow = new MyInfoWindow(R.layout.balloon_map_overlay, aMapView, getActivity());
			aPoiOverlay = new MyRadiusMarkerClusterer(getActivity(), mMyInfoWindow);
			aPoiOverlay.setRadius(150);
			Drawable clusterIconD = getResources().getDrawable(R.drawable.marker_cluster);
			Bitmap clusterIcon = ((BitmapDrawable)clusterIconD).getBitmap();
			aPoiOverlay.setIcon(clusterIcon);
			aMapView.getOverlays().add(aPoiOverlay);
			for(int y=0; y<mPoiContent.getContents().length;y++) {
				if(aPois[y].size()>0){
					// The icon is resolved as "pinn_<icon>", then "<icon>", then "pinn_default",
					// since getIdentifier returns 0 for a name it cannot find.
					String pinnName = aPois[y].get(0).getIcon();
					int aIdentifier = getActivity().getApplicationContext().getResources().getIdentifier(
							"pinn_" + pinnName, "drawable", getActivity().getPackageName());
					if(aIdentifier ==-1||aIdentifier ==0 ){
						aIdentifier = getActivity().getApplicationContext().getResources().getIdentifier(
								pinnName, "drawable", getActivity().getPackageName());
					}
					if(aIdentifier ==-1||aIdentifier ==0 ){
						aIdentifier = getActivity().getApplicationContext().getResources().getIdentifier(
								"pinn_default", "drawable", getActivity().getPackageName());
					}

					Drawable aMarker = getActivity().getApplicationContext().getResources().getDrawable(aIdentifier);

					// --- for each GeoPoint for non custom OSM Marker
					for (int i = 0; i < aPois[y].size(); i++) {
						// Each marker carries the headline as title, the category as snippet and
						// the item as related object, and shares the clusterer's info window.
						Marker poiMarker = new Marker(aMapView);
						TravelItem currentItem = aPois[y].get(i);
						GeoPoint geo = new GeoPoint(currentItem.getLatitude().doubleValue(), currentItem.getLongitude().doubleValue());
						poiMarker.setPosition(geo);
						poiMarker.setIcon(aMarker);
						poiMarker.setTitle(currentItem.getHeadline());
						poiMarker.setSnippet(currentItem.getCat());
						poiMarker.setRelatedObject(currentItem);
						poiMarker.setInfoWindow(mMyInfoWindow);
						poiMarker.setOnMarkerClickListener(new Marker.OnMarkerClickListener() {
							public boolean onMarkerClick(Marker marker, MapView mapView) {
								TravelItem ti = null;
								// Finds the item by matching headline against the marker title
								// across all groups; since the scan does not stop early, the last
								// match wins when headlines repeat.
								for(int i=0;i<aPois.length;i++){
									for(int y=0;y<aPois[i].size();y++){

										if(aPois[i].get(y).getHeadline().equals(marker.getTitle())){
											ti = aPois[i].get(y);
										}
									}
								}
								marker.showInfoWindow();
								// A click shows the balloon, enables the detail action, records
								// the selection and pans to the item.
								menu_detail.setVisible(true);
								clickedItem = ti;
								aMapView.getController().animateTo(new GeoPoint(ti.getLatitude().doubleValue(), ti.getLongitude().doubleValue()));
								return true;
							}
						});

						aPoiOverlay.add(poiMarker);
					}
				}
			}
			// Requests a redraw so the new clusterer appears.
			aMapView.invalidate();
		}
	}

	/**
	 * Rebuilds one itemized overlay per reloaded group; a group is drawn when it has no filter
	 * row, or when the flag one past its row index is set.
	 */
	synchronized void initPoisRefresh() {
		synchronized (Monitor) {
			Drawable aDefaultMarker = getResources().getDrawable(R.drawable.marker);
			aDefaultMarker.setDither(true);
			aDefaultMarker.setAlpha(200);		
			List<TravelItem>[] aPois = loadAllWithLocationRefresh(getResources());
			for(int i=0; i<aPois.length;i++){
				for(int j=0;j<aPois[i].size();j++){
				}
			}

			for (int i = 0; i < aPois.length; i++) {
				if(selectionMapping.indexOf(new Integer(i)) == -1 || 
						_selections[selectionMapping.indexOf(new Integer(i))+1]){
					// The icon is the item's icon name as given, or "marker" when no drawable has
					// that name; the default marker is used only if neither exists.
					int aIdentifier = 0;
					if (aPois[i].size() > 0) {
						aIdentifier = getActivity().getApplicationContext().getResources().
								getIdentifier(aPois[i].get(0).getIcon(), "drawable", getActivity().getPackageName());
					}

					if(aIdentifier == 0){
						aIdentifier = getActivity().getApplicationContext().getResources().
								getIdentifier("marker", "drawable", getActivity().getPackageName());
					}
					MyPoiItemizedOverlay aPoiOverlay;
					if(aIdentifier != 0){
						Drawable aMarker = getActivity().getApplicationContext().getResources().getDrawable(aIdentifier);
						aMarker.setDither(true);
						aMarker.setAlpha(200);
						aPoiOverlay = new MyPoiItemizedOverlay(getActivity(), aMarker, aMapView, aPois[i], mResourceProxy);
					}else{
						aPoiOverlay = new MyPoiItemizedOverlay(getActivity(), aDefaultMarker, aMapView, aPois[i], mResourceProxy);
					}
					aPoiOverlay.setBalloonBottomOffset(aDefaultMarker.getBounds().height());
					// mPoiLocation is only moved to overlays that have items.
					if(aPoiOverlay !=null&&aPoiOverlay.size()>0)
						mPoiLocation = aPoiOverlay;
					aMapView.getOverlays().add(aPoiOverlay);	
				}
			}
		}
	}

	/**
	 * Same clusterer build as initPOIs_cluster, but on groups reloaded by
	 * loadAllWithLocationRefresh, whose icons are "pinn_off_<resource>", and filtered by the
	 * dialog flags.
	 */
	private void initPOIs_clusterRefresh() {
		aPois = loadAllWithLocationRefresh(getResources());		
		Drawable aDefaultMarker = getResources().getDrawable(R.drawable.marker);
		aDefaultMarker.setDither(true);

		if(mPoiContent != null) {
			mMyInfoWindow = new MyInfoWindow(R.layout.balloon_map_overlay, aMapView, getActivity());
			aPoiOverlay = new MyRadiusMarkerClusterer(getActivity(), mMyInfoWindow);
			aPoiOverlay.setRadius(150);
			Drawable clusterIconD = getResources().getDrawable(R.drawable.marker_cluster);
			Bitmap clusterIcon = ((BitmapDrawable)clusterIconD).getBitmap();
			aPoiOverlay.setIcon(clusterIcon);
			aMapView.getOverlays().add(aPoiOverlay);
			for(int y=0; y<aPois.length;y++) {
				// With selectionMapping [2,0] and _selections [true,false], group 2 (row 0) is
				// shown, group 0 (row 1) is hidden, and group 1, which has no row, is shown.
				if(aPois[y].size()>0&&(selectionMapping.indexOf(new Integer(y)) == -1 || 
						_selections[selectionMapping.indexOf(new Integer(y))])){
					String pinnName = aPois[y].get(0).getIcon();
					int aIdentifier = getActivity().getApplicationContext().getResources().getIdentifier(
							"pinn_" + pinnName, "drawable", getActivity().getPackageName());
					if(aIdentifier ==-1||aIdentifier ==0 ){
						aIdentifier = getActivity().getApplicationContext().getResources().getIdentifier(
								pinnName, "drawable", getActivity().getPackageName());
					}
					if(aIdentifier ==-1||aIdentifier ==0 ){
						aIdentifier = getActivity().getApplicationContext().getResources().getIdentifier(
								"pinn_default", "drawable", getActivity().getPackageName());
					}

					Drawable aMarker = getActivity().getApplicationContext().getResources().getDrawable(aIdentifier);

					// --- for each GeoPoint for non custom OSM Marker
					for (int i = 0; i < aPois[y].size(); i++) {
						Marker poiMarker = new Marker(aMapView);
						TravelItem currentItem = aPois[y].get(i);
						GeoPoint geo = new GeoPoint(currentItem.getLatitude().doubleValue(), currentItem.getLongitude().doubleValue());
						poiMarker.setPosition(geo);
						poiMarker.setIcon(aMarker);
						poiMarker.setTitle(currentItem.getHeadline());
						poiMarker.setSnippet(currentItem.getCat());
						poiMarker.setRelatedObject(currentItem);
						poiMarker.setInfoWindow(mMyInfoWindow);
						poiMarker.setOnMarkerClickListener(new Marker.OnMarkerClickListener() {
							public boolean onMarkerClick(Marker marker, MapView mapView) {
								TravelItem ti = null;
								for(int i=0;i<aPois.length;i++){
									for(int y=0;y<aPois[i].size();y++){

										if(aPois[i].get(y).getHeadline().equals(marker.getTitle())){
											ti = aPois[i].get(y);
										}
									}
								}
								marker.showInfoWindow();
								menu_detail.setVisible(true);
								clickedItem = ti;
								aMapView.getController().animateTo(new GeoPoint(ti.getLatitude().doubleValue(), ti.getLongitude().doubleValue()));
								return true;
							}
						});

						aPoiOverlay.add(poiMarker);
					}		
				}
			}
			aMapView.invalidate();
		}
	}

	/**
	 * Pans to the given location without changing zoom.
	 */
	void showMyLocation(GeoPoint aMyLocation) {
		showPoint(aMyLocation);
	}

	/**
	 * Centers on the first item of "lage.tlc" at zoom 11; on any failure it opens the balloon for
	 * itemToZoom if one is set, then pans to the first item of mPoiLocation.
	 */
	synchronized void showPoiLocation() {
		try {
			TravelItem lageItem = TravelContentRepository.readContent(getActivity(), "lage.tlc").getTravelItems().get(0) ;
			GeoPoint aGeoPoint = new GeoPoint((int) (lageItem.getLatitude() * 1E6), (int) (lageItem.getLongitude() * 1E6));
			aMapView.getController().setZoom(11);
			showPoint(aGeoPoint);

		} catch (Exception e) {
			e.printStackTrace();

			if(itemToZoom!=null){
				showBallon(itemToZoom);
			}
			OverlayItem aFirstPoi = mPoiLocation.getItem(0);
			if (aFirstPoi != null) {
				IGeoPoint aPoiLocation = aFirstPoi.getPoint();
				if (aPoiLocation != null) {
					showPoint(aPoiLocation);
				}
			}
		}
	}

	/**
	 * Returns true only when every group is empty, and also when aPois has no groups.
	 */
	private boolean arePoisEmpty() {
		for(int i=0; i<aPois.length;i++){
			if(aPois[i].size() != 0){
				return false;
			}
		}
		return true;
	}

	/**
	 * Fits the view to the bounding box of all items whose coordinates are non-null and non-zero;
	 * when there are no groups or every group is empty, it centers on the "lage.tlc" location at
	 * zoom 10 instead.
	 */
	private void zoomToAll(){

		if(aPois != null && !arePoisEmpty()) {
			Double minLatitude = Double.MAX_VALUE;
			Double maxLatitude = -Double.MAX_VALUE;
			Double minLongitude = Double.MAX_VALUE;
			Double maxLongitude = -Double.MAX_VALUE;
			for(int j=0; j<aPois.length;j++) {

				for (int i = 0; i < aPois[j].size(); i++) {
					if(aPois[j].get(i).getLatitude() != null && aPois[j].get(i).getLongitude() != null &&
							aPois[j].get(i).getLatitude() != 0 && aPois[j].get(i).getLongitude() != 0) {
						minLatitude = Math.min(minLatitude, aPois[j].get(i).getLatitude());
						minLongitude = Math.min(minLongitude, aPois[j].get(i).getLongitude());
						maxLatitude = Math.max(maxLatitude, aPois[j].get(i).getLatitude());
						maxLongitude = Math.max(maxLongitude, aPois[j].get(i).getLongitude());
					}
				}
			}

			// 100 is not a reachable zoom level, so the fitting loop runs at least once.
			int oldZoomLevel = 100;
			if (minLatitude != Double.MAX_VALUE && minLongitude != Double.MAX_VALUE && maxLatitude != -Double.MAX_VALUE && maxLongitude != -Double.MAX_VALUE) {
				// Exactly one group with one item is centered at zoom 14 instead of boxed, because
				// its box would have zero size.
				if(aPois.length == 1 && aPois[0].size() == 1) {
					aMapView.getController().setCenter(new GeoPoint(maxLatitude.doubleValue(), maxLongitude.doubleValue()));
					aMapView.getController().setZoom(14);
				}
				else{
					// zoomToBoundingBox is repeated until the zoom level stops changing.
					while(oldZoomLevel != aMapView.getZoomLevel()) {
						oldZoomLevel = aMapView.getZoomLevel();
						aMapView.zoomToBoundingBox(new BoundingBoxE6(maxLatitude.doubleValue(), maxLongitude.doubleValue(), minLatitude.doubleValue(), minLongitude.doubleValue()));
					}
					// Ending at zoom 0 means the box fit nothing useful, so the marker cluster
					// zooms to its own markers, no further out than minZoom.
					if(oldZoomLevel == 0) {
						aPoiOverlay.zoomToAll(aMapView, minZoom);				
					}
				}
			}
		}
		else {
			TravelItem lageItem = null;
			try{
				lageItem = TravelContentRepository.readContent(getActivity(), "lage.tlc").getTravelItems().get(0);
				GeoPoint aGeoPoint = new GeoPoint((int) (lageItem.getLatitude() * 1E6), (int) (lageItem.getLongitude() * 1E6));
				aMapView.getController().setCenter(aGeoPoint);
				aMapView.getController().setZoom(10);
			} catch (Exception e) {
				e.printStackTrace();
			}
		}
	}

	public void showPoint(IGeoPoint pGeoPoint) {
		aMapView.getController().animateTo(pGeoPoint);
	}

	/**
	 * Selects the item, zooms to 16, pans to it and opens the info window of each clusterer marker
	 * whose title equals its headline.
	 */
	public void showPoint(TravelItem item){
		menu_detail.setVisible(true);
		clickedItem = item;
		aMapView.getController().setZoom(16);
		aMapView.getController().animateTo(new GeoPoint(item.getLatitude().doubleValue(), item.getLongitude().doubleValue()));
		for(int i=0;i<aPoiOverlay.getItems().size();i++){
			if(aPoiOverlay.getItem(i).getTitle().equals(item.getHeadline())){
				aPoiOverlay.getItem(i).showInfoWindow();
			}
		}
	}

	/**
	 * For each entry such as "Hotels%hotel.png", reads "hotels.tlc" with icon "hotel" and keeps
	 * its around-items, tagged with the resource name used for grouping; any exception ends
	 * loading and returns what was collected so far.
	 */
	private List<TravelItem> loadAllWithLocation(Resources pResources) {
		List<TravelItem> aLocationAwareItems = new ArrayList<TravelItem>();
		try {

			String[] aAroundResources = mPoiContent.getContents();
			for(int i=0; i<aAroundResources.length; i++) {
				String aAroundResource = aAroundResources[i];

				String aResourceName = aAroundResources[i].substring(0, aAroundResource.indexOf("%"));
				String aIconName = aAroundResources[i].substring(aAroundResource.indexOf("%") + 1, aAroundResource.lastIndexOf("."));
				
				TravelContent aTravelContent = TravelContentRepository.readContent(getActivity().getApplicationContext(), 
																		aResourceName.toLowerCase() + ".tlc", aIconName);
				if (aTravelContent != null && aTravelContent.getTravelItems() != null) {
					List<TravelItem> aTravelItems = aTravelContent.getTravelItems();
					for (TravelItem aTravelItem : aTravelItems) {
						if (aTravelItem.isAround()) {
							aTravelItem.setFromForPinn(aResourceName);
							aLocationAwareItems.add(aTravelItem);
						}
					}
				}
			}
		}
		catch (Exception e) {
		}

		return aLocationAwareItems;
	}


	/**
	 * Returns one list per contents entry, keeping only items that have a location and changing
	 * their icon in place; when contents is null it returns a single list holding mPoiContent if
	 * it has a location, and otherwise, or after any exception, a single empty list.
	 */
	private synchronized List<TravelItem>[] loadAllWithLocationRefresh(Resources pResources) {
		List<TravelItem>[] aLocationAwareItems;
		try {
			// As in loadAllWithLocation, the resource name is the text before '%' of each contents
			// entry. Located items get the icon "pinn_off_<resource>".
			if (mPoiContent.getContents() != null) {	//choosen list selected
				String[] aPoiResources = mPoiContent.getContents();
				aLocationAwareItems = new List[aPoiResources.length];
				for(int i=0; i<aPoiResources.length;i++){

					String aResourceName = aPoiResources[i].substring(0, aPoiResources[i].indexOf("%"));
					aLocationAwareItems[i] = Collections.synchronizedList(new ArrayList<TravelItem>());
					TravelContent aTravelContent = TravelContentRepository.readContent(getActivity().getApplicationContext(),
							aResourceName.toLowerCase()+".tlc");

					if (aTravelContent != null && aTravelContent.getTravelItems() != null) {
						List<TravelItem> aTravelItems = Collections.synchronizedList(aTravelContent.getTravelItems());
						for (TravelItem aTravelItem : aTravelItems) {
							if (aTravelItem.hasLocation()) {
								aTravelItem.setIcon("pinn_off_"+aResourceName);
								aLocationAwareItems[i].add(aTravelItem);
							}
						}
					}
				}
				return aLocationAwareItems;
			}else { // no choosen List selected
				aLocationAwareItems = new ArrayList[1];
				aLocationAwareItems[0] = new ArrayList<TravelItem>();
				if(mPoiContent.hasLocation()){
					mPoiContent.setIcon("pinn_off_"+mPoiContent.getIcon());
					aLocationAwareItems[0].add(mPoiContent);
					return aLocationAwareItems;
				}
			}
		}
		catch (Exception e) {
		}
		aLocationAwareItems = new ArrayList[1];
		aLocationAwareItems[0] = new ArrayList<TravelItem>();
		return aLocationAwareItems;
	}



	/**
	 * True only when the location overlay exists and has a fix.
	 */
	boolean isMyLocationAvailable() {
		return mMyLocation != null && mMyLocation.getMyLocation() != null;
	}

	/*
	 * Filterdialog: called while click on filter icon
	 *  
	 * */
	@Override
	public void onClick(View v) {
		AlertDialog.Builder builder = new AlertDialog.Builder(
				getActivity()).setTitle(getString(R.string.filter));
		// toArray allocates an array of exactly as many entries as sorts has.
		String[] test = sorts.toArray(new String[sorts.size()]);

		// Single choice preselects the first set flag, or row 0 when none is set; multiple choice
		// hands the dialog the _selections array.
		if(singleSelect) {
			int y=0;
			for(int i = 0;i<_selections.length;i++){
				if(_selections[i]){
					y=i;
					break;
				}
			}
			builder.setSingleChoiceItems(test, y, this);
		}else{
			builder.setMultiChoiceItems(
					test, _selections, this);		
		}
		builder.setPositiveButton("OK", this);
		AlertDialog alert = builder.create();
		alert.show();

	}

	@Override
	public void onClick(DialogInterface dialog, int which, boolean isChecked) {

	}

	@Override
	public void onClick(DialogInterface dialog, int which) {
		// Only OK (DialogInterface.BUTTON_POSITIVE) rebuilds the map; any row index makes
		// that row the sole true entry of _selections.
		if (which != DialogInterface.BUTTON_POSITIVE) {
			// Picking row 2 of four leaves _selections as [false,false,true,false].
			singleChoiceChoosed = which;
			for(int i = 0; i<_selections.length; i++){
				_selections[i] = false;
			}
			_selections[singleChoiceChoosed] = true;
		} else {
			initRefresh();
		}
	}


	void checkFiles() {
		String fileName = "sing_test.sqlite";
		File destinationFile = new File("/sdcard/osmdroid/" + fileName);
		if (destinationFile.exists()) {
		}
	}

	/**
	 * Reads the "isOffmap" content and takes item 0, then items 1 and 2 in turn when they exist
	 * and have a type, so the last typed one of the first three wins; maxZoom is the text after
	 * the first '#' of its contact data, so "x#17" gives 17.
	 */
	private boolean isOffmap() {
		try {
			TravelContent mTravelContent = TravelContentRepository.readContent(getActivity(), "isOffmap");

			boolean hasOptions = false;

			if(mTravelContent != null
					&& mTravelContent.getTravelItems() != null
					&& mTravelContent.getTravelItems().size() != 0){
				hasOptions = true;
			} else {
				// Returns false when the content is missing or has no items.
				return hasOptions;
			}

			TravelItem aPackageItem = mTravelContent.getTravelItems().get(0);
			if (mTravelContent.getTravelItems().size() > 1 && mTravelContent.getTravelItems().get(1).getType() != null) {
				aPackageItem = mTravelContent.getTravelItems().get(1);
			}
			if (mTravelContent.getTravelItems().size() > 2 && mTravelContent.getTravelItems().get(2).getType() != null) {
				aPackageItem = mTravelContent.getTravelItems().get(2);
			}

			if(aPackageItem != null) {
				String maxzoom = aPackageItem.getContactData().split("#")[1];
				maxZoom = Integer.parseInt(maxzoom);
			}
			else {
				Toast.makeText(getActivity(), R.string.error_occurred, Toast.LENGTH_LONG).show();
			}
			return true;
		} catch (Exception e2) {
			e2.printStackTrace();
		}
		// Reached after any exception, such as contact data without '#' or a non-numeric zoom.
		return false;
	}


	public void onOnlineClick(View v) {

	}

	public void onOfflineClick(View v) {

	}

	/**
	 * Refits the view to all loaded items.
	 */
	public void onCenterClick(View v) {
		zoomToAll();
	}

	/**
	 * Taps the given index on the most recently built itemized overlay.
	 */
	public void showBallon(int index) {
		mPoiLocation.onTap(index);
	}

	/**
	 * Opens the balloon on the first overlay in mpoiList that has an item with the same headline,
	 * then stops searching.
	 */
	public void showBallon(TravelItem item){
		for(int i=0;i<mpoiList.size();i++){
			for(int j=0;j<mpoiList.get(i).getmPois().size();j++){
				if(mpoiList.get(i).getmPois().get(j).getHeadline().equals(item.getHeadline())){
					mpoiList.get(i).onTapFromList(j);
					return;
				}
			}
		}
	}

	/**
	 * Must be called before onCreate, which reads the extras from this intent.
	 */
	public void setIntent(Intent aIntent){
		this.intent = aIntent;
	}

	/**
	 * Itemized overlay for one POI group that keeps its own item list and, as an inner class,
	 * writes taps into the fragment's clickedItem and menu.
	 */
	class MyPoiItemizedOverlay extends PoiItemizedOverlay {

		Context context;
		List<TravelItem> pPois;

		public MyPoiItemizedOverlay(Context context, Drawable defaultMarker, MapView mapView, List<TravelItem> pPois, ResourceProxy rproxy) {
			super(context, defaultMarker, mapView, pPois, rproxy);
			this.context = context;
			this.pPois = pPois;
		}

		public List<TravelItem> getmPois() {
			return pPois;
		}

		@Override
		protected boolean onBalloonTap(int index){
			// Ignores the index and opens the detail view for clickedItem, which the preceding tap
			// set.
			TravelMenuDetailFragment detail = TravelMenuDetailFragment.newInstance(AroundRadiusOfflineMapFragment.this.lookupContext(AroundRadiusOfflineMapFragment.this.clickedItem), null, true);
			AroundRadiusOfflineMapFragment.this.getActivity().getSupportFragmentManager().beginTransaction().replace(R.id.detailview, detail).commit();
			((AroundRadiusList_Fragment)AroundRadiusOfflineMapFragment.this.getActivity().getSupportFragmentManager().findFragmentById(R.id.listview)).isMapView = false;
			return true;
		}

		@Override
		public boolean onTap(int index) {
			
				menu_detail.setVisible(true);
				// Records the tapped item from this overlay's own list before the default tap
				// handling opens the balloon.
				clickedItem = pPois.get(index);
				return super.onTap(index);	
		}

		public boolean onTapFromList(int index) {		
			menu_detail.setVisible(true);
			// Same as onTap, but reads the item from the inherited mPois list.
			clickedItem = mPois.get(index);
			return super.onTap(index);	
		}

	}
	//show content for selected item
	protected synchronized Intent lookupContext(TravelItem pTravelItem) {
		Intent aIntent = null;
		try {
			aIntent = DisplayController.handle(getActivity().getApplicationContext(), pTravelItem);
		} catch (Exception e) {
		}
		return aIntent;
	}

	/**
	 * Requires onCreateOptionsMenu to have run so that menu_filter is set.
	 */
	void changeActionBarFilterIconON(){
		menu_filter.setIcon(getResources().getDrawable(R.drawable.filter_on));
	}
	void changeActionBarFilterIconOFF(){
		menu_filter.setIcon(getResources().getDrawable(R.drawable.filter_off));
	}
}
