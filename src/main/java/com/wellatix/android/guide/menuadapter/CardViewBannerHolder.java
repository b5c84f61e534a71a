/*
 * Binds a banner card: loads the item's picture through ResourceLoader into the banner image and
 * sets the headline text. A tap anywhere on the card opens the item's website with an ACTION_VIEW
 * intent.
 */
package com.wellatix.android.guide.menuadapter;

import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.net.Uri;
import android.support.v7.widget.RecyclerView;
import android.util.Log;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import com.wellatix.android.guide.R;
import com.wellatix.android.guide.helper.ResourceLoader;
import com.wellatix.android.guide.tlc.TravelItem;

/**
 * Banner card (card_type_banner): the item's picture across the card with its headline; the screentype holds the
 * banner's format ("2x1" spans the start screen's row), so a tap opens the item's website.
 */
public class CardViewBannerHolder extends RecyclerView.ViewHolder {

	/**
	 * Context used both to load the bitmap and to start the viewing activity.
	 */
	Context mContext;

	public CardViewBannerHolder(View pItemView, Context pContext) {
		super(pItemView);
		mContext = pContext;
	}

	void initBanner(final TravelItem pTravelItem) {
		ImageView aImageView = (ImageView) itemView.findViewById(R.id.card_view_banner);
		// A null image name gives a null bitmap, so a recycled card never keeps the previous
		// item's picture.
		Bitmap aBitmap = pTravelItem.getImage() == null ? null : ResourceLoader.getBitmap(pTravelItem.getImage(), mContext);
		aImageView.setImageBitmap(aBitmap);
		((TextView) itemView.findViewById(R.id.card_view_banner_text)).setText(pTravelItem.getHeadline());
		itemView.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View pView) {
				// Items without a website ignore the tap.
				if (pTravelItem.getWebsite() == null) {
					return;
				}
				// Any failure while parsing or starting the intent, such as no app able to handle
				// the address, is only logged, and the tap then does nothing.
				try {
					mContext.startActivity(new Intent(Intent.ACTION_VIEW, Uri.parse(pTravelItem.getWebsite())));
				} catch (Exception e) {
					Log.e(CardViewBannerHolder.class.getName(), "failed to open " + pTravelItem.getWebsite(), e);
				}
			}
		});
	}
}
