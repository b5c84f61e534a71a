/*
 * Reuses MenuScreen4Adapter's row building and afterwards rewrites only the headline text,
 * prefixing the 1-based position.
 */
package com.wellatix.android.guide.menuadapter;

import android.content.Context;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.wellatix.android.guide.R;
import com.wellatix.android.guide.helper.ImageReceivedCallback;
import com.wellatix.android.guide.tlc.TravelItem;

import java.util.List;

/**
 * Rows of a simple route (menu_screen_2_simple_route): menu_screen_4 rows whose headline carries
 * the stop's number, "1. ", "2. ", … in the order of the content.
 */
public class MenuScreenSimpleRouteAdapter extends MenuScreen4Adapter {

	public MenuScreenSimpleRouteAdapter(Context pContext, int pTextViewResourceId, List<TravelItem> pObjects,
			ImageReceivedCallback imageRenderCallback, String iconSource) {
		super(pContext, pTextViewResourceId, pObjects, imageRenderCallback, iconSource);
	}

	@Override
	public View getView(int pPosition, View pConvertView, ViewGroup pParent) {
		// The parent binds first, so the text set below replaces whatever it put into
		// menu_screen_4_text. Position 0 gives "1. Harbour" and position 4 gives "5. …".
		View aView = super.getView(pPosition, pConvertView, pParent);
		((TextView) aView.findViewById(R.id.menu_screen_4_text)).setText((pPosition + 1) + ". " + getItem(pPosition).getHeadline());
		return aView;
	}
}
