/*
 * Builds a location-aware list of the "around" items from several content files and keeps it
 * current while the screen is in front. onCreate reads the items on the UI thread and wraps the
 * distance-sorting adapter in an ad adapter. It then runs the adapter's init with the
 * LocationManager on a worker thread and binds the list on the UI thread once init returns.
 * mLocationKnown, set at binding time, decides the empty-state toast and tells the map screen
 * whether to show everything.
 */
package com.wellatix.android.guide;

import android.content.Context;
import android.content.Intent;
import android.location.LocationManager;
import android.os.Bundle;
import android.os.Handler;
import android.util.Log;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ListView;
import android.widget.ProgressBar;
import android.widget.TextView;
import android.widget.Toast;

import com.wellatix.android.guide.helper.FooterHelper;
import com.wellatix.android.guide.helper.TabletHelper;
import com.wellatix.android.guide.menuadapter.AbstractLocationAwareAdapter;
import com.wellatix.android.guide.menuadapter.AdAdapterForAbstractLocationAwareAdapter;
import com.wellatix.android.guide.menuadapter.MenuScreen2Adapter;
import com.wellatix.android.guide.tlc.TravelContent;
import com.wellatix.android.guide.tlc.TravelContentRepository;
import com.wellatix.android.guide.tlc.TravelItem;

import java.util.ArrayList;
import java.util.List;
import java.util.Vector;

/**
 * Near me (phone): the "around" items of the near-me item's categories, nearest first, at most
 * max_show_Around of them. A tap opens the item; the map action shows the listed items (all of
 * them while no location is known) on NearMeMapActivity, or NearMeMapActivityOffline with offline
 * maps. Extra: "tlc.travelitem" with contents "name%icon.ext".
 */
public class AroundRadiusActivity extends ImageActivity implements AdapterView.OnItemClickListener {

	/**
	 * The near-me item from the intent; its contents name the categories to load, and it is passed
	 * on to the map screen.
	 */
	private TravelItem mPoiContent;
	private List<TravelItem> mItems;
	/**
	 * Holds the items; all counting, trimming and reading go through it, while the ListView shows
	 * mListAdapterAd, which wraps it.
	 */
	private AbstractLocationAwareAdapter mListAdapter;
	private AbstractLocationAwareAdapter mListAdapterAd;
	private boolean mLocationKnown;

	@Override
	protected void onCreate(Bundle pSavedInstanceState) {
		super.onCreate(pSavedInstanceState);
		mPoiContent = (TravelItem) getIntent().getSerializableExtra("tlc.travelitem");
		setTitle(R.string.m_desc_around);
		if (getActionBar() != null) {
			getActionBar().setDisplayHomeAsUpEnabled(true);
		}
		setContentView(R.layout.main);
		// No sort rows and no selections are passed, so every category is loaded.
		mItems = loadAroundItems(this, mPoiContent.getContents(), null, null);
		mListAdapter = new MenuScreen2Adapter(this, R.layout.menu_screen_2, mItems, this, "  ");
		mListAdapter.setSortByDistance(true);
		mListAdapterAd = new AdAdapterForAbstractLocationAwareAdapter(this, R.layout.menu_screen_2, null, mListAdapter);
		mListAdapterAd.setCallback(this);
		setProgressBarIndeterminateVisibility(true);
		// The list is bound only after init returns, so initList never works on an adapter that is
		// not yet initialised.
		new Thread(new Runnable() {
			@Override
			public void run() {
				mListAdapter.init((LocationManager) getSystemService(Context.LOCATION_SERVICE));
				runOnUiThread(new Runnable() {
					@Override
					public void run() {
						initList();
						setProgressBarIndeterminateVisibility(false);
					}
				});
			}
		}, "Loading and calculate").start();
	}

