/*
 * Robolectric tests of the near-me list and the maps it opens. start routes the near-me footer
 * entry through DisplayController and waits for the list's adapter. Each test sets a location fix
 * beforehand or leaves it out, then checks the rows, the toast and the intent that the map menu
 * item starts. Those map intents are then built into activities so their pins can be checked, with
 * lookups and waiting done by the OnlineMapTaps and OfflineMapSteps helpers.
 */
package com.wellatix.android.guide;

import android.content.Context;
import android.content.Intent;
import android.view.ViewGroup;
import android.widget.ListAdapter;
import android.widget.ListView;

import com.google.android.gms.maps.GoogleMap;
import com.google.android.gms.maps.MapFragment;
import com.google.android.gms.maps.OnMapReadyCallback;
import com.wellatix.android.guide.map.offmaps.TmMapView;
import com.wellatix.android.guide.tlc.DisplayController;
import com.wellatix.android.guide.tlc.TravelContentRepository;
import com.wellatix.android.guide.tlc.TravelItem;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowToast;

import localserver.GuideServer;

import static com.wellatix.android.guide.OfflineMapSteps.install;
import static com.wellatix.android.guide.OfflineMapSteps.withoutTitle;
import static com.wellatix.android.guide.OnlineMapTaps.map;
import static com.wellatix.android.guide.OnlineMapTaps.openBalloon;
import static com.wellatix.android.guide.OnlineMapTaps.pin;
import static com.wellatix.android.guide.OnlineMapTaps.setLocation;
import static com.wellatix.android.guide.OnlineMapTaps.waitFor;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

@RunWith(RobolectricTestRunner.class)
public class AroundRadiusActivityTest {

	/** near me in Miami: the nearest places first, at most max_show_Around; one opens; the map shows the list */
	@Test
	public void nearMeListsNearestOpensAndMaps() throws Exception {
		// Set before start so the activity finds a fix when it builds the list.
		setLocation(25.7743, -80.1937); // downtown Miami
		final AroundRadiusActivity aActivity = start();
		final ListView aList = aActivity.getListView();
		ListAdapter aRows = aList.getAdapter();
		assertEquals(20, aRows.getCount());
		assertEquals("Perez Art Museum Miami", ((TravelItem) aRows.getItem(0)).getHeadline());
		// Compares each row with the one before it, starting at index 1, so the distances never
		// decrease; with 20 rows that makes 19 checks.
		for (int i = 1; i < aRows.getCount(); i++) {
			assertTrue(((TravelItem) aRows.getItem(i - 1)).getDistanceInMetre() <= ((TravelItem) aRows.getItem(i)).getDistanceInMetre());
		}
		// No toast means the location error shown in the fix-less case did not appear.
		assertNull(ShadowToast.getLatestToast());

		aList.performItemClick(null, 0, 0);
		Intent aDetail = shadowOf(aActivity).getNextStartedActivity();
		assertEquals("Perez Art Museum Miami", ((TravelItem) aDetail.getSerializableExtra("tlc.travelitem")).getHeadline());

		shadowOf(aActivity).clickMenuItem(R.id.list_map);
		Intent aMapIntent = shadowOf(aActivity).getNextStartedActivity();
		assertEquals(NearMeMapActivity.class.getName(), aMapIntent.getComponent().getClassName());
		// With a default of true, a missing extra also fails, so only an explicit false passes.
		assertFalse(aMapIntent.getBooleanExtra("all", true));
		// The count sent to the map must match the 20 rows shown.
		assertEquals(20, aMapIntent.getIntExtra("Anzahl", 0));
		NearMeMapActivity aMapActivity = Robolectric.buildActivity(NearMeMapActivity.class, aMapIntent).setup().get();
		// A one-element array, because the anonymous callback can only write into an effectively
		// final holder.
		final GoogleMap[] aMap = new GoogleMap[1];
		((MapFragment) aMapActivity.getFragmentManager().findFragmentById(R.id.mapview)).getMapAsync(new OnMapReadyCallback() {
			public void onMapReady(GoogleMap pMap) {
				aMap[0] = pMap;
			}
		});
		waitFor(new OnlineMapTaps.Condition() {
			public boolean holds() {
				return aMap[0] != null && !aMap[0].getMarkers().isEmpty();
			}
		});
		// Centres on the first row's place at zoom 14 before looking up its pin by headline.
		aMap[0].moveCamera(com.google.android.gms.maps.CameraUpdateFactory.newLatLngZoom(((TravelItem) aRows.getItem(0)).getPosition(), 14));
		assertEquals(R.drawable.pinn_museums, pin(aMap[0], "Perez Art Museum Miami").getOptions().getIcon().getResourceId());
	}

