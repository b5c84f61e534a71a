/*
 * Shows the located points of interest of one travel item as clustered Google Maps markers, with a
 * category filter. onCreate reads the item from the intent extras and sets the layout. The map
 * fragment then calls onMapReady, which installs the info-window handlers and posts initPois to
 * the UI thread. initPois fills mPoisList per category, builds the filter state (sorts,
 * selectionMapping, _selections), adds markers, hands all items to a ClusterManager and frames
 * them with zoomToAll. The filter dialog flips _selections in place, and confirming it runs
 * initRefresh, which clears the map, reloads without resetting the filter, redraws the chosen
 * categories and zooms again.
 */
package com.wellatix.android.guide;

import android.app.Activity;
import android.app.Dialog;
import android.content.DialogInterface;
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
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import com.google.android.gms.analytics.HitBuilders;
import com.google.android.gms.analytics.Tracker;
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
import com.google.android.maps.GeoPoint;
import com.google.android.maps.MapView;
import com.google.maps.android.clustering.ClusterManager;
import com.wellatix.android.guide.gttg.TTG_App;
import com.wellatix.android.guide.helper.FooterHelper;
import com.wellatix.android.guide.helper.PoiClusterRenderer;
import com.wellatix.android.guide.map.PoiItemizedOverlay;
import com.wellatix.android.guide.map.RouteFullPathOverlay;
import com.wellatix.android.guide.menuadapter.DialogFilterAdapter;
import com.wellatix.android.guide.provider.SearchItems;
import com.wellatix.android.guide.tlc.DisplayController;
import com.wellatix.android.guide.tlc.RoutePathRepository;
import com.wellatix.android.guide.tlc.TravelContent;
import com.wellatix.android.guide.tlc.TravelContentRepository;
import com.wellatix.android.guide.tlc.TravelItem;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;
import java.util.Locale;
import java.util.Vector;

/**
 * Displays all POIs of a list on a Google Map.
 */
public class PoiMapActivity extends Activity implements View.OnClickListener, DialogInterface.OnClickListener, DialogInterface.OnMultiChoiceClickListener, OnMapReadyCallback{

	private static final int MENU_MYLOCATION = 1;
	private static final int MENU_POILOCATION = MENU_MYLOCATION + 1;

	/**
	 * Assigned only in onMapReady, so every method that moves the camera or adds markers must run
	 * after that callback has fired.
	 */
	private GoogleMap aMap;
	private List<TravelItem> mList;
	private int maxToShow;
	
	//Global Variables
	private TravelItem mPoiContent;
	/**
	 * One list per entry of mPoiContent.getContents(), in the same order, holding only items with
	 * a location; with no contents it has a single entry.
	 */
	private List<TravelItem>[] mPoisList;
	private boolean singleSelect=false;
	private PoiItemizedOverlay mPoiLocation;
	/**
	 * Lock object taken by initPois, initPoisRefresh and initRoute, on top of the activity lock
	 * their synchronized modifier already holds.
	 */
	private Object Monitor = new Object();
	//show footer (POI filters)
	private boolean showFilter = false;
	private boolean addMyGuide = true;
	//enable filter
	private int aResId;
	/**
	 * Maps a position in sorts to the category index in mPoisList; categories without an intro
	 * item have no entry and count as always shown.
	 */
	private Vector<Integer> selectionMapping;
	/**
	 * Filter labels shown in the dialog, one per category that has an intro item: its first type,
	 * or else its headline.
	 */
	private Vector<String> sorts;
	/**
	 * Checked state of the dialog entries, one slot longer than sorts; the dialog adapter receives
	 * this same array, so toggling an entry writes into it directly.
	 */
	boolean[] _selections;
	private int singleChoiceChoosed;
	View footerView;
	private MenuItem filter_menuItem;
	//if all/no POIs should show
	boolean showAll = true;
    ClusterManager<TravelItem> mClusterManager;
    PoiClusterRenderer<TravelItem> mPoiClusterRenderer;
	