	/**
	 * The "around" items of the given "name%icon.ext" entries (bare names count as "name%name.png"),
	 * tagged with their category (fromForPinn) and its pin "pinn_&lt;name&gt;". With pSelections only
	 * the categories whose filter row is checked are read; pSorts, if given, gets one filter row
	 * per category with an intro item (its first type, else its headline).
	 */
	public static List<TravelItem> loadAroundItems(Context pContext, String[] pContents, Vector<String> pSorts, boolean[] pSelections) {
		List<TravelItem> aItems = new ArrayList<TravelItem>();
		if (pContents == null) {
			return aItems;
		}
		int aRow = 0;
		for (String aEntry : pContents) {
			// The category name is the text before the first '%'. For example, "Beaches%beach.png"
			// gives "Beaches", which is read as "beaches.tlc" but used unchanged for fromForPinn
			// and the pin "pinn_Beaches".
			String aName = aEntry.contains("%") ? aEntry.substring(0, aEntry.indexOf('%')) : aEntry;
			try {
				TravelContent aContent = TravelContentRepository.readContent(pContext, aName.toLowerCase() + ".tlc");
				TravelItem aIntro = aContent.getIntroItem();
				boolean aSelected = true;
				if (aIntro != null && (aIntro.getTypes() != null || aIntro.getHeadline() != null)) {
					if (pSorts != null) {
						pSorts.add(aIntro.getTypes() != null ? aIntro.getTypes()[0] : aIntro.getHeadline());
					}
					// aRow counts only the categories that produced a filter row, so
					// pSelections[i] matches the i-th row added to pSorts; a row past the end of
					// pSelections counts as checked.
					aSelected = pSelections == null || aRow >= pSelections.length || pSelections[aRow];
					aRow++;
				}
				if (!aSelected) {
					continue;
				}
				for (TravelItem aItem : aContent.getTravelItems()) {
					if (aItem.isAround()) {
						aItem.setFromForPinn(aName);
						aItem.setIcon("pinn_" + aName);
						aItems.add(aItem);
					}
				}
			} catch (Exception e) {
				// A content that fails to read is logged and skipped; if it fails before its
				// filter row is added, the row index does not advance.
				Log.e(AroundRadiusActivity.class.getName(), "failed to load around resource " + aName, e);
			}
		}
		return aItems;
	}

	/**
	 * binds the list, keeps the nearest max_show_Around items; no fix: says so
	 */
	private void initList() {
		// A non-zero distance on the first, nearest item is taken as a known location; an empty
		// list counts as unknown.
		mLocationKnown = !mItems.isEmpty() && mItems.get(0).getDistanceInMetre() != 0;
		try {
			int aMax = Integer.parseInt(getString(R.string.max_show_Around));
			// Removing from the end keeps the nearest items: with a limit of 20 and 35 items, the
			// last item is removed 15 times. A limit that is not a number leaves the list
			// unlimited.
			while (mListAdapter.getCount() > aMax) {
				mListAdapter.remove(mListAdapter.getItem(mListAdapter.getCount() - 1));
			}
		} catch (NumberFormatException e) {
			// no limit
		}
		ListView aListView = getListView();
		aListView.setAdapter(mListAdapterAd);
		aListView.setOnItemClickListener(this);
		// With nothing to show, the spinner is hidden and its text becomes the empty message; the
		// toast appears only when there are items but no location.
		if (mListAdapter.getCount() == 0) {
			((ProgressBar) findViewById(android.R.id.progress)).setVisibility(View.GONE);
			TextView aTextView = (TextView) findViewById(R.id.progresstext);
			aTextView.setBackgroundResource(R.drawable.view_item_bg);
			aTextView.setText(R.string.content_none);
		} else if (!mLocationKnown) {
			Toast.makeText(this, R.string.error_location_occurred, Toast.LENGTH_SHORT).show();
		}
	}

	@Override
	protected void onResume() {
		super.onResume();
		// Posted, so location updates start after onResume has returned; onPause turns them off
		// again.
		new Handler().post(new Runnable() {
			@Override
			public void run() {
				mListAdapter.enableLocationUpdates();
			}
		});
	}

	@Override
	protected void onPause() {
		super.onPause();
		mListAdapter.disableLocationUpdates();
	}

	@Override
	public void onItemClick(AdapterView<?> pAdapterView, View pView, int pPosition, long pId) {
		// Read through the list's adapter, which is the ad wrapper; a position without an item
		// gives null and is ignored.
		TravelItem aItem = (TravelItem) pAdapterView.getItemAtPosition(pPosition);
		if (aItem == null) {
			return;
		}
		FooterHelper.openItem(this, aItem);
	}

	@Override
	public boolean onCreateOptionsMenu(Menu pMenu) {
		getMenuInflater().inflate(R.menu.list_map, pMenu);
		return super.onCreateOptionsMenu(pMenu);
	}

	@Override
	public boolean onOptionsItemSelected(MenuItem pItem) {
		if (pItem.getItemId() == android.R.id.home) {
			finish();
			return true;
		}
		if (pItem.getItemId() == R.id.list_map) {
			Intent aIntent = new Intent(this, TabletHelper.isOffline(this) ? NearMeMapActivityOffline.class : NearMeMapActivity.class);
			aIntent.putExtra("tlc.travelitem", mPoiContent);
			// The items go as numbered extras: with 3 items, "Anzahl" is 3 and they are "List0",
			// "List1" and "List2".
			aIntent.putExtra("all", !mLocationKnown);
			aIntent.putExtra("Anzahl", mListAdapter.getCount());
			for (int i = 0; i < mListAdapter.getCount(); i++) {
				aIntent.putExtra("List" + i, mListAdapter.getItem(i));
			}
			startActivity(aIntent);
			return true;
		}
		return super.onOptionsItemSelected(pItem);
	}
}
