/*
 * Builds and serves an in-memory prefix index of travel items for search suggestions, held in one
 * process-wide instance. ensureLoaded or ensureLoadedOtherTravelGuides starts a background thread
 * that picks resource names, reads each one as .tlc content and indexes its items under lowercase
 * prefixes of their headlines. getLeadingMatches and getSelection then read that map from the
 * caller's thread. The mLoaded flag makes loading run once until it is reset.
 */
package com.wellatix.android.guide.provider;

import android.content.Context;
import android.content.res.Resources;
import android.util.Log;

import com.wellatix.android.guide.R;
import com.wellatix.android.guide.ScreenType;
import com.wellatix.android.guide.tlc.TravelContent;
import com.wellatix.android.guide.tlc.TravelContentRepository;
import com.wellatix.android.guide.tlc.TravelItem;

import java.util.Arrays;
import java.util.Collections;
import java.util.List;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.CopyOnWriteArrayList;

public class SearchItems {

	public static boolean hasToBeUpdated = false;

	private static final SearchItems INSTANCE = new SearchItems();
	public static SearchItems getInstance() {
		return INSTANCE;
	}

	/**
	 * Maps each lowercase headline prefix of 2 to 7 characters to the items whose headline starts
	 * with it, so an item appears in one list per prefix length.
	 */
	private Map<String, List<TravelItem>> mTravelItemMap;
	/**
	 * Set true only after every named resource was read without an exception; after a failure it
	 * stays false, so the next ensure call starts a fresh load.
	 */
	boolean mLoaded;

	private SearchItems() {
		mTravelItemMap = new ConcurrentHashMap<String, List<TravelItem>>();
		mLoaded = false;
	}

	public void setmLoaded(boolean mLoaded) {
		this.mLoaded = mLoaded;
	}

	public synchronized void ensureLoaded(final Resources pResources,
			final String packageName, final Context pContext) {
		if (!mLoaded) {
			new Thread(new Runnable() {
				@Override
				public void run() {
					String[] aResourcesToSearch = checkSearchable(pResources);
					if (aResourcesToSearch.length > 0) {
						loadLeadingTravelItems(pResources, aResourcesToSearch,
								packageName, pContext, false);
					}
				}
			}).start();
		}
	}

	public synchronized void ensureLoadedOtherTravelGuides(
			final Resources pResources, final String packageName,
			final Context pContext) {
		if (!mLoaded) {
			new Thread(new Runnable() {
				@Override
				public void run() {
					// Always the single name "destination", so this path reads destination.tlc
					// when a raw resource of that name exists.
					String[] aResourcesToSearch = checkSearchableOtherDestinations(pResources);

					if (aResourcesToSearch.length > 0) {
						loadLeadingTravelItems(pResources, aResourcesToSearch,
								packageName, pContext, true);
					}
				}
			}).start();
		}
	}

	public synchronized String[] checkSearchableOtherDestinations(
			Resources pResources) {
		return new String[] { "destination" };
	}

	/**
	 * Returns the codes of the first main-menu item whose screentype is menu_screen_search, or an
	 * empty array when none matches or reading fails; an empty array makes the ensure methods skip
	 * loading.
	 */
	public synchronized String[] checkSearchable(Resources pResources) {
		try {
			TravelContent aTravelContent = TravelContentRepository
					.readContent(pResources, R.raw.main_menu_travel, null);
			List<TravelItem> aTravelItems = aTravelContent.getTravelItems();
			for (TravelItem aTravelItem : aTravelItems) {
				if (null != aTravelItem.getScreentype()) {
					// valueOf throws for a screentype that names no ScreenType constant, which
					// ends the scan through the catch below with an empty result.
					ScreenType aScreenType = ScreenType.valueOf(aTravelItem
							.getScreentype());
					if (ScreenType.menu_screen_search == aScreenType) {
						Log.i(getClass().getName(), "searchable with: "
								+ Arrays.asList(aTravelItem.getCodes()));
						return aTravelItem.getCodes();
					}
				}
			}
		} catch (Exception ex) {
			Log.e(getClass().getName(), "failed to load items for search", ex);
		}
		return new String[] {};
	}

