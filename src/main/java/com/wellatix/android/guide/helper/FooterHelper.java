/*
 * Builds the footer's tab bar from the raw tabbar_menu content: one equal-width button per item,
 * labelled with its headline and, when named, its drawable icon. The three public entries differ
 * only in the map item they give init: null marks the home tab, and any item marks the map tabs
 * and makes them open that item's map. A tap leads home, to the map, or through openItem to
 * whatever DisplayController returns.
 */
package com.wellatix.android.guide.helper;

import android.app.Activity;
import android.content.Intent;
import android.util.Log;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.LinearLayout;

import com.wellatix.android.guide.R;
import com.wellatix.android.guide.ScreenType;
import com.wellatix.android.guide.newmap.MapFragmentActivity;
import com.wellatix.android.guide.tlc.DisplayContext;
import com.wellatix.android.guide.tlc.DisplayController;
import com.wellatix.android.guide.tlc.TravelContentRepository;
import com.wellatix.android.guide.tlc.TravelItem;

import java.util.List;

/**
 * The tab bar in a footer: one button per item of raw tabbar_menu, put into the footer's
 * footer_tabs. The first item is the home entry (it leads to the start screen); the item with
 * screentype menu_screen_map or tabbar_screen_2 is the map entry. A tap on any other tab opens
 * its item as DisplayController decides.
 */
public class FooterHelper {

	/**
	 * tab bar with the home entry marked
	 */
	public static void adaptHome(Activity pActivity, View pFooterView) {
		// With no map item, the home tab is selected, and map tabs open through openItem like any
		// other item.
		init(pActivity, pFooterView, null);
	}

	/**
	 * tab bar with the map entry marked; it shows the map of the context's source item
	 */
	public static void adaptMap(Activity pActivity, View pFooterView, DisplayContext pDisplayContext) {
		init(pActivity, pFooterView, pDisplayContext.getmSourceTravelItem());
	}

	/**
	 * tab bar with the map entry marked; it shows the map of the given item
	 */
	public static void adaptMap(Activity pActivity, View pFooterView, TravelItem pTravelItem) {
		init(pActivity, pFooterView, pTravelItem);
	}

	/**
	 * @param pMapItem the item the map entry shows, null to mark the home entry
	 */
	private static void init(final Activity pActivity, View pFooterView, final TravelItem pMapItem) {
		List<TravelItem> aItems;
		try {
			// The menu is read again on every call. If reading fails, the error is logged and the
			// footer gets no tabs at all.
			aItems = TravelContentRepository.readContent(pActivity.getResources(), R.raw.tabbar_menu, null).getTravelItems();
		} catch (Exception e) {
			Log.e(FooterHelper.class.getName(), "failed to read tlc file: " + R.raw.tabbar_menu, e);
			return;
		}
		ViewGroup aTabs = (ViewGroup) pFooterView.findViewById(R.id.footer_tabs);
		for (int i = 0; i < aItems.size(); i++) {
			final TravelItem aItem = aItems.get(i);
			// Position, not content, makes the home tab: whatever item comes first leads to the
			// start screen.
			final boolean aHome = i == 0;
			final boolean aMap = isMap(aItem);
			Button aButton = new Button(pActivity);
			aButton.setText(aItem.getHeadline());
			if (aItem.getIcon() != null) {
				// getIdentifier returns 0 for an unknown name, and 0 as the top drawable means the
				// button shows no icon.
				aButton.setCompoundDrawablesWithIntrinsicBounds(0, pActivity.getResources().getIdentifier(aItem.getIcon(), "drawable", pActivity.getPackageName()), 0, 0);
			}
			// Only one kind of tab is selected: the home tab when there is no map item, otherwise
			// every map tab.
			aButton.setSelected(pMapItem == null ? aHome : aMap);
			aButton.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View pView) {
					if (aHome) {
						// CLEAR_TOP returns to a start activity already in the task and finishes
						// the ones above it, instead of stacking a new copy.
						Intent aIntent = new Intent(pActivity, MenuHelper.getStartActivity(pActivity));
						aIntent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
						pActivity.startActivity(aIntent);
					} else if (aMap && pMapItem != null) {
						// as the action bar's map button: the map of this screen's item
						Intent aIntent = new Intent(pActivity, MapFragmentActivity.class);
						aIntent.putExtra("tlc.travelitem", pMapItem);
						aIntent.putExtra("show_filter", false);
						pActivity.startActivity(aIntent);
					} else {
						// Also reached for a map tab when no map item was given, so that tab then
						// opens as DisplayController decides.
						openItem(pActivity, aItem);
					}
				}
			});
			// Width 0 with weight 1 gives every tab an equal share of the bar's width.
			aTabs.addView(aButton, new LinearLayout.LayoutParams(0, ViewGroup.LayoutParams.WRAP_CONTENT, 1));
		}
	}

	private static boolean isMap(TravelItem pItem) {
		// Either screen type name marks a map tab, so more than one tab can count as the map.
		return ScreenType.menu_screen_map.name().equals(pItem.getScreentype()) || ScreenType.tabbar_screen_2.name().equals(pItem.getScreentype());
	}

	/**
	 * opens the item with the Intent of DisplayController.handle(Activity, Context, TravelItem);
	 * a search item opens the search
	 */
	public static void openItem(Activity pActivity, TravelItem pTravelItem) {
		// A null intent means there is nothing to open. A search intent triggers the activity's
		// search instead of being started. The headline becomes the title only if the intent has
		// none. Any exception is logged and the tap then does nothing.
		try {
			Intent aIntent = DisplayController.handle(pActivity, pActivity, pTravelItem);
			if (aIntent == null) {
				return;
			}
			if (Intent.ACTION_SEARCH.equals(aIntent.getAction())) {
				pActivity.onSearchRequested();
				return;
			}
			if (!aIntent.hasExtra("tlc.title")) {
				aIntent.putExtra("tlc.title", pTravelItem.getHeadline());
			}
			pActivity.startActivity(aIntent);
		} catch (Exception e) {
			Log.e(FooterHelper.class.getName(), "failed to open " + pTravelItem.getHeadline(), e);
		}
	}
}
