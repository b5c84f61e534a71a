/*
 * Tests the offline place map against the local guide server after an offline install. The first
 * test follows a place's detail page to its map button and builds the recorded intent into
 * PoiMapActivityOffline. It then checks there is one pin, zoom 8 and a centre on that pin. The
 * second builds a title-less map from a hand-made item and opens the category filter dialog. It
 * unchecks the dialog's one row and confirms, then checks that the filter button shows filter_on
 * and the dialog still has one row.
 */
package com.wellatix.android.guide;

import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Looper;
import android.view.ViewGroup;
import android.widget.ImageButton;

import com.wellatix.android.guide.helper.MyRadiusMarkerClusterer;
import com.wellatix.android.guide.map.offmaps.TmMapView;
import com.wellatix.android.guide.tlc.DisplayController;
import com.wellatix.android.guide.tlc.TravelContentRepository;
import com.wellatix.android.guide.tlc.TravelItem;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowAlertDialog;

import localserver.GuideServer;

import static com.wellatix.android.guide.OfflineMapSteps.install;
import static com.wellatix.android.guide.OfflineMapSteps.withoutTitle;
import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

@RunWith(RobolectricTestRunner.class)
@Config(shadows = ZoomButtonsShadow.class)
public class PoiMapActivityOfflineTest {

	@Before
	public void startServer() throws Exception {
		GuideServer.start();
	}

	@After
	public void stopServer() {
		GuideServer.stop();
	}

	/** a place's map from its detail page with offline maps: its pin, centred as close as the tile package goes (7#8) */
	@Test
	public void detailPageMapShowsThePlace() throws Exception {
		Context aContext = RuntimeEnvironment.getApplication();
		install();
		// The place is the first item with coordinates in sights.tlc.
		TravelItem aPlace = TravelContentRepository.readContent(aContext, "sights.tlc").getGeoTravelItems().get(0);
		Intent aIntent = DisplayController.handle(aContext, aPlace);
		TravelDetailActivity aDetail = Robolectric.buildActivity(TravelDetailActivity.class, aIntent).setup().get();
		aDetail.findViewById(R.id.contentdetailfootermap).performClick();
		// Robolectric records the started intent, which must name PoiMapActivityOffline when
		// offline maps are installed.
		Intent aMapIntent = shadowOf(aDetail).getNextStartedActivity();
		assertEquals(PoiMapActivityOffline.class.getName(), aMapIntent.getComponent().getClassName());

		PoiMapActivityOffline aMap = Robolectric.buildActivity(PoiMapActivityOffline.class, aMapIntent).setup().get();
		TmMapView aMapView = (TmMapView) ((ViewGroup) aMap.findViewById(R.id.map_layout)).getChildAt(0);
		MyRadiusMarkerClusterer aPins = MapFragmentOfflineTest.clusterer(aMapView);
		assertEquals(1, aPins.getItems().size());
		assertEquals(aPlace.getHeadline(), aPins.getItem(0).getTitle());
		// Zoom 8 is the top of the installed package's zoom range.
		assertEquals(8, aMapView.getZoomLevel());
		// The centre must lie within 10 micro-degrees of the pin's latitude.
		assertEquals(aPins.getItem(0).getPosition().getLatitudeE6(), aMapView.getMapCenter().getLatitudeE6(), 10);
	}

	/** a title-less map of sights, the location and a list: its filter has one row (sights); unchecked and OK, the footer shows the filter on */
	@Test
	public void filterOfOneCategory() throws Exception {
		install();
		// Runs before the screen is built, so the title-less theme is the one the screen gets.
		withoutTitle(PoiMapActivityOffline.class);
		TravelItem aItem = new TravelItem();
		aItem.setContents(new String[] { "sights", "lage", "practical" });
		PoiMapActivityOffline aMap = Robolectric.buildActivity(PoiMapActivityOffline.class, new Intent().putExtra("tlc.travelitem", aItem)).setup().get();
		// Fetches the pins through the shared clusterer helper before the footer is set up.
		MapFragmentOfflineTest.clusterer((TmMapView) ((ViewGroup) aMap.findViewById(R.id.map_layout)).getChildAt(0));
		aMap.initFooter();
		ImageButton aFilter = (ImageButton) aMap.findViewById(R.id.button_filter);
		aFilter.performClick();
		shadowOf(Looper.getMainLooper()).idle();
		AlertDialog aDialog = ShadowAlertDialog.getLatestAlertDialog();
		assertEquals(1, aDialog.getListView().getCount());
		// Clicking the only row unchecks it, and OK then applies the changed filter.
		shadowOf(aDialog).clickOnItem(0);
		aDialog.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
		shadowOf(Looper.getMainLooper()).idle();
		// getCreatedFromResId shows which drawable resource the filter button now displays.
		assertEquals(R.drawable.filter_on, shadowOf(aFilter.getDrawable()).getCreatedFromResId());
		aMap.showFilterDialog();
		// Reopening the dialog still lists one row, so applying the filter does not change the
		// rows offered.
		assertEquals(1, ShadowAlertDialog.getLatestAlertDialog().getListView().getCount());
	}
}
