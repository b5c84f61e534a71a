/*
 * Lists the travel guides already present on the device and lets the user open one or browse the
 * other destinations. onCreate reads the DisplayContext and an optional TravelItem from the
 * extras, then init starts a background thread. That thread merges the stored
 * downloaded-destinations file with the bundled destination list, keeps only entries with
 * downloaded content, sorts them by name and adds section header rows. List and header setup are
 * then posted to the UI thread. A tap on a downloaded guide saves its content code and restarts
 * SplashActivity, while other entries open a detail screen through a cached Intent. Location
 * updates on the adapter are switched off in onPause and back on in onResume.
 */
package com.wellatix.android.guide.gttg;

import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.location.Location;
import android.location.LocationManager;
import android.net.ConnectivityManager;
import android.net.Uri;
import android.os.Bundle;
import android.os.Handler;
import android.util.DisplayMetrics;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewStub;
import android.view.Window;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import com.wellatix.android.guide.ImageActivity;
import com.wellatix.android.guide.R;
import com.wellatix.android.guide.SplashActivity;
import com.wellatix.android.guide.dialogs.DestinationDetailActivity_Dialog;
import com.wellatix.android.guide.dialogs.OtherTravelGuidesActivity_Dialog;
import com.wellatix.android.guide.helper.FooterHelper;
import com.wellatix.android.guide.helper.HeaderHelper;
import com.wellatix.android.guide.helper.LocationHelper;
import com.wellatix.android.guide.helper.TabletHelper;
import com.wellatix.android.guide.menuadapter.AbstractLocationAwareAdapter;
import com.wellatix.android.guide.provider.SearchItems;
import com.wellatix.android.guide.tlc.DisplayContext;
import com.wellatix.android.guide.tlc.DisplayController;
import com.wellatix.android.guide.tlc.TravelContent;
import com.wellatix.android.guide.tlc.TravelContentRepository;
import com.wellatix.android.guide.tlc.TravelItem;

import java.io.File;
import java.util.ArrayList;
import java.util.Collections;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.TreeMap;

/**
 * Adaption of the default behaviour and gui for the destination changer for
 * travel guide activities.
 */
public class ExistingTravelGuidesActivity extends ImageActivity implements AdapterView.OnItemClickListener, View.OnClickListener {
	/**
	 * Marker stored in the cat field of synthetic header rows built by setSectionItems;
	 * onItemClick ignores rows whose cat equals it.
	 */
	public static String SECTION_ITEM = "section_item";

	private AbstractLocationAwareAdapter mListAdapter;

	private boolean mFastScrollEnabled;

	private boolean mSearchEnabled;

	private boolean mLocationEnabled;

	private DisplayContext mDisplayContext;

	private TravelItem mIntroItem;

	private TravelItem mTravelItem;

	private TravelContent mDestinationList;

	/**
	 * Intents built by DisplayController, cached per TravelItem; only lookupContext reads or
	 * writes it, under the activity's lock.
	 */
	private final Map<TravelItem, Intent> mContextMap = new HashMap<TravelItem, Intent>();

	/** gibt an ob einträge gefunden wurden. */
	private boolean noGuideAvailabe=true;
	
	/** Original title. This title might be updated with some additional, optional information */
	protected String mTitle;

	@Override
	public void onStart() {
		super.onStart();
		if (mTitle != null) {
		}
	}