	/** without a location fix near me says so, and its map shows all places */
	@Test
	public void withoutLocationItSaysSo() throws Exception {
		AroundRadiusActivity aActivity = start();
		assertEquals(RuntimeEnvironment.getApplication().getString(R.string.error_location_occurred), ShadowToast.getTextOfLatestToast());
		shadowOf(aActivity).clickMenuItem(R.id.list_map);
		// The default is false here, so the assertion needs an explicit true from the activity.
		assertTrue(shadowOf(aActivity).getNextStartedActivity().getBooleanExtra("all", false));
	}

	/** a place near me whose screen the app does not know: its balloon on the map opens nothing */
	@Test
	public void mapBalloonOfAnUnknownScreenOpensNothing() throws Exception {
		Context aContext = RuntimeEnvironment.getApplication();
		TravelItem aBeach = TravelContentRepository.readContent(aContext, "beaches.tlc").getTravelItems().get(0);
		aBeach.setFromForPinn("beaches");
		// A screen type the app does not handle, so the balloon has nowhere to go.
		aBeach.setScreentype("menu_screen_webcam");
		// Built by hand with one place: the count under "Anzahl", as in the list's map intent, and
		// that place under "List0".
		Intent aIntent = new Intent(aContext, NearMeMapActivity.class).putExtra("Anzahl", 1).putExtra("List0", aBeach)
				.putExtra("tlc.travelitem", DisplayController.getFooterItem(aContext.getResources(), ScreenType.menu_screen_nearme));
		NearMeMapActivity aActivity = Robolectric.buildActivity(NearMeMapActivity.class, aIntent).setup().get();
		final GoogleMap aMap = map(aActivity);
		// Pins appear only after setup returns, so the balloon is opened once the pin exists.
		waitFor(() -> pin(aMap, aBeach.getHeadline()) != null);
		openBalloon(aActivity, aMap, aBeach.getHeadline());
		// No next activity means the tap was ignored rather than opening a screen.
		assertNull(shadowOf(aActivity).getNextStartedActivity());
	}

	/** with the offline map and no location fix, near me's map is the offline one (title-less here) with all places */
	@Test
	@Config(shadows = ZoomButtonsShadow.class)
	public void offlineMapWithoutLocationShowsAllPlaces() throws Exception {
		// The server is needed only while install runs. The finally block stops it even when
		// install throws.
		GuideServer.start();
		try {
			install();
		} finally {
			GuideServer.stop();
		}
		withoutTitle(NearMeMapActivityOffline.class);
		AroundRadiusActivity aActivity = start();
		shadowOf(aActivity).clickMenuItem(R.id.list_map);
		Intent aMapIntent = shadowOf(aActivity).getNextStartedActivity();
		assertEquals(NearMeMapActivityOffline.class.getName(), aMapIntent.getComponent().getClassName());
		NearMeMapActivityOffline aMap = Robolectric.buildActivity(NearMeMapActivityOffline.class, aMapIntent).setup().get();
		TmMapView aMapView = (TmMapView) ((ViewGroup) aMap.findViewById(R.id.map_layout)).getChildAt(0);
		// The clusterer holds every place, since no fix limits them to a radius.
		assertEquals(27, MapFragmentOfflineTest.clusterer(aMapView).getItems().size());
	}

	/**
	 * Opens near me the way the app does, through the footer item and DisplayController. It checks
	 * the route first, so a wrong target fails here rather than in the caller.
	 */
	private static AroundRadiusActivity start() throws Exception {
		Context aContext = RuntimeEnvironment.getApplication();
		Intent aIntent = DisplayController.handle(aContext, DisplayController.getFooterItem(aContext.getResources(), ScreenType.menu_screen_nearme));
		assertEquals(AroundRadiusActivity.class.getName(), aIntent.getComponent().getClassName());
		final AroundRadiusActivity aActivity = Robolectric.buildActivity(AroundRadiusActivity.class, aIntent).setup().get();
		// Setup can return before the list is filled, so callers get the activity only once the
		// adapter is set.
		waitFor(new OnlineMapTaps.Condition() {
			public boolean holds() {
				return aActivity.getListView().getAdapter() != null;
			}
		});
		return aActivity;
	}
}
