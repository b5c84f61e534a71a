/*
 * Shows travel POIs on a Google map, grouping nearby markers with a cluster manager and a custom
 * renderer, and connects marker, info-window and map-loaded callbacks to the hosting activity.
 * onResume starts setup once, while no map is held. Setup finds the map in the activity's layout
 * and runs initMap, initCluster and initPois, in that order, on the UI thread. The POI lists,
 * filter mapping and selection flags come from a MapMethods host. They are cached in fields that
 * the info window, zoomToAll and initPois share. A split activity host gets the selected item and
 * handles detail switching; for other hosts, a tapped info window starts a detail activity or
 * dialog.
 */
package com.wellatix.android.guide.newmap;

import android.content.Intent;
import android.os.Bundle;
import android.util.Log;
import android.view.View;
import android.widget.TextView;

import com.google.android.gms.maps.CameraUpdate;
import com.google.android.gms.maps.CameraUpdateFactory;
import com.google.android.gms.maps.GoogleMap;
import com.google.android.gms.maps.SupportMapFragment;
import com.google.android.gms.maps.UiSettings;
import com.google.android.gms.maps.model.LatLng;
import com.google.android.gms.maps.model.LatLngBounds;
import com.google.android.gms.maps.model.Marker;
import com.google.maps.android.clustering.ClusterManager;
import com.wellatix.android.guide.R;
import com.wellatix.android.guide.TravelDetailActivity;
import com.wellatix.android.guide.dialogs.TravelDetail_Dialog;
import com.wellatix.android.guide.helper.PoiClusterRenderer;
import com.wellatix.android.guide.helper.TabletHelper;
import com.wellatix.android.guide.tlc.TravelContentRepository;
import com.wellatix.android.guide.tlc.TravelItem;

import java.util.List;
import java.util.Vector;

public class MapFragmentOnline extends SupportMapFragment {
	/**
	 * Index i of this array is the list number looked up in selectionMapping. It is null until
	 * initPois reads it from a MapMethods host, and zoomToAll treats null as having no POI data.
	 */
	private List<TravelItem>[] aPois; // Liste der Pois
	private ClusterManager<TravelItem> mClusterManager;
	private PoiClusterRenderer<TravelItem> mPoiClusterRenderer;

	private GoogleMap mMap;

	/**
	 * selectionMapping maps a filter-dialog position to a list index, and _selections holds the
	 * checked state for each position. A list whose index is absent from the mapping is always
	 * shown.
	 */
	private Vector<Integer> selectionMapping = null;
	private boolean[] _selections = null;

	/**
	 * Item whose info window was last built. onInfoWindowClick passes it to the detail screen, so
	 * it is set before the window can be tapped.
	 */
	private TravelItem clickedMarker = null;

	@Override
	public void onCreate(Bundle pIcicle) {
		super.onCreate(pIcicle);
	}

	@Override
	public void onActivityCreated(Bundle savedInstanceState) {
		super.onActivityCreated(savedInstanceState);
	
	}

	@Override
	public void onViewCreated(View view, Bundle savedInstanceState) {
		super.onViewCreated(view, savedInstanceState);
	}

	@SuppressWarnings("rawtypes")
	private void init() {
		// The map fragment is looked up by a different id for each host type: the map view in
		// MapFragmentActivity and the detail pane in the split activity.
		SupportMapFragment frag = null;
		if (getActivity() instanceof MapFragmentActivity)
			frag = (SupportMapFragment) getActivity()
					.getSupportFragmentManager().findFragmentById(R.id.mapview);

		if (getActivity() instanceof SplitMapFragmentActivity)
			frag = (SupportMapFragment) getActivity()
					.getSupportFragmentManager().findFragmentById(
							R.id.detailview);

		mMap = frag.getMap();
		getActivity().setProgressBarIndeterminateVisibility(true);
		// The worker thread only posts the setup back to the UI thread, where the map and cluster
		// objects are touched. The progress spinner stays on until that posted block ends.
		Thread thread = new Thread(new Runnable() {
			public void run() {
				getActivity().runOnUiThread(new Runnable() {
					public void run() {
						initMap();
						initCluster();
						initPois();

						getActivity().setProgressBarIndeterminateVisibility(false);
					}
				});
			}
		}, "Loading and calculate");
		thread.start();
		
		Log.d("PoiMapActivityOffline", "Offmap activity init-ende");
	}

