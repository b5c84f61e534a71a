/*
 * Robolectric tests of the offline osmdroid maps: the start screen's map, the tablet split map,
 * the offline POI map's filter and the tablet my guide map. The local GuideServer runs for every
 * test so that install can fetch the offline map. Helpers host a pane in a plain FragmentActivity,
 * wait until the pane's TmMapView is built, and find the marker clusterer once its pins are in.
 * Taps and zooms go through OfflineMapSteps, with draw called after each camera change and before
 * tapping.
 */
package com.wellatix.android.guide;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentActivity;
import android.support.v4.app.ListFragment;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ListView;
import android.widget.TextView;

import com.wellatix.android.guide.fragments.MyGuideListFragmentActivity;
import com.wellatix.android.guide.fragments.PoiMapFragmentOffline;
import com.wellatix.android.guide.fragments.TravelMenuOfflineMap_Fragment;
import com.wellatix.android.guide.helper.MyRadiusMarkerClusterer;
import com.wellatix.android.guide.map.offmaps.TmMapView;
import com.wellatix.android.guide.newmap.MapFragmentActivity;
import com.wellatix.android.guide.newmap.SplitMapFragmentActivity;
import com.wellatix.android.guide.tlc.DisplayContext;
import com.wellatix.android.guide.tlc.DisplayController;
import com.wellatix.android.guide.tlc.TravelContentRepository;
import com.wellatix.android.guide.tlc.TravelItem;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.osmdroid.bonuspack.overlays.Marker;
import org.osmdroid.views.overlay.Overlay;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowAlertDialog;

import localserver.GuideServer;

import static com.wellatix.android.guide.OfflineMapSteps.draw;
import static com.wellatix.android.guide.OfflineMapSteps.install;
import static com.wellatix.android.guide.OfflineMapSteps.tap;
import static com.wellatix.android.guide.OfflineMapSteps.waitFor;
import static com.wellatix.android.guide.Screens.app;
import static com.wellatix.android.guide.Screens.item;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

@RunWith(RobolectricTestRunner.class)
@Config(shadows = ZoomButtonsShadow.class)
public class MapFragmentOfflineTest {

	/**
	 * Started before each test and stopped after it, so no server outlives a test.
	 */
	@Before
	public void startServer() throws Exception {
		GuideServer.start();
	}

	@After
	public void stopServer() {
		GuideServer.stop();
	}

	/** the clusterer on the offline map of the screen, once its pins are in */
	static MyRadiusMarkerClusterer clusterer(final TmMapView pMapView) throws InterruptedException {
		// A one-element array so the anonymous condition can hand the clusterer out.
		final MyRadiusMarkerClusterer[] aClusterer = new MyRadiusMarkerClusterer[1];
		waitFor(new OfflineMapSteps.Condition() {
			public boolean holds() {
				for (Overlay aOverlay : pMapView.getOverlays()) {
					// Only a clusterer that already holds pins counts; if several do, the last one
					// in overlay order wins.
					if (aOverlay instanceof MyRadiusMarkerClusterer && !((MyRadiusMarkerClusterer) aOverlay).getItems().isEmpty()) {
						aClusterer[0] = (MyRadiusMarkerClusterer) aOverlay;
					}
				}
				return aClusterer[0] != null;
			}
		});
		return aClusterer[0];
	}

	/** the start screen's map with offline maps: all places as pins, near ones under one count that zooms in, a balloon opens the detail page */
	@Test
	public void offlineMapGroupsPinsAndBalloonOpensDetail() throws Exception {
		Context aContext = RuntimeEnvironment.getApplication();
		// Offline maps are installed before the screen opens, so the screen shows the offline map.
		install();
		TravelItem aMapEntry = null;
		for (TravelItem aItem : TravelContentRepository.readContent(aContext, "main_menu_travel.tlc").getTravelItems()) {
			// Picks the main menu's map entry; if several entries match, the last one is used.
			if ("menu_screen_map".equals(aItem.getScreentype())) {
				aMapEntry = aItem;
			}
		}
		Intent aIntent = DisplayController.handle(aContext, aMapEntry);
		MapFragmentActivity aActivity = Robolectric.buildActivity(MapFragmentActivity.class, aIntent).setup().get();
		TmMapView aMapView = (TmMapView) ((ViewGroup) aActivity.findViewById(R.id.map_layout)).getChildAt(0);
		MyRadiusMarkerClusterer aPins = clusterer(aMapView);
		int aLocated = 0;
		for (String aCategory : new String[] { "beaches", "sights", "parks", "museums" }) {
			aLocated += TravelContentRepository.readContent(aContext, aCategory + ".tlc").getGeoTravelItems().size();
		}
		assertEquals(aLocated, aPins.getItems().size());

		// all of Florida: South Beach's cluster (it is the first pin) zooms in when tapped
		Marker aSouthBeach = aPins.getItem(0);
		assertEquals("South Beach", aSouthBeach.getTitle());
		// At zoom 6, a tap on South Beach hits its cluster. The tap must zoom in and leave the
		// balloon closed.
		aMapView.getController().setZoom(6);
		aMapView.getController().setCenter(aSouthBeach.getPosition());
		draw(aMapView);
		tap(aMapView, aSouthBeach.getPosition(), 0);
		assertTrue(aMapView.getZoomLevel() > 6);
		assertFalse(aSouthBeach.isInfoWindowShown());

		// close up it has its own pin, whose balloon opens the detail page
		aMapView.getController().setZoom(16);
		aMapView.getController().setCenter(aSouthBeach.getPosition());
		draw(aMapView);
		tap(aMapView, aSouthBeach.getPosition(), 10);
		assertTrue(aSouthBeach.isInfoWindowShown());
		// The balloon is found inside the map view by its layout id, and its click opens the
		// detail page.
		View aBalloon = aMapView.findViewById(R.id.balloon_inner_layout);
		assertEquals("South Beach", ((TextView) aBalloon.findViewById(R.id.balloon_item_title)).getText().toString());
		aBalloon.performClick();
		Intent aDetail = shadowOf(aActivity).getNextStartedActivity();
		assertEquals(TravelDetailActivity.class.getName(), aDetail.getComponent().getClassName());
		assertEquals("South Beach", ((TravelItem) aDetail.getSerializableExtra("tlc.travelitem")).getHeadline());
	}

