/*
 * Builds sitemap rows from the menu_screen_4 layout. Every row gets the headline and an img_<icon>
 * drawable. Items whose type is "block_header" are restyled as bold headings on the list_focus
 * background, with no icon.
 */
package com.wellatix.android.guide.menuadapter;

import android.content.Context;
import android.graphics.Typeface;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import com.wellatix.android.guide.R;
import com.wellatix.android.guide.tlc.TravelItem;

import java.util.List;

/**
 * Rows of the sitemap (menu_screen_4 rows, no distances): entries with their bundled icon, and
 * "block_header" items as bold section titles without an icon.
 */
public class MenuScreenSitemapAdapter extends AbstractLocationAwareAdapter {

	public MenuScreenSitemapAdapter(Context pContext, int pTextViewResourceId, List<TravelItem> pObjects) {
		super(pContext, pTextViewResourceId, pObjects);
		// mEnabled is inherited and turned off for this adapter; its effect lies in the base
		// class.
		mEnabled = false;
	}

	@Override
	public View getView(int pPosition, View pConvertView, ViewGroup pParent) {
		// Always inflates a fresh row and ignores pConvertView. This way the bold text and
		// background of a header can never carry over into a recycled normal row.
		View aView = LayoutInflater.from(getContext()).inflate(R.layout.menu_screen_4, pParent, false);
		TravelItem aTravelItem = getItem(pPosition);
		boolean aHeader = "block_header".equals(aTravelItem.getType());

		TextView aTextView = (TextView) aView.findViewById(R.id.menu_screen_4_text);
		aTextView.setText(aTravelItem.getHeadline());
		ImageView aImageView = (ImageView) aView.findViewById(R.id.menu_screen_4_icon);
		int aResourceId = 0;
		if (aTravelItem.getIcon() != null) {
			aResourceId = getContext().getResources().getIdentifier("img_" + aTravelItem.getIcon(), "drawable", getContext().getPackageName());
		}
		aImageView.setImageResource(aResourceId);
		// Headers hide the icon even when a drawable was found.
		if (aHeader) {
			aTextView.setTypeface(Typeface.DEFAULT_BOLD);
			aImageView.setVisibility(View.GONE);
			aView.setBackgroundColor(getContext().getResources().getColor(R.color.list_focus));
		}
		return aView;
	}
}
