/*
 * Shows one level of a travel guide as a list of travel items described by a DisplayContext that
 * arrives serialized in the launching intent. onCreate reads the extras, sets the title, sends an
 * analytics screen hit and calls init. init builds the list adapter (and optional location
 * tracking) on a worker thread, then attaches it on the UI thread in initList. Row and header taps
 * resolve a TravelItem to an Intent through lookupContext, which caches intents per item, and
 * launch it with fallbacks that rebind the target class into this app's package. Location updates
 * follow onPause/onResume, and the map action appears once loading finds items with coordinates.
 */
package com.wellatix.android.guide;

import android.app.Activity;
import android.app.SearchManager;
import android.content.Context;
import android.content.Intent;
import android.content.res.Resources;
import android.location.Location;
import android.location.LocationManager;
import android.os.Bundle;
import android.os.Handler;
import android.support.v7.widget.SearchView;
import android.util.Log;
import android.view.KeyEvent;
import android.view.Menu;
import android.view.MenuInflater;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewStub;
import android.view.Window;
import android.widget.AdapterView;
import android.widget.ListView;
import android.widget.ProgressBar;
import android.widget.TextView;

import com.google.android.gms.analytics.HitBuilders;
import com.google.android.gms.analytics.Tracker;
import com.wellatix.android.guide.gttg.TTG_App;
import com.wellatix.android.guide.helper.AdHelper;
import com.wellatix.android.guide.helper.FooterHelper;
import com.wellatix.android.guide.helper.HeaderHelper;
import com.wellatix.android.guide.helper.MenuHelper;
import com.wellatix.android.guide.menuadapter.AbstractLocationAwareAdapter;
import com.wellatix.android.guide.menuadapter.AdAdapterForAbstractLocationAwareAdapter;
import com.wellatix.android.guide.menuadapter.MenuScreen1Adapter;
import com.wellatix.android.guide.menuadapter.MenuScreen2Adapter;
import com.wellatix.android.guide.menuadapter.MenuScreen3Adapter;
import com.wellatix.android.guide.menuadapter.MenuScreen4Adapter;
import com.wellatix.android.guide.menuadapter.MenuScreen5Adapter;
import com.wellatix.android.guide.menuadapter.MenuScreenSimpleRouteAdapter;
import com.wellatix.android.guide.menuadapter.MenuScreenSitemapAdapter;
import com.wellatix.android.guide.newmap.MapFragmentActivity;
import com.wellatix.android.guide.tlc.DisplayContext;
import com.wellatix.android.guide.tlc.DisplayController;
import com.wellatix.android.guide.tlc.TravelContent;
import com.wellatix.android.guide.tlc.TravelContentRepository;
import com.wellatix.android.guide.tlc.TravelItem;

import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Map;

