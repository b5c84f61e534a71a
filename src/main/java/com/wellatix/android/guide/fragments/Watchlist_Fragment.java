/*
 * Lists the favourites kept by WatchlistRepository. A null watchlist is turned into an empty list,
 * so the base pane can always size and index it.
 */
package com.wellatix.android.guide.fragments;

import com.wellatix.android.guide.tlc.TravelItem;
import com.wellatix.android.guide.tlc.WatchlistRepository;

import java.util.ArrayList;
import java.util.List;

/**
 * List pane next to the offline tablet map: the favourites.
 */
public class Watchlist_Fragment extends TravelMenuList_Fragment {

	@Override
	protected List<TravelItem> loadItems() {
		List<TravelItem> aItems = new WatchlistRepository(getActivity()).getWatchlist();
		return aItems != null ? aItems : new ArrayList<TravelItem>();
	}
}