	/**
	 * Requires intent extras carrying a DisplayContext under "tlc.displaycontext"; the fast-scroll
	 * and search flags default to false and true when absent.
	 */
	@Override
	public void onCreate(Bundle icicle) {
		super.onCreate(icicle);
		Bundle aBundle = getIntent().getExtras();
		mTitle = getString(R.string.all_travel_destinations);
		mDisplayContext = (DisplayContext) aBundle.getSerializable("tlc.displaycontext");
		mIntroItem = mDisplayContext.getIntroItem();
		// Any failure reading "tlc.travelitem" is swallowed, and the empty TravelItem below takes
		// its place, so initHeader can call getImage without a null check.
		try{
			
			mTravelItem = (TravelItem) aBundle.get("tlc.travelitem");
			
		}catch(Exception e){
			
		}
		if (mTravelItem == null) {
			mTravelItem = new TravelItem();
		}
		mLocationEnabled = mDisplayContext.isLocationEnabled();
		mFastScrollEnabled = aBundle.getBoolean("fastscroll.enabled", false);
		mSearchEnabled = aBundle.getBoolean("search.enabled", true);

		// Window features must be requested before a content view is set, which happens later in
		// init().
		requestWindowFeature(Window.FEATURE_INDETERMINATE_PROGRESS);
		setTitle(mTitle);

		// home mit zurück
		boolean disableHome = getIntent().getExtras().getBoolean("DISABLE_HOME");
		// Up navigation is shown unless DISABLE_HOME is true; pressing it finishes the activity
		// through onOptionsItemSelected.
		if (getActionBar() != null && disableHome == false) {
			getActionBar().setHomeButtonEnabled(true);
			getActionBar().setDisplayHomeAsUpEnabled(true);
		}
		init();

	}

	@Override
	public boolean onOptionsItemSelected(MenuItem item) {
		switch (item.getItemId()) {
		case android.R.id.home:
			// app icon in action bar clicked; go back
			finish();
			break;

		default:
			break;
		}
		// Returns true for every item, including ids it does not handle.
		return true;
	}

	@Override
	protected void onPause() {
		super.onPause();
		// Runs only once initAdapter has built the adapter; the Handler is created on the main
		// thread, so the call runs on its looper after onPause returns.
		if (mLocationEnabled && mListAdapter != null) {
			new Handler().post(new Runnable() {
				public void run() {
					mListAdapter.disableLocationUpdates();
				}
			});
		}
	}

	@Override
	protected void onResume() {
		super.onResume();
		if (mLocationEnabled && mListAdapter != null) {
			setTitle(mTitle);
			new Handler().post(new Runnable() {
				public void run() {

					mListAdapter.enableLocationUpdates();

				}
			});
		}

		// Each resume clears the SearchItems singleton's travel item map and loaded flag before
		// asking it to reload the other travel guides, then sets its hasToBeUpdated flag.
		SearchItems.getInstance().delmTravelItemMap();
		SearchItems.getInstance().setmLoaded(false);
		SearchItems.getInstance().ensureLoadedOtherTravelGuides(getResources(), this.getPackageName(), this);
		SearchItems.hasToBeUpdated=true;
	}

	/**
	 * The title is rebuilt from mTitle each time, so repeated fixes replace the accuracy suffix
	 * instead of stacking it; locations without an accuracy leave the title untouched.
	 */
	public void updateTitle(Location pLocation) {
		if (pLocation != null && pLocation.hasAccuracy()) {
			setTitle(mTitle + " / " + getString(R.string.location_accuracy) + " "
					+ LocationHelper.formatMeters(pLocation.getAccuracy()));
		}
	}

	/**
	 * The layout and spinner are set up on the UI thread; loading and sorting run on the named
	 * worker thread.
	 */
	void init() {
		setContentView(R.layout.main);
		setProgressBarIndeterminateVisibility(true);
		Thread thread = new Thread(new Runnable() {
			public void run() {
				initAdapter();
				// View setup must run on the UI thread and only after initAdapter has finished,
				// because initList reads mListAdapter.
				runOnUiThread(new Runnable() {
					public void run() {
						initList();
						initHeader();
						setProgressBarIndeterminateVisibility(false);
					}
				});
				// initLocation runs on the worker thread straight after posting, so it can run
				// before initList has attached the adapter.
				if (mLocationEnabled) {
					initLocation();
				}
			}
		},"Loading and calculate");
		thread.start();

	}
	
