/*
 * Shows an offline vector map, rendered from a Mapsforge map file on external storage, with the
 * located travel items of a TravelItem taken from the intent extras. onCreate reads that item and
 * the single-select flag. The first onResume calls init, which builds the map view and then posts
 * initPOIs_cluster to the UI thread. initPOIs_cluster loads one item list per content resource
 * through loadAllWithLocation and puts every item into a marker clusterer. The filter dialog edits
 * _selections, which is paired with sorts and selectionMapping. Pressing OK calls initRefresh,
 * which clears the overlays and rebuilds them from loadAllWithLocationRefresh, keeping only the
 * layers that are still selected.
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
import android.view.Window;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.Toast;

import com.wellatix.android.guide.MyGuideNewActivity;
import com.wellatix.android.guide.OfflineSettingsActivity;
import com.wellatix.android.guide.R;
import com.wellatix.android.guide.dialogs.MyGuideNewActivity_Dialog;
import com.wellatix.android.guide.dialogs.OfflineVectorMapsforgeSettingsActivity_Dialog;
import com.wellatix.android.guide.dialogs.TravelDetail_Dialog;
import com.wellatix.android.guide.gttg.TTG_App;
import com.wellatix.android.guide.helper.MyInfoWindow;
import com.wellatix.android.guide.helper.MyRadiusMarkerClusterer;
import com.wellatix.android.guide.helper.TabletHelper;
import com.wellatix.android.guide.map.offmaps.BalloonItemizedOverlay;
import com.wellatix.android.guide.map.offmaps.MapsforgeOSMTileSource;
import com.wellatix.android.guide.map.offmaps.PoiItemizedOverlay;
import com.wellatix.android.guide.map.offmaps.RoutePathOverlay;
import com.wellatix.android.guide.map.offmaps.TmMapView;
import com.wellatix.android.guide.provider.SearchItems;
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

/**
 * The fragment is also the filter dialog's listener. Single-choice rows and the OK button arrive
 * in onClick(dialog, which), and multi-choice toggles arrive in the three-argument onClick.
 */
