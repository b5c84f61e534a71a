/*
 * Robolectric tests of the online Google map screens: the tab bar's category map, a map for a menu
 * with no located places, and the two POI map panes. Each test opens a screen through
 * DisplayController or a hand-made intent. It waits through OnlineMapTaps until markers, the
 * location or the camera are ready, then drives menu items, dialogs and taps and checks the pins,
 * balloons and started intents. filterRows hosts a pane in a bare FragmentActivity so the same
 * check runs for both pane classes.
 */
package com.wellatix.android.guide;

import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Point;
import android.support.v4.app.FragmentActivity;
import android.view.View;
import android.widget.ListView;
import android.widget.TextView;

import com.google.android.gms.maps.CameraUpdateFactory;
import com.google.android.gms.maps.GoogleMap;
import com.google.android.gms.maps.SupportMapFragment;
import com.google.android.gms.maps.model.LatLng;
import com.google.android.gms.maps.model.Marker;
import com.wellatix.android.guide.fragments.PoiMapFragmentOnline;
import com.wellatix.android.guide.fragments.sp.PoiMapFragmentOnlineSP;
import com.wellatix.android.guide.gttg.TTG_App;
import com.wellatix.android.guide.newmap.MapFragmentActivity;
import com.wellatix.android.guide.tlc.DisplayController;
import com.wellatix.android.guide.tlc.TravelContentRepository;
import com.wellatix.android.guide.tlc.TravelItem;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowDialog;

import java.io.File;
import java.io.FileOutputStream;

import static com.wellatix.android.guide.OnlineMapTaps.balloon;
import static com.wellatix.android.guide.OnlineMapTaps.pin;
import static com.wellatix.android.guide.OnlineMapTaps.setLocation;
import static com.wellatix.android.guide.OnlineMapTaps.tap;
import static com.wellatix.android.guide.OnlineMapTaps.waitFor;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

@RunWith(RobolectricTestRunner.class)
public class MapFragmentActivityTest {

	/**
	 * Centre of the close-up views; at zoom 12 here the beach and the sight show as separate pins.
	 */
	private static final LatLng MIAMI_BEACH = new LatLng(25.7818, -80.1320);

	/** the tab bar's map: category pins, filter, zoom to all, balloon tap to the detail page */
	@Test
	public void categoryMapShowsFiltersAndOpensPins() throws Exception {
		Context aContext = RuntimeEnvironment.getApplication();
		// The second tab bar entry, routed the way the app routes it.
		Intent aIntent = DisplayController.handle(aContext, DisplayController.getFooterItem(aContext.getResources(), ScreenType.tabbar_screen_2));
		final MapFragmentActivity aActivity = Robolectric.buildActivity(MapFragmentActivity.class, aIntent).setup().get();
		SupportMapFragment aFragment = (SupportMapFragment) aActivity.getSupportFragmentManager().findFragmentById(R.id.mapview);
		// getMap returns the map at once, unlike getMapAsync, so the test can hold it directly.
		final GoogleMap aMap = aFragment.getMap();
		View aMapView = aFragment.getView();
		// Markers arrive after setup, so nothing is checked before the first one is on the map.
		waitFor(new OnlineMapTaps.Condition() {
			public boolean holds() {
				return !aMap.getMarkers().isEmpty();
			}
		});

		// zoom to all: every located place of the four categories is on the screen
		shadowOf(aActivity).clickMenuItem(R.id.menu_zoom_to_all);
		for (String aCategory : new String[] { "beaches", "sights", "parks", "museums" }) {
			for (TravelItem aItem : TravelContentRepository.readContent(aContext, aCategory + ".tlc").getGeoTravelItems()) {
				// After zoom to all, each located place must project inside the map view, edges
				// included.
				Point aPoint = aMap.getProjection().toScreenLocation(aItem.getPosition());
				assertTrue(aItem.getHeadline(), aPoint.x >= 0 && aPoint.x <= aMapView.getWidth() && aPoint.y >= 0 && aPoint.y <= aMapView.getHeight());
			}
		}

		// close up, the beach and the sight of Miami Beach have their own pins
		aMap.moveCamera(CameraUpdateFactory.newLatLngZoom(MIAMI_BEACH, 12));
		Marker aBeach = pin(aMap, "South Beach");
		assertEquals("Miami Beach", aBeach.getSnippet());
		// Each category has its own pin icon, so beaches and sights are told apart by resource id.
		assertEquals(R.drawable.pinn_beaches, aBeach.getOptions().getIcon().getResourceId());
		assertEquals(R.drawable.pinn_sights, pin(aMap, "Art Deco Historic District").getOptions().getIcon().getResourceId());

		// the filter hides the beaches
		shadowOf(aActivity).clickMenuItem(R.id.menu_filter);
		ListView aRows = (ListView) ShadowDialog.getLatestDialog().findViewById(R.id.dialog_listview);
		// Row 0 of the filter is the beaches category.
		assertEquals("Beaches", aRows.getAdapter().getItem(0));
		// The row is built from the adapter and its checkbox clicked, which unticks beaches; the
		// dialog button then applies the choice.
		aRows.getAdapter().getView(0, null, aRows).findViewById(R.id.dialog_checkbox).performClick();
		ShadowDialog.getLatestDialog().findViewById(R.id.dialog_button).performClick();
		// The same close-up as before the filter, so a missing beach pin is due to the filter
		// alone.
		aMap.moveCamera(CameraUpdateFactory.newLatLngZoom(MIAMI_BEACH, 12));
		assertNull(pin(aMap, "South Beach"));
		Marker aSight = pin(aMap, "Art Deco Historic District");
		assertNotNull(aSight);

		// a pin's balloon, and a tap on it opens the detail page
		tap(aMapView, aMap, aSight.getPosition());
		// The tap on the pin's screen point opens its balloon, whose title and click are checked.
		assertEquals("Art Deco Historic District", ((TextView) balloon(aMapView).findViewById(R.id.balloon_item_title)).getText().toString());
		balloon(aMapView).performClick();
		Intent aDetail = shadowOf(aActivity).getNextStartedActivity();
		// Clicking the balloon starts the detail page for that place.
		assertEquals(TravelDetailActivity.class.getName(), aDetail.getComponent().getClassName());
		assertEquals("Art Deco Historic District", ((TravelItem) aDetail.getSerializableExtra("tlc.travelitem")).getHeadline());
	}

