/*
 * Lists the user's own guide entries from the user-data content file; any failure to read it, such
 * as before anything was saved, leaves the pane empty rather than null.
 */
package com.wellatix.android.guide.fragments;

import android.util.Log;

import com.wellatix.android.guide.MyGuideNewActivity;
import com.wellatix.android.guide.tlc.TravelContentRepository;
import com.wellatix.android.guide.tlc.TravelItem;

import java.util.ArrayList;
import java.util.List;

/**
 * List pane of MyGuideListFragmentActivity: the user's own "my guide" entries.
 */
public class MyGuideListFragment extends TravelMenuList_Fragment {

	@Override
	protected List<TravelItem> loadItems() {
		try {
			return TravelContentRepository.readContent(getActivity(), MyGuideNewActivity.FILE_USER_DATA).getTravelItems();
		} catch (Exception e) {
			Log.d(getClass().getName(), "no my guide entries yet: " + e.getMessage());
			return new ArrayList<TravelItem>();
		}
	}
}
