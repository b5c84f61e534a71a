/*
 * Offers the same point picking as the Google map version, but on an osmdroid map that can use
 * offline tiles. The starting point falls back from hard-coded coordinates to the first geo item
 * of "lage.tlc", and then to the incoming "lat"/"lon" extras. It is stored in p as integer
 * microdegrees. isOffmap reads the zoom range from packaged content and decides whether to install
 * a local tile archive or a Mapsforge map file. MapOverlay draws p as a marker and moves it on
 * single taps that do not follow a pinch. Confirm converts p back to degree strings.
 */
package com.wellatix.android.guide;

import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Canvas;
import android.graphics.Point;
import android.os.Bundle;
import android.os.Environment;
import android.util.Log;
import android.view.Menu;
import android.view.MenuInflater;
import android.view.MenuItem;
import android.view.MotionEvent;
import android.view.View;
import android.view.Window;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.Toast;

import com.wellatix.android.guide.gttg.TTG_App;
import com.wellatix.android.guide.map.offmaps.MapsforgeOSMTileSource;
import com.wellatix.android.guide.map.offmaps.TileSourceOff;
import com.wellatix.android.guide.map.offmaps.TmMapView;
import com.wellatix.android.guide.tlc.TravelContent;
import com.wellatix.android.guide.tlc.TravelContentRepository;
import com.wellatix.android.guide.tlc.TravelItem;

import java.io.File;
import java.util.List;

import org.osmdroid.ResourceProxy;
import org.osmdroid.api.IGeoPoint;
import org.osmdroid.api.IMapController;
import org.osmdroid.tileprovider.tilesource.BitmapTileSourceBase;
import org.osmdroid.util.GeoPoint;
import org.osmdroid.views.MapView;
import org.osmdroid.views.overlay.Overlay;
import org.osmdroid.views.overlay.mylocation.MyLocationNewOverlay;

public class SetLocationActivityOffline extends OpenStreetMapActivity {

	private MapView aMapView;

	BitmapTileSourceBase aOffmapSource;

	List<Overlay> listOfOverlays;

	MapOverlay mapOverlay;

	private MyLocationNewOverlay mMyLocation;

	/**
	 * The selected point in microdegrees; it is read by the overlay's draw and by confirm, and
	 * replaced on each accepted tap.
	 */
	GeoPoint p;

	private double[] bounds = { 1.694, 104.241, 1.032, 103.429 };
	/**
	 * Defaults that isOffmap may overwrite, so it has to run before the tile source at 251 is
	 * built with them.
	 */
	private int maxZoom = 16;
	private int minZoom = 10;

	/**
	 * Used only when "lage.tlc" cannot be read and no extras are supplied.
	 */
	String[] coordinates = new String[]{"51.8166", "8.6500" };

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		requestWindowFeature(Window.FEATURE_INDETERMINATE_PROGRESS);
		setTitle(R.string.m_desc_maps);
		setContentView(R.layout.setlocation_main_off);
		findViewById(R.id.btn_map_center).setVisibility(View.GONE);
		LinearLayout rl = (LinearLayout) findViewById(R.id.map_layout);

		TmMapView mapView = new TmMapView(this, getClass().getName());

		aMapView = mapView;

		aMapView.setBuiltInZoomControls(true);
		
	    aMapView.getController().setZoom(10);
				
		aMapView.setMultiTouchControls(true);
	
		double lat = Double.parseDouble(coordinates[0]);
		double lng = Double.parseDouble(coordinates[1]);
		
		try {
			TravelContent lageTlc = TravelContentRepository.readContent(getApplicationContext(), "lage.tlc");
			List<TravelItem> items = lageTlc.getGeoTravelItems();

			lat = items.get(0).getLatitude();
			lng = items.get(0).getLongitude();
			
		} catch (Exception e) {
			e.printStackTrace();
		}
		
		Bundle aBundle = getIntent().getExtras();
		// Same rule as the online picker: each extra must be text longer than one character to
		// override the default.
		if (aBundle != null && aBundle.get("lon") != null && ((String) aBundle.get("lon")).length() > 1
				&& aBundle.get("lat") != null && ((String) aBundle.get("lat")).length() > 1) {
			lat = Double.parseDouble((String) aBundle.get("lat"));
			lng = Double.parseDouble((String) aBundle.get("lon"));
		}
	
		// Scales degrees to microdegrees and truncates, for example 51.8166 becomes 51816600.
		p = new GeoPoint((int)(1E6 * lat), (int)(1E6 * lng));

