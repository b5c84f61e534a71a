/*
 * Shows an offline map in a fragment, drawing tiles from a Mapsforge map file and putting the
 * hosting activity's points of interest into a clustering marker overlay. onResume builds the map
 * once through init, which creates the view right away and then hands POI loading and the first
 * camera placement back to the UI thread. initPois reads POI groups and filter flags from the
 * activity when it implements MapMethods, and zoomToAll or moveToMarker then place the camera. The
 * location overlay is enabled on resume and disabled on pause and destroy, and onDestroy releases
 * the tile provider and overlays and nulls aMapView so that a later resume rebuilds everything.
 */
package com.wellatix.android.guide.newmap;

import android.graphics.Bitmap;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.Drawable;
import android.os.Bundle;
import android.os.Environment;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;

import com.wellatix.android.guide.R;
import com.wellatix.android.guide.gttg.TTG_App;
import com.wellatix.android.guide.helper.MyInfoWindow;
import com.wellatix.android.guide.helper.MyRadiusMarkerClusterer;
import com.wellatix.android.guide.map.offmaps.MapsforgeOSMTileSource;
import com.wellatix.android.guide.map.offmaps.TmMapView;
import com.wellatix.android.guide.tlc.TravelContentRepository;
import com.wellatix.android.guide.tlc.TravelItem;

import java.io.File;
import java.util.List;
import java.util.Vector;

import org.osmdroid.bonuspack.overlays.Marker;
import org.osmdroid.tileprovider.tilesource.BitmapTileSourceBase;
import org.osmdroid.util.BoundingBoxE6;
import org.osmdroid.util.GeoPoint;
import org.osmdroid.views.MapView;
import org.osmdroid.views.overlay.mylocation.MyLocationNewOverlay;

public class MapFragmentOffline extends Fragment {
	private MapView aMapView;
	private MyLocationNewOverlay mMyLocation;
	private BitmapTileSourceBase aOffmapSource;
	/**
	 * One POI list per group; the array index is the group number that selectionMapping refers to.
	 */
	private List<TravelItem>[] aPois;
	/**
	 * Maps a position in _selections to a group index; a group index not found here is treated as
	 * always visible.
	 */
	private Vector<Integer> selectionMapping = null;
	private boolean[] _selections;
	private MyRadiusMarkerClusterer aPoiOverlay;
	private MyInfoWindow mMyInfoWindow;
	/**
	 * Starting zoom for the map, and also the lower limit applied after fitting a bounding box in
	 * zoomToAll.
	 */
	private int minZoom = 8;

	@Override
	public void onResume() {
		super.onResume();
		
		// mMyLocation is created only in initMap, so on the first resume it is still null and
		// initPois enables it instead.
		if(mMyLocation != null) {
			mMyLocation.enableMyLocation();	
		}
		
		// aMapView is null before the first build and again after onDestroy, so the map is built
		// only once per lifetime.
		if(aMapView == null) {
			init();
		}
	}

	@Override
	public void onCreate(Bundle pIcicle) {
		super.onCreate(pIcicle);
	}

	@Override
	public void onActivityCreated(Bundle savedInstanceState) {
		super.onActivityCreated(savedInstanceState);
	}

	@Override
	public void onDestroy() {
	// Clears the tile cache, then detaches the tile provider, then removes all overlays, and only
	// afterwards drops the view reference.
	if (aMapView != null) {
		aMapView.getTileProvider().clearTileCache();
	}
	if (aMapView != null) {
		aMapView.getTileProvider().detach();
	}
	if (aMapView != null) {
		aMapView.getOverlays().clear();
	}
	if (aOffmapSource != null) {
		aOffmapSource = null;
	}
	aMapView = null;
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
	
	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
		View myFragmentView = inflater.inflate(R.layout.map_main_off, container, false);
		
		return myFragmentView;
	}
	
