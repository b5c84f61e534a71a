/*
 * Shows a support-library fragment with an osmdroid map of the current travel content's points of
 * interest. When the "isOffmap" content has items, tiles come from a Mapsforge file on external
 * storage. newInstance hands over the content item, onCreate falls back to an intent extra and
 * reads the single-select mode, and onViewCreated calls init. init posts initMap, then
 * initPOIs_cluster, then a zoom to the UI thread; the map must exist before any overlay is built.
 * Marker taps, balloon taps and list selections share selectedItem and the detail menu item. The
 * filter dialog edits _selections and rebuilds per-resource overlays through initRefresh.
 */
package com.wellatix.android.guide.fragments;

import android.app.Activity;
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
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageButton;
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
import com.wellatix.android.guide.provider.SearchItems;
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

/**
 *	This Fragment shows an offline Mapsforge map with the POIs of the
 *	current content. The map file is read from the external storage.
 *
 *	Optionally a route can be added to the map. It is provided by the class
 *	RoutePathRepository.java
 */
public class TravelMenuOfflineMap_Fragment extends Fragment 
	implements View.OnClickListener, DialogInterface.OnMultiChoiceClickListener,
		DialogInterface.OnClickListener  {

	// ===========================================================
	// Constants
	// ===========================================================
	
	private static final int MENU_MYLOCATION	= Menu.FIRST;
	private static final int MENU_POILOCATION 	= Menu.FIRST+1;
	
	// ===========================================================
	// Fields
	// ===========================================================
	
	PathOverlay aPathOverlay;

	/**
	 * Created in onCreate from the application context and passed to every MyPoiItemizedOverlay.
	 */
	protected ResourceProxy mResourceProxy;
	/**
	 * Assigned in initMap and set to null in onDestroy; every overlay and zoom method reads it.
	 */
	private MapView aMapView;
	/**
	 * Item that the detail menu opens; set by marker taps, balloon taps and showPoint(TravelItem).
	 */
	TravelItem selectedItem;
	/**
	 * Marker clusterer built only by initPOIs_cluster when mPoiContent is non-null;
	 * showPoint(TravelItem) and the fallback in zoomToAll read it.
	 */
	private MyRadiusMarkerClusterer  aPoiOverlay;
	
	/**
	 * Found in onCreateOptionsMenu; tap handlers make it visible once something is selected.
	 */
	private	MenuItem menu_detail;	
	
	/**
	 * One instance is shared by every marker built in initPOIs_cluster.
	 */
	private MyInfoWindow mMyInfoWindow; //info window of the cluster markers
	
	/**
	 * Created in initMap; the lifecycle methods switch its location updates on and off and check
	 * it for null because it does not exist before initMap.
	 */
	private MyLocationNewOverlay		mMyLocation;		
	/**
	 * Last non-empty itemized overlay built by initPois or initPoisRefresh.
	 */
	private MyPoiItemizedOverlay 		mPoiLocation;
	
	BitmapTileSourceBase aOffmapSource;
	
	/**
	 * One POI list per name in mPoiContent.getContents(), in the same order, so index i pairs with
	 * resource i and with selectionMapping. initPOIs_cluster reassigns it; initPoisRefresh works
	 * on a local array and leaves it unchanged.
	 */
	List<TravelItem>[] aPois;	
	
	/**
	 * True when the content item's first type is "single"; the filter dialog then offers single
	 * choice and only the first entry starts selected.
	 */
	private boolean singleSelect = false;
	
	/**
	 * Content item whose getContents() names the POI resources to load; it comes from newInstance
	 * or the "tlc.travelitem" intent extra.
	 */
	private TravelItem mPoiContent;
	/**
	 * Only tested for null, to decide whether the detail menu starts visible.
	 */
	TravelItem itemToZoom;
	/**
	 * Read only by initPois, which gives each of its items its own overlay.
	 */
	private List<TravelItem> travelItemList;
	
	/**
	 * Filter labels, one for each loaded resource that has an intro item.
	 */
	private Vector<String>  sorts = new Vector<String>();
    /**
     * Maps a filter position to a resource index. Example: contents [a, b, c] with intro items
     * only in a and c give two labels and mapping [0, 2], so resource b has no filter entry.
     */
    private Vector<Integer> selectionMapping = new Vector<Integer>();
    /**
     * Last list index picked in single-choice mode.
     */
    private int singleChoiceChoosed;
    
    /**
     * Lock held by the overlay-building methods in addition to their synchronized modifier.
     */
    private Object Monitor= new Object();
    
    /**
     * Replaced in isOffmap by a value parsed from the package item's contact data.
     */
    private int maxZoom = 18;
    /**
     * Passed to the clusterer's zoomToAll as its zoom limit.
     */
    private int minZoom = 9;

	/**
	 * The fields are assigned directly instead of through an arguments Bundle, so they are lost if
	 * the system recreates the fragment; onCreate then restores only mPoiContent, from the
	 * activity's intent.
	 */
	public static TravelMenuOfflineMap_Fragment newInstance(TravelItem poiContent, 
			List<TravelItem> travelItem, TravelItem itemToZoom) {
		TravelMenuOfflineMap_Fragment mapFragment = new TravelMenuOfflineMap_Fragment();

		mapFragment.mPoiContent = poiContent;
		mapFragment.travelItemList = travelItem;
		mapFragment.itemToZoom = itemToZoom;

		return mapFragment;
	}
	
	@Override
	public void onResume() {
		// Resumes the location updates that onPause stopped; the overlay is still null if initMap
		// has not run yet.
		Log.d("PoiMapActivityOffline","Offmap activity onResume");
			if(mMyLocation != null) {
				mMyLocation.enableMyLocation();
			}
		super.onResume();
	}

	@Override
	public void onDestroy() {
		// The tile cache is cleared and the provider detached while aMapView is still set, before
		// the overlays are cleared and the reference dropped.
		Log.d("PoiMapActivityOffline","Offmap activity onDestroy");
		
		aMapView.getTileProvider().clearTileCache();
		Log.d("PoiMapActivityOffline","Offmap activity onDestroy - clearTileCache");
		aMapView.getTileProvider().detach();
		
    	if(aPathOverlay != null){
    		aPathOverlay.clearPath();
    		aPathOverlay=null;
    	}

		aMapView.getOverlays().clear();

		if (aOffmapSource != null) {
			aOffmapSource = null;
		}
		aMapView = null;
		// Only requests a collection after the map and tile references are released.
		System.gc();

		// Location tracking is stopped here as well as in onPause.
		if ( mMyLocation != null) {
			mMyLocation.disableMyLocation();
			mMyLocation.disableFollowLocation();
		}else{
			Log.d("TOC","mMyLocation is null");
		}
		

			super.onDestroy();

	}

	@Override
	public void onPause() {
			// Stops location updates and following while the fragment is not visible.
			if( mMyLocation != null) {
				mMyLocation.disableMyLocation();
				mMyLocation.disableFollowLocation();
			} else {
				Log.d("TOC","mMyLocation is null");
			}
		
		super.onPause();
	}

	 @Override
		public void onCreate(Bundle pIcicle) {
			 // Without this, onCreateOptionsMenu is never called for the fragment.
			 setHasOptionsMenu(true);
			
	 		// The extras are read in any case, but they are used only when newInstance supplied no
	 		// content item.
	 		Bundle aBundle = getActivity().getIntent().getExtras();
	 		if(mPoiContent == null){
	 			mPoiContent = (TravelItem) aBundle.get("tlc.travelitem");				
	 		}
	 		
			this.mResourceProxy = new DefaultResourceProxyImpl(getActivity().getApplicationContext());
			
	 		// An empty types array throws here; the exception is swallowed and singleSelect stays
	 		// false.
	 		try {
	 			if (mPoiContent.getTypes() != null && mPoiContent.getTypes()[0] != null) {
					if(mPoiContent.getTypes()[0].equals("single")){
						singleSelect = true;
					}	 				
	 			}
			} catch (Exception e) {
			}

			Log.d("PoiMapActivityOffline","Offmap activity onCreate-ende");
			super.onCreate(pIcicle);
		}

	 

	@Override
	public void onViewCreated(View view, Bundle savedInstanceState) {
		super.onViewCreated(view, savedInstanceState);
		
		//load offline map
		init();
	}

    protected boolean isRouteDisplayed() {
        return false;
    }

    @Override 
	public void onCreateOptionsMenu(Menu menu, MenuInflater inflater) {
    	
    	super.onCreateOptionsMenu(menu, inflater);
    	
	    inflater.inflate(R.menu.menu_mapfragment, menu);
 		
	    // The "settings" button is replaced with the special offline icon
	    menu.findItem(R.id.menu_map_settings).setIcon(getResources().getDrawable(R.drawable.navi_map_offline));
		
		// The detail button only has to be visible if an item on the map has been selected.
    	menu_detail = menu.findItem(R.id.menu_detailansicht);
    	// Detail stays hidden until a marker, balloon or list item sets selectedItem and shows it
    	// again.
    	if(itemToZoom == null){
    		menu_detail.setVisible(false);
    	}
	}
	
    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
    	
    	// Returns true only for the detail entry with a selection; the other entries are handled
    	// but still return false.
    	boolean retureValue = false;
    	if (item.getItemId() == R.id.menu_detailansicht) {
    		
    		if(selectedItem!=null) {
        		try {
        			// The fragment in R.id.listview can be one of four list types, tried in this
        			// order; a failed cast moves on to the next type.
        			TravelMenuList_Fragment listfrag=((TravelMenuList_Fragment)getActivity().getSupportFragmentManager().findFragmentById(R.id.listview));
        			listfrag.showDetail(selectedItem);
        		}catch(ClassCastException cce){
        			try {
        				MyGuideListFragment listfrag=((MyGuideListFragment)getActivity().getSupportFragmentManager().findFragmentById(R.id.listview));
            			listfrag.showDetail(selectedItem);
        			}catch(Exception error) {
        				try {
            				Watchlist_Fragment listfrag=((Watchlist_Fragment)getActivity().getSupportFragmentManager().findFragmentById(R.id.listview));
                			listfrag.showDetail(selectedItem);
            			}catch(Exception ee) {
            				SearchResultList listfrag=((SearchResultList)getActivity().getSupportFragmentManager().findFragmentById(R.id.listview));
                			listfrag.showDetail(selectedItem);
            			}
        			}
        			
        		}
        		retureValue = true;
        	}
    	}else if (item.getItemId() == R.id.menu_map_settings) {
			Intent aIntent = new Intent(getActivity(), OfflineVectorMapsforgeSettingsActivity_Dialog.class);
			getActivity().startActivity(aIntent);
            
        }else if (item.getItemId() == R.id.menu_zoom_to_all) {
            zoomToAll();
            
        }else if (item.getItemId() == R.id.action_bar_add_myguide) {
			try {
	    		Intent aIntent = new Intent(getActivity(), MyGuideNewActivity_Dialog.class);
	    		// The new guide entry is given the content name of the current POI item.
	    		aIntent.putExtra("myguide.category", mPoiContent.getContent());
	    		startActivity(aIntent);
	    		
			} catch (Exception e) {		
				e.printStackTrace();
			}
        }
        
    	return retureValue;
	}


	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {
        // Only inflates the layout; the map view is created later and added into map_layout by
        // initMap.
        View myFragmentView = inflater.inflate(R.layout.map_main_off, container, false);
        
        return myFragmentView;
	}

	/**
	 *	Builds the map and the POI markers on the UI thread and zooms to all POIs.
	 */
	void init() {
		Log.d("PoiMapActivityOffline","Offmap activity init-start");
		// The spinner stays on until the posted runnable has built the map and markers.
		getActivity().setProgressBarIndeterminateVisibility(true);
		
		Log.d("PoiMapActivityOffline","Offmap activity init-start-thread");
		Thread thread = new Thread(new Runnable() {
			@Override
			public void run() {
				// The worker thread only posts back to the UI thread, because all view and overlay
				// work must run there. initMap must come first because it creates aMapView, and
				// initPOIs_cluster creates the aPoiOverlay that the zoom call needs, unless there is
				// no content item.
				getActivity().runOnUiThread(new Runnable() {
			        @Override
					public void run() {
			        	initMap();	
			        	initPOIs_cluster();
			        	if(aPoiOverlay != null){
			        		aPoiOverlay.zoomToAll(aMapView, minZoom);
			        	}

						getActivity().setProgressBarIndeterminateVisibility(false);
			        }
			    });		
			}
		}, "Loading and calculate");
		// The thread's only job is to post the runnable, so the actual work still runs in order on
		// the UI thread.
		thread.start();
		Log.d("PoiMapActivityOffline","Offmap activity init-ende");
	}
	
	
	/**
	 * Rebuilds the itemized overlays after the filter dialog is confirmed with OK.
	 */
	void initRefresh() {
		//collect overlays
		List<Overlay> overlays = aMapView.getOverlays();
		
		//close all balloons
		for (Overlay overlay : overlays) {
			// Open balloons are closed before their overlays are removed, so none stays on screen.
			if(overlay instanceof BalloonItemizedOverlay) {
				((BalloonItemizedOverlay)overlay).hideBalloon();
			}
		}
		
		// This also removes the cluster and any route overlay; only the location overlay is added
		// back, and aPoiOverlay still refers to the removed cluster.
		aMapView.getOverlays().clear();
		aMapView.getOverlays().add(mMyLocation);
		getActivity().setProgressBarIndeterminateVisibility(true);
		
		Thread thread = new Thread(new Runnable() {
			@Override
			public void run() {
				getActivity().runOnUiThread(new Runnable() {
			        @Override
					public void run() {
					// Overlays are added first so that showPoiLocation zooms over the new content.
					initPoisRefresh();
		        	showPoiLocation();
			        	
					getActivity().setProgressBarIndeterminateVisibility(false);
			        }
			    });		
			}
		}, "Loading and calculate");
		thread.start();		
	}
	
	/**
	 * Each path string is "lat,lon" in degrees and becomes integer microdegrees; "48.1,11.5" gives
	 * 48100000 and 11500000, with any further digits truncated by the int cast.
	 */
	synchronized void initRoute() {
  		synchronized (Monitor) {
	  	    String aPaths[] = RoutePathRepository.getFullRoute(this.getResources());
	  	    List<GeoPoint> aGeoPints = new ArrayList<GeoPoint>(10);

	  	    aPathOverlay = new RoutePathOverlay(getResources().getColor(R.color.path_color), 
	  	    		getActivity());

	  	    for(int i=0; i<aPaths.length; i++){
	  	    	String aPathArray[] = aPaths[i].split(",");
	  	    	GeoPoint aGeoPoint = new GeoPoint(
	  	    			(int)(new Double(aPathArray[0])*1000000), 
        				(int)(new Double(aPathArray[1])*1000000));
	  	    	aGeoPints.add(aGeoPoint);
	  	    	aPathOverlay.addPoint(aGeoPoint);
	  	    }

	        aMapView.getOverlays().add(aPathOverlay);
  	    	
  		}
	}

	/**
	 * Adds back the overlay built by initRoute, which must have run before.
	 */
	synchronized void initRouteRefresh() {
  		synchronized (Monitor) {
	  	    aMapView.getOverlays().add(aPathOverlay);
  			
  		}
	}
	
	/**
	 * Views are looked up through the activity, so this must run after the fragment's layout is
	 * attached.
	 */
	void initMap() {
		LinearLayout rl = (LinearLayout) getActivity().findViewById(R.id.map_layout);
		
	    final TmMapView mapView = new TmMapView(getActivity(), getClass().getName());
		ImageView button_center = (ImageView ) getActivity().findViewById(R.id.btn_location_center);
		button_center.setOnClickListener(new View.OnClickListener() {
		          @Override
		          public void onClick(View v) {
		            	showMyLocation();
		          }
		          
		});

	   // Only when isOffmap finds package data; otherwise the map keeps TmMapView's own tile
	   // source.
	   if(isOffmap()) {		 
		   Log.d("PoiMapActivityOffline","Offmap isOffline Tile Source MapsforgeOSMTileSource");
		   
	       /** START mapsforge */ 
	       File mapFile = new File(Environment.getExternalStorageDirectory() + "/" + getString(R.string.map_dir) + 
	    		   				   "/android_map_" + TravelContentRepository.getCode(getActivity()) +".map");
	        
	        //Setting
	        String offmap_textsize = TTG_App.loadProp(getActivity(), TTG_App.PROP_OFFMAP_TEXTSIZE);

	        /** Setup the tile source. */
			MapsforgeOSMTileSource tileSource = new MapsforgeOSMTileSource("Wellatix-Mapsforge", offmap_textsize);
			/** Tell the tile source were to find the map file. */
			tileSource.setMapFile(mapFile.getAbsolutePath());
			/** Set the tile source. */
			mapView.setTileSource(tileSource);
			//End Setting
		    /** END mapsforge */ 
			
//			Hide online button - not possible to use online for offline maps
//			Hide offline button
			ImageView mapButton = (ImageView ) getActivity().findViewById(R.id.btn_online_map);
			// Both map source buttons are hidden in offline mode.
			mapButton.setVisibility(View.GONE);
			ImageView mapButton2 = (ImageView ) getActivity().findViewById(R.id.btn_offline_map);
			mapButton2.setVisibility(View.GONE);
	    }
	   
	    mapView.setBuiltInZoomControls(true);
	    // Starting zoom; the zoom call that init posts after this usually replaces it.
	    mapView.getController().setZoom(14);
	    mapView.setMultiTouchControls(true);
	    
	    // Added before any POI overlay, so osmdroid draws it beneath the markers.
	    mMyLocation = new MyLocationNewOverlay(getActivity(), mapView);
	    mapView.getOverlays().add(mMyLocation);

	    
	    mMyLocation.enableMyLocation();
	    
		Log.d("Offmap activity", "initalize mapView" );
	  	// The field is assigned before the view is added, and from then on the POI builders can
	  	// use it.
	  	this.aMapView = mapView;
	    rl.addView(this.aMapView,
	    	new RelativeLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT));
	}

	/**
	 * Builds one itemized overlay per POI list or per travelItemList item, and registers each in
	 * myPoiItemizedOverlays for showBallon.
	 */
	synchronized void initPois() {
		
  		synchronized (Monitor) {
  			Drawable aDefaultMarker = getResources().getDrawable(R.drawable.marker);
  			aDefaultMarker.setDither(true);
  			aDefaultMarker.setAlpha(200);
  			
  			// A non-empty travelItemList replaces the POI set with a single list holding its
  			// items.
  			if(travelItemList != null && travelItemList.size() > 0){
  				aPois = (List<TravelItem>[]) new ArrayList[1];
  				aPois[0] = new ArrayList();
  				for (TravelItem travelItem : travelItemList) {
					aPois[0].add(travelItem);
				}
  				
  			}
  		          			
  			// Loads from resources only if neither travelItemList nor an earlier assignment filled
  			// aPois.
  			if(aPois == null){
  				aPois = loadAllWithLocation(getActivity().getResources());
  			} 
  			
  			 // In the guide list activity the first list is replaced by the geo items of the
  			 // "user_data" content.
  			 if ((getActivity() instanceof MyGuideListFragmentActivity)) {
  				 
  				 try {
   					TravelContent aTravelContent;
   					aTravelContent = TravelContentRepository.readContent(getActivity(), "user_data");
   					aPois[0] =  aTravelContent.getGeoTravelItems();
   							
   				} catch (Exception e) {
   					e.printStackTrace();
   				}
  			 }  			
  			
  			for(int i=0; i<aPois.length; i++){
  				// With a non-empty travelItemList, aPois has one entry, so each list item gets
  				// exactly one overlay; items with no matching "pinn_" drawable get none.
  				if(travelItemList != null){
  					for(int j = 0; j < travelItemList.size(); j++){
  						if(travelItemList.get(j).getIcon().equals("pinn_11") || travelItemList.get(j).getIcon().equals("11")){
  							//translate the icon number 11 to the string hotel
  							travelItemList.get(j).setIcon("hotel");
  						}
  						int aIdentifier = getActivity().getApplicationContext().getResources().getIdentifier("pinn_"+
  								travelItemList.get(j).getIcon(), "drawable", getActivity().getPackageName());
  						if(aIdentifier != 0){
  							Drawable aMarker = getActivity().getApplicationContext().getResources().getDrawable(aIdentifier);
  							aMarker.setDither(true);
  			      			aMarker.setAlpha(200);
  			      			
  							List<TravelItem> li = new ArrayList<TravelItem>();
  							li.add(travelItemList.get(j));
  							
  							MyPoiItemizedOverlay poiOverlayClu = new MyPoiItemizedOverlay(
  									getActivity(), aMarker, aMapView, 
  									li, mResourceProxy);
  							
  							if(poiOverlayClu != null && poiOverlayClu.size() > 0) {
  								mPoiLocation = poiOverlayClu;
  							}
  							myPoiItemizedOverlays.add(poiOverlayClu);
  							aMapView.getOverlays().add(poiOverlayClu);
  						}
  					}
  				}else{
  	    			// Icon lookup falls back step by step; for icon "museum_de" it tries
  	    			// "museum_de", "pinn_museum_de", "museum", "museum_de" again, then "marker".
  	    			int aIdentifier = 0;
  	    			if(aPois[i].size() > 0 && aPois[i].get(0).getIcon() != null) {
  	    				aIdentifier = getActivity().getApplicationContext().getResources().getIdentifier(aPois[i].get(0).getIcon(), "drawable", getActivity().getPackageName());
  	    			}
  	    			if(aIdentifier == 0){
  	    				aIdentifier = getActivity().getApplicationContext().getResources().getIdentifier("pinn_"+aPois[i].get(0).getIcon(), "drawable", getActivity().getPackageName());
  	    			}
  	    			if(aIdentifier == 0){
  	    				aIdentifier = getActivity().getApplicationContext().getResources().getIdentifier(aPois[i].get(0).getIcon().replace("_de", ""), "drawable", getActivity().getPackageName());
  	    			}
  	    			if(aIdentifier == 0){
  	    				aIdentifier = getActivity().getApplicationContext().getResources().getIdentifier(aPois[i].get(0).getIcon().replace("_en", ""), "drawable", getActivity().getPackageName());
  	    			}
  	    			if(aIdentifier == 0){
  	    				aIdentifier = getActivity().getApplicationContext().getResources().getIdentifier("marker", "drawable", getActivity().getPackageName());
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
  	    			// Balloons are raised by the default marker's bound height, whichever icon was
  	    			// chosen.
  	    			aPoiOverlay.setBalloonBottomOffset(aDefaultMarker.getBounds().height());
  	    			
  	    			// Remembers the last non-empty overlay for showPoiLocation.
  	    			if(aPoiOverlay != null && aPoiOverlay.size() > 0) {
  	    				mPoiLocation = aPoiOverlay;
  	    			}
  	    			aMapView.getOverlays().add(aPoiOverlay);
  	    			myPoiItemizedOverlays.add(aPoiOverlay);
  				}
  			}
  		}
	}
	
	private void initPOIs_cluster(){
			// Always reloads from resources. With a null mPoiContent the load catches the failure
			// and returns one empty list, and no markers are built.
			aPois = loadAllWithLocation(getResources());
			Drawable aDefaultMarker = getResources().getDrawable(R.drawable.marker);
			aDefaultMarker.setDither(true);

		if(mPoiContent != null){
			// bubble	
			mMyInfoWindow = new MyInfoWindow(R.layout.balloon_map_overlay, aMapView, getActivity());
	    	// marker cluster                                                     
	    	aPoiOverlay = new MyRadiusMarkerClusterer(getActivity(), mMyInfoWindow);                 
			aPoiOverlay.setRadius(150);                                                   
			 // Create a bitmap cluster icon:                                            
			Drawable clusterIconD = getResources().getDrawable(R.drawable.marker_cluster);                      
			// The cluster icon resource must be a bitmap drawable for this cast.
			Bitmap clusterIcon = ((BitmapDrawable)clusterIconD).getBitmap();                                    
			aPoiOverlay.setIcon(clusterIcon);                                           
			aMapView.getOverlays().add(aPoiOverlay);    	
			
			int aIdentifier;
			
			for(int y=0;y < aPois.length;y++){
				if(aPois[y].size() > 0){
    				String pinnName = aPois[y].get(0).getIcon();
    				
	     			// loadAllWithLocation already set icons to "pinn_<resource>", so for resource
	     			// "museum" this first tries "pinn_pinn_museum" and then finds "pinn_museum";
	     			// "pinn_default" is the last resort.
	     			aIdentifier = getActivity().getApplicationContext().getResources().getIdentifier("pinn_"+pinnName, "drawable", getActivity().getPackageName());
	     			if(aIdentifier == -1 || aIdentifier == 0){
	     				aIdentifier = getActivity().getApplicationContext().getResources().getIdentifier(pinnName, "drawable", getActivity().getPackageName());
	     			}
	     			if(aIdentifier == -1 || aIdentifier == 0){
	     				aIdentifier = getActivity().getApplicationContext().getResources().getIdentifier("pinn_default", "drawable", getActivity().getPackageName());
	     			}
	     			
	    			// One drawable, taken from the list's first item, is shared by all markers of
	    			// that list.
	    			Drawable aMarker = getActivity().getApplicationContext().getResources().getDrawable(aIdentifier);
	    			
					for(int i=0;i < aPois[y].size();i++){
						Marker poiMarker = new Marker(aMapView);
			
						TravelItem currentItem = aPois[y].get(i);
				    	GeoPoint geo = new GeoPoint(currentItem.getLatitude(),currentItem.getLongitude());
				    	
				    	poiMarker.setPosition(geo);		    
			        	poiMarker.setIcon(aMarker);
			        	poiMarker.setTitle(currentItem.getHeadline());
			        	poiMarker.setSnippet(currentItem.getCat());
			        	// Stores the item on the marker; the click listener below still finds the
			        	// item by its title.
			        	poiMarker.setRelatedObject(currentItem);
			        	poiMarker.setInfoWindow(mMyInfoWindow);
				    	
						poiMarker.setOnMarkerClickListener(new Marker.OnMarkerClickListener() {
							@Override
							public boolean onMarkerClick(Marker marker,
									MapView mapView) {
								
								//Get Travel Item by the marker title
				    			TravelItem ti = null;

				    			// Items are matched by headline over all lists, so with duplicate
				    			// headlines the last match in aPois order wins.
				    			for (int i = 0; i < aPois.length; i++) {
				    				for (int y = 0; y < aPois[i].size(); y++) {

						    			if(aPois[i].get(y).getHeadline().equals(marker.getTitle())){
						    				ti = aPois[i].get(y);
						    			}				    					
				    				}
				    			}
				    			
								marker.showInfoWindow();
				    			menu_detail.setVisible(true);
								selectedItem = ti;
								aMapView.getController().animateTo(new GeoPoint(ti.getLatitude(),
								        ti.getLongitude()));
				        		
								// Returning true consumes the tap.
								return true;
							}
						});
			        							
						aPoiOverlay.add(poiMarker);
					}
				}
			}
			// Forces a redraw after the markers were added.
			aMapView.invalidate();
			

		}
	}

	synchronized void initPoisRefresh() {
		synchronized (Monitor) {
			Drawable aDefaultMarker = getResources().getDrawable(R.drawable.marker);
			aDefaultMarker.setDither(true);
			aDefaultMarker.setAlpha(200);
   			
			// Local array that hides the field, so aPois and the zoomToAll bounds keep the data of
			// the first load.
			List<TravelItem>[] aPois = loadAllWithLocationRefresh(getResources());
	  		
	  		for(int i=0; i<aPois.length; i++){
	  			//display the POIs if they are not in the mapping table or their filter entry is selected
	  			if (selectionMapping.indexOf(new Integer(i)) == -1 ||
	  					_selections[selectionMapping.indexOf(new Integer(i))]) {
	  				
	  	 			int aIdentifier=0;
	  	 			if(aPois[i].size() > 0) {
	  	  				// Icons already hold "pinn_<resource>", so this lookup usually succeeds;
	  	  				// "marker" is the fallback.
	  	  				aIdentifier = getActivity().getApplicationContext().getResources().getIdentifier(aPois[i].get(0).getIcon(),
	  	  						"drawable", getActivity().getPackageName());
	  	 			}

	  	 			if(aIdentifier == 0){
	  	 				aIdentifier = getActivity().getApplicationContext().getResources().getIdentifier("marker", "drawable", getActivity().getPackageName());
	  	 			}
	  	 			
	  	 			MyPoiItemizedOverlay aPoiOverlay;
	  	 			if(aIdentifier != 0){
	  	 				Drawable aMarker = getActivity().getApplicationContext().getResources().getDrawable(aIdentifier);
	  	 				aMarker.setDither(true);
	  	 				aMarker.setAlpha(200);
	  	  	      		aPoiOverlay = new MyPoiItemizedOverlay(getActivity(), aMarker, aMapView, aPois[i],mResourceProxy);
	  	 			}else{
	  	  	      		aPoiOverlay = new MyPoiItemizedOverlay(getActivity(), aDefaultMarker, aMapView, aPois[i], mResourceProxy);
	  	 			}
	  	 			// Same balloon offset rule as in initPois.
	  	 			aPoiOverlay.setBalloonBottomOffset(aDefaultMarker.getBounds().height());
	  	      		
	  	      		if(aPoiOverlay != null && aPoiOverlay.size() > 0) {
	  	      			mPoiLocation = aPoiOverlay;
	  	      		}
	  	      		
	  	      		aMapView.getOverlays().add(aPoiOverlay);
	  			}
  			
	  		}
	  		
		}        		
	}
	
	
	void showMyLocation() {
		// Moves the map only when the location overlay has a fix.
		GeoPoint aMyLocation = mMyLocation.getMyLocation();
		if(aMyLocation != null ) {				
			showPoint(aMyLocation);
		}		
	}
	

	synchronized void showPoiLocation() {
		
		// Without POI lists, centers on the first item of the raw "lage" content.
		if ( (aPois == null || aPois.length == 0)) {
			Log.d("showPoiLocation", "showPoiLocation mPoiLocation is empty, use lage");
			try {
				TravelItem lageItem = TravelContentRepository.readContent(getResources(), R.raw.lage, null).getTravelItems().get(0);
				// Degrees are converted to integer microdegrees for the GeoPoint.
				GeoPoint aGeoPoint = new GeoPoint(
	  	    			(int)(lageItem.getLatitude()*1000000), 
        				(int)(lageItem.getLongitude()*1000000));
				
		 		showPoint(aGeoPoint);
			} catch (Exception e) {
				e.printStackTrace();
			}
		} else if ( aPois.length >=1 ){
			// Any non-empty array goes to the bounding-box zoom.
			zoomToAll();
			
		} else {

		OverlayItem aFirstPoi = mPoiLocation.getItem(0);
		if(aFirstPoi != null) {
			IGeoPoint aPoiLocation = aFirstPoi.getPoint();
			if(aPoiLocation != null) {				
				showPoint(aPoiLocation);
			}
		}

		}
		
	}

	/**
	 * True when every list is empty or the array has no entries; aPois must not be null.
	 */
	private boolean arePoisEmpty() {
		boolean isEmpty = true;
		for(int i=0; i<aPois.length; i++){
			if (aPois[i].size() != 0) {
				isEmpty = false;
				break;
			}
		}
		return isEmpty;
	}
	
	/**
	 *	Zooms to the bounding box of all POIs, a single POI is centered.
	 *	Without POIs the map is centered on the lage item.
	 */
	private void zoomToAll(){
		if(aPois == null || arePoisEmpty()){
			TravelItem lageItem = null;
			try {
				// The fallback center comes from the first item of "lage.tlc", shown at zoom level
				// 10.
				lageItem = TravelContentRepository.readContent(getActivity(), "lage.tlc").getTravelItems().get(0);
				GeoPoint aGeoPoint = new GeoPoint(
	    			(int)(lageItem.getLatitude()*1000000), 
					(int)(lageItem.getLongitude()*1000000));
				aMapView.getController().setCenter(aGeoPoint);
				aMapView.getController().setZoom(10);
			} catch (Exception e) {
				e.printStackTrace();
			}
		}else{
			// The bounds start at the opposite extremes so the first valid point sets all four;
			// items with a null or zero coordinate are skipped. Example: (48.1, 11.5) and (48.3,
			// 11.2) give north 48.3, south 48.1, east 11.5, west 11.2.
			Double minLatitude = Double.MAX_VALUE;
			Double maxLatitude = -Double.MAX_VALUE;
			Double minLongitude = Double.MAX_VALUE;
			Double maxLongitude = -Double.MAX_VALUE;

			for(int j=0; j<aPois.length; j++){
				for(int i=0; i<aPois[j].size(); i++) {
					if(aPois[j].get(i).getLatitude() != null
						&& aPois[j].get(i).getLongitude() != null
						&& aPois[j].get(i).getLatitude() != 0 
						&& aPois[j].get(i).getLongitude() != 0) {
						minLatitude = Math.min(minLatitude, aPois[j].get(i).getLatitude());
						minLongitude = Math.min(minLongitude, aPois[j].get(i).getLongitude());
						maxLatitude = Math.max(maxLatitude, aPois[j].get(i).getLatitude());
						maxLongitude = Math.max(maxLongitude, aPois[j].get(i).getLongitude());
					}
				}
			}
			// Sentinel that differs from any real zoom level, so the fitting loop runs at least
			// once.
			int oldZoomLevel = 100; 
			
			// If all four bounds are unchanged, no item had a usable coordinate and the map stays
			// as it is.
			if(minLatitude != java.lang.Double.MAX_VALUE && minLongitude != java.lang.Double.MAX_VALUE && maxLatitude != -java.lang.Double.MAX_VALUE && maxLongitude != -java.lang.Double.MAX_VALUE) {
				//show center if there is only one poi else the zoom to box is working
				if(aPois.length == 1 && aPois[0].size()== 1){
					aMapView.getController().setCenter(new GeoPoint(maxLatitude, maxLongitude));
					aMapView.getController().setZoom(14);
				}else{
	                // repeat until the zoom level no longer changes
	                while (oldZoomLevel != aMapView.getZoomLevel()) {
	                        oldZoomLevel = aMapView.getZoomLevel();
	                        // The box is given north, east, south, west.
	                        aMapView.zoomToBoundingBox(new BoundingBoxE6(maxLatitude, maxLongitude, minLatitude, minLongitude));
	                }
	                
	                // A level of 0 after fitting falls back to the marker cluster's own zoom with
	                // minZoom as the limit.
	                if(oldZoomLevel == 0){
	                	aPoiOverlay.zoomToAll(aMapView, minZoom);
	                }
				}			
			}	
		}		
	}
	
	public void showPoint(IGeoPoint pGeoPoint) {
		// Moves the map at the current zoom level.
		Log.d("OfflineMaps", "Offmaps navigate to: "+ pGeoPoint.getLatitudeE6() + " " + pGeoPoint.getLongitudeE6());
		aMapView.getController().animateTo(pGeoPoint);

	}

	/**
	 * Entry point for a list selection: it selects the item, zooms to 16, centers on it and opens
	 * the info window of every cluster marker whose title equals the item's headline.
	 */
	public void showPoint(TravelItem item) {
		menu_detail.setVisible(true);
		selectedItem = item;
		aMapView.getController().setZoom(16);
		aMapView.getController().animateTo(new GeoPoint(item.getLatitude(),	item.getLongitude()));
		
		for (int i = 0; i < aPoiOverlay.getItems().size(); i++) {
			if(aPoiOverlay.getItem(i).getTitle().equals(item.getHeadline())){
				aPoiOverlay.getItem(i).showInfoWindow();
			}
		}

		
	}
	
	
   
    /**
     * Returns a non-null array with at least one entry in every case; entry i holds the located
     * items of resource i. It also rebuilds sorts, selectionMapping and _selections.
     */
    private synchronized List<TravelItem>[] loadAllWithLocation( Resources pResources) {
		List<TravelItem> aLocationAwareItems[];
		
		try {
			Log.d("debug_map","PoiContent=null:"+ (mPoiContent==null));
  	    	if (mPoiContent.getContents() != null) {
  	    			
  					int aResId = SearchItems.getResourceIdentifier(getActivity().getResources(), 
  							mPoiContent.getContents()[0], getActivity().getPackageName());
  					// Only the first name is looked up; if it is missing, a language suffix is
  					// tried, with "en" for every default language except German. For "museums" on
  					// a French device it tries "museums_en".
  					if(aResId == 0){
  						//try the language specific resource
  						String locale = Locale.getDefault().getLanguage();
  	    				if(!locale.equals("de")){
  	    					locale = "en";
  	    				}
  	          			aResId = SearchItems.getResourceIdentifier(getResources(), 
  	        					mPoiContent.getContents()[0]+"_"+locale, getActivity().getPackageName());	
  	          			if(aResId != 0){
  	          				// The content array is rewritten in place, so later loads find the
  	          				// suffixed name directly.
  	          				mPoiContent.getContents()[0] = mPoiContent.getContents()[0]+"_"+locale;
  	          			}
  					}
  					if(aResId != 0){
  		    			String aPoiResources[] = mPoiContent.getContents();
  	  	    			aLocationAwareItems = (List<TravelItem>[]) new List[aPoiResources.length];
  	  	    			// Filter labels and the mapping are rebuilt so they match this load.
  	  	    			sorts = new Vector<String>();
  	  	                selectionMapping = new Vector<Integer>();	
  	  	    			for(int i=0;i<aPoiResources.length; i++) {
  			    			String aResourceName = aPoiResources[i];
  			    			aLocationAwareItems[i] = 
  			    				Collections.synchronizedList(new ArrayList<TravelItem>());
  			    			int aResourceId = SearchItems.getResourceIdentifier(pResources, 
  		    	        			aResourceName, getActivity().getPackageName());
  		    	        	// Unknown names leave an empty list at their index, so indexes stay
  		    	        	// aligned with the content names.
  		    	        	if(aResourceId != 0) {
  								TravelContent aTravelContent = 
  									TravelContentRepository.readContent(getActivity().getApplicationContext(), 
  											aResourceName.toLowerCase()+".tlc", null);

  								List<TravelItem> aTravelItems = Collections.synchronizedList(aTravelContent.getTravelItems());		    	        	
  			    	        	
  			    		    	//get travel contents specific filter
  			    				TravelItem introItem = aTravelContent.getIntroItem();		    		
  			    				// The label is the intro item's first type, else its headline.
  			    				if(introItem != null ){
  			    					if (introItem.getTypes() != null && introItem.getTypes().length > 0) {
  			    						sorts.add(introItem.getTypes()[0]);
  			    					} else {
  			    						if(introItem.getHeadline() != null)
  			    							sorts.add(introItem.getHeadline());
  			    					}

  			    					selectionMapping.add(i);
  			    				}	    		    	                     
  			    	        	
  			        			for(TravelItem aTravelItem : aTravelItems) {
  			        				if(aTravelItem.hasLocation()) {
  			        					// Items are changed in place: their icon becomes "pinn_"
  			        					// plus the resource name.
  			        					aTravelItem.setIcon("pinn_"+aResourceName);
  			        					aLocationAwareItems[i].add(aTravelItem);
  			        				}
  			        			}
  		    	        	}
  	  	    			}
  	  	    			// One flag per label: all checked, or only the first in single-select
  	  	    			// mode.
  	  	    			_selections = new boolean[sorts.size()];

  	  	    			for (int y = 0; y < _selections.length; y++) {
	  	  	    			
	  	  	    			if(!singleSelect){
	  	  	    				_selections[y] = true;
	  	  	    			}else{
	  	  	    				if(y == 0){
	  	  	    					_selections[y] = true;
	  	  	    				}else{
	  	  	    					_selections[y] = false;
	  	  	    				}
	  	  	    			}
						}
  	  	    			
  					}else {
  		    			// When the first name is no resource, the content item itself is the only
  		    			// POI, if it has a location.
  		    			aLocationAwareItems = (List<TravelItem>[]) new List[] {new ArrayList<TravelItem>()};
  		    			
  	    				if(mPoiContent.hasLocation()) {
  	    					mPoiContent.setIcon("pinn_"+mPoiContent.getIcon());
  							aLocationAwareItems[0].add(mPoiContent);
  						}
  					
  					}
  	    	} else {
  	    		
  	    		aLocationAwareItems = (List<TravelItem>[]) new List[] {new ArrayList<TravelItem>()};
  				if(mPoiContent.hasLocation()) {
  					mPoiContent.setIcon("pinn_"+mPoiContent.getIcon());
					aLocationAwareItems[0].add(mPoiContent);
				}
			}
		} catch (Exception ex) {
			Log.e(getClass().getName(), "failed to load around resources", ex);
			// Any failure, including a null content item, yields one empty list.
			aLocationAwareItems =  (List<TravelItem>[]) new List[] {new ArrayList<TravelItem>()};
		}

		return aLocationAwareItems;
	}
    
// Refresh
    
    private synchronized List<TravelItem>[] loadAllWithLocationRefresh( Resources pResources) {
		List<TravelItem> aLocationAwareItems[];
		
		try {
  	    	if (mPoiContent.getContents() != null) {
  		    			String aPoiResources[] = mPoiContent.getContents();
  	  	    			aLocationAwareItems = (List<TravelItem>[]) new List[aPoiResources.length];
  	  	    			for(int i=0;i<aPoiResources.length; i++) {
  			    			String aResourceName = aPoiResources[i];
  			    			aLocationAwareItems[i] = 
  			    				Collections.synchronizedList(new ArrayList<TravelItem>());
  			    			int aResourceId = SearchItems.getResourceIdentifier(pResources, 
  		    	        			aResourceName, getActivity().getPackageName());
  		    	        	if(aResourceId != 0) {
  								TravelContent aTravelContent = 
  									TravelContentRepository.readContent(getActivity().getApplicationContext(), 
  											aResourceName.toLowerCase()+".tlc", null);

  								List<TravelItem> aTravelItems = Collections.synchronizedList(aTravelContent.getTravelItems());		    	        	
  			    	        	

  			        			for(TravelItem aTravelItem : aTravelItems) {
  			        				if(aTravelItem.hasLocation()) {
  			        					aTravelItem.setIcon("pinn_"+aResourceName);
  			        					aLocationAwareItems[i].add(aTravelItem);
  			        				}
  			        			}
  		    	        	}
  	  	    			}
  			} else {
  				
  				aLocationAwareItems = (List<TravelItem>[]) new List[] {new ArrayList<TravelItem>()};
  				if(mPoiContent.hasLocation()) {
  					mPoiContent.setIcon("pinn_"+mPoiContent.getIcon());
					aLocationAwareItems[0].add(mPoiContent);
				}
				
			}
		} catch (Exception ex) {
			Log.e(getClass().getName(), "failed to load around resources", ex);
			aLocationAwareItems =  (List<TravelItem>[]) new List[] {new ArrayList<TravelItem>()};
		}

		return aLocationAwareItems;
	}

    boolean isMyLocationAvailable() {
    	// Requires the overlay and a current fix.
    	return mMyLocation != null && mMyLocation.getMyLocation() != null;
    }
    

//FILTER implementation
	boolean[] _selections = new boolean[0];

	@Override
	public void onClick(View v) {
    	// Opens the filter dialog with one row per label in sorts.
    	AlertDialog.Builder builder = new AlertDialog.Builder(getActivity())
    	.setTitle(getString(R.string.filter));
    	
		String test[] = sorts.toArray(new String[sorts.size()]);
    	if(singleSelect){
    		
    		// Single mode preselects the first checked flag, or row 0 if none is checked.
    		int y = 0;
    		for (int i = 0; i < _selections.length; i++) {
    			if(_selections[i]){
    				y = i;
    				break;
    			}
			}
	    	    	
    		builder.setSingleChoiceItems(test, y, this);
    	}else{
    		// The dialog writes check changes straight into _selections, so the multi-choice
    		// callback can stay empty.
    		builder.setMultiChoiceItems(test, _selections, this);
    	}
    	
    	// OK reaches onClick(DialogInterface, int) with BUTTON_POSITIVE and triggers the refresh.
    	builder.setPositiveButton("OK", this);    		
			     
    	AlertDialog alert = builder.create();
    	alert.show();
	}
	/**
	 * Shows the filter button, with the "on" icon in single-select mode and the "off" icon
	 * otherwise; the button and the looked-up view share one id.
	 */
	private void initFilter(Activity pActivity, View pView) {
		View aPoiMap = pView.findViewById(R.id.button_filter);
			aPoiMap.setVisibility (View.VISIBLE);
			
			ImageButton aButton = (ImageButton) pView.findViewById(R.id.button_filter);
			int aIdentifier;
			if(singleSelect){
				aIdentifier = getActivity().getApplicationContext().getResources().getIdentifier("filter_on", "drawable", getActivity().getPackageName());
			}else{
				aIdentifier = getActivity().getApplicationContext().getResources().getIdentifier("filter_off", "drawable", getActivity().getPackageName());
			}
			aButton.setImageDrawable(getActivity().getApplicationContext().getResources().getDrawable(aIdentifier));
			aButton.setOnClickListener(this);
			aPoiMap.setOnClickListener(this);
	}
	private void changeFilterIcon(Activity pActivity, View pView) {

		// The filter counts as active when any flag is unchecked; [true, false] shows "filter_on".
		boolean filter = false;
    	for (int i = 0; i < _selections.length; i++) {
			if(_selections[i] == false){
				filter = true;
			}
		}
		
    	if(filter){
    		
    		View aPoiMap = pView.findViewById(R.id.button_filter);

    			aPoiMap.setVisibility (View.VISIBLE);
    			
    			ImageButton aButton = (ImageButton) pView.findViewById(R.id.button_filter);
    			int aIdentifier = getActivity().getApplicationContext().getResources().getIdentifier("filter_on", "drawable", getActivity().getPackageName());
    			aButton.setImageDrawable(getActivity().getApplicationContext().getResources().getDrawable(aIdentifier));

    	}else{
    		
    		View aPoiMap = pView.findViewById(R.id.button_filter);

    			aPoiMap.setVisibility (View.VISIBLE);
    			
    			ImageButton aButton = (ImageButton) pView.findViewById(R.id.button_filter);
    			int aIdentifier = getActivity().getApplicationContext().getResources().getIdentifier("filter_off", "drawable", getActivity().getPackageName());
    			aButton.setImageDrawable(getActivity().getApplicationContext().getResources().getDrawable(aIdentifier));
    	
		}
	}
	@Override
	public void onClick(DialogInterface dialog, int which, boolean isChecked) {
	}

	@Override
	public void onClick(DialogInterface dialog, int which) {
		
		// BUTTON_POSITIVE is negative, so non-negative list indexes land here. Picking row 2 of 3
		// gives [false, false, true]; nothing is redrawn until OK.
		if (which != AlertDialog.BUTTON_POSITIVE) {
			singleChoiceChoosed = which;
			for (int i = 0; i < _selections.length; i++) {
				_selections[i] = false;
			}
			_selections[singleChoiceChoosed] = true;
		}else{
			initRefresh();
			
		}
	}

	
	void checkFiles(){
		
		// Only logs whether this file exists at a fixed path.
		String fileName = "sing_test.sqlite";
		
		File destinationFile = new File("/sdcard/osmdroid/" + fileName);
		if(destinationFile.exists()){
			Log.e("checkFiles",  "checkFiles sing_test.sqlite exists");
		}else{
			Log.e("checkFiles",  "checkFiles sing_test.sqlite NOT exists");
		}
	}
	
	//////////////////////////////////////////////////////////////////////////////////////////////////
	//Offmap
    private boolean isOffmap(){
		try {
			TravelContent mTravelContent;
			mTravelContent = TravelContentRepository.readContent(getActivity(),
                    "isOffmap");

			TravelItem aPackageItem;
			if (mTravelContent != null && mTravelContent.getTravelItems() != null
					&& mTravelContent.getTravelItems().size() != 0) {
				
				aPackageItem = mTravelContent
						.getTravelItems().get(0);
			
				if(mTravelContent.getTravelItems().size() > 1 && mTravelContent.getTravelItems().get(1).getType() != null)
					aPackageItem = mTravelContent
								.getTravelItems().get(1);	
				
				if(mTravelContent.getTravelItems().size() > 2 && mTravelContent.getTravelItems().get(2).getType() != null)
					aPackageItem = mTravelContent
								.getTravelItems().get(2);	
				
				 if(aPackageItem != null){
					 maxZoom = Integer.parseInt(aPackageItem.getContactData().split("#")[1]);

	    		 }else{
	    			 Toast
						.makeText(getActivity(),
								R.string.error_occurred, Toast.LENGTH_LONG)
						.show();
	    		 }
				return true;
			}else{
				return false;
			}
		} catch (Exception e) {
			e.printStackTrace();
			return false;
		}
    }
	/**
	 * Both map source buttons open the same settings dialog.
	 */
	public void onOnlineClick(View v) {
		Intent aIntent = new Intent(getActivity(), OfflineVectorMapsforgeSettingsActivity_Dialog.class);
		startActivity(aIntent);
	}
	public void onOfflineClick(View v) {
		Intent aIntent = new Intent(getActivity(), OfflineVectorMapsforgeSettingsActivity_Dialog.class);
		startActivity(aIntent);
	}
	public void onCenterClick(View v) {
		// Centers or zooms on the POIs as in showPoiLocation.
		showPoiLocation();
	}
	/**
	 * Filled only by initPois; the cluster and the refresh path do not add to it.
	 */
	List<MyPoiItemizedOverlay> myPoiItemizedOverlays = new ArrayList<MyPoiItemizedOverlay>();
	
	/**
	 * Matches by headline and taps every matching item, as if chosen from the list.
	 */
	public void showBallon(TravelItem item){
		for (MyPoiItemizedOverlay overlay : myPoiItemizedOverlays) {
			for (int i = 0; i < overlay.getmPois().size(); i++) {
				Log.d("TravelMenuOfflineMap", overlay.getmPois().get(i).getHeadline() +" - "+ item.getHeadline());
				if(overlay.getmPois().get(i).getHeadline().equals(item.getHeadline())){
					overlay.onTapFromList(i);
				}
			}		
		}
	}
	/**
	 * An inner class so that taps can set the fragment's selectedItem and detail menu.
	 */
	class MyPoiItemizedOverlay extends PoiItemizedOverlay {
		public MyPoiItemizedOverlay(Context context, Drawable defaultMarker,
				MapView mapView, List<TravelItem> pPois, ResourceProxy rproxy) {
			super(context, defaultMarker, mapView, pPois , rproxy);

		}

		public List<TravelItem> getmPois() {
			return mPois;
		}

		@Override
		protected boolean onBalloonTap(int index) {
			try {
				TravelMenuList_Fragment list=((TravelMenuList_Fragment)getActivity()
						.getSupportFragmentManager().findFragmentById(R.id.listview));
				list.showDetail(mPois.get(index));
			}catch(ClassCastException cce){
				try {
					MyGuideListFragment list=((MyGuideListFragment)getActivity()
							.getSupportFragmentManager().findFragmentById(R.id.listview));
					list.showDetail(mPois.get(index));
				}catch(Exception error) {
					try {
						Watchlist_Fragment list=((Watchlist_Fragment)getActivity()
								.getSupportFragmentManager().findFragmentById(R.id.listview));
						list.showDetail(mPois.get(index));
					}catch(Exception ee) {
						SearchResultList list=((SearchResultList)getActivity()
								.getSupportFragmentManager().findFragmentById(R.id.listview));
						list.showDetail(mPois.get(index));
					}
				}
			}
			return true;
		}
		
		@Override
        public boolean onSingleTapUp(MotionEvent event, MapView mapView) {
			return super.onSingleTapUp(event, mapView);			
		}

		@Override
		public boolean onTap(int index) {	
			Log.d("debug_b2","onTap "+index);
    		selectedItem = mPois.get(index);
			menu_detail.setVisible(true);
			
			// Reset the list if a balloon is tapped.
			try {
				TravelMenuList_Fragment listfrag=((TravelMenuList_Fragment)getActivity().getSupportFragmentManager().findFragmentById(R.id.listview));
				listfrag.clearListSelections();
			}catch(ClassCastException cce){
				try {
					MyGuideListFragment listfrag=((MyGuideListFragment)getActivity().getSupportFragmentManager().findFragmentById(R.id.listview));
					listfrag.clearListSelections();
				}catch(Exception error) {
					try {
						Watchlist_Fragment listfrag=((Watchlist_Fragment)getActivity().getSupportFragmentManager().findFragmentById(R.id.listview));
		    			listfrag.clearListSelections();
					}catch(Exception ee) {
						SearchResultList listfrag=((SearchResultList)getActivity().getSupportFragmentManager().findFragmentById(R.id.listview));
		    			listfrag.clearListSelections();
					}
				}
			}
			return super.onTap(index);
		}
		/**
		 * Same as onTap but keeps the list selection, because the list started the selection.
		 */
		public boolean onTapFromList(int index) {
			selectedItem = mPois.get(index);
			menu_detail.setVisible(true);

			return super.onTap(index);
		}
	}

	/**
	 * initPOIs_cluster reassigns aPois, so a value set here before init's posted work runs is
	 * replaced.
	 */
	public void setAPois(List<TravelItem>[] aPois) {
		this.aPois = aPois;
	}

}
