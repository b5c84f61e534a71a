/*
 * Tests the two-pane tablet screen forced by the sw720dp-land qualifier. A list fragment in
 * R.id.listview sits on the left. The fragment in R.id.detailview on the right switches between a
 * map, a menu's intro and a place's detail. Every step that changes a pane is followed by a wait,
 * because fragment swaps, list binding and pins happen after the triggering call returns. The
 * helpers pane, listed and headline read the right pane, the bound left list and the headline
 * shown. The tests run from near me at a fixed location, through menus from explore.tlc and
 * florida_shortcuts.tlc, to adding a place to favourites and finding it in the favourites list.
 */
package com.wellatix.android.guide;

import android.content.Context;
import android.content.Intent;
import android.support.v4.app.Fragment;
import android.support.v4.app.ListFragment;
import android.view.View;
import android.widget.ListView;
import android.widget.TextView;

import com.google.android.gms.maps.GoogleMap;
import com.google.android.gms.maps.SupportMapFragment;
import com.wellatix.android.guide.dialogs.TravelDetail_Dialog;
import com.wellatix.android.guide.fragments.TravelMenuDetailFragment;
import com.wellatix.android.guide.fragments.TravelMenuFragmentDescription;
import com.wellatix.android.guide.newmap.NearMeListFragment;
import com.wellatix.android.guide.newmap.SplitMapFragmentActivity;
import com.wellatix.android.guide.newmap.TravelListFragment;
import com.wellatix.android.guide.tlc.DisplayController;
import com.wellatix.android.guide.tlc.TravelContentRepository;
import com.wellatix.android.guide.tlc.TravelItem;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;

import static com.wellatix.android.guide.OnlineMapTaps.balloon;
import static com.wellatix.android.guide.OnlineMapTaps.pin;
import static com.wellatix.android.guide.OnlineMapTaps.setLocation;
import static com.wellatix.android.guide.OnlineMapTaps.waitFor;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

@RunWith(RobolectricTestRunner.class)
@Config(qualifiers = "sw720dp-land")
public class SplitMapFragmentActivityTest {

	/** near me on a tablet: list left, map right; a row opens its pin's balloon, the balloon the detail */
	@Test
	public void nearMeListShowsPinsAndDetails() throws Exception {
		// A fixed location is set first so the near-me list order is predictable and its first row
		// can be named.
		setLocation(25.7743, -80.1937); // downtown Miami
		Context aContext = RuntimeEnvironment.getApplication();
		// Near me is reached through the footer item of screen type menu_screen_nearme, which
		// DisplayController resolves like any menu item.
		Intent aIntent = DisplayController.handle(aContext, DisplayController.getFooterItem(aContext.getResources(), ScreenType.menu_screen_nearme));
		final SplitMapFragmentActivity aActivity = Robolectric.buildActivity(SplitMapFragmentActivity.class, aIntent).setup().get();
		final NearMeListFragment aList = (NearMeListFragment) aActivity.getSupportFragmentManager().findFragmentById(R.id.listview);
		// The map is taken from the right pane before the wait, so the wait checks the list
		// adapter and the markers of that same map.
		final GoogleMap aMap = ((SupportMapFragment) pane(aActivity)).getMap();
		waitFor(new OnlineMapTaps.Condition() {
			public boolean holds() {
				return aList.getListView().getAdapter() != null && !aMap.getMarkers().isEmpty();
			}
		});
		ListView aRows = aList.getListView();
		assertEquals("Perez Art Museum Miami", ((TravelItem) aRows.getItemAtPosition(0)).getHeadline());

		aRows.performItemClick(null, 0, 0);
		View aMapView = pane(aActivity).getView();
		String aTitle = ((TextView) balloon(aMapView).findViewById(R.id.balloon_item_title)).getText().toString();
		// The title is the headline, a space and a distance ending in " km". Only the prefix and
		// suffix are checked, because the distance depends on the set location.
		assertTrue(aTitle, aTitle.startsWith("Perez Art Museum Miami ") && aTitle.endsWith(" km"));

		// The balloon click swaps the right pane to the detail fragment instead of starting
		// another screen.
		balloon(aMapView).performClick();
		waitFor(new OnlineMapTaps.Condition() {
			public boolean holds() {
				return pane(aActivity) instanceof TravelMenuDetailFragment;
			}
		});
		assertEquals("Perez Art Museum Miami", headline(aActivity));
	}

	/** a menu on a tablet: its list left, its intro right; a place's row shows the place right */
	@Test
	public void menuListShowsIntroAndDetail() throws Exception {
		Context aContext = RuntimeEnvironment.getApplication();
		TravelItem aBeaches = TravelContentRepository.readContent(aContext, "explore.tlc").getTravelItems().get(0);
		Intent aIntent = DisplayController.handle(aContext, aBeaches);
		// The first explore item must resolve to the split screen itself, or the casts that follow
		// would fail.
		assertEquals(SplitMapFragmentActivity.class.getName(), aIntent.getComponent().getClassName());
		final SplitMapFragmentActivity aActivity = Robolectric.buildActivity(SplitMapFragmentActivity.class, aIntent).setup().get();
		waitFor(new OnlineMapTaps.Condition() {
			public boolean holds() {
				return pane(aActivity) instanceof TravelMenuFragmentDescription;
			}
		});
		ListFragment aList = (TravelListFragment) aActivity.getSupportFragmentManager().findFragmentById(R.id.listview);
		ListView aRows = aList.getListView();
		// Header rows come before the places, so the first place's position equals the header
		// count.
		int aFirst = aRows.getHeaderViewsCount();
		assertEquals("South Beach", ((TravelItem) aRows.getItemAtPosition(aFirst)).getHeadline());

		aRows.performItemClick(null, aFirst, 0);
		waitFor(new OnlineMapTaps.Condition() {
			public boolean holds() {
				return pane(aActivity) instanceof TravelMenuDetailFragment;
			}
		});
		assertEquals("South Beach", headline(aActivity));
	}

