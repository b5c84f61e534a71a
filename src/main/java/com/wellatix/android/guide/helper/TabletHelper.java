/*
 * Answers two device questions straight from resources and stored content, keeping no state, so
 * every call reads again.
 */
package com.wellatix.android.guide.helper;

import android.content.Context;
import android.util.Log;

import com.wellatix.android.guide.R;
import com.wellatix.android.guide.tlc.TravelContent;
import com.wellatix.android.guide.tlc.TravelContentRepository;

/**
 * Device and map questions: tablet layout, offline maps.
 */
public class TabletHelper {

	/**
	 * true on a large screen: smallest width of 600dp and up
	 */
	public static boolean isTablet(Context pContext) {
		// smallestScreenWidthDp does not change with rotation, so a device gets the same answer in
		// both orientations; 600 counts as a tablet, 599 does not.
		return pContext.getResources().getConfiguration().smallestScreenWidthDp >= 600;
	}

	/**
	 * true when the maps are offline maps: map_type "offline", or "online" with an "isOffmap"
	 * content of at least one item (as DisplayController's tour branch decides)
	 */
	public static boolean isOffline(Context pContext) {
		String aMapType = pContext.getString(R.string.map_type);
		if (aMapType.equals("offline")) {
			return true;
		}
		// Any other map_type, including a differently cased "Offline", counts as not offline,
		// since equals is case-sensitive.
		if (!aMapType.equals("online")) {
			return false;
		}
		// A read failure is logged and counts as no offline content, so the caller never sees the
		// exception.
		try {
			TravelContent aContent = TravelContentRepository.readContent(pContext, "isOffmap");
			// A null content, a null list or an empty list all give false.
			return aContent != null && aContent.getTravelItems() != null && aContent.getTravelItems().size() != 0;
		} catch (Exception e) {
			Log.d(TabletHelper.class.getName(), "no isOffmap content: " + e.getMessage());
			return false;
		}
	}
}
