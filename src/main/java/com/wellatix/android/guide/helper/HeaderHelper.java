/*
 * Adds a header to an ImageActivity's list showing an intro item's picture and description text.
 * The picture comes from the internal files folder of the current content code, or failing that
 * from a bundled drawable, or failing both from a download through ImageReceiver. The downloaded
 * image is then displayed on the UI thread. One instance is the click listener for both the
 * picture and the expander; it uses the views' "min" and "max" tags to toggle picture height and
 * text length.
 */
package com.wellatix.android.guide.helper;

import android.app.Activity;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.util.DisplayMetrics;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import com.wellatix.android.guide.ImageActivity;
import com.wellatix.android.guide.R;
import com.wellatix.android.guide.gttg.TTG_App;
import com.wellatix.android.guide.tlc.TravelItem;

import java.io.File;

public class HeaderHelper implements View.OnClickListener, ImageReceivedCallback {

	/**
	 * Set by initImage and initExpand and read by onClick; each stays null if its part of the
	 * header was not shown.
	 */
	ImageView		mMainImage;
	TextView		mMainText;
	ImageView		mExpandImage;
	ImageActivity	mActivity;

	public HeaderHelper(ImageActivity pActivity) {
		mActivity = pActivity;
	}

	/**
	 * Hides the app's shared header view if the current layout has one.
	 */
	public static void hideApplicationHeader(Activity pActivity) {
		View aView = pActivity.findViewById(R.id.header);
		if (aView != null) {
			aView.setVisibility(View.GONE);
		}
	}

	public void setupHeader(TravelItem pIntroItem) {
		// Nothing is added when there is no item, or when it has neither image nor description.
		if ((pIntroItem == null) || ((pIntroItem.getImage() == null) && (pIntroItem.getDescription() == null))) {
			return;
		}
		View aHeaderView = LayoutInflater.from(mActivity).inflate(R.layout.content_main_header, null);
		boolean aShow = initImage(aHeaderView, pIntroItem);
		// The non-short-circuit |= makes initExpand run even when the image already showed; the
		// header is added if either part shows, and it is not selectable.
		if (aShow |= initExpand(aHeaderView, pIntroItem)) {
			mActivity.getListView().addHeaderView(aHeaderView,null,false);
		}
	}
	
	/**
	 * Same as setupHeader but inflates the header layout that includes an ad.
	 */
	public void setupHeaderWithAd(TravelItem pIntroItem) {
		if ((pIntroItem == null) || ((pIntroItem.getImage() == null) && (pIntroItem.getDescription() == null))) {
			return;
		}
		View aHeaderView = LayoutInflater.from(mActivity).inflate(R.layout.content_main_header_ad, null);
		boolean aShow = initImage(aHeaderView, pIntroItem);
		if (aShow |= initExpand(aHeaderView, pIntroItem)) {
			mActivity.getListView().addHeaderView(aHeaderView, null, false);
		}
	}