	/**
	 * Turns the progress spinner on and builds the map on the calling thread, so the view is
	 * attached before any POI work starts. The worker thread only posts a runnable back to the UI
	 * thread, so initPois and the camera placement still run on the UI thread after initMap, and
	 * the spinner is turned off at the end.
	 */
	void init() {
		getActivity().setProgressBarIndeterminateVisibility(true);
		initMap();
		
		Thread thread = new Thread(new Runnable() {
			
			@Override
			public void run() {
				getActivity().runOnUiThread(new Runnable() {
					
					@Override
					public void run() {
						
						initPois();
						
						// A marker clicked in the split activity takes priority over fitting all
						// POIs into view.
						if(getActivity() instanceof SplitMapFragmentActivity) {
							TravelItem clickedMarker = ((SplitMapFragmentActivity)getActivity()).getClickedMarker();
							if(clickedMarker != null) {
								moveToMarker(clickedMarker);
							} else {
								zoomToAll();
							}
						} else {
							zoomToAll();
						}
						
						getActivity().setProgressBarIndeterminateVisibility(false);
					}
				});
			}
		}, "Loading and calculate");
		thread.start();
	}
	
	void initMap() {
	// Views are looked up through the activity, not through this fragment's inflated view, so
	// these ids must be in the activity's layout by the time onResume runs.
	LinearLayout rl = (LinearLayout) getActivity().findViewById(R.id.map_layout);

	TmMapView mapView = new TmMapView(getActivity(), getClass().getName());

	ImageView button_center = (ImageView) getActivity().findViewById(R.id.btn_location_center);
	button_center.setOnClickListener(new View.OnClickListener() {

		@Override
		public void onClick(View v) {
			showMyLocation();
		}
	});		
	
			String offmap_textsize = TTG_App.loadProp(getActivity(),

			TTG_App.PROP_OFFMAP_TEXTSIZE);

			// get Mapsforge-based offline maps
			MapsforgeOSMTileSource tileSource = new MapsforgeOSMTileSource(
					"Wellatix-Mapsforge",  offmap_textsize);
				
				// The external-storage copy is preferred, for example
				// <external>/<map_dir>/android_map_xy.map for the code "xy".
				File mapFile = new File(Environment.getExternalStorageDirectory() 
						+ "/" + getString(R.string.map_dir) 
						+ "/android_map_" 
						+ TravelContentRepository.getCode(getActivity()) 
						+ ".map");
				
				// When that file is missing, the app's internal file with the same name is used;
				// its existence is not checked.
				if (mapFile.exists()) {													
	
					// file on external memory (e.g. sdcard)
					tileSource.setMapFile(mapFile.getAbsolutePath());
					
				} else {
					// file on internal storage (Download resp. Update of file)
					String file = getActivity().getApplicationContext()
												.getFileStreamPath("android_map_" 
												+ TravelContentRepository.getCode(getActivity()) 
												+ ".map").getAbsolutePath();
											
					tileSource.setMapFile(file);
				}
			
			mapView.setTileSource(tileSource);
			
			// Mapvisability
			ImageView mapButton = (ImageView) getActivity().findViewById(R.id.btn_online_map);
			mapButton.setVisibility(View.GONE);
			ImageView mapButton2 = (ImageView) getActivity().findViewById(R.id.btn_offline_map);
			mapButton2.setVisibility(View.GONE);
			

	mapView.setBuiltInZoomControls(true);
	mapView.getController().setZoom(minZoom); 
	mapView.setMultiTouchControls(true);

	// Created here but added to the map only in initPois, and only when there are POIs.
	mMyLocation = new MyLocationNewOverlay(getActivity(), mapView);

	aMapView = mapView;

	// The map view fills the width and height of its parent.
	rl.addView(mapView, new RelativeLayout.LayoutParams(android.widget.RelativeLayout.LayoutParams.MATCH_PARENT,
					android.widget.RelativeLayout.LayoutParams.MATCH_PARENT));

	}	
	
