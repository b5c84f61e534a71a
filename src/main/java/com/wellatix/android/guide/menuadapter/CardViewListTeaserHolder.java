/*
 * Binds a list teaser card. It sets the headline, wires the show-all button to open the item, then
 * fills a row container with up to TEASER_COUNT entries. For "cards_favorite_block" items the
 * entries come from WatchlistRepository; for all others they come from the .tlc file named by the
 * item's content, loaded through DisplayContext. Each row is an inflated TextView that opens its
 * own entry.
 */
package com.wellatix.android.guide.menuadapter;

import android.app.Activity;
import android.content.Context;
import android.support.v7.widget.RecyclerView;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.wellatix.android.guide.R;
import com.wellatix.android.guide.helper.FooterHelper;
import com.wellatix.android.guide.tlc.DisplayContext;
import com.wellatix.android.guide.tlc.TravelItem;
import com.wellatix.android.guide.tlc.WatchlistRepository;

import java.util.List;

/**
 * List teaser card (card_type_list_teaser): the headline, the first entries of the item's list
 * (the favourites for cards_favorite_block, else the item's content) and a button that opens the
 * whole list; an entry opens its own screen. The light variant has a plain background.
 */
public class CardViewListTeaserHolder extends RecyclerView.ViewHolder {

	/**
	 * Maximum number of rows shown. Longer lists are cut, and shorter ones show all they have.
	 */
	static final int TEASER_COUNT = 3;

	Context mContext;

	public CardViewListTeaserHolder(View pItemView, Context pContext, boolean pLight) {
		super(pItemView);
		mContext = pContext;
		// Only the light variant changes the background; otherwise the layout's own background
		// stays.
		if (pLight) {
			pItemView.setBackgroundResource(R.drawable.view_item_bg);
		}
	}

	void initAdapter(final TravelItem pTravelItem) {
		((TextView) itemView.findViewById(R.id.card_view_list_teaser_headline)).setText(pTravelItem.getHeadline());
		itemView.findViewById(R.id.card_view_list_teaser_button_show_all).setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View pView) {
				FooterHelper.openItem((Activity) mContext, pTravelItem);
			}
		});

		ViewGroup aRows = (ViewGroup) itemView.findViewById(R.id.card_view_list_teaser_items);
		// Removes rows left from the previously bound item. Holders are recycled, so without this
		// the rows would pile up on every bind.
		aRows.removeAllViews();
		List<TravelItem> aItems = null;
		// Any failure, including an item without content (loadContent throws), leaves aItems null,
		// so the card shows no rows.
		try {
			if ("cards_favorite_block".equals(pTravelItem.getType())) {
				aItems = new WatchlistRepository(mContext).getWatchlist();
			} else {
				DisplayContext aDisplayContext = new DisplayContext(pTravelItem);
				aDisplayContext.loadContent(mContext);
				aItems = aDisplayContext.getAllItems();
			}
		} catch (Exception e) {
			Log.e(CardViewListTeaserHolder.class.getName(), "no list for " + pTravelItem.getHeadline(), e);
		}
		// Stops at the shorter of the list and TEASER_COUNT: a list of 5 shows 3 rows, a list of 2
		// shows 2, and null shows none.
		for (int i = 0; aItems != null && i < aItems.size() && i < TEASER_COUNT; i++) {
			// A final copy per iteration, so each row's listener opens its own entry.
			final TravelItem aItem = aItems.get(i);
			TextView aRow = (TextView) LayoutInflater.from(mContext).inflate(R.layout.card_list_teaser_item, aRows, false);
			aRow.setText(aItem.getHeadline());
			aRow.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View pView) {
					FooterHelper.openItem((Activity) mContext, aItem);
				}
			});
			aRows.addView(aRow);
		}
	}
}
