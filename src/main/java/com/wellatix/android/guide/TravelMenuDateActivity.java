/*
 * Replaces the inherited menu screen's list adapter with a MenuScreen3Adapter on the menu_screen_3
 * layout, fed the display context's getMoreItems list. Everything else comes from
 * TravelMenuActivity.
 */
package com.wellatix.android.guide;

import com.wellatix.android.guide.menuadapter.MenuScreen3Adapter;

/**
 * A menu of dated items (screen type menu_screen_2_date; extras "tlc.title",
 * "tlc.displaycontext"): the menu screen whose rows show each item's event date.
 */
public class TravelMenuDateActivity extends TravelMenuActivity {

	@Override
	public void initAdapter() {
		mListAdapter = new MenuScreen3Adapter(this, R.layout.menu_screen_3, mDisplayContext.getMoreItems());
		mListAdapter.setCallback(this);
	}
}
