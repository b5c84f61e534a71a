/*
 * Shows an offline map of the travel item passed in the launching intent, with a marker for each
 * located item of the content categories that item lists. onCreate reads the intent extras and
 * calls init. init builds the map view in initMap and then posts marker loading and clustering to
 * the UI thread. The tile source is an archive in app storage if present, otherwise a Mapsforge
 * file on external storage. loadAllWithLocation fills aPois with one list per category and builds
 * the filter state in sorts, selectionMapping and _selections. The filter dialog edits
 * _selections, and its OK button rebuilds the overlays through initRefresh, which reloads without
 * resetting that filter state.
 */
package com.wellatix.android.guide;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.res.Resources;
import android.graphics.Bitmap;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.Drawable;
import android.os.Bundle;
import android.os.Environment;
import android.util.Log;
import android.view.Menu;
import android.view.MenuInflater;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewStub;
import android.view.Window;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.wellatix.android.guide.gttg.TTG_App;
import com.wellatix.android.guide.helper.FooterHelper;
import com.wellatix.android.guide.helper.MyInfoWindow;
import com.wellatix.android.guide.helper.MyRadiusMarkerClusterer;
import com.wellatix.android.guide.map.offmaps.BalloonItemizedOverlay;
import com.wellatix.android.guide.map.offmaps.MapsforgeOSMTileSource;
import com.wellatix.android.guide.map.offmaps.PoiItemizedOverlay;
import com.wellatix.android.guide.map.offmaps.RoutePathOverlay;
import com.wellatix.android.guide.map.offmaps.TileSourceOff;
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

import org.osmdroid.ResourceProxy;
import org.osmdroid.api.IGeoPoint;
import org.osmdroid.bonuspack.overlays.Marker;
import org.osmdroid.tileprovider.tilesource.BitmapTileSourceBase;
import org.osmdroid.tileprovider.tilesource.ITileSource;
import org.osmdroid.util.BoundingBoxE6;
import org.osmdroid.util.GeoPoint;
import org.osmdroid.views.MapView;
import org.osmdroid.views.overlay.Overlay;
import org.osmdroid.views.overlay.OverlayItem;
import org.osmdroid.views.overlay.PathOverlay;
import org.osmdroid.views.overlay.mylocation.MyLocationNewOverlay;

/**
 * Acts as click listener for the footer filter button through onClick(View), and for the filter
 * dialog's list and OK button through the two DialogInterface callbacks.
 */
