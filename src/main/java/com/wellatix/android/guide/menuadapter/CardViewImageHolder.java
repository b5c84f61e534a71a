/*
 * Binds an image card: the picture and the button share one click listener that opens the item
 * through FooterHelper. The picture is first looked up locally through ResourceLoader. When that
 * yields nothing, an ImageReceiver is started with a URL built from string resources and the
 * device id. It hands an ImageDisplayer back to onImageReceived, which runs it on the UI thread.
 */
package com.wellatix.android.guide.menuadapter;

import android.app.Activity;
import android.content.Context;
import android.graphics.Bitmap;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.TextView;

import com.wellatix.android.guide.R;
import com.wellatix.android.guide.gttg.TTG_App;
import com.wellatix.android.guide.helper.FooterHelper;
import com.wellatix.android.guide.helper.ImageDisplayer;
import com.wellatix.android.guide.helper.ImageReceivedCallback;
import com.wellatix.android.guide.helper.ImageReceiver;
import com.wellatix.android.guide.helper.ResourceLoader;
import com.wellatix.android.guide.tlc.TravelItem;

/**
 * Image card (card_type_image; types cards_image_block and cards_link): the item's picture, its
 * headline and a button; picture and button open the item's screen. The picture is a bundled
 * drawable or the guide's file, else it is downloaded from the image server.
 */
public class CardViewImageHolder extends RecyclerView.ViewHolder implements ImageReceivedCallback {

	Context mContext;
	/**
	 * Found once in the constructor, reused on every bind, and also handed to ImageReceiver for a
	 * downloaded picture.
	 */
	ImageView mImageView;

	public CardViewImageHolder(View pItemView, Context pContext) {
		super(pItemView);
		mContext = pContext;
		mImageView = (ImageView) pItemView.findViewById(R.id.card_view_image);
	}

	void initAdapter(final TravelItem pTravelItem) {
		((TextView) itemView.findViewById(R.id.card_view_image_teaser_headline)).setText(pTravelItem.getHeadline());
		View.OnClickListener aOpen = new View.OnClickListener() {
			@Override
			public void onClick(View pView) {
				FooterHelper.openItem((Activity) mContext, pTravelItem);
			}
		};
		Button aButton = (Button) itemView.findViewById(R.id.card_view_image_teaser_button_show_all);
		aButton.setOnClickListener(aOpen);
		mImageView.setOnClickListener(aOpen);

		// Clears a recycled view's old picture before a new one is set or downloaded.
		mImageView.setImageBitmap(null);
		// Items without an image hide the picture area entirely.
		if (pTravelItem.getImage() == null) {
			mImageView.setVisibility(View.GONE);
			return;
		}
		mImageView.setVisibility(View.VISIBLE);
		// Ensures exactly one .jpg suffix: "beach.jpg" and "beach" both become "beach.jpg". Every
		// occurrence of ".jpg" is removed before one is appended.
		String aImageName = pTravelItem.getImage().replace(".jpg", "") + ".jpg";
		Bitmap aBitmap = ResourceLoader.getBitmap(aImageName, mContext);
		if (aBitmap != null) {
			mImageView.setImageBitmap(aBitmap);
		} else {
			// The download address has the form image_url/app_partner_id/<device
			// id>?filename=<name>.
			String aImageLink = mContext.getString(R.string.image_url) + "/" + mContext.getString(R.string.app_partner_id) + "/"
					+ TTG_App.getDID(mContext) + "?filename=" + aImageName;
			// The holder passes itself as the callback, so the result arrives in onImageReceived.
			new ImageReceiver(aImageLink, aImageName, this, mImageView, mContext);
		}
	}

	@Override
	public void onImageReceived(ImageDisplayer pImageDisplayer) {
		((Activity) mContext).runOnUiThread(pImageDisplayer);
	}

	@Override
	public void onConnectionError(Exception pException) {
	}
}
