/*
 * Checks the rate-this-app screen. Its Intent comes from DisplayController for the service menu's
 * "menu_screen_rate" item, and the activity is built from that Intent. Answering yes must start a
 * view of the store page and finish the activity.
 */
package com.wellatix.android.guide;

import android.app.AlertDialog;
import android.content.Intent;

import com.wellatix.android.guide.tlc.DisplayController;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowLooper;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

@RunWith(RobolectricTestRunner.class)
public class RateThisAppTest {

	/** "rate this app" asks; yes opens this app's store page and closes the question */
	@Test
	public void yesOpensTheStorePage() throws Exception {
		Intent aIntent = DisplayController.handle(RuntimeEnvironment.getApplication(), ServiceItems.item("menu_screen_rate"));
		RateThisApp aActivity = Robolectric.buildActivity(RateThisApp.class, aIntent).setup().get();

		// The question is an AlertDialog shown during setup, so the latest alert dialog is the one
		// to answer.
		ShadowAlertDialog.getLatestAlertDialog().getButton(AlertDialog.BUTTON_POSITIVE).performClick();
		// Idling the main looper runs whatever the click posted before the started Intent and the
		// finishing state are read.
		ShadowLooper.idleMainLooper();

		Intent aStore = shadowOf(aActivity).getNextStartedActivity();
		assertEquals(Intent.ACTION_VIEW, aStore.getAction());
		assertEquals("market://details?id=com.wellatix.android.guide.florida", aStore.getDataString());
		assertTrue(aActivity.isFinishing());
	}
}
