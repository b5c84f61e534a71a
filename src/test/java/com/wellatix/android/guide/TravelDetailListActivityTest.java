/*
 * Checks the "More" entries from more.tlc. The opening hours open TravelDetailListActivity, a page
 * of texts. The events open TravelMenuDateActivity, which sets its adapter only later, so the test
 * waits for it with await before reading rows.
 */
package com.wellatix.android.guide;

import android.view.View;
import android.widget.ListView;
import android.widget.TextView;

import com.wellatix.android.guide.tlc.DisplayController;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import static com.wellatix.android.guide.Screens.*;
import static org.junit.Assert.assertEquals;

@RunWith(RobolectricTestRunner.class)
public class TravelDetailListActivityTest {

	/** "More": the opening hours as a page of texts ("%3A" shown as ":"), the events with their dates */
	@Test
	public void openingHoursAndEvents() throws Exception {
		TravelDetailListActivity aHours = (TravelDetailListActivity) start(DisplayController.handle(app(), item("more.tlc", "Opening hours")));
		ListView aList = aHours.getListView();
		// One leading row before the four entries, so index 1 is the first entry.
		assertEquals(1 + 4, aList.getCount());
		String aShops = ((TextView) aList.getAdapter().getView(1, null, aList).findViewById(R.id.menu_screen_detail_text)).getText().toString();
		// The entry's heading and its text are joined by a newline.
		assertEquals("Shops and malls\nMonday to Saturday 10:00 to 21:00, Sunday 11:00 to 19:00.", aShops);

		final TravelMenuDateActivity aEvents = (TravelMenuDateActivity) start(DisplayController.handle(app(), item("more.tlc", "Events")));
		final ListView aRows = aEvents.getListView();
		// Waits for the events adapter, which is set after the activity starts.
		await(() -> aRows.getAdapter() != null);
		assertEquals(1 + 4, aRows.getCount());
		View aRow = aRows.getAdapter().getView(1, null, aRows);
		assertEquals("Florida Strawberry Festival", ((TextView) aRow.findViewById(R.id.menu_screen_3_header)).getText().toString());
		assertEquals("early March", ((TextView) aRow.findViewById(R.id.menu_screen_3_date)).getText().toString());
	}
}
