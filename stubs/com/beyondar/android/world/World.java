// Stand-in for BeyondAR's World (com.beyondar.android.world.World): holds the objects, the user's position and the plugins.
package com.beyondar.android.world;

import android.content.Context;
import android.location.Location;

import com.beyondar.android.plugin.WorldPlugin;

import java.util.ArrayList;
import java.util.List;

public class World {

	private final List<BeyondarObject> mObjects = new ArrayList<BeyondarObject>();
	private final List<WorldPlugin> mPlugins = new ArrayList<WorldPlugin>();
	private double mLatitude;
	private double mLongitude;

	public World(Context pContext) {
	}

	public void addBeyondarObject(BeyondarObject pObject) {
		mObjects.add(pObject);
		changed();
	}

	public List<BeyondarObject> getBeyondarObjectList() {
		return mObjects;
	}

	public void clearWorld() {
		mObjects.clear();
		changed();
	}

	public void addPlugin(WorldPlugin pPlugin) {
		mPlugins.add(pPlugin);
		pPlugin.setup(this);
	}

	/** a null location is ignored, as the library does */
	public void setLocation(Location pLocation) {
		if (pLocation != null) {
			setGeoPosition(pLocation.getLatitude(), pLocation.getLongitude());
		}
	}

	public void setGeoPosition(double pLatitude, double pLongitude) {
		mLatitude = pLatitude;
		mLongitude = pLongitude;
		changed();
	}

	public double getLatitude() {
		return mLatitude;
	}

	public double getLongitude() {
		return mLongitude;
	}

	/** distance in metres from the world's position to the object */
	public float distanceTo(GeoObject pObject) {
		float[] aResult = new float[2];
		Location.distanceBetween(mLatitude, mLongitude, pObject.getLatitude(), pObject.getLongitude(), aResult);
		return aResult[0];
	}

	/** initial bearing in degrees (-180..180, 0 = north) from the world's position to the object */
	public float bearingTo(GeoObject pObject) {
		float[] aResult = new float[2];
		Location.distanceBetween(mLatitude, mLongitude, pObject.getLatitude(), pObject.getLongitude(), aResult);
		return aResult[1];
	}

	private void changed() {
		for (WorldPlugin aPlugin : mPlugins) {
			aPlugin.onWorldChanged();
		}
	}
}