	@Override
	protected void onCreate(Bundle pIcicle) {
		super.onCreate(pIcicle);
		
		//Get Information from Intent
		Bundle aBundle = getIntent().getExtras();
		// The item whose contents (category names) or own location drive everything the map shows.
		mPoiContent = (TravelItem) aBundle.get("tlc.travelitem");	
		showFilter=false;
		// Defaults to true when the extra is missing; the string resource below can still force it
		// off.
		addMyGuide = aBundle.getBoolean("addMyGuide",true);
		
		// The comparison ignores case, so "False" in the resource also hides the add-to-guide
		// action.
		if(getString(R.string.use_myguide).equalsIgnoreCase("false"))
			addMyGuide=false;
		
		//Contains specific Pois
		mList = new ArrayList <TravelItem> ();
		// maxToShow and mList are filled only when showAll is false.
		maxToShow = aBundle.getInt("Anzahl");
		if(!showAll){
			for(int i=0;i<maxToShow;i++){
				
				//Insert Pois to list
				mList.add((TravelItem) aBundle.get("List"+i));
			}
		}
		// Must run before setContentView, which happens later inside init(); requesting a window
		// feature after the content is set throws.
		requestWindowFeature(Window.FEATURE_INDETERMINATE_PROGRESS);
        
		//Some Initials
        setTitle(R.string.m_desc_maps);
        // A first type of exactly "single" switches the filter to single selection, which changes
        // both the default _selections and the filter button icon.
        if(mPoiContent.getTypes()!=null && mPoiContent.getTypes()[0]!=null)
        	if(mPoiContent.getTypes()[0].equals("single"))
        		singleSelect=true;
        
        // Reports a screen view named after the title set just above.
        Tracker t = ((TTG_App) getApplication()).getTracker(
				this);
        String mTitle = getTitle().toString();
        t.setScreenName(mTitle);
		t.send(new HitBuilders.AppViewBuilder().build());
        
		getActionBar() .setHomeButtonEnabled (true);
		getActionBar() .setDisplayHomeAsUpEnabled (true);
		
		init();
	}
	
	@Override
	public boolean onCreateOptionsMenu(Menu menu) {
        MenuInflater inflater = getMenuInflater();
        inflater.inflate(R.menu.menu_poi_map, menu);

        // Kept so changeFilterIcon can swap its icon later, even though the item itself is hidden.
        filter_menuItem = menu.findItem(R.id.menu_filter);
        // hide filter option
        menu.findItem(R.id.menu_filter).setVisible(false);
        menu.findItem(R.id.menu_map_settings).setIcon(this.getResources().getDrawable(R.drawable.navi_map_online));

        // The add-to-guide action stays visible unless the extra or the string resource turned it
        // off.
        if(addMyGuide == false)
        	menu.findItem(R.id.action_bar_add_myguide).setVisible(false);
        return super.onCreateOptionsMenu(menu);
    }
	
	@Override
	public boolean onOptionsItemSelected(MenuItem item) {
		if(item.getItemId() == R.id.menu_map_settings){
			Intent aIntent = new Intent (this, OfflineSettingsActivity.class);
			startActivity(aIntent);
		}
		else if(item.getItemId() == R.id.menu_zoom_to_all){
			zoomToAll();
		}
		else if(item.getItemId() == R.id.action_bar_add_myguide){
			try{
				// Passes the item's content as the category for the new guide entry; any failure
				// only prints the stack trace and leaves this screen open.
				Intent aIntent = new Intent(this, MyGuideNewActivity.class);
				aIntent.putExtra("myguide.category", mPoiContent.getContent());
				startActivity(aIntent);
			}
			catch(Exception e){e.printStackTrace();}
		}
		// Each handled item still falls through to the superclass, so the home/up button is left
		// to the default handling.
		return super.onOptionsItemSelected(item);
	}
	
	/**
	 * Init content and then initialize the map.
	 */
	void init() {
		// Setting the layout creates the map fragment that initMap looks up next.
		setContentView(R.layout.map_main);
		initMap();
	}
	
	void initRefresh(){
		// Removes every marker before the selected categories are redrawn.
		aMap.clear();
		// Needs _selections from a previous load and filter_menuItem from onCreateOptionsMenu.
		changeFilterIcon(this, footerView);
		setProgressBarIndeterminateVisibility(true);
		
		// The worker thread only posts the work back with runOnUiThread, so loading and marker
		// creation run on the main thread, where GoogleMap calls must be made.
		Thread thread = new Thread(  
				
				new Runnable() {
					public void run()  {
						
						PoiMapActivity.this.runOnUiThread(
								new Runnable()  {
					    		  	public void run()	{
					    			  initPoisRefresh();
					    			  // Zooms only after initPoisRefresh has rebuilt mPoisList, so
					    			  // the bounds match the redrawn markers.
					    			  showPoiLocation();
									  setProgressBarIndeterminateVisibility(false);
					    		  	}
					    	});
					}
				},"Loading and calculate");
		thread.start();
	}

	/**
	 * Displays the bottom which allows the user to configure the selection of the contents.
	 */
	void initFooter() {
		ViewStub aViewStub = (ViewStub) findViewById(R.id.footer_stub);
		View aView;
		
		// The footer gets the filter layout only when the first category name resolves to a
		// resource and there are more than two categories; otherwise it shows just the title text.
		if(mPoiContent.getContents()!=null) {
			int aResId = SearchItems.getResourceIdentifier(this.getResources(), mPoiContent.getContents()[0], this.getPackageName());

			if (aResId != 0&&mPoiContent.getContents().length > 2) {
				aViewStub.setLayoutResource(R.layout.footer_map_filter);
				aView = aViewStub.inflate();
				initFilter(this, aView);
			} else {
				aViewStub.setLayoutResource(R.layout.footer_text);
				aView = aViewStub.inflate();
			}
		}else{
			aViewStub.setLayoutResource(R.layout.footer_text);
			aView = aViewStub.inflate();
		}
	
		TextView aTextView = (TextView) aView.findViewById(R.id.footer_text);
		aTextView.setText(this.getTitle());
		FooterHelper.adaptHome(this, aView);
		// Stored for initRefresh, which passes it to changeFilterIcon.
		footerView = aView;
	}