	/**
	 * Abfüllen der Orte in die Liste
	 */
	@SuppressWarnings("rawtypes")
	protected void initPois() {
		// Host data is fetched only on the first call; later calls reuse the cached lists and add
		// them again after the map is cleared.
		if (aPois == null && getActivity() instanceof MapMethods) {
			aPois = ((MapMethods) getActivity()).getPois();
			selectionMapping = ((MapMethods) getActivity())
					.getSelectionMapping();
			_selections = ((MapMethods) getActivity()).get_selections();
		}

		mMap.clear();

		// In the split activity every list is added without consulting the filter. When the only
		// list is the user's own (source file "user_data"), the first item with category "-" is
		// first removed from that list, which is the same list object the host holds.
		if (getActivity() instanceof SplitMapFragmentActivity) {
				// wenn nur die MyGuide-Liste angezeigt wird
				if (aPois != null && aPois.length == 1
						&& aPois[0].size() > 0
						&& aPois[0].get(0).getSourceFile() != null
						&& aPois[0].get(0).getSourceFile().equals("user_data")) {
					// Standort entfernen (bei myguide)
					for (int i = 0; i < aPois.length; i++) {
						for (int y = 0; y < aPois[i].size(); y++) {
							// The break after one removal keeps the index loop from running on a
							// list that has just shrunk.
							if (aPois[i].get(y).getCat().equals("-")) {
								aPois[i].remove(y);
								break;
							}
						}
					}
				}



			if (aPois != null) {
				for (int i = 0; i < aPois.length; i++) {
					mClusterManager.addItems(aPois[i]);
				}
			}
		} else if (aPois != null) {
			for (int i = 0; i < aPois.length; i++) {
				// Nur Listen ohne Filter oder mit aktivem Filter anzeigen
				if (selectionMapping.indexOf(new Integer(i)) == -1
						|| _selections[selectionMapping
								.indexOf(new Integer(i))] == true) {
					if (aPois[i].size() != 0) {
						mClusterManager.addItems(aPois[i]);
					}
				}
			}
		}

		// The cluster manager recomputes clusters on camera changes, so it has to be the camera
		// listener for markers to merge or split when zooming.
		mMap.setOnCameraChangeListener(mClusterManager);
	}
	
	protected void initCluster() {
	    // Must run before initPois, which adds items to this manager.
	    mClusterManager = new ClusterManager<TravelItem>(getActivity(), mMap);
	    mPoiClusterRenderer = new PoiClusterRenderer<TravelItem>(getActivity(), mMap, mClusterManager);
	    mClusterManager.setRenderer(mPoiClusterRenderer);
	}
	
