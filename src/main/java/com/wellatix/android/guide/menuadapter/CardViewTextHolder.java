/*
 * Binds a text card without keeping any state. Each view is looked up on bind, and empty parts are
 * hidden. A tap opens the item through FooterHelper, using the clicked view's own context.
 */
package com.wellatix.android.guide.menuadapter;

import android.app.Activity;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import com.wellatix.android.guide.R;
import com.wellatix.android.guide.helper.FooterHelper;
import com.wellatix.android.guide.tlc.TravelItem;

/**
 * Text card (card_type_text): the item's icon, headline and cat; a tap opens the item's screen.
 * Also the card of unknown types and of a map card that could not be built.
 */
public class CardViewTextHolder extends RecyclerView.ViewHolder {

	public CardViewTextHolder(View pItemView) {
		super(pItemView);
	}

	/**
	 * Binds the item; the host calls it, CardListAdapter gives text cards no data.
	 */
	public void initText(final TravelItem pTravelItem) {
		((TextView) itemView.findViewById(R.id.card_view_text_headline)).setText(pTravelItem.getHeadline());
		TextView aCat = (TextView) itemView.findViewById(R.id.card_view_text);
		aCat.setText(pTravelItem.getCat());
		// A null cat hides the line, so no empty gap remains.
		aCat.setVisibility(pTravelItem.getCat() == null ? View.GONE : View.VISIBLE);
		ImageView aIcon = (ImageView) itemView.findViewById(R.id.card_view_text_icon);
		// Icon name "x" is looked up as drawable img_x. A missing icon name or a missing drawable
		// gives 0, and the icon view is then hidden.
		int aIconId = pTravelItem.getIcon() == null ? 0
				: itemView.getResources().getIdentifier("img_" + pTravelItem.getIcon(), "drawable", itemView.getContext().getPackageName());
		aIcon.setImageResource(aIconId);
		aIcon.setVisibility(aIconId == 0 ? View.GONE : View.VISIBLE);
		itemView.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View pView) {
				// Uses the clicked view's context rather than a stored one, and it must be an
				// Activity for the cast.
				FooterHelper.openItem((Activity) pView.getContext(), pTravelItem);
			}
		});
	}
}