public class PoiMapFragmentOffline extends Fragment implements DialogInterface.OnMultiChoiceClickListener,
        DialogInterface.OnClickListener {

    private static final int MENU_MYLOCATION = 1;
    private static final int MENU_POILOCATION = 2;

    /**
     * Holds one flag per filter entry, in the same order as sorts, so entry k is shown when
     * _selections[k] is true and refers to the layer aPois[selectionMapping.get(k)]. It stays
     * empty until loadAllWithLocation sizes it.
     */
    boolean[] _selections = new boolean[0];

    /**
     * onCreate overwrites this with the intent's extras, so a value set earlier through setaBundle
     * is replaced. onCreateOptionsMenu reads the "addMyGuide" flag from it.
     */
    Bundle aBundle;

    /**
     * Null until initMap runs and null again after onDestroy; onResume uses the null state to
     * decide whether to call init.
     */
    private MapView aMapView;

    BitmapTileSourceBase aOffmapSource;

    /**
     * Built by initRoute and re-added by initRouteRefresh. onDestroy clears its points and drops
     * it.
     */
    PathOverlay aPathOverlay;

    /**
     * Marker clusterer holding every visible POI marker. It is created anew on each build and used
     * by zoomToAll as a fallback.
     */
    private MyRadiusMarkerClusterer aPoiOverlay;

    /**
     * Holds one list per resource name in mPoiContent.getContents(), indexed by the position in
     * that array, or a single list holding only mPoiContent when there are no usable contents.
     */
    private List<TravelItem>[] aPois;
    Intent intent;
    /**
     * One info window shared by every marker in the clusterer; it is recreated together with the
     * clusterer.
     */
    private MyInfoWindow mMyInfoWindow;

    /**
     * Created in initMap. onResume enables it, and onPause and onDestroy disable both location
     * updates and following.
     */
    private MyLocationNewOverlay mMyLocation;

    /**
     * Comes from the "tlc.travelitem" extra in onCreate. Its contents list the resource layers,
     * and a first type of "single" switches the filter to single choice.
     */
    private TravelItem mPoiContent;

    /**
     * The last non-empty itemized overlay added by initPois or initPoisRefresh; showPoiLocation
     * centres or zooms on it.
     */
    private MyPoiItemizedOverlay mPoiLocation;

    protected ResourceProxy mResourceProxy;
    private MenuItem menu_filter;
    /**
     * Maps a filter position to a layer index in aPois. Only layers whose content has an intro
     * item get an entry, so for any other layer indexOf returns -1 and the layer is always drawn.
     * Example: contents A,B,C with no intro for B gives the mapping [0,2], so layer 2 looks up
     * _selections[1].
     */
    private Vector<Integer> selectionMapping = new Vector<Integer>();
    /**
     * Row index last picked in the single-choice filter.
     */
    private int singleChoiceChoosed;
    /**
     * Filter labels in dialog order, parallel to _selections.
     */
    Vector<String> sorts = new Vector<String>();
    
    /**
     * When true, the filter dialog offers single choice and loadAllWithLocation preselects only
     * the first entry.
     */
    boolean singleSelect = false;

    /**
     * onCreate replaces any bundle set here with the intent's extras.
     */
    public void setaBundle(Bundle aBundle) {
        this.aBundle = aBundle;
    }

    /**
     * onCreate uses this intent in preference to the activity's own, so it has to be set before
     * onCreate to take effect.
     */
    public void setIntent(Intent intent) {
        this.intent = intent;
    }

    // prevent multithread access to pathOverlay
    private Object Monitor = new Object();

    private double[] bounds = new double[] { 1.694, 104.241, 1.032, 103.429 };

    /**
     * Only isOffmap sets this, from the second "#" field of the package item's contact data.
     */
    private int maxZoom = 17;

    /**
     * Sets the starting zoom in initMap and is the zoom argument passed to the clusterer's
     * zoomToAll, for example 9 unless isOffmap changed it.
     */
    private int minZoom = 9;

    @Override
    public void onResume() {
        Log.d("PoiMapActivityOffline", "Offmap activity onResume");
        super.onResume();

        if (mMyLocation != null) {
            mMyLocation.enableMyLocation();
        }
        if (this.aMapView == null) {
            init();
        }
    }

    @Override
    public void onCreate(final Bundle pIcicle) {
        super.onCreate(pIcicle);
        
        setHasOptionsMenu(true);
        mResourceProxy = new DefaultResourceProxyImpl(getActivity().getApplicationContext());

        Log.d("PoiMapActivityOffline", "Offmap activity onCreate");

        // The activity's title bar is removed only when the string resource hide_title is exactly
        // "yes".
        if (getString(R.string.hide_title).equals("yes")) {
            getActivity().requestWindowFeature(Window.FEATURE_NO_TITLE);
        }
        
        if (intent == null) {
            intent = getActivity().getIntent();
        }
        aBundle = intent.getExtras();

        mPoiContent = (TravelItem)aBundle.get("tlc.travelitem");

        getActivity().setTitle(R.string.m_desc_maps);
        
        // The null checks guard against a missing types array or a null first entry. Only the
        // exact value "single" enables single choice.
        if (mPoiContent.getTypes()!=null && mPoiContent.getTypes()[0]!=null && mPoiContent.getTypes()[0].equals("single")) {
            singleSelect = true;
        }
        Log.d("PoiMapActivityOffline", "Offmap activity onCreate-ende");

    }
    
    @Override
    public void onCreateOptionsMenu(Menu menu1, MenuInflater inflater) {
        super.onCreateOptionsMenu(menu1, inflater);
        inflater.inflate(R.menu.menu_poi_map, menu1);
        menu_filter = menu1.findItem(R.id.menu_filter);
        menu1.findItem(R.id.menu_map_settings).setIcon(getResources().getDrawable(R.drawable.navi_map_offline));
        
        if (!aBundle.getBoolean("addMyGuide",true)) {
            menu1.findItem(R.id.action_bar_add_myguide).setVisible(false);
            menu_filter.setVisible(false);
        }
    }
    @Override
    public boolean onOptionsItemSelected(
            android.view.MenuItem item) {        
        // Dispatches on the item id, and every branch then returns whatever the superclass
        // returns.
        if (item.getItemId() == R.id.menu_map_settings) {  
            Intent aIntent = new Intent(getActivity(),
                    OfflineSettingsActivity.class);
            startActivity(aIntent);
        }
        else if (item.getItemId() == R.id.menu_filter) {           

            AlertDialog.Builder builder = new AlertDialog.Builder(
                    getActivity())
                            .setTitle(getString(R.string.filter));

            // The labels come from sorts, so the dialog rows have the same order as _selections.
            String[] test = sorts.toArray(new String[sorts.size()]);
            if (singleSelect) {
                // In single-choice mode the first true flag is preselected. For example,
                // [false,true,false] gives y=1, and y stays 0 when no flag is true.
                int y = 0;
                for (int i=0;i<_selections.length;i++) {
                    if (_selections[i]) {
                        y=i;
                        break;
                    }
                }
                builder.setSingleChoiceItems(test, y,
                        this);
            }
            else {
                // _selections itself is passed as the checked array. AlertDialog writes each row
                // toggle back into the array it was given, so the flags are already current when
                // OK is pressed.
                builder.setMultiChoiceItems(test, _selections,
                    this);
            }
            // OK arrives in onClick(dialog, BUTTON_POSITIVE), which rebuilds the map through
            // initRefresh.
            builder.setPositiveButton("OK", this);
            AlertDialog alert = builder.create();
            alert.show();            
        }
        else if (item.getItemId() == R.id.menu_zoom_to_all) {         
            zoomToAll();
        }
        else if (item.getItemId() == R.id.action_bar_add_myguide) {         
            
            // Tablets get the dialog-styled activity instead. Any failure to start it is only
            // printed.
            try {
                Intent aIntent = new Intent(getActivity(),
                        MyGuideNewActivity.class);
                if (TabletHelper.isTablet(getActivity())) {
                    aIntent = new Intent(getActivity(),
                            MyGuideNewActivity_Dialog.class);
                }
                
                startActivity(aIntent);
            } catch (Exception e) {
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
    public void onDestroy() {
        Log.d("PoiMapActivityOffline", "Offmap activity onDestroy");
        if (this.aMapView != null) {
            this.aMapView.getTileProvider().clearTileCache();
        }
        Log.d("PoiMapActivityOffline", "Offmap activity onDestroy - clearTileCache");
        if (this.aMapView != null) {
            this.aMapView.getTileProvider().detach();
        }
        if (aPathOverlay != null) {
            aPathOverlay.clearPath();
            aPathOverlay = null;
        }

        if (this.aMapView != null) {
            this.aMapView.getOverlays().clear();
        }
        if (aOffmapSource != null) {
            aOffmapSource = null;
        }
        this.aMapView = null;
        System.gc();
        if (mMyLocation != null) {
            mMyLocation.disableMyLocation();
            mMyLocation.disableFollowLocation();
        } else {
            Log.d("TOC", "mMyLocation is null");
        }

        super.onDestroy();
    }

    @Override
    public void onPause() {
        if (mMyLocation != null) {
            mMyLocation.disableMyLocation();
            mMyLocation.disableFollowLocation();
        } else {
            Log.d("TOC", "mMyLocation is null");
        }
        super.onPause();
    }

    protected boolean isRouteDisplayed() {
        return false;
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View myFragmentView = inflater.inflate(R.layout.map_main_off, container, false);
        return myFragmentView;
    }

    /**
     * The spinner turns on and the map is built synchronously. The new thread only posts work back
     * to the UI thread, so initPOIs_cluster and the zoom run on the UI thread after init returns,
     * and the spinner turns off there.
     */
    void init() {
        Log.d("PoiMapActivityOffline", "Offmap activity init-start");
        getActivity().setProgressBarIndeterminateVisibility(true);
        initMap();

        Log.d("PoiMapActivityOffline", "Offmap activity init-start-thread");
        Thread thread = new Thread(new Runnable() {
            @Override
            public void run() {
                getActivity().runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        initPOIs_cluster();
                        // Needs aPoiOverlay, which initPOIs_cluster has just assigned on this same
                        // UI-thread run.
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
     * Runs after OK in the filter dialog. It hides any balloons of itemized overlays and removes
     * every overlay, including the old clusterer and any route. Only the location overlay is put
     * back before the clusters are rebuilt with the current filter.
     */
    void initRefresh() {
        // hide any open balloons
        List<Overlay> overlays = aMapView.getOverlays();
        for(Overlay overlay:overlays) {
            if (overlay instanceof BalloonItemizedOverlay) {
                ((BalloonItemizedOverlay) overlay).hideBalloon();   
            }
        }
        aMapView.getOverlays().clear();
        aMapView.getOverlays().add(mMyLocation);
        // The filter icon has to be updated before the rebuild so that it shows the new selection,
        // and it needs menu_filter from onCreateOptionsMenu.
        changeFilterIcon();
        getActivity().setProgressBarIndeterminateVisibility(true);
        Thread thread = new Thread(new Runnable() {
            @Override
            public void run() {
                getActivity().runOnUiThread(new Runnable() {
                    @Override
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
     * Shows filter_on when at least one entry is deselected, and filter_off when all entries are
     * selected or there are none. Example: [true,false] gives filter_on. In single-choice mode
     * with two or more entries, only one flag is true, so the icon is always on.
     */
    private void changeFilterIcon() {
        boolean filter = false;
        for (int i=0;i<_selections.length;i++) {
            if (!_selections[i]) 
                filter = true; 
        }
        if (filter) {
            menu_filter.setIcon(R.drawable.filter_on);
        }
        else {
            menu_filter.setIcon(R.drawable.filter_off);
        }
    }

    /**
     * Each route string is "lat,lon" in degrees, scaled to microdegrees and truncated. For
     * example, "1.3,103.8" gives 1300000 and 103800000. Holding both this lock and Monitor means
     * the path is never built while another synchronized method of this fragment runs.
     */
    synchronized void initRoute() {
        synchronized (Monitor) {
            String[] aPaths = RoutePathRepository.getFullRoute(getResources());

            List<GeoPoint> aGeoPints = new ArrayList<GeoPoint>(10);
            aPathOverlay = new RoutePathOverlay(getResources().getColor(R.color.path_color), getActivity());

            for (int i = 0; i < aPaths.length; i++) {
                String[] aPathArray = aPaths[i].split(",");

                GeoPoint aGeoPoint = new GeoPoint(
                        (int)(new Double(aPathArray[0]).doubleValue() * 1e6),
                        (int)(new Double(aPathArray[1]).doubleValue() * 1e6));

                aGeoPints.add(aGeoPoint);
                aPathOverlay.addPoint(aGeoPoint);

            }
            aMapView.getOverlays().add(aPathOverlay);
        } // Monitor
    }

    /**
     * Re-adds the existing path overlay, so initRoute must have run first or the added value is
     * null.
     */
    synchronized void initRouteRefresh() {
        synchronized (Monitor) {
            aMapView.getOverlays().add(aPathOverlay);
        }
    }

    /**
     * The map file path is external storage, then the map_dir string, then
     * "android_map_<code>.map" with the code of the current content. The label text size comes
     * from a saved property. The online and offline buttons are hidden and the centre button calls
     * showMyLocation.
     */
    void initMap() {
        LinearLayout rl = (LinearLayout)getActivity().findViewById(R.id.map_layout);

        TmMapView mapView= new TmMapView(getActivity(), this.getClass().getName());
        
        final ImageView button_center =(ImageView) getActivity().findViewById(R.id.btn_location_center);

        button_center.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                showMyLocation();
            }
        });
        
        Log.d("PoiMapActivityOffline", "Offmap isOffline Tile Source MapsforgeOSMTileSource");

        File mapFile = new File(Environment
                .getExternalStorageDirectory()
                + "/"
                + getString(R.string.map_dir)
                + "/" + "android_map_" + TravelContentRepository.getCode(getActivity()) + ".map");
        
        String offmap_textsize = TTG_App.loadProp(getActivity(), TTG_App.PROP_OFFMAP_TEXTSIZE);
        MapsforgeOSMTileSource tileSource = new MapsforgeOSMTileSource(
                "Wellatix-Mapsforge",offmap_textsize);
        tileSource.setMapFile(mapFile.getAbsolutePath());

        mapView.setTileSource(tileSource);
        
        final ImageView mapButton =(ImageView) getActivity().findViewById(R.id.btn_online_map);
        mapButton.setVisibility(View.GONE);
        
        final ImageView mapButton2 =(ImageView) getActivity().findViewById(R.id.btn_offline_map);
        mapButton2.setVisibility(View.GONE);

        mapView.setBuiltInZoomControls(true);
        mapView.getController().setZoom(minZoom);
        mapView.setMultiTouchControls(true);

        mMyLocation = new MyLocationNewOverlay(getActivity(), mapView);
        // The location overlay is the first overlay in the list, and initRefresh restores it in
        // that position after clearing.
        mapView.getOverlays().add(mMyLocation);
        mMyLocation.enableMyLocation();

        this.aMapView = mapView;
        rl.addView(mapView, new RelativeLayout.LayoutParams(RelativeLayout.LayoutParams.MATCH_PARENT,
                RelativeLayout.LayoutParams.MATCH_PARENT));
    }

    /**
     * Builds one itemized overlay per layer without clustering. A layer is drawn when there is
     * only one layer holding a single item, when it has no filter entry, or when its entry is
     * selected.
     */
    synchronized void initPois() {
        synchronized (Monitor) {
            Drawable aDefaultMarker = getResources().getDrawable(R.drawable.marker);
            aDefaultMarker.setDither(true);
            aDefaultMarker.setAlpha(200);
            aPois = loadAllWithLocation(getResources());
            
            for (int i = 0; i < aPois.length; i++) {
                if (
                    ( aPois.length == 1 && aPois[0].size() == 1) // only one POI with position
                    || selectionMapping.indexOf(new Integer(i)) == -1 // layers without a filter entry are always shown
                    || _selections[selectionMapping.indexOf(new Integer(i))]  // selected in the filter
                    ) 
                {
                    int aIdentifier;
                    if (aPois[i].size() > 0 && aPois[i].get(0).getIcon() != null) {
                        aIdentifier = (getActivity().getApplicationContext().getResources().getIdentifier(
                                aPois[i].get(0).getIcon(), "drawable", getActivity().getPackageName()));
                        // The icon lookup falls through several names. First the item's icon name
                        // is tried as given, then with "_" plus the device language removed, then
                        // with "_de" removed, then "marker". Example: "pinn_hotels_en" on an
                        // English device becomes "pinn_hotels". When even "marker" is missing, the
                        // overlay uses aDefaultMarker.
                        if (aIdentifier == 0) {
                            // try the icon without the current locale suffix
                            String locale = Locale.getDefault().getLanguage();
                            aIdentifier = (getActivity().getApplicationContext().getResources().getIdentifier(
                                    aPois[i].get(0).getIcon().replace("_"+locale,""), "drawable", getActivity().getPackageName()));
                            
                        }
                        if (aIdentifier == 0) {
                            // try the icon without the "_de" suffix
                            String locale = "de";
                            aIdentifier = (getActivity().getApplicationContext().getResources().getIdentifier(
                                    aPois[i].get(0).getIcon().replace("_"+locale,""), "drawable", getActivity().getPackageName()));
                            
                        }
                    }
                    else
                        aIdentifier = 0;
                    if (aIdentifier==0) {
                        aIdentifier = (getActivity().getApplicationContext().getResources().getIdentifier(
                                "marker", "drawable", getActivity().getPackageName()));
                    }
                    MyPoiItemizedOverlay aPoiOverlay;
                    if (aIdentifier != 0) {
    
                        Drawable aMarker = getActivity().getApplicationContext().getResources().getDrawable(
                                aIdentifier);
                        aMarker.setDither(true);
                        aMarker.setAlpha(200);
                        aPoiOverlay = new MyPoiItemizedOverlay(getActivity(), aMarker, aMapView, aPois[i],
                                mResourceProxy);
                    }
                    else {
                        aPoiOverlay = new MyPoiItemizedOverlay(getActivity(), aDefaultMarker, aMapView, aPois[i],
                                mResourceProxy);
                    }
                    // The balloon offset always uses the default marker's bounds height, whichever
                    // marker the layer got.
                    aPoiOverlay.setBalloonBottomOffset(aDefaultMarker.getBounds().height());
    
                    // The last non-empty layer drawn becomes the target of showPoiLocation.
                    if (aPoiOverlay != null && aPoiOverlay.size() > 0) {
                        mPoiLocation = aPoiOverlay;
                    }
    
                    aMapView.getOverlays().add(aPoiOverlay);
                }
            }
        }
    }

    /**
     * The first build: every non-empty layer goes into one clusterer with no filter applied. All
     * items of a layer share one pin, looked up as "pinn_" plus the icon, then as the icon itself,
     * then as "pinn_default".
     */
    private void initPOIs_cluster() {
        aPois = loadAllWithLocation(getResources());
        Drawable aDefaultMarker = getResources().getDrawable(R.drawable.marker);
        aDefaultMarker.setDither(true);

        if (aPois!=null) {
            mMyInfoWindow = new MyInfoWindow(R.layout.balloon_map_overlay, aMapView, this.getActivity());
            aPoiOverlay = new MyRadiusMarkerClusterer(getActivity(), mMyInfoWindow);
            // Items that fall within this radius of each other are merged into one cluster icon.
            aPoiOverlay.setRadius(150);
            Drawable clusterIconD = getResources().getDrawable(R.drawable.marker_cluster);
            // The cluster drawable must be a bitmap, because the cast to BitmapDrawable throws for
            // any other drawable type.
            Bitmap clusterIcon = ((BitmapDrawable)clusterIconD).getBitmap();
            aPoiOverlay.setIcon(clusterIcon);
            aMapView.getOverlays().add(aPoiOverlay);
    
            for (int y = 0; y < aPois.length; y++) {
                if (aPois[y].size() > 0) {
                    // loadAllWithLocation has already set every icon to "pinn_" plus the resource
                    // name. For a resource "hotels" the first lookup is therefore
                    // "pinn_pinn_hotels" and the second is "pinn_hotels".
                    String pinnName = aPois[y].get(0).getIcon();

                    int aIdentifier;
                    Drawable aMarker;

                    aIdentifier = (getActivity().getApplicationContext().getResources().getIdentifier("pinn_" + pinnName,
                            "drawable", getActivity().getPackageName()));
                    if (aIdentifier == -1 || aIdentifier == 0) {
                            aIdentifier = (getActivity().getApplicationContext().getResources().getIdentifier(pinnName, "drawable",
                            getActivity().getPackageName()));
                    }
                    if (aIdentifier == -1 || aIdentifier == 0) {
                        // fall back to the default pin
                        aIdentifier = (getActivity().getApplicationContext().getResources().getIdentifier("pinn_default", "drawable",
                                getActivity().getPackageName()));
                    }

                    aMarker = getActivity().getApplicationContext().getResources()
                            .getDrawable(aIdentifier);


                    for (int i = 0; i < aPois[y].size(); i++) {
                        Marker poiMarker = new Marker(aMapView);
                        TravelItem currentItem = aPois[y].get(i);
                        // Uses the degree-based GeoPoint constructor, unlike initRoute, which
                        // scales to microdegrees.
                        GeoPoint geo = new GeoPoint(currentItem.getLatitude(), currentItem.getLongitude());
                        poiMarker.setPosition(geo);
                        poiMarker.setIcon(aMarker);
                        poiMarker.setTitle(currentItem.getHeadline());
                        poiMarker.setSnippet(currentItem.getCat());

                        // Keeps the TravelItem on the marker so that the shared info window can
                        // reach the full item.
                        poiMarker.setRelatedObject(currentItem);
                        poiMarker.setInfoWindow(mMyInfoWindow);

                        aPoiOverlay.add(poiMarker);
                    } 
                } 
                    
            }
            // Redraws the map so the new clusters show without waiting for user input.
            aMapView.invalidate();
        }
    }

    /**
     * Works like initPois but loads through the refresh loader, which keeps the filter state.
     * Unlike initPois, it has no single-POI override and no "_de" icon fallback.
     */
    synchronized void initPoisRefresh() {
        synchronized (Monitor) {
            Drawable aDefaultMarker = getResources().getDrawable(R.drawable.marker);
            aDefaultMarker.setDither(true);
            aDefaultMarker.setAlpha(200);
            aPois = loadAllWithLocationRefresh(getResources());
            for (int i = 0; i < aPois.length; i++) {
                if (
                        selectionMapping.indexOf(new Integer(i)) == -1 // layers without a filter entry are always shown
                        || _selections[selectionMapping.indexOf(new Integer(i))] // selected in the filter
                ) {
                    int aIdentifier;
                    if (aPois[i].size() > 0) {
                        aIdentifier = (getActivity().getApplicationContext().getResources().getIdentifier(
                                aPois[i].get(0).getIcon(), "drawable", getActivity().getPackageName()));
                        if (aIdentifier == 0) {
                            // try the icon without the current locale suffix
                            String locale = Locale.getDefault().getLanguage();
                            aIdentifier = (getActivity().getApplicationContext().getResources().getIdentifier(
                                    aPois[i].get(0).getIcon().replace("_" + locale, ""), "drawable", getActivity()
                                            .getPackageName()));

                        }
                    }
                    else {
                        aIdentifier = 0;
                    }
                    if (aIdentifier == 0) {
                        aIdentifier = (getActivity().getApplicationContext().getResources().getIdentifier("marker",
                                "drawable",
                                getActivity().getPackageName()));
                    }
                    MyPoiItemizedOverlay aPoiOverlay;
                    if (aIdentifier != 0) {

                        Drawable aMarker = getActivity().getApplicationContext().getResources()
                                .getDrawable(aIdentifier);
                        aMarker.setDither(true);
                        aMarker.setAlpha(200);
                        aPoiOverlay = new MyPoiItemizedOverlay(getActivity(), aMarker, aMapView, aPois[i],
                                mResourceProxy);
                    }
                    else {
                        aPoiOverlay = new MyPoiItemizedOverlay(getActivity(), aDefaultMarker, aMapView, aPois[i],
                                mResourceProxy);
                    }
                    aPoiOverlay.setBalloonBottomOffset(aDefaultMarker.getBounds().height());

                    if (aPoiOverlay != null && aPoiOverlay.size() > 0) {
                        mPoiLocation = aPoiOverlay;
                    }

                    aMapView.getOverlays().add(aPoiOverlay);
                }
            }
        }
    }

    /**
     * Works like initPOIs_cluster but skips layers whose filter entry is deselected. Layers
     * without an entry stay visible, and the refresh loader leaves sorts, selectionMapping and
     * _selections as the dialog set them.
     */
    private void initPOIs_clusterRefresh() {
        aPois = loadAllWithLocationRefresh(getResources());
        Drawable aDefaultMarker = getResources().getDrawable(R.drawable.marker);
        aDefaultMarker.setDither(true);

        if (aPois != null) {
            mMyInfoWindow = new MyInfoWindow(R.layout.balloon_map_overlay, aMapView, this.getActivity());
            aPoiOverlay = new MyRadiusMarkerClusterer(getActivity(), mMyInfoWindow);
            aPoiOverlay.setRadius(150);
            Drawable clusterIconD = getResources().getDrawable(R.drawable.marker_cluster);
            Bitmap clusterIcon = ((BitmapDrawable)clusterIconD).getBitmap();
            aPoiOverlay.setIcon(clusterIcon);
            aMapView.getOverlays().add(aPoiOverlay);

            for (int y = 0; y < aPois.length; y++) {
                if (aPois[y].size() > 0
                        && (selectionMapping.indexOf(new Integer(y)) == -1 // layers without a filter entry are always shown
                        || _selections[selectionMapping.indexOf(new Integer(y))] // selected in the filter
                        )) {
                    String pinnName = aPois[y].get(0).getIcon();

                    int aIdentifier;
                    Drawable aMarker;

                    aIdentifier = (getActivity().getApplicationContext().getResources().getIdentifier("pinn_" + pinnName,
                            "drawable", getActivity().getPackageName()));
                    if (aIdentifier == -1 || aIdentifier == 0) {
                        aIdentifier = (getActivity().getApplicationContext().getResources().getIdentifier(pinnName, "drawable",
                                getActivity().getPackageName()));
                    }
                    if (aIdentifier == -1 || aIdentifier == 0) {
                        // fall back to the default pin
                        aIdentifier = (getActivity().getApplicationContext().getResources().getIdentifier("pinn_default",
                                "drawable",
                                getActivity().getPackageName()));
                    }

                    aMarker = getActivity().getApplicationContext().getResources().getDrawable(aIdentifier);

                    for (int i = 0; i < aPois[y].size(); i++) {
                        Marker poiMarker = new Marker(aMapView);
                        TravelItem currentItem = aPois[y].get(i);
                        GeoPoint geo = new GeoPoint(currentItem.getLatitude(), currentItem.getLongitude());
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

            aMapView.invalidate();
        }
    }

    /**
     * Centres on the last known fix and keeps the zoom. Without a fix nothing happens, and
     * mMyLocation must already exist, which initMap ensures.
     */
    void showMyLocation() {
        GeoPoint aMyLocation = mMyLocation.getMyLocation();
        if (aMyLocation != null) {
            showPoint(aMyLocation);
        }
    }

    /**
     * With no usable overlay, it centres on the first item of the raw resource lage, scaled to
     * microdegrees. An overlay with several items triggers zoomToAll, and a single item is
     * centred.
     */
    synchronized void showPoiLocation() {
        if (mPoiLocation == null || mPoiLocation.size() == 0 || mPoiLocation.getItem(0).getPoint() == null) {
            Log.d("showPoiLocation", "showPoiLocation mPoiLocation is empty, use lage");
            try {
                final TravelItem lageItem = TravelContentRepository
                        .readContent(getResources(), R.raw.lage, null).getTravelItems().get(0);
                GeoPoint aGeoPoint = new GeoPoint((int)(lageItem.getLatitude() * 1E6), (int)(lageItem
                        .getLongitude() * 1E6));
                showPoint(aGeoPoint);
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
        else {
            if (mPoiLocation.size() > 1) {
                zoomToAll();
            }
            else {
                OverlayItem aFirstPoi = mPoiLocation.getItem(0);
                if (aFirstPoi != null) {
                    IGeoPoint aPoiLocation = aFirstPoi.getPoint();
                    if (aPoiLocation != null) {
                        showPoint(aPoiLocation);
                    }
                }
            }
        }

    }

    /**
     * With no loaded layers, it centres on the first item of lage.tlc at zoom 10. Otherwise it
     * fits the map to the bounding box of all items that have a location.
     */
    private void zoomToAll() {
        if (aPois == null) {
            TravelItem lageItem = null;
            try {
                lageItem = TravelContentRepository.readContent(getActivity(), "lage.tlc").getTravelItems().get(0);
                GeoPoint aGeoPoint = new GeoPoint((int)(lageItem.getLatitude() * 1E6), (int)(lageItem
                        .getLongitude() * 1E6));
                aMapView.getController().setCenter(aGeoPoint);
                aMapView.getController().setZoom(10);
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
        else {
            // These are sentinel extremes. They stay unchanged when no item qualifies, and the
            // check further down then skips all zooming.
            Double minLatitude = Double.MAX_VALUE;
            Double maxLatitude = -Double.MAX_VALUE;
            Double minLongitude = Double.MAX_VALUE;
            Double maxLongitude = -Double.MAX_VALUE;
            // A single layer counts every item regardless of the filter. With several layers, only
            // items in selected layers or layers without a filter entry count.
            if (aPois.length == 1) {
                for (int i = 0; i < aPois[0].size(); i++) {
                    if (aPois[0].get(i).getLatitude() != null && aPois[0].get(i).getLongitude() != null) {
                        // An item with a latitude or longitude of exactly 0.0 is treated as having
                        // no location and is left out of the box.
                        if (aPois[0].get(i).getLatitude() != 0.0 && aPois[0].get(i).getLongitude() != 0.0) {
                            
                            minLatitude = Math.min(minLatitude, aPois[0].get(i).getLatitude());
                            minLongitude = Math.min(minLongitude, aPois[0].get(i).getLongitude());
                            maxLatitude = Math.max(maxLatitude, aPois[0].get(i).getLatitude());
                            maxLongitude = Math.max(maxLongitude, aPois[0].get(i).getLongitude());
                        }
                    }
                }
            }
            else {

                for (int j = 0; j < aPois.length; j++) {
                    if (
                    selectionMapping.indexOf(new Integer(j)) == -1 || _selections[selectionMapping.indexOf(new Integer(j))]
                            ) {

                        for (int i = 0; i < aPois[j].size(); i++) {
                            if (aPois[j].get(i).getLatitude() != null && aPois[j].get(i).getLongitude() != null) {
                                if (aPois[j].get(i).getLatitude() != 0.0 && aPois[j].get(i).getLongitude() != 0.0) {
                                    
                                    minLatitude = Math.min(minLatitude, aPois[j].get(i).getLatitude());
                                    minLongitude = Math.min(minLongitude, aPois[j].get(i).getLongitude());
                                    maxLatitude = Math.max(maxLatitude, aPois[j].get(i).getLatitude());
                                    maxLongitude = Math.max(maxLongitude, aPois[j].get(i).getLongitude());
                                }
                            }
                        }
                    }
                }
            }
            // Starts at 100 so that the fitting loop always runs at least once.
            int oldZoomLevel = 100;
            if (minLatitude != Double.MAX_VALUE && minLongitude != Double.MAX_VALUE
                    && maxLatitude != -Double.MAX_VALUE && maxLongitude != -Double.MAX_VALUE) {
                // With exactly one item, the box collapses to that point, so the map centres on it
                // at a fixed zoom of 14.
                if (aPois.length == 1 && aPois[0].size() == 1) {
                    aMapView.getController().setCenter(new GeoPoint(maxLatitude, maxLongitude));
                    aMapView.getController().setZoom(14);
                }
                else {
                    // repeat until the zoom level no longer changes
                    while (oldZoomLevel != aMapView.getZoomLevel()) {
                        oldZoomLevel = aMapView.getZoomLevel();
                        // BoundingBoxE6 takes north, east, south and west, so the maxima are
                        // passed first.
                        aMapView.zoomToBoundingBox(new BoundingBoxE6(maxLatitude,
                                maxLongitude, minLatitude, minLongitude));
                    }
                    
                    // Zoom 0 after fitting means the box could not be fitted. Falls back to the
                    // marker cluster's own zoomToAll with minZoom as the floor.
                    if (oldZoomLevel==0) {
                        aPoiOverlay.zoomToAll(aMapView, minZoom);
                    }

                }
            }
        }

    }

    /**
     * Recentres only and keeps the current zoom. aMapView must already be built.
     */
    void showPoint(IGeoPoint pGeoPoint) {
        Log.d("mapview", "mapview=null:" + (this.aMapView == null));
        Log.d("OfflineMaps", "Offmaps navigate to: " + pGeoPoint.getLatitudeE6() + " " + pGeoPoint.getLongitudeE6());

        Log.d("mapview", "mapview=null:" + (this.aMapView == null));
        aMapView.getController().setCenter(pGeoPoint);
    }

    

    /**
     * Resets the filter state: sorts, selectionMapping and _selections are rebuilt from the loaded
     * resources. Per-layer loading happens only when the first content name resolves to a
     * resource. Otherwise the result is one layer holding just mPoiContent when it has a location.
     * Any exception gives one empty layer.
     */
    private synchronized List<TravelItem>[] loadAllWithLocation(Resources pResources) {
        List<TravelItem>[] aLocationAwareItems;
        try {
            if (mPoiContent.getContents() != null) {
                int aResId = SearchItems.getResourceIdentifier(getResources(),
                        mPoiContent.getContents()[0], getActivity().getPackageName());
                if (aResId != 0) {
                    final String[] aPoiResources = mPoiContent.getContents();
                    aLocationAwareItems = new List[aPoiResources.length];
                    sorts = new Vector<String>();
                    selectionMapping = new Vector<Integer>();
                    for (int i = 0; i < aPoiResources.length; i++) {
                        final String aResourceName = aPoiResources[i];
                        // Every slot gets a list, even for a name that does not resolve, so later
                        // code can index each layer without a null check.
                        aLocationAwareItems[i] = Collections.synchronizedList(new ArrayList<TravelItem>());
                        final int aResourceId = SearchItems.getResourceIdentifier(pResources,
                                aResourceName, getActivity().getPackageName());
                        if (aResourceId != 0) {
                            final TravelContent aTravelContent = TravelContentRepository.readContent(getActivity()
                                    .getApplicationContext(), aResourceName.toLowerCase() + ".tlc", null);
                            List<TravelItem> aTravelItems = Collections
                                    .synchronizedList(aTravelContent.getTravelItems());
                            TravelItem introItem = aTravelContent.getIntroItem();
                            if (introItem != null) {
                                // The filter label is the intro item's first type, or its headline
                                // when there are no types. Only resources with an intro item get a
                                // filter entry.
                                if (introItem != null && introItem.getTypes()!=null && introItem.getTypes().length>0) {
                                    sorts.add(introItem.getTypes()[0]);
                                }
                                else if (introItem.getHeadline() != null) 
                                    sorts.add(introItem.getHeadline());
                                selectionMapping.add(Integer.valueOf(i));
                            }
                            for (final TravelItem aTravelItem : aTravelItems) {
                                if (aTravelItem.hasLocation()) {
                                    // The icon is "pinn_" plus the resource name as written in
                                    // contents, and the cluster builders look this name up.
                                    aTravelItem.setIcon("pinn_" + aResourceName);
                                    aLocationAwareItems[i].add(aTravelItem);
                                }
                            }
                        }
                    }
                    // Every entry starts selected, or only the first one in single-choice mode.
                    // For example, three labels give [true,true,true] or [true,false,false].
                    _selections = new boolean[sorts.size()];
                    for (int y=0;y<_selections.length;y++) {
                        if (!singleSelect)
                            _selections[y] = true ;
                        else {
                            if (y==0)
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
            return aLocationAwareItems;
        } catch (Exception ex) {
            Log.e(getClass().getName(), "failed to load around resources", ex);
            return new List[] { new ArrayList<TravelItem>() };
        }
    }
    
    /**
     * Loads the same layers as loadAllWithLocation but leaves sorts, selectionMapping and
     * _selections untouched, so a filter refresh keeps the user's choice. It skips the
     * first-content resource check and tries each name on its own.
     */
    private synchronized List<TravelItem>[] loadAllWithLocationRefresh(Resources pResources) {
        List<TravelItem>[] aLocationAwareItems;
        try {
            if (mPoiContent.getContents() != null) {
                final String[] aPoiResources = mPoiContent.getContents();
                aLocationAwareItems = new List[aPoiResources.length];
                for (int i = 0; i < aPoiResources.length; i++) {
                    final String aResourceName = aPoiResources[i];
                    aLocationAwareItems[i] = Collections.synchronizedList(new ArrayList<TravelItem>());

                    final int aResourceId = SearchItems.getResourceIdentifier(pResources,
                            aResourceName, getActivity().getPackageName());
                    if (aResourceId != 0) {

                        final TravelContent aTravelContent = TravelContentRepository.readContent(getActivity()
                                .getApplicationContext(), aResourceName.toLowerCase() + ".tlc", null);

                        List<TravelItem> aTravelItems = Collections
                                .synchronizedList(aTravelContent.getTravelItems());

                        for (final TravelItem aTravelItem : aTravelItems) {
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
            return aLocationAwareItems;
        } catch (Exception ex) {
            Log.e(getClass().getName(), "failed to load around resources", ex);
            return new List[] { new ArrayList<TravelItem>() };
        }
    }

    /**
     * Itemized overlay whose balloon tap opens the item's detail screen.
     */
    class MyPoiItemizedOverlay extends PoiItemizedOverlay {
        int in = 0;

        public MyPoiItemizedOverlay(Context context, Drawable defaultMarker, MapView mapView, List<TravelItem> pPois,
                ResourceProxy rproxy) {
            super(context, defaultMarker, mapView, pPois, rproxy);
        }

        @Override
        protected boolean onBalloonTap(int index) {
            Log.d("balloontap", "ballontab");
            final TravelItem aTravelItem = mPois.get(index);
            Intent aIntent = null;
            if (TabletHelper.isTablet(PoiMapFragmentOffline.this.getActivity())) {
                aIntent = new Intent(PoiMapFragmentOffline.this.getActivity(), TravelDetail_Dialog.class);
            }
            else
                try {
                    aIntent = DisplayController.handle(PoiMapFragmentOffline.this.getActivity(), aTravelItem);
                    
                } catch (Exception e) {
                    e.printStackTrace();
                }
            if (aIntent != null) {
                // The detail screen receives the item and its category as the title.
                aIntent.putExtra("tlc.travelitem", aTravelItem);
                aIntent.putExtra("tlc.title", aTravelItem.getCat());
                PoiMapFragmentOffline.this.getActivity().startActivity(aIntent);
            }
            return true;
        }

    }

    /**
     * True only when the overlay exists and already has a fix.
     */
    boolean isMyLocationAvailable() {
        return mMyLocation != null && mMyLocation.getMyLocation() != null;
    }

    @Override
    public void onClick(DialogInterface dialog, int which) {
        Log.d("which", " onclick "+ which);

        // Any value other than DialogInterface.BUTTON_POSITIVE is a row picked in the
        // single-choice list, and it becomes the only selected entry.
        if (which!=DialogInterface.BUTTON_POSITIVE) {  
            // which is used directly as the index into _selections. For example, which 2 leaves
            // only _selections[2] true; the map is redrawn only when OK is pressed.
            singleChoiceChoosed = which;
            for (int i=0;i<_selections.length;i++) {
                   _selections[i] = false;
            }
            _selections[singleChoiceChoosed] = true; 
        }
        else
            initRefresh();
        

    }

    @Override
    public void onClick(DialogInterface dialog, int which, boolean isChecked) {
        
    }
    
    /**
     * Only logs whether a fixed file under /sdcard/osmdroid exists.
     */
    void checkFiles () {
        String fileName = "sing_test.sqlite";
        File destinationFile = new File("/sdcard/osmdroid/" + fileName);
        if (destinationFile.exists()) {
            Log.e("checkFiles", "checkFiles sing_test.sqlite exists");
        } else  {
            Log.e("checkFiles", "checkFiles sing_test.sqlite NOT exists");
        }
        
    }
    
    /**
     * Reads the "isOffmap" content and takes the package item from index 2 if that item has a
     * type, otherwise from index 1 if it has one, otherwise from index 0. It returns true whenever
     * the content has any items. A failure to read or parse returns false, and minZoom may already
     * have been changed by then.
     */
    private boolean isOffmap() {
        try {
            final TravelContent mTravelContent = TravelContentRepository.readContent(getActivity(),
                    "isOffmap");
            if (mTravelContent != null && mTravelContent.getTravelItems() != null
                    && mTravelContent.getTravelItems().size() != 0) {
                TravelItem aPackageItem = mTravelContent.getTravelItems().get(0);
                if (mTravelContent.getTravelItems().size() > 1
                        && mTravelContent.getTravelItems().get(1).getType() != null) {
                    aPackageItem = mTravelContent.getTravelItems().get(1);
                }
                if (mTravelContent.getTravelItems().size() > 2
                        && mTravelContent.getTravelItems().get(2).getType() != null) {
                    aPackageItem = mTravelContent.getTravelItems().get(2);
                }

                if (aPackageItem != null) {
                    // contact data holds "minZoom#maxZoom"
                    String[] aZommLevels = aPackageItem.getContactData().split("#");
                    minZoom = Integer.parseInt(aZommLevels[0]);
                    maxZoom = Integer.parseInt(aZommLevels[1]);

                    Log.d("PoiMapActivityOffline", "Offmap ZoomLevels: " + minZoom + "-" + maxZoom);
                }
                else {
                    Toast.makeText(getActivity(), R.string.error_occurred, Toast.LENGTH_LONG).show();
                }

                return true;
            }
            else {
                return false;
            }
        } catch (Exception e) {
            e.printStackTrace();
            try {
                return false;
            } catch (Exception e1) {
                return false;
            }
        }
    }
    
    /**
     * Opens the Mapsforge offline map settings screen.
     */
    public void onOnlineClick(View v) {
        Intent aIntent = new Intent(getActivity(),
                OfflineVectorMapsforgeSettingsActivity_Dialog.class);
        startActivity(aIntent);
    }
    
    /**
     * Fits the map to all visible items, the same as the zoom-to-all menu item.
     */
    public void onCenterClick(View v) {
        zoomToAll();
    }

    /**
     * onCreate replaces this value with the item from the extras. After onCreate, a new item only
     * takes effect at the next load.
     */
    public void setmPoiContent(TravelItem mPoiContent) {
        this.mPoiContent = mPoiContent;
    }
}
