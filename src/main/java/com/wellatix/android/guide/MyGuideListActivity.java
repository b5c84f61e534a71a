/*
 * Reads the user's entries from the content file that MyGuideNewActivity writes and shows them
 * followed by one extra button row. The button starts the new-entry form for a result; a
 * successful save rereads the file and rebuilds both the adapter and the options menu. mEntries
 * holds only the real entries, so list positions past its end belong to the button row.
 */
package com.wellatix.android.guide;

import android.content.Intent;
import android.os.Bundle;
import android.util.Log;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.widget.ListView;

import com.wellatix.android.guide.helper.FooterHelper;
import com.wellatix.android.guide.menuadapter.MenuScreenMyGuideAdapter;
import com.wellatix.android.guide.newmap.MapFragmentActivity;
import com.wellatix.android.guide.tlc.DisplayContext;
import com.wellatix.android.guide.tlc.TravelContentRepository;
import com.wellatix.android.guide.tlc.TravelItem;

import java.util.ArrayList;

/**
 * The user's own "my guide" entries (content "user_data") with a "new entry" button row at the
 * end; the map action shows the entries that have a place. Extras: "tlc.title",
 * "tlc.displaycontext".
 */
public class MyGuideListActivity extends ImageActivity implements View.OnClickListener {

	/**
	 * Request code of the new-entry form, checked in onActivityResult.
	 */
	private static final int REQUEST_NEW = 9;

	private DisplayContext mDisplayContext;
	private ArrayList<TravelItem> mEntries = new ArrayList<TravelItem>();

	@Override
	protected void onCreate(Bundle pSavedInstanceState) {
		super.onCreate(pSavedInstanceState);
		String aTitle = getIntent().getStringExtra("tlc.title");
		setTitle(aTitle != null ? aTitle : getString(R.string.myguide_title));
		mDisplayContext = (DisplayContext) getIntent().getSerializableExtra("tlc.displaycontext");
		if (getActionBar() != null) {
			getActionBar().setDisplayHomeAsUpEnabled(true);
		}
		initList();
	}

	/**
	 * reads the entries again and rebuilds the list; the last row is the button row
	 */
	private void initList() {
		// A fresh list each time, so rereading never duplicates entries.
		mEntries = new ArrayList<TravelItem>();
		try {
			mEntries.addAll(TravelContentRepository.readContent(this, MyGuideNewActivity.FILE_USER_DATA).getTravelItems());
		} catch (Exception e) {
			// A missing or unreadable file leaves mEntries empty, and the list then shows only the
			// button row.
			Log.d(getClass().getName(), "no my guide entries yet: " + e.getMessage());
		}
		ArrayList<TravelItem> aRows = new ArrayList<TravelItem>(mEntries);
		// A placeholder item with "-" as headline and category stands for the button row.
		TravelItem aButtonItem = new TravelItem();
		aButtonItem.setHeadline("-");
		aButtonItem.setCat("-");
		aRows.add(aButtonItem);
		// Without a display context the adapter gets no icon source.
		String aIconSource = mDisplayContext != null ? mDisplayContext.getmSourceTravelItem().getIcon() : null;
		MenuScreenMyGuideAdapter aAdapter = new MenuScreenMyGuideAdapter(this, R.layout.menu_screen_2, aRows, this, aIconSource, aRows.size(), this);
		aAdapter.setCallback(this);
		setListAdapter(aAdapter);
		// Rebuilds the options menu so the map action's visibility matches the reread entries.
		invalidateOptionsMenu();
	}

	@Override
	public void onClick(View pView) {
		if (pView.getId() == R.id.new_my_guide) {
			startActivityForResult(new Intent(this, MyGuideNewActivity.class), REQUEST_NEW);
		}
	}

	@Override
	protected void onActivityResult(int pRequestCode, int pResultCode, Intent pData) {
		super.onActivityResult(pRequestCode, pResultCode, pData);
		// Only a saved entry triggers a reread; a cancelled form leaves the list as it is.
		if (pRequestCode == REQUEST_NEW && pResultCode == RESULT_OK) {
			initList();
		}
	}

	@Override
	protected void onListItemClick(ListView pListView, View pView, int pPosition, long pId) {
		if (pPosition >= mEntries.size()) {
			return;
		}
		TravelItem aItem = mEntries.get(pPosition);
		FooterHelper.openItem(this, aItem);
	}

	@Override
	public boolean onCreateOptionsMenu(Menu pMenu) {
		getMenuInflater().inflate(R.menu.my_guide_list, pMenu);
		// The map action appears only when at least one entry has a location.
		pMenu.findItem(R.id.myguide_map).setVisible(!getLocatedEntries().isEmpty());
		return super.onCreateOptionsMenu(pMenu);
	}

	@Override
	public boolean onOptionsItemSelected(MenuItem pItem) {
		if (pItem.getItemId() == android.R.id.home) {
			finish();
			return true;
		}
		if (pItem.getItemId() == R.id.myguide_map) {
			// Without a display context an empty item is sent; a missing headline is filled in
			// from the screen title.
			TravelItem aSource = mDisplayContext != null ? mDisplayContext.getmSourceTravelItem() : new TravelItem();
			if (aSource.getHeadline() == null) {
				aSource.setHeadline(getTitle().toString());
			}
			Intent aIntent = new Intent(this, MapFragmentActivity.class);
			aIntent.putExtra("tlc.travelitem", aSource);
			// The located entries are collected again from mEntries at the moment of the tap.
			aIntent.putExtra("travelItems", getLocatedEntries());
			aIntent.putExtra("show_filter", false);
			startActivity(aIntent);
			return true;
		}
		return super.onOptionsItemSelected(pItem);
	}

	private ArrayList<TravelItem> getLocatedEntries() {
		ArrayList<TravelItem> aLocated = new ArrayList<TravelItem>();
		for (TravelItem aItem : mEntries) {
			if (aItem.hasLocation()) {
				aLocated.add(aItem);
			}
		}
		return aLocated;
	}
}
