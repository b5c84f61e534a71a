/*
 * Checks the list of guides the local server offers but the device does not have, opened as
 * menu_screen_more_destinations. The first test fakes an installed 0_2402 with an empty main.tlc
 * in its folder, which drops that guide from the list. The second test drives the error dialog and
 * its retry, with the server restarted in between. The third runs with large landscape resources,
 * so the dialog variants of list and detail are used.
 */
package com.wellatix.android.guide.gttg;

import android.app.AlertDialog;
import android.content.DialogInterface;
import android.view.View;
import android.widget.ListView;
import android.widget.TextView;

import com.wellatix.android.guide.R;
import com.wellatix.android.guide.dialogs.DestinationDetailActivity_Dialog;
import com.wellatix.android.guide.dialogs.OtherTravelGuidesActivity_Dialog;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowAlertDialog;

import java.io.File;

import localserver.GuideServer;

import static com.wellatix.android.guide.gttg.GuideScreens.*;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

@RunWith(RobolectricTestRunner.class)
public class OtherTravelGuidesActivityTest {

	@Before
	public void startServer() throws Exception {
		GuideServer.start();
	}

	@After
	public void stopServer() {
		GuideServer.stop();
	}

	/** the server's guides that are not installed, sorted by name, with the server's texts */
	@Test
	public void listsTheServersGuidesNotInstalled() throws Exception {
		// mkdirs returns false if the folder already exists, so the assertion also proves it was
		// created here.
		assertTrue(new File(app().getFilesDir(), "0_2402").mkdirs());
		assertTrue(new File(app().getFilesDir(), "0_2402/main.tlc").createNewFile());
		final OtherTravelGuidesActivity aList = (OtherTravelGuidesActivity) open("menu_screen_more_destinations", null);
		final ListView aListView = aList.getListView();
		await(() -> aListView.getAdapter() != null);

		// Three guides on the server minus the faked one leaves two rows; the retry test, with
		// nothing installed, counts three.
		assertEquals(2, aListView.getCount());
		// Hawaii in row 0 before New York shows the sorting by name; the header line holds the
		// name and the cat line the server's subtitle.
		View aRow = aListView.getAdapter().getView(0, null, aListView);
		assertEquals("Hawaii", ((TextView) aRow.findViewById(R.id.menu_screen_2_header)).getText().toString());
		assertEquals("Islands of fire and surf", ((TextView) aRow.findViewById(R.id.menu_screen_2_cat)).getText().toString());
		assertEquals("New York", ((TextView) aListView.getAdapter().getView(1, null, aListView).findViewById(R.id.menu_screen_2_header)).getText().toString());
	}

	/** with the server down the list offers a retry, without cancel on the start page */
	@Test
	public void serverDownOffersARetry() throws Exception {
		GuideServer.stop();
		final OtherTravelGuidesActivity aList = (OtherTravelGuidesActivity) open("menu_screen_more_destinations", null);
		// On failure the worker shows a dialog and sets no adapter, so the wait is for the dialog.
		await(() -> ShadowAlertDialog.getLatestAlertDialog() != null);
		AlertDialog aDialog = ShadowAlertDialog.getLatestAlertDialog();
		assertEquals(app().getString(R.string.connection_problem_destinations_list), shadowOf(aDialog).getMessage().toString());
		// Only the positive retry button is visible; leaving the list is not offered.
		assertFalse(aDialog.getButton(DialogInterface.BUTTON_NEGATIVE).getVisibility() == View.VISIBLE);

		// The server is back before the click, so the retry's request succeeds and all three
		// guides appear.
		GuideServer.start();
		aDialog.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
		await(() -> aList.getListView().getAdapter() != null);
		assertEquals(3, aList.getListView().getCount());
	}

	/** on a tablet the list and a guide's detail open as dialogs */
	@Test
	@Config(qualifiers = "sw720dp-land")
	public void tabletOpensListAndDetailAsDialogs() throws Exception {
		final OtherTravelGuidesActivity aList = (OtherTravelGuidesActivity) open("menu_screen_more_destinations", null);
		// The cast still succeeds, so the dialog class chosen on sw720dp extends
		// OtherTravelGuidesActivity.
		assertEquals(OtherTravelGuidesActivity_Dialog.class, aList.getClass());
		final ListView aListView = aList.getListView();
		await(() -> aListView.getAdapter() != null);
		int aRow = row(aListView, "California");
		aListView.performItemClick(null, aRow, aRow);
		// The detail is checked by its class name only and is not built.
		assertEquals(DestinationDetailActivity_Dialog.class.getName(), shadowOf(aList).getNextStartedActivity().getComponent().getClassName());
	}
}