	/**
	 * Ermittelt ob das Gerät mit dem Internet verbunden ist
	 */
	public boolean isOnline() {
	    ConnectivityManager cm =
	        (ConnectivityManager) getSystemService(Context.CONNECTIVITY_SERVICE);
	    if(cm!=null){
	    	if(cm.getActiveNetworkInfo()!=null) return cm.getActiveNetworkInfo().isConnectedOrConnecting();
	    	
	    }
	    return false;
	}
	/**
	 * ViewStub.inflate replaces the stub in the layout, so only the first call finds
	 * R.id.footer_stub.
	 */
	protected void initFooter() {

		// footer gem. design
		TTG_App appState = ((TTG_App) getApplicationContext());
		if (appState.isContentAvilable()) {
			ViewStub aViewStub = (ViewStub) findViewById(R.id.footer_stub);
			aViewStub.setLayoutResource(R.layout.footer_text);
			View aView = aViewStub.inflate();
			TextView aTextView = (TextView) aView.findViewById(R.id.footer_text);
			aTextView.setText(mTitle);
			FooterHelper.adaptHome(this, aView);

		}
	}

	/**
	 * Any exception here is swallowed and leaves mListAdapter null, and initList then attaches no
	 * list.
	 */
	void initAdapter() {
		try {
		
				TravelContent tc = TravelContentRepository.readContent(getResources(), R.raw.destination,null);
	
				mDestinationList = tc;
				
				//No items?
				if(tc==null) finish();
				
				// Liste umdrehen
				List<TravelItem> tempElements = new ArrayList<TravelItem>(tc.getTravelItems());
				// Reversal makes later bundled entries win on equal cat, because the map only
				// takes a key once. For example, bundled [A(cat "Rome"), B(cat "Rome")] reverses
				// to [B, A], so B is kept.
				Collections.reverse(tempElements);
				// Liste Menue eintraege dazu
			
				TreeMap<String, TravelItem> tm = new TreeMap<String, TravelItem>();
				
				/* auf nachgeladene sachen pruefen */
				TravelContent sd = TravelContentRepository.readContent(this, TTG_App.FILE_DESTINATIONS_EXISTS);
				// Stored downloaded destinations go in first, so a bundled item with the same cat
				// is skipped below. The "1" prefix on the key keeps TreeMap ordering by the cat
				// string.
				if (sd.getTravelItems() != null && sd.getTravelItems().size() > 0) {
					for (int c = 0; c < sd.getTravelItems().size(); c++) {
						TravelItem codetravelItem = sd.getTravelItems().get(c);
						// Every kept entry gets the same author label, so setSectionItems builds a
						// single header for them.
						codetravelItem.setAuthor(getString(R.string.other_guides_downloaded));
						tm.put("1"+codetravelItem.getCat(), codetravelItem);
						noGuideAvailabe=false;
					}
				}
			
				File f = null;
				for (TravelItem travelItem : tempElements) {
					// A bundled destination counts as downloaded when <contentcode>/main.tlc
					// exists in the app's files directory.
					f = new File(getFilesDir(), (travelItem.getContentcode() + "/main.tlc"));
					if (f.exists()) {
						travelItem.setAuthor(getString(R.string.other_guides_downloaded));
						if(tm.containsKey("1"+travelItem.getCat())==false) tm.put("1"+travelItem.getCat(), travelItem);
						noGuideAvailabe=false;
					}
				}
		
				List<TravelItem> tempElements1 = new ArrayList<TravelItem>();
			
				// TreeMap iterates in ascending key order, so the list ends up sorted by cat, and
				// bundled items without downloaded content are left out.
				for (TravelItem travelItem : tm.values()) {
					tempElements1.add(travelItem);
				}
				tc.setTravelItems(tempElements1);
			
			
			tc.setTravelItems(setSectionItems(tc.getTravelItems()));
			
			mDisplayContext.setItems(tc);
			
			mIntroItem = mDisplayContext.getIntroItem();
			
			// The activity is passed as the ImageReceivedCallback that the adapter hands to each
			// thumbnail download.
			mListAdapter = new MenuScreenExistingDestinationsAdapter(getApplicationContext(),R.layout.menu_screen_other_guides, tc.getTravelItems(), this);
			
			mListAdapter.setCallback(this);
		} catch (Exception e) {

		}
	}