	private synchronized void loadLeadingTravelItems(Resources pResources,
			String[] pSearchableResources, String packageName,
			Context pContext, boolean isOtherTravelGuides) {
		// A loader started while another was still running finds the items already indexed.
		if (mLoaded) {
			return;
		}
		try {
			for (String aResourceName : pSearchableResources) {
				Log.i(getClass().getName(), "load for search " + aResourceName);
				int aResourceId = getResourceIdentifier(pResources,
						aResourceName, packageName);

				// getIdentifier returns 0 for a name with no raw resource, so such names are
				// skipped; the content itself is then read through the context by the name with
				// .tlc appended.
				if (aResourceId != 0) {
					TravelContent aTravelContent = TravelContentRepository
							.readContent(pContext, aResourceName + ".tlc", null);
					List<TravelItem> aTravelItems = aTravelContent
							.getTravelItems();

					for (TravelItem aTravelItem : aTravelItems) {
						if (isOtherTravelGuides) {
							addSearchItemOtherTravelguides(aTravelItem);
						} else {
							addSearchItem(aTravelItem);
						}
					}
				}
			}
			mLoaded = true;
		} catch (Exception ex) {
			Log.e(getClass().getName(),
					"failed to load travelitems for search: "
							+ pSearchableResources, ex);
		}

	}

	/**
	 * Looks up the list under the first six characters of the selection, lowercased, then returns
	 * the item whose headline equals the selection exactly and case-sensitively; a selection
	 * shorter than two characters has no list and gives null.
	 */
	public TravelItem getSelection(String pSelection) {
		String aLook = pSelection;
		if (pSelection.length() > 6) {
			aLook = pSelection.substring(0, 6);
		}

		List<TravelItem> aPrefixItems = mTravelItemMap.get(aLook
				.toLowerCase());
		if (aPrefixItems == null) {
			return null;
		}

		for (TravelItem aTravelItem : aPrefixItems) {
			if (aTravelItem.getHeadline().equals(pSelection)) {
				return aTravelItem;
			}
		}

		return null;
	}

	public List<TravelItem> getLeadingMatches(String query) {

		// Queries are cut to six characters, so "Barcelona" returns the list under "barcel",
		// holding every headline that starts with those letters in any case; a one-character query
		// has no list and gets the empty list.
		if (query.length() > 6) {
			query = query.substring(0, 6);
		}

		List<TravelItem> list = mTravelItemMap.get(query.toLowerCase());
		if (list == null) {
			list = Collections.emptyList();
		}
		return list;
	}

	private void addSearchItem(TravelItem pTravelItem) {

		String aHeadline = pTravelItem.getHeadline();
		if (aHeadline != null && aHeadline.length() > 0) {
			int len = aHeadline.length();
			// For "Berlin" this adds the keys be, ber, berl, berli and berlin; a headline of seven
			// or more letters also gets its seven-character key, and a one-letter headline gets
			// none.
			for (int i = 2; i <= len && i <= 7; i++) {
				String prefix = aHeadline.substring(0, i).toLowerCase();
				addMatch(prefix, pTravelItem);
			}
		}
	}

	private void addSearchItemOtherTravelguides(TravelItem pTravelItem) {

		String aHeadline = pTravelItem.getHeadline();
		String aCat = pTravelItem.getCat();
		// The swap changes the item itself, so it later shows its former cat as headline; a null
		// cat leaves the item unindexed.
		pTravelItem.setHeadline(aCat);
		pTravelItem.setCat(aHeadline);
		aHeadline = pTravelItem.getHeadline();

		if (aHeadline != null && aHeadline.length() > 0) {
			int len = aHeadline.length();
			for (int i = 2; i <= len && i <= 7; i++) {
				String prefix = aHeadline.substring(0, i).toLowerCase();
				addMatch(prefix, pTravelItem);
			}
		}
	}

	private void addMatch(String query, TravelItem pTravelItem) {
		List<TravelItem> matches = mTravelItemMap.get(query.toLowerCase());

		if (matches == null) {
			// A search may read the list while the loader thread still adds to it.
			matches = new CopyOnWriteArrayList<TravelItem>();
			mTravelItemMap.put(query, matches);
		}

		matches.add(pTravelItem);
	}

	/**
	 * Strips everything from the last ".tlc" onward, so "destination.tlc" looks up raw resource
	 * "destination"; returns 0 for a null name or an unknown resource.
	 */
	public static int getResourceIdentifier(Resources pResources,
			String pResourceName, String packageName) {
		int aResourceId = 0;
		if (pResourceName != null) {
			String aFilteredId = pResourceName;
			if (pResourceName.lastIndexOf(".tlc") != -1) {
				aFilteredId = pResourceName.substring(0,
						pResourceName.lastIndexOf(".tlc"));
			}
			aResourceId = pResources.getIdentifier(aFilteredId, "raw",
					packageName);
		}
		return aResourceId;
	}

	/**
	 * Leaves mLoaded as it is, so the index is only rebuilt if setmLoaded(false) is also called
	 * before the next ensure call.
	 */
	public void delmTravelItemMap() {
		mTravelItemMap = new ConcurrentHashMap<String, List<TravelItem>>();
	}

}
