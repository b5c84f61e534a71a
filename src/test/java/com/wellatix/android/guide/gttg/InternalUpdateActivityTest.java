/*
 * Checks the update screen opened as menu_screen_update, which asks the local server about the
 * installed guide and the app and shows one status line for each. check opens the screen and waits
 * until the status leaves its checking text; status reads that text. Whether a loaded guide counts
 * as current depends on the load time stored in its FILE_DESTINATIONS_EXISTS record.
 */
package com.wellatix.android.guide.gttg;

import android.content.Intent;
import android.view.View;
import android.widget.TextView;

import com.wellatix.android.guide.PackageDownloadActivity;
import com.wellatix.android.guide.R;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.io.File;
import java.io.FileWriter;

import localserver.GuideServer;

import static com.wellatix.android.guide.gttg.GuideScreens.*;
import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

@RunWith(RobolectricTestRunner.class)
public class InternalUpdateActivityTest {

	@Before
	public void startServer() throws Exception {
		GuideServer.start();
	}

	@After
	public void stopServer() {
		GuideServer.stop();
	}

	/** the server's answer for the installed guide and app, as the update screen shows it */
	private static InternalUpdateActivity check() throws Exception {
		final InternalUpdateActivity aUpdate = (InternalUpdateActivity) open("menu_screen_update", null);
		final TextView aStatus = (TextView) aUpdate.findViewById(R.id.update_status);
		// The status holds update_checking while the request runs; any other text means an answer
		// or an error has arrived.
		await(() -> !aStatus.getText().toString().equals(app().getString(R.string.update_checking)));
		return aUpdate;
	}

	private static String status(InternalUpdateActivity pUpdate) {
		return ((TextView) pUpdate.findViewById(R.id.update_status)).getText().toString();
	}

	/**
	 * the bundled guide is not on the server, a newer app is; a loaded guide is current until its
	 * package is newer than the time it was loaded, then it is offered again
	 */
	@Test
	public void tellsWhetherGuideAndAppAreCurrent() throws Exception {
		InternalUpdateActivity aUpdate = check();
		assertEquals("Update check", ((TextView) aUpdate.findViewById(R.id.update_headline)).getText().toString());
		// The app line is update_app_newer formatted with "1.1", the version the local server
		// reports, and it stays the same in every case; only the guide line changes.
		String aAppNewer = app().getString(R.string.update_app_newer, "1.1");
		assertEquals(app().getString(R.string.update_guide_unknown) + "\n" + aAppNewer, status(aUpdate));
		// With the guide unknown to the server there is nothing to load, so the load button stays
		// hidden.
		assertEquals(View.GONE, aUpdate.findViewById(R.id.update_load).getVisibility());

		download("0_2401");
		// Right after the download the record holds the current time, so the guide counts as
		// current.
		assertEquals(app().getString(R.string.update_guide_current) + "\n" + aAppNewer, status(check()));

		// Rewriting the record with headline 1000 sets the load time to 1000 ms after the epoch,
		// older than the server's package, so the guide turns newer.
		FileWriter aWriter = new FileWriter(new File(app().getFilesDir(), "0_2401/" + TTG_App.FILE_DESTINATIONS_EXISTS));
		aWriter.write("cat=New York\ncontentcode=0_2401\ncode=2401\nheadline=1000\n");
		aWriter.close();
		aUpdate = check();
		assertEquals(app().getString(R.string.update_guide_newer) + "\n" + aAppNewer, status(aUpdate));
		// The load button starts the same download screen the detail page uses, with the installed
		// guide's code.
		aUpdate.findViewById(R.id.update_load).performClick();
		Intent aIntent = shadowOf(aUpdate).getNextStartedActivity();
		assertEquals(PackageDownloadActivity.class.getName(), aIntent.getComponent().getClassName());
		assertEquals("0_2401", aIntent.getStringExtra("manual_contentcode"));
	}

	/** with the server down the check offers a retry */
	@Test
	public void serverDownOffersARetry() throws Exception {
		GuideServer.stop();
		InternalUpdateActivity aUpdate = check();
		// The connection text replaces both status lines, and the retry button is shown instead.
		assertEquals(app().getString(R.string.update_connection_problem), status(aUpdate));
		assertEquals(View.VISIBLE, aUpdate.findViewById(R.id.update_retry).getVisibility());
	}
}