	/** a menu without an intro text: its map right shows the listed places as pins; a row opens that pin's balloon */
	@Test
	public void menuMapPaneShowsPlacesAsPins() throws Exception {
		Context aContext = RuntimeEnvironment.getApplication();
		// The first shortcut item is a menu without intro text, so the right pane is a
		// SupportMapFragment. Waiting for more than one marker makes sure the listed places are
		// pinned.
		TravelItem aSights = TravelContentRepository.readContent(aContext, "florida_shortcuts.tlc").getTravelItems().get(0);
		final SplitMapFragmentActivity aActivity = Robolectric.buildActivity(SplitMapFragmentActivity.class, DisplayController.handle(aContext, aSights)).setup().get();
		waitFor(new OnlineMapTaps.Condition() {
			public boolean holds() {
				return pane(aActivity) instanceof SupportMapFragment && ((SupportMapFragment) pane(aActivity)).getMap().getMarkers().size() > 1;
			}
		});
		ListView aRows = listed(aActivity);
		// The second place below the headers is used, and its headline must match the title of a
		// pin.
		int aRow = aRows.getHeaderViewsCount() + 1;
		String aPlace = ((TravelItem) aRows.getItemAtPosition(aRow)).getHeadline();
		assertNotNull(aPlace, pin(((SupportMapFragment) pane(aActivity)).getMap(), aPlace));

		// Clicking the row must open that pin's balloon on the map pane, with the place's headline
		// as its title.
		aRows.performItemClick(null, aRow, 0);
		waitFor(new OnlineMapTaps.Condition() {
			public boolean holds() {
				return balloon(pane(aActivity).getView()) != null;
			}
		});
		assertEquals(aPlace, ((TextView) balloon(pane(aActivity).getView()).findViewById(R.id.balloon_item_title)).getText().toString());
	}

	/** a place in the detail pane opens its detail dialog, whose "add to favourites" puts it on the favourites list */
	@Test
	public void placeInPaneReachesItsActions() throws Exception {
		Context aContext = RuntimeEnvironment.getApplication();
		TravelItem aBeaches = TravelContentRepository.readContent(aContext, "explore.tlc").getTravelItems().get(0);
		final SplitMapFragmentActivity aActivity = Robolectric.buildActivity(SplitMapFragmentActivity.class, DisplayController.handle(aContext, aBeaches)).setup().get();
		ListView aBeachRows = listed(aActivity);
		aBeachRows.performItemClick(null, aBeachRows.getHeaderViewsCount(), 0);
		waitFor(new OnlineMapTaps.Condition() {
			public boolean holds() {
				return pane(aActivity) instanceof TravelMenuDetailFragment;
			}
		});
		// The detail pane's open control starts TravelDetail_Dialog as a separate activity, so the
		// test builds that activity from the recorded Intent.
		pane(aActivity).getView().findViewById(R.id.detail_pane_open).performClick();
		Intent aDialogIntent = shadowOf(aActivity).getNextStartedActivity();
		assertEquals(TravelDetail_Dialog.class.getName(), aDialogIntent.getComponent().getClassName());
		TravelDetail_Dialog aDialog = Robolectric.buildActivity(TravelDetail_Dialog.class, aDialogIntent).setup().get();
		aDialog.findViewById(R.id.contentdetailfooterwatchlistadd).performClick();

		// Item 3 of the tab bar menu is the favourites list, and South Beach, just added, is
		// expected as its first place.
		TravelItem aFavourites = TravelContentRepository.readContent(aContext, "tabbar_menu.tlc").getTravelItems().get(3);
		// A fresh split screen is built for the favourites, so the added entry must have been
		// stored where a new screen reads it.
		ListView aRows = listed(Robolectric.buildActivity(SplitMapFragmentActivity.class, DisplayController.handle(aContext, aFavourites)).setup().get());
		assertEquals("South Beach", ((TravelItem) aRows.getItemAtPosition(aRows.getHeaderViewsCount())).getHeadline());
	}

	/** the right pane's fragment */
	private static Fragment pane(SplitMapFragmentActivity pActivity) {
		return pActivity.getSupportFragmentManager().findFragmentById(R.id.detailview);
	}

	/** the left pane's rows, once its list is bound */
	private static ListView listed(SplitMapFragmentActivity pActivity) throws InterruptedException {
		// The left fragment is cast to the plain ListFragment type so this works for both near-me
		// and menu lists. The wait is for its adapter to be set.
		final ListFragment aList = (ListFragment) pActivity.getSupportFragmentManager().findFragmentById(R.id.listview);
		waitFor(new OnlineMapTaps.Condition() {
			public boolean holds() {
				return aList.getListAdapter() != null;
			}
		});
		return aList.getListView();
	}

	private static String headline(SplitMapFragmentActivity pActivity) {
		// The right pane must hold a fragment with a detail_pane_headline view, as the detail
		// fragment does, or this throws.
		return ((TextView) pane(pActivity).getView().findViewById(R.id.detail_pane_headline)).getText().toString();
	}
}