	private boolean initImage(View pHeaderView, TravelItem pIntroItem) {
		ImageView aImageView = (ImageView) pHeaderView.findViewById(R.id.contentmainimage);
		boolean aShow = false;
		if (aImageView != null) {
			if (pIntroItem.getImage() != null) {
				// Removes every ".jpg" in the name; for example "x.jpg" with content code A is
				// read from filesDir/A/x.jpg.
				String imageName_without_suffix = pIntroItem.getImage().replace(".jpg", "");
				try {
					String currentContentCode = TTG_App.loadProp(mActivity.getApplicationContext(), TTG_App.PROP_CONTENTCODE);
					// the name without ".jpg", as ImageDisplayer stores it: "x.jpg" is <cc>/x.jpg
					String pFileNameNew = currentContentCode + "/" + imageName_without_suffix + ".jpg";

					// decodeFile returns null for a missing file, so the setDensity call below
					// throws and control drops to the drawable and download fallbacks.
					Bitmap bMap = BitmapFactory.decodeFile(new File(mActivity.getApplicationContext().getFilesDir(), pFileNameNew).getAbsolutePath());
					// Marks the bitmap as default (mdpi) density so it is scaled up on denser
					// screens rather than shown at raw pixel size.
					bMap.setDensity(DisplayMetrics.DENSITY_DEFAULT);
					Log.e("density ", "" + mActivity.getApplicationContext().getResources().getDisplayMetrics().densityDpi);
					aImageView.setImageBitmap(bMap);
					mMainImage = aImageView;
					aShow = true;

				} catch (Exception e) {

					// Second source: a drawable named like the file without suffix, such as x.
					int aIdentifier = mActivity.getResources().getIdentifier(imageName_without_suffix, "drawable", mActivity.getPackageName());
					if (aIdentifier != 0) {
						aImageView.setImageResource(aIdentifier);
						mMainImage = aImageView;
						aShow = true;
					} else {
						String currentContentCode = TTG_App.loadProp(mActivity.getApplicationContext(), TTG_App.PROP_CONTENTCODE);
						String imageLink = mActivity.getString(R.string.image_url) + "/" + mActivity.getString(R.string.app_partner_id) + "/"	+ TTG_App.getDID(mActivity) + "?filename=" + imageName_without_suffix + ".jpg";
						// The image loads asynchronously and arrives through onImageReceived, so
						// the view is kept and the header is shown before the picture exists.
						new ImageReceiver(imageLink, imageName_without_suffix + ".jpg", this, aImageView, mActivity);
						// the downloaded image shows in this header, so the header is added
						mMainImage = aImageView;
						aShow = true;
					}

				}
			}
			if (aShow) {
				// a tap on the image enlarges or shrinks it (onClick)
				aImageView.setOnClickListener(this);
				aImageView.setVisibility(View.VISIBLE);
			} else {
				aImageView.setVisibility(View.GONE);
			}
		}
		return aShow;
	}

	private boolean initExpand(View pHeaderView, TravelItem pIntroItem) {
		View aView = pHeaderView.findViewById(R.id.contentmainheader);
		if (pIntroItem.getDescription() != null) {
			ImageView aImageView = (ImageView) pHeaderView.findViewById(R.id.contentmainexpand);
			// Starts collapsed; onClick flips the tag between min and max.
			aImageView.setTag("min");
			aImageView.setImageResource(R.drawable.expander_ic_minimized);
			mExpandImage = aImageView;
			// a tap on the expander opens or closes the text (onClick)
			aImageView.setOnClickListener(this);
			TextView aTextView = (TextView) pHeaderView.findViewById(R.id.contentmaintext);
			aTextView.setText(pIntroItem.getDescription());
			mMainText = aTextView;
			aView.setVisibility(View.VISIBLE);
			return true;
		} else {
			aView.setVisibility(View.GONE);
			return false;
		}
	}

	@Override
	public void onClick(View view) {
		// The picture's tag is never set at first, so the first tap takes the else branch: on a
		// 1920 px high display it shrinks to 480 px, and the second tap allows the full 1920.
		if (view.equals(mMainImage)) {
			int aHeight = mActivity.getWindowManager().getDefaultDisplay().getHeight();
			if ("min".equals(mMainImage.getTag())) {
				mMainImage.setTag("max");
				mMainImage.setMaxHeight(aHeight);
			} else {
				mMainImage.setTag("min");
				mMainImage.setMaxHeight(aHeight / 4);
			}
			mMainImage.requestLayout();
		} else {
			// Any other clicked view is the expander, which is only registered when a description
			// exists, so mExpandImage and mMainText are set here.
			if ("min".equals(mExpandImage.getTag())) {
				mExpandImage.setTag("max");
				mExpandImage.setImageResource(R.drawable.expander_ic_maximized);
				mMainText.setMaxLines(100);
			} else {
				mExpandImage.setTag("min");
				mExpandImage.setImageResource(R.drawable.expander_ic_minimized);
				mMainText.setMaxLines(3);
			}
		}
	}

	/**
	 * The displayer runs on the UI thread because it updates views.
	 */
	@Override
	public void onImageReceived(ImageDisplayer displayer) {
		mActivity.runOnUiThread(displayer);

	}

	/**
	 * A failed download leaves the header as it was already added.
	 */
	@Override
	public void onConnectionError(Exception exception) {
		// nothing to do
	}
}
