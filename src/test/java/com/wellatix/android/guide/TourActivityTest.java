/*
 * Checks the online tour screen. The user's position is set before the screen opens, and the step
 * nearest to it must then be focused. A header stays pinned while its step's body scrolls away.
 * The map action passes the steps to MapFragmentActivity. The tour entry is found in explore.tlc
 * and routed by DisplayController. The focus is found with waitFor, since it is computed after the
 * activity starts.
 */
package com.wellatix.android.guide;

import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.view.View;
import android.widget.ImageView;

import com.hb.views.PinnedSectionListView;
import com.wellatix.android.guide.menuadapter.MenuScreenTourAdapter;
import com.wellatix.android.guide.newmap.MapFragmentActivity;
import com.wellatix.android.guide.tlc.DisplayController;
import com.wellatix.android.guide.tlc.TravelContentRepository;
import com.wellatix.android.guide.tlc.TravelItem;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.util.List;

import static com.wellatix.android.guide.OnlineMapTaps.setLocation;
import static com.wellatix.android.guide.OnlineMapTaps.waitFor;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.robolectric.Shadows.shadowOf;

@RunWith(RobolectricTestRunner.class)
public class TourActivityTest {

	/** the Key West tour: step headers pinned, the step nearest to the user focused, the steps on the map */
	@Test
	public void tourFocusesNearestStepPinsHeadersAndMaps() throws Exception {
		// The fix is set before the activity is built, so the adapter can measure the steps
		// against it.
		setLocation(24.5503, -81.8011); // by the lighthouse
		Context aContext = RuntimeEnvironment.getApplication();
		TravelItem aTour = null;
		// The last menu_screen_tour item wins; with none, null is handed to the router.
		for (TravelItem aItem : TravelContentRepository.readContent(aContext, "explore.tlc").getTravelItems()) {
			if ("menu_screen_tour".equals(aItem.getScreentype())) {
				aTour = aItem;
			}
		}
		Intent aIntent = DisplayController.handle(aContext, aTour);
		assertEquals(TourActivity.class.getName(), aIntent.getComponent().getClassName());
		final TourActivity aActivity = Robolectric.buildActivity(TourActivity.class, aIntent).setup().get();
		final PinnedSectionListView aList = (PinnedSectionListView) aActivity.getListView();
		final MenuScreenTourAdapter aRows = (MenuScreenTourAdapter) aList.getAdapter();
		assertEquals(10, aRows.getCount());
		// Polls until the focus leaves row 0, which is its value before the nearest step is known.
		waitFor(new OnlineMapTaps.Condition() {
			public boolean holds() {
				return aRows.getFocusedItem() != 0;
			}
		});
		// Row 6 is the header of the step nearest the fix; its focus number icon must be visible.
		assertEquals(6, aRows.getFocusedItem());
		assertEquals("Key West Lighthouse", aRows.getItem(6).getHeadline());
		View aHeader = aRows.getView(6, null, aList);
		assertEquals(View.VISIBLE, aHeader.findViewById(R.id.menu_screen_tour_numbericon_focus).getVisibility());
		// a step without image shows its bundled icon picture
		assertNotNull(((ImageView) aRows.getView(3, null, aList).findViewById(R.id.menu_screen_tour_icon)).getDrawable());

		// the body of a step scrolled half away: its header stays pinned at the top
		aList.setSelectionFromTop(3, -5);
		aList.measure(View.MeasureSpec.makeMeasureSpec(320, View.MeasureSpec.EXACTLY), View.MeasureSpec.makeMeasureSpec(60, View.MeasureSpec.EXACTLY));
		aList.layout(0, 0, 320, 60);
		aList.draw(new Canvas(Bitmap.createBitmap(320, 60, Bitmap.Config.ARGB_8888)));
		assertEquals(3, aList.getFirstVisiblePosition());
		assertEquals(2, aList.getPinnedPosition());

		shadowOf(aActivity).clickMenuItem(R.id.list_map);
		Intent aMap = shadowOf(aActivity).getNextStartedActivity();
		assertEquals(MapFragmentActivity.class.getName(), aMap.getComponent().getClassName());
		// The map intent carries the five steps as a serializable list under "travelItems".
		assertEquals(5, ((List<?>) aMap.getSerializableExtra("travelItems")).size());
	}
}
