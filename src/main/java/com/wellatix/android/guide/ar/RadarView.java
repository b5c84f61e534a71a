/*
 * Draws the radar: a translucent disc with rings at half and full range, then one red dot per
 * object within range. RadarWorldPlugin supplies both the world and the range and invalidates this
 * view when either changes. Before a plugin is set, only the disc is drawn. Overlapping dots are
 * pushed sideways by mCorrectionFactor, which stays 0 until set, meaning no shift.
 */
package com.wellatix.android.guide.ar;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.PointF;
import android.util.AttributeSet;
import android.view.View;

import com.beyondar.android.world.BeyondarObject;
import com.beyondar.android.world.GeoObject;
import com.beyondar.android.world.World;

import java.util.ArrayList;
import java.util.List;

/**
 * A round radar with north up: each object of the plugin's world within the plugin's max
 * distance is a dot at its bearing, as far from the centre as it is from the user relative to
 * the max distance. The activity turns the whole view with the device.
 */
public class RadarView extends View {

	private static final float DOT_RADIUS_DP = 3f;

	private RadarWorldPlugin mRadarPlugin;
	/**
	 * Shift of a dot that would cover an earlier one, in hundredths of a dot radius; the dots
	 * move alternately left and right.
	 */
	private int mCorrectionFactor;
	private final float mDotRadius;
	private final Paint mBackgroundPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
	private final Paint mRingPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
	private final Paint mDotPaint = new Paint(Paint.ANTI_ALIAS_FLAG);

	public RadarView(Context pContext) {
		this(pContext, null);
	}

	public RadarView(Context pContext, AttributeSet pAttrs) {
		super(pContext, pAttrs);
		// Dot radius in pixels: 3 dp at a density of 2 gives 6 px.
		mDotRadius = DOT_RADIUS_DP * getResources().getDisplayMetrics().density;
		mBackgroundPaint.setColor(Color.argb(120, 0, 0, 0));
		mRingPaint.setColor(Color.WHITE);
		mRingPaint.setStyle(Paint.Style.STROKE);
		mDotPaint.setColor(Color.RED);
	}

	void setRadarPlugin(RadarWorldPlugin pRadarPlugin) {
		mRadarPlugin = pRadarPlugin;
	}

	public void setCorrectionFactor(int pCorrectionFactor) {
		mCorrectionFactor = pCorrectionFactor;
		invalidate();
	}

	/** the world's objects within the radar's range */
	List<GeoObject> getObjectsInRange() {
		List<GeoObject> aInRange = new ArrayList<GeoObject>();
		if (mRadarPlugin == null || mRadarPlugin.getWorld() == null) {
			return aInRange;
		}
		World aWorld = mRadarPlugin.getWorld();
		for (BeyondarObject aObject : aWorld.getBeyondarObjectList()) {
			// Only GeoObjects have a distance to the world's position; other objects are skipped.
			if (aObject instanceof GeoObject && aWorld.distanceTo((GeoObject) aObject) <= mRadarPlugin.getMaxDistance()) {
				aInRange.add((GeoObject) aObject);
			}
		}
		return aInRange;
	}

	@Override
	protected void onDraw(Canvas pCanvas) {
		float aCenterX = getWidth() / 2f;
		float aCenterY = getHeight() / 2f;
		// The disc fits the smaller side: a 200x300 view gives radius 100 around (100,150).
		float aRadius = Math.min(aCenterX, aCenterY);
		pCanvas.drawCircle(aCenterX, aCenterY, aRadius, mBackgroundPaint);
		pCanvas.drawCircle(aCenterX, aCenterY, aRadius / 2f, mRingPaint);
		// Drawn one pixel inside, so the outer ring's stroke is not cut off at the view's edge.
		pCanvas.drawCircle(aCenterX, aCenterY, aRadius - 1, mRingPaint);
		List<GeoObject> aObjects = getObjectsInRange();
		if (aObjects.isEmpty()) {
			return;
		}
		World aWorld = mRadarPlugin.getWorld();
		// Dots are placed within the radius minus one dot radius, so a dot at full range stays
		// inside the disc.
		float aReach = aRadius - mDotRadius;
		List<PointF> aDrawn = new ArrayList<PointF>();
		for (GeoObject aObject : aObjects) {
			// share runs from 0 at the user to 1 at the radar's range.
			double aShare = aWorld.distanceTo(aObject) / mRadarPlugin.getMaxDistance();
			double aBearing = Math.toRadians(aWorld.bearingTo(aObject));
			float aX = (float) (aCenterX + aReach * aShare * Math.sin(aBearing));
			// Bearing 0 (north) points up, hence the minus on screen y, and 90 (east) points
			// right. With a reach of 94 px, an object due east at half the range lands 47 px right
			// of centre.
			float aY = (float) (aCenterY - aReach * aShare * Math.cos(aBearing));
			// dots that would cover earlier ones are shifted sideways, alternately left and right
			int aCovered = 0;
			for (PointF aPoint : aDrawn) {
				// Two dots overlap when their centres are closer than two radii; the count also
				// checks dots that were already shifted.
				if (Math.hypot(aPoint.x - aX, aPoint.y - aY) < 2 * mDotRadius) {
					aCovered++;
				}
			}
			if (aCovered > 0) {
				int aSide = (aCovered % 2 == 1) ? -1 : 1;
				// Odd counts go left and even counts go right, by (count+1)/2 steps of factor/100
				// dot radii. With factor 100 and a radius of 6 px, counts 1, 2 and 3 shift by -6,
				// +6 and -12 px. Only x moves.
				aX += aSide * ((aCovered + 1) / 2) * mCorrectionFactor / 100f * mDotRadius;
			}
			aDrawn.add(new PointF(aX, aY));
			pCanvas.drawCircle(aX, aY, mDotRadius, mDotPaint);
		}
	}
}
