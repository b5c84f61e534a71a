/*
 * Shows the near-me points of a travel item on an offline map. onCreate reads the item under
 * "tlc.travelitem", whose contents entries have the form name%icon.ext, together with either the
 * items passed in the extras or, when "all" is set, every around-item loaded from those resources.
 * init sets the layout and builds the map in initMap: it uses prebuilt tiles when
 * offmaps_tiles.tlc exists, with the zoom range read by isOffmap, and a Mapsforge map file
 * otherwise. The UI thread then groups mList into aPois and adds clustered markers. zoomToAll fits
 * the view to those points, and the lifecycle methods turn location updates on and off and release
 * the map on destroy.
 */
package com.wellatix.android.guide;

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
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.wellatix.android.guide.gttg.TTG_App;
import com.wellatix.android.guide.helper.FooterHelper;
import com.wellatix.android.guide.helper.MyInfoWindow;
import com.wellatix.android.guide.helper.MyRadiusMarkerClusterer;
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
import java.util.List;
import java.util.Locale;
import java.util.Vector;

import org.osmdroid.ResourceProxy;
import org.osmdroid.api.IGeoPoint;
import org.osmdroid.bonuspack.overlays.Marker;
import org.osmdroid.tileprovider.tilesource.BitmapTileSourceBase;
import org.osmdroid.util.BoundingBoxE6;
import org.osmdroid.util.GeoPoint;
import org.osmdroid.views.MapView;
import org.osmdroid.views.overlay.OverlayItem;
import org.osmdroid.views.overlay.PathOverlay;
import org.osmdroid.views.overlay.mylocation.MyLocationNewOverlay;

/**
 * Extends OpenStreetMapActivity, which supplies the mResourceProxy passed to each
 * PoiItemizedOverlay in initPois.
 */
public class NearMeMapActivityOffline extends OpenStreetMapActivity {

    // ===========================================================
    // Constants
    // ===========================================================

    private final static int MENU_MYLOCATION = Menu.FIRST;
    private final static int MENU_POILOCATION = Menu.FIRST + 1;

    // ===========================================================
    // Fields
    // ===========================================================

    boolean[] _selections;

    /**
     * The TmMapView built in initMap. Every overlay is added to it, and onDestroy sets it to null
     * after clearing them.
     */
    private MapView aMapView;

    PathOverlay aPathOverlay;

    View footerView;

    /**
     * The single clusterer that holds every marker. It is created in initPOIs_cluster and zoomed
     * in init, so it is null until that runnable has run.
     */
    private MyRadiusMarkerClusterer aPoiOverlay;
    /**
     * One balloon window, shared by all markers of the clusterer.
     */
    private MyInfoWindow mMyInfoWindow;

    /**
     * The item from the extras. Each entry of its getContents() must contain a "%": the part
     * before it names a content resource and is the key used to group items.
     */
    private TravelItem mPoiContent;
    private MyLocationNewOverlay mMyLocation;
    private PoiItemizedOverlay mPoiLocation;
    /**
     * One list per contents entry, index-aligned with getContents(). It stays null until the POIs
     * are grouped, and zoomToAll uses that to choose its fallback.
     */
    private List<TravelItem> aPois[];
    /**
     * Flat list of items, either passed in the extras or loaded by loadAllWithLocation. Grouping
     * into aPois reads only this list.
     */
    private List<TravelItem> mList;

    /**
     * Number of "ListN" extras to read. It comes from getInt, so a missing key gives 0 and no
     * items.
     */
    private int maxToShow;

    private Vector<String> sorts;

    /**
     * Lock held, in addition to the instance lock, by initRoute, initRouteRefresh and initPois.
     */
    private Object Monitor = new Object();

    boolean showAll=true;

    /**
     * Bounds used by isInBounds, indexed in this order: 0 lat_max, 1 lon_max, 2 lat_min, 3
     * lon_min.
     */
    private double[] bounds = {
            1.694, //lat_max
            104.241, //lon_max
            1.032, //lat_min
            103.429 //lon_min
    };