	/**
	 * Initialize the map and adapt the resources.
	 */
	void initMap() {
		MapFragment mapFragment = ((MapFragment) getFragmentManager().findFragmentById(R.id.mapview));
		// Map setup continues asynchronously in onMapReady; aMap is still null when this returns.
		mapFragment.getMapAsync(this);

		// Only the string value "no" hides the offline button here, but the lines below hide it
		// unconditionally anyway, together with both centering buttons.
		if(getString(R.string.map_type_offline).equals("no")){
			ImageView mapButton = (ImageView) findViewById(R.id.btn_offline_map);
			mapButton.setVisibility(View.GONE);
		}
		findViewById(R.id.btn_location_center).setVisibility(View.GONE);
		findViewById(R.id.btn_map_center).setVisibility(View.GONE);
		findViewById(R.id.btn_offline_map).setVisibility(View.GONE);
	}

    @Override
    public void onMapReady(GoogleMap googleMap) {
		aMap = googleMap;
		// Shows the built-in location button, which takes over from the hidden
		// btn_location_center.
		aMap.setMyLocationEnabled(true);
		aMap.getUiSettings().setMyLocationButtonEnabled(true);
		aMap.getUiSettings().setMapToolbarEnabled(false);

		aMap.setInfoWindowAdapter(new GoogleMap.InfoWindowAdapter() {
			// custom balloon for markers with a title
			@Override
			public android.view.View getInfoWindow(Marker marker) {
				View v = null;
				// Markers without a title return null, so Google Maps falls through to
				// getInfoContents and then to its default window.
				if(marker.getTitle() != null) {
					v = PoiMapActivity.this.getLayoutInflater().inflate(R.layout.balloon_map_overlay, null);
					TextView title = (TextView) v.findViewById(R.id.balloon_item_title);
					title.setText(marker.getTitle());
					TextView snippet = (TextView) v.findViewById(R.id.balloon_item_snippet);
					snippet.setText(marker.getSnippet());
				}
				return v;
			}
			// not interested in changing the content
			@Override
			public android.view.View getInfoContents(Marker marker) {
				return null;
			}
		});

		aMap.setOnInfoWindowClickListener(new GoogleMap.OnInfoWindowClickListener() {
			@Override
			public void onInfoWindowClick(Marker marker) {
				// Matches by headline, so every POI whose headline equals the marker title opens
				// its own detail screen, and a title with no match opens nothing.
				for(int i = 0; i < mPoisList.length; i++) {
					for(int j = 0; j < mPoisList[i].size(); j++) {
						if (mPoisList[i].get(j).getHeadline().equals(marker.getTitle())) {
							forwardToDetail(mPoisList[i].get(j));
						}
					}
				}
			}
		});

		// The spinner was enabled by requestWindowFeature in onCreate and is turned off once
		// initPois finishes on the UI thread.
		setProgressBarIndeterminateVisibility(true);

		Thread thread = new Thread(

				new Runnable() {
					public void run()  {

						PoiMapActivity.this.runOnUiThread(
								new Runnable()  {
									public void run()	{
										initPois();
										setProgressBarIndeterminateVisibility(false);
									}
								});
					}
				},"Loading and calculate");
		thread.start();
	}
    
    private void forwardToDetail(TravelItem aTravelItem) {
    	Intent aIntent = null;
		// DisplayController decides which screen shows the item; a null intent or any exception
		// ends here silently.
		try { aIntent = DisplayController.handle(this, aTravelItem); } catch (Exception e) { }
		if (aIntent == null) return;
		aIntent.putExtra("tlc.title", aTravelItem.getHeadline());
		// Failure to start the detail activity is only logged.
		try { startActivity(aIntent); } catch (Exception e) { Log.e("Wellatix", "Failed to shoe Detail", e); }
	}
	
