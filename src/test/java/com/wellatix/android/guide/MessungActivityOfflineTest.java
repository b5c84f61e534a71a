/*
 * Runs the offline distance-measuring screen through one full measurement. The test opens the
 * screen from its explore menu entry and reads the route's points from the route repository. It
 * then taps two of those points on the map and checks that the measuring overlay holds them as
 * start and end. Finally it checks that the overlay reports, and the status line shows, the summed
 * length of the segments between them. Each tap is followed by a draw, so the overlay handles the
 * tap before its getters are read.
 */
package com.wellatix.android.guide;

import android.content.Intent;
import android.view.ViewGroup;

import com.wellatix.android.guide.map.offmaps.RoutePathMessungOverlay;
import com.wellatix.android.guide.map.offmaps.TmMapView;
import com.wellatix.android.guide.tlc.DisplayController;
import com.wellatix.android.guide.tlc.RoutePathRepository;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.osmdroid.util.GeoPoint;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;

import java.util.ArrayList;
import java.util.List;

import static com.wellatix.android.guide.OfflineMapSteps.draw;
import static com.wellatix.android.guide.OfflineMapSteps.exploreEntry;
import static com.wellatix.android.guide.OfflineMapSteps.tap;
import static com.wellatix.android.guide.OfflineMapSteps.text;
import static org.junit.Assert.assertEquals;

@RunWith(RobolectricTestRunner.class)
@Config(shadows = ZoomButtonsShadow.class)
public class MessungActivityOfflineTest {

	/** start and end tapped on the route: the distance is the sum of the route's segments between them */
	@Test
	public void distanceIsTheRoutesSegmentsBetweenStartAndEnd() throws Exception {
		Intent aIntent = DisplayController.handle(RuntimeEnvironment.getApplication(), exploreEntry("menu_screen_map_distance"));
		MessungActivityOffline aActivity = Robolectric.buildActivity(MessungActivityOffline.class, aIntent).setup().get();
		// The map view is taken as the first child of map_layout and the measuring overlay as the
		// map's first overlay, so the test relies on that order.
		TmMapView aMapView = (TmMapView) ((ViewGroup) aActivity.findViewById(R.id.map_layout)).getChildAt(0);
		RoutePathMessungOverlay aMessung = (RoutePathMessungOverlay) aMapView.getOverlays().get(0);
		List<GeoPoint> aRoute = new ArrayList<GeoPoint>();
		for (String aPoint : RoutePathRepository.getFullRoute(aActivity.getResources())) {
			String[] aLatLon = aPoint.split(",");
			// Each route entry is a "lat,lon" string, scaled by 1E6 and truncated to int
			// micro-degrees. For example, "28.5,-81.3" becomes 28500000 and -81300000, so
			// assertEquals against the overlay's points compares whole integer coordinates.
			aRoute.add(new GeoPoint((int) (Double.parseDouble(aLatLon[0]) * 1E6), (int) (Double.parseDouble(aLatLon[1]) * 1E6)));
		}
		// The map is drawn once before any tap, because the overlays do their work while drawing.
		draw(aMapView);

		aActivity.findViewById(R.id.messung_start).performClick();
		assertEquals(aActivity.getString(R.string.messung_hint_start), text(aActivity, R.id.messung_status));
		// The tap lands on route point 2 itself, with no pin offset. The draw after it lets the
		// overlay take the tap before its start is read.
		tap(aMapView, aRoute.get(2), 0);
		draw(aMapView);
		assertEquals(aRoute.get(2), aMessung.getpStart());
		assertEquals(aActivity.getString(R.string.messung_hint_end), text(aActivity, R.id.messung_status));
		tap(aMapView, aRoute.get(10), 0);
		draw(aMapView);
		assertEquals(aRoute.get(10), aMessung.getpEnd());

		int aExpected = 0;
		// The expected value sums the eight segments from point 2 to point 10, each truncated to
		// whole metres before adding, as the overlay's int result is. Segments of 120.7 m and 98.4
		// m add 120 + 98 = 218.
		for (int i = 2; i < 10; i++) {
			aExpected += (int) aRoute.get(i + 1).distanceTo(aRoute.get(i));
		}
		assertEquals(aExpected, aMessung.getRouteDistance());
		// The status shows kilometres with one decimal, so 218 m is formatted as "0.2 km" in the
		// default locale.
		assertEquals(aActivity.getString(R.string.messung_distance, String.format("%.1f km", aExpected / 1000.0)),
				text(aActivity, R.id.messung_status));
	}
}
