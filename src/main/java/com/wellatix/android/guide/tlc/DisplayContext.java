/*
 * Pairs a source item with the TravelContent loaded from its content field. It answers what a
 * screen asks before showing it: which screen type, whether there is an intro, and whether there
 * are no, one or several items. It also reports whether any item has a position. Content is filled
 * either by loadContent or by setItems; until then every query behaves as for empty content.
 */
package com.wellatix.android.guide.tlc;

import android.content.Context;

import com.wellatix.android.guide.ScreenType;

import java.io.Serializable;
import java.util.List;

/**
 * A tapped item (the source) together with the content its "content" field names.
 */
public class DisplayContext implements Serializable {

	private static final long serialVersionUID = 1L;

	private final TravelItem mSourceTravelItem;
	private TravelContent mItems;

	public DisplayContext(TravelItem pSourceTravelItem) {
		mSourceTravelItem = pSourceTravelItem;
	}

	/**
	 * reads the .tlc file named by the source item's content
	 */
	public void loadContent(Context pContext) throws Exception {
		String aContent = mSourceTravelItem.getContent();
		if (aContent == null) {
			// An item without content cannot be loaded; the list teaser card catches this.
			throw new IllegalStateException("no content for " + mSourceTravelItem.getHeadline());
		}
		// The source's icon is passed as the default, so entries without their own icon inherit
		// it.
		mItems = TravelContentRepository.readContent(pContext, aContent, mSourceTravelItem.getIcon());
	}

	public void setItems(TravelContent pItems) {
		mItems = pItems;
	}

	public TravelItem getmSourceTravelItem() {
		return mSourceTravelItem;
	}

	/**
	 * the screen type of the source item; a source without one shows a plain list
	 */
	public ScreenType getScreenType() {
		// ScreenType.valueOf throws IllegalArgumentException for a screentype that is not a
		// constant name.
		return mSourceTravelItem.getScreentype() == null ? ScreenType.menu_screen_1 : ScreenType.valueOf(mSourceTravelItem.getScreentype());
	}

	public boolean isContentAvailable() {
		return mItems != null;
	}

	public TravelItem getIntroItem() {
		return mItems == null ? null : mItems.getIntroItem();
	}

	public List<TravelItem> getAllItems() {
		return mItems == null ? null : mItems.getTravelItems();
	}

	/**
	 * the items of a list screen (all items)
	 */
	public List<TravelItem> getMoreItems() {
		return getAllItems();
	}

	public TravelItem getOneItem() {
		// getItemCount already covers both null cases, so get(0) is reached only when there is at
		// least one item.
		return getItemCount() > 0 ? mItems.getTravelItems().get(0) : null;
	}

	public boolean isIntroItemAvailable() {
		return getIntroItem() != null;
	}

	public boolean isOnlyOneItemAvailable() {
		return getItemCount() == 1;
	}

	public boolean isMoreThanOneItemAvailable() {
		return getItemCount() > 1;
	}

	/**
	 * distances are shown when one of the items has a position
	 */
	public boolean isLocationEnabled() {
		return mItems != null && !mItems.getGeoTravelItems().isEmpty();
	}

	private int getItemCount() {
		// Counts 0 both when nothing is loaded and when the loaded content's list is null.
		return mItems == null || mItems.getTravelItems() == null ? 0 : mItems.getTravelItems().size();
	}
}