	/**
	 * Inserts a section header item before each group of items with the same author.
	 */
	private List<TravelItem> setSectionItems(List<TravelItem> aTravelItems) {
		System.gc();
		List<TravelItem> aTravelItemsWithIndex = new ArrayList<TravelItem>();
		TravelItem aParentItem = null;
		for (int i = 0; i < aTravelItems.size(); i++) {
			TravelItem aCurrentItem = aTravelItems.get(i);
			if (aParentItem == null || (aParentItem != null && !aParentItem.getAuthor().equals(aCurrentItem.getAuthor()))) {
				String aSectionHeader = aCurrentItem.getAuthor();
				//Wenn gar nichts vorhanden ist zeigen wir auch keine section an
				if(noGuideAvailabe==false){
					TravelItem aIndexTravelItem = new TravelItem();
					// Header rows carry the author in type and headline; the adapter shows the
					// type text.
					aIndexTravelItem.setCat(SECTION_ITEM);
					aIndexTravelItem.setType(aSectionHeader);
					aIndexTravelItem.setHeadline(aSectionHeader);
					aTravelItemsWithIndex.add(aIndexTravelItem);
				}
			}
			aTravelItemsWithIndex.add(aCurrentItem);
			aParentItem = aCurrentItem;
		}
		return aTravelItemsWithIndex;
	}

	void initLocation() {
		LocationManager aLocationManager = (LocationManager) getSystemService(Context.LOCATION_SERVICE);
		if (mListAdapter != null) {
			mListAdapter.init(aLocationManager);
		}
	}

	/**
	 * The contact-data check makes the intro text and expand views clickable, routing taps to
	 * onClick. The list is attached only when the adapter holds at least one row, and fast scroll
	 * is always on.
	 */
	void initList() {
		if (mIntroItem != null) {
			new HeaderHelper(this).setupHeader(mIntroItem);
			if (mIntroItem.getPhone() != null || mIntroItem.getEmail() != null || mIntroItem.getContactData() != null
					|| mIntroItem.getWebsite() != null || mIntroItem.getLatitude() != null
					|| mIntroItem.getLongitude() != null) {
				View aView = findViewById(R.id.contentmaintext);
				aView.setOnClickListener(this);
				aView = findViewById(R.id.contentmainexpand);
				aView.setOnClickListener(this);
			}
		}
		if (mListAdapter != null && mListAdapter.getmTravelItems() != null && mListAdapter.getmTravelItems().size() > 0) {
			ListView aListView = getListView();
			aListView.setAdapter(mListAdapter);
			aListView.setOnItemClickListener(this);
			aListView.setFastScrollEnabled(true);
		}
	}

