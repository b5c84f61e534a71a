/*
 * Checks the distance sorting of AbstractLocationAwareAdapter over three Florida places, and the
 * ad adapter that wraps it. Each test builds the adapter over the shared mItems through an
 * anonymous subclass whose getView returns an empty View. Locations are fed to the shadow
 * LocationManager either as the last known fix before init or as an update after
 * enableLocationUpdates. The assertions read mItems itself, so the adapter must reorder the list
 * it was given.
 */
package com.wellatix.android.guide.menuadapter;

import android.content.Context;
import android.database.DataSetObserver;
import android.location.Location;
import android.location.LocationManager;
import android.view.View;
import android.view.ViewGroup;

import com.wellatix.android.guide.tlc.TravelItem;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowLooper;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

@RunWith(RobolectricTestRunner.class)
public class AbstractLocationAwareAdapterTest {

	private Context mContext;
	private LocationManager mLocationManager;
	private List<TravelItem> mItems;

	@Before
	public void setUp() {
		mContext = RuntimeEnvironment.getApplication();
		mLocationManager = (LocationManager) mContext.getSystemService(Context.LOCATION_SERVICE);
		// The GPS provider is enabled so the shadow reports it as available to init and to
		// location updates.
		shadowOf(mLocationManager).setProviderEnabled(LocationManager.GPS_PROVIDER, true);
		// Arrays.asList alone is fixed size, and the remove in the ad test would throw
		// UnsupportedOperationException on it.
		mItems = new ArrayList<TravelItem>(Arrays.asList(
				item("Orlando", 28.5384, -81.3789),
				item("Key West", 24.5551, -81.7800),
				item("Miami", 25.7617, -80.1918)));
	}

	@Test
	public void initSortsTheGivenListByDistanceFromTheLastKnownFix() {
		AbstractLocationAwareAdapter aAdapter = adapter(mItems);
		aAdapter.setSortByDistance(true);
		// The fix is set before init, which reads the last known location.
		shadowOf(mLocationManager).setLastKnownLocation(LocationManager.GPS_PROVIDER, location(25.7907, -80.1300)); // Miami Beach

		aAdapter.init(mLocationManager);

		// Worked distances from the Miami Beach fix: Miami about 7 km, Key West about 215 km,
		// Orlando about 329 km, hence this order.
		assertEquals(Arrays.asList("Miami", "Key West", "Orlando"), headlines(mItems));
		assertEquals("Miami", aAdapter.getItem(0).getHeadline());
		// The distance text has one decimal and km; the patterns accept 6 or 7 and any 3xx to
		// absorb rounding.
		assertTrue(aAdapter.getItem(0).getDistanceFormatted().matches("[67]\\.\\d km"));
		assertTrue(aAdapter.getItem(2).getDistanceFormatted().matches("3\\d\\d\\.\\d km"));
	}

	@Test
	public void locationUpdatesResortAfterEnable() {
		AbstractLocationAwareAdapter aAdapter = adapter(mItems);
		aAdapter.setSortByDistance(true);
		// No last known fix is set in this test, so the order checked later comes from the
		// simulated update.
		aAdapter.init(mLocationManager);
		aAdapter.enableLocationUpdates();

		// From this point Orlando is about 24 km away, Miami about 325 km and Key West about 430
		// km, so Orlando moves to the front.
		shadowOf(mLocationManager).simulateLocation(location(28.4177, -81.5812)); // Walt Disney World
		// Idling the main looper runs whatever the update posted before the order is read.
		ShadowLooper.idleMainLooper();

		assertEquals(Arrays.asList("Orlando", "Miami", "Key West"), headlines(mItems));
	}

	@Test
	public void adAdapterReadsTheWrappedAdapterLive() {
		AbstractLocationAwareAdapter aWrapped = adapter(mItems);
		// The ad adapter gets resource 0 and no list of its own; count and items are read through
		// the wrapped adapter.
		AdAdapterForAbstractLocationAwareAdapter aAdAdapter = new AdAdapterForAbstractLocationAwareAdapter(mContext, 0, null, aWrapped);
		// The counter is a one-element array because the anonymous observer can only change a
		// captured variable's contents.
		final int[] aChanges = {0};
		aAdAdapter.registerDataSetObserver(new DataSetObserver() {
			@Override
			public void onChanged() {
				aChanges[0]++;
			}
		});

		// Removing through the wrapped adapter must show up in the ad adapter's count right away,
		// and its observers must be told exactly once.
		aWrapped.remove(aWrapped.getItem(0));

		assertEquals(2, aAdAdapter.getCount());
		// assertSame proves the ad adapter returns the wrapped adapter's own objects, not copies.
		assertSame(aWrapped.getItem(1), aAdAdapter.getItem(1));
		assertEquals(1, aChanges[0]);
	}

	private AbstractLocationAwareAdapter adapter(List<TravelItem> pItems) {
		return new AbstractLocationAwareAdapter(mContext, 0, pItems) {
			@Override
			public View getView(int pPosition, View pConvertView, ViewGroup pParent) {
				// The views are never inspected here; only the order and count of items matter.
				return new View(getContext());
			}
		};
	}

	private static TravelItem item(String pHeadline, double pLatitude, double pLongitude) {
		TravelItem aItem = new TravelItem();
		aItem.setHeadline(pHeadline);
		aItem.setLatitude(pLatitude);
		aItem.setLongitude(pLongitude);
		return aItem;
	}

	private static Location location(double pLatitude, double pLongitude) {
		Location aLocation = new Location(LocationManager.GPS_PROVIDER);
		aLocation.setLatitude(pLatitude);
		aLocation.setLongitude(pLongitude);
		aLocation.setTime(System.currentTimeMillis());
		return aLocation;
	}

	private static List<String> headlines(List<TravelItem> pItems) {
		List<String> aHeadlines = new ArrayList<String>();
		for (TravelItem aItem : pItems) {
			aHeadlines.add(aItem.getHeadline());
		}
		return aHeadlines;
	}
}