	/**
	 * Loads all Points of interest with a valid Geolocation defined and places a marker on the map on it's position.
	 * Also gets the default marker for a category.
	 */
	synchronized void initPois() {
		
		// Also locked by initPoisRefresh, so a full load and a refresh cannot rebuild mPoisList at
		// the same time.
		synchronized(Monitor) {
			//Get and configure default marker
			int aDefaultResourceId = R.drawable.pinn_default;
			Drawable aDefaultMarker = getResources().getDrawable(aDefaultResourceId);
			aDefaultMarker.setDither(true);
			aDefaultMarker.setAlpha(200);

			//Load all pois with Geolocation data and create an overlay list.
			mPoisList = loadAllWithLocation(getResources());

			//Fall back to the default location if nothing could be loaded.
			if(mPoisList == null) {
				// Without data the camera goes to the fallback location and no cluster manager is
				// set up.
				zoomToAll();
				return;
			}

			//Iterate the results and create a list item for every category.
			for(int i=0;i<mPoisList.length;i++) {
				
				//Check if category should be shown.
				if (mPoisList.length == 1 && mPoisList[0].size() == 1 || selectionMapping == null || selectionMapping.indexOf(new Integer(i)) == -1 || _selections[selectionMapping.indexOf(new Integer(i))]==true) {

					// Try to resolve an icon for the category.
					int aIdentifier = 0;
	
					// Icon lookup tries names in order and keeps the first match: the item icon
					// (set to "pinn_" + category name while loading), the icon without "_" + the
					// device language, "pinn_" + source file, that name without the language
					// suffix, and the icon without "menu_".
					if (mPoisList[i].size() > 0 && mPoisList[i].get(0).getIcon() != null) {

						aIdentifier = getApplicationContext().getResources().getIdentifier(((mPoisList[i].get(0)).getIcon()), "drawable", getPackageName());

						if (aIdentifier == 0) {

							Locale locale = Locale.getDefault();
	
							// Example: with a German locale the language is "de", so an icon
							// "pinn_museum_de" is retried as "pinn_museum".
							aIdentifier = getApplicationContext().getResources().getIdentifier(((mPoisList[i].get(0)).getIcon().replace("_" + locale.getLanguage(), "")), "drawable", getPackageName());

						}
	
						if (aIdentifier == 0 && mPoisList[i] != null && mPoisList[i].get(0) != null && mPoisList[i].get(0).getSourceFile() != null) {
	
							aIdentifier = getApplicationContext().getResources().getIdentifier(("pinn_" + mPoisList[i].get(0).getSourceFile()), "drawable", getPackageName());
	
						}
						if (aIdentifier == 0 && mPoisList[i].get(0).getSourceFile() != null) {
	
							Locale locale = Locale.getDefault();
	
							aIdentifier = getApplicationContext().getResources().getIdentifier(("pinn_" + mPoisList[i].get(0).getSourceFile().replace("_" + locale.getLanguage(), "")), "drawable", getPackageName());

						}
	
						if (aIdentifier == 0) {
	
							Locale locale = Locale.getDefault();
	
							aIdentifier = getApplicationContext().getResources().getIdentifier((mPoisList[i].get(0).getIcon().replace("menu_", "")), "drawable", getPackageName());

						}
					}
					
					// getIdentifier returns 0 for unknown names, so any category whose name chain
					// found nothing falls back to the pinn_default drawable.
					if(aIdentifier == 0) {
				
						aIdentifier = getApplicationContext().getResources().getIdentifier(("pinn_default"), "drawable", getPackageName());
					
					}
					
					// One descriptor is shared by all markers of the category, since the icon
					// depends only on the first item.
					BitmapDescriptor bd = BitmapDescriptorFactory.fromResource(aIdentifier);
	
					//Add a marker for every POI of the category.
					for(int j=0;j<mPoisList[i].size();j++) {

						// Anchor (0.5, 1.0) puts the bottom centre of the pin image on the
						// coordinate; the headline becomes the title that onInfoWindowClick later
						// matches.
						MarkerOptions mo = new MarkerOptions().anchor(0.5f, 1.0f).position(new LatLng(mPoisList[i].get(j).getLatitude(), mPoisList[i].get(j).getLongitude())).title(mPoisList[i].get(j).getHeadline()).icon(bd).snippet(mPoisList[i].get(j).getCat());
	
						aMap.addMarker(mo);
					}
				}
			}
		}
		// Runs after the lock is released; see initPOIs_cluster for what happens to the markers
		// just added.
		initPOIs_cluster();
		zoomToAll();
	}

	/**
	 * Adds the cluster manager and gives it some icons
	 */
	private void initPOIs_cluster(){
		// Clearing first removes the markers initPois just placed, so from here the map shows what
		// the cluster renderer draws.
		aMap.clear();
		mClusterManager = new ClusterManager<TravelItem>(this, aMap);
		mClusterManager.clearItems();
		mPoiClusterRenderer = new PoiClusterRenderer<TravelItem>(this, aMap, mClusterManager);
		mClusterManager.setRenderer(mPoiClusterRenderer);
		// Adds every located POI of every category, without consulting _selections.
		for(int i=0;i<mPoisList.length;i++) {
			mClusterManager.addItems(mPoisList[i]);
		}

		// The cluster manager must receive camera changes to recluster as the zoom level changes.
		aMap.setOnCameraChangeListener(mClusterManager);
	}
    
    /**
	 * Display the location of the current user if available.
	 */
	void showMyLocation() {
		// Centres on the current device location at zoom level 13, using the location the map
		// layer reports.
		aMap.animateCamera(CameraUpdateFactory.newLatLngZoom(new LatLng(
				aMap.getMyLocation().getLatitude(),
				aMap.getMyLocation().getLongitude()), 13));
	}
	
