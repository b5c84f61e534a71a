/*
 * Holds the result of parsing one content file: an optional intro item and the ordered item list,
 * plus two lookups over that list.
 */
package com.wellatix.android.guide.tlc;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.List;

/**
 * The content of one .tlc file: its intro item (may be null) and its list of items.
 */
public class TravelContent implements Serializable {

	private static final long serialVersionUID = 1L;

	private TravelItem mIntroItem;
	/**
	 * Starts empty, so the lookups on a new object return nothing rather than failing.
	 */
	private List<TravelItem> mTravelItems = new ArrayList<TravelItem>();

	public TravelItem getIntroItem() {
		return mIntroItem;
	}

	public void setIntroItem(TravelItem pIntroItem) {
		mIntroItem = pIntroItem;
	}

	public List<TravelItem> getTravelItems() {
		return mTravelItems;
	}

	public void setTravelItems(List<TravelItem> pTravelItems) {
		mTravelItems = pTravelItems;
	}

	/**
	 * the items that have a position
	 */
	public List<TravelItem> getGeoTravelItems() {
		// Builds a new list on each call. Items with a missing coordinate or at 0,0 are left out.
		List<TravelItem> aGeoItems = new ArrayList<TravelItem>();
		for (TravelItem aItem : mTravelItems) {
			if (aItem.hasLocation()) {
				aGeoItems.add(aItem);
			}
		}
		return aGeoItems;
	}

	/**
	 * the first item whose code is the given one, or null
	 */
	public TravelItem getTravelItemFromContentCode(String pCode) {
		for (TravelItem aItem : mTravelItems) {
			// pCode must not be null; items with a null code never match.
			if (pCode.equals(aItem.getCode())) {
				return aItem;
			}
		}
		return null;
	}
}