public class TravelMenuActivity extends ImageActivity
        implements AdapterView.OnItemClickListener, android.view.View.OnClickListener, SearchView.OnQueryTextListener {
    private static final int MENU_SEARCH = 1, MENU_LOCATION_CONFIG = 2, MENU_AROUND = 3;
    /**
     * Passed to startActivityForResult when a row resolves to the locale settings action;
     * onActivityResult matches it and restarts the start activity.
     */
    private static final int REQUEST_CODE_LOCALE_SETTINGS = 11;
    /**
     * Request code whose results onActivityResult forwards to AdHelper.onResult.
     */
    final int RC_REQUEST = 10001;

    /**
     * Deserialized from the "tlc.displaycontext" extra; it supplies the items, the screen type,
     * the intro item and the source item used by the map action.
     */
    public DisplayContext mDisplayContext;
    /**
     * Taken from the display context but forced false for sitemap screens; it gates initLocation
     * and the location updates toggled in onPause/onResume.
     */
    private boolean mLocationEnabled;
    /**
     * Starts from the "fastscroll.enabled" extra (default false); initList forces it on when the
     * adapter has more than 100 rows.
     */
    private boolean mFastScrollEnabled;
    private boolean mSearchEnabled;
    protected TravelItem mIntroItem;
    /**
     * Built on the worker thread by initAdapter from the screen type; it stays null for screen
     * types the switch does not list or when construction throws.
     */
    protected AbstractLocationAwareAdapter mListAdapter;
    /**
     * Ad wrapper around mListAdapter, created only for menu_screen_2, menu_screen_3 and
     * menu_screen_tour; when present it is the adapter attached to the ListView and refreshed in
     * onResume.
     */
    protected AdAdapterForAbstractLocationAwareAdapter mListAdapterAd;
    protected String mTitle;
    /**
     * Cache of resolved intents keyed by TravelItem via equals/hashCode, filled only inside the
     * synchronized lookupContext; cached intents are reused and mutated by later taps (title
     * extra, class name).
     */
    private final Map<TravelItem, Intent> mContextMap = new HashMap<TravelItem, Intent>();

    /**
     * Written on the worker thread by initAdapter and read by the menu callbacks;
     * invalidateOptionsMenu after loading makes the map action reflect it.
     */
    protected boolean mMapItem = false;

    /**
     * Static cache shared by all instances, filled lazily by getFooterItem; it stays null when the
     * read fails or yields no items, so the next call retries.
     */
    public static List<TravelItem> mFooterItems;

    /**
     * The launching intent must carry extras holding "tlc.title" and "tlc.displaycontext"; if
     * either is missing, a later dereference in this method throws.
     */
    @Override
    public void onCreate(Bundle icicle) {
        super.onCreate(icicle);
        // Remove title bar

        if (getString(R.string.hide_title).equals("yes")){
            // Requested before init calls setContentView, which the window feature API requires.
            requestWindowFeature(Window.FEATURE_NO_TITLE);
        }
        Bundle aBundle = getIntent().getExtras();
        mTitle = aBundle.getString("tlc.title");

        mDisplayContext = (DisplayContext) aBundle.getSerializable("tlc.displaycontext");
        mIntroItem = mDisplayContext.getIntroItem();

        mLocationEnabled = mDisplayContext.isLocationEnabled();
        // Sitemap screens never track location, whatever the display context says.
        switch (mDisplayContext.getScreenType()) {
            case menu_screen_sitemap:
                mLocationEnabled = false;
                break;
        }

        mFastScrollEnabled = aBundle.getBoolean("fastscroll.enabled", false);
        mSearchEnabled = aBundle.getBoolean("search.enabled", true);

        // When the app_partner_id resource equals "80" the title is upper-cased; the same rule is
        // repeated in onResume.
        if(getString(R.string.app_partner_id).equals("80")){
            setTitle(mTitle.toUpperCase());
        }else{
            setTitle(mTitle);
        }

        // Screen name is the intro item's type when it is non-empty, else the title; e.g. title
        // "Museums" with intro type "museum_intro" reports "museum_intro".
        String screenname=mTitle;
        if(mIntroItem != null && mIntroItem.getType() != null && !mIntroItem.getType().equals("")){
            screenname=mIntroItem.getType();
        }
        Tracker t = ((TTG_App) this.getApplication()).getTracker(this);
        t.setScreenName(screenname);
        // Custom dimensions 1 and 2 carry the values of TTG_App.getDID and TTG_App.getLanguage for
        // this hit.
        t.send(new HitBuilders.AppViewBuilder()
                .setCustomDimension(1, TTG_App.getDID(this))
                .setCustomDimension(2, TTG_App.getLanguage())
                .build());


        // getActionBar returns null when the window has no action bar, e.g. after FEATURE_NO_TITLE
        // above.
        if (getActionBar() != null) {
            getActionBar().setHomeButtonEnabled(true);
            getActionBar().setDisplayHomeAsUpEnabled(true);
            getActionBar().setDisplayShowHomeEnabled(true);
        }

        // Must run last because init and its worker thread read mDisplayContext, mTitle and
        // mLocationEnabled.
        init();
    }


    /**
     * Search is always visible; the My Guide action only when the use_myguide string is "true" in
     * any case; the map action follows mMapItem, which is false until loading finishes.
     */
    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        MenuInflater inflater = getMenuInflater();
        inflater.inflate(R.menu.travel_menu_actionbar, menu);

        MenuItem item = menu.findItem(R.id.action_bar_search);
        item.setVisible(true);

        MenuItem itemMap = menu.findItem(R.id.action_bar_map);
        itemMap.setVisible(mMapItem);
        if (getString(R.string.use_myguide).equalsIgnoreCase("true")) {
            MenuItem itemaddMyGuide = menu.findItem(R.id.action_bar_add_myguide);

            itemaddMyGuide.setVisible(true);
        }

        return super.onCreateOptionsMenu(menu);
    }

    /**
     * Re-applies the map visibility each time the menu is prepared, so the invalidateOptionsMenu
     * call after loading can reveal it.
     */
    @Override
    public boolean onPrepareOptionsMenu(Menu menu) {
        MenuItem itemMap = menu.findItem(R.id.action_bar_map);
        itemMap.setVisible(mMapItem);
        return super.onPrepareOptionsMenu(menu);
    }

    /**
     * The search branch returns true without calling super; every other branch runs its action and
     * then returns super's result.
     */
    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        boolean aRet;
        // Handle item selection

        if (item.getItemId() == R.id.action_bar_search) {
            // Resolves the "menu_search" entry of the action_bar_items raw content through
            // DisplayController; any Throwable, including a missing entry, falls back to the
            // system search dialog.
            try {
                TravelItem  aActionBarItem = TravelContentRepository.readContent(getResources(), R.raw.action_bar_items, null).getTravelItemFromContentCode("menu_search");
                Intent aIntent = DisplayController.handle(this, getApplicationContext(), aActionBarItem);

                startActivity(aIntent);
            } catch (Throwable e) {
                e.printStackTrace();
                onSearchRequested();
            }

            aRet = true;

        } else {
            if (item.getItemId() == android.R.id.home) {


                // Rebinds the start activity's simple class name into this app's package; e.g.
                // start class a.b.StartActivity in package com.x.guide gives ".StartActivity" and
                // target com.x.guide.StartActivity, with CLEAR_TOP to drop screens above it.
                Intent aIntent = new Intent(this, MenuHelper.getStartActivity(this));
                String classNameforIntent = aIntent.getComponent().getClassName().substring(aIntent.getComponent().getClassName().lastIndexOf("."));
                Log.d("LIB", "StartActivity " + getPackageName() + classNameforIntent);
                aIntent.setClassName( getPackageName(), getPackageName() + classNameforIntent);
                aIntent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
                try {
                    startActivity(aIntent);
                } catch (Exception e) {
                    // If the rebound target cannot be started, the unmodified start class is
                    // tried; if that fails too, the name is rebound once more and an exception
                    // there leaves the method.
                    try {

                        aIntent = new Intent(this, MenuHelper.getStartActivity(this));
                        aIntent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);


                        startActivity(aIntent);

                    } catch (Exception e2) {
                        String classNameforIntent1 = aIntent.getComponent().getClassName().substring(aIntent.getComponent().getClassName().lastIndexOf("."));
                        Log.e("Package", "classNameFor Intent: " + classNameforIntent1);
                        aIntent.setClassName( getPackageName(), getPackageName() + classNameforIntent1);
                        aIntent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
                        startActivity(aIntent);
                    }
                }


            } else if (item.getItemId() == R.id.action_bar_map) {

                // Opens the map for the display context's source item with the filter hidden.
                Intent aIntent = new Intent(getApplicationContext(),
                        MapFragmentActivity.class);
                TravelItem aTravelItem = mDisplayContext
                        .getmSourceTravelItem();
                aIntent.putExtra("tlc.travelitem", aTravelItem);
                aIntent.putExtra("show_filter", false);
                startActivity(aIntent);

            } else if (item.getItemId() == R.id.menu_buchen) {
                // Same content lookup as search, for the "menu_buchen" entry; failures are only
                // printed.
                try {

                    TravelItem aActionBarItem = TravelContentRepository.readContent(getResources(), R.raw.action_bar_items, null).getTravelItemFromContentCode("menu_buchen");

                    Intent aIntent = DisplayController.handle(this, getApplicationContext(), aActionBarItem);

                    startActivity(aIntent);
                } catch (Exception e) {
                    e.printStackTrace();
                }

            } else if (item.getItemId() == R.id.menu_in_der_naehe) {
                // Same lookup for the "menu_in_der_naehe" entry; failures are only printed.
                try {
                    TravelItem aActionBarItem = TravelContentRepository.readContent(getResources(), R.raw.action_bar_items, null).getTravelItemFromContentCode("menu_in_der_naehe");

                    Intent aIntent = DisplayController.handle(this, getApplicationContext(), aActionBarItem);

                    startActivity(aIntent);
                } catch (Exception e) {
                    e.printStackTrace();
                }

            } else if (item.getItemId() == R.id.action_bar_add_myguide) {
                try {
                    Intent aIntent = new Intent(this, MyGuideNewActivity.class);


                    // The first item's source file becomes the category extra only when the
                    // context has any items; an empty list starts My Guide without it.
                    if (mDisplayContext.getAllItems().size() > 0) {
                    aIntent.putExtra("myguide.category", mDisplayContext.getAllItems().get(0).getSourceFile());
                    }


                    startActivity(aIntent);
                } catch (Exception e) {
                    e.printStackTrace();
                }

            }
            aRet = super.onOptionsItemSelected(item);
        }
        return aRet;
    }

    @Override
    protected void onSaveInstanceState(Bundle outState) {
    }

    /**
     * The disable call is posted to a Handler bound to the main looper, so it runs after onPause
     * returns; nothing is posted while the adapter has not been built yet.
     */
    @Override
    protected void onPause() {
        super.onPause();
        if (mLocationEnabled && mListAdapter != null) {
            new Handler().post(new Runnable() {
                @Override
                public void run() {
                    mListAdapter.disableLocationUpdates();
                }
            });
        }
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
    }

    /**
     * Opens SearchActivity with ACTION_SEARCH and the query as SearchManager.QUERY; a null query
     * does nothing.
     */
    static void startSearch(CharSequence pQuery, Activity pActivity) {
        if (pQuery != null) {
            Intent aIntent = new Intent(pActivity, SearchActivity.class);
            aIntent.setAction(Intent.ACTION_SEARCH);
            aIntent.putExtra(Intent.ACTION_SEARCH, true);

            aIntent.putExtra(SearchManager.QUERY, pQuery.toString());
            pActivity.startActivity(aIntent);
        }
    }

    /**
     * Returns the first footer item whose screentype names pScreenType, or null when the
     * tabbar_menu content is unreadable, empty or has no match.
     */
    public static TravelItem getFooterItem(final Resources pResources, final ScreenType pScreenType) {
        if (mFooterItems == null) {
            try {
                TravelContent aTravelContent = TravelContentRepository.readContent(pResources, R.raw.tabbar_menu, null);
                if (aTravelContent != null && aTravelContent.getTravelItems().size() > 0) {
                    mFooterItems = aTravelContent.getTravelItems();
                }
            } catch (Exception e) {
                Log.e(FooterHelper.class.getName(), "failed to read tlc file: " + R.raw.tabbar_menu, e);
            }
        }
        if (mFooterItems == null) {
            return null;
        }

        TravelItem aTravelItem;
        for (Iterator<TravelItem> iterator = mFooterItems.iterator(); iterator.hasNext(); ) {
            aTravelItem = iterator.next();
            // ScreenType.valueOf throws when the item's screentype string is not an enum constant
            // name, and that exception reaches the caller.
            ScreenType aScreenType = ScreenType.valueOf(aTravelItem.getScreentype());
            if (pScreenType == aScreenType) {
                return aTravelItem; // return at first match
            }
        }
        return null;
    } // getFooterItem

    /**
     * The ad wrapper is refreshed on every resume; title reset and location updates only apply
     * when location is enabled and the adapter exists.
     */
    @Override
    protected void onResume() {
        super.onResume();
        if(mListAdapterAd != null){
            mListAdapterAd.notifyDataSetChanged();
        }
        if (mLocationEnabled && mListAdapter != null) {
            if(getString(R.string.app_partner_id).equals("80")){
                setTitle(mTitle.toUpperCase());
            }else{
                setTitle(mTitle);
            }
            new Handler().post(new Runnable() {
                @Override
                public void run() {
                    mListAdapter.enableLocationUpdates();
                }
            });
        }
    }




    /**
     * Only logs whether a location with accuracy was passed; null is accepted.
     */
    public void updateTitle(Location pLocation) {
        Log.i(getClass().getName(), "location accuracy: " + (pLocation != null && pLocation.hasAccuracy()));
        if (pLocation != null) {

            if (pLocation.hasAccuracy()) {
            }
        }
    }

    /**
     * Shows the progress indicator, then loads off the UI thread: initAdapter must precede
     * initLocation because initLocation calls into mListAdapter, and view work happens back on the
     * UI thread.
     */
    protected void init() {
        setContentView(R.layout.main);
        setProgressBarIndeterminateVisibility(true);

        Thread thread = new Thread(new Runnable() {
            @Override
            public void run() {
                initAdapter();
                if (TravelMenuActivity.this.mLocationEnabled) {
                    initLocation();
                }
                runOnUiThread(new Runnable() {
                    @Override
                    public void run() {

                        initList();


                        setProgressBarIndeterminateVisibility(false);
                        // Triggers onPrepareOptionsMenu so the map action picks up the mMapItem
                        // value set during loading.
                        invalidateOptionsMenu();
                    }
                });
            }
        }, "Loading and calculate");
        thread.start();
    }

    /**
     * Inflates footer_map into footer_stub and shows the title in it; a ViewStub can be inflated
     * only once, so this must not run twice on the same layout.
     */
    protected void initFooter() {
        ViewStub aViewStub = (ViewStub) findViewById(R.id.footer_stub);
        aViewStub.setLayoutResource(R.layout.footer_map);
        View aView = aViewStub.inflate();

        TextView aTextView = (TextView) aView.findViewById(R.id.footer_text);
        aTextView.setText(mTitle);

        FooterHelper.adaptMap(this, aView, mDisplayContext);
    }

    /**
     * True only when the "isOffmap" content exists and has at least one item; read errors yield
     * false.
     */
    private static boolean isOffmap(Context pContext) {
        boolean isOffMap = false;

        try {
            TravelContent aTravelContent = TravelContentRepository.readContent(pContext, "isOffmap");

            if (aTravelContent != null) {
                if (aTravelContent.getTravelItems() != null &&
                        aTravelContent.getTravelItems().size() != 0) {
                    isOffMap = true;
                }
            }
        } catch (Exception e) {
            e.printStackTrace();
        }

        return isOffMap;
    }


    /**
     * Runs on the worker thread; an exception is logged and leaves whatever adapters were already
     * assigned.
     */
    public void initAdapter() {
        try {
            List<TravelItem> aTravelItems = mDisplayContext.getMoreItems();

            // hasLocation becomes true if any item has a latitude; it is never reset, so it only
            // matters for the first load.
            for (TravelItem aTravelItem : aTravelItems) {
                if (aTravelItem.getLatitude() != null) {
                    hasLocation =true;
                }
            }

            // Chooses adapter and layout by screen type; types not listed leave both adapters
            // null.
            switch (mDisplayContext.getScreenType()) {
                case menu_screen_sitemap:
                    // The sitemap list reuses the menu_screen_4 layout.
                    mListAdapter = new MenuScreenSitemapAdapter(this, // context
                            R.layout.menu_screen_4, // view layout file
                            aTravelItems);
                    mListAdapter.setCallback(this);
                    break;
                case menu_screen_1:
                    mListAdapter = new MenuScreen1Adapter(this, // context
                            R.layout.menu_screen_1, // view layout file
                            aTravelItems);
                    break;
                case menu_screen_2:
                    mListAdapter = new MenuScreen2Adapter(this, // context
                            R.layout.menu_screen_2, // view layout file
                            aTravelItems, this, mDisplayContext
                            .getmSourceTravelItem().getIcon());


                    // List screens wrapped for ads also offer the map action when any item has
                    // coordinates.
                    mListAdapterAd = new AdAdapterForAbstractLocationAwareAdapter(this, 0, null, mListAdapter);
                    mListAdapterAd.setCallback(this);
                    if(hasLocation) {
                        mMapItem = true;
                    }
                    break;
                case menu_screen_3:
                    mListAdapter = new MenuScreen3Adapter(this, // context
                            R.layout.menu_screen_3, // view layout file
                            aTravelItems);


                    mListAdapterAd = new AdAdapterForAbstractLocationAwareAdapter(this, 0, null, mListAdapter);
                    mListAdapterAd.setCallback(this);
                    if(hasLocation) {
                        mMapItem = true;
                    }
                    break;
                case menu_screen_4:
                    mListAdapter = new MenuScreen4Adapter(this, // context
                            R.layout.menu_screen_4, // view layout file
                            aTravelItems, this, mDisplayContext
                            .getmSourceTravelItem().getIcon());
                    mListAdapter.setCallback(this);
                    break;
                case menu_screen_5:
                    mListAdapter = new MenuScreen5Adapter(this, // context
                            R.layout.menu_screen_5, // view layout file
                            aTravelItems, this, mDisplayContext
                            .getmSourceTravelItem().getIcon());
                    mListAdapter.setCallback(this);
                    break;
                // Card lists share the screen 5 adapter and layout.
                case cards_list_block:
                    mListAdapter = new MenuScreen5Adapter(this, // context
                            R.layout.menu_screen_5, // view layout file
                            aTravelItems, this, mDisplayContext
                            .getmSourceTravelItem().getIcon());
                    mListAdapter.setCallback(this);
                    break;
                // The simple route list reuses the menu_screen_4 layout.
                case menu_screen_2_simple_route:
                    mListAdapter = new MenuScreenSimpleRouteAdapter(this, // context
                            R.layout.menu_screen_4, // view layout file
                            aTravelItems, this, mDisplayContext
                            .getmSourceTravelItem().getIcon());
                    mListAdapter.setCallback(this);
                    break;
                case menu_screen_tour_list_route_me:
                    mListAdapter = new MenuScreen3Adapter(this, // context
                            R.layout.menu_screen_3, // view layout file
                            aTravelItems);
                    mListAdapter.setCallback(this);
                    break;
                case menu_screen_tour:
                    mListAdapter = new MenuScreen2Adapter(this, // context
                            R.layout.menu_screen_2, // view layout file
                            aTravelItems, this, mDisplayContext
                            .getmSourceTravelItem().getIcon());
                    mListAdapterAd = new AdAdapterForAbstractLocationAwareAdapter(this, 0, null, mListAdapter);
                    mListAdapterAd.setCallback(this);
                    if(hasLocation) {
                        mMapItem = true;
                    }
                    break;

            }
        } catch (Exception aException) {
            Log.e(TravelMenuActivity.class.getName(), "failed to init tlc list adapter", aException);
        }
    }

    /**
     * Called on the worker thread and only after initAdapter; mListAdapter must be non-null here.
     */
    void initLocation() {
        LocationManager aLocationManager = (LocationManager) getSystemService(Context.LOCATION_SERVICE);

        mListAdapter.init(aLocationManager);
    }

