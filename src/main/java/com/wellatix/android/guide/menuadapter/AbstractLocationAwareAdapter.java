/*
 * Ties a list adapter to the LocationManager. init stores the manager and applies the newest last
 * known fix, and enable/disableLocationUpdates register and remove this adapter as listener. Each
 * fix runs updateDistances, which may reorder the shared item list in place, then posts
 * notifyDataSetChanged to the UI thread. init has to come before enable, since enable does nothing
 * while the manager is null, and everything is skipped when mEnabled is false.
 */
package com.wellatix.android.guide.menuadapter;

import android.app.Activity;
import android.content.Context;
import android.location.Location;
import android.location.LocationListener;
import android.location.LocationManager;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.util.Log;
import android.widget.ArrayAdapter;

import com.wellatix.android.guide.ImageActivity;
import com.wellatix.android.guide.helper.LocationHelper;
import com.wellatix.android.guide.tlc.TravelItem;

import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.List;

/**
 * Base of the menu list adapters. It keeps the given list itself and, while enabled, fills each
 * item's distance from the last known fix and from location updates (optionally sorted by
 * distance). The callback activity gets updateTitle(Location) when it is an ImageActivity.
 */
public abstract class AbstractLocationAwareAdapter extends ArrayAdapter<TravelItem> implements LocationListener {

	/** Minimum time (ms) and distance (m) between two location updates. */
	private static final long UPDATE_MIN_TIME = 30000;
	private static final float UPDATE_MIN_DISTANCE = 25;

	/** Master switch for the location work; subclasses without distances set it to false. */
	protected boolean mEnabled = true;

	/** true once the distances have been computed from a fix */
	protected boolean mShowDistance;

	protected boolean highlightFirstItem;

	/**
	 * The very list handed to ArrayAdapter, so sorting it in place reorders the rows without a
	 * copy.
	 */
	private final List<TravelItem> mTravelItems;

	private Activity mCallback;

	private LocationManager mLocationManager;

	private boolean mSortByDistance;

	public AbstractLocationAwareAdapter(Context pContext, int pTextViewResourceId, List<TravelItem> pObjects) {
		// A null list is replaced by an empty one before super sees it, so the adapter and
		// mTravelItems share one non-null list.
		this(pObjects != null ? pObjects : new ArrayList<TravelItem>(), pContext, pTextViewResourceId);
	}

	/**
	 * The private constructor lets the same, possibly replaced, list reach both super and the
	 * field, since no local can be made before the super call.
	 */
	private AbstractLocationAwareAdapter(List<TravelItem> pObjects, Context pContext, int pTextViewResourceId) {
		super(pContext, pTextViewResourceId, pObjects);
		mTravelItems = pObjects;
	}

	/**
	 * The activity that gets the location callbacks (updateTitle) and runs the UI updates; may
	 * stay null.
	 */
	public void setCallback(Activity pCallback) {
		mCallback = pCallback;
	}

	public void setSortByDistance(boolean pSortByDistance) {
		mSortByDistance = pSortByDistance;
	}

	public List<TravelItem> getmTravelItems() {
		return mTravelItems;
	}

	/**
	 * Fills the distances from the best last known fix (sorted at once if sort-by-distance is set)
	 * and remembers the manager for enable/disableLocationUpdates. May run on any thread.
	 */
	public void init(LocationManager pLocationManager) {
		// When disabled the manager is not stored, so enable and disable stay no-ops.
		if (!mEnabled) {
			return;
		}
		mLocationManager = pLocationManager;
		Location aLocation = getLastKnownLocation();
		if (aLocation != null) {
			updateDistances(aLocation);
			// Posted through notifyOnUiThread because init may run on a worker thread.
			notifyOnUiThread();
		}
	}

	/**
	 * Listens for location updates on the main looper; nothing before init or when disabled.
	 */
	public void enableLocationUpdates() {
		if (!mEnabled || mLocationManager == null) {
			return;
		}
		try {
			// getProviders(true) lists only enabled providers; each gets its own request, limited
			// by UPDATE_MIN_TIME and UPDATE_MIN_DISTANCE.
			for (String aProvider : mLocationManager.getProviders(true)) {
				// Callbacks arrive on the main looper, so onLocationChanged runs on the UI thread.
				mLocationManager.requestLocationUpdates(aProvider, UPDATE_MIN_TIME, UPDATE_MIN_DISTANCE, this, Looper.getMainLooper());
			}
		} catch (SecurityException e) {
			Log.w(AbstractLocationAwareAdapter.class.getName(), "no location permission", e);
		}
	}

	public void disableLocationUpdates() {
		if (!mEnabled || mLocationManager == null) {
			return;
		}
		// removeUpdates drops this listener's registrations for all providers at once.
		mLocationManager.removeUpdates(this);
	}

	@Override
	public void onLocationChanged(Location pLocation) {
		updateDistances(pLocation);
		// Any other callback, or none, skips the title update.
		if (mCallback instanceof ImageActivity) {
			((ImageActivity) mCallback).updateTitle(pLocation);
		}
		notifyOnUiThread();
	}

	@Override
	public void onStatusChanged(String pProvider, int pStatus, Bundle pExtras) {
	}

	@Override
	public void onProviderEnabled(String pProvider) {
	}

	@Override
	public void onProviderDisabled(String pProvider) {
	}

	/**
	 * the newest last known fix of the enabled providers, or null
	 */
	private Location getLastKnownLocation() {
		Location aBest = null;
		try {
			for (String aProvider : mLocationManager.getProviders(true)) {
				Location aLocation = mLocationManager.getLastKnownLocation(aProvider);
				// Newest by fix time, not by accuracy: a GPS fix from an hour ago loses to a
				// network fix from a minute ago.
				if (aLocation != null && (aBest == null || aLocation.getTime() > aBest.getTime())) {
					aBest = aLocation;
				}
			}
		} catch (SecurityException e) {
			Log.w(AbstractLocationAwareAdapter.class.getName(), "no location permission", e);
		}
		// null when no provider is enabled, none has a fix, or permission is missing before any
		// fix was found.
		return aBest;
	}

	private void updateDistances(Location pLocation) {
		LocationHelper.calculateDistance(mTravelItems, pLocation);
		if (mSortByDistance) {
			// Sorts nearest first, in place, on whatever thread delivered the fix.
			Collections.sort(mTravelItems, new Comparator<TravelItem>() {
				@Override
				public int compare(TravelItem pLeft, TravelItem pRight) {
					return pLeft.getDistanceInMetre().compareTo(pRight.getDistanceInMetre());
				}
			});
		}
		// Set by the first fix, from init or an update, and not reset here.
		mShowDistance = true;
	}

	private void notifyOnUiThread() {
		Runnable aNotify = new Runnable() {
			@Override
			public void run() {
				notifyDataSetChanged();
			}
		};
		// runOnUiThread runs the refresh at once when already on the UI thread; without an
		// activity, a main-looper Handler posts it instead.
		if (mCallback != null) {
			mCallback.runOnUiThread(aNotify);
		} else {
			new Handler(Looper.getMainLooper()).post(aNotify);
		}
	}
}
