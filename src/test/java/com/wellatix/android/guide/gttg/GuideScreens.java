/*
 * Static helpers that the area E screen tests import. open builds a TravelItem and routes it
 * through DisplayController.handle; start and next turn Intents into created, started and resumed
 * activities through Robolectric. download starts PackageDownloadActivity with the
 * manual_contentcode extra. await drives the main looper while worker threads run, and row finds a
 * list row by its cat.
 */
package com.wellatix.android.guide.gttg;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.view.View;
import android.widget.ListView;

import com.wellatix.android.guide.PackageDownloadActivity;
import com.wellatix.android.guide.R;
import com.wellatix.android.guide.tlc.DisplayController;
import com.wellatix.android.guide.tlc.TravelItem;

import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowLooper;

import java.util.concurrent.Callable;

import static org.junit.Assert.fail;
import static org.robolectric.Shadows.shadowOf;

/**
 * For the tests of area E: screens opened the way the router opens them, guides loaded the way the
 * detail page loads them, and waiting for the screens' worker threads.
 */
class GuideScreens {

	static Context app() {
		// Every helper and test reads files and properties through this one application context.
		return RuntimeEnvironment.getApplication();
	}

	/** the screen DisplayController opens for a menu item of that screen type and content */
	static Activity open(String pScreentype, String pContent) throws Exception {
		TravelItem aItem = new TravelItem();
		aItem.setHeadline(pScreentype);
		aItem.setScreentype(pScreentype);
		aItem.setContent(pContent);
		// handle returns the Intent the router would start; start then builds the activity it
		// names.
		return start(DisplayController.handle(app(), aItem));
	}

	static Activity start(Intent pIntent) throws Exception {
		// The class is looked up by the component's name, so an implicit Intent, whose component
		// is null, throws NullPointerException here; setup runs create, start and resume.
		return Robolectric.buildActivity(Class.forName(pIntent.getComponent().getClassName()).asSubclass(Activity.class), pIntent).setup().get();
	}

	/** the screen the activity started last, opened */
	static Activity next(Activity pActivity) throws Exception {
		// If the activity started nothing, the shadow returns null and start fails with
		// NullPointerException.
		return start(shadowOf(pActivity).getNextStartedActivity());
	}

	/** loads a guide as the detail page's "load travel content" button does, until it is done */
	static PackageDownloadActivity download(String pContentCode) throws Exception {
		Intent aIntent = new Intent(app(), PackageDownloadActivity.class).putExtra("manual_contentcode", pContentCode);
		final PackageDownloadActivity aDownload = Robolectric.buildActivity(PackageDownloadActivity.class, aIntent).setup().get();
		// Success finishes the activity and failure shows the retry button; waiting for either
		// covers both paths, and await fails after 10 s if neither happens.
		await(() -> aDownload.isFinishing() || aDownload.findViewById(R.id.package_download_retry).getVisibility() == View.VISIBLE);
		return aDownload;
	}

	/** the position of the list row whose item has that cat */
	static int row(ListView pListView, String pCat) {
		for (int i = 0; i < pListView.getCount(); i++) {
			Object aItem = pListView.getItemAtPosition(i);
			// Null items, such as header rows, are skipped; any other item is cast to TravelItem
			// and throws ClassCastException if it is anything else.
			if (aItem != null && pCat.equals(((TravelItem) aItem).getCat())) {
				return i;
			}
		}
		throw new AssertionError("no row " + pCat);
	}

	/** runs the main looper until the condition holds, at most 10 s */
	static void await(Callable<Boolean> pCondition) throws Exception {
		long aEnd = System.currentTimeMillis() + 10000;
		// The condition is checked before the first sleep, so a condition that already holds
		// returns at once.
		while (!pCondition.call()) {
			if (System.currentTimeMillis() > aEnd) {
				fail("timed out");
			}
			// The sleep gives the worker thread time; idling the main looper then runs what it
			// posted, such as setting the adapter, on the test thread.
			Thread.sleep(20);
			ShadowLooper.idleMainLooper();
		}
	}
}
