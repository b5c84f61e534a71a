/*
 * Builds the screen once in onCreate and then sets up the footer and billing through AdHelper. It
 * reads the menu items, binds them through a CardListAdapter subclass into a RecyclerView, and
 * gives the wide card types both grid columns. onResume refreshes the shared SearchItems index
 * each time the screen comes back and may load an interstitial. Options menu actions go to
 * MenuActionsHelper, and purchase results go to AdHelper.
 */
package com.wellatix.android.guide;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.support.v7.widget.GridLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.util.Log;
import android.view.Menu;
import android.view.MenuItem;

import com.mngads.MNGAdsFactory;
import com.wellatix.android.guide.helper.AdHelper;
import com.wellatix.android.guide.helper.FooterHelper;
import com.wellatix.android.guide.helper.MenuActionsHelper;
import com.wellatix.android.guide.menuadapter.CardListAdapter;
import com.wellatix.android.guide.menuadapter.CardViewGalleryHolder;
import com.wellatix.android.guide.menuadapter.CardViewMapHolder;
import com.wellatix.android.guide.menuadapter.CardViewTextHolder;
import com.wellatix.android.guide.provider.SearchItems;
import com.wellatix.android.guide.tlc.TravelContentRepository;
import com.wellatix.android.guide.tlc.TravelItem;

import java.util.ArrayList;
import java.util.List;

/**
 * The start screen: the guide's main menu (main_menu_travel, of the current guide) as cards in a
 * two-column grid, with the tab bar below. The destination, weather and "2x1" banner cards take a
 * whole row. Sets up the billing helper (an unpaid user gets ads and the premium offer); on every
 * visit it asks for an interstitial and makes the search index hold the guide's places again.
 */
public class StartActivity extends Activity {

	/**
	 * The number of grid columns; a wide card returns this as its span size, so it fills a row
	 * alone.
	 */
	static final int SPAN_COUNT = 2;
	/**
	 * Compared in onActivityResult: only results carrying this request code are passed on to
	 * AdHelper.onResult.
	 */
	static final int RC_REQUEST = 10001;

	/**
	 * Starts empty, so a failed read gives a grid with no cards instead of a null list; the
	 * adapter and the bind override both read this list.
	 */
	protected List<TravelItem> mItems = new ArrayList<TravelItem>();

	@Override
	protected void onCreate(Bundle pSavedInstanceState) {
		super.onCreate(pSavedInstanceState);
		setContentView(R.layout.start_screen);
		// A read failure is only logged, and the screen still opens with whatever mItems holds.
		try {
			mItems = TravelContentRepository.readContent(this, "main_menu_travel.tlc").getTravelItems();
		} catch (Exception e) {
			Log.e(StartActivity.class.getName(), "failed to read tlc file: main_menu_travel", e);
		}

		final CardListAdapter aAdapter = new CardListAdapter(mItems, this) {
			/** text, gallery and map cards get no data from CardListAdapter: their item is bound here */
			@Override
			public void onBindViewHolder(RecyclerView.ViewHolder pHolder, int pPosition) {
				// The base class binds first; then the three holder types get the item at the same
				// position from mItems.
				super.onBindViewHolder(pHolder, pPosition);
				if (pHolder instanceof CardViewTextHolder) {
					((CardViewTextHolder) pHolder).initText(mItems.get(pPosition));
				} else if (pHolder instanceof CardViewGalleryHolder) {
					((CardViewGalleryHolder) pHolder).initGallery(mItems.get(pPosition));
				} else if (pHolder instanceof CardViewMapHolder) {
					((CardViewMapHolder) pHolder).initMap(mItems.get(pPosition));
				}
			}
		};
		GridLayoutManager aLayoutManager = new GridLayoutManager(this, SPAN_COUNT);
		aLayoutManager.setSpanSizeLookup(new GridLayoutManager.SpanSizeLookup() {
			@Override
			public int getSpanSize(int pPosition) {
				// Example: a destination card gets span 2 (SPAN_COUNT), so it takes the whole row;
				// every other card gets 1 of the 2 columns, two per row.
				int aType = aAdapter.getItemViewType(pPosition);
				boolean aWide = aType == CardListAdapter.CARDVIEW_TYPE_BANNER_2_1 || aType == CardListAdapter.CARDVIEW_TYPE_DESTINATION
						|| aType == CardListAdapter.CARDVIEW_TYPE_WEATHER;
				return aWide ? SPAN_COUNT : 1;
			}
		});
		RecyclerView aRecyclerView = (RecyclerView) findViewById(R.id.card_list);
		aRecyclerView.setLayoutManager(aLayoutManager);
		aRecyclerView.setAdapter(aAdapter);

		FooterHelper.adaptHome(this, findViewById(R.id.start_footer));

		// A billing set-up failure is logged and ignored, so the menu stays usable.
		try {
			AdHelper.setupIabHelper(this);
		} catch (Exception e) {
			Log.e(StartActivity.class.getName(), "failed to set up in-app billing", e);
		}
	}

	@Override
	protected void onResume() {
		super.onResume();
		// A static flag that other screens can set; clearing the cached map and the loaded mark
		// makes ensureLoaded below read the index again, and the flag is reset so this happens
		// once per request.
		if (SearchItems.hasToBeUpdated) {
			// the guide lists put the guides into the search index: the guide's places come back
			SearchItems.getInstance().delmTravelItemMap();
			SearchItems.getInstance().setmLoaded(false);
			SearchItems.hasToBeUpdated = false;
		}
		SearchItems.getInstance().ensureLoaded(getResources(), getPackageName(), getApplicationContext());
		// AdHelper decides whether this visit gets an interstitial; the MNGAdsFactory load runs
		// only when it says yes.
		if (AdHelper.showInterstitial(this)) {
			new MNGAdsFactory(this).loadInterstitial();
		}
	}

	@Override
	public boolean onCreateOptionsMenu(Menu pMenu) {
		MenuActionsHelper.createMenu(this, pMenu, R.menu.start_screen);
		return true;
	}

	@Override
	public boolean onOptionsItemSelected(MenuItem pItem) {
		// Items that MenuActionsHelper does not handle fall back to the framework default.
		return MenuActionsHelper.onSelect(this, pItem) || super.onOptionsItemSelected(pItem);
	}

	@Override
	protected void onActivityResult(int pRequestCode, int pResultCode, Intent pData) {
		super.onActivityResult(pRequestCode, pResultCode, pData);
		if (pRequestCode == RC_REQUEST) {
			AdHelper.onResult(pRequestCode, pResultCode, pData);
		}
	}
}
