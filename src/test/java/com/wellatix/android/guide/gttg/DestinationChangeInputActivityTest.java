/*
 * Tests the hotel and destination-change screens against a local GuideServer, started before and
 * stopped after each test. A hotel code, or a booking number with a zip, is entered and the load
 * button pressed. The test waits until the activity finishes or the status text changes, then
 * checks the stored content code and the files written under that code's guide folder. Further
 * tests cover the server being down, the list of destination-change items and the tablet layout.
 */
package com.wellatix.android.guide.gttg;

import android.app.Activity;
import android.content.Intent;
import android.view.View;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.TextView;

import com.wellatix.android.guide.R;
import com.wellatix.android.guide.TravelDetailActivity;
import com.wellatix.android.guide.dialogs.DestinationChangeActivity_Dialog;
import com.wellatix.android.guide.tlc.TravelItem;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;

import java.io.File;

import localserver.GuideServer;

import static com.wellatix.android.guide.gttg.GuideScreens.*;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

@RunWith(RobolectricTestRunner.class)
public class DestinationChangeInputActivityTest {

	@Before
	public void startServer() throws Exception {
		GuideServer.start();
	}

	@After
	public void stopServer() {
		GuideServer.stop();
	}

	/**
	 * Puts text straight into a field of the form; the id must belong to an EditText, or the cast
	 * throws.
	 */
	private static void enter(Activity pActivity, int pField, String pText) {
		((EditText) pActivity.findViewById(pField)).setText(pText);
	}

	/** a hotel code loads the hotel (text and picture) into its guide and opens it as a detail page */
	@Test
	public void hotelCodeLoadsTheHotel() throws Exception {
		final Activity aInput = open("menu_screen_hotel", "hotel");
		assertEquals(DestinationChangeInputActivity.class, aInput.getClass());
		enter(aInput, R.id.destination_change_code, "FL100");
		aInput.findViewById(R.id.destination_change_code_load).performClick();
		// Finishing marks a successful load, after which the detail page has been started.
		await(() -> aInput.isFinishing());

		Intent aDetail = shadowOf(aInput).getNextStartedActivity();
		assertEquals(TravelDetailActivity.class.getName(), aDetail.getComponent().getClassName());
		assertEquals("Seaside Palms Hotel", ((TravelItem) aDetail.getSerializableExtra("tlc.travelitem")).getHeadline());
		// The content code property now names the loaded guide, and that guide's folder under
		// files holds the hotel's picture.
		assertEquals("10_2320", TTG_App.loadProp(app(), TTG_App.PROP_CONTENTCODE));
		assertTrue(new File(app().getFilesDir(), "10_2320/img_hotel.jpg").isFile());
		// Opening the hotel entry again now goes straight to the detail page instead of the code
		// form.
		assertEquals(TravelDetailActivity.class, open("menu_screen_hotel", "hotel").getClass());
	}

	/** an unknown code shows the server's status and stores nothing; a booking number finds its hotel */
	@Test
	public void unknownCodeShowsTheServersStatus() throws Exception {
		final Activity aInput = open("menu_screen_hotel", "hotel");
		final TextView aStatus = (TextView) aInput.findViewById(R.id.destination_change_status);
		enter(aInput, R.id.destination_change_code, "XX9");
		aInput.findViewById(R.id.destination_change_code_load).performClick();
		await(() -> aStatus.getText().toString().startsWith("Unknown"));
		// The status shows the server's message. The content code stays at 0, so nothing was
		// stored.
		assertEquals("Unknown hotel code: XX9", aStatus.getText().toString());
		assertEquals("0", TTG_App.loadProp(app(), TTG_App.PROP_CONTENTCODE));

		enter(aInput, R.id.destination_change_booking, "5512");
		enter(aInput, R.id.destination_change_zip, "10019");
		aInput.findViewById(R.id.destination_change_booking_load).performClick();
		await(() -> aInput.isFinishing());
		// Booking 5512 with zip 10019 loads guide 0_2401, whose folder then holds hotel.tlc.
		assertEquals("0_2401", TTG_App.loadProp(app(), TTG_App.PROP_CONTENTCODE));
		assertTrue(new File(app().getFilesDir(), "0_2401/hotel.tlc").isFile());
	}

	/** with the server down the form says so and stays open: no splash screen is started */
	@Test
	public void serverDownStaysOnTheForm() throws Exception {
		// Stopped before the screen opens, so the load cannot reach the server.
		GuideServer.stop();
		final Activity aInput = open("menu_screen_hotel", "hotel");
		final TextView aStatus = (TextView) aInput.findViewById(R.id.destination_change_status);
		enter(aInput, R.id.destination_change_code, "FL100");
		aInput.findViewById(R.id.destination_change_code_load).performClick();
		// The status has to settle on the internet_problem string.
		await(() -> aStatus.getText().toString().equals(app().getString(R.string.internet_problem)));
		// No activity at all was started, so the form stays in front.
		assertNull(shadowOf(aInput).getNextStartedActivity());
	}

	/** the destination change lists its items; a tap opens the item's screen */
	@Test
	public void destinationChangeListsItsItems() throws Exception {
		DestinationChangeActivity aChange = (DestinationChangeActivity) open("menu_screen_destination_change", "destination_change");
		// The destination change screen hides the code form and shows only the list.
		assertEquals(View.GONE, aChange.findViewById(R.id.destination_change_form).getVisibility());
		ListView aListView = (ListView) aChange.findViewById(R.id.destination_change_list);
		assertEquals(4, aListView.getCount());
		int aRow = 2;
		// Row 2 of the four must be the more destinations entry, and a tap on it starts
		// OtherTravelGuidesActivity.
		assertEquals("menu_screen_more_destinations", ((TravelItem) aListView.getItemAtPosition(aRow)).getScreentype());
		aListView.performItemClick(null, aRow, aRow);
		assertEquals(OtherTravelGuidesActivity.class.getName(), shadowOf(aChange).getNextStartedActivity().getComponent().getClassName());
	}

	/** on a tablet the hotel form opens as the destination-change dialog */
	@Test
	@Config(qualifiers = "sw720dp-land")
	public void tabletTakesTheHotelInTheDialog() throws Exception {
		// A landscape screen at least 720dp wide makes the hotel entry open
		// DestinationChangeActivity_Dialog, with the form showing.
		Activity aDialog = open("menu_screen_hotel", "hotel");
		assertEquals(DestinationChangeActivity_Dialog.class, aDialog.getClass());
		assertFalse(aDialog.findViewById(R.id.destination_change_form).getVisibility() == View.GONE);
	}
}
