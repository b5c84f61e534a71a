/*
 * Binds a gallery card. It sets the headline, reads the .tlc file named by the item's slideshow
 * field and shows its items in a Gallery through ImpressionAdapter. The holder itself is that
 * adapter's image callback, so delivered pictures come back through onImageReceived and are run on
 * the UI thread. A tap on any picture opens the card's own item, not the tapped picture.
 */
package com.wellatix.android.guide.menuadapter;

import android.app.Activity;
import android.content.Context;
import android.support.v7.widget.RecyclerView;
import android.util.Log;
import android.view.View;
import android.widget.AdapterView;
import android.widget.Gallery;
import android.widget.TextView;

import com.wellatix.android.guide.R;
import com.wellatix.android.guide.content.ImpressionAdapter;
import com.wellatix.android.guide.helper.FooterHelper;
import com.wellatix.android.guide.helper.ImageDisplayer;
import com.wellatix.android.guide.helper.ImageReceivedCallback;
import com.wellatix.android.guide.tlc.TravelContentRepository;
import com.wellatix.android.guide.tlc.TravelItem;

import java.util.ArrayList;
import java.util.List;

/**
 * Gallery card (card_type_gallery): the headline and the pictures of the item's slideshow file;
 * a tap on a picture opens the item's screen.
 */
public class CardViewGalleryHolder extends RecyclerView.ViewHolder implements ImageReceivedCallback {

	Context mContext;

	public CardViewGalleryHolder(View pItemView, Context pContext) {
		super(pItemView);
		mContext = pContext;
	}

	/**
	 * Binds the item; the host calls it, CardListAdapter gives gallery cards no data.
	 */
	public void initGallery(final TravelItem pTravelItem) {
		((TextView) itemView.findViewById(R.id.card_view_gallery_headline)).setText(pTravelItem.getHeadline());
		// Starts with an empty list, so a missing or unreadable slideshow file leaves the gallery
		// empty instead of failing the bind.
		List<TravelItem> aPictures = new ArrayList<TravelItem>();
		try {
			// The slideshow name is given without extension: slideshow "harbour" reads
			// harbour.tlc. No default icon is passed.
			aPictures = TravelContentRepository.readContent(mContext, pTravelItem.getSlideshow() + ".tlc", null).getTravelItems();
		} catch (Exception e) {
			Log.e(CardViewGalleryHolder.class.getName(), "failed to read tlc file: " + pTravelItem.getSlideshow(), e);
		}
		Gallery aGallery = (Gallery) itemView.findViewById(R.id.card_view_gallery);
		aGallery.setAdapter(new ImpressionAdapter(mContext, aPictures, R.layout.card_gallery_item, this, mContext.getResources(), 0, 0, true));
		aGallery.setOnItemClickListener(new AdapterView.OnItemClickListener() {
			@Override
			public void onItemClick(AdapterView<?> pParent, View pView, int pPosition, long pId) {
				// pPosition is not used, so every picture opens pTravelItem. The cast requires the
				// holder's context to be an Activity.
				FooterHelper.openItem((Activity) mContext, pTravelItem);
			}
		});
	}

	/**
	 * Runs the displayer on the UI thread, whatever thread delivers it. mContext must be an
	 * Activity.
	 */
	@Override
	public void onImageReceived(ImageDisplayer pImageDisplayer) {
		((Activity) mContext).runOnUiThread(pImageDisplayer);
	}

	/**
	 * Download failures are ignored here, and the picture stays unset.
	 */
	@Override
	public void onConnectionError(Exception pException) {
	}
}
