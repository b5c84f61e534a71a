/*
 * Binds a map card. The headline view is found once in the constructor and gets the item's
 * headline on each bind. A tap anywhere on the card opens the item through FooterHelper, which
 * needs the holder's context to be an Activity.
 */
package com.wellatix.android.guide.menuadapter;

import android.app.Activity;
import android.content.Context;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.widget.TextView;

import com.wellatix.android.guide.R;
import com.wellatix.android.guide.helper.FooterHelper;
import com.wellatix.android.guide.tlc.TravelItem;

/**
 * Map card (card_type_map): a map picture with the item's headline; a tap opens the item's map.
 */
public class CardViewMapHolder extends RecyclerView.ViewHolder {

	Context mContext;
	TextView mHeadline;

	public CardViewMapHolder(View pItemView, Context pContext) {
		super(pItemView);
		mContext = pContext;
		mHeadline = (TextView) pItemView.findViewById(R.id.card_view_map_headline);
	}

	/**
	 * Binds the item; the host calls it, CardListAdapter gives map cards no data.
	 */
	public void initMap(final TravelItem pTravelItem) {
		// Each bind replaces the click listener, so a recycled card opens only the item bound
		// last.
		mHeadline.setText(pTravelItem.getHeadline());
		itemView.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View pView) {
				FooterHelper.openItem((Activity) mContext, pTravelItem);
			}
		});
	}
}