	/** a menu's map where no place has a location, in a guide whose location file lists none: it opens and zooms to all */
	@Test
	public void mapWithoutLocatedPlacesOpens() throws Exception {
		Context aContext = RuntimeEnvironment.getApplication();
		// The guide's files folder is named by the content code property. An empty lage.tlc there
		// makes the location file list no places.
		File aGuide = new File(aContext.getFilesDir(), TTG_App.loadProp(aContext, TTG_App.PROP_CONTENTCODE));
		aGuide.mkdirs();
		new FileOutputStream(new File(aGuide, "lage.tlc")).close();
		// A fix is set so that zoom to all runs with a location and no pins.
		setLocation(25.7743, -80.1937);
		Intent aIntent = new Intent(aContext, MapFragmentActivity.class).putExtra("tlc.travelitem", Screens.item("main_menu_travel.tlc", "Practical information"));
		MapFragmentActivity aActivity = Robolectric.buildActivity(MapFragmentActivity.class, aIntent).setup().get();
		final GoogleMap aMap = ((SupportMapFragment) aActivity.getSupportFragmentManager().findFragmentById(R.id.mapview)).getMap();
		// Waits for the map to show the fix before zooming to all.
		waitFor(() -> aMap.getMyLocation() != null);
		shadowOf(aActivity).clickMenuItem(R.id.menu_zoom_to_all);
		// The test passes if the screen opens and zooms without error and no pin was added.
		assertTrue(aMap.getMarkers().isEmpty());
	}

	/** the online POI map panes: a one-category menu entry's filter has one row; a page without contents or location opens, its filter empty; OK closes either */
	@Test
	public void poiMapPanesFilterTheirCategories() throws Exception {
		TravelItem aBeaches = Screens.item("explore.tlc", "Beaches");
		TravelItem aPage = Screens.item("practical.tlc", "Getting there");
		// A category menu entry gives one filter row and a page without contents gives none; both
		// pane classes must agree.
		assertEquals(1, filterRows(aBeaches, new PoiMapFragmentOnline()));
		assertEquals(0, filterRows(aPage, new PoiMapFragmentOnline()));
		assertEquals(1, filterRows(aBeaches, new PoiMapFragmentOnlineSP()));
		assertEquals(0, filterRows(aPage, new PoiMapFragmentOnlineSP()));
	}

	/** the pane in a plain activity, opened for the item: once its map has moved, the rows of its filter, confirmed with OK */
	private static int filterRows(TravelItem pItem, SupportMapFragment pPane) throws Exception {
		FragmentActivity aActivity = Robolectric.buildActivity(FragmentActivity.class, new Intent().putExtra("tlc.travelitem", pItem)).setup().get();
		// The map layout supplies R.id.mapview for the pane to replace.
		aActivity.setContentView(R.layout.map_main);
		// commitNow attaches the pane at once, so its map exists before the wait below.
		aActivity.getSupportFragmentManager().beginTransaction().replace(R.id.mapview, pPane).commitNow();
		// A zoom above 2 is taken as the sign that the pane has positioned its camera.
		waitFor(() -> pPane.getMap().getCameraPosition().zoom > 2);
		shadowOf(aActivity).clickMenuItem(R.id.menu_filter);
		AlertDialog aFilter = ShadowAlertDialog.getLatestAlertDialog();
		aFilter.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
		// OK must close the dialog; the row count is read afterwards from its list adapter.
		waitFor(() -> !aFilter.isShowing());
		return aFilter.getListView().getAdapter().getCount();
	}
}
