/*
 * Checks the tour screen once offline maps are installed. The helpers in OfflineMapSteps install
 * the maps and supply the tour entry, and DisplayController turns that entry into the intent that
 * builds TourActivityOffline. Its map action opens MapFragmentActivity. There the markers are read
 * from the offline map view's clusterer through the helper in MapFragmentOfflineTest.
 * ZoomButtonsShadow replaces the map's zoom buttons for the run.
 */
package com.wellatix.android.guide;

import android.content.Context;
import android.content.Intent;
import android.view.ViewGroup;

import com.wellatix.android.guide.helper.MyRadiusMarkerClusterer;
import com.wellatix.android.guide.map.offmaps.TmMapView;
import com.wellatix.android.guide.newmap.MapFragmentActivity;
import com.wellatix.android.guide.tlc.DisplayController;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;

import localserver.GuideServer;

import static com.wellatix.android.guide.OfflineMapSteps.exploreEntry;
import static com.wellatix.android.guide.OfflineMapSteps.install;
import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

@RunWith(RobolectricTestRunner.class)
@Config(shadows = ZoomButtonsShadow.class)
public class TourActivityOfflineTest {

	@Before
	public void startServer() throws Exception {
		GuideServer.start();
	}

	@After
	public void stopServer() {
		GuideServer.stop();
	}

	/** the tour with offline maps: the step list, and its map action shows the steps on the offline map */
	@Test
	public void tourStepsAreOnTheOfflineMap() throws Exception {
		Context aContext = RuntimeEnvironment.getApplication();
		// Installs the offline maps before the entry is routed, so the intent is made with them
		// present.
		install();
		Intent aIntent = DisplayController.handle(aContext, exploreEntry("menu_screen_tour"));
		TourActivityOffline aTour = Robolectric.buildActivity(TourActivityOffline.class, aIntent).setup().get();
		// Ten rows but five pins below: each step has a header row and a body row.
		assertEquals(10, aTour.getListView().getAdapter().getCount());

		shadowOf(aTour).clickMenuItem(R.id.list_map);
		Intent aMapIntent = shadowOf(aTour).getNextStartedActivity();
		assertEquals(MapFragmentActivity.class.getName(), aMapIntent.getComponent().getClassName());
		MapFragmentActivity aMap = Robolectric.buildActivity(MapFragmentActivity.class, aMapIntent).setup().get();
		// The offline map view is the first child of map_layout.
		TmMapView aMapView = (TmMapView) ((ViewGroup) aMap.findViewById(R.id.map_layout)).getChildAt(0);
		MyRadiusMarkerClusterer aPins = MapFragmentOfflineTest.clusterer(aMapView);
		assertEquals(5, aPins.getItems().size());
		assertEquals("Mallory Square", aPins.getItem(0).getTitle());
	}
}