		// Offline sources are installed only when the "isOffmap" content has at least one item;
		// otherwise the view keeps the tile source TmMapView was created with.
		if (isOffmap() == true) {
			
			String filename1 = TTG_App.loadProp(this, TTG_App.PROP_CONTENTCODE) + "/offmaps_tiles.tlc";
			File resultFile1 = new File(getFilesDir(), filename1);

			if (resultFile1.exists()) {

				// Serves 256-pixel .png tiles limited to the zoom range isOffmap read.
				aOffmapSource = new TileSourceOff("Mapnik", ResourceProxy.string.mapnik, minZoom, maxZoom, 256, ".png");

				mapView.setTileSource(aOffmapSource);

				mapView.setCustomZoomLevels(minZoom, maxZoom);
			}
			else {
				
				// A map file on external storage is preferred, with a file of the same name in the
				// app's private files used as the fallback.
				File mapFile = new File(Environment.getExternalStorageDirectory() + "/" + getString(R.string.map_dir)
						+ "/android_map_" + TravelContentRepository.getCode(this) + ".map");

				Log.d("PoiMapActivityOffline", "Offline: mapFile " + mapFile.getAbsolutePath() + ", " + mapFile.exists());

				String offmap_textsize = TTG_App.loadProp(this, TTG_App.PROP_OFFMAP_TEXTSIZE);

				MapsforgeOSMTileSource tileSource = new MapsforgeOSMTileSource("Wellatix-Mapsforge", offmap_textsize);

				if (mapFile.exists()) {
					tileSource.setMapFile(mapFile.getAbsolutePath());
				} else {
					String file = getApplicationContext().getFileStreamPath("android_map_" + TravelContentRepository.getCode(this) + ".map").getAbsolutePath(); 
					tileSource.setMapFile(file);
				}	
				mapView.setTileSource(tileSource);
			}
		}

