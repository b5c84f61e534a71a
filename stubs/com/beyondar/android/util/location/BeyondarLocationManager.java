// Stand-in for BeyondAR's BeyondarLocationManager (com.beyondar.android.util.location.BeyondarLocationManager):
// passes the GPS and network fixes of the given LocationManager on to the registered worlds.
package com.beyondar.android.util.location;

import android.location.Location;
import android.location.LocationListener;
import android.location.LocationManager;
import android.os.Bundle;

import com.beyondar.android.world.World;

import java.util.ArrayList;
import java.util.List;

public class BeyondarLocationManager {

	private static LocationManager sLocationManager;
	private static final List<World> sWorlds = new ArrayList<World>();

	private static final LocationListener sListener = new LocationListener() {
		@Override
		public void onLocationChanged(Location pLocation) {
			for (World aWorld : sWorlds) {
				aWorld.setLocation(pLocation);
			}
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
	};

	public static void setLocationManager(LocationManager pLocationManager) {
		sLocationManager = pLocationManager;
	}

	public static void addWorldLocationUpdate(World pWorld) {
		if (!sWorlds.contains(pWorld)) {
			sWorlds.add(pWorld);
		}
	}

	/** starts the updates; does nothing while no LocationManager is set */
	public static void enable() {
		if (sLocationManager == null) {
			return;
		}
		if (sLocationManager.isProviderEnabled(LocationManager.GPS_PROVIDER)) {
			sLocationManager.requestLocationUpdates(LocationManager.GPS_PROVIDER, 0, 0, sListener);
		}
		if (sLocationManager.isProviderEnabled(LocationManager.NETWORK_PROVIDER)) {
			sLocationManager.requestLocationUpdates(LocationManager.NETWORK_PROVIDER, 0, 0, sListener);
		}
	}

	public static void disable() {
		if (sLocationManager != null) {
			sLocationManager.removeUpdates(sListener);
		}
	}
}
