/*
 * Drives PoiMapActivity under Robolectric, passing a TravelItem in the "tlc.travelitem" extra, and
 * checks what its map shows and where a balloon tap leads. Each test builds the activity with
 * setup(), takes its GoogleMap and waits until the expected pin or camera state is there before
 * asserting, because pins and camera moves come after the map is ready. The helpers place and open
 * build a synthetic item and launch the screen with it. OnlineMapTaps supplies map access, pin
 * lookup by title, taps and balloon handling.
 */
package com.wellatix.android.guide;

import android.content.Context;
import android.content.Intent;
import android.view.View;
import android.widget.TextView;

import com.google.android.gms.maps.GoogleMap;
import com.google.android.gms.maps.MapFragment;
import com.google.android.gms.maps.OnMapReadyCallback;
import com.google.android.gms.maps.model.Marker;
import com.wellatix.android.guide.tlc.TravelContentRepository;
import com.wellatix.android.guide.tlc.TravelItem;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;

import static com.wellatix.android.guide.OnlineMapTaps.balloon;
import static com.wellatix.android.guide.OnlineMapTaps.map;
import static com.wellatix.android.guide.OnlineMapTaps.openBalloon;
import static com.wellatix.android.guide.OnlineMapTaps.pin;
import static com.wellatix.android.guide.OnlineMapTaps.tap;
import static com.wellatix.android.guide.OnlineMapTaps.waitFor;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.robolectric.Shadows.shadowOf;

@RunWith(RobolectricTestRunner.class)
public class PoiMapActivityTest {

	/** a detail page's "on the map": the item's pin, close up; its balloon opens the item */
	@Test
	public void itemMapShowsThePinAndOpensTheItem() throws Exception {
		Context aContext = RuntimeEnvironment.getApplication();
		// Index 1 picks the second item of the bundled beaches file, and the icon assertion below
		// expects it to carry the beaches pin.
		TravelItem aBeach = TravelContentRepository.readContent(aContext, "beaches.tlc").getTravelItems().get(1);
		PoiMapActivity aActivity = Robolectric.buildActivity(PoiMapActivity.class,
				new Intent(aContext, PoiMapActivity.class).putExtra("tlc.travelitem", aBeach)).setup().get();
		MapFragment aFragment = (MapFragment) aActivity.getFragmentManager().findFragmentById(R.id.mapview);
		// A one-element array lets the anonymous callback hand the map back, since a captured
		// local must be effectively final.
		final GoogleMap[] aMap = new GoogleMap[1];
		aFragment.getMapAsync(new OnMapReadyCallback() {
			public void onMapReady(GoogleMap pMap) {
				aMap[0] = pMap;
			}
		});
		// Both the map callback and the pin arrive after setup(). The test therefore waits for
		// both, and it checks aMap[0] first so that pin is never given null.
		waitFor(new OnlineMapTaps.Condition() {
			public boolean holds() {
				return aMap[0] != null && pin(aMap[0], aBeach.getHeadline()) != null;
			}
		});
		Marker aPin = pin(aMap[0], aBeach.getHeadline());
		// Exactly one marker means a single item's map shows only that item, and 14 is the
		// close-up zoom expected for it.
		assertEquals(1, aMap[0].getMarkers().size());
		assertEquals(R.drawable.pinn_beaches, aPin.getOptions().getIcon().getResourceId());
		assertEquals(14f, aMap[0].getCameraPosition().zoom, 0.01);

		View aMapView = aFragment.getView();
		// The tap is made at the pin's own position so it hits the marker and brings up its
		// balloon.
		tap(aMapView, aMap[0], aPin.getPosition());
		assertNotNull(balloon(aMapView));
		assertEquals(aBeach.getCat(), ((TextView) balloon(aMapView).findViewById(R.id.balloon_item_snippet)).getText().toString());
		// Clicking the balloon must start the detail screen carrying the same item, which is
		// compared by headline.
		balloon(aMapView).performClick();
		Intent aDetail = shadowOf(aActivity).getNextStartedActivity();
		assertEquals(TravelDetailActivity.class.getName(), aDetail.getComponent().getClassName());
		assertEquals(aBeach.getHeadline(), ((TravelItem) aDetail.getSerializableExtra("tlc.travelitem")).getHeadline());
	}

	/** a place with no pin, source file or known screen: on the map all the same, its balloon opens nothing */
	@Test
	public void placeWithoutPinOrKnownScreen() throws Exception {
		// The synthetic item has only a headline and a position. Its screentype is one the balloon
		// has no screen for, so no activity start is expected.
		TravelItem aPlace = place(28.5435, -81.3731);
		aPlace.setScreentype("menu_screen_webcam");
		PoiMapActivity aActivity = open(aPlace);
		final GoogleMap aMap = map(aActivity);
		waitFor(() -> pin(aMap, "Lake Eola") != null);
		openBalloon(aActivity, aMap, "Lake Eola");
		assertNull(shadowOf(aActivity).getNextStartedActivity());
	}

	/** a place without a position: the map opens at the destination */
	@Test
	public void placeWithoutPositionOpensAtTheDestination() throws Exception {
		// Position 0,0 counts as no position, so the camera should be on the destination at zoom
		// 10. Waiting on the zoom first keeps the latitude check from reading the camera before it
		// has moved.
		final GoogleMap aMap = map(open(place(0, 0)));
		waitFor(() -> aMap.getCameraPosition().zoom == 10f);
		assertEquals(28.5384, aMap.getCameraPosition().target.latitude, 1e-4);
	}

	/** a map of categories: confirming the filter puts their pins back */
	@Test
	public void filterConfirmReloadsThePins() throws Exception {
		// An item with only a contents array of category names stands for a map of those
		// categories rather than one place.
		TravelItem aList = new TravelItem();
		aList.setContents(new String[] {"beaches", "parks"});
		PoiMapActivity aActivity = open(aList);
		final GoogleMap aMap = map(aActivity);
		// The first pins are awaited so the filter dialog acts on a loaded map. After confirming,
		// a pin from each category must come back.
		waitFor(() -> !aMap.getMarkers().isEmpty());
		aActivity.showFilterDialog();
		ShadowDialog.getLatestDialog().findViewById(R.id.dialog_button).performClick();
		waitFor(() -> pin(aMap, "South Beach") != null && pin(aMap, "Everglades National Park") != null);
	}

	/**
	 * Builds an item headed "Lake Eola" at the given coordinates. The tests look its pin up by
	 * that headline.
	 */
	private static TravelItem place(double pLatitude, double pLongitude) {
		TravelItem aPlace = new TravelItem();
		aPlace.setHeadline("Lake Eola");
		aPlace.setLatitude(pLatitude);
		aPlace.setLongitude(pLongitude);
		return aPlace;
	}

	/**
	 * Launches the screen the same way as the first test: the item goes in as a Serializable extra
	 * under "tlc.travelitem", and setup() runs the activity from create through resume.
	 */
	private static PoiMapActivity open(TravelItem pItem) {
		Context aContext = RuntimeEnvironment.getApplication();
		return Robolectric.buildActivity(PoiMapActivity.class, new Intent(aContext, PoiMapActivity.class).putExtra("tlc.travelitem", pItem)).setup().get();
	}
}