    /**
     * Default zoom range. isOffmap overwrites it before TileSourceOff is built from it, and
     * zoomToAll also uses minZoom for its fallback.
     */
    private int maxZoom = 17;
    private int minZoom = 9;

    /**
     * initMap sets this to true for both tile sources. While it is false, isInBounds accepts any
     * point.
     */
    boolean isOffline=false;

    /**
     * Only set when the prebuilt tile package exists, so it stays null for the Mapsforge source.
     */
    BitmapTileSourceBase aOffmapSource;

    /**
     * Called when the activity is first created.
     */
    @Override
    public void onCreate(final Bundle pIcicle) {

        // super.onCreate runs before any window feature is requested.
        super.onCreate(pIcicle);

        // requestWindowFeature only works before setContentView, which happens later in init, so
        // this check must stay ahead of init().
        if(getString(R.string.hide_title).equals("yes")){
            requestWindowFeature(Window.FEATURE_NO_TITLE);
        }

        final Bundle aBundle = this.getIntent().getExtras();
        // The item's contents drive both the loading and the grouping of markers.
        this.mPoiContent = (TravelItem) aBundle.get("tlc.travelitem");

        mList= new ArrayList<TravelItem>();

        // getBoolean below also defaults to false, so without an "all" extra the explicit list is
        // read.
        maxToShow= aBundle.getInt("Anzahl");
        showAll=aBundle.getBoolean("all");
        Log.d("NearMe","NearMe showAll "+showAll);

        // With showAll, mList is filled here with every around-item of the contents resources
        // (initPois, which did this via loadAllWithLocation, is never called).
        if(!showAll){
            // Reads keys "List0" to "List{n-1}". For example, with Anzahl 3 it reads List0, List1
            // and List2, and logs each headline as it goes.
            for (int i=0;i<maxToShow;i++){
                mList.add((TravelItem)aBundle.get("List"+i));
                Log.d("NearMe","NearMe item bekommen: "+mList.get(i).getHeadline());
            }
        } else {
            mList = this.loadAllWithLocation(this.getResources());
        }


        // Requested here, still before setContentView, so that
        // setProgressBarIndeterminateVisibility in init has a spinner to show.
        requestWindowFeature(Window.FEATURE_INDETERMINATE_PROGRESS);
        // Without a title (hide_title "yes") the window has no action bar.
        if (getActionBar() != null) {
            getActionBar().setHomeButtonEnabled(true);
            getActionBar().setDisplayHomeAsUpEnabled(true);
        }
        // The title set here is the text that initFooter copies into the footer.
        setTitle(R.string.m_desc_maps);




        // Must come after all requestWindowFeature calls, because init sets the content view.
        this.init();
    }

    @Override
    public void onStart() {
        super.onStart();
    }

    protected boolean isRouteDisplayed() {
        return false;
    }

    // ===========================================================
    // Methods from SuperClass/Interfaces
    // ===========================================================

    @Override
    public boolean onCreateOptionsMenu(final Menu pMenu) {

        // Hides the filter entry and replaces the map-settings icon with the offline map drawable.
        MenuInflater inflater = getMenuInflater();
        inflater.inflate(R.menu.menu_poi_map, pMenu);
        pMenu.findItem(R.id.menu_filter).setVisible(false);
        pMenu.findItem(R.id.menu_map_settings).setIcon(
                getResources().getDrawable(R.drawable.navi_map_offline));
        return super.onCreateOptionsMenu(pMenu);
    }

