/*
 * Differs from osmdroid's PathOverlay only in the stroke: the colour is the caller's, and the line
 * is drawn 4 px wide.
 */
package com.wellatix.android.guide.map.offmaps;

import android.content.Context;

import org.osmdroid.views.overlay.PathOverlay;

/**
 * The guide's route as a line on the offline map.
 */
public class RoutePathOverlay extends PathOverlay {

	public RoutePathOverlay(int pColor, Context pContext) {
		super(pColor, pContext);
		getPaint().setStrokeWidth(4.0f);
	}
}
