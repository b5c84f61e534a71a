/*
 * Static helpers that fill in items' distances from a location and turn metres into display text.
 */
package com.wellatix.android.guide.helper;

import android.location.Location;

import com.wellatix.android.guide.tlc.TravelItem;

import java.util.List;
import java.util.Locale;

/**
 * Distances between the user and the items.
 */
public class LocationHelper {

	/**
	 * fills each located item's distance in metres from the given location
	 */
	public static void calculateDistance(List<TravelItem> pItems, Location pLocation) {
		if (pItems == null || pLocation == null) {
			return;
		}
		// One result array serves every item; distanceBetween writes the distance into element 0
		// and, with no more room, skips the bearings.
		float[] aResult = new float[1];
		for (TravelItem aItem : pItems) {
			if (aItem != null && aItem.hasLocation()) {
				Location.distanceBetween(pLocation.getLatitude(), pLocation.getLongitude(),
						aItem.getLatitude(), aItem.getLongitude(), aResult);
				// Rounded to whole metres. Items without a location, and all items when the list
				// or the location is null, keep their old distance.
				aItem.setDistanceInMetre(Math.round(aResult[0]));
			}
		}
	}

	/**
	 * "850 m" below one kilometre, else "12.3 km"
	 */
	public static String formatMeters(float pMeters) {
		if (pMeters < 1000) {
			return Math.round(pMeters) + " m";
		}
		// Locale.US keeps a decimal point in any device language: 12345 m gives "12.3 km", 999.6 m
		// gives "1000 m".
		return String.format(Locale.US, "%.1f km", pMeters / 1000);
	}
}