		// Must run after aMapView is assigned, because init builds the location overlay and the
		// overlay list on it.
		init();
		rl.addView(mapView, new RelativeLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT,
				LinearLayout.LayoutParams.MATCH_PARENT));

	}

	@Override
	public boolean onCreateOptionsMenu(Menu menu) {
		final MenuInflater inflater = getMenuInflater();
		inflater.inflate(R.menu.menu_poi_map, menu);
		menu.findItem(R.id.menu_filter).setVisible(false);
		menu.findItem(R.id.action_bar_add_myguide).setVisible(false);
		menu.findItem(R.id.menu_map_settings).setIcon(getResources().getDrawable(R.drawable.navi_map_offline));
		return super.onCreateOptionsMenu(menu);
	}
    
    @Override public boolean onOptionsItemSelected (MenuItem item) {			
		
		if (item.getItemId() == R.id.menu_map_settings) {
			Intent aIntent = new Intent(this,OfflineSettingsActivity.class);
			startActivity(aIntent);			
		}
		else if (item.getItemId() == R.id.menu_zoom_to_all) {
			showPoiLocation();
		}
		return super.onOptionsItemSelected(item);		
	}				
	
	protected boolean isRouteDisplayed() {
		return false;
	}

	@Override
	protected void onDestroy() {
		
		Log.d("PoiMapActivityOffline", "Offmap activity onDestroy");
		aMapView.getTileProvider().clearTileCache();
		Log.d("PoiMapActivityOffline", "Offmap activity onDestroy - clearTileCache");
		aMapView.getTileProvider().detach();
		aMapView.getOverlays().clear();
		if (aOffmapSource != null)
			aOffmapSource = null;

		aMapView = null;
		System.gc();

		if (mMyLocation != null) {
			mMyLocation.disableMyLocation();
			mMyLocation.disableFollowLocation();
		} else {
			Log.d("TDG", "mMyLocation is null");
		}

		super.onDestroy();
	}

	void init() {

		// The location overlay starts tracking here; onPause and onDestroy stop it.
		mMyLocation = new MyLocationNewOverlay(this, aMapView);
		mMyLocation.enableMyLocation();

		mapOverlay = new MapOverlay(this);
		setProgressBarIndeterminateVisibility(true);
		// The thread only hops back to the UI thread, so the overlays are installed after onCreate
		// returns, and the spinner stays on until then.
		Thread thread = new Thread(new Runnable() {
			public void run() {
				runOnUiThread(new Runnable() {
					public void run() {

						listOfOverlays = aMapView.getOverlays();
						// Clearing first stops overlays from piling up if init runs more than
						// once.
						listOfOverlays.clear();
						listOfOverlays.add(mapOverlay);
						listOfOverlays.add(mMyLocation);
						showPoiLocation();
						setProgressBarIndeterminateVisibility(false); 
					}
				});
			}
		}, "Loading and calculate");
		thread.start();
	}

	@Override
	protected void onPause() {
		if (mMyLocation != null) {
			mMyLocation.disableMyLocation();
			mMyLocation.disableFollowLocation();
		} else {
			Log.d("TOC", "mMyLocation is null");
		}

		super.onPause();
	}

	public void onConfirmClick(View v) {
		Intent intent = getIntent();
		
		// Converts back to degrees, for example 51816600 / 1E6 gives "51.8166".
		intent.putExtra("lat", ""+ p.getLatitudeE6() / 1E6);
		intent.putExtra("lon", "" + p.getLongitudeE6() / 1E6);
		setResult(RESULT_OK, intent);
		finish();
	}

	public void onCancelClick(View v) {
		setResult(RESULT_CANCELED);
		finish();
	}

	public void onCenterClick(View v) {
		showPoiLocation();
	}

	/**
	 * Recentres on the chosen point at the same zoom 10 used on open, not on the user's own
	 * position.
	 */
	synchronized void showPoiLocation() {
		IMapController mc = aMapView.getController();
		mc.animateTo(p);
		mc.setZoom(10);
	}

	public void onLocationClick(View v) {
		showMyLocation();
	}

	void showMyLocation() {
		// Stays null until the overlay has a fix, and the camera does not move in that case.
		GeoPoint aMyLocation = mMyLocation.getMyLocation();
		if (aMyLocation != null) {
			aMapView.getController().animateTo(aMyLocation);
		}
	}

	/**
	 * Returns true when the "isOffmap" content has items, and sets minZoom and maxZoom as a side
	 * effect; any exception leaves it false.
	 */
	private boolean isOffmap() {

		boolean result = false;

		try {
			TravelContent mTravelContent = TravelContentRepository.readContent(this, "isOffmap");

			if (mTravelContent != null && mTravelContent.getTravelItems() != null
					&& mTravelContent.getTravelItems().size() != 0) {

				// Item 0 is the default, item 1 replaces it if it has a type, and item 2 replaces
				// that if it has a type, so the highest-indexed typed item among the first three
				// wins.
				TravelItem aPackageItem = mTravelContent.getTravelItems().get(0);

				if (mTravelContent.getTravelItems().size() > 1) {
					if (mTravelContent.getTravelItems().get(1).getType() != null) {
						aPackageItem = mTravelContent.getTravelItems().get(1);
					}
				}
				if (mTravelContent.getTravelItems().size() > 2) {
					if (mTravelContent.getTravelItems().get(2).getType() != null) {
						aPackageItem = mTravelContent.getTravelItems().get(2);
					}
				}

				if (aPackageItem != null) {
					// Contact data holds "min#max", for example "10#16" gives minZoom 10 and
					// maxZoom 16.
					String[] aZommLevels = aPackageItem.getContactData().split("#");

					minZoom = Integer.parseInt(aZommLevels[0]);
					maxZoom = Integer.parseInt(aZommLevels[1]);

					Log.d("PoiMapActivityOffline", "Offmap ZoomLevels: " + minZoom + "-" + maxZoom);

				} else {
					Toast.makeText(this, R.string.error_occurred, Toast.LENGTH_LONG).show();
				}

				// Set whenever items exist, even if the error toast was shown.
				result = true;
			}

		} catch (Exception e) {
			e.printStackTrace();
		}

		return result;
	}

	class MapOverlay extends Overlay {
		/**
		 * Reset on each ACTION_DOWN and set by a two-finger move, so a tap that ends a pinch does
		 * not move the point.
		 */
		private boolean isPinch = false;

		public MapOverlay(Context ctx) {
			super(ctx);
		}

		public boolean onSingleTapConfirmed(final MotionEvent event, final MapView mapView) {
			boolean aOnSingleTapConsumed = false;

			Log.d("tag", "SetLocation  Tap");

			// Converts the tap's screen pixels into map coordinates with the current projection.
			IGeoPoint mPoint = aMapView.getProjection().fromPixels((int) event.getX(), (int) event.getY());

			if (isPinch == false) {

				if (p != null) {

					listOfOverlays = mapView.getOverlays();

					int lat = mPoint.getLatitudeE6();
					int lng = mPoint.getLongitudeE6();

					p = new GeoPoint(lat, lng);

					// Forces a redraw so that draw() paints the marker at the new p.
					aMapView.invalidate();

					// Returning true consumes the tap, so other overlays do not get it.
					aOnSingleTapConsumed = true;
				}

			}

			return aOnSingleTapConsumed;

		}

		public boolean onTouchEvent(MotionEvent event, MapView mapView) {

			Log.d("tag", "SetLocation  onTouchEvent");

			int fingers = event.getPointerCount();

			if (event.getAction() == MotionEvent.ACTION_DOWN) {
				isPinch = false;
			}

			if (event.getAction() == MotionEvent.ACTION_MOVE && fingers == 2) {
				isPinch = true;
			}

			// Passes the event on so the map still pans and zooms.
			return super.onTouchEvent(event, mapView);
		}

		@Override
		protected void draw(Canvas canvas, MapView mapView, boolean shadow) {

			Point screenPts = new Point();

			mapView.getProjection().toPixels(p, screenPts);

			Bitmap bmp = BitmapFactory.decodeResource(getResources(), R.drawable.marker_blue);
			// Anchors the marker's bottom centre on the point by offsetting it half its width to
			// the left and its full height upward.
			canvas.drawBitmap(bmp, screenPts.x - bmp.getWidth() / 2, screenPts.y - bmp.getHeight(), null);

		}
	}
}