public class PoiMapActivityOffline extends OpenStreetMapActivity implements
		View.OnClickListener, DialogInterface.OnClickListener, DialogInterface.OnMultiChoiceClickListener {
	private static final int MENU_MYLOCATION = 1;
	private static final int MENU_POILOCATION = 2;
	private MenuItem filter_menuItem;

	/**
	 * Holds the last non-empty overlay added by initPois or initPoisRefresh. showPoiLocation
	 * centers on its first item, and zoomToAll hands over to it when the bounding-box fit ends at
	 * zoom 0.
	 */
	private PoiItemizedOverlay mPoiLocation;
	private MyLocationNewOverlay mMyLocation;
	View footerView;
	BitmapTileSourceBase aOffmapSource;
	private MapView aMapView;
	/**
	 * Holds one list per entry of mPoiContent.getContents(), at the same index, with only the
	 * items that have a location. It is a single list when the item has no resolvable contents. It
	 * stays null until the first load, and zoomToAll then centers on the lage content instead.
	 */
	private List<TravelItem> aPois[];
	private TravelItem mPoiContent;
	/**
	 * Holds one checked flag per filter label in sorts, at the same index. Only
	 * loadAllWithLocation rebuilds it; the filter dialog edits it in place.
	 */
	boolean[] _selections;
	private boolean singleSelect = false;
	PathOverlay aPathOverlay;
	private ITileSource renderer_;
	/**
	 * Holds the filter labels, one for each category that has an intro item, taken from that
	 * item's first type or else its headline.
	 */
	private Vector<String> sorts;
	/**
	 * Maps a label index to its category index in aPois, so selectionMapping.indexOf(i) finds the
	 * _selections slot of category i.
	 */
	private Vector<Integer> selectionMapping;
	private int singleChoiceChoosed;
	/**
	 * Taken while overlays are built or re-added, on top of the activity lock held by the
	 * synchronized methods.
	 */
	private Object Monitor = new Object();
	private MyRadiusMarkerClusterer aPoiOverlay;
	private MyInfoWindow mMyInfoWindow;
	private double bounds[] = { 1.694, 104.241, 1.032, 103.429 };

	/**
	 * Sets the zoom range for the tile archive; showPoint and the cluster fit also use minZoom.
	 * isOffmap may overwrite both values before the tile source is created.
	 */
	private int maxZoom = 17;
	private int minZoom = 9;
	private boolean showFilter = false;
	private boolean addMyGuide = true;


	/** Called when the activity will start interacting with the user. */
	@Override
	protected void onResume() {
		// Re-enables the location updates that onPause switches off; following is not turned back
		// on.
		Log.d("PoiMapActivityOffline", "Offmap activity onResume");
		if (mMyLocation != null)
			mMyLocation.enableMyLocation();
		super.onResume();
	}
	/**
	 * Releases the tile cache, tile provider, path and overlays while aMapView is still set, since
	 * each of these calls dereferences it. Location updates are stopped after that.
	 */
	@Override
	protected void onDestroy() {
		Log.d("PoiMapActivityOffline", "Offmap activity onDestroy");
		aMapView.getTileProvider().clearTileCache();
		Log.d("PoiMapActivityOffline", "Offmap activity onDestroy - clearTileCache");
		aMapView.getTileProvider().detach();
		if(aPathOverlay!=null){
			aPathOverlay.clearPath();
			aPathOverlay=null;
		}
		aMapView.getOverlays().clear();
		if(aOffmapSource!=null){
			aOffmapSource = null;
		}
		aMapView = null;
		System.gc();

		if (mMyLocation != null){
			mMyLocation.disableMyLocation();
			mMyLocation.disableFollowLocation();
		}
		else
			Log.d("TDG", "mMyLocation is null");

		super.onDestroy();
	}

	/**
	 * Stops location updates and following while the activity is not in the foreground.
	 */
	@Override
	protected void onPause() {
		if (mMyLocation != null){
			mMyLocation.disableMyLocation();
			mMyLocation.disableFollowLocation();
		}
		else
			Log.d("TOC", "mMyLocation is null");
		super.onPause();
	}

	/**
	 * requestWindowFeature only takes effect before content is set, so both feature requests come
	 * before init and its setContentView. Precondition: the intent carries a TravelItem under
	 * tlc.travelitem.
	 */
	@Override
	public void onCreate(Bundle pIcicle) {
		super.onCreate(pIcicle);
		Log.d("PoiMapActivityOffline", "Offmap activity onCreate");
		if(getString(R.string.hide_title).equals("yes") )
			requestWindowFeature(Window.FEATURE_NO_TITLE);
			


		Bundle aBundle = getIntent().getExtras();
		mPoiContent = (TravelItem) aBundle.get("tlc.travelitem");
		showFilter = aBundle.getBoolean("show_filter");
		addMyGuide = aBundle.getBoolean("addMyGuide", true);

		// A use_myguide string resource of "false" overrides the intent extra and hides the
		// add-to-my-guide menu entry.
		if(getString(R.string.use_myguide).equalsIgnoreCase("false")){
			addMyGuide = false;
		}

		
		requestWindowFeature(Window.FEATURE_INDETERMINATE_PROGRESS);
		setTitle(R.string.m_desc_maps);
		// A first type of "single" limits the filter to one category at a time.
		// loadAllWithLocation then checks only the first label, and the dialog offers radio
		// choices.
		if (mPoiContent.getTypes() != null
				&& mPoiContent.getTypes()[0] != null
				&& mPoiContent.getTypes()[0].equals("single")) {
			singleSelect = true;
		}
		// Without a title (hide_title "yes") the window has no action bar.
		if (getActionBar() != null) {
			getActionBar().setHomeButtonEnabled(true);
			getActionBar().setDisplayHomeAsUpEnabled(true);
		}
		Log.d("PoiMapActivityOffline", "Offmap activity onCreate-ende");
		init();

	}

	protected boolean isRouteDisplayed() {
		return false;
	}

	/**
	 * Hides the filter entry in every case and gives the map settings entry the offline-map icon.
	 * The add-to-my-guide entry is shown only when addMyGuide is true.
	 */
	@Override
	public boolean onCreateOptionsMenu(Menu menu) {
		MenuInflater inflater = getMenuInflater();
		inflater.inflate(R.menu.menu_poi_map, menu);

		MenuItem filterItem = menu.findItem(R.id.menu_filter);
		filterItem.setVisible(false);

		menu.findItem(R.id.menu_map_settings).setIcon(getResources().getDrawable(R.drawable.navi_map_offline));
		
		if(!addMyGuide){
			menu.findItem(R.id.action_bar_add_myguide).setVisible(false);;
		}
		
		return super.onCreateOptionsMenu(menu);
	}

	/**
	 * Each branch starts an activity or moves the map, and the item is then still passed to the
	 * superclass, whose result is returned. A failure to start the new-my-guide screen is only
	 * printed.
	 */
	@Override
	public boolean onOptionsItemSelected(MenuItem item) {
		// Handle item selection
		if(item.getItemId()==R.id.menu_map_settings){
			Intent aIntent = new Intent(this, OfflineSettingsActivity.class);
			startActivity(aIntent);
		}else if(item.getItemId()==R.id.menu_zoom_to_all){
			zoomToAll();
		}else if(item.getItemId()==R.id.action_bar_add_myguide){
			try{
				Intent aIntent = new Intent(this, MyGuideNewActivity.class);
		
				// The new entry's category is the content string of the item shown on this map.
				aIntent.putExtra("myguide.category", mPoiContent.getContent());
				startActivity(aIntent);
			}catch (Exception e) {
				 e.printStackTrace();
			}

		}
		

		return super.onOptionsItemSelected(item);
	}

	/**
	 * Sets the layout and builds the map synchronously. It then starts a thread whose only work is
	 * to post POI loading back with runOnUiThread. Markers are therefore loaded and clustered on
	 * the UI thread in a later message, while the progress spinner is visible.
	 */
	void init() {
		Log.d("PoiMapActivityOffline", "Offmap activity init-start");
		setProgressBarIndeterminateVisibility(true);
		setContentView(R.layout.map_main_off);

		findViewById(R.id.btn_offline_map).setVisibility(View.GONE);

		initMap();
		Log.d("PoiMapActivityOffline", "Offmap activity init-start-thread");
		Thread thread = new Thread(new Runnable() {
			@Override
			public void run() {
				runOnUiThread(new Runnable() {
					@Override
					public void run() {
						initPOIs_cluster();
						// aPoiOverlay here is the clusterer field created by initPOIs_cluster, not
						// the local overlays of initPois; minZoom is passed to its fit.
						aPoiOverlay.zoomToAll(aMapView,minZoom);
						setProgressBarIndeterminateVisibility(false);
					}
				});
			}
		}, "Loading and calculate");
		thread.start();
		Log.d("PoiMapActivityOffline", "Offmap activity init-ende");
	}

	/**
	 * Runs after the filter dialog's OK. Open balloons are closed, then every overlay is dropped,
	 * including the clusterer and any path. The posted work rebuilds one overlay per selected
	 * category and refits the view. Precondition: footerView must have been set by initFooter,
	 * because changeFilterIcon looks up the filter button in it.
	 */
	void initRefresh() {
		List<Overlay> overlays = aMapView.getOverlays();
		for (Overlay o : overlays) {
			if (o instanceof BalloonItemizedOverlay) {
				((BalloonItemizedOverlay) o).hideBalloon();
			}
		}
		aMapView.getOverlays().clear();
		// Clearing also removed the location overlay, so it is re-added first and is drawn beneath
		// the POI overlays.
		aMapView.getOverlays().add(mMyLocation);
		changeFilterIcon(this, footerView);
		setProgressBarIndeterminateVisibility(true);
		Thread thread = new Thread(new Runnable() {
			@Override
			public void run() {
				runOnUiThread(new Runnable() {
					@Override
					public void run() {
						initPoisRefresh();
						zoomToAll();
						setProgressBarIndeterminateVisibility(false);
					}
				});
			}
		}, "Loading and calculate");
		thread.start();
	}

	/**
	 * Inflates the footer stub, which can be done only once. It uses the filter footer only when
	 * the first content name resolves to a resource and there are more than two contents;
	 * otherwise it uses the plain text footer. For example, two resolvable contents still get the
	 * text footer. The footer text shows the window title, and the view is kept in footerView.
	 */
	void initFooter() {
		View aView = null;
		ViewStub aViewStub = (ViewStub) findViewById(R.id.footer_stub);
		if (mPoiContent.getContents() != null) {
			int aResId = SearchItems.getResourceIdentifier(getResources(),
					mPoiContent.getContents()[0], getPackageName());
			Log.d("dsf", "fsda" + mPoiContent.getContents().length);
			if (aResId != 0 && mPoiContent.getContents().length > 2) {
				aViewStub.setLayoutResource(R.layout.footer_map_filter);
				aView = aViewStub.inflate();
				initFilter(this, aView);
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
	 * Builds a path overlay from the repository route. Each entry is "latitude,longitude" in
	 * degrees, scaled to microdegrees: "1.5,103.8" becomes 1500000 and 103800000. Malformed
	 * entries throw. The overlay is kept in aPathOverlay for initRouteRefresh and onDestroy.
	 */
	synchronized void initRoute() {
		synchronized (Monitor) {
			String[] aPaths = RoutePathRepository.getFullRoute(getResources());
			List<GeoPoint> aGeoPints = new ArrayList<GeoPoint>(10);
			aPathOverlay = new RoutePathOverlay(getResources().getColor(
					R.color.path_color), this);
			for (int i = 0; i < aPaths.length; i++) {
				String[] aPathArray = aPaths[i].split(",");
				GeoPoint aGeoPoint = new GeoPoint((int) (new Double(
						aPathArray[0]) * 1E6),
						(int) (new Double(aPathArray[1]) * 1E6));
				aGeoPints.add(aGeoPoint);
				aPathOverlay.addPoint(aGeoPoint);
			}
			aMapView.getOverlays().add(aPathOverlay);

		}
	}

	/**
	 * Re-adds the overlay built by initRoute, so initRoute must have run first.
	 */
	synchronized void initRouteRefresh() {
		synchronized (Monitor) {
			aMapView.getOverlays().add(aPathOverlay);
		}
	}

	/**
	 * Chooses the tile source by whether <contentcode>/offmaps_tiles.tlc exists in the app's files
	 * directory. If it exists, isOffmap runs first, so its zoom values reach the TileSourceOff
	 * constructor and setCustomZoomLevels. Otherwise a Mapsforge source reads
	 * android_map_<code>.map from the map_dir folder on external storage, using the text size from
	 * app properties.
	 */
	void initMap() {
		LinearLayout rl = (LinearLayout) findViewById(R.id.map_layout);
		TmMapView mapView = new TmMapView(this,getClass().getName());
		String filename1 = TTG_App.loadProp(this, TTG_App.PROP_CONTENTCODE) + "/offmaps_tiles.tlc";

		if (new File(getFilesDir(), filename1).exists()) {
			isOffmap();
			aOffmapSource = new TileSourceOff("Mapnik",
					ResourceProxy.string.mapnik, minZoom, maxZoom, 256, ".png");
			mapView.setTileSource(aOffmapSource);
			mapView.setCustomZoomLevels(minZoom, maxZoom);
		} else {
			File mapFile = new File(Environment.getExternalStorageDirectory()
					+ "/"+getString(R.string.map_dir)+"/android_map_"
					+ TravelContentRepository.getCode(this) + ".map");
			Log.d("PoiMapActivityOffline", "Offline: mapFile "
					+ mapFile.getAbsolutePath() + ", " + mapFile.exists());

			String offmap_textsize = TTG_App.loadProp(this, TTG_App.PROP_OFFMAP_TEXTSIZE);
			MapsforgeOSMTileSource tileSource = new MapsforgeOSMTileSource("Sample-Mapsforge", offmap_textsize);
			tileSource.setMapFile(mapFile.getAbsolutePath());
			mapView.setTileSource(tileSource);
		}

		ImageView offline = (ImageView) findViewById(R.id.btn_online_map);
		offline.setVisibility(View.GONE);

		// The map starts at zoom 12; init's posted work later refits the view to the markers.
		mapView.setBuiltInZoomControls(true);
		mapView.getController().setZoom(12);
		mapView.setMultiTouchControls(true);
		mMyLocation = new MyLocationNewOverlay(this, mapView);
		mapView.getOverlays().add(mMyLocation);
		mMyLocation.enableMyLocation();
		aMapView = mapView;
		rl.addView(mapView, new RelativeLayout.LayoutParams(
				RelativeLayout.LayoutParams.FILL_PARENT,
				RelativeLayout.LayoutParams.FILL_PARENT));
	}

	/**
	 * Builds one PoiItemizedOverlay per category of aPois and skips any category whose filter
	 * label is unchecked. The icon lookup order is: the item's icon name, the same name without
	 * "_<language>", "pinn_" plus the source file, the same without the language suffix, and
	 * finally "marker". Example: icon pinn_hotels_de under a German locale tries pinn_hotels_de
	 * and then pinn_hotels.
	 */
	synchronized void initPois() {
		synchronized (Monitor) {
			Drawable aDefaultMarker = getResources().getDrawable(
					R.drawable.marker);
			aDefaultMarker.setDither(true);
			aDefaultMarker.setAlpha(200);
			aPois = loadAllWithLocation(getResources());
			for (int i = 0; i < aPois.length; i++) {
				// A lone item (one list of size one) is never skipped. An indexOf result of -1
				// means the category had no intro item, so no label governs it and it is always
				// drawn.
				if ((aPois.length != 1 || aPois[0].size() != 1)
						&& selectionMapping.indexOf(new Integer(i)) != -1
						&& !_selections[selectionMapping.indexOf(new Integer(i))])
					continue;
				int aIdentifier;
				if (aPois[i].size() > 0 && aPois[i].get(0).getIcon() != null) {
					aIdentifier = getApplicationContext().getResources().getIdentifier(
							aPois[i].get(0).getIcon(), "drawable", getPackageName());
					if (aIdentifier == 0) {
						String locale = Locale.getDefault().getLanguage();
						aIdentifier = getApplicationContext().getResources().getIdentifier(
								aPois[i].get(0).getIcon().replace("_" + locale, ""),
								"drawable", getPackageName());
					}
					if (aIdentifier == 0 && aPois[i] != null && aPois[i].get(0) != null
							&& aPois[i].get(0).getSourceFile() != null) {
						aIdentifier = getApplicationContext().getResources().getIdentifier(
								"pinn_" + aPois[i].get(0).getSourceFile(),
								"drawable", getPackageName());
					}
					if (aIdentifier == 0) {
						String locale = Locale.getDefault().getLanguage();
						aIdentifier = getApplicationContext()
								.getResources()
								.getIdentifier(
										"pinn_"
												+ aPois[i].get(0).getSourceFile()
														.replace("_" + locale, ""),
										"drawable", getPackageName());
					}
				} else {
					aIdentifier = 0;
				}
				if (aIdentifier == 0) {
					aIdentifier = getApplicationContext().getResources().getIdentifier(
							"marker", "drawable", getPackageName());
				}
				PoiItemizedOverlay aPoiOverlay;
				if (aIdentifier != 0) {
					Drawable aMarker = getApplicationContext().getResources().getDrawable(
							aIdentifier);
					aMarker.setDither(true);
					aMarker.setAlpha(200);
					aPoiOverlay = new PoiItemizedOverlay(this, aMarker,
							aMapView, aPois[i], mResourceProxy);
				} else {
					aPoiOverlay = new PoiItemizedOverlay(this, aDefaultMarker,
							aMapView, aPois[i], mResourceProxy);
				}

				// The balloon offset comes from the default marker's bounds, whichever icon the
				// overlay received.
				aPoiOverlay.setBalloonBottomOffset(aDefaultMarker.getBounds()
						.height());
				// After the loop, mPoiLocation holds the last non-empty overlay that was added.
				if (aPoiOverlay != null && aPoiOverlay.size() > 0) {
					mPoiLocation = aPoiOverlay;
				}
				aMapView.getOverlays().add(aPoiOverlay);
			}
		}
	}

	/**
	 * Puts every located item of every category into one clusterer with radius 150 and a single
	 * shared info window; the filter selections are not consulted. The clusterer is added to the
	 * map before its markers are filled in, and invalidate then redraws. Each category gets one
	 * icon drawable shared by all its markers.
	 */
	private void initPOIs_cluster() {
		aPois = this.loadAllWithLocation(getResources());
		Drawable aDefaultMarker = getResources().getDrawable(R.drawable.marker);
		aDefaultMarker.setDither(true);
		Drawable aMarker;

		if (aPois != null) {

			mMyInfoWindow = new MyInfoWindow(R.layout.balloon_map_overlay,
					aMapView,this);
			aPoiOverlay = new MyRadiusMarkerClusterer(this, mMyInfoWindow);
			aPoiOverlay.setRadius(150);

			Drawable clusterIconD = getResources().getDrawable(
					R.drawable.marker_cluster);
			Bitmap clusterIcon = ((BitmapDrawable) clusterIconD).getBitmap();
			aPoiOverlay.setIcon(clusterIcon);
			aMapView.getOverlays().add(aPoiOverlay);

			for (int y = 0; y < aPois.length; y++) {
				if (aPois[y].size() > 0) {

					// loadAllWithLocation has already set these icons to pinn_<resource>. The
					// first lookup therefore tries pinn_pinn_<resource>, the second tries the
					// stored name, and pinn_default is the last resort. getIdentifier reports a
					// missing resource as 0.
					String pinnName = aPois[y].get(0).getIcon();

					int aIdentifier = getApplicationContext().getResources().getIdentifier(
							"pinn_" + pinnName, "drawable", getPackageName());
					if (aIdentifier == -1 || aIdentifier == 0) {
						aIdentifier = getApplicationContext().getResources().getIdentifier(
								pinnName, "drawable", getPackageName());

					}
					if (aIdentifier == -1 || aIdentifier == 0) {
						Log.e("VectorMaps", "pinn not found pinn_" + pinnName);
						aIdentifier = getApplicationContext().getResources().getIdentifier(
								"pinn_default", "drawable", getPackageName());
					}
					aMarker = getApplicationContext().getResources().getDrawable(aIdentifier);

					for (int i = 0; i < aPois[y].size(); i++) {
						Marker poiMarker = new Marker(aMapView);
						TravelItem currentItem = aPois[y].get(i);
						// These coordinates are degrees passed as doubles, unlike the microdegree
						// ints used for the route and lage points.
						GeoPoint geo = new GeoPoint(currentItem.getLatitude(),
								currentItem.getLongitude());
						poiMarker.setPosition(geo);
						poiMarker.setIcon(aMarker);
						poiMarker.setTitle(currentItem.getHeadline());
						poiMarker.setSnippet(currentItem.getCat());
						// The marker carries its TravelItem so the info window can reach the full
						// item.
						poiMarker.setRelatedObject(currentItem);
						poiMarker.setInfoWindow(mMyInfoWindow);
						aPoiOverlay.add(poiMarker);
					}
				}
			}

			aMapView.invalidate();
		}

	}

	/**
	 * Builds the same per-category overlays as initPois but loads through
	 * loadAllWithLocationRefresh, so the user's filter choices are kept. Unlike initPois, a lone
	 * item is also subject to the filter. It relies on selectionMapping and _selections from an
	 * earlier loadAllWithLocation.
	 */
	synchronized void initPoisRefresh() {
		synchronized (Monitor) {
			Drawable aDefaultMarker = getResources().getDrawable(
					R.drawable.marker);
			aDefaultMarker.setDither(true);
			aDefaultMarker.setAlpha(200);
			aPois = loadAllWithLocationRefresh(getResources());
			for (int i = 0; i < aPois.length; i++) {
				if (selectionMapping.indexOf(new Integer(i)) != -1
						&& !_selections[selectionMapping.indexOf(new Integer(i))])
					continue;
				int aIdentifier;
				if (aPois[i].size() > 0) {
					aIdentifier = getApplicationContext().getResources().getIdentifier(
							aPois[i].get(0).getIcon(), "drawable", getPackageName());
					if (aIdentifier == 0) {
						String locale = Locale.getDefault().getLanguage();
						aIdentifier = getApplicationContext().getResources().getIdentifier(
								aPois[i].get(0).getIcon().replace("_" + locale, ""),
								"drawable", getPackageName());
					}
					if (aIdentifier == 0 && aPois[i] != null && aPois[i].get(0) != null
							&& aPois[i].get(0).getSourceFile() != null) {
						aIdentifier = getApplicationContext().getResources().getIdentifier(
								"pinn_" + aPois[i].get(0).getSourceFile(),
								"drawable", getPackageName());
					}
					if (aIdentifier == 0) {
						String locale = Locale.getDefault().getLanguage();
						aIdentifier = getApplicationContext()
								.getResources()
								.getIdentifier(
										"pinn_"
												+ aPois[i].get(0).getSourceFile()
														.replace("_" + locale, ""),
										"drawable", getPackageName());
					}
				} else {
					aIdentifier = 0;
				}
				if (aIdentifier == 0) {
					aIdentifier = getApplicationContext().getResources().getIdentifier(
							"marker", "drawable", getPackageName());
				}
				PoiItemizedOverlay aPoiOverlay;
				if (aIdentifier != 0) {
					Drawable aMarker = getApplicationContext().getResources().getDrawable(
							aIdentifier);
					aMarker.setDither(true);
					aMarker.setAlpha(200);
					aPoiOverlay = new PoiItemizedOverlay(this, aMarker,
							aMapView, aPois[i], mResourceProxy);
				} else {
					aPoiOverlay = new PoiItemizedOverlay(this, aDefaultMarker,
							aMapView, aPois[i], mResourceProxy);
				}

				aPoiOverlay.setBalloonBottomOffset(aDefaultMarker.getBounds()
						.height());
				if (aPoiOverlay != null && aPoiOverlay.size() > 0) {
					mPoiLocation = aPoiOverlay;
				}
				aMapView.getOverlays().add(aPoiOverlay);
			}
		}
	}

	/**
	 * Does nothing until the location overlay has a fix.
	 */
	void showMyLocation() {
		GeoPoint aMyLocation = mMyLocation.getMyLocation();
		if (aMyLocation != null) {
			showPoint(aMyLocation);
		}
	}

	/**
	 * Centers on the first item of mPoiLocation. With no such overlay or point, it reads the first
	 * item of the raw lage resource and converts its degrees to microdegrees. Any failure reading
	 * lage is only printed and the view stays where it was.
	 */
	synchronized void showPoiLocation() {
		if (mPoiLocation != null && mPoiLocation.size() != 0 && mPoiLocation.getItem(0).getPoint() != null) {
			OverlayItem aFirstPoi = mPoiLocation.getItem(0);
			if (aFirstPoi != null) {
				IGeoPoint aPoiLocation = aFirstPoi.getPoint();
				if (aPoiLocation != null) {
					showPoint(aPoiLocation);
				}
			}
		}else{
			Log.d("showPoiLocation", "showPoiLocation mPoiLocation is empty, use lage");
			TravelItem lageItem =null;
			try{
				lageItem = TravelContentRepository.readContent(getResources(), R.raw.lage, null).getTravelItems().get(0);
				GeoPoint aGeoPoint = new GeoPoint((int) (lageItem.getLatitude() * 1E6), (int) (lageItem.getLongitude() * 1E6));
				showPoint(aGeoPoint);
			}catch (Exception e) {
				e.printStackTrace();
			}
			
		}
	}

	/**
	 * With nothing loaded, centers on the first item of lage.tlc at zoom 10. Otherwise it fits the
	 * bounding box of items whose latitude and longitude are non-null and non-zero, so an item
	 * exactly on the equator or prime meridian is ignored. If no item qualifies, the view is left
	 * unchanged.
	 */
	private void zoomToAll() {
		if(aPois==null){
			TravelItem lageItem = null;
			try {
				lageItem = TravelContentRepository.readContent(this, "lage.tlc").getTravelItems().get(0);
			} catch (Exception e) {
				e.printStackTrace();
			}
			GeoPoint aGeoPoint = new GeoPoint((int) (lageItem.getLatitude() * 1E6), (int) (lageItem.getLongitude() * 1E6));
			aMapView.getController().setCenter(aGeoPoint);
			aMapView.getController().setZoom(10);
			return;
		}
		// The minimums start at MAX_VALUE and the maximums at -MAX_VALUE, so the first qualifying
		// item sets all four. Values still at these extremes mean no item qualified.
		Double minLatitude = Double.MAX_VALUE, maxLatitude = -Double.MAX_VALUE, minLongitude = Double.MAX_VALUE, maxLongitude = -Double.MAX_VALUE;
		for (int j = 0; j < aPois.length; j++) {
			for (int i = 0; i < aPois[j].size(); i++) {
				if (aPois[j].get(i).getLatitude() != null
						&& aPois[j].get(i).getLongitude() != null
						&& aPois[j].get(i).getLatitude() !=  0.0
						&& aPois[j].get(i).getLongitude() != 0.0) {
					minLatitude = Math
							.min(minLatitude, aPois[j].get(i).getLatitude());
					minLongitude = Math.min(minLongitude, aPois[j].get(i)
							.getLongitude());
					maxLatitude = Math
							.max(maxLatitude, aPois[j].get(i).getLatitude());
					maxLongitude = Math.max(maxLongitude, aPois[j].get(i)
							.getLongitude());
				}
			}
		}
		int oldZoomLevel = 100;
		if (minLatitude != Double.MAX_VALUE
				&& minLongitude != Double.MAX_VALUE
				&& maxLatitude != -Double.MAX_VALUE
				&& maxLongitude != -Double.MAX_VALUE) {
			// With a single item the minimum and maximum are equal, so the view centers on that
			// item at zoom 14.
			if (aPois.length == 1 && aPois[0].size() == 1) {
				aMapView.getController().setCenter(
						new GeoPoint(maxLatitude, maxLongitude));
				aMapView.getController().setZoom(14);
			} else {
				// Starting from 100, the loop repeats zoomToBoundingBox until two successive
				// readings of the zoom level agree. A final level of 0 hands the fit to
				// mPoiLocation with minZoom.
				while (oldZoomLevel != aMapView.getZoomLevel()) {
					oldZoomLevel = aMapView.getZoomLevel();
					aMapView.zoomToBoundingBox(new BoundingBoxE6(maxLatitude,
							maxLongitude, minLatitude, minLongitude));
				}
				if(oldZoomLevel==0){
					mPoiLocation.zoomToAll(minZoom);
				}
			}
		}
	}

	/**
	 * Centers on the point and sets the zoom to minZoom, the farthest-out level of the configured
	 * range.
	 */
	void showPoint(IGeoPoint pGeoPoint) {
		Log.d("OfflineMaps",
				"Offmaps navigate to: " + pGeoPoint.getLatitudeE6() + " "
						+ pGeoPoint.getLongitudeE6());
		aMapView.getController().setCenter(pGeoPoint);

		aMapView.getController().setZoom(minZoom);
	}

	/**
	 * When the first content name resolves, reads each category from <lowercased name>.tlc, keeps
	 * the located items and sets their icon to pinn_<name>. Names that do not resolve leave an
	 * empty list at their index. Otherwise the result is one list holding mPoiContent if it has a
	 * location. Any exception yields one empty list.
	 */
	private synchronized List<TravelItem>[] loadAllWithLocation(
			Resources pResources) {
		List<TravelItem> aLocationAwareItems[];
		try {
			if (mPoiContent.getContents() != null) {
				int aResId = SearchItems.getResourceIdentifier(getResources(),
						mPoiContent.getContents()[0], getPackageName());
				if (aResId != 0) {
					String[] aPoiResources = mPoiContent.getContents();
					aLocationAwareItems = new List[aPoiResources.length];
					sorts = new Vector<String>();
					selectionMapping = new Vector<Integer>();
					for (int i = 0; i < aPoiResources.length; ++i) {
						String aResourceName = aPoiResources[i];
						aLocationAwareItems[i] = Collections
								.synchronizedList(new ArrayList<TravelItem>());
						int aResourceId = SearchItems.getResourceIdentifier(
								pResources, aResourceName, getPackageName());
						if (aResourceId != 0) {
							TravelContent aTravelContent = TravelContentRepository
									.readContent(getApplicationContext(),
											aResourceName.toLowerCase()
													+ ".tlc", null);
							List<TravelItem> aTravelItems = Collections
									.synchronizedList(aTravelContent
											.getTravelItems());
							TravelItem introItem = aTravelContent
									.getIntroItem();
							if (introItem != null) {
								if (introItem.getTypes() != null
										&& introItem.getTypes().length > 0) {
									sorts.add(introItem.getTypes()[0]);
								} else if (introItem.getHeadline() != null) {
									sorts.add(introItem.getHeadline());
								}
								// Example: contents [a, b, c] with intro labels A and C, and no
								// intro item for b, give sorts [A, C] and selectionMapping [0, 2].
								// Category 2 is then governed by _selections[1], and category 1 by
								// no label.
								selectionMapping.add(new Integer(i));
							}
							for (TravelItem aTravelItem : aTravelItems) {
								if (aTravelItem.hasLocation()) {
									aTravelItem.setIcon("pinn_"
											+ aResourceName);
									aLocationAwareItems[i].add(aTravelItem);
								}

							}
						}
					}
					// Resets the selections on every call: all labels are checked, or only the
					// first one under singleSelect.
					_selections = new boolean[sorts.size()];
					for (int y = 0; y < _selections.length; y++) {
						if (!singleSelect) {
							_selections[y] = true;
						} else {
							if (y == 0)
								_selections[y] = true;
							else
								_selections[y] = false;
						}
					}
					return aLocationAwareItems;
				}
			}
			aLocationAwareItems = new List[] { new ArrayList<TravelItem>() };
			if (mPoiContent.hasLocation()) {
				mPoiContent.setIcon("pinn_" + mPoiContent.getIcon());
				aLocationAwareItems[0].add(mPoiContent);
			}

		} catch (Exception ex) {
			Log.e(getClass().getName(), "failed to load around resources", ex);
			aLocationAwareItems = new List[] { new ArrayList<TravelItem>() };
		}
		return aLocationAwareItems;
	}

	/**
	 * Reloads the same categories as loadAllWithLocation but leaves sorts, selectionMapping and
	 * _selections untouched. It also skips the check that the first content name resolves; only
	 * the per-name check decides which lists stay empty.
	 */
	private synchronized List<TravelItem>[] loadAllWithLocationRefresh(
			Resources pResources) {
		List<TravelItem> aLocationAwareItems[];
		try {
			if (mPoiContent.getContents() != null) {
				String[] aPoiResources = mPoiContent.getContents();
				aLocationAwareItems = new List[aPoiResources.length];
				for (int i = 0; i < aPoiResources.length; ++i) {
					String aResourceName = aPoiResources[i];
					aLocationAwareItems[i] = Collections
							.synchronizedList(new ArrayList<TravelItem>());
					int aResourceId = SearchItems.getResourceIdentifier(
							pResources, aResourceName, getPackageName());
					if (aResourceId != 0) {
						TravelContent aTravelContent = TravelContentRepository
								.readContent(getApplicationContext(),
										aResourceName.toLowerCase() + ".tlc", null);
						List<TravelItem> aTravelItems = Collections
								.synchronizedList(aTravelContent
										.getTravelItems());

						for (TravelItem aTravelItem : aTravelItems) {
							if (aTravelItem.hasLocation()) {
								aTravelItem.setIcon("pinn_" + aResourceName);
								aLocationAwareItems[i].add(aTravelItem);
							}

						}
					}
				}
				return aLocationAwareItems;
			}
			aLocationAwareItems = new List[] { new ArrayList<TravelItem>() };
			if (mPoiContent.hasLocation()) {
				mPoiContent.setIcon("pinn_" + mPoiContent.getIcon());
				aLocationAwareItems[0].add(mPoiContent);
			}

		} catch (Exception ex) {
			Log.e(getClass().getName(), "failed to load around resources", ex);
			aLocationAwareItems = new List[] { new ArrayList<TravelItem>() };
		}
		return aLocationAwareItems;
	}

	/**
	 * True only once the location overlay exists and has a fix.
	 */
	boolean isMyLocationAvailable() {
		return mMyLocation != null && mMyLocation.getMyLocation() != null;
	}

	/**
	 * Opens the filter dialog over the labels in sorts. Single-select mode preselects the first
	 * checked label, or label 0 if none is checked. Multi-select passes _selections itself, which
	 * the dialog updates as items are toggled.
	 */
	@Override
	public void onClick(View v) {
		AlertDialog.Builder builder = new AlertDialog.Builder(this).setTitle(
				getString(R.string.filter));
		String[] test = sorts.toArray(new String[sorts.size()]);
		if (singleSelect) {
			int y = 0;
			for (int i = 0; i < _selections.length; i++) {
				if (_selections[i]) {
					y = i;
					break;
				}
			}
			builder.setSingleChoiceItems(test, y, this);
		} else {
			builder.setMultiChoiceItems(test, _selections, this);
		}
		builder.setPositiveButton("OK", this);
		AlertDialog alert = builder.create();
		alert.show();
	}

	/**
	 * Shows the footer filter button and routes its clicks to onClick(View). The starting icon is
	 * filter_on in single-select mode, where only one label starts checked, and filter_off
	 * otherwise, where all labels start checked.
	 */
	private void initFilter(Activity pActivity, View pView) {
		View aPoiMap = pView.findViewById(R.id.button_filter);
		aPoiMap.setVisibility(View.VISIBLE);
		ImageButton aButton = (ImageButton) pView
				.findViewById(R.id.button_filter);
		int aIdentifier = 0;
		if (singleSelect) {
			aIdentifier = getApplicationContext().getResources().getIdentifier("filter_on",
					"drawable", getPackageName());
		} else {
			aIdentifier = getApplicationContext().getResources().getIdentifier("filter_off",
					"drawable", getPackageName());
		}
		Log.d("Identifier", " " + aIdentifier);
		aButton.setImageDrawable(getApplicationContext().getResources().getDrawable(aIdentifier));
		aButton.setOnClickListener(this);
		aPoiMap.setOnClickListener(this);
	}

	/**
	 * pView must contain the button_filter ImageButton, which only the filter footer layout from
	 * initFooter provides.
	 */
	private void changeFilterIcon(Activity pActivity, View pView) {
		boolean filter = false;
		// The "on" icon is shown on the footer's filter button (set up by initFilter) whenever at
		// least one category is unchecked.
		for (int i = 0; i < _selections.length; i++) {
			if (!_selections[i])
				filter = true;
		}
		if (filter) {
			int aIdentifier = getApplicationContext().getResources().getIdentifier("filter_on",
					"drawable", getPackageName());
			Log.d("Identifier", " " + aIdentifier);
			((ImageButton) pView.findViewById(R.id.button_filter)).setImageDrawable(getApplicationContext().getResources().getDrawable(aIdentifier));
		} else {
			int aIdentifier = getApplicationContext().getResources().getIdentifier("filter_off",
					"drawable", getPackageName());
			((ImageButton) pView.findViewById(R.id.button_filter)).setImageDrawable(getApplicationContext().getResources().getDrawable(aIdentifier));
		}

	}

	/**
	 * which is DialogInterface.BUTTON1, the positive button, for OK, and the item index for a
	 * single-choice click; multi-choice toggles go to the three-argument callback instead. A
	 * single-choice click makes that index the only checked label; for example, the third label
	 * gives [false, false, true, ...]. OK applies the selection through initRefresh.
	 */
	@Override
	public void onClick(DialogInterface dialog, int which) {
		Log.d("which", " " + which);
		if (which != DialogInterface.BUTTON1) {
			singleChoiceChoosed = which;
			for (int i = 0; i < _selections.length; i++) {
				_selections[i] = false;
			}
			_selections[singleChoiceChoosed] = true;
		} else {
			initRefresh();
		}
	}

	/**
	 * Nothing to do here: the dialog writes toggles straight into _selections.
	 */
	@Override
	public void onClick(DialogInterface dialog, int which, boolean isChecked) {
	}

	/**
	 * Only logs whether sing_test.sqlite exists under /sdcard/osmdroid; no state changes.
	 */
	void checkFiles() {
		String fileName = "sing_test.sqlite";
		File destinationFile = new File("/sdcard/osmdroid/" + fileName);
		if (destinationFile.exists())
			Log.e("checkFiles", "checkFiles sing_test.sqlite exists");
		else
			Log.e("checkFiles", "checkFiles sing_test.sqlite NOT exists");
	}
	
	/**
	 * Reads the isOffmap content and chooses a package item: item 0, replaced by item 1 and then
	 * item 2 when those exist and have a type, so the last typed item among the first three wins.
	 * Its contact data is "min#max"; for example, "10#16" sets minZoom 10 and maxZoom 16. Returns
	 * true whenever the content has items. A parse failure is printed and returns false, possibly
	 * after only minZoom was set.
	 */
	private boolean isOffmap() {
		try {
			TravelContent mTravelContent = TravelContentRepository.readContent(
					this, "isOffmap");
			if (mTravelContent != null
					&& mTravelContent.getTravelItems() != null
					&& mTravelContent.getTravelItems().size() != 0) {
				TravelItem aPackageItem = mTravelContent
						.getTravelItems().get(0);

				if (mTravelContent.getTravelItems().size() > 1
						&& mTravelContent.getTravelItems().get(1)
								.getType() != null)
					aPackageItem = mTravelContent.getTravelItems()
							.get(1);
				if (mTravelContent.getTravelItems().size() > 2
						&& mTravelContent.getTravelItems().get(2)
								.getType() != null)
					aPackageItem = mTravelContent.getTravelItems()
							.get(2);
				if (aPackageItem != null) {
					String[] aZommLevels = aPackageItem.getContactData()
							.split("#");
					minZoom = Integer.parseInt(aZommLevels[0]);
					maxZoom = Integer.parseInt(aZommLevels[1]);
					Log.d("PoiMapActivityOffline", "Offmap ZoomLevels: "+minZoom+"-"+maxZoom);
				} else {
					Toast.makeText(this, R.string.error_occurred,
							Toast.LENGTH_LONG).show();
				}
				return true;
			}
		} catch (Exception e) {
			e.printStackTrace();
		}
		return false;
	}
	/**
	 * Opens the offline settings screen, as onOfflineClick also does.
	 */
	public void onOnlineClick(View v) {
			
			Intent aIntent = new Intent(this, OfflineSettingsActivity.class);
			startActivity(aIntent);
		}

	public void onOfflineClick(View v) {
		Intent aIntent = new Intent(this, OfflineSettingsActivity.class);
		startActivity(aIntent);
	}

	public void onCenterClick(View v) {
		zoomToAll();
	}

	/**
	 * Builds the same filter dialog as onClick(View), for callers that have no view.
	 */
	public void showFilterDialog() {
		AlertDialog.Builder builder = new AlertDialog.Builder(this).setTitle(
				getString(R.string.filter));
		String[] test = sorts.toArray(new String[sorts.size()]);
		if (singleSelect) {
			int y = 0;
			for (int i = 0; i < _selections.length; i++) {
				if (_selections[i]) {
					y = i;
					break;
				}
			}
			builder.setSingleChoiceItems(test, y, this);
		} else {
			builder.setMultiChoiceItems(test, _selections, this);
		}
		builder.setPositiveButton("OK", this);
		AlertDialog alert = builder.create();
		alert.show();
	}

	public void onLocationClick(View v) {
		showMyLocation();
	}
}
