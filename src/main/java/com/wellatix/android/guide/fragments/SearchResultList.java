/*
 * Lists the search results the host activity received in its intent as a serialized list; a
 * missing extra gives an empty list instead of null.
 */
package com.wellatix.android.guide.fragments;

import com.wellatix.android.guide.tlc.TravelItem;

import java.util.ArrayList;
import java.util.List;

/**
 * List pane next to the offline tablet map: search results, handed to the host as "travelItems".
 */
public class SearchResultList extends TravelMenuList_Fragment {

	@SuppressWarnings("unchecked")
	@Override
	protected List<TravelItem> loadItems() {
		List<TravelItem> aItems = (List<TravelItem>) getActivity().getIntent().getSerializableExtra("travelItems");
		return aItems != null ? aItems : new ArrayList<TravelItem>();
	}
}
