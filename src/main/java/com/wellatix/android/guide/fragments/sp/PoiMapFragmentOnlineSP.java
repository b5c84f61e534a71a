/*
 * Shows travel items that carry coordinates as clustered markers on a Google map, with a filter
 * dialog that picks which content categories are drawn. onCreate takes the travel item from the
 * host activity's intent. onResume calls init once, which posts setBalloon, initMap, initPOIs and
 * showPOILocation to the UI thread in that order. loadAllWithLocation builds aPois (one list per
 * content resource) and fills sorts, selectionMapping and _selections, which the drawing, zooming
 * and dialog code all read. Pressing OK in the filter dialog calls initRefresh, which reloads the
 * items and redraws only the selected lists while keeping the user's choices.
 */
package com.wellatix.android.guide.fragments.sp;

import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.res.Resources;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.drawable.Drawable;
import android.os.Bundle;
import android.util.DisplayMetrics;
import android.util.Log;
import android.view.Menu;
import android.view.MenuInflater;
import android.view.MenuItem;
import android.view.View;
import android.view.Window;
import android.widget.ImageView;
import android.widget.TextView;

import com.google.android.gms.maps.CameraUpdate;
import com.google.android.gms.maps.CameraUpdateFactory;
import com.google.android.gms.maps.GoogleMap;
import com.google.android.gms.maps.SupportMapFragment;
import com.google.android.gms.maps.UiSettings;
import com.google.android.gms.maps.model.BitmapDescriptor;
import com.google.android.gms.maps.model.BitmapDescriptorFactory;
import com.google.android.gms.maps.model.LatLng;
import com.google.android.gms.maps.model.LatLngBounds;
import com.google.android.gms.maps.model.Marker;
import com.google.android.gms.maps.model.MarkerOptions;
import com.google.maps.android.clustering.ClusterManager;
import com.wellatix.android.guide.MyGuideNewActivity;
import com.wellatix.android.guide.OfflineSettingsActivity;
import com.wellatix.android.guide.R;
import com.wellatix.android.guide.gttg.TTG_App;
import com.wellatix.android.guide.helper.PoiClusterRenderer;
import com.wellatix.android.guide.provider.SearchItems;
import com.wellatix.android.guide.tlc.DisplayController;
import com.wellatix.android.guide.tlc.TravelContent;
import com.wellatix.android.guide.tlc.TravelContentRepository;
import com.wellatix.android.guide.tlc.TravelItem;

import java.io.BufferedInputStream;
import java.io.File;
import java.io.InputStream;
import java.util.ArrayList;
import java.util.Collections;
import java.util.List;
import java.util.Locale;
import java.util.Vector;

/**
 * Serves as the listener for both the single-choice and the multi-choice filter dialog, so the two
 * onClick overloads below receive every dialog event.
 */