	/**
	 * Initializes the optional header.
	 */
	protected void initHeader() {
		// The header block is hidden, and its button opens the all-destinations screen instead.
		findViewById(R.id.contentmainheader).setVisibility(View.GONE);

		Button test = (Button) findViewById(R.id.contentmainbutton);
		test.setVisibility(View.VISIBLE);
		test.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				showDestinationChangeActivity(); 

			}
		});

		ImageView aImageView = (ImageView) findViewById(R.id.contentmainimage);

		if (mTravelItem.getImage() != null) {
			// getIdentifier returns 0 when no drawable has that name. The image is then read from
			// <current content code>/<image> in the files directory. A failed decode throws on
			// setDensity, is swallowed, and the view is still made visible.
			int aIdentifier = getResources().getIdentifier(mTravelItem.getImage(), "drawable", getPackageName());
			if (aIdentifier == 0) {
				String currentContentCode = TTG_App.loadProp(this, TTG_App.PROP_CONTENTCODE);
				String pFileNameNew = currentContentCode + "/" + mTravelItem.getImage();
				try {
					BitmapFactory.Options opt = new BitmapFactory.Options();
					opt.inPurgeable = true;
					opt.inInputShareable = true;
					Bitmap bMap = BitmapFactory.decodeFile(new File(getFilesDir(), pFileNameNew).getAbsolutePath(), opt);
					bMap.setDensity(DisplayMetrics.DENSITY_DEFAULT);
					aImageView.setImageBitmap(bMap);
				} catch (Exception e) {
				}
			} else {
				aImageView.setTag("min");
				aImageView.setImageResource(aIdentifier);
			}
			aImageView.setVisibility(View.VISIBLE);
		}

	}

	/*
	 * Launches the activity listing all travel destinations.
	 */
	private void showDestinationChangeActivity() {

		// A missing or unreadable otherDestinations.tlc is only logged, and the screen is still
		// started with a context that has no items. Tablets get the dialog variant. tlc.title
		// carries a string resource id, not a string.
		TravelItem ti = new TravelItem();
		ti.setContent("otherDestinations");
		ti.setHeadline("Alle Reiseziele");
		ti.setScreentype("menu_screen_more_destinations");

		DisplayContext aDisplayContext = new DisplayContext(ti);
		try {
			aDisplayContext
					.setItems(TravelContentRepository.readContent(getApplicationContext(), "otherDestinations.tlc", null));
		} catch (Exception e) {
			e.printStackTrace();
		}

		Intent aIntent = new Intent(this, OtherTravelGuidesActivity.class);
		if (TabletHelper.isTablet(getApplicationContext())) {
			aIntent = new Intent(this, OtherTravelGuidesActivity_Dialog.class);
		}
		aIntent.putExtra("tlc.title", R.string.all_travel_destinations);
		aIntent.putExtra("tlc.displaycontext", aDisplayContext);
		aIntent.putExtra("DISABLE_HOME", false);

		startActivity(aIntent);

	}

	/**
	 * A failure in DisplayController caches nothing and returns null, so the next call retries.
	 * Callers hit a NullPointerException on getExtras and return inside their catch. The same
	 * cached Intent object is returned every time, so extras put on it by callers stay on it.
	 */
	synchronized Intent lookupContext(TravelItem pTravelItem) {
		Intent aIntent = mContextMap.get(pTravelItem);
		if (aIntent == null) {
			try {
				aIntent = DisplayController.handle(getApplicationContext(), pTravelItem);
				mContextMap.put(pTravelItem, aIntent);
			} catch (Exception e) {
			}
		}
		return aIntent;
	}

	@Override
	public void onItemClick(AdapterView<?> adapterView, View view, int position, long arg3) {
		TravelItem aTravelItem = (TravelItem) adapterView.getItemAtPosition(position);
		if (aTravelItem.getCat() != null && aTravelItem.getCat().equals(SECTION_ITEM)) {
			// Header
		} else {

			if (aTravelItem.getWebsite() != null && aTravelItem.getWebsite().startsWith("market")) {
				Intent intent = new Intent(Intent.ACTION_VIEW);
				intent.setData(Uri.parse(aTravelItem.getWebsite()));
				startActivity(intent);
			} else {

				// In den Zipdateien prüfen ob wir haben
				if (new File(getFilesDir(), (aTravelItem.getContentcode() + "/main.tlc")).exists()) {
					TTG_App.saveProp(this, TTG_App.PROP_CONTENTCODE, aTravelItem.getContentcode());
					TTG_App.saveProp(this, TTG_App.PROP_DEST_NAME, aTravelItem.getCat());

					Intent aIntent = new Intent(getApplicationContext(), SplashActivity.class);

					aIntent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
					aIntent.putExtra("Reload", getString(R.string.reload_app));
					startActivity(aIntent);

				} else {
					showDestinationDetail(aTravelItem);
				}

			}

		}
	}

	/**
	 * The item's screen type and contact data are changed before lookup, and the Intent built from
	 * that state is cached. The title is mTitle when the Intent already carries a travel item,
	 * otherwise the destination's cat.
	 */
	private void showDestinationDetail(TravelItem pTravelItem) {
		Intent aIntent;
		pTravelItem.setScreentype("menu_screen_destination_detail");
		pTravelItem.setContactData(null);
		try {
			aIntent = lookupContext(pTravelItem);
			if (aIntent.getExtras() != null && aIntent.getExtras().getSerializable("tlc.travelitem") != null) {
				aIntent.putExtra("tlc.title", mTitle);
			} else {
				aIntent.putExtra("tlc.title", pTravelItem.getCat());
			}

		} catch (Exception e) {
			return;
		}

		try {
			if (TabletHelper.isTablet(getApplicationContext())) {
				aIntent.setClass(getApplicationContext(), DestinationDetailActivity_Dialog.class);
			}
			// Passes on a true DISABLE_HOME from this screen's extras, so the detail screen also
			// hides Up navigation.
			if (getIntent().getExtras().getBoolean("DISABLE_HOME")) {
				aIntent.putExtra("DISABLE_HOME", true);
			}

			startActivity(aIntent);
		} catch (Exception e) {
			try {
				// First retry keeps the simple class name, dot included, under the app package.
				// For example, component "x.y.Foo" in package "com.a.b" becomes "com.a.b.Foo".
				String classNameforIntent = aIntent.getComponent().getClassName().substring(aIntent.getComponent().getClassName().lastIndexOf("."));
				aIntent.setClassName(this.getPackageName(), this.getPackageName() + classNameforIntent);
				startActivity(aIntent);
			} catch (Exception e2) {
				try {
					// Second retry swaps the last package segment for "ttg". For example
					// "com.wellatix.android.guide.gttg" becomes
					// "com.wellatix.android.guide.ttg.Foo". A null component ends in the silent
					// catch.
					String classNameforIntent = aIntent.getComponent().getClassName()
							.substring(aIntent.getComponent().getClassName().lastIndexOf("."));
					aIntent.setClassName(this.getPackageName(),
							this.getPackageName().substring(0, this.getPackageName().lastIndexOf('.') + 1) + "ttg" + classNameforIntent);
					startActivity(aIntent);
				} catch (Exception e3) {
				}
			}

		}
	}

	/**
	 * Opens the intro item's screen through the same cached lookup, title choice and two-step
	 * class fallback as showDestinationDetail, without the tablet and DISABLE_HOME handling.
	 */
	@Override
	public void onClick(View v) {
		Intent aIntent;
		try {
			aIntent = lookupContext(mIntroItem);
			if (aIntent.getExtras() != null && aIntent.getExtras().getSerializable("tlc.travelitem") != null) {
				aIntent.putExtra("tlc.title", mTitle);
			} else {
				aIntent.putExtra("tlc.title", mIntroItem.getCat());
			}

		} catch (Exception e) {
			return;
		}

		try {
			startActivity(aIntent);
		} catch (Exception e) {
			try {
				String classNameforIntent = aIntent.getComponent().getClassName().substring(aIntent.getComponent().getClassName().lastIndexOf("."));
				aIntent.setClassName(this.getPackageName(), this.getPackageName() + classNameforIntent);
				startActivity(aIntent);
			} catch (Exception e2) {
				try {
					String classNameforIntent = aIntent.getComponent().getClassName()
							.substring(aIntent.getComponent().getClassName().lastIndexOf("."));
					aIntent.setClassName(this.getPackageName(),
							this.getPackageName().substring(0, this.getPackageName().lastIndexOf('.') + 1) + "ttg" + classNameforIntent);
					startActivity(aIntent);
				} catch (Exception e3) {
				}
			}

		}
	}
}
