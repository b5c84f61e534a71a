/*
 * setRadarView links the view back to this plugin. setup, onWorldChanged and setMaxDistance all
 * end in refresh, which redraws the view once one is set. The range stays 0 metres until
 * setMaxDistance is called.
 */
package com.wellatix.android.guide.ar;

import android.content.Context;

import com.beyondar.android.plugin.WorldPlugin;
import com.beyondar.android.world.World;

/**
 * Connects a World with a {@link RadarView}: it holds the world and the radar's range and redraws
 * the radar whenever one of them changes.
 */
public class RadarWorldPlugin implements WorldPlugin {

	private World mWorld;
	private RadarView mRadarView;
	/** the radar's range in metres */
	private double mMaxDistance;

	public RadarWorldPlugin(Context pContext) {
	}

	@Override
	public void setup(World pWorld) {
		mWorld = pWorld;
		refresh();
	}

	@Override
	public void onWorldChanged() {
		refresh();
	}

	public void setRadarView(RadarView pRadarView) {
		mRadarView = pRadarView;
		// The back-link lets the view read the world and the range in onDraw.
		mRadarView.setRadarPlugin(this);
		refresh();
	}

	/** objects farther than this (metres) are left off the radar */
	public void setMaxDistance(double pMaxDistance) {
		mMaxDistance = pMaxDistance;
		refresh();
	}

	public double getMaxDistance() {
		return mMaxDistance;
	}

	public World getWorld() {
		return mWorld;
	}

	private void refresh() {
		if (mRadarView != null) {
			mRadarView.invalidate();
		}
	}
}