    @Override
    public boolean onOptionsItemSelected(final MenuItem pItem) {
        // Every item, handled here or not, is still passed on to super.onOptionsItemSelected at
        // the end.
        if (pItem.getItemId() == R.id.menu_map_settings) {
            Intent aIntent = new Intent(this, OfflineSettingsActivity.class);
            startActivity(aIntent);
        } else if (pItem.getItemId() == R.id.menu_zoom_to_all) {
            this.zoomToAll();
        } else if(pItem.getItemId()==R.id.action_bar_add_myguide){
            // A failure to start the new-guide screen is only printed, and the menu call
            // continues.
            try {
                Intent aIntent = new Intent(this, MyGuideNewActivity.class);
                this.startActivity(aIntent);
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
        return super.onOptionsItemSelected(pItem);
    }

    void init() {
        // The layout must be set before initMap, which looks up map_layout in it.
        this.setContentView(R.layout.map_main_off);
        this.initMap();

        // The spinner stays visible until the posted runnable has built the markers and zoomed.
        setProgressBarIndeterminateVisibility(true);
        // The worker thread loads nothing itself: it only posts displayResults, so clustering and
        // zooming run on the UI thread after this method returns.
        Thread thread = new Thread(null, new Runnable() {
            @Override
            public void run() {
                Runnable displayResults = new Runnable() {
                    @Override
                    public void run() {
                        // initPOIs_cluster creates aPoiOverlay, so it must run before that
                        // overlay's zoomToAll, which is given minZoom.
                        initPOIs_cluster();
                        aPoiOverlay.zoomToAll(aMapView,minZoom);
                        setProgressBarIndeterminateVisibility(false);

                    }
                };
                runOnUiThread(displayResults);
            }
        }, "Loading and calculate");

        thread.start();

    }
    /**
     * Each route string is "lat,lon" and becomes microdegrees truncated to int. For example,
     * "1.3521,103.8198" becomes GeoPoint(1352100, 103819800). The finished path is added as one
     * overlay.
     */
    synchronized void initRoute() {
        synchronized (Monitor) {
            String[] aPaths = RoutePathRepository.getFullRoute(this
                    .getResources());

            final List<GeoPoint> aGeoPints = new ArrayList<GeoPoint>(10);
            aPathOverlay = new RoutePathOverlay(this.getResources().getColor(
                    R.color.path_color), this);
            for (int i = 0; i < aPaths.length; i++) {
                String[] aPathArray = aPaths[i].split(",");
                GeoPoint aGeoPoint = new GeoPoint(
                        (int) (new Double(aPathArray[0]).doubleValue() * 1E6),
                        (int) (new Double(aPathArray[1]).doubleValue() * 1E6));
                aGeoPints.add(aGeoPoint);

                aPathOverlay.addPoint(aGeoPoint);
            }
            aMapView.getOverlays().add(aPathOverlay);
        }
    }
    /**
     * Re-adds the path overlay that initRoute built, without reparsing the route.
     */
    synchronized void initRouteRefresh() {
        synchronized (Monitor) {
            aMapView.getOverlays().add(aPathOverlay);
        }
    }

    /**
     * A ViewStub can be inflated only once, so this works once per layout. The filter footer is
     * chosen only when the first contents entry resolves to a nonzero resource id; otherwise the
     * plain text footer is used.
     */
    void initFooter() {
        ViewStub aViewStub = (ViewStub) findViewById(R.id.footer_stub);
        View aView;

        if (this.mPoiContent.getContents() != null) {
            int aResId = SearchItems.getResourceIdentifier(this.getResources(),
                    this.mPoiContent.getContents()[0], getPackageName());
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
        // Both footer layouts must contain footer_text, since the text is set without a null
        // check.
        TextView aTextView = (TextView) aView.findViewById(R.id.footer_text);
        aTextView.setText(getTitle());

        FooterHelper.adaptHome(this, aView);

        footerView = aView;
    }

    /**
     * Picks the tile source, adds the location overlay and attaches the map to map_layout.
     */
    void initMap() {
        LinearLayout rl = (LinearLayout) findViewById(R.id.map_layout);
        final TmMapView mapView = new TmMapView(this, this.getClass().getName());

        mapView.setBuiltInZoomControls(true);
        isOffline=true;

        // The tile package path is relative to the app's internal files directory and is prefixed
        // by the content code.
        String filename1 = TTG_App.loadProp(this, TTG_App.PROP_CONTENTCODE) + "/offmaps_tiles.tlc";
        if (new File(getFilesDir(), filename1).exists()) {
            // The return value is ignored. The call runs for its side effect of setting minZoom
            // and maxZoom, which the tile source and zoom limits on the next lines read.
            isOffmap();
            // Tiles are 256 pixels wide, served as .png, within the zoom range just read.
            aOffmapSource = new TileSourceOff("Mapnik", ResourceProxy.string.mapnik, minZoom, maxZoom, 256, ".png");
            mapView.setTileSource(aOffmapSource);
            mapView.setCustomZoomLevels(minZoom, maxZoom);
        } else {
            // Without a tile package, a Mapsforge vector map file is rendered from external
            // storage, named after the content code.
            File mapFile = new File(Environment.getExternalStorageDirectory() + "/" + this.getString(R.string.map_dir) + "/android_map_" + TravelContentRepository.getCode(this) + ".map");
            Log.d("PoiMapActivityOffline", "Offline: mapFile " + mapFile.getAbsolutePath() + ", " + mapFile.exists());
            // The configured offline text size is passed to the Mapsforge tile source.
            String offmap_textsize = TTG_App.loadProp(this, TTG_App.PROP_OFFMAP_TEXTSIZE);
            MapsforgeOSMTileSource tileSource = new MapsforgeOSMTileSource("Wellatix-Mapsforge", offmap_textsize);
            tileSource.setMapFile(mapFile.getAbsolutePath());
            mapView.setTileSource(tileSource);
        }

        ((ImageView) findViewById(R.id.btn_online_map)).setVisibility(View.GONE);
        // Both map-switch buttons are hidden, so onOnlineClick and onOfflineClick cannot be
        // reached from them here.
        findViewById(R.id.btn_offline_map).setVisibility(View.GONE);
        findViewById(R.id.btn_online_map).setVisibility(View.GONE);

        mapView.setMultiTouchControls(true);
        // The location overlay starts listening here, and onResume enables it again after every
        // pause.
        mMyLocation = new MyLocationNewOverlay(this, mapView);
        mapView.getOverlays().add(mMyLocation);
        mMyLocation.enableMyLocation();

        aMapView = mapView;
        // The map fills its container in both directions.
        rl.addView(mapView, new RelativeLayout.LayoutParams(RelativeLayout.LayoutParams.MATCH_PARENT,
                RelativeLayout.LayoutParams.MATCH_PARENT));
    }




    /**
     * Only logs whether a fixed file exists under /sdcard/osmdroid; nothing else depends on the
     * result.
     */
    void checkFiles() {
        final String fileName = "sing_test.sqlite";
        final File destinationFile = new File("/sdcard/osmdroid/" + fileName);

        if (destinationFile.exists()) {
            Log.e("checkFiles","checkFiles "+fileName +" exists");

        } else {
            Log.e("checkFiles","checkFiles "+fileName +" NOT exists");

        }
    }


    /**
     * Builds one PoiItemizedOverlay per non-empty resource group, each with its own pin drawable.
     * Unlike initPOIs_cluster, it reloads mList when showAll is set.
     */
    synchronized void initPois() {
        synchronized (Monitor) {
            if(showAll){
                Log.d("RouteCheck", "NearMe show All loadAllWithLocation start");
                mList = this.loadAllWithLocation(this.getResources());
                Log.d("RouteCheck", "NearMe show All  loadAllWithLocation end");
            }

            final Drawable aDefaultMarker = this.getResources().getDrawable(
                    R.drawable.marker);
            aDefaultMarker.setDither(true);
            aDefaultMarker.setAlpha(200);

            // Groups items by the resource name before "%". For example, "hotels%hotel.png"
            // collects every item whose fromForPinn is "hotels". An entry without "%" makes
            // substring throw.
            aPois = new List[this.mPoiContent.getContents().length];
            String[] aAroundResources = mPoiContent.getContents();
            int y;

            for (y = 0; y < mPoiContent.getContents().length; y++) {
                String aAroundResource = aAroundResources[y];
                String aResourceName = aAroundResources[y].substring(0,
                        aAroundResource.indexOf("%"));
                aPois[y] = new ArrayList<TravelItem>();
                for (final TravelItem aTravelItem : mList) {
                    if (aTravelItem.getFromForPinn().equals(aResourceName))
                        aPois[y].add(aTravelItem);
                }
            }

            for (y = 0; y < mPoiContent.getContents().length; y++) {
                if (aPois[y].size() > 0) {
                    // The pin is looked up as "pinn_" followed by the group's fromForPinn.
                    int aIdentifier = this
                            .getApplicationContext()
                            .getResources()
                            .getIdentifier(
                                    "pinn_"
                                            + aPois[y].get(0).getFromForPinn(),
                                    "drawable", getPackageName());
                    // fall back to the pin name without the language suffix
                    if(aIdentifier==0){
                        // For example, with language "de" the name "hotels_de" is retried as
                        // "pinn_hotels".
                        String locale = Locale.getDefault().getLanguage();

                        aIdentifier = this
                                .getApplicationContext()
                                .getResources()
                                .getIdentifier(
                                        "pinn_"
                                                + aPois[y].get(0).getFromForPinn().replace("_"+locale,""),
                                        "drawable", getPackageName());


                    }
                    if (aIdentifier == -1)
                        Log.e("VectorMaps", "pinn not found pinn_off_" + aPois[y].get(0).getFromForPinn());
                    final Drawable aMarker = this.getApplicationContext()
                            .getResources().getDrawable(aIdentifier);
                    aMarker.setDither(true);
                    aMarker.setAlpha(200);

                    PoiItemizedOverlay aPoiOverlay = new PoiItemizedOverlay(
                            this, aMarker, this.aMapView, aPois[y],
                            this.mResourceProxy);

                    // The balloon offset comes from the height of the default marker's bounds.
                    aPoiOverlay
                            .setBalloonBottomOffset(aDefaultMarker.getBounds()
                                    .height());
                    // When several groups exist, this ends up holding the last overlay added.
                    // showPoiLocation and the zoomToAll fallback read it.
                    mPoiLocation = aPoiOverlay;
                    aMapView.getOverlays().add(aPoiOverlay);

                }
            }


        }
    }

    /**
     * Builds one clusterer holding a Marker for every grouped item. Each marker gets the pin
     * drawable of its group and the shared info window.
     */
    private void initPOIs_cluster() {

        // Same grouping as in initPois, with the same requirement that each contents entry
        // contains "%".
        aPois = new List[this.mPoiContent.getContents().length];
        String[] aAroundResources = mPoiContent.getContents();
        int y;

        for (y = 0; y < mPoiContent.getContents().length; y++) {
            String aAroundResource = aAroundResources[y];
            String aResourceName = aAroundResources[y].substring(0,
                    aAroundResource.indexOf("%"));
            aPois[y] = new ArrayList<TravelItem>();
            for (final TravelItem aTravelItem : mList) {
                if (aTravelItem.getFromForPinn().equals(aResourceName))
                    aPois[y].add(aTravelItem);
            }
        }

        final Drawable aDefaultMarker = this.getResources().getDrawable(
                R.drawable.marker);
        aDefaultMarker.setDither(true);

        if (mPoiContent == null) return;
        // A single info window from balloon_map_overlay serves all markers.
        mMyInfoWindow = new MyInfoWindow(R.layout.balloon_map_overlay, aMapView, this);
        aPoiOverlay = new MyRadiusMarkerClusterer(this, mMyInfoWindow);
        aPoiOverlay.setRadius(150);
        Bitmap clusterIcon = ((BitmapDrawable) getResources().getDrawable(R.drawable.marker_cluster)).getBitmap();
        aPoiOverlay.setIcon(clusterIcon);
        // The clusterer is added to the map before it is filled. The invalidate at the end makes
        // the map redraw with the markers.
        aMapView.getOverlays().add(aPoiOverlay);

        for (int y1 = 0; y1 < mPoiContent.getContents().length; y1++) {
            if (aPois[y1].size() > 0) {

                // The pin is chosen from the first item's icon, so every item in the group shares
                // it.
                final String pinnName = aPois[y1].get(0).getIcon();
                // Lookup order is "pinn_"+icon, then the icon name itself, then "pinn_default".
                // For example, icon "museum" tries pinn_museum, then museum, then pinn_default.
                int aIdentifier = this.getApplicationContext().getResources().getIdentifier("pinn_"+ pinnName, "drawable", getPackageName());

                if (aIdentifier == -1 || aIdentifier == 0) {
                    aIdentifier = this.getApplicationContext().getResources().getIdentifier(pinnName, "drawable", getPackageName());

                }

                if (aIdentifier == -1 ||aIdentifier == 0) {
                    Log.e("VectorMaps", "pinn not found " + "pinn_" + pinnName);
                    aIdentifier = this.getApplicationContext().getResources().getIdentifier("pinn_default", "drawable", getPackageName());
                }

                // One drawable instance is shared by all markers of the group.
                final Drawable aMarker = this.getApplicationContext().getResources().getDrawable(aIdentifier);
                for (int i=0;i<aPois[y1].size();i++){
                    final Marker poiMarker = new Marker(aMapView);

                    final TravelItem currentItem = aPois[y1].get(i);
                    final GeoPoint geo = new GeoPoint(currentItem.getLatitude(),
                            currentItem.getLongitude());
                    poiMarker.setPosition(geo);
                    poiMarker.setIcon(aMarker);
                    poiMarker.setTitle(currentItem.getHeadline());
                    poiMarker.setSnippet(currentItem.getCat());
                    // The TravelItem is attached to the marker as its related object, with its
                    // headline as title and its category as snippet.
                    poiMarker.setRelatedObject(currentItem);
                    poiMarker.setInfoWindow(mMyInfoWindow);
                    aPoiOverlay.add(poiMarker);

                }
            }
        }

        aMapView.invalidate();

    }


    /**
     * Does nothing while there is no location fix yet.
     */
    void showMyLocation() {
        GeoPoint aMyLocation = mMyLocation.getMyLocation();
        if (aMyLocation != null) {
            this.showPoint(aMyLocation);
        }
    }

    /**
     * Comparisons are strict, so a point exactly on an edge counts as outside. For example, (1.3,
     * 103.8) passes all four tests: 1.3 lies between 1.032 and 1.694, and 103.8 lies between
     * 103.429 and 104.241.
     */
    boolean isInBounds(GeoPoint geoPoint){
        if(!isOffline){
            return true;
        }else{

            if(geoPoint.getLatitude()<bounds[0] && geoPoint.getLatitude()> bounds[2] && geoPoint.getLongitude()< bounds[1] && geoPoint.getLongitude()>bounds[3]){

                return true;
            }
            return false;
        }
    }

    /**
     * With more than one item in mPoiLocation the map fits them all; otherwise it pans to the
     * first item's point.
     */
    synchronized void showPoiLocation() {
        if (mPoiLocation != null) {
            if (mPoiLocation.size() > 1) {
                this.zoomToAll();
            } else {
                OverlayItem aFirstPoi = mPoiLocation.getItem(0);
                if (aFirstPoi != null) {
                    IGeoPoint aPoiLocation = aFirstPoi.getPoint();
                    if (aPoiLocation != null) {
                        this.showPoint(aPoiLocation);
                    }
                }
            }
        }
    }

    /**
     * Pans the map with animation and leaves the zoom unchanged.
     */
    void showPoint(IGeoPoint pGeoPoint) {
        aMapView.getController().animateTo(pGeoPoint);
    }

    /**
     * True only when the overlay exists and already has a fix.
     */
    boolean isMyLocationAvailable() {
        return mMyLocation != null && mMyLocation.getMyLocation() != null;
    }

    @Override
    protected void onRestart() {
        super.onRestart();
    }

    /**
     * Re-enables the location updates that onPause turned off. Follow mode is not switched back
     * on.
     */
    @Override
    protected void onResume() {
        if (mMyLocation != null) {
            mMyLocation.enableMyLocation();
        }
        super.onResume();
    }

    // ===========================================================
    // Methods
    // ===========================================================

    private List<TravelItem> loadAllWithLocation(final Resources pResources) {
        // Each contents entry is "name%icon.ext". For example, "sights%pin_sight.png" gives
        // resource "sights" and icon "pin_sight". Entries whose resource id is 0 are skipped. Only
        // items with isAround() are kept, each tagged with its resource name so that grouping can
        // match them. Any exception stops the loop, and the items collected so far are returned.
        final List<TravelItem> aLocationAwareItems = new ArrayList<TravelItem>();
        try {
            String[] aAroundResources = mPoiContent.getContents();
            int i;
            for (i = 0; i < aAroundResources.length; i++) {
                String aAroundResource = aAroundResources[i];
                String aResourceName = aAroundResources[i].substring(0,
                        aAroundResource.indexOf("%"));
                String aIconName = aAroundResources[i].substring(
                        aAroundResource.indexOf("%") + 1,
                        aAroundResource.lastIndexOf("."));

                int aResourceId = SearchItems.getResourceIdentifier(pResources,
                        aResourceName, this.getPackageName());

                if(aResourceId!=0){

                    final TravelContent aTravelContent = TravelContentRepository
                            .readContent(pResources, aResourceId, aIconName);
                    final List<TravelItem> aTravelItems = aTravelContent
                            .getTravelItems();

                    for (final TravelItem aTravelItem : aTravelItems) {
                        if (aTravelItem.isAround()) {
                            aTravelItem.setFromForPinn(aResourceName);
                            aLocationAwareItems.add(aTravelItem);
                        }
                    }
                }
            }
        } catch (Exception ex) {
            Log.e(this.getClass().getName(), "failed to load around resources",
                    ex);
        }
        return aLocationAwareItems;
    }

    /**
     * Before grouping (aPois null) it centres on the first item of "lage.tlc" at zoom 10.
     * Otherwise it fits a box around every grouped item with usable coordinates.
     */
    private void zoomToAll() {
        if(aPois==null){
            TravelItem lageItem = null;
            try {
                lageItem = TravelContentRepository.readContent(this, "lage.tlc").getTravelItems().get(0);
            } catch (Exception e) {
                e.printStackTrace();
            }
            GeoPoint aGeoPoint = new GeoPoint((int) (lageItem.getLatitude() * 1E6),
                    (int) (lageItem.getLongitude() * 1E6));
            aMapView.getController().setCenter(aGeoPoint);
            aMapView.getController().setZoom(10);
        }else{
            // The extreme starting values are replaced by the first real coordinate, and the check
            // below uses them to tell whether any point was found.
            Double minLatitude = Double.MAX_VALUE;
            Double maxLatitude = -Double.MAX_VALUE;
            Double minLongitude = Double.MAX_VALUE;
            Double maxLongitude = -Double.MAX_VALUE;

            int i=0;

            for(int j=0; j<aPois.length; j++){

                for(i=0; i<aPois[j].size(); i++){
                    // Items with a null or exactly 0.0 latitude or longitude are left out of the
                    // box.
                    if(aPois[j].get(i).getLatitude()!=null &&
                            aPois[j].get(i).getLongitude()!=null  &&
                            aPois[j].get(i).getLatitude()!=0.0  &&
                            aPois[j].get(i).getLongitude()!=0.0 ) {
                        minLatitude = Math.min(minLatitude, aPois[j].get(i).getLatitude());
                        minLongitude = Math.min(minLongitude, aPois[j].get(i).getLongitude());
                        maxLatitude = Math.max(maxLatitude, aPois[j].get(i).getLatitude());
                        maxLongitude = Math.max(maxLongitude, aPois[j].get(i).getLongitude());
                    }

                }
            }

            // 100 differs from any real zoom level, so the loop below runs at least once.
            int oldZoomLevel =100;

            if(minLatitude!=Double.MAX_VALUE &&
                    minLongitude!=Double.MAX_VALUE &&
                    maxLatitude!=-Double.MAX_VALUE &&
                    maxLongitude!=-Double.MAX_VALUE) {

                // A single group holding a single item gives a box of zero size. Min and max
                // coincide, so that point is centred at zoom 14.
                if (aPois.length == 1 && aPois[0].size() == 1) {
                    aMapView.getController().setCenter(new GeoPoint(maxLatitude,maxLongitude));
                    aMapView.getController().setZoom(14);
                } else {
                    // repeat until the zoom level no longer changes
                    while (oldZoomLevel != aMapView.getZoomLevel()) {
                        oldZoomLevel = aMapView.getZoomLevel();
                        // BoundingBoxE6 takes its arguments in the order north, east, south, west.
                        aMapView.zoomToBoundingBox(new BoundingBoxE6(maxLatitude, maxLongitude, minLatitude, minLongitude));

                    }


                    // If fitting leaves the zoom at level 0, it falls back to the item overlay's
                    // own zoomToAll with minZoom.
                    if (oldZoomLevel==0){
                        mPoiLocation.zoomToAll(minZoom);
                    }


                }
            }

        }





    }

    /**
     * Reads the zoom range of the tile package from the "isOffmap" content. It returns false when
     * that content is empty or any step throws. A failure while parsing the maximum leaves the new
     * minZoom in place with the old maxZoom.
     */
    private boolean isOffmap() {
        try {
            final TravelContent mTravelContent = TravelContentRepository.readContent(this, "isOffmap");
            if (mTravelContent == null || mTravelContent.getTravelItems() == null || mTravelContent.getTravelItems().size() == 0) {
                return false;
            }
            TravelItem aPackageItem = mTravelContent.getTravelItems().get(0);

            // Later items win: item 2, when it has a type, overrides item 1, which in turn
            // overrides item 0.
            if (mTravelContent.getTravelItems().size() > 1 && mTravelContent.getTravelItems().get(1).getType() != null) {
                aPackageItem = mTravelContent.getTravelItems().get(1);
            }
            if (mTravelContent.getTravelItems().size() > 2 && mTravelContent.getTravelItems().get(2).getType() != null) {
                aPackageItem = mTravelContent.getTravelItems().get(2);

            }
            if (aPackageItem != null) {
                // Contact data holds "min#max". For example, "11#16" sets minZoom to 11 and
                // maxZoom to 16.
                String[] aZommLevels = aPackageItem.getContactData().split("#");
                minZoom = Integer.parseInt(aZommLevels[0]);
                maxZoom = Integer.parseInt(aZommLevels[1]);
                Log.d("PoiMapActivityOffline", "Offmap ZoomLevels: "+minZoom+"-"+maxZoom);
            } else {
                Toast.makeText(this, R.string.error_occurred, Toast.LENGTH_LONG).show();
            }
            return true;
        } catch (Exception e) {
            e.printStackTrace();
        }
        return false;
    }

    /**
     * The online and offline handlers both open OfflineSettingsActivity.
     */
    public void onOnlineClick(View view) {
        Intent aIntent = new Intent(this, OfflineSettingsActivity.class);
        startActivity(aIntent);
    }

    public void onOfflineClick(View view) {
        Intent aIntent = new Intent(this, OfflineSettingsActivity.class);
        startActivity(aIntent);
    }

    /**
     * Same behaviour as the zoom-to-all menu entry.
     */
    public void onCenterClick(View view) {
        zoomToAll();
    }

    public void onLocationClick(View view) {
        showMyLocation();
    }

    /**
     * The tile cache is cleared and the provider detached before the overlays are dropped.
     * Location and follow mode are turned off as well, because removing the overlay from the map
     * does not stop its updates.
     */
    @Override
    protected void onDestroy() {
        aMapView.getTileProvider().clearTileCache();
        Log.d("NearMeActivityOffline", "Offmap activity onDestroy - clearTileCache");
        aMapView.getTileProvider().detach();

        if (aPathOverlay != null) {
            aPathOverlay.clearPath();
            aPathOverlay = null;
        }
        aMapView.getOverlays().clear();
        if(aOffmapSource != null) {
            aOffmapSource = null;
        }
        aMapView = null;
        System.gc();
        if (mMyLocation != null) {
            mMyLocation.disableMyLocation();
            mMyLocation.disableFollowLocation();


        } else {
            Log.d("TOC","mMyLocation is null");
        }
        super.onDestroy();

    }

    /**
     * Stops location updates and follow mode while the screen is not visible. onResume turns only
     * the location updates back on.
     */
    @Override
    protected void onPause() {
        if(mMyLocation != null) {
            mMyLocation.disableMyLocation();
            mMyLocation.disableFollowLocation();
        } else {
            Log.d("TOC","mMyLocation is null");
        }
        super.onPause();
    }

}