	@SuppressWarnings("deprecation")
	protected void initPois() {
		boolean nearMe = false;
		if(getActivity() instanceof MapMethods) {
			aPois = ((MapMethods)getActivity()).getPois();
			selectionMapping = ((MapMethods)getActivity()).getSelectionMapping();
			_selections = ((MapMethods)getActivity()).get_selections();
			nearMe = ((MapMethods)getActivity()).isNearMe();
		}

		Drawable marker = getResources().getDrawable(R.drawable.marker);
		marker.setDither(true);
		
		// With no POIs, the overlays are left as they are and only a redraw happens.
		if(aPois != null) {
			// Clears the old overlays so repeated calls do not stack clusterers.
			aMapView.getOverlayManager().clear();
			mMyInfoWindow = new MyInfoWindow(R.layout.balloon_map_overlay, aMapView, getActivity());
			aPoiOverlay = new MyRadiusMarkerClusterer(getActivity(), mMyInfoWindow);		
			aPoiOverlay.setRadius(150);
			Drawable clusterIconD = getResources().getDrawable(R.drawable.marker_cluster);
		    Bitmap clusterIcon = ((BitmapDrawable)clusterIconD).getBitmap();
		    aPoiOverlay.setIcon(clusterIcon);
			aMapView.getOverlays().add(aPoiOverlay);
			
			aMapView.getOverlays().add(mMyLocation);
			mMyLocation.enableMyLocation();
			Drawable aMarker = null;
			
			// For a single group of user data, each list loses only its first item with category
			// "-", because of the break.
			if(aPois != null && aPois.length == 1 && aPois[0].size() > 0 && aPois[0].get(0).getSourceFile() != null && aPois[0].get(0).getSourceFile().equals("user_data")) {
				
				for(int y = 0; y < aPois.length; y++) {
					for(int i=0; i < aPois[y].size(); i++) {
						if(aPois[y].get(i).getCat().equals("-")) {
							aPois[y].remove(i);
							break;
						}
					}
				}
			}
			
			// In the split activity every group is drawn, whatever the selection flags say.
			if(getActivity() instanceof SplitMapFragmentActivity) {
		    	for(int y = 0; y < aPois.length; y++) {
		    		
			    		for(int i=0; i < aPois[y].size(); i++) {
			    			aMarker = getPinnDrawable(aPois[y].get(i));
			    			
			    			Marker poiMarker = new Marker(aMapView);
			    			TravelItem currentItem = aPois[y].get(i);
							GeoPoint geo = new GeoPoint(currentItem.getLatitude().doubleValue(), currentItem.getLongitude().doubleValue());
							poiMarker.setPosition(geo);
							poiMarker.setIcon(aMarker);
							poiMarker.setTitle(currentItem.getHeadline());
							poiMarker.setSnippet(currentItem.getCat());
							poiMarker.setRelatedObject(currentItem);
							poiMarker.setInfoWindow(mMyInfoWindow);
							aPoiOverlay.add(poiMarker);
			    		}
		    	}
		    } else {
		    	for(int y = 0; y < aPois.length; y++) {
		    		// A group is drawn if it is not empty and is either missing from
		    		// selectionMapping or selected. Example: with mapping [2,5] and selections
		    		// [false,true], group 2 is hidden, group 5 is shown, and group 0 is shown.
		    		if((aPois[y].size() > 0) && (selectionMapping.indexOf(new Integer(y)) == -1 || _selections[selectionMapping.indexOf(new Integer(y))])) {
		    			
		    			// Outside near-me mode, every marker in the group uses the icon of the
		    			// group's first item; in near-me mode each item gets its own icon.
		    			if(!nearMe) {
		    				aMarker = getPinnDrawable(aPois[y].get(0));
		    			}
			    		for(int i=0; i < aPois[y].size(); i++) {
			    			
			    			if(nearMe) {
			    				if(aPois[y].get(i).getFromForPinn() != null) {
			    					aMarker = getPinnDrawable(aPois[y].get(i));
			    				} else {
			    					aMarker = getPinnDrawable(aPois[y].get(i));
			    				}
			    			}
			    			
			    			Marker poiMarker = new Marker(aMapView);
			    			TravelItem currentItem = aPois[y].get(i);
							GeoPoint geo = new GeoPoint(currentItem.getLatitude().doubleValue(), currentItem.getLongitude().doubleValue());
							poiMarker.setPosition(geo);
							poiMarker.setIcon(aMarker);
							poiMarker.setTitle(currentItem.getHeadline());
							poiMarker.setSnippet(currentItem.getCat());
							poiMarker.setRelatedObject(currentItem);

							poiMarker.setInfoWindow(mMyInfoWindow);
							aPoiOverlay.add(poiMarker);
			    		}
		    		}
		    	}
		    }
		}
		aMapView.invalidate();
	}	
	