	/**
	 * Zooms to the target location.
	 */
	private void zoomToAll() {

		//Fall back in case no POIs are really available
		if(mPoisList == null) {
			TravelItem lageItem = null;
			try{lageItem = TravelContentRepository.readContent(this, "lage.tlc").getTravelItems().get(0);}catch(Exception e){e.printStackTrace();}
			LatLng ll = new LatLng(lageItem.getLatitude(), lageItem.getLongitude()); 
			aMap.animateCamera(CameraUpdateFactory.newLatLngZoom(new LatLng(ll.latitude, ll.longitude), 10));
		} else {
			//Boundaries used to calculate bounding box.
			Double minLatitude = Double.MAX_VALUE;
			Double maxLatitude = -1 * Double.MAX_VALUE;
			Double minLongitude = Double.MAX_VALUE;
			Double maxLongitude = -1 * Double.MAX_VALUE;

			//Iterate over all POIs to get maximum and minimum latitude and longitude values.
			if(mPoisList.length == 1) {
				for(int i = 0; i < mPoisList[0].size(); i++) {
					//Ignore falsey POIs
					if(mPoisList[0].get(i).getLatitude() == null || mPoisList[0].get(i).getLongitude() == null || (mPoisList[0].get(i).getLatitude() == 0.0) || (mPoisList[0].get(i).getLongitude() == 0.0)) {
						continue;
					}
					minLatitude = Math.min(minLatitude, mPoisList[0].get(i).getLatitude());
					minLongitude = Math.min(minLongitude, mPoisList[0].get(i).getLongitude());
					maxLatitude = Math.max(maxLatitude, mPoisList[0].get(i).getLatitude());
					maxLongitude = Math.max(maxLongitude, mPoisList[0].get(i).getLongitude());
				}
			}
			else {
				//Iterate all POIs of all categories.
				for(int j=0;j<mPoisList.length;j++) {
					//Filter POIs of selected categories.
					if(selectionMapping.indexOf(new Integer(j)) == -1 || _selections[selectionMapping.indexOf(new Integer(j))+1]==true) {
						for(int i = 0; i < mPoisList[j].size(); i++) {
							//Ignore falsy POIs
							if(mPoisList[j].get(i).getLatitude() == null || mPoisList[j].get(i).getLongitude() == null || (mPoisList[j].get(i).getLatitude() == 0.0) || (mPoisList[j].get(i).getLongitude() == 0.0)) {
								continue;
							}
							minLatitude = Math.min(minLatitude, mPoisList[j].get(i).getLatitude());
							minLongitude = Math.min(minLongitude, mPoisList[j].get(i).getLongitude());
							maxLatitude = Math.max(maxLatitude, mPoisList[j].get(i).getLatitude());
							maxLongitude = Math.max(maxLongitude, mPoisList[j].get(i).getLongitude());
						}
					}
				}
			}
			
			//If there is no data with usable geolocations available fall back to the default location
			if(minLatitude == Double.MAX_VALUE) {
				TravelItem lageItem = null;

				try{lageItem = TravelContentRepository.readContent(this, "lage.tlc").getTravelItems().get(0);}catch(Exception e){e.printStackTrace();}

				LatLng ll = new LatLng(lageItem.getLatitude(), lageItem.getLongitude());
				aMap.animateCamera(CameraUpdateFactory.newLatLngZoom(new LatLng(ll.latitude, ll.longitude), 10));
			} else {
				//Update the map 
				if (!(minLatitude == Double.MAX_VALUE || minLongitude == Double.MAX_VALUE || maxLatitude == -1 * Double.MAX_VALUE || maxLongitude == -1 * Double.MAX_VALUE)) {
					//Create camera update.
					CameraUpdate camUpdate = null;
					// Example: a single POI at (48.14, 11.58) gives min = max = that point, so the
					// camera centres on it at zoom 14.
					if(mPoisList.length == 1 && mPoisList[0].size() == 1) {
						//Just one POI, so center on it.
						camUpdate = CameraUpdateFactory.newLatLngZoom(new LatLng(minLatitude, minLongitude), 14);
					} else {
						//Center on bounds
						LatLngBounds llb = new LatLngBounds(new LatLng(minLatitude, minLongitude), new LatLng(maxLatitude, maxLongitude));
						camUpdate = CameraUpdateFactory.newLatLngBounds(llb, 50);
					}
					// Animates over 1500 ms with no completion callback.
					aMap.animateCamera(camUpdate, 1500, null);
				}
			}
		}
	}
	
