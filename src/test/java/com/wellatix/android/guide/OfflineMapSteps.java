/*
 * Provides the static steps the offline map tests call in order. install() opens the offline
 * settings screen from the explore menu, starts the download and blocks in waitFor until the
 * download button is enabled again. withoutTitle changes a screen's registered theme and must run
 * before that screen is built. draw() and tap() then work on a laid-out map view: draw lets the
 * overlays do their work, and tap turns a geo point into screen pixels through the current
 * projection.
 */
package com.wellatix.android.guide;

import android.app.Activity;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.content.pm.PackageManager;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Point;
import android.os.Looper;
import android.os.SystemClock;
import android.view.MotionEvent;
import android.view.ViewConfiguration;
import android.widget.TextView;

import com.wellatix.android.guide.tlc.DisplayController;
import com.wellatix.android.guide.tlc.TravelContentRepository;
import com.wellatix.android.guide.tlc.TravelItem;

import org.osmdroid.api.IGeoPoint;
import org.osmdroid.views.MapView;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;

import java.time.Duration;

import static org.junit.Assert.fail;
import static org.robolectric.Shadows.shadowOf;

/**
 * What the offline map tests do as a user: open a menu entry, get the offline map from the
 * settings screen, wait for the screens' threads, draw the map (which groups the pins), tap it.
 */
final class OfflineMapSteps {

	/**
	 * A predicate that waitFor polls after each run of the main looper.
	 */
	interface Condition {
		boolean holds();
	}

	/** runs the main looper until the condition holds (the screens load on threads) */
	static void waitFor(Condition pCondition) throws InterruptedException {
		// Runs at most 500 rounds of looper idle plus a 10 ms sleep, about 5 s of sleeping, and
		// fails the test if the condition never holds.
		for (int i = 0; i < 500; i++) {
			// idle() runs the work posted to the main thread, such as results posted back from
			// background threads, before the condition is checked.
			shadowOf(Looper.getMainLooper()).idle();
			if (pCondition.holds()) {
				return;
			}
			Thread.sleep(10);
		}
		fail("timed out");
	}

	/** the entry of explore.tlc with this screentype */
	static TravelItem exploreEntry(String pScreentype) throws Exception {
		// Returns the first explore.tlc item whose screentype matches exactly, and throws
		// AssertionError if none does.
		for (TravelItem aItem : TravelContentRepository.readContent(RuntimeEnvironment.getApplication(), "explore.tlc").getTravelItems()) {
			if (pScreentype.equals(aItem.getScreentype())) {
				return aItem;
			}
		}
		throw new AssertionError("no " + pScreentype + " in explore.tlc");
	}

	/** "Offline maps" from the explore menu, then its download; the server must run */
	static ActivityController<OfflineSettingsActivity> install() throws Exception {
		Context aContext = RuntimeEnvironment.getApplication();
		Intent aIntent = DisplayController.handle(aContext, exploreEntry("menu_screen_routeme_off"));
		final ActivityController<OfflineSettingsActivity> aController = Robolectric.buildActivity(OfflineSettingsActivity.class, aIntent).setup();
		// The download goes to the local guide server, which must already be running.
		aController.get().findViewById(R.id.offline_download).performClick();
		// Returns only once the download button is enabled again. If it never is, waitFor fails
		// the test.
		waitFor(new Condition() {
			public boolean holds() {
				return aController.get().findViewById(R.id.offline_download).isEnabled();
			}
		});
		return aController;
	}

	/** the screen's window without a title (action) bar, as the hide_title setting "yes" makes it */
	static void withoutTitle(Class<? extends Activity> pScreen) throws Exception {
		PackageManager aPackages = RuntimeEnvironment.getApplication().getPackageManager();
		// Replaces the theme on the registered ActivityInfo. The activity reads its theme when it
		// is created, so this must run before it is built.
		ActivityInfo aInfo = aPackages.getActivityInfo(new ComponentName(RuntimeEnvironment.getApplication(), pScreen), 0);
		aInfo.theme = android.R.style.Theme_Material_Light_NoActionBar;
		shadowOf(aPackages).addOrUpdateActivity(aInfo);
	}

	static String text(android.app.Activity pActivity, int pId) {
		return ((TextView) pActivity.findViewById(pId)).getText().toString();
	}

	/** draws the map as the screen would (overlays group, snap and compute while drawing) */
	static void draw(MapView pMapView) {
		// Draws into an offscreen ARGB bitmap the size of the view. Bitmap.createBitmap throws on
		// a zero width or height, so the view must already be laid out, as setup() does.
		pMapView.draw(new Canvas(Bitmap.createBitmap(pMapView.getWidth(), pMapView.getHeight(), Bitmap.Config.ARGB_8888)));
	}

	/** a finger tap on the map, pAbove pixels above the point (a pin stands on its point) */
	static void tap(MapView pMapView, IGeoPoint pPoint, int pAbove) {
		// The projection comes from the map's current state, so the map should have been drawn
		// before tapping.
		Point aPoint = pMapView.getProjection().toPixels(pPoint, null);
		long aTime = SystemClock.uptimeMillis();
		// The down and up events share one point and are 50 ms apart, so they form a plain tap.
		pMapView.dispatchTouchEvent(MotionEvent.obtain(aTime, aTime, MotionEvent.ACTION_DOWN, aPoint.x, aPoint.y - pAbove, 0));
		pMapView.dispatchTouchEvent(MotionEvent.obtain(aTime, aTime + 50, MotionEvent.ACTION_UP, aPoint.x, aPoint.y - pAbove, 0));
		// Time advances past the double-tap timeout plus 100 ms, so a gesture detector waiting for
		// a possible second tap settles on a single tap before this returns.
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(ViewConfiguration.getDoubleTapTimeout() + 100));
	}
}
