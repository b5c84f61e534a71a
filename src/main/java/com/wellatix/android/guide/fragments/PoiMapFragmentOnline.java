/*
 * Shows points of interest from travel content on a Google map as clustered markers, with a
 * category filter in the options menu. onCreate reads the travel item from the launching intent.
 * The first onResume calls init, which sets the info window adapter and map listeners on the UI
 * thread, then loads the POI groups and builds the markers and the cluster manager. Loading fills
 * aPois plus the filter state in sorts, selectionMapping and _selections, which the filter dialog,
 * the refresh path and zoomToAll all read. Pressing OK in the filter dialog reloads, redraws only
 * the checked groups and re-zooms.
 */
package com.wellatix.android.guide.fragments;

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
import com.wellatix.android.guide.R;
import com.wellatix.android.guide.dialogs.MyGuideNewActivity_Dialog;
import com.wellatix.android.guide.dialogs.OfflineVectorMapsforgeSettingsActivity_Dialog;
import com.wellatix.android.guide.dialogs.TravelDetail_Dialog;
import com.wellatix.android.guide.gttg.TTG_App;
import com.wellatix.android.guide.helper.PoiClusterRenderer;
import com.wellatix.android.guide.provider.SearchItems;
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
 * Also acts as the click listener for the filter dialog's rows and its OK button.
 */