	/**
	 * Turns the item's icon name, or getFromForPinn when set, into a drawable name. For example,
	 * "pinn_museum_default" becomes "museum", then "mg_pinn_museum" for codes starting with "mg_".
	 * getIdentifier returns 0 when no such drawable exists, which falls back to pinn_default.
	 * Items with no icon also get the default.
	 */
	private Drawable getPinnDrawable(TravelItem item) {
		int aRessource = 0;
		if(item.getIcon() != null) {
			String name = item.getIcon().replace("pinn_", "");

			if(item.getFromForPinn() != null) {
				 name = item.getFromForPinn().replace("pinn_", ""); 
			}
			
			name = name.replace("_default", "");
			
			if(item.getCode() != null && item.getCode().startsWith("mg_")) {
				aRessource = getActivity().getApplicationContext().getResources().getIdentifier("mg_pinn_"+name, "drawable", getActivity().getPackageName());
			} else if(item.getCode() != null && item.getCode().startsWith("mdit_")) {
				aRessource = getActivity().getApplicationContext().getResources().getIdentifier("md_pinn_"+name, "drawable", getActivity().getPackageName());
			} else {
				aRessource = getActivity().getApplicationContext().getResources().getIdentifier("pinn_"+name, "drawable", getActivity().getPackageName());
			}
		}
		
		if(aRessource == 0) {
			aRessource = R.drawable.pinn_default;
		}
		
		return getActivity().getApplicationContext().getResources().getDrawable(aRessource);
	}
	
	private void showMyLocation() {
	// getMyLocation is null until a fix arrives, and the button then does nothing.
	GeoPoint aMyLocation = mMyLocation.getMyLocation();
	if (aMyLocation != null) {
		aMapView.getController().setCenter(aMyLocation);
	}
	}
	
	protected void closeAllInfoWindows() {
		for (int i = 0; i< aPoiOverlay.getItems().size(); i++) {
			aPoiOverlay.getItem(i).closeInfoWindow();
		}
	}
	
