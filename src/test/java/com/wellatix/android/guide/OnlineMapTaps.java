/*
 * Provides static helpers for tests of screens with a Google map. map() waits until the
 * MapFragment at R.id.mapview hands over its GoogleMap. pin() finds a marker by title, tap() taps
 * its screen position, and balloon() climbs from the balloon's title view to the map view's direct
 * child. openBalloon chains these three. setLocation puts a last known GPS fix into the location
 * manager for screens that read it.
 */
package com.wellatix.android.guide;

import android.app.Activity;
import android.graphics.Point;
import android.location.Location;
import android.location.LocationManager;
import android.os.Looper;
import android.os.SystemClock;
import android.view.MotionEvent;
import android.view.View;

import com.google.android.gms.maps.GoogleMap;
import com.google.android.gms.maps.MapFragment;
import com.google.android.gms.maps.model.LatLng;
import com.google.android.gms.maps.model.Marker;

import org.robolectric.RuntimeEnvironment;

import static org.junit.Assert.fail;
import static org.robolectric.Shadows.shadowOf;

/**
 * What the online map tests do as a user: wait for the screens' loading threads, read the pins of
 * the map stand-in, tap the map and the balloon, set the device's location.
 */
final class OnlineMapTaps {

	interface Condition {
		boolean holds();
	}

	/** runs the main looper until the condition holds (the screens load on threads) */
	static void waitFor(Condition pCondition) throws InterruptedException {
		// Runs at most 300 rounds of looper idle plus a 10 ms sleep, about 3 s of sleeping, before
		// failing the test.
		for (int i = 0; i < 300; i++) {
			shadowOf(Looper.getMainLooper()).idle();
			if (pCondition.holds()) {
				return;
			}
			Thread.sleep(10);
		}
		fail("timed out");
	}

	/** the pin with this title, null when there is none (or it is in a cluster) */
	static Marker pin(GoogleMap pMap, String pTitle) {
		// Linear search that returns the first marker whose title matches exactly.
		for (Marker aMarker : pMap.getMarkers()) {
			if (pTitle.equals(aMarker.getTitle())) {
				return aMarker;
			}
		}
		return null;
	}

	/** a finger tap on the map view at the position (on a pin: just above its tip) */
	static void tap(View pMapView, GoogleMap pMap, LatLng pPosition) {
		// Converts the position to screen pixels through the map's projection, then taps 4 px
		// above it, with down and up 50 ms apart at the same point.
		Point aPoint = pMap.getProjection().toScreenLocation(pPosition);
		long aTime = SystemClock.uptimeMillis();
		pMapView.dispatchTouchEvent(MotionEvent.obtain(aTime, aTime, MotionEvent.ACTION_DOWN, aPoint.x, aPoint.y - 4, 0));
		pMapView.dispatchTouchEvent(MotionEvent.obtain(aTime, aTime + 50, MotionEvent.ACTION_UP, aPoint.x, aPoint.y - 4, 0));
		// Only one idle follows the tap, with no wait for a double-tap timeout.
		shadowOf(Looper.getMainLooper()).idle();
	}

	/** the open balloon (the map's child holding balloon_item_title), null when none is open */
	static View balloon(View pMapView) {
		View aView = pMapView.findViewById(R.id.balloon_item_title);
		// Climbs the parents until the one whose parent is the map view. The result is null when
		// no title view is found.
		while (aView != null && aView.getParent() != pMapView) {
			aView = (View) aView.getParent();
		}
		return aView;
	}

	static void setLocation(double pLatitude, double pLongitude) {
		LocationManager aManager = (LocationManager) RuntimeEnvironment.getApplication().getSystemService(android.content.Context.LOCATION_SERVICE);
		Location aLocation = new Location(LocationManager.GPS_PROVIDER);
		aLocation.setLatitude(pLatitude);
		aLocation.setLongitude(pLongitude);
		// The fix is stamped with the current time.
		aLocation.setTime(System.currentTimeMillis());
		// The provider is enabled and only its last known location is set. No updates are pushed,
		// so only code that reads the last known location sees the fix.
		shadowOf(aManager).setProviderEnabled(LocationManager.GPS_PROVIDER, true);
		shadowOf(aManager).setLastKnownLocation(LocationManager.GPS_PROVIDER, aLocation);
	}

	/** the map of a screen whose MapFragment sits at R.id.mapview, once it is ready */
	static GoogleMap map(Activity pActivity) throws InterruptedException {
		// A one-element array lets the callback lambda store the map, which waitFor then polls.
		final GoogleMap[] aMap = new GoogleMap[1];
		((MapFragment) pActivity.getFragmentManager().findFragmentById(R.id.mapview)).getMapAsync(pMap -> aMap[0] = pMap);
		waitFor(() -> aMap[0] != null);
		return aMap[0];
	}

	/** taps the pin with this title, then its balloon */
	static void openBalloon(Activity pActivity, GoogleMap pMap, String pTitle) {
		View aMapView = pActivity.getFragmentManager().findFragmentById(R.id.mapview).getView();
		// pin() returns null for a missing or clustered title, and balloon() returns null when no
		// balloon opened, so either case ends in a NullPointerException here.
		tap(aMapView, pMap, pin(pMap, pTitle).getPosition());
		balloon(aMapView).performClick();
	}
}