	/** on a tablet, a menu's place tapped after the offline map came in: the new offline map opens at that place */
	@Test
	@Config(qualifiers = "sw720dp-land")
	public void splitMapOpensAtTappedPlace() throws Exception {
		Context aContext = RuntimeEnvironment.getApplication();
		// The first shortcuts entry opens the tablet split screen, with the list beside the map.
		TravelItem aSights = TravelContentRepository.readContent(aContext, "florida_shortcuts.tlc").getTravelItems().get(0);
		final SplitMapFragmentActivity aActivity = Robolectric.buildActivity(SplitMapFragmentActivity.class, DisplayController.handle(aContext, aSights)).setup().get();
		final ListFragment aList = (ListFragment) aActivity.getSupportFragmentManager().findFragmentById(R.id.listview);
		// The list must be filled before the offline map is installed, matching the order this
		// test covers.
		waitFor(() -> aList.getListAdapter() != null);
		install();
		ListView aRows = aList.getListView();
		// getItemAtPosition counts header rows, so this position is the second place after the
		// headers.
		int aRow = aRows.getHeaderViewsCount() + 1;
		TravelItem aPlace = (TravelItem) aRows.getItemAtPosition(aRow);
		aRows.performItemClick(null, aRow, 0);
		TmMapView aMapView = map(aActivity);
		clusterer(aMapView);
		// The new map opens at zoom 14, centred on the tapped place to within 0.001 degrees of
		// latitude.
		assertEquals(14, aMapView.getZoomLevel());
		assertEquals(aPlace.getLatitude(), aMapView.getMapCenter().getLatitude(), 0.001);
	}

	/** the POI map's filter has a row for each category; a place with none opens an empty filter, and OK keeps its pin */
	@Test
	public void poiMapFilterListsItsCategories() throws Exception {
		// The Beaches menu entry has one category, so its filter has one row once its pins are in.
		FragmentActivity aActivity = host(new Intent().putExtra("tlc.travelitem", item("explore.tlc", "Beaches")), new PoiMapFragmentOffline());
		clusterer(map(aActivity));
		shadowOf(aActivity).clickMenuItem(R.id.menu_filter);
		assertEquals(1, ShadowAlertDialog.getLatestAlertDialog().getListView().getAdapter().getCount());

		// A single place has no categories, so its filter is empty, and OK must still leave its
		// pin on the map.
		aActivity = host(new Intent().putExtra("tlc.travelitem", item("beaches.tlc", "South Beach")), new PoiMapFragmentOffline());
		shadowOf(aActivity).clickMenuItem(R.id.menu_filter);
		AlertDialog aFilter = ShadowAlertDialog.getLatestAlertDialog();
		assertEquals(0, aFilter.getListView().getAdapter().getCount());
		aFilter.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
		assertEquals("South Beach", clusterer(map(aActivity)).getItem(0).getTitle());
	}

	/** the tablet's my guide map opens for the my guide entry (no categories) and for no entry at all */
	@Test
	public void myGuideMapOpensWithoutCategories() throws Exception {
		install();
		Intent aIntent = new Intent(app(), MyGuideListFragmentActivity.class).putExtra("tlc.title", "My guide")
				.putExtra("tlc.displaycontext", new DisplayContext(MyGuideListActivityTest.menuItem(app(), "My guide")));
		// The my guide entry, built the way MyGuideListActivityTest builds it, has no categories.
		FragmentActivity aActivity = Robolectric.buildActivity(MyGuideListFragmentActivity.class, aIntent).setup().get();
		map(aActivity);
		// The same activity then hosts the pane with no entry at all, and its map must be built
		// too.
		host(aActivity, TravelMenuOfflineMap_Fragment.newInstance(null, null, null));
		map(aActivity);
	}

	/** a split screen opened with the intent, the pane in its detail view */
	private static FragmentActivity host(Intent pIntent, Fragment pPane) {
		FragmentActivity aActivity = Robolectric.buildActivity(FragmentActivity.class, pIntent).setup().get();
		// The tablet split layout supplies R.id.detailview for the pane.
		aActivity.setContentView(R.layout.tabletsplitview);
		return host(aActivity, pPane);
	}

	private static FragmentActivity host(FragmentActivity pActivity, Fragment pPane) {
		// commitNow attaches the pane at once, so it exists when this method returns.
		pActivity.getSupportFragmentManager().beginTransaction().replace(R.id.detailview, pPane).commitNow();
		return pActivity;
	}

	/** the pane's map, once it is built (its pins go in with it) */
	private static TmMapView map(final Activity pActivity) throws InterruptedException {
		// The layout can exist before the map is added to it, so the wait checks for both.
		waitFor(() -> pActivity.findViewById(R.id.map_layout) != null && ((ViewGroup) pActivity.findViewById(R.id.map_layout)).getChildCount() > 0);
		return (TmMapView) ((ViewGroup) pActivity.findViewById(R.id.map_layout)).getChildAt(0);
	}
}