	@SuppressWarnings("deprecation")
	protected void zoomToAll() {
		if(getActivity() instanceof MapMethods) {
			selectionMapping = ((MapMethods)getActivity()).getSelectionMapping();
			_selections = ((MapMethods)getActivity()).get_selections();
		}
		
		// Stays true when _selections is empty, so that case also takes the fallback path.
		boolean allFiltered = true;
		for(int i=0; i < _selections.length; i++) {
			if(_selections[i]) {
				allFiltered = false;
						break;
			}
		}
		
		// Falls back to the first item of "lage.tlc". Any read failure is printed and leaves
		// lageItem null, so the camera is not moved.
		if(aPois == null || aPois.length == 0 || allFiltered) {

			TravelItem lageItem = null;
			try {
				lageItem = TravelContentRepository.readContent(getActivity(), "lage.tlc").getTravelItems().get(0);
				
			} catch (Exception e) {
				e.printStackTrace();
			}
			if (lageItem != null) {
				// Converts degrees to microdegrees, for example 48.1 to 48100000.
				GeoPoint aGeoPoint = new GeoPoint(
						(int) (lageItem.getLatitude() * 1E6),
						(int) (lageItem.getLongitude() * 1E6));
				
				aMapView.getController().setCenter(aGeoPoint);
				aMapView.getController().setZoom(10);
			}
		} else {
			// Sentinels: each min starts at the largest double and each max at its negative, so
			// the first valid point replaces all four.
			Double minLatitude  = Double.MAX_VALUE;
			Double maxLatitude  = - Double.MAX_VALUE;
			Double minLongitude = Double.MAX_VALUE;
			Double maxLongitude = - Double.MAX_VALUE;
			
			// A single group is measured fully, without the selection filter.
			if(aPois.length == 1) {
				for(int i=0; i < aPois[0].size(); i++) {
					// Items whose latitude or longitude is exactly 0 are left out of the bounds.
					if (aPois[0].get(i).getLatitude() != null 
							&& aPois[0].get(i).getLongitude() != null
							&& aPois[0].get(i).getLatitude() != 0 
							&& aPois[0].get(i).getLongitude() != 0 )	{			
								minLatitude = Math.min(minLatitude, aPois[0].get(i).getLatitude() );
								minLongitude= Math.min(minLongitude, aPois[0].get(i).getLongitude());
								maxLatitude = Math.max(maxLatitude, aPois[0].get(i).getLatitude());
								maxLongitude= Math.max(maxLongitude,aPois[0].get(i).getLongitude());
							}
				}
			} else {
				for(int j=0; j < aPois.length; j++) {	
					if((selectionMapping.indexOf(new Integer(j)) == -1 || _selections[selectionMapping.indexOf(new Integer(j))])) {
						for(int i=0; i < aPois[j].size(); i++) {
							if (aPois[j].get(i).getLatitude() != null 
									&& aPois[j].get(i).getLongitude() != null
									&& aPois[j].get(i).getLatitude() != 0 
									&& aPois[j].get(i).getLongitude() != 0 )	{			
										minLatitude = Math.min(minLatitude, aPois[j].get(i).getLatitude() );
										minLongitude= Math.min(minLongitude, aPois[j].get(i).getLongitude());
										maxLatitude = Math.max(maxLatitude, aPois[j].get(i).getLatitude());
										maxLongitude= Math.max(maxLongitude,aPois[j].get(i).getLongitude());
									}
						}
					}
				
				}
			}
			
			int oldZoomLevel	=	100;
						
			// If a sentinel is unchanged, no item had usable coordinates and the camera stays
			// where it is.
			if(minLatitude != Double.MAX_VALUE 
					&& minLongitude != Double.MAX_VALUE 
					&& maxLatitude != -Double.MAX_VALUE 
					&& maxLongitude != -Double.MAX_VALUE) {
				
				// With exactly one POI, min and max are the same point, so the map centers on it
				// at zoom 14.
				if(aPois.length == 1 && aPois[0].size() == 1) {
					aMapView.getController().setCenter(new GeoPoint(maxLatitude, maxLongitude));
					aMapView.getController().setZoom(14);
				} else {	
						// oldZoomLevel starts at 100, so the fit runs at least once; it repeats
						// until the zoom level stops changing. The box is passed as north, east,
						// south, west.
						while(oldZoomLevel 	!= 	aMapView.getZoomLevel() ){		// force zoomlevel recalc
							oldZoomLevel =	aMapView.getZoomLevel();	
							aMapView.zoomToBoundingBox(new BoundingBoxE6(maxLatitude, maxLongitude, minLatitude, minLongitude));	
						}
							// Zooms back in to minZoom if the fit came out at 0 or below it.
							if(oldZoomLevel == 0 || oldZoomLevel < minZoom) {
								aMapView.getController().setZoom(minZoom);
							}
				}
			}
		}
	}

	/**
	 * Zooms in to at least 14 but never zooms out, centers on the item, and opens the info window
	 * of the first marker whose title equals the headline. Any exception, for example from null
	 * coordinates or a title, is swallowed and leaves the camera wherever it got to.
	 */
	protected void moveToMarker(TravelItem ti) {
		try {
			final GeoPoint aGeoPoint = new GeoPoint(ti.getLatitude().doubleValue(), ti.getLongitude().doubleValue());
			
			if(aMapView.getZoomLevel() < 14) {
			aMapView.getController().setZoom(14);
			
			}
			aMapView.getController().setCenter(aGeoPoint);
			
			for(int i=0; i < aPoiOverlay.getItems().size(); i++) {
				if(aPoiOverlay.getItem(i).getTitle().equals(ti.getHeadline())) {
					aPoiOverlay.getItem(i).showInfoWindow();
					return;
				}
			}
		} catch (Exception e) {}
	}
}
