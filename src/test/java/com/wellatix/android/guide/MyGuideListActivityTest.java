/*
 * Takes a user through creating a personal guide entry. The list opens from the "My guide" menu
 * item, and the new button in its only row asks for the entry form. The form gets a place from the
 * location picker and saves, and each result is passed back by hand, because Robolectric only
 * records started activities. The list is then recreated to check that the entry was stored as
 * "user_data", is listed first, and is the one item sent to the map. menuItem finds a menu item by
 * its headline.
 */
package com.wellatix.android.guide;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.widget.EditText;
import android.widget.ListView;

import com.wellatix.android.guide.tlc.DisplayController;
import com.wellatix.android.guide.tlc.TravelContentRepository;
import com.wellatix.android.guide.tlc.TravelItem;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;

import java.util.List;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

@RunWith(RobolectricTestRunner.class)
public class MyGuideListActivityTest {

	/** a new entry (text, category, place from the map) is listed, kept across starts and on the map */
	@Test
	public void newEntryIsKeptListedAndMapped() throws Exception {
		Context aContext = RuntimeEnvironment.getApplication();
		Intent aIntent = DisplayController.handle(aContext, menuItem(aContext, "My guide"));
		ActivityController<MyGuideListActivity> aList = Robolectric.buildActivity(MyGuideListActivity.class, aIntent).setup();
		ListView aListView = aList.get().getListView();
		// Before any entry exists there is exactly one row, the one holding the new_my_guide
		// button.
		assertEquals(1, aListView.getAdapter().getCount());

		aListView.getAdapter().getView(0, null, aListView).findViewById(R.id.new_my_guide).performClick();
		// The intent the list asked for is built into the form by the test, with the category
		// extra added as a caller would add it.
		Intent aNew = shadowOf(aList.get()).getNextStartedActivityForResult().intent;
		aNew.putExtra("myguide.category", "parks");
		MyGuideNewActivity aForm = Robolectric.buildActivity(MyGuideNewActivity.class, aNew).setup().get();
		((EditText) aForm.findViewById(R.id.myguide_headline)).setText("Our picnic spot");
		((EditText) aForm.findViewById(R.id.myguide_description)).setText("Shady tables\nnear the lake");
		aForm.findViewById(R.id.myguide_set_location).performClick();
		Intent aPick = shadowOf(aForm).getNextStartedActivityForResult().intent;
		assertEquals(SetLocationActivity.class.getName(), aPick.getComponent().getClassName());
		// The picker's result is delivered with lat and lon as strings.
		shadowOf(aForm).receiveResult(aPick, Activity.RESULT_OK, new Intent().putExtra("lat", "28.3852").putExtra("lon", "-81.5639"));
		aForm.findViewById(R.id.myguide_save).performClick();
		assertEquals(Activity.RESULT_OK, shadowOf(aForm).getResultCode());
		// The form's result intent is handed to the list under the same request intent, completing
		// the round trip that Robolectric leaves to the test.
		shadowOf(aList.get()).receiveResult(aNew, Activity.RESULT_OK, shadowOf(aForm).getResultIntent());

		// recreate() rebuilds the activity, so the counts below come from stored data and not from
		// the earlier instance.
		aList.recreate();
		aListView = aList.get().getListView();
		assertEquals(2, aListView.getAdapter().getCount());
		TravelItem aEntry = (TravelItem) aListView.getAdapter().getItem(0);
		assertEquals("Our picnic spot", aEntry.getHeadline());
		// The stored category "parks" is listed as "Parks". Line breaks in the description are
		// kept as "#LB#".
		assertEquals("Parks", aEntry.getCat());
		assertEquals("Shady tables#LB#near the lake", aEntry.getDescription());
		assertEquals(28.3852, aEntry.getLatitude(), 1e-6);
		assertEquals("user_data", TravelContentRepository.readContent(aContext, "user_data").getTravelItems().get(0).getSourceFile());

		shadowOf(aList.get()).clickMenuItem(R.id.myguide_map);
		List<?> aOnMap = (List<?>) shadowOf(aList.get()).getNextStartedActivity().getSerializableExtra("travelItems");
		// Of the two listed rows, only one item is passed to the map.
		assertEquals(1, aOnMap.size());
	}

	/**
	 * Searches main_menu_travel.tlc and then practical.tlc, and returns the first item whose
	 * headline matches exactly. If none matches it throws AssertionError, so a missing menu entry
	 * fails the test instead of returning null.
	 */
	static TravelItem menuItem(Context pContext, String pHeadline) throws Exception {
		for (String aMenu : new String[] {"main_menu_travel.tlc", "practical.tlc"}) {
			for (TravelItem aItem : TravelContentRepository.readContent(pContext, aMenu).getTravelItems()) {
				if (pHeadline.equals(aItem.getHeadline())) {
					return aItem;
				}
			}
		}
		throw new AssertionError("no menu item " + pHeadline);
	}
}
