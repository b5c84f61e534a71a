/*
 * Shows a menu's intro: an optional picture, the intro item's headline and the description text.
 * newInstance takes all values once, and onCreateView uses them when the view is built.
 */
package com.wellatix.android.guide.fragments;

import android.content.Intent;
import android.graphics.drawable.Drawable;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import com.wellatix.android.guide.R;
import com.wellatix.android.guide.tlc.DisplayContext;
import com.wellatix.android.guide.tlc.TravelItem;

import java.util.List;

/**
 * The intro pane of a menu on the tablet split screens: the intro item's picture, headline and
 * description, shown next to the menu's list.
 */
public class TravelMenuFragmentDescription extends Fragment {

	private TravelItem mIntroItem;
	private String mDescription;
	private Drawable mImage;

	/**
	 * @param pDisplayContext the menu
	 * @param pIntroItem the intro item; null takes the menu's
	 * @param pDescription the text
	 * @param pImage the picture, may be null
	 * @param pIntroTarget the intro item's own screen (DisplayController), not shown here
	 * @param pMoreItems the menu's items, listed in the list pane
	 */
	public static TravelMenuFragmentDescription newInstance(DisplayContext pDisplayContext, TravelItem pIntroItem, String pDescription,
			Drawable pImage, Intent pIntroTarget, List<TravelItem> pMoreItems) {
		TravelMenuFragmentDescription aFragment = new TravelMenuFragmentDescription();
		// The display context is read only when no intro item is given, and in that case it must
		// not be null.
		aFragment.mIntroItem = pIntroItem != null ? pIntroItem : pDisplayContext.getIntroItem();
		aFragment.mDescription = pDescription;
		aFragment.mImage = pImage;
		return aFragment;
	}

	@Override
	public View onCreateView(LayoutInflater pInflater, ViewGroup pContainer, Bundle pSavedInstanceState) {
		// In the description, #LB# marks a line break, so Beach#LB#Open daily shows as two lines.
		// A null headline or description leaves its field empty.
		View aView = pInflater.inflate(R.layout.travel_menu_description, pContainer, false);
		ImageView aImage = (ImageView) aView.findViewById(R.id.description_pane_image);
		// Without a picture the image view is set to GONE, so it takes no space.
		if (mImage != null) {
			aImage.setImageDrawable(mImage);
		} else {
			aImage.setVisibility(View.GONE);
		}
		((TextView) aView.findViewById(R.id.description_pane_headline)).setText(mIntroItem != null ? mIntroItem.getHeadline() : null);
		((TextView) aView.findViewById(R.id.description_pane_text)).setText(mDescription == null ? null : mDescription.replaceAll("#LB#", "\n"));
		return aView;
	}
}
