/*
 * Checks the watchlist screen. Two beaches are added to the watchlist, and the favourites entry of
 * the tab bar is routed to WatchlistActivity. A row then opens its detail page, and a deletion
 * through the dialog is checked again after a recreation. A second test opens the screen with
 * nothing added and checks the empty view and its text.
 */
package com.wellatix.android.guide;

import android.app.AlertDialog;
import android.content.Context;
import android.content.Intent;
import android.view.View;
import android.widget.ListView;
import android.widget.TextView;

import com.wellatix.android.guide.tlc.DisplayController;
import com.wellatix.android.guide.tlc.TravelContentRepository;
import com.wellatix.android.guide.tlc.TravelItem;
import com.wellatix.android.guide.tlc.WatchlistRepository;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowLooper;

import java.util.List;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

@RunWith(RobolectricTestRunner.class)
public class WatchlistActivityTest {

	/** favourites from the tab bar: listed, opened, removed; the removal outlives a recreation */
	@Test
	public void favouritesAreListedOpenedAndRemoved() throws Exception {
		Context aContext = RuntimeEnvironment.getApplication();
		List<TravelItem> aBeaches = TravelContentRepository.readContent(aContext, "beaches.tlc").getTravelItems();
		new WatchlistRepository(aContext).addWatchItem(aBeaches.get(0));
		new WatchlistRepository(aContext).addWatchItem(aBeaches.get(1));
		TravelItem aFavourites = null;
		// If several tab bar entries carry the favourites screen type, the last one is kept.
		for (TravelItem aItem : TravelContentRepository.readContent(aContext, "tabbar_menu.tlc").getTravelItems()) {
			if ("menu_screen_favorit".equals(aItem.getScreentype())) {
				aFavourites = aItem;
			}
		}
		Intent aIntent = DisplayController.handle(aContext, aFavourites);
		assertEquals(WatchlistActivity.class.getName(), aIntent.getComponent().getClassName());
		ActivityController<WatchlistActivity> aController = Robolectric.buildActivity(WatchlistActivity.class, aIntent).setup();

		ListView aList = aController.get().getListView();
		assertEquals(2, aList.getAdapter().getCount());
		// Row 1 must be the second beach added, so the list is expected in the order the items
		// were added.
		aList.performItemClick(null, 1, 1);
		Intent aDetail = shadowOf(aController.get()).getNextStartedActivity();
		// The detail page receives the whole item as the serializable extra "tlc.travelitem".
		assertEquals(aBeaches.get(1).getHeadline(), ((TravelItem) aDetail.getSerializableExtra("tlc.travelitem")).getHeadline());

		aController.get().findViewById(R.id.del_favs).performClick();
		AlertDialog aDialog = (AlertDialog) ShadowDialog.getLatestDialog();
		// Row 0 of the dialog's list marks the first beach for removal, and the positive button
		// then applies the choice.
		aDialog.getListView().performItemClick(null, 0, 0);
		aDialog.getButton(AlertDialog.BUTTON_POSITIVE).performClick();
		// Runs the work the dialog posted to the main looper before the screen is rebuilt.
		ShadowLooper.idleMainLooper();

		aController.recreate();
		aList = aController.get().getListView();
		// One row is left and it is the second beach, so the removal was written to storage.
		assertEquals(1, aList.getAdapter().getCount());
		assertEquals(aBeaches.get(1).getHeadline(), ((TravelItem) aList.getAdapter().getItem(0)).getHeadline());
	}

	/** an empty watchlist says so */
	@Test
	public void emptyWatchlistSaysSo() {
		// Built without an intent, and this test adds no watch items.
		WatchlistActivity aActivity = Robolectric.buildActivity(WatchlistActivity.class).setup().get();
		assertEquals(0, aActivity.getListView().getAdapter().getCount());
		TextView aEmpty = (TextView) aActivity.findViewById(android.R.id.empty);
		assertEquals(View.VISIBLE, aEmpty.getVisibility());
		assertEquals(aActivity.getString(R.string.watchlist_none), aEmpty.getText().toString());
	}
}