/**
 * Written by initAdapter on the worker thread before initList runs on the UI thread.
 */
private boolean hasLocation = false;
    /**
     * Runs on the UI thread after loading: sets up the optional intro header, attaches the
     * adapter, wires clicks, and shows either the list or the empty message.
     */
    void initList() {
        Log.d("LIB", "card initList");
        if (mIntroItem != null) {
            // For detaillistscreen headers a clone gets "%3A" replaced by ":" (e.g. "Open%3A 9-5"
            // becomes "Open: 9-5"), so mIntroItem, also the cache key in onClick, stays unchanged.
            if (mIntroItem.getScreentype() != null && mIntroItem.getScreentype().equals("detaillistscreen")) {
                TravelItem aIntroItemClone = (TravelItem) mIntroItem.clone();
                aIntroItemClone.setDescription(aIntroItemClone.getDescription().replaceAll("%3A",":"));
                new HeaderHelper(this).setupHeader(aIntroItemClone);

            } else {
                new HeaderHelper(this).setupHeader(mIntroItem);
            }


            // Tapping the intro text opens the intro item through onClick; the expand control
            // stays HeaderHelper's, which opens and closes the text.
            View aView = findViewById(R.id.contentmaintext);
            if (aView != null) {
                aView.setOnClickListener(this);
            }
        }

        // The ad wrapper, when present, is attached instead of the plain adapter.
        ListView aListView = getListView();
        if (mListAdapterAd != null) {
            aListView.setAdapter(mListAdapterAd);
        } else {
            aListView.setAdapter(mListAdapter);
        }

        aListView.setOnItemClickListener(this);
        // Lists with more than 100 rows always get fast scrolling; e.g. 150 rows enable it even if
        // the extra was false.
        if (mListAdapter.getCount() > 100) {
            mFastScrollEnabled = true;
        }
        aListView.setFastScrollEnabled(mFastScrollEnabled);
        Log.d("LIB", "card initList mListAdapter.getCount() " + mListAdapter.getCount());
        // With no rows the progress bar hides and its text becomes the content_none message;
        // otherwise the empty view is hidden.
        if (mListAdapter.getCount() == 0) {
            ProgressBar aProgressBar = (ProgressBar) findViewById(android.R.id.progress);
            aProgressBar.setVisibility(View.GONE);
            TextView aTextView = (TextView) findViewById(R.id.progresstext);
            aTextView.setPadding(10, 10, 10, 10);
            aTextView.setBackgroundResource(R.drawable.view_item_bg);
            aTextView.setText(R.string.content_none);
        } else {
            View aView = findViewById(android.R.id.empty);
            aView.setVisibility(View.GONE);
        }

    }

    /**
     * Returns the cached intent for the item or resolves it through DisplayController and caches
     * it; on failure it returns null and caches nothing, so the next tap retries.
     */
    protected synchronized Intent lookupContext(TravelItem pTravelItem) {
        Intent aIntent = mContextMap.get(pTravelItem);
        if (aIntent == null) {
            // new item selected
            try {

                Log.d("package name", getPackageName());
                aIntent = DisplayController.handle(this, getApplicationContext(), pTravelItem);
                mContextMap.put(pTravelItem, aIntent);
            } catch (Exception aException) {
                Log.e(StartActivity.class.getName(), "failed to show load travelitem context", aException);
            }
        }
        return aIntent;
    }

    /**
     * Rows whose type is "block_header" are ignored; a null intent from lookupContext ends in the
     * outer catch and nothing happens.
     */
    @Override
    public void onItemClick(AdapterView<?> pAdapterView, View pView, int pPosition, long pId) {
        Log.d("hier", "Bts");
        TravelItem aTravelItem = (TravelItem) pAdapterView.getItemAtPosition(pPosition);
        if (aTravelItem.getType() == null || !aTravelItem.getType().equals("block_header")) {
// new item selected

            try {
                Intent aIntent = lookupContext(aTravelItem);
                if (aIntent.getComponent() != null) {
                    Log.e("xxxxx", "class " + aIntent.getComponent().getClassName());
                }
                // Items resolving to a search intent open the system search dialog instead of
                // starting the intent.
                if (Intent.ACTION_SEARCH.equals(aIntent.getAction())) {
                    onSearchRequested();
                    return;
                }
                // Locale settings start for a result so onActivityResult can restart the app from
                // the start activity.
                if (android.provider.Settings.ACTION_LOCALE_SETTINGS.equals(aIntent.getAction())) {
                    Log.d("locale", "change Language");
                    startActivityForResult(aIntent, REQUEST_CODE_LOCALE_SETTINGS);
                    return;
                }
                // When the intent already carries a travel item, the title passed on is this
                // screen's title; otherwise it is the row's headline.
                if (aIntent.getExtras() != null && aIntent.getExtras().getSerializable("tlc.travelitem") != null) {
                    aIntent.putExtra("tlc.title", mTitle);
                } else {
                    aIntent.putExtra("tlc.title", aTravelItem.getHeadline());
                }

                try {
                    startActivity(aIntent);
                } catch (Exception e) {
                    // Fallbacks keep the simple class name: first in this app's package, then in a
                    // sibling "ttg" package; e.g. package com.x.guide and target ".DetailActivity"
                    // tries com.x.guide.DetailActivity, then com.x.ttg.DetailActivity.
                    try {
                        String classNameforIntent = aIntent.getComponent().getClassName().substring(aIntent.getComponent().getClassName().lastIndexOf("."));
                        aIntent.setClassName( getPackageName(), getPackageName() + classNameforIntent);
                        startActivity(aIntent);
                    } catch (Exception e2) {
                        try {
                            String classNameforIntent = aIntent.getComponent().getClassName().substring(aIntent.getComponent().getClassName().lastIndexOf("."));
                            aIntent.setClassName( getPackageName(), getPackageName().substring(0, getPackageName().lastIndexOf('.') + 1) + "ttg" + classNameforIntent);
                            startActivity(aIntent);
                        } catch (Exception e3) {
                            Log.e(getClass().getName(), "failed", e3);
                        }
                    }
                }
            } catch (Exception aException) {
                // the item could not be resolved, nothing is shown
            }
        }

    }

    /**
     * Opens the intro item when its text is tapped, using the same title rule (falling back to the
     * intro item's cat) and the same launch fallbacks as onItemClick.
     */
    @Override
    public void onClick(View pView) {
        try {
            Intent aIntent = lookupContext(mIntroItem);

            if (aIntent.getExtras() != null && aIntent.getExtras().getSerializable("tlc.travelitem") != null) {
                aIntent.putExtra("tlc.title", mTitle);
            } else {
                aIntent.putExtra("tlc.title", mIntroItem.getCat());
            }

            try {
                startActivity(aIntent);
            } catch (Exception e) {
                try {
                    String classNameforIntent = aIntent.getComponent().getClassName().substring(aIntent.getComponent().getClassName().lastIndexOf("."));
                    aIntent.setClassName( getPackageName(), getPackageName() + classNameforIntent);
                    startActivity(aIntent);
                } catch (Exception e2) {
                    try {
                        String classNameforIntent = aIntent.getComponent().getClassName().substring(aIntent.getComponent().getClassName().lastIndexOf("."));
                        aIntent.setClassName( getPackageName(), getPackageName().substring(0, getPackageName().lastIndexOf('.') + 1) + "ttg" + classNameforIntent);
                        startActivity(aIntent);
                    } catch (Exception e3) {
                        Log.e(getClass().getName(), "failed", e3);
                    }
                }
            }
        } catch (Exception aException) {
            Log.e(getClass().getName(), "failed to show next travel item", aException);
        }
    }

    /**
     * Returning false lets SearchView also run its default submit handling after SearchActivity is
     * started.
     */
    @Override
    public boolean onQueryTextSubmit(String query) {
        Log.d("Search", "onQueryTextSubmit: " + query);
        startSearch(query, this);
        return false;
    }

    /**
     * Returning true marks text changes as handled by the listener, so no suggestion handling
     * runs.
     */
    @Override
    public boolean onQueryTextChange(String newText) {
        Log.d("Search", "onQueryTextChange: " + newText);
        return true;
    }

     /**
      * Back is handled on key-up by calling onBackPressed; other keys go to the default handling.
      */
     @Override
     public boolean onKeyUp(int keyCode, KeyEvent event) {  boolean handled;
         if (keyCode == KeyEvent.KEYCODE_BACK){ 
             onBackPressed(); handled = true; 
         } else {
             
             handled =  super.onKeyUp(keyCode, event); 
             } 
         return handled; 
     } 

     @Override
     public void onBackPressed() {
 		String test = "sedbhds";
 		String asd = test + test;
         super.onBackPressed();
     }

    /**
     * After locale settings, the start activity is relaunched with CLEAR_TOP using the same
     * rebinding and fallbacks as the home action.
     */
    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);



        if (requestCode == REQUEST_CODE_LOCALE_SETTINGS) {
            Intent aIntent = new Intent(this, MenuHelper.getStartActivity(this));
            String classNameforIntent = aIntent.getComponent().getClassName().substring(aIntent.getComponent().getClassName().lastIndexOf("."));
            aIntent.setClassName( getPackageName(), getPackageName() + classNameforIntent);
            aIntent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
            try {
                startActivity(aIntent);
            } catch (Exception e) {
                try {

                    aIntent = new Intent(this, MenuHelper.getStartActivity(this));
                    aIntent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);


                    startActivity(aIntent);

                } catch (Exception e2) {
                    String classNameforIntent1 = aIntent.getComponent().getClassName().substring(aIntent.getComponent().getClassName().lastIndexOf("."));
                    Log.e("Package", "classNameFor Intent: " + classNameforIntent1);
                    aIntent.setClassName( getPackageName(), getPackageName() + classNameforIntent1);
                    aIntent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
                    startActivity(aIntent);
                }
            }

        } else if(requestCode == RC_REQUEST) {
            // Results for the RC_REQUEST code go to AdHelper; other request codes are left to
            // super.
            AdHelper.onResult(requestCode, resultCode, data);
        }
    }



}