public class PoiMapFragmentOnlineSP extends SupportMapFragment implements
		DialogInterface.OnMultiChoiceClickListener, DialogInterface.OnClickListener {
	/**
	 * Taken from the fragment with id mapview in init; it stays null until then, and onResume uses
	 * that to decide whether to initialise.
	 */
	private GoogleMap mMap;
	/**
	 * POI item to be rendered on the map.
	 */
	private TravelItem mPoiContent;
	/**
	 * Extras of the host activity's intent; onCreate reads the travel item from the
	 * "tlc.travelitem" key.
	 */
	Bundle aBundle;
	Intent intent;
	/**
	 * Index i holds the located items read from content resource i of mPoiContent; without content
	 * resources it is a single list that holds at most mPoiContent.
	 */
	List<TravelItem>[] aPois;
	ClusterManager<TravelItem> mClusterManager;
	PoiClusterRenderer<TravelItem> mPoiClusterRenderer;
	/**
	 * Labels shown in the filter dialog, one for each resource whose content has an intro item
	 * with a type or headline.
	 */
	Vector<String> sorts = new Vector<String>();
	/**
	 * Checked state per label, parallel to sorts; it is empty before the first load, so
	 * changeFilterIcon then shows the unfiltered icon.
	 */
	boolean[] _selections = new boolean[0];

	/**
	 * Maps dialog rows to aPois indexes, and indexOf(i) goes back from list i to its row. A result
	 * of -1 means list i has no row and is always drawn. Example: contents [a,b,c] where only a
	 * and c have intro items gives [0,2]; list 1 is always shown and list 2 follows
	 * _selections[1].
	 */
	private Vector<Integer> selectionMapping = new Vector<Integer>();
	private int singleChoiceChoosed;
	/**
	 * True when the item's first type is "single"; the dialog then uses radio buttons and only one
	 * category is selected at a time.
	 */
	boolean singleSelect = false;
	private MenuItem menu_filter;
	/**
	 * Collects every marker added by initPOIs and initPoisRefresh; zoomToAllStart builds its
	 * bounds from these, and nothing here empties the list.
	 */
	ArrayList<Marker> markers = new ArrayList<Marker>();

	/**
	 * Needs the activity intent to carry a TravelItem under "tlc.travelitem"; without it the calls
	 * on mPoiContent below fail.
	 */
	@Override
	public void onCreate(Bundle pIcicle) {
		super.onCreate(pIcicle);
		// create options menu
		setHasOptionsMenu(true);
		
		if (getString(R.string.hide_title).equals("yes")) {
			// A window feature request only takes effect if it is made before the activity sets
			// its content view.
			getActivity().requestWindowFeature(Window.FEATURE_NO_TITLE);
		}
		
		// read data from intent
		if (intent == null) {
			// The field is assigned only here, so the fragment keeps the intent it read first.
			intent = getActivity().getIntent();
		}
		
		// get bundle
		aBundle = intent.getExtras();
		
		// get poi content based on intent data
		mPoiContent = (TravelItem) aBundle.get("tlc.travelitem");

		getActivity().setTitle(R.string.m_desc_maps);
		
		// Both null checks come before equals, so a missing types array or first entry leaves
		// multi-choice filtering on.
		if (mPoiContent.getTypes() != null 
				&& mPoiContent.getTypes()[0] != null
				&& mPoiContent.getTypes()[0].equals("single")) {
			singleSelect = true;
		}
	}
	
	@Override
	public void onCreateOptionsMenu(Menu menu, MenuInflater inflater) {
		// Besides inflating the menu, keeps the filter item so changeFilterIcon can switch its
		// icon later.
		super.onCreateOptionsMenu(menu, inflater);
		inflater.inflate(R.menu.menu_poi_map, menu);
		menu.findItem(R.id.menu_map_settings).setIcon(
				getResources().getDrawable(R.drawable.navi_map_online));
		
		// changeFilterIcon dereferences this field, so it must not run before the menu has been
		// created.
		menu_filter = menu.findItem(R.id.menu_filter);
	}

	@Override
	public boolean onOptionsItemSelected(MenuItem item) {
		// Handles four items (map settings, filter, zoom to all, add guide) and always returns the
		// superclass result.
		if (item.getItemId() == R.id.menu_map_settings) {
			Intent aIntent = new Intent(getActivity(), OfflineSettingsActivity.class);
			startActivity(aIntent);
		} else if (item.getItemId() == R.id.menu_filter) {
    		AlertDialog.Builder builder = new AlertDialog.Builder(getActivity())
    		.setTitle(getString(R.string.filter));
    		
    		// display categories
    		String[] test = sorts.toArray(new String[sorts.size()]);
    		
    		if (singleSelect) {
    			// Preselects the first checked row and falls back to row 0; example:
    			// [false,true,false] gives y = 1.
    			int y = 0;
    			for (int i = 0 ; i < _selections.length ; i++) {
    				if (_selections[i]) {
    					y = i;
    					break;
    				}
    			}
    			
    			builder.setSingleChoiceItems(test, y, this);
    		} else {
    			// In multi-choice mode, taps go to the empty three-argument onClick; the rows are
    			// applied only when OK triggers initRefresh.
    			builder.setMultiChoiceItems(test, _selections, this);
    		}
			
			// OK arrives in onClick(dialog, which) as BUTTON_POSITIVE and triggers the refresh.
			builder.setPositiveButton("OK", this);
			AlertDialog alert = builder.create();
			alert.show();
    	} else if (item.getItemId() == R.id.menu_zoom_to_all) {
    		zoomToAll();
    	} else if (item.getItemId() == R.id.action_bar_add_myguide) {
    		// A failure to open the guide screen is only printed, and the menu handling goes on.
    		try {
				Intent aIntent = new Intent(getActivity(), MyGuideNewActivity.class);
				startActivity(aIntent);
    		} 
    		catch (Exception e) {
    			e.printStackTrace();
    		}
    	}
    	return super.onOptionsItemSelected(item);
	}

	@Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
    }
	
	@Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
    }

	/**
	 * Finds the map through the activity's fragment manager, not through this fragment. The worker
	 * thread does nothing but post to the UI thread, so all map calls run on the main thread.
	 */
	private void init() {
		// get map
		SupportMapFragment frag = (SupportMapFragment) getActivity()
				.getSupportFragmentManager().findFragmentById(R.id.mapview);
		mMap = frag.getMap();

		// show progress
		getActivity().setProgressBarIndeterminateVisibility(true);

		Log.d("PoiMapActivityOffline", "Offmap activity init-start-thread");
		Thread thread = new Thread(new Runnable() {
			@Override
			public void run() {
				getActivity().runOnUiThread(new Runnable() {
					@Override
					public void run() {
						// Order matters: initMap replaces the empty info-window click listener set
						// by setBalloon, and showPOILocation reads the aPois that initPOIs has
						// just built.
						setBalloon();
						initMap();
						initPOIs();
						showPOILocation();

						getActivity().setProgressBarIndeterminateVisibility(
								false);
					}
				});
			}
		}, "Loading and calculate");
		thread.start();

		Log.d("PoiMapActivityOffline", "Offmap activity init-ende");
	}

	private void initMap() {
		// prepare map
		mMap.setMyLocationEnabled(true);

		// customize map
		UiSettings uisettings = mMap.getUiSettings();
		uisettings.setCompassEnabled(true);
		uisettings.setZoomControlsEnabled(false);

		// set zoomlevel after loaded
		mMap.setOnMapLoadedCallback(new GoogleMap.OnMapLoadedCallback() {
			@Override
			public void onMapLoaded() {
				zoomToAll();
			}
		});

		// Finds the item whose headline equals the marker title; with duplicate headlines the
		// first one in aPois order wins, then the screen from DisplayController opens with the
		// title as an extra.
		mMap.setOnInfoWindowClickListener(new GoogleMap.OnInfoWindowClickListener() {
			@Override
			public void onInfoWindowClick(Marker marker) {
				for (int j = 0; j < aPois.length; j++) {
					for (int i = 0; i < aPois[j].size(); i++) {
						if (aPois[j].get(i).getHeadline()
								.equals(marker.getTitle())) {
							TravelItem aTravelItem = aPois[j].get(i);
					
							try {
								Intent aIntent = DisplayController.handle(
										getActivity(), aTravelItem);
								aIntent.putExtra("tlc.title", aTravelItem.getHeadline());
								getActivity().startActivity(aIntent);
							} catch (Exception e) {
								e.printStackTrace();
							}

							return;
						}
					}
				}
			}
		});

		mMap.setOnMarkerClickListener(new GoogleMap.OnMarkerClickListener() {
			@Override
			public boolean onMarkerClick(Marker marker) {
				// new map center
				mMap.animateCamera(CameraUpdateFactory.newLatLng(marker
						.getPosition()));

				marker.showInfoWindow();

				// Returning false lets the map still run its default marker handling after this
				// centering.
				return false;
			}
		});
	}

	/**
	 * Adds one marker for each item in each list that passes the filter, then initPOIs_cluster
	 * clears the map and hands the items to the cluster manager instead.
	 */
	private void initPOIs() {
		// list of categories
		aPois = loadAllWithLocation(getResources());

		if (aPois != null) {
			for (int i = 0; i < aPois.length; i++) {
				// Because && binds tighter than ||, a lone list with a single item is drawn, as is
				// any list without a dialog row, or whose row is checked.
				if (aPois.length == 1 && (aPois[0].size() == 1)
						|| (selectionMapping.indexOf(new Integer(i)) == -1)
						|| (_selections[selectionMapping.indexOf(new Integer(
								i))])) {
					// load only filtered content
					int aIdentifier;
					if (aPois[i] != null && aPois[i].size() > 0
							&& aPois[i].get(0).getIcon() != null) {
						aIdentifier = getActivity().getApplicationContext()
								.getResources().getIdentifier(
										aPois[i].get(0).getIcon(), "drawable",
										getActivity().getPackageName());
					} else {
						aIdentifier = 0;
					}
					if (aIdentifier == 0) {
						aIdentifier = R.drawable.marker;
					}

					Drawable aMarker = null;
					if (aIdentifier != 0) {
						aMarker = getActivity().getApplicationContext()
								.getResources().getDrawable(aIdentifier);
						aMarker.setDither(true);
						aMarker.setAlpha(200);
					}

					// Icon lookup for each item goes in three steps: the item's icon name, then
					// the first item's icon with "_<language>" removed, then "marker". Example:
					// "pinn_museum_de" under language "de" tries "pinn_museum".
					for (int j = 0; j < aPois[i].size(); j++) {
						int resID = getActivity()
								.getResources()
								.getIdentifier(aPois[i].get(j).getIcon(),
										"drawable",
										getActivity().getPackageName());

						if (resID == 0) {
							String locale = Locale.getDefault().getLanguage();

							resID = getActivity()
									.getApplicationContext()
									.getResources()
									.getIdentifier(
											aPois[i].get(0).getIcon()
													.replace("_" + locale, ""),
											"drawable",
											getActivity().getPackageName());
						}

						if (resID == 0) {
							resID = getActivity().getResources().getIdentifier(
									"marker", "drawable",
									getActivity().getPackageName());
						}
						
						if (resID != 0) {
							BitmapDescriptor bd = BitmapDescriptorFactory
									.fromResource(resID);

							// The headline is used as the title because the info window and click
							// code find the item again by title.
							Marker m = mMap.addMarker(new MarkerOptions()
									.position(
											new LatLng(aPois[i].get(j)
													.getLatitude(), aPois[i]
													.get(j).getLongitude()))
									.title(aPois[i].get(j).getHeadline())
									.icon(bd));

							markers.add(m);

						}
					}
				}
			}
		}

		initPOIs_cluster();
	}

	/**
	 * Unlike initPOIs_clusterRefresh, this adds every list regardless of _selections; the cluster
	 * manager re-clusters whenever the camera changes.
	 */
	private void initPOIs_cluster() {
		// new cluster API
		mMap.clear();

		// init
		mClusterManager = new ClusterManager<TravelItem>(getActivity(), mMap);
		mClusterManager.clearItems();
		mPoiClusterRenderer = new PoiClusterRenderer<TravelItem>(getActivity(),
				mMap, mClusterManager);
		mClusterManager.setRenderer(mPoiClusterRenderer);

		for (int i = 0; i < aPois.length; i++) {

			mClusterManager.addItems(aPois[i]);

		}

		mMap.setOnCameraChangeListener(mClusterManager);
	}

	/**
	 * Reads "<resource name lowercased>.tlc" for each content resource and keeps items that have a
	 * location. Any exception is logged, and a single empty list is returned.
	 */
	private synchronized List<TravelItem>[] loadAllWithLocation(
			Resources pResources) {
		List<TravelItem>[] aLocationAwareItems;

		try {
			int aResId = 0;
			// Only the first content name decides between the per-resource branch and the
			// single-item branch.
			if (mPoiContent.getContents() != null)
				aResId = SearchItems.getResourceIdentifier(getResources(),
						mPoiContent.getContents()[0], getActivity()
								.getPackageName());

			if (aResId != 0) {
				String[] aPoiResources = mPoiContent.getContents();
				// Resources that don't resolve keep an empty list rather than null, so callers can
				// call size() on every entry.
				aLocationAwareItems = new List[aPoiResources.length];
				// Rebuilt on every load, so dialog rows always match the lists just read.
				sorts = new Vector<String>();
				selectionMapping = new Vector<Integer>();

				for (int i = 0; i < aPoiResources.length; i++) {
					String aResourceName = aPoiResources[i];
					aLocationAwareItems[i] = Collections
							.synchronizedList(new ArrayList<TravelItem>());
					aResId = SearchItems.getResourceIdentifier(pResources,
							aResourceName, getActivity().getPackageName());

					if (aResId != 0) {
						TravelContent aTravelContent = TravelContentRepository
								.readContent(getActivity()
										.getApplicationContext(),
										aResourceName.toLowerCase() + ".tlc",
										null);
						if (aTravelContent.getTravelItems() != null) {
							List<TravelItem> aTravelItems = Collections
									.synchronizedList(aTravelContent
											.getTravelItems());
							TravelItem introItem = aTravelContent
									.getIntroItem();

							if (introItem != null) {
								// The label is the intro item's first type, or its headline when
								// it has no types.
								if (introItem.getTypes() != null
										&& introItem.getTypes().length > 0)
									sorts.add(introItem.getTypes()[0]);
								else if (introItem.getHeadline() != null)
									sorts.add(introItem.getHeadline());
								selectionMapping.add(Integer.valueOf(i));
							}

							for (TravelItem aTravelItem : aTravelItems) {
								if (aTravelItem.hasLocation()) {
									// Overwrites the icon on the loaded item objects with "pinn_"
									// plus the resource name, so all items from one resource share
									// a marker image.
									aTravelItem.setIcon("pinn_"
											+ aResourceName);
									aLocationAwareItems[i].add(aTravelItem);
								}
							}
						}
					}
				}

				// All labels start checked in multi mode; in single mode only the first is.
				// Example with three labels in single mode: [true,false,false].
				_selections = new boolean[sorts.size()];
				for (int y = 0; y < _selections.length; y++) {
					if (!singleSelect) {
						_selections[y] = true;
					}
					else {
						if (y == 0) {
							_selections[y] = true;
						}
						else {
							_selections[y] = false;
						}
					}
				}

				return aLocationAwareItems;
			} else {
				// Fallback branch: sorts, selectionMapping and _selections keep their earlier
				// values.
				aLocationAwareItems = new List[] { new ArrayList<TravelItem>() };
				if (mPoiContent.hasLocation()) {
					// override icon
					mPoiContent.setIcon("pinn_" + mPoiContent.getIcon());
					aLocationAwareItems[0].add(mPoiContent);
				}

				return aLocationAwareItems;
			}
		} catch (Exception ex) {
			// ignore missing data
			Log.e(getClass().getName(), "failed to load around resources", ex);
		}

		// Reached only when an exception was caught above.
		aLocationAwareItems = new ArrayList[] { new ArrayList<TravelItem>() };

		return aLocationAwareItems;
	}

	/**
	 * Zooms to the markers only when the first list holds more than one item; otherwise the
	 * map-loaded callback does the framing.
	 */
	private void showPOILocation() {
		if (aPois.length != 0) {
			if (aPois[0].size() > 1) {
				zoomToAllStart();
			}
		}
	}

	/**
	 * Builds bounds from every collected marker and moves the camera with no padding; exceptions
	 * from moveCamera are logged and ignored.
	 */
	private void zoomToAllStart() {
		Log.d("LIB", "MAP FRAGMENT zoomToAll");
		LatLngBounds.Builder builder = new LatLngBounds.Builder();
		for (Marker marker : markers) {
			Log.d("LIB", "MAP FRAGMENT zoomToAll " + markers.size());
			builder.include(marker.getPosition());
		}

		// update camera
		int padding = 0; // offset from edges of the map in pixels
		CameraUpdate cu = CameraUpdateFactory.newLatLngBounds(builder.build(),
				padding);
		
		try {
			mMap.moveCamera(cu);
		}
		catch (Exception e) {
			Log.e( "DOO", e.getMessage());
		}
	}

	/**
	 * Takes min and max latitude and longitude over items with non-null, non-zero coordinates. A
	 * single list is scanned without regard to the filter; with several lists only selected or
	 * unlabelled lists count.
	 */
	private void zoomToAll() {
		Double minLatitude = Double.MAX_VALUE;
		Double maxLatitude = -Double.MAX_VALUE;
		Double minLongitude = Double.MAX_VALUE;
		Double maxLongitude = -Double.MAX_VALUE;

		// zoom to fit all locations
		// calculate boundings
		if (aPois.length == 1) {
			// no filter
			for (int i = 0; i < aPois[0].size(); i++) {
				if (aPois[0].get(i).getLatitude() != null
						&& aPois[0].get(i).getLongitude() != null
						&& aPois[0].get(i).getLatitude() != 0.0
						&& aPois[0].get(i).getLongitude() != 0.0) {
					minLatitude = Math.min(minLatitude, aPois[0].get(i)
							.getLatitude());
					minLongitude = Math.min(minLongitude, aPois[0].get(i)
							.getLongitude());
					maxLatitude = Math.max(maxLatitude, aPois[0].get(i)
							.getLatitude());
					maxLongitude = Math.max(maxLongitude, aPois[0].get(i)
							.getLongitude());
				}
			}
		} else {
			for (int j = 0; j < aPois.length; j++) {
				if ((selectionMapping.indexOf(new Integer(j)) == -1)
						|| (_selections[selectionMapping.indexOf(new Integer(j))])) {
					// filtered
					for (int i = 0; i < aPois[j].size(); i++) {
						if (aPois[j].get(i).getLatitude() != null
								&& aPois[j].get(i).getLongitude() != null
								&& aPois[j].get(i).getLatitude() != 0.0
								&& aPois[j].get(i).getLongitude() != 0.0) {
							minLatitude = Math.min(minLatitude, aPois[j].get(i)
									.getLatitude());
							minLongitude = Math.min(minLongitude,
									aPois[j].get(i).getLongitude());
							maxLatitude = Math.max(maxLatitude, aPois[j].get(i)
									.getLatitude());
							maxLongitude = Math.max(maxLongitude,
									aPois[j].get(i).getLongitude());
						}
					}
				}
			}
		}

		// The sentinel still holding means no usable point was found, so the camera falls back to
		// the first item of "lage.tlc" at zoom 10.
		if (minLatitude == Double.MAX_VALUE) {
			// no boundings
			TravelItem lageItem = null;
			try {
				lageItem = TravelContentRepository.readContent(getActivity(),
						"lage.tlc").getTravelItems().get(0);
			} catch (Exception e) {
				e.printStackTrace();
			}

			if (lageItem != null) {
				LatLng ll = new LatLng(lageItem.getLatitude(),
						lageItem.getLongitude());
				mMap.animateCamera(CameraUpdateFactory.newLatLngZoom(new LatLng(
						ll.latitude, ll.longitude), 10f));
			}
		} else if (minLatitude != Double.MAX_VALUE
				&& minLongitude != Double.MAX_VALUE
				&& maxLatitude != -Double.MAX_VALUE
				&& maxLongitude != -Double.MAX_VALUE) {
			CameraUpdate camUpdate;
			// A single point has equal min and max and gives no area to fit, so it is shown at
			// zoom 14 instead.
			if (aPois.length == 1 && aPois[0].size() == 1) {
				camUpdate = CameraUpdateFactory.newLatLngZoom(new LatLng(
						minLatitude, minLongitude), 14f);
			} else { // vergr0ssern um 50 pixel
				// Example: points (48.1, 11.5) and (48.2, 11.6) give bounds from (48.1, 11.5) to
				// (48.2, 11.6), fitted with 50 pixels of padding and animated over 1500 ms.
				camUpdate = CameraUpdateFactory
						.newLatLngBounds(
								new LatLngBounds(new LatLng(minLatitude,
										minLongitude), new LatLng(maxLatitude,
										maxLongitude)), 50);
			}
			mMap.animateCamera(camUpdate, 1500, null);
		}
	}

	/**
	 * Sets a custom info window that shows the headline and category of the first item whose
	 * headline equals the marker title.
	 */
	private void setBalloon() {
		if (mMap != null) {
			mMap.setInfoWindowAdapter(new GoogleMap.InfoWindowAdapter() {
				@Override
				public View getInfoWindow(Marker marker) {
					View v = null;

					// With no title, null is returned, and the map falls back to getInfoContents;
					// since that also returns null, the default window is shown.
					if (marker.getTitle() != null) {

						// Getting view from the layout file balloon_map_overlay
						v = getActivity().getLayoutInflater().inflate(
								R.layout.balloon_map_overlay, null);

						// Getting reference to the TextView to set title
						TextView title = (TextView) v
								.findViewById(R.id.balloon_item_title);

						// Getting reference to the TextView to set snippet
						TextView snippet = (TextView) v
								.findViewById(R.id.balloon_item_snippet);

						ImageView view = (ImageView) v
								.findViewById(R.id.destImage);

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
					// If no item matches, the inflated layout is returned with its default texts.
					return v;
				}

				@Override
				public View getInfoContents(Marker marker) {
					return null;
				}

			});

			// This empty listener is replaced by the one set in initMap, which runs right after
			// setBalloon in init.
			mMap.setOnInfoWindowClickListener(new GoogleMap.OnInfoWindowClickListener() {

				@Override
				public void onInfoWindowClick(Marker marker) {
				}

			});
		}
	}

	@Override
	public void onClick(DialogInterface dialog, int which, boolean isChecked) {
	}

	/**
	 * Any value other than BUTTON_POSITIVE is the row index of a single-choice tap. Example: which
	 * = 2 with three rows gives [false,false,true]. The zoom and filter icon update on every
	 * event, but markers are redrawn only on OK.
	 */
	@Override
	public void onClick(DialogInterface dialog, int which) {
		if (which == DialogInterface.BUTTON_POSITIVE) {
			initRefresh();
		} else { // only one choice possible
			this.singleChoiceChoosed = which;
			for (int i = 0; i < _selections.length; i++) {
				_selections[i] = false;
			}
			_selections[singleChoiceChoosed] = true;
		}
		zoomToAll();

		/* set filter icon */
		changeFilterIcon();
	}

	/**
	 * Clears the map and redraws using the same post-to-UI-thread pattern as init.
	 */
	void initRefresh() {
		mMap.clear();

		/* set filter icon */
		changeFilterIcon();

		getActivity().setProgressBarIndeterminateVisibility(true);

		Thread thread = new Thread(new Runnable() {

			@Override
			public void run() {
				getActivity().runOnUiThread(new Runnable() {

					@Override
					public void run() {
						initPoisRefresh();

						getActivity().setProgressBarIndeterminateVisibility(
								false);
					}
				});
			}
		}, "Loading and calculate");
		thread.start();

	}

	/**
	 * Same drawing as initPOIs, but loads with loadAllWithLocationRefresh, so the user's filter
	 * choices in _selections survive the reload.
	 */
	synchronized void initPoisRefresh() {
		Drawable aMarker = null;
		Drawable aDefaultMarker = getResources()
				.getDrawable(R.drawable.marker);
		aDefaultMarker.setDither(true);
		aDefaultMarker.setAlpha(200);

		BitmapDescriptor bd = BitmapDescriptorFactory
				.fromResource(R.drawable.marker);

		aPois = loadAllWithLocationRefresh(getResources());

		for (int i = 0; i < aPois.length; i++) {
			// This filter has no special case for a single list with a single item, unlike
			// initPOIs.
			if ((selectionMapping.indexOf(new Integer(i)) == -1)
					|| (_selections[selectionMapping.indexOf(new Integer(i))])) {
				int aIdentifier;
				if (aPois[i].size() > 0)
					aIdentifier = getActivity()
							.getApplicationContext()
							.getResources()
							.getIdentifier(aPois[i].get(0).getIcon(),
									"drawable", getActivity().getPackageName());
				else
					aIdentifier = 0;
				if (aIdentifier == 0)
					aIdentifier = getActivity()
							.getApplicationContext()
							.getResources()
							.getIdentifier("marker", "drawable",
									getActivity().getPackageName());

				if (aIdentifier != 0) {
					aMarker = getActivity().getApplicationContext()
							.getResources().getDrawable(aIdentifier);
					aMarker.setDither(true);
					aMarker.setAlpha(200);
				}
				for (int j = 0; j < aPois[i].size(); j++) {
					int resID = getActivity()
							.getResources()
							.getIdentifier(aPois[i].get(j).getIcon(),
									"drawable",
									getActivity().getPackageName());

					if (resID == 0) {
						String locale = Locale.getDefault().getLanguage();

						resID = getActivity()
								.getApplicationContext()
								.getResources()
								.getIdentifier(
										aPois[i].get(0).getIcon()
												.replace("_" + locale, ""),
										"drawable",
										getActivity().getPackageName());
					}

					if (resID == 0) {
						resID = getActivity().getResources().getIdentifier(
								"marker", "drawable",
								getActivity().getPackageName());
					}
					if (resID != 0) {
						BitmapDescriptor descriptor = BitmapDescriptorFactory
								.fromResource(resID);
						Marker m = mMap.addMarker(new MarkerOptions()
								.position(
										new LatLng(aPois[i].get(j)
												.getLatitude(), aPois[i].get(j)
												.getLongitude()))
								.title(aPois[i].get(j).getHeadline())
								.icon(descriptor));
						markers.add(m);
					}
				}
			}
		}

		initPOIs_clusterRefresh();

	}

	/**
	 * Adds only lists whose row is checked or that have no row, so the clustered map reflects the
	 * filter.
	 */
	private void initPOIs_clusterRefresh() {
		// new cluster API
		mMap.clear();

		// init
		mClusterManager = new ClusterManager<TravelItem>(getActivity(), mMap);
		mClusterManager.clearItems();
		mPoiClusterRenderer = new PoiClusterRenderer<TravelItem>(getActivity(),
				mMap, mClusterManager);
		mClusterManager.setRenderer(mPoiClusterRenderer);

		for (int i = 0; i < aPois.length; i++) {
			if ((selectionMapping.indexOf(new Integer(i)) == -1)
					|| (_selections[selectionMapping.indexOf(new Integer(i))])) {
				mClusterManager.addItems(aPois[i]);
			}
		}

		mMap.setOnCameraChangeListener(mClusterManager);
	}

	/**
	 * Unlike loadAllWithLocation, this branches on getContents() being non-null and leaves sorts,
	 * selectionMapping and _selections untouched.
	 */
	private synchronized List<TravelItem>[] loadAllWithLocationRefresh(
			Resources pResources) {
		List<TravelItem>[] aLocationAwareItems;

		try {
			if (mPoiContent.getContents() != null) {

				String[] aPoiResources = mPoiContent.getContents();
				aLocationAwareItems = new List[aPoiResources.length];

				for (int i = 0; i < aPoiResources.length; i++) {
					String aResourceName = aPoiResources[i];
					aLocationAwareItems[i] = Collections
							.synchronizedList(new ArrayList<TravelItem>());
					int aResId = SearchItems.getResourceIdentifier(pResources,
							aResourceName, getActivity().getPackageName());
					if (aResId != 0) {
						TravelContent aTravelContent = TravelContentRepository
								.readContent(getActivity()
										.getApplicationContext(),
										aResourceName.toLowerCase() + ".tlc",
										null);
						if (aTravelContent.getTravelItems() != null) {
							List<TravelItem> aTravelItems = Collections
									.synchronizedList(aTravelContent
											.getTravelItems());
							for (TravelItem aTravelItem : aTravelItems) {
								if (aTravelItem.hasLocation()) {
									aTravelItem.setIcon("pinn_"
											+ aResourceName);
									aLocationAwareItems[i].add(aTravelItem);
								}
							}

						}
					}
				}

				return aLocationAwareItems;
			} else {
				aLocationAwareItems = new List[] { new ArrayList<TravelItem>() };
				if (mPoiContent.hasLocation()) {
					// override icon
					mPoiContent.setIcon("pinn_" + mPoiContent.getIcon());
					aLocationAwareItems[0].add(mPoiContent);
				}

				return aLocationAwareItems;
			}
		} catch (Exception ex) {
			// ignore missing data
			Log.e(getClass().getName(), "failed to load around resources", ex);
		}

		aLocationAwareItems = new ArrayList[] { new ArrayList<TravelItem>() };

		return aLocationAwareItems;
	}

	/**
	 * Shows filter_on when any category is unchecked and filter_off otherwise, including when
	 * there are no categories.
	 */
	public void changeFilterIcon() {
		boolean filter = false;
		for (int i = 0; i < _selections.length; i++) {
			if (!_selections[i]) {
				filter = true;
			}
		}
		if (filter) {
			menu_filter.setIcon(R.drawable.filter_on);
		} else {
			menu_filter.setIcon(R.drawable.filter_off);
		}
	}

	/**
	 * Tries the item's image as a drawable resource first. If none exists, it loads "<content
	 * code>/<image>.jpg" from the app's files directory, and then "<image>.jpg" through
	 * openFileInput as a further fallback.
	 */
	private void setImageforInfoWindow(ImageView imageview, TravelItem item) {
		int aIdentifier = getResources().getIdentifier(item.getImage(),

		"drawable", getActivity().getPackageName());
		Bitmap bMap = null;
		Log.d("res-Id", " " + aIdentifier);
		if (aIdentifier == 0) {
			// image from file system
			String currentContentCode = TTG_App.loadProp(getActivity(),
					TTG_App.PROP_CONTENTCODE);
			String pFileNameNew = currentContentCode + "/" + item.getImage()
					+ ".jpg";

			try {
				BitmapFactory.Options opt = new BitmapFactory.Options();
				opt.inPurgeable = true;
				opt.inInputShareable = true;

				Log.e("ALEX", getActivity().getFilesDir().getAbsolutePath());
				bMap = BitmapFactory.decodeFile(new File(getActivity()
						.getFilesDir(), pFileNameNew).getAbsolutePath(), opt);

				// decodeFile returns null when it cannot decode, so a missing file ends in the
				// catch block through this call.
				bMap.setDensity(DisplayMetrics.DENSITY_DEFAULT);

				imageview.setImageBitmap(bMap);

			} catch (Exception e1) {
				Log.d("Error", e1.toString());
				Log.d("File I/O", "File " + item.getImage()
						+ ".jpg not found trying to download the file");

				/* Read manually tlc file to get download info */
				TravelItem item1 = null;
				try {
					TravelContent aContentData = TravelContentRepository
							.readContent(this.getResources(), R.raw.main, null);
					item1 = aContentData.getTravelItems().get(0);
				} catch (Exception e) {
					Log.d("Read Main Error", "Unable to read main.tlc");
				}

				try {
					InputStream aInputStream = getActivity().openFileInput(
							item.getImage() + ".jpg");
					BufferedInputStream buf = new BufferedInputStream(
							aInputStream);
					BitmapFactory.Options opt = new BitmapFactory.Options();
					// A sample size of 2 halves each side; for example, 800x600 decodes to
					// 400x300.
					opt.inSampleSize = 2;
					bMap = BitmapFactory.decodeStream(buf, null, opt);
					imageview.setImageBitmap(bMap);

				} catch (Exception e2) {
					Log.d("Error", e1.toString());
					Log.d("File I/O", "File " + item.getImage()
							+ ".jpg not found trying to download the file");
				}

			}
		}
		imageview.setTag("min");
		imageview.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View arg0) {
			}

		});
	}

	/**
	 * Initialises only while mMap is null, so later resumes don't reload items once the map has
	 * been obtained.
	 */
	@Override
	public void onResume() {
		super.onResume();

		if (mMap == null) {
			init();
		}
	} 
}