	private void initMap() {
		mMap.setMyLocationEnabled(true);

	    UiSettings uisettings = mMap.getUiSettings();
	    uisettings.setCompassEnabled(true);
	    uisettings.setZoomControlsEnabled(false);

	    mMap.setInfoWindowAdapter(new GoogleMap.InfoWindowAdapter() {

			@Override
			public View getInfoWindow(Marker marker) {
				View v = null;
				// Returning null, as for markers without a title, makes the map use its default
				// window, since getInfoContents also returns null. Otherwise the POI is found by
				// matching its headline to the marker title across all lists, and the first match
				// wins. If no headline matches, the inflated layout is returned with its texts
				// unset.
				if(marker.getTitle() != null && !marker.getTitle().isEmpty()){
					v = getActivity().getLayoutInflater().inflate(R.layout.balloon_map_overlay, null);
		            TextView title = (TextView) v.findViewById(R.id.balloon_item_title);
		            TextView snippet = (TextView) v.findViewById(R.id.balloon_item_snippet);
		            for(int j = 0; j < aPois.length; j++){
		            	for(int i = 0; i < aPois[j].size(); i++){
		            		if(aPois[j].get(i).getHeadline().equals(marker.getTitle())){
		            			clickedMarker = aPois[j].get(i);
		            			if(getActivity() instanceof SplitMapFragmentActivity) {
		            				((SplitMapFragmentActivity)getActivity()).setClickedMarker(clickedMarker);
		            				((SplitMapFragmentActivity)getActivity()).setMenu_detail_visibility(true);
		            			}
		            			if (getActivity() instanceof MapMethods) {
		            				 // In near-me mode the formatted distance is appended to the
		            				 // headline. If the host is not a MapMethods, the title text
		            				 // stays unset.
		            				 if(((MapMethods)getActivity()).isNearMe())
		            					 title.setText(aPois[j].get(i).getHeadline() +" " + aPois[j].get(i).getDistanceFormatted());
				        			else
				        				title.setText(aPois[j].get(i).getHeadline());
		            			}		            			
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
	    
	    mMap.setOnInfoWindowClickListener(new GoogleMap.OnInfoWindowClickListener() {

			@Override
			public void onInfoWindowClick(Marker marker) {
				// A split host switches its own pane to the detail view, using the item it
				// received in getInfoWindow. Other hosts start a dialog on tablets or a full
				// activity on phones, passing the item and its category as the title.
				if(getActivity() instanceof SplitMapFragmentActivity) {
					((SplitMapFragmentActivity)getActivity()).switchToDetail();    			
	    		} else {
	    			Intent aIntent;
	    			if(TabletHelper.isTablet(getActivity()))
	    				aIntent= new Intent(getActivity(), TravelDetail_Dialog.class);
	    			else
	    				aIntent= new Intent(getActivity(), TravelDetailActivity.class);
	    			aIntent.putExtra("tlc.travelitem", clickedMarker);
	    			aIntent.putExtra("tlc.title", clickedMarker.getCat());
	    			getActivity().startActivity(aIntent);
	    		}				
			}
	    	
	    });
	    
	    mMap.setOnMarkerClickListener(new GoogleMap.OnMarkerClickListener() {

			@Override
			public boolean onMarkerClick(Marker marker) {
				// Returning false keeps the map's default marker handling as well, which also
				// centers the camera and opens the info window.
				mMap.animateCamera(CameraUpdateFactory.newLatLng(marker.getPosition()));
				if(marker.getTitle() != null)
					marker.showInfoWindow();
				return false;
			}
	    	
	    });
	    
	    mMap.setOnMapLoadedCallback(new GoogleMap.OnMapLoadedCallback() {

			@Override
			public void onMapLoaded() {
				// Once the map has loaded, a split host's previously selected item is shown again;
				// otherwise the camera fits all visible POIs.
				if (getActivity() instanceof SplitMapFragmentActivity) {
					clickedMarker = ((SplitMapFragmentActivity)getActivity()).getClickedMarker();
					if(clickedMarker != null){
						((SplitMapFragmentActivity)getActivity()).showMarker(clickedMarker);
					} else {						
						zoomToAll();
					}
				} else {
					zoomToAll();
				}
			}
	    	
	    });
	    
	}
	
	@SuppressWarnings("rawtypes")
	protected void zoomToAll() {
		// Zoom to all
		
		if (getActivity() instanceof MapMethods) {
			// Filter state is read fresh on each call, so the zoom follows the latest dialog
			// choice.
			selectionMapping = ((MapMethods) getActivity())
					.getSelectionMapping();
			_selections = ((MapMethods) getActivity()).get_selections();
		}
		
		// Without POI data the camera goes to the first item of the lage.tlc content at zoom 10.
		// If reading fails, the error is printed and the camera does not move.
		if(aPois == null){
			TravelItem lageItem = null;
			try {
				lageItem =  TravelContentRepository.readContent(getActivity(), "lage.tlc").getTravelItems().get(0);
				
			} catch (Exception e) {
				e.printStackTrace();
			}
			if (lageItem != null) {
				LatLng ll = new LatLng(lageItem.getLatitude(), lageItem.getLongitude());
				this.mMap.animateCamera(CameraUpdateFactory.newLatLngZoom(new LatLng(ll.latitude, ll.longitude), 10));
			}
		} else {
			// The bounds start at the opposite extremes so that the first valid point sets both
			// min and max. Points with a null or 0.0 latitude or longitude are skipped and not
			// counted.
			Double minLatitude = Double.MAX_VALUE;
			Double maxLatitude = - Double.MAX_VALUE;
			Double minLongitude = Double.MAX_VALUE;
			Double maxLongitude = - Double.MAX_VALUE;
			int diplayedcount = 0;
			
			// A single list is measured without the filter check; several lists use the same
			// filter rule as initPois.
			if (aPois.length == 1) {
				// Alle Pois aus der Liste durchgehen und den Rechtecksbereich bestimmen
				for (int i = 0; i < aPois[0].size(); i++) {
					if(aPois[0].get(i).getLatitude() != null && aPois[0].get(i).getLongitude() != null && aPois[0].get(i).getLatitude() != 0.0 && aPois[0].get(i).getLongitude() !=0.0){
					minLatitude = Math.min(minLatitude, aPois[0].get(i).getLatitude());
					minLongitude = Math.min(minLongitude, aPois[0].get(i).getLongitude());
					maxLatitude = Math.max(maxLatitude, aPois[0].get(i).getLatitude());
					maxLongitude = Math.max(maxLongitude, aPois[0].get(i).getLongitude());
					diplayedcount++;
					}
				}
			} else {
				for (int j = 0; j < aPois.length; j++) {
					if (selectionMapping.indexOf(new Integer(j)) == -1
							|| _selections[selectionMapping.indexOf(new Integer(j))] == true) {
						for (int i = 0; i < aPois[j].size(); i++) {
							if(aPois[j].get(i).getLatitude() != null && aPois[j].get(i).getLongitude() != null && aPois[j].get(i).getLatitude() != 0.0 && aPois[j].get(i).getLongitude() !=0.0){
							minLatitude = Math.min(minLatitude, aPois[j].get(i).getLatitude());
							minLongitude = Math.min(minLongitude, aPois[j].get(i).getLongitude());
							maxLatitude = Math.max(maxLatitude, aPois[j].get(i).getLatitude());
							maxLongitude = Math.max(maxLongitude, aPois[j].get(i).getLongitude());
							diplayedcount++;
							}
						}
					}
				}
			}

			// minLatitude still at MAX_VALUE means no point was counted, so the lage.tlc location
			// is used as above.
			if(minLatitude == Double.MAX_VALUE){
				// Keine Koordinaten vorhanden: auf die Lage zoomen
				TravelItem lageItem = null;
				try {
					lageItem =  TravelContentRepository.readContent(getActivity(), "lage.tlc").getTravelItems().get(0);
					
				} catch (Exception e) {
					e.printStackTrace();
				}
				if (lageItem != null) {
					LatLng ll = new LatLng(lageItem.getLatitude(), lageItem.getLongitude());
					this.mMap.animateCamera(CameraUpdateFactory.newLatLngZoom(new LatLng(ll.latitude, ll.longitude), 10));
				}
				
			} else if (!(minLatitude == Double.MAX_VALUE || minLongitude == Double.MAX_VALUE || maxLatitude == - Double.MAX_VALUE || maxLongitude == - Double.MAX_VALUE)) {
				CameraUpdate camUpdate;
				// A single item, or fewer than two counted points, centers on the min corner at
				// zoom 14, which for one point is that point. Otherwise the camera fits the box
				// with 50 px padding. For example, points (47.1, 8.2) and (47.5, 8.9) give those
				// two corners.
				if (aPois.length == 1 && aPois[0].size() == 1) {
					camUpdate = CameraUpdateFactory.newLatLngZoom(new LatLng(minLatitude, minLongitude), 14);
				} else if (diplayedcount < 2) {
					camUpdate = CameraUpdateFactory.newLatLngZoom(new LatLng(minLatitude, minLongitude), 14);
				} else {
					camUpdate = CameraUpdateFactory.newLatLngBounds(new LatLngBounds(new LatLng(minLatitude, minLongitude), new LatLng(maxLatitude, maxLongitude)), 50);
				}
				// If the bounds animation throws, for example because the map has not been laid
				// out yet, the fallback zooms to the south-west corner at 14.
				try {
					this.mMap.animateCamera(camUpdate, 1500, null);
				} catch (Exception e) {
					this.mMap.animateCamera(CameraUpdateFactory.newLatLngZoom(new LatLng(minLatitude, minLongitude), 14));
				}
			}
		}
	}
	
	protected void moveToMarker(TravelItem ti) {
		// Move Map to Marker
		try {
			// Zooms in to at least 14 but keeps a closer zoom, then opens the item's info window.
			// If any step throws, the renderer is asked to open it; if that returns false, the
			// item is stored in the renderer instead.
			if(mMap.getCameraPosition().zoom < 14)
				mMap.animateCamera(CameraUpdateFactory.newLatLngZoom(
						new LatLng(ti.getLatitude(), ti.getLongitude()), 14));
			else
				mMap.animateCamera(CameraUpdateFactory.newLatLngZoom(
						new LatLng(ti.getLatitude(), ti.getLongitude()), mMap.getCameraPosition().zoom));
			mPoiClusterRenderer.getMarker(ti).showInfoWindow();
		} catch (Exception e) {
			// Falls der Marker nicht angezeigt werden kann, wird er im Renderer vorgemerkt
			if(!mPoiClusterRenderer.showMarkerInfoWindow(ti)){
				mPoiClusterRenderer.setClickedMarker(ti);
			}
		}		
	}
	
	@Override
	public void onResume() {
		super.onResume();
		
		// Setup runs only while no map is held, so returning to the fragment does not add
		// listeners and markers again.
		if(this.mMap == null) 
    		init();
	 }
	
	}