public class PoiMapFragmentOnline extends SupportMapFragment implements DialogInterface.OnMultiChoiceClickListener,
		DialogInterface.OnClickListener {
	/**
	 * Taken from the fragment with id mapview in init; onResume treats null as "not yet
	 * initialised".
	 */
	private GoogleMap mMap;

    /**
     * A new instance is created on every load or refresh and registered as the camera change
     * listener, so clusters re-render when the camera moves.
     */
    ClusterManager<TravelItem> mClusterManager;
    PoiClusterRenderer<TravelItem> mPoiClusterRenderer;

	/**
	 * One list per resource name in mPoiContent.getContents(), with index i matching position i in
	 * that array; otherwise a single list holding at most mPoiContent itself.
	 */
	List<TravelItem>[] aPois;
	private MenuItem menu_filter;

	/**
	 * Checked state per filter row, in the same order as sorts; empty until the first load, so
	 * changeFilterIcon then shows filter_off.
	 */
	boolean[] _selections = new boolean[0];
	Vector<String> sorts = new Vector<String>();
	private int singleChoiceChoosed;
	/**
	 * Entry k holds the aPois group index for filter row k; groups absent from this vector are
	 * always shown regardless of the filter.
	 */
	private Vector<Integer> selectionMapping = new Vector<Integer>();
	Bundle aBundle;
	Intent intent;
	ArrayList<Marker> markers = new ArrayList<Marker>();

	private TravelItem mPoiContent;
	/**
	 * Set when the item's first type is "single"; switches the dialog to single choice and makes
	 * loading pre-check only the first row.
	 */
	boolean singleSelect = false;

	@Override
	public void onCreate(Bundle pIcicle) {
		super.onCreate(pIcicle);
		setHasOptionsMenu(true);
		// requestWindowFeature only takes effect before the activity's content is set, so it is
		// requested during creation.
		if (getString(R.string.hide_title).equals("yes")) {
			getActivity().requestWindowFeature(Window.FEATURE_NO_TITLE);
		}
        // Uses an intent already assigned to the field if there is one, otherwise the hosting
        // activity's.
        if (intent == null) {
            intent = getActivity().getIntent();
        }

		aBundle = intent.getExtras();
        // Later methods dereference mPoiContent without null checks, so this extra must be
        // present.
        mPoiContent = (TravelItem) aBundle.get("tlc.travelitem");
        getActivity().setTitle(R.string.m_desc_maps);

		// The null checks short-circuit left to right, so getTypes()[0] is only compared once the
		// array and its first entry exist.
		if (mPoiContent.getTypes()!=null && mPoiContent.getTypes()[0] != null	&& mPoiContent.getTypes()[0].equals("single")) {
			singleSelect = true;
		}
	}

	@Override
	public void onCreateOptionsMenu(Menu menu1, MenuInflater inflater) {
		super.onCreateOptionsMenu(menu1, inflater);

		inflater.inflate(R.menu.menu_poi_map, menu1);

		MenuItem menu_off = menu1.findItem(R.id.menu_map_settings);
		menu_off.setIcon(getResources().getDrawable(R.drawable.navi_map_online));
		menu_filter = menu1.findItem(R.id.menu_filter);
		// A missing "addMyGuide" extra counts as true; an explicit false hides both the add item
		// and the filter item.
		if (!aBundle.getBoolean("addMyGuide", true)){
            MenuItem addMyGuideItem = menu1.findItem(R.id.action_bar_add_myguide);
            addMyGuideItem.setVisible(false);
            MenuItem menu_filterItem = menu1.findItem(R.id.menu_filter);
            menu_filterItem.setVisible(false);
        }
	}

	@Override
	public boolean onOptionsItemSelected(MenuItem item) {
		if (item.getItemId() == R.id.menu_map_settings) {
			Intent intent = new Intent(getActivity(),
					OfflineVectorMapsforgeSettingsActivity_Dialog.class);
			startActivity(intent);
		
		}
		else if(item.getItemId() == R.id.menu_filter){

            AlertDialog.Builder builder = new AlertDialog.Builder(getActivity()).setTitle(getString(R.string.filter));

			// Dialog rows come from the labels collected by the last loadAllWithLocation call.
			String[] test = sorts.toArray(new String[sorts.size()]);

			if (singleSelect) {
				// Pre-selects the first checked row, or row 0 if none is checked; e.g. _selections
				// {false,true,false} gives y = 1.
				int y = 0;
				for (int i = 0; i < _selections.length; i++) {
					if (_selections[i] == true) {
						y = i;
						break;
					}
				}
				builder.setSingleChoiceItems(test, y, this);
			} else {
				// The dialog writes each toggle back into the passed _selections array, so the OK
				// handler sees the user's choices without copying.
				builder.setMultiChoiceItems(test, _selections, this);

			}
			// OK reaches onClick(dialog, BUTTON_POSITIVE), which triggers initRefresh.
			builder.setPositiveButton("OK", this);
			AlertDialog alert = builder.create();
            alert.show();
        }
		
		else if (item.getItemId() == R.id.menu_zoom_to_all) {
			zoomToAll();
		}
        else if(item.getItemId() == R.id.action_bar_add_myguide){
            try {
                Intent aIntent = new Intent(getActivity(), MyGuideNewActivity_Dialog.class);
                startActivity(aIntent);

            } catch (Exception e) {
                e.printStackTrace();
            }
        }
		// The superclass result is returned even for items handled above.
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
	 * Looks up the map fragment by id in the activity rather than using this fragment directly.
	 * The worker thread only posts back to the UI thread, so all map setup runs there. setBalloon
	 * must come before initMap, because both set an info window click listener and only the one
	 * from initMap, which opens the detail screen, should remain. The progress spinner stays on
	 * until that block finishes.
	 */
	private void init() {

		SupportMapFragment frag = (SupportMapFragment) getActivity()
				.getSupportFragmentManager().findFragmentById(R.id.mapview);

		mMap = frag.getMap();

		getActivity().setProgressBarIndeterminateVisibility(true);

		Log.d("PoiMapActivityOffline", "Offmap activity init-start-thread");

        Thread thread = new Thread(new Runnable() {
			@Override
            public void run() {

                getActivity().runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        setBalloon();
                        initMap();
                        initPOIs();
                        getActivity().setProgressBarIndeterminateVisibility(
                                false);
                    }
                });
            }
        }, "Loading and calculate");

        thread.start();

		Log.d("PoiMapActivityOffline", "Offmap activity init-ende");

	}

	/**
	 * Initialize the map
	 */
	private void initMap() {
		mMap.setMyLocationEnabled(true);
		UiSettings uisettings = mMap.getUiSettings();
		uisettings.setCompassEnabled(true);
		uisettings.setZoomControlsEnabled(false);

		// Finds the item by comparing its headline with the marker title; the first match across
		// all groups wins, so items with duplicate headlines always open the earliest one.
		mMap.setOnInfoWindowClickListener(new GoogleMap.OnInfoWindowClickListener() {
			@Override
			public void onInfoWindowClick(Marker marker) {

				for (int j = 0; j < aPois.length; j++) {
					for (int i = 0; i < aPois[j].size(); i++) {
						if (aPois[j].get(i).getHeadline()
								.equals(marker.getTitle())) {
							TravelItem aTravelItem = aPois[j].get(i);
							Intent aIntent = new Intent(getActivity(),
									TravelDetail_Dialog.class);
							aIntent.putExtra("tlc.travelitem", aTravelItem);
							aIntent.putExtra("tlc.title", aTravelItem.getCat());
							getActivity().startActivity(aIntent);
							return;
						}
					}
				}

			}
		});
		mMap.setOnMarkerClickListener(new GoogleMap.OnMarkerClickListener() {

			@Override
			public boolean onMarkerClick(Marker marker) {
				// Returning false lets the map's default marker handling run after the camera
				// animation starts.
				mMap.animateCamera(CameraUpdateFactory.newLatLng(marker
						.getPosition()));
				marker.showInfoWindow();
				return false;
			}
		});

		// Zooming waits for the map to load, since a bounds-based camera update needs the map's
		// laid-out size.
		mMap.setOnMapLoadedCallback(new GoogleMap.OnMapLoadedCallback() {
			
			@Override
			public void onMapLoaded() {
				zoomToAll();
			}
		});

	}

	/**
	 * Rebuilds the map content from a fresh load. A group is drawn when it is the sole group with
	 * one item, when it has no filter row, or when its filter row is checked. Each marker icon is
	 * chosen in three steps: the drawable named by the item's icon, then the group's first icon
	 * with "_"+language removed, then "marker". For example, with language "de" the icon
	 * "pinn_hotels_de" falls back to "pinn_hotels".
	 */
	private void initPOIs() {
		aPois = loadAllWithLocation(getResources());

		for (int i = 0; i < aPois.length; i++) {
			if ((aPois.length == 1 && aPois[0].size() == 1)
					|| (selectionMapping.indexOf(new Integer(i)) == -1 || _selections[selectionMapping
							.indexOf(new Integer(i))] == true)) {
				int aIdentifier = 0;
				if (aPois[i].size() > 0 && aPois[i].get(0).getIcon() != null) {
					aIdentifier = getActivity().getApplicationContext()
							.getResources()
							.getIdentifier(aPois[i].get(0).getIcon(), "drawable",
									getActivity().getPackageName());
				}
				if (aIdentifier == 0) {
					aIdentifier = R.drawable.marker;
				}

				if (aIdentifier != 0) {
					Drawable aMarker = getActivity().getApplicationContext()
							.getResources().getDrawable(aIdentifier);
					aMarker.setDither(true);
					aMarker.setAlpha(200);
				}

				for (int j = 0; j < aPois[i].size(); j++) {
					int resID = getActivity().getResources().getIdentifier(
							aPois[i].get(j).getIcon() , "drawable",
							getActivity().getPackageName());

					if (resID == 0) {
						String locale = Locale.getDefault().getLanguage();
						resID = getActivity().getApplicationContext()
								.getResources()
								.getIdentifier(aPois[i].get(0).getIcon().replace("_"+locale,""),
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
						// The title is set to the headline because the info window and click
						// handlers find items by matching marker titles.
						markers.add(mMap
								.addMarker(new MarkerOptions()
										.position(
												new LatLng(aPois[i].get(j)
														.getLatitude(),
														aPois[i].get(j)
																.getLongitude()))
										.title(aPois[i].get(j).getHeadline())
										.icon(bd)));
					}
				}
			}
		}

		// Runs after the marker loop; its mMap.clear() removes those markers, so the visible items
		// come from the cluster renderer.
		initPOIs_cluster();
	}

	/**
	 * Unlike the refresh variant, this adds every group to the clusterer regardless of the filter
	 * state.
	 */
	private void initPOIs_cluster() {
		mMap.clear();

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

	/*
	 * Load reisezile contents matching around pattern.
	 *
	 * @return the matching spots.
	 */
	
	private synchronized List<TravelItem>[] loadAllWithLocation(Resources pResources) {

        List<TravelItem>[] aLocationAwareItems;
		try {

            if (mPoiContent.getContents() != null) {
                int aResId = SearchItems.getResourceIdentifier(getResources(), mPoiContent.getContents()[0], getActivity().getPackageName());
                if (aResId != 0) {
                    String[] aPoiResources = mPoiContent.getContents();

				    aLocationAwareItems = new List[aPoiResources.length];

				    sorts = new Vector<String>();
				    selectionMapping = new Vector<Integer>();

                    for (int i = 0; i < aPoiResources.length; i++) {
				    	String aResourceName = aPoiResources[i];
				    	// Every name gets a list, even when it fails to resolve, so aPois indices
				    	// stay aligned with the contents array.
				    	aLocationAwareItems[i] = Collections.synchronizedList(new ArrayList<TravelItem>());
                        int aResourceId = SearchItems.getResourceIdentifier(pResources, aResourceName, getActivity().getPackageName());

                        if (aResourceId != 0) {
                            TravelContent aTravelContent = TravelContentRepository.readContent(getActivity().getApplicationContext(), aResourceName.toLowerCase() + ".tlc", null);
                            if (aTravelContent.getTravelItems() != null) {
                                List<TravelItem> aTravelItems = Collections.synchronizedList(aTravelContent.getTravelItems());
                                TravelItem introItem = aTravelContent.getIntroItem();

                                if (introItem != null) {

							    	if (introItem.getTypes() != null && introItem.getTypes().length > 0) {

                                    sorts.add(introItem.getTypes()[0]);

                                } else if (introItem.getHeadline() != null) {
										sorts.add(introItem.getHeadline());
									}
							    	selectionMapping.add(new Integer(i));
							    }

                                for (TravelItem aTravelItem : aTravelItems) {
                                    if (aTravelItem.hasLocation()) {
								    	aTravelItem.setIcon("pinn_"+aResourceName);	
								    	aLocationAwareItems[i].add(aTravelItem);
								    } 
							    	
							    }
					    	}
					    }
				    }

				    // _selections is replaced on every load, so earlier checks are reset to all
				    // rows checked, or only row 0 in single mode.
				    _selections = new boolean[sorts.size()];
				    for (int y = 0; y < _selections.length; y++) {


                        if (singleSelect == false) {
							    _selections[y] = true;
                        } else if (y == 0) {
								_selections[y] = true;
                        } else {
								_selections[y] = false;
							}
                    }
                    return aLocationAwareItems;
                }
            }

            // Reached when there are no contents or the first name does not resolve; the single
            // group then shows the item itself if it has a location.
            aLocationAwareItems = new ArrayList[1];
            aLocationAwareItems[0] = new ArrayList<TravelItem>();

            if (mPoiContent.hasLocation()) {
                mPoiContent.setIcon("pinn_"+mPoiContent.getIcon());
                aLocationAwareItems[0].add(mPoiContent);
            }
        } catch (Exception ex) {
            // Any exception during reading leaves the map with one empty group and no filter rows
            // changed after the failure point.
            Log.e(getClass().getName(), "failed to load around resources", ex);
            aLocationAwareItems = new ArrayList[1];
            aLocationAwareItems[0] = new ArrayList<TravelItem>();
        }
		return aLocationAwareItems;

	}

	/**
	 * Zooms only when there is at least one group and the first group is non-empty.
	 */
	private void showPOILocation() {
		if (aPois.length == 0) {

		} else if (aPois[0].size() < 1) {

		} else {
			zoomToAll();
		}
	}

	/**
	 * Builds a bounding box from items with non-null, non-zero coordinates. With a single group
	 * every item counts; otherwise only groups shown by the filter count. For items at (48.1,11.5)
	 * and (48.2,11.6) the box runs from (48.1,11.5) to (48.2,11.6) and is shown with 50 px
	 * padding. If no item counts, it centres at zoom 10 on the first item of "lage.tlc"; a lone
	 * item in a single group gets zoom 14.
	 */
	private void zoomToAll() {
		if (mMap != null) {
			Double minLatitude = Double.MAX_VALUE;
			Double maxLatitude = -Double.MAX_VALUE;
			Double minLongitude = Double.MAX_VALUE;
			Double maxLongitude = -Double.MAX_VALUE;

			if (aPois.length == 1) {
				for (int i = 0; i < aPois[0].size(); i++) {
					// An item lying exactly on the equator or the prime meridian is excluded,
					// because a zero coordinate is treated as missing.
					if (aPois[0].get(i).getLatitude() != null
							&& aPois[0].get(i).getLongitude() != null
							&& aPois[0].get(i).getLatitude() != 0.000000
							&& aPois[0].get(i).getLongitude() != 0.000000) {
						minLatitude = Math.min(minLatitude,
								aPois[0].get(i).getLatitude());
						minLongitude = Math.min(minLongitude,
								aPois[0].get(i).getLongitude());

						maxLatitude = Math.max(maxLatitude,
								aPois[0].get(i).getLatitude());
						maxLongitude = Math.max(maxLongitude,
								aPois[0].get(i).getLongitude());
					}
				}
			} else {
				for (int j = 0; j < aPois.length; j++) {
					if ((selectionMapping.indexOf(new Integer(j)) == -1 || _selections[selectionMapping
							.indexOf(new Integer(j))] == true)) {
						for (int i = 0; i < aPois[j].size(); i++) {
							if (aPois[j].get(i).getLatitude() != null
									&& aPois[j].get(i).getLongitude() != null
									&& aPois[j].get(i).getLatitude() != 0.000000
									&& aPois[j].get(i).getLongitude() != 0.000000) {

								minLatitude = Math.min(minLatitude, aPois[j]
										.get(i).getLatitude());

								minLongitude = Math.min(minLongitude, aPois[j]
										.get(i).getLongitude());

								maxLatitude = Math.max(maxLatitude, aPois[j]
										.get(i).getLatitude());

								maxLongitude = Math.max(maxLongitude, aPois[j]
										.get(i).getLongitude());
							}
						}
					}
				}
			}

            TravelItem lageItem = null;
			// The minimum latitude keeps its starting value only when no item passed the
			// coordinate check.
			if (minLatitude == Double.MAX_VALUE) {
                try {
                    lageItem = TravelContentRepository.readContent(getActivity(), "lage.tlc").getTravelItems().get(0);
                } catch (Exception e) {
                    e.printStackTrace();
                }


				if (lageItem != null) {
					LatLng ll = new LatLng(lageItem.getLatitude(), lageItem.getLongitude());

					mMap.animateCamera(CameraUpdateFactory.newLatLngZoom(new LatLng(
							ll.latitude, ll.longitude), 10));
				}
			} else if (minLatitude != Double.MAX_VALUE
					&& minLongitude != Double.MAX_VALUE
					&& maxLatitude != -Double.MAX_VALUE
					&& maxLongitude != -Double.MAX_VALUE) {
				CameraUpdate camUpdate;
                // With exactly one item the min and max corners coincide, so a fixed zoom is used
                // instead of bounds.
                if (aPois.length == 1 && aPois[0].size() == 1) {
                    camUpdate = CameraUpdateFactory.newLatLngZoom(new LatLng(
                            minLatitude, minLongitude), 14);
                } else {
                    try {
                        camUpdate = CameraUpdateFactory.newLatLngBounds(
                                new LatLngBounds(new LatLng(minLatitude,
                                        minLongitude),
                                        new LatLng(maxLatitude, maxLongitude)),
                                50);
                    } catch (Exception e) {
                        camUpdate = CameraUpdateFactory
                                .newLatLng(new LatLng(lageItem.getLatitude(), lageItem.getLongitude()));
                    }
                }
				// Animates over 1500 ms with no completion callback.
				mMap.animateCamera(camUpdate, 1500, null);
			}
		}
	}

	/**
	 * Installs a custom info window inflated from balloon_map_overlay, filled with the headline
	 * and category of the first item whose headline matches the marker title; if nothing matches,
	 * the inflated layout is returned unfilled. Because getInfoWindow never returns null,
	 * getInfoContents is not consulted. The click listener set here is replaced by initMap, since
	 * init calls this method first.
	 */
	private void setBalloon() {
		mMap.setInfoWindowAdapter(new GoogleMap.InfoWindowAdapter() {

			@Override
			public View getInfoWindow(Marker marker) {

				View v = getActivity().getLayoutInflater().inflate(
						R.layout.balloon_map_overlay, null);
				TextView title = (TextView) v
						.findViewById(R.id.balloon_item_title);
				TextView snippet = (TextView) v
						.findViewById(R.id.balloon_item_snippet);
				ImageView view = (ImageView) v.findViewById(R.id.destImage);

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

			}
		});

	}

	/**
	 * Does nothing; multi-choice toggles reach _selections through the array handed to
	 * setMultiChoiceItems.
	 */
	@Override
	public void onClick(DialogInterface dialog, int which, boolean isChecked) {

	}

	/**
	 * A row click in single-choice mode passes the row index (zero or more), while OK passes
	 * BUTTON_POSITIVE, which is negative. A row click clears every entry and checks the chosen
	 * one, e.g. which = 2 gives {false,false,true}. The filter icon is updated in both cases.
	 */
	@Override
	public void onClick(DialogInterface dialog, int which) {
		if (which != DialogInterface.BUTTON_POSITIVE) {
			singleChoiceChoosed = which;

			for (int i = 0; i < _selections.length; i++) {
				_selections[i] = false;
			}
			_selections[singleChoiceChoosed] = true;

		} else {

			initRefresh();
		}

		changeFilterIcon();
	}

	/**
	 * Clears the map and updates the filter icon first. On the UI thread it then reloads groups,
	 * redraws the checked groups and zooms to them, keeping the spinner on until this is done.
	 */
	void initRefresh() {
		mMap.clear();
		changeFilterIcon();
		
		getActivity().setProgressBarIndeterminateVisibility(true);
		
        Thread thread = new Thread(new Runnable() {
			@Override
            public void run() {

                getActivity().runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        initPoisRefresh();

                        zoomToAll();

                        getActivity().setProgressBarIndeterminateVisibility(
                                false);
                    }
                });
            }
        }, "Loading and calculate");

        thread.start();
	}

	/**
	 * Like initPOIs, but a group is drawn only when it has no filter row or its row is checked;
	 * the single-item exception is not applied. Its loader leaves the filter state untouched, so
	 * the user's selection survives the reload.
	 */
	synchronized void initPoisRefresh() {
		Drawable aDefaultMarker = getResources().getDrawable(R.drawable.marker);
		aDefaultMarker.setDither(true);
		aDefaultMarker.setAlpha(200);
		BitmapDescriptor bd;
		bd = BitmapDescriptorFactory.fromResource(R.drawable.marker);

		aPois = loadAllWithLocationRefresh(getResources());

		for (int i = 0; i < aPois.length; i++) {
			if (selectionMapping.indexOf(new Integer(i)) == -1 || _selections[selectionMapping
					.indexOf(new Integer(i))] == true) {
				int aIdentifier = 0;
				if (aPois[i].size() > 0) {
					aIdentifier = getActivity().getApplicationContext()
							.getResources()
							.getIdentifier(aPois[i].get(0).getIcon(), "drawable",
									getActivity().getPackageName());
				}
				if (aIdentifier == 0) {
					aIdentifier = getActivity().getApplicationContext()
							.getResources()
							.getIdentifier("marker", "drawable",
									getActivity().getPackageName());
				}

				if (aIdentifier != 0) {
					Drawable aMarker = getActivity().getApplicationContext()
							.getResources().getDrawable(aIdentifier);
					aMarker.setDither(true);
					aMarker.setAlpha(200);
				}

				for (int j = 0; j < aPois[i].size(); j++) {
					int resID = getActivity().getResources().getIdentifier(
							aPois[i].get(j).getIcon(), "drawable",
							getActivity().getPackageName());

					if (resID == 0) {
						String locale = Locale.getDefault().getLanguage();
						resID = getActivity().getApplicationContext()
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
						bd = BitmapDescriptorFactory.fromResource(resID);
						markers.add(mMap
								.addMarker(new MarkerOptions()
										.position(
												new LatLng(aPois[i].get(j)
														.getLatitude(),
														aPois[i].get(j)
																.getLongitude()))
										.title(aPois[i].get(j).getHeadline())
										.icon(bd)));
					}
				}
				


			}
		}

		// As in the initial load, clustering clears the markers drawn above and shows the checked
		// groups through the renderer.
		initPOIs_clusterRefresh();
	}

	/**
	 * Adds only groups with no filter row or a checked row, so filtered-out categories disappear
	 * from the clusters.
	 */
	private void initPOIs_clusterRefresh() {
		mMap.clear();

		mClusterManager = new ClusterManager<TravelItem>(getActivity(), mMap);
		mClusterManager.clearItems();

		mPoiClusterRenderer = new PoiClusterRenderer<TravelItem>(getActivity(),
				mMap, mClusterManager);

		mClusterManager.setRenderer(mPoiClusterRenderer);

		for (int i = 0; i < aPois.length; i++) {
			if (selectionMapping.indexOf(new Integer(i)) == -1 || _selections[selectionMapping.indexOf(new Integer(i))] == true) {
				mClusterManager.addItems(aPois[i]);
			}
		}

		mMap.setOnCameraChangeListener(mClusterManager);
	}

	/**
	 * Same loading as loadAllWithLocation, except that it does not require the first name to
	 * resolve and does not touch sorts, selectionMapping or _selections.
	 */
	private synchronized List<TravelItem>[] loadAllWithLocationRefresh(Resources pResources) {

        List<TravelItem>[] aLocationAwareItems;

		try {
            if (mPoiContent.getContents() != null) {
                    String[] aPoiResources = mPoiContent.getContents();

				    aLocationAwareItems = new List[aPoiResources.length];


                    for (int i = 0; i < aPoiResources.length; i++) {
					    String aResourceName = aPoiResources[i];
					    aLocationAwareItems[i] = Collections.synchronizedList(new ArrayList<TravelItem>());


                        int aResourceId = SearchItems.getResourceIdentifier(pResources, aResourceName, getActivity().getPackageName());

                        if (aResourceId != 0) {
                            TravelContent aTravelContent = TravelContentRepository.readContent(getActivity().getApplicationContext(), aResourceName.toLowerCase() + ".tlc", null);
                            if (aTravelContent.getTravelItems() != null) {
                                List<TravelItem> aTravelItems = Collections.synchronizedList(aTravelContent.getTravelItems());


                                for (TravelItem aTravelItem : aTravelItems) {
                                    if (aTravelItem.hasLocation()) {
									    aTravelItem.setIcon("pinn_"+aResourceName);	
									    aLocationAwareItems[i].add(aTravelItem);
								    } 

								}
							}
						} 
					}

			    return aLocationAwareItems;
			}

            aLocationAwareItems = new ArrayList[1];
            aLocationAwareItems[0] = new ArrayList<TravelItem>();

            if (mPoiContent.hasLocation()) {
                mPoiContent.setIcon("pinn_"+mPoiContent.getIcon());
                aLocationAwareItems[0].add(mPoiContent);
            }
         } catch (Exception ex) {
			Log.e(getClass().getName(), "failed to load around resources", ex);
			aLocationAwareItems = new ArrayList[1];
            aLocationAwareItems[0] = new ArrayList<TravelItem>();
		}
		return aLocationAwareItems;
	}

	/**
	 * Shows filter_on when any row is unchecked and filter_off otherwise. It needs menu_filter,
	 * which only onCreateOptionsMenu assigns.
	 */
	public void changeFilterIcon() {
		boolean filter = false;

		for (int i = 0; i < _selections.length; i++) {
			if (_selections[i] == false) {
				filter = true;
			}
		}

		if (filter == true) {
			menu_filter.setIcon(R.drawable.filter_on);
		} else {
			menu_filter.setIcon(R.drawable.filter_off);
		}
	}

	/**
	 * Set the Thumbnail
	 */
	private void setImageforInfoWindow(ImageView imageview, TravelItem item) {
		int aIdentifier = getResources().getIdentifier(item.getImage(), "drawable", getActivity().getPackageName());

        Log.d("res-Id", " " +aIdentifier);

        if(aIdentifier == 0){
            String currentContentCode = TTG_App.loadProp(getActivity(), TTG_App.PROP_CONTENTCODE);
            String pFileNameNew = currentContentCode + "/" + item.getImage() + ".jpg";
            try {
                BitmapFactory.Options opt = new BitmapFactory.Options();
                opt.inPurgeable = true;
                opt.inInputShareable = true;

                Log.e("ROBIN", getActivity().getFilesDir().getAbsolutePath());

                Bitmap bMap = BitmapFactory.decodeFile(new File(getActivity().getFilesDir(), pFileNameNew).getAbsolutePath(), opt);
                bMap.setDensity(DisplayMetrics.DENSITY_DEFAULT);

                imageview.setImageBitmap(bMap);
            }
            catch(Exception e){
                Log.d("Error", e.toString());
                Log.d("File I/O", "File " + item.getImage() + ".jpg not found trying to download the file");

                try{
                    TravelItem item2 =TravelContentRepository.readContent(getResources(), R.raw.main,null).getTravelItems().get(0);

                }
                catch (Exception e2){
                    Log.d("Read Main Error", "Unable to read main.tlc");
                }

                try {
                    InputStream aInputStream = getActivity().openFileInput(item.getImage()+".jpg");
                    BufferedInputStream buf = new BufferedInputStream(aInputStream);
                    BitmapFactory.Options opt = new BitmapFactory.Options();
                    opt.inSampleSize = 2;
                    Bitmap bMap = BitmapFactory.decodeStream(buf,null, opt );
                    imageview.setImageBitmap(bMap);
                }
                catch(Exception e2){
                    Log.d("Error", e.toString());
                    Log.d("File I/O", "File " + item.getImage() + ".jpg not found trying to download the file");
                }

            }
        }
        imageview.setTag("min");

        imageview.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
            }
        });
    }

	@Override
	public void onResume() {
		super.onResume();

		if (mMap == null) {
			init();
		}
	}

}