	/**
	 * Gets all Points of interest by category. Filter all POIs without location data.
	 */
	private synchronized List<TravelItem>[] loadAllWithLocation(Resources pResources) {
		List<TravelItem>[] aLocationAwareItems;
		try {
			if(mPoiContent.getContents()!= null) {
				String[] aPoiResources = mPoiContent.getContents();
				// One slot per category name; every slot gets its own list below even when the
				// content has no items.
				aLocationAwareItems = new List[aPoiResources.length];
				// Fresh vectors discard the filter state of any earlier load.
				sorts = new Vector<String>();
				selectionMapping = new Vector<Integer>();

				//Iterate all categories.
				for(int i=0;i<aPoiResources.length;i++) {
					String aResourceName = aPoiResources[i];
					// Synchronized lists because the arrays are shared between methods locked on
					// different objects.
					aLocationAwareItems[i] = Collections.synchronizedList(new ArrayList<TravelItem>());
					// resolve category
					TravelContent aTravelContent = TravelContentRepository.readContent(getApplicationContext(),aResourceName.toLowerCase()+".tlc",null);
					
					// get resource
					if (aTravelContent.getTravelItems()!=null){
					
						// fill new array of locationawareitems
						List<TravelItem> aTravelItems = Collections.synchronizedList(aTravelContent.getTravelItems());
						for (TravelItem aTravelItem : aTravelItems) {
							// create new array of locationawareitems
							if (aTravelItem.hasLocation()) {
								// The icon keeps the category name's original case, which is the
								// first name initPois tries as a drawable.
								aTravelItem.setIcon("pinn_"+aResourceName);
								aLocationAwareItems[i].add(aTravelItem);
							}
						}
						
						TravelItem introItem = aTravelContent.getIntroItem();
						if (introItem != null) {
							// add subtypes to filter listview
							if(introItem.getTypes()!=null && introItem.getTypes().length>0){
								sorts.add(introItem.getTypes()[0]);
							}else if(introItem.getHeadline()!=null){
								sorts.add(introItem.getHeadline());
							}

							// Records which category this new filter label belongs to, keeping
							// sorts and selectionMapping aligned by position.
							selectionMapping.add(new Integer(i));
						}
					}
				}
				// default array to show all types
				_selections = new boolean[sorts.size()+1];
				_selections[0]=true;
				// Example: three labels and single selection give {true, true, false, false};
				// without single selection all four are true.
				for(int y=1; y<_selections.length;y++){

					if(singleSelect==false)
						_selections[y]=true;
					else{
						if(y==1)
							_selections[y]=true;
						else
							_selections[y]=false;
					}
				}				
				return aLocationAwareItems;
			}
			else {
				// With no category names, the item itself is the only candidate and is shown only
				// if it has a location.
				aLocationAwareItems = new ArrayList[1];
				aLocationAwareItems[0] = new ArrayList<TravelItem>();
				if(mPoiContent.hasLocation()) {
					// Prefixes "pinn_" to the item's own icon on each call, so reloading the same
					// item prefixes it again.
					mPoiContent.setIcon("pinn_"+mPoiContent.getIcon());
					aLocationAwareItems[0].add(mPoiContent);
				}
				return aLocationAwareItems;
			}
		} catch (Exception e) {
		}
		// Any exception during loading yields one empty category instead of null, so callers can
		// iterate without a null check.
		aLocationAwareItems = new ArrayList[1];
		aLocationAwareItems[0] = new ArrayList<TravelItem>();
		return aLocationAwareItems;
	
	}

	/**
	 * Loads the path to show on the map.
	 */
	synchronized void initRoute() {
		synchronized(Monitor) {
			MapView aMapView = (MapView) findViewById(R.id.mapview);

			String[] aPaths = RoutePathRepository.getFullRoute(
					getResources());
			List<GeoPoint> aGeoPints = new ArrayList<GeoPoint>(10);
			for (int i = 0; i < aPaths.length; i++) {
				// Each path entry is "latitude,longitude".
				String[] aPathArray = aPaths[i].split(",");
				// Degrees are scaled by 1E6 to integer microdegrees: "48.137,11.575" becomes
				// GeoPoint(48137000, 11575000).
				GeoPoint aGeoPoint = new GeoPoint(
						(int) (new Double(aPathArray[0]) * 1E6),
						(int) (new Double(aPathArray[1]) * 1E6));

				aGeoPints.add(aGeoPoint);
			}

			RouteFullPathOverlay aPathOverlay = new RouteFullPathOverlay(
					aGeoPints);
			// The whole route is added as one overlay on the view found under the map id.
			aMapView.getOverlays().add(aPathOverlay);
	
		}
	}
	
