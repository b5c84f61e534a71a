/*
 * Drives the guide-download path end to end under Robolectric against the local GuideServer, which
 * each test starts before and stops after. The first test goes from the more-destinations list
 * through the detail screen to PackageDownloadActivity. It then checks the unpacked files, the
 * emptied temporary zip folder, the stored properties, the saved record of the loaded guide and
 * the reload Intent to SplashActivity. The second test covers the two failure texts: a code the
 * server has no package for, and no server at all. GuideScreens opens the screens and pumps the
 * main looper until their worker threads finish.
 */
package com.wellatix.android.guide.gttg;

import android.content.Intent;
import android.widget.Button;
import android.widget.ListView;
import android.widget.TextView;

import com.wellatix.android.guide.PackageDownloadActivity;
import com.wellatix.android.guide.R;
import com.wellatix.android.guide.SplashActivity;
import com.wellatix.android.guide.tlc.TravelContentRepository;
import com.wellatix.android.guide.tlc.TravelItem;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.io.File;

import localserver.GuideServer;

import static com.wellatix.android.guide.gttg.GuideScreens.*;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

@RunWith(RobolectricTestRunner.class)
public class DestinationDetailActivityTest {

	/**
	 * The server must run before any screen asks it for data; without it the list never fills and
	 * every download ends in the connection text.
	 */
	@Before
	public void startServer() throws Exception {
		GuideServer.start();
	}

	@After
	public void stopServer() {
		GuideServer.stop();
	}

	/**
	 * a listed guide's detail loads its package into filesDir/0_2401/, records it and switches
	 * the app to it
	 */
	@Test
	public void loadsTheGuideAndSwitchesToIt() throws Exception {
		OtherTravelGuidesActivity aList = (OtherTravelGuidesActivity) open("menu_screen_more_destinations", null);
		final ListView aListView = aList.getListView();
		// A worker thread fills the list, so its rows cannot be searched until the adapter is set.
		await(() -> aListView.getAdapter() != null);
		int aRow = row(aListView, "New York");
		// No row view is passed; position and id are both the row index, which is what the list's
		// click listener receives.
		aListView.performItemClick(null, aRow, aRow);
		// The click only records the started Intent on the shadow; next builds and resumes that
		// detail screen for real.
		DestinationDetailActivity aDetail = (DestinationDetailActivity) next(aList);
		assertEquals("The city that never sleeps", ((TextView) aDetail.findViewById(R.id.contentdetailheader)).getText().toString());

		Button aLoad = (Button) aDetail.findViewById(R.id.contentdetailfooterwebsite);
		// Before the guide is loaded, the footer button carries the load text, and its click is
		// what starts the download.
		assertEquals(app().getString(R.string.load_travel_content), aLoad.getText().toString());
		aLoad.performClick();
		Intent aIntent = shadowOf(aDetail).getNextStartedActivity();
		assertEquals(PackageDownloadActivity.class.getName(), aIntent.getComponent().getClassName());
		assertEquals("0_2401", aIntent.getStringExtra("manual_contentcode"));

		// download waits until the activity either finishes or shows its retry button; finishing
		// is the success case checked next.
		PackageDownloadActivity aDownload = download("0_2401");
		assertTrue(aDownload.isFinishing());
		assertTrue(new File(app().getFilesDir(), "0_2401/ny_sights.tlc").isFile());
		assertTrue(new File(app().getFilesDir(), "0_2401/tn_statue_of_liberty.jpg").isFile());
		// File.list returns null for a missing directory, so this line also requires ZIP_DIR_TMP
		// to exist after the download, and to be left empty.
		assertEquals(0, new File(app().getFilesDir(), TTG_App.ZIP_DIR_TMP).list().length);
		assertEquals("0_2401", TTG_App.loadProp(app(), TTG_App.PROP_CONTENTCODE));
		assertEquals("New York", TTG_App.loadProp(app(), TTG_App.PROP_DEST_NAME));
		// The first record in FILE_DESTINATIONS_EXISTS describes the guide just loaded: cat holds
		// its name, contentcode the full code and code the number part.
		TravelItem aSaved = TravelContentRepository.readContent(app(), TTG_App.FILE_DESTINATIONS_EXISTS).getTravelItems().get(0);
		assertEquals("New York|0_2401|2401", aSaved.getCat() + "|" + aSaved.getContentcode() + "|" + aSaved.getCode());
		// The record's headline holds the load time in milliseconds, so it must parse as a long
		// and lie less than a minute before now.
		assertTrue(System.currentTimeMillis() - Long.parseLong(aSaved.getHeadline()) < 60000);
		// A finished download restarts the app through SplashActivity, with the reload_app text as
		// the Reload extra.
		Intent aReload = shadowOf(aDownload).getNextStartedActivity();
		assertEquals(SplashActivity.class.getName(), aReload.getComponent().getClassName());
		assertEquals(app().getString(R.string.reload_app), aReload.getStringExtra("Reload"));
		// main_menu_travel.tlc is now read from the switched guide, which puts New York first.
		assertEquals("New York", TravelContentRepository.readContent(app(), "main_menu_travel.tlc").getTravelItems().get(0).getHeadline());
	}

	/** a code the server has no package for, and the server down, end in a message and a retry */
	@Test
	public void unknownGuideAndServerDownOfferARetry() throws Exception {
		// The unknown code leaves the content code property at "0", so no switch was recorded.
		PackageDownloadActivity aDownload = download("0_9999");
		assertEquals(app().getString(R.string.package_not_available), ((TextView) aDownload.findViewById(R.id.package_download_text)).getText().toString());
		assertEquals("0", TTG_App.loadProp(app(), TTG_App.PROP_CONTENTCODE));

		// Stopping the server inside the test turns the next download into a connection failure
		// rather than a missing package.
		GuideServer.stop();
		aDownload = download("0_2401");
		assertEquals(app().getString(R.string.package_connection_problem), ((TextView) aDownload.findViewById(R.id.package_download_text)).getText().toString());
		// A failed download must not leave a guide folder that looks loaded.
		assertTrue(!new File(app().getFilesDir(), "0_2401/main.tlc").exists());
	}
}
