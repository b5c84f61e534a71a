/*
 * Shared static helpers for the screen tests. They look up a bundled item by headline, build
 * whatever activity an Intent names, follow the Intent an activity has just started, poll the main
 * looper for background results, and gather visible texts. Together, start and next let a test
 * walk from screen to screen without naming classes.
 */
package com.wellatix.android.guide;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.wellatix.android.guide.tlc.TravelContentRepository;
import com.wellatix.android.guide.tlc.TravelItem;

import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowLooper;

import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.Callable;

import static org.junit.Assert.fail;
import static org.robolectric.Shadows.shadowOf;

/**
 * For the tests of area B: bundled items, screens opened from their Intents, waiting for worker
 * threads, the texts a view shows.
 */
class Screens {

	static Context app() {
		return RuntimeEnvironment.getApplication();
	}

	/** the item of that headline in a bundled content file */
	static TravelItem item(String pFile, String pHeadline) throws Exception {
		for (TravelItem aItem : TravelContentRepository.readContent(app(), pFile).getTravelItems()) {
			if (pHeadline.equals(aItem.getHeadline())) {
				return aItem;
			}
		}
		// An AssertionError naming the headline and the file stops the test here, instead of
		// returning null for the caller to trip over.
		throw new AssertionError("no " + pHeadline + " in " + pFile);
	}

	static Activity start(Intent pIntent) throws Exception {
		// The class is read from the Intent's component, so the Intent must be explicit.
		// asSubclass fails at once if that class is not an Activity.
		return Robolectric.buildActivity(Class.forName(pIntent.getComponent().getClassName()).asSubclass(Activity.class), pIntent).setup().get();
	}

	/** the screen the activity started last, opened */
	static Activity next(Activity pActivity) throws Exception {
		// Idling first lets posted work run, so the start is recorded before its Intent is taken.
		ShadowLooper.idleMainLooper();
		return start(shadowOf(pActivity).getNextStartedActivity());
	}

	/** runs the main looper until the condition holds, at most 10 s */
	static void await(Callable<Boolean> pCondition) throws Exception {
		// Each round idles the main looper so posted results land, then checks the condition. The
		// deadline is checked only after the condition, so a condition that becomes true at the
		// last moment still passes. The 20 ms sleep gives worker threads time between rounds.
		long aEnd = System.currentTimeMillis() + 10000;
		while (true) {
			ShadowLooper.idleMainLooper();
			if (pCondition.call()) {
				return;
			}
			if (System.currentTimeMillis() > aEnd) {
				fail("timed out");
			}
			Thread.sleep(20);
		}
	}

	/** the texts of the visible text views in the view */
	static List<String> texts(View pView) {
		List<String> aTexts = new ArrayList<String>();
		// An invisible view adds nothing, and neither do its children, because the recursion stops
		// here.
		if (pView.getVisibility() != View.VISIBLE) {
			return aTexts;
		}
		if (pView instanceof TextView && ((TextView) pView).getText().length() > 0) {
			aTexts.add(((TextView) pView).getText().toString());
		}
		// The loop condition doubles as the ViewGroup check, so plain views skip the loop. Texts
		// come out depth first in child order.
		for (int i = 0; pView instanceof ViewGroup && i < ((ViewGroup) pView).getChildCount(); i++) {
			aTexts.addAll(texts(((ViewGroup) pView).getChildAt(i)));
		}
		return aTexts;
	}
}