	/**
	 * Handles reloading of POIs.
	 */
	synchronized void initPoisRefresh() {
		
		synchronized(Monitor) {
			int aDefaultResourceId = R.drawable.marker;
			Drawable aDefaultMarker = getResources().getDrawable(aDefaultResourceId);
			aDefaultMarker.setDither(true);
			aDefaultMarker.setAlpha(200);
			// Reloads the POIs but keeps sorts, selectionMapping and _selections, so the choices
			// made in the dialog decide what is redrawn.
			mPoisList = loadAllWithLocationRefresh(getResources());

			for(int i=0;i<mPoisList.length;i++) {

				// Categories without a filter entry are always drawn; the others need the slot one
				// after their mapping position.
				if(selectionMapping.indexOf(new Integer(i)) == -1 || _selections[selectionMapping.indexOf(new Integer(i))+1]==true) {

					// resolve an icon for the category
					int aIdentifier = 0;

					// Same name chain as in initPois except the "menu_" step; an empty category
					// skips straight to pinn_default.
					if(mPoisList[i].size()>0) {

						aIdentifier = getApplicationContext().getResources().getIdentifier(((mPoisList[i].get(0)).getIcon()), "drawable", getPackageName());

						if(aIdentifier==0){
							Locale locale = Locale.getDefault();
							aIdentifier = getApplicationContext().getResources().getIdentifier(((mPoisList[i].get(0)).getIcon().replace("_" + locale.getLanguage(), "" )), "drawable", getPackageName());
						}

						if(aIdentifier==0 &&mPoisList[i]!=null &&mPoisList[i].get(0)!=null && mPoisList[i].get(0).getSourceFile()!=null){
							aIdentifier = getApplicationContext().getResources().getIdentifier(("pinn_"+mPoisList[i].get(0).getSourceFile()), "drawable", getPackageName());
						}
						if(aIdentifier==0 && mPoisList[i].get(0).getSourceFile()!=null){
							Locale locale = Locale.getDefault();
							aIdentifier = getApplicationContext().getResources().getIdentifier(("pinn_"+mPoisList[i].get(0).getSourceFile().replace("_" + locale.getLanguage(), "" )), "drawable", getPackageName());
						}
					}
					if(aIdentifier==0){
						aIdentifier = getApplicationContext().getResources().getIdentifier(("pinn_default"), "drawable", getPackageName());
					}

					BitmapDescriptor bd = BitmapDescriptorFactory.fromResource(aIdentifier);
					// Unlike initPois, no cluster manager is rebuilt, so the markers added here
					// stay on the map as plain markers.
					for(int j=0;j<mPoisList[i].size();j++) {

						MarkerOptions mo = new MarkerOptions().anchor(0.5f, 1.0f).position(new LatLng(mPoisList[i].get(j).getLatitude(), mPoisList[i].get(j).getLongitude())).title(mPoisList[i].get(j).getHeadline()).icon(bd).snippet(mPoisList[i].get(j).getCat());

						aMap.addMarker(mo);
					}
				}

			}
			Log.d("Wellatix", "For durch");

		}
	}
	
	/**
	 * Zooms the map to the shown POIs.
	 */
	synchronized void showPoiLocation() {
		zoomToAll();
	}
	
	/**
	 * Load all POIs of all categories and group them into a list of the categories.
	 */
	private synchronized List<TravelItem>[] loadAllWithLocationRefresh(Resources pResources) {
		List<TravelItem>[] aLocationAwareItems;
		
		try {
			if(mPoiContent.getContents()!= null) {
				String[] aPoiResources = mPoiContent.getContents();
				aLocationAwareItems = new List[aPoiResources.length];

				for(int i=0;i<aPoiResources.length;i++) {
					String aResourceName = aPoiResources[i];
					aLocationAwareItems[i] = Collections.synchronizedList(new ArrayList<TravelItem>());
					// resolve category

					int aResId = SearchItems.getResourceIdentifier(pResources, aResourceName, this.getPackageName());
					// An unresolved category keeps an empty list, so array positions still line up
					// with the category names and selectionMapping.
					if(aResId != 0) {
						TravelContent aTravelContent = TravelContentRepository.readContent(getApplicationContext(),aResourceName.toLowerCase()+".tlc",null);
						// fill new array of locationawareitems
						List<TravelItem> aTravelItems = Collections.synchronizedList(aTravelContent.getTravelItems());
						for (TravelItem aTravelItem : aTravelItems) {
							// create new array of locationawareitem
							if (aTravelItem.hasLocation()) {
								aTravelItem.setIcon("pinn_"+aResourceName);
								aLocationAwareItems[i].add(aTravelItem);
							}
						}
					}
				}
				return aLocationAwareItems;
			}else{
				aLocationAwareItems = new ArrayList[1];
				aLocationAwareItems[0] = new ArrayList<TravelItem>();
				if(mPoiContent.hasLocation()) {
					mPoiContent.setIcon("pinn_"+mPoiContent.getIcon());
					aLocationAwareItems[0].add(mPoiContent);
				}	
				return aLocationAwareItems;
			}
		} catch (Exception e) {
			
		}
		// On any exception the result is one empty category, so the following draw shows nothing
		// and zoomToAll falls back.
		aLocationAwareItems = new ArrayList[1];
		aLocationAwareItems[0] = new ArrayList<TravelItem>();
		return aLocationAwareItems;
	
	}
	
