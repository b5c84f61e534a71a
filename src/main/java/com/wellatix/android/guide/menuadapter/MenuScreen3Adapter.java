/*
 * Builds rows for a list adapter. Each row shows an icon picked from bundled drawables, the
 * headline, and cat, date and distance lines that are hidden when empty. The distance line depends
 * on the inherited mShowDistance flag and on the item having a position.
 */
package com.wellatix.android.guide.menuadapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import com.wellatix.android.guide.R;
import com.wellatix.android.guide.tlc.TravelItem;

import java.util.List;

/**
 * Rows of a place list without downloads (menu_screen_3; also favourites, search results, route
 * lists and the dated menu): the bundled icon, headline, cat, the event date when the item has one
 * and the distance once it is known.
 */
public class MenuScreen3Adapter extends AbstractLocationAwareAdapter {

	public MenuScreen3Adapter(Context pContext, int pTextViewResourceId, List<TravelItem> pObjects) {
		super(pContext, pTextViewResourceId, pObjects);
	}

	@Override
	public View getView(int pPosition, View pConvertView, ViewGroup pParent) {
		// Reuses the row view when the list passes one and inflates only for null. Because of
		// this, every field below must be set on every call.
		if (pConvertView == null) {
			pConvertView = LayoutInflater.from(getContext()).inflate(R.layout.menu_screen_3, pParent, false);
		}
		TravelItem aTravelItem = getItem(pPosition);

		ImageView aImageView = (ImageView) pConvertView.findViewById(R.id.menu_screen_3_icon);
		// 0 means no drawable was found, and the icon is then hidden.
		int aResourceId = findIcon(aTravelItem);
		aImageView.setImageResource(aResourceId);
		aImageView.setVisibility(aResourceId == 0 ? View.GONE : View.VISIBLE);

		((TextView) pConvertView.findViewById(R.id.menu_screen_3_header)).setText(aTravelItem.getHeadline());
		setText(pConvertView, R.id.menu_screen_3_cat, aTravelItem.getCat());
		setText(pConvertView, R.id.menu_screen_3_date, aTravelItem.getEventdate());
		// Shown only when distances are on and the item has a real position (not 0,0); otherwise
		// null hides the line.
		setText(pConvertView, R.id.menu_screen_3_distance,
				mShowDistance && aTravelItem.hasLocation() ? aTravelItem.getDistanceFormatted() : null);
		return pConvertView;
	}

	/**
	 * tn_&lt;image&gt;, else img_&lt;icon&gt;, else &lt;icon&gt;; 0 when there is none
	 */
	protected int findIcon(TravelItem pTravelItem) {
		// Example: image "beach.jpg" tries tn_beach. If that is missing and the icon is "pin", it
		// tries img_pin, then pin.
		int aIdentifier = 0;
		if (pTravelItem.getImage() != null) {
			aIdentifier = drawable("tn_" + pTravelItem.getImage().replace(".jpg", ""));
		}
		if (aIdentifier == 0 && pTravelItem.getIcon() != null) {
			aIdentifier = drawable("img_" + pTravelItem.getIcon());
			if (aIdentifier == 0) {
				aIdentifier = drawable(pTravelItem.getIcon());
			}
		}
		return aIdentifier;
	}

	/**
	 * Resolves a drawable by name in the app's own package and returns 0 when none exists.
	 */
	private int drawable(String pName) {
		return getContext().getResources().getIdentifier(pName, "drawable", getContext().getPackageName());
	}

	/**
	 * Hides the view for null text, so recycled rows never keep a line from a previous item.
	 */
	private static void setText(View pRow, int pId, String pText) {
		TextView aTextView = (TextView) pRow.findViewById(pId);
		aTextView.setText(pText);
		aTextView.setVisibility(pText == null ? View.GONE : View.VISIBLE);
	}
}
