/*
 * Takes the loaded DisplayContext from the intent and copies its items into mSteps. It gives the
 * adapter a doubled row list, so step i owns rows 2i and 2i+1. A background thread initialises the
 * adapter with the LocationManager, after which the nearest step is focused on the UI thread;
 * updateTitle repeats this on each location fix. Location updates run only between onResume and
 * onPause. A tapped row focuses its step's header row and opens the step through
 * DisplayController.
 */
package com.wellatix.android.guide;

import android.content.Context;
import android.content.Intent;
import android.location.Location;
import android.location.LocationManager;
import android.os.Bundle;
import android.os.Handler;
import android.util.Log;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.widget.AdapterView;

import com.wellatix.android.guide.menuadapter.MenuScreenTourAdapter;
import com.wellatix.android.guide.newmap.MapFragmentActivity;
import com.wellatix.android.guide.tlc.DisplayContext;
import com.wellatix.android.guide.tlc.DisplayController;
import com.wellatix.android.guide.tlc.TravelItem;

import java.util.ArrayList;
import java.util.List;

/**
 * A tour (online maps): its steps in a PinnedSectionListView, each step as a pinned header row
 * (number, name, distance) followed by its body row (picture, text). The step nearest to the user
 * is focused and scrolled to, again on every location update; a tap focuses and opens a step; the
 * map action shows the steps on the map. Extra: "tlc.displaycontext" (loaded).
 */
public class TourActivity extends ImageActivity implements AdapterView.OnItemClickListener {

	/**
	 * The extra is required: onCreate reads it at once for the title and the steps.
	 */
	private DisplayContext mDisplayContext;
	/**
	 * The steps in content order; index i here is header row 2*i in the adapter.
	 */
	private final List<TravelItem> mSteps = new ArrayList<TravelItem>();
	private MenuScreenTourAdapter mListAdapter;

	@Override
	protected void onCreate(Bundle pSavedInstanceState) {
		super.onCreate(pSavedInstanceState);
		mDisplayContext = (DisplayContext) getIntent().getSerializableExtra("tlc.displaycontext");
		TravelItem aIntro = mDisplayContext.getIntroItem();
		// The title is the intro headline when there is one, else the source item's headline.
		setTitle(aIntro != null && aIntro.getHeadline() != null ? aIntro.getHeadline() : mDisplayContext.getmSourceTravelItem().getHeadline());
		if (getActionBar() != null) {
			getActionBar().setDisplayHomeAsUpEnabled(true);
		}
		setContentView(R.layout.tour);
		if (mDisplayContext.getAllItems() != null) {
			mSteps.addAll(mDisplayContext.getAllItems());
		}
		// every step twice: its header row (even position) and its body row (odd position)
		List<TravelItem> aRows = new ArrayList<TravelItem>();
		for (TravelItem aStep : mSteps) {
			aRows.add(aStep);
			aRows.add(aStep);
		}
		mListAdapter = new MenuScreenTourAdapter(this, R.layout.menu_screen_tour, aRows, mDisplayContext.getmSourceTravelItem().getIcon());
		mListAdapter.setCallback(this);
		setListAdapter(mListAdapter);
		getListView().setOnItemClickListener(this);
		// The adapter is initialised with the location service off the UI thread; focusing touches
		// views, so it is handed back through runOnUiThread.
		new Thread(new Runnable() {
			@Override
			public void run() {
				mListAdapter.init((LocationManager) getSystemService(Context.LOCATION_SERVICE));
				runOnUiThread(new Runnable() {
					@Override
					public void run() {
						focusNearestStep();
					}
				});
			}
		}, "Loading and calculate").start();
	}

	/**
	 * focuses the step nearest to the user and scrolls to it; nothing while no distance is known
	 */
	private void focusNearestStep() {
		int aNearest = -1;
		for (int i = 0; i < mSteps.size(); i++) {
			int aDistance = mSteps.get(i).getDistanceInMetre();
			// A distance of 0 or below counts as unknown and is skipped. Example: distances 0, 350
			// and 120 give aNearest 2, which is header row 4.
			if (aDistance > 0 && (aNearest < 0 || aDistance < mSteps.get(aNearest).getDistanceInMetre())) {
				aNearest = i;
			}
		}
		// Acts only when the nearest step has changed, so repeated location fixes neither redraw
		// the list nor pull it back to the same row while the user scrolls.
		if (aNearest >= 0 && mListAdapter.getFocusedItem() != 2 * aNearest) {
			mListAdapter.setFocusedItem(2 * aNearest);
			mListAdapter.notifyDataSetChanged();
			getListView().setSelection(2 * aNearest);
		}
	}

	@Override
	public void updateTitle(Location pLocation) {
		focusNearestStep();
	}

	@Override
	protected void onResume() {
		super.onResume();
		// Posted, so the updates start only after onResume has returned.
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
		// Paired with onResume, so no updates arrive while the screen is hidden.
		mListAdapter.disableLocationUpdates();
	}

	@Override
	public void onItemClick(AdapterView<?> pAdapterView, View pView, int pPosition, long pId) {
		TravelItem aStep = mListAdapter.getItem(pPosition);
		// Rounds down to the header row: a tap on body row 5 focuses header row 4. Both rows hold
		// the same step, so aStep is the same either way.
		mListAdapter.setFocusedItem(pPosition - pPosition % 2);
		mListAdapter.notifyDataSetChanged();
		// A failure to build or start the step's screen is only logged.
		try {
			Intent aIntent = DisplayController.handle(this, getApplicationContext(), aStep);
			aIntent.putExtra("tlc.title", getTitle().toString());
			startActivity(aIntent);
		} catch (Exception e) {
			Log.e(getClass().getName(), "failed to show " + aStep.getHeadline(), e);
		}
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
			// Only steps with a location go to the map; the source item goes along as
			// tlc.travelitem, with the filter and the add-to-guide option turned off.
			ArrayList<TravelItem> aLocated = new ArrayList<TravelItem>();
			for (TravelItem aStep : mSteps) {
				if (aStep.hasLocation()) {
					aLocated.add(aStep);
				}
			}
			Intent aIntent = new Intent(this, MapFragmentActivity.class);
			aIntent.putExtra("tlc.travelitem", mDisplayContext.getmSourceTravelItem());
			aIntent.putExtra("travelItems", aLocated);
			aIntent.putExtra("show_filter", false);
			aIntent.putExtra("addMyGuide", false);
			startActivity(aIntent);
			return true;
		}
		return super.onOptionsItemSelected(pItem);
	}
}