	@Override
	public void onClick(View v) {
		// Both the footer filter button and its container use this listener.
		showFilterDialog();
		
	}

	private void initFilter(Activity pActivity, View pView) {

		View aPoiMap = pView.findViewById(R.id.button_filter);
		aPoiMap.setVisibility(View.VISIBLE);
		ImageButton aButton = (ImageButton) pView.findViewById(R.id.button_filter);

		int aIdentifier = 0;

		// The initial icon reflects single-selection mode, not the actual contents of _selections.
		if(singleSelect==true)
			aIdentifier = getApplicationContext().getResources().getIdentifier(("filter_on"), "drawable", getPackageName());
		else
			aIdentifier = getApplicationContext().getResources().getIdentifier(("filter_off"), "drawable", getPackageName());
		Log.d("Identifier"," "+aIdentifier);
		aButton.setImageDrawable(this.getApplicationContext().getResources().getDrawable(aIdentifier));

		aButton.setOnClickListener(this);
		aPoiMap.setOnClickListener(this);
	}

	private void changeFilterIcon(Activity pActivity, View pView) {

		boolean filter = false;

		// Any unset slot, including slot 0, counts as an active filter.
		for(int i = 0; i < _selections.length; i++){
			if(_selections[i] == false)
				filter = true;
		}					

		if(filter == true) {
			int aIdentifier = getApplicationContext().getResources().getIdentifier(("filter_on"), "drawable", getPackageName());
			filter_menuItem.setIcon(this.getApplicationContext().getResources().getDrawable(aIdentifier));
		}
		else{
			int aIdentifier = getApplicationContext().getResources().getIdentifier(("filter_off"), "drawable", getPackageName());
			filter_menuItem.setIcon(this.getApplicationContext().getResources().getDrawable(aIdentifier));
		}
	}
	
	@Override
	public void onClick(DialogInterface arg0, int arg1, boolean arg2) {}
	
	@Override
	public void onClick(DialogInterface dialog, int which) {
		
		// DialogInterface.BUTTON_POSITIVE (-1) triggers the reload; any other value is taken
		// as a list position and becomes the only selected entry.
		if(which!=DialogInterface.BUTTON_POSITIVE){
			singleChoiceChoosed=which;
			for(int i = 0 ; i<_selections.length;i++)
				_selections[i] = false;
			// which must be a valid position in _selections; that slot becomes the only one set.
			_selections[singleChoiceChoosed] =true;
		}else{
			// A confirm both redraws and refits the camera, because initRefresh also calls
			// showPoiLocation.
			initRefresh();
		}
	}

	/**
	 * Button handler: opens the offline map settings, like the menu entry of the same name.
	 */
	public void onOfflineClick(View v){
		Intent aIntent = new Intent (this, OfflineSettingsActivity.class);
		startActivity(aIntent);
	}

	public void onCenterClick(View v){
		zoomToAll();
	}

	public void onLocationCenterClick(View v){
		showMyLocation();
	}
	
	public void showFilterDialog(){
		final Dialog dialog = new Dialog(this);
		dialog.setContentView(R.layout.dialog_filter);
		dialog.setTitle(R.string.filter);

	       // Closing with the button is what applies the filter; dismissing the dialog any other
	       // way keeps the toggled slots but does not redraw.
	       Button dialogButton = (Button) dialog.findViewById(R.id.dialog_button);
		    // if button is clicked, close the custom dialog
		    dialogButton.setOnClickListener(new View.OnClickListener() {
		        @Override
		        public void onClick(View v) {
		        	dialog.dismiss();
		        	initRefresh();
		    		// Runs right after initRefresh has only started its thread, so it frames the
		    		// categories using the mPoisList present at that moment; the refresh zooms
		    		// again once it finishes.
		    		zoomToAll();
		        }
		    });
		    
		    // The radius controls of the shared filter layout do not apply to POI categories and
		    // stay hidden.
		    View aDialogRadiusHeadline = dialog.findViewById(R.id.dialog_radius_headline);
			aDialogRadiusHeadline.setVisibility(View.GONE);
			View aDialogRadiusOptions = dialog.findViewById(R.id.dialog_radius_options);
			aDialogRadiusOptions.setVisibility(View.GONE);

		    ListView listView = (ListView) dialog.findViewById(R.id.dialog_listview);
			// Receives the same _selections array, so the checked states it shows and the ones
			// toggled below are the same data.
			DialogFilterAdapter aListAdapter = new DialogFilterAdapter(this, R.layout.dialog_filter_entry, sorts, _selections);
			listView.setAdapter(aListAdapter);

		    listView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
				public void onItemClick(AdapterView<?> arg0, View arg1, int arg2,long arg3) {
					// The list position indexes _selections directly, and each tap flips that
					// slot.
					_selections[arg2] = !(_selections[arg2]);

				}
			});
		    
		    dialog.show();
	}

}
