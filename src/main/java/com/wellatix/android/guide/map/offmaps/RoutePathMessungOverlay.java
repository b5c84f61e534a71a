package com.wellatix.android.guide.map.offmaps;

import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.Path;
import android.graphics.Point;
import android.graphics.Rect;
import android.util.Log;

import com.wellatix.android.guide.MessungActivityOffline;

import java.util.ArrayList;

import org.osmdroid.DefaultResourceProxyImpl;
import org.osmdroid.ResourceProxy;
import org.osmdroid.util.BoundingBoxE6;
import org.osmdroid.util.GeoPoint;
import org.osmdroid.views.MapView;
import org.osmdroid.views.Projection;
import org.osmdroid.views.overlay.Overlay;

public class RoutePathMessungOverlay extends Overlay {

	protected Bitmap mMarkerStart, mMarkerEnd;

	protected Paint mPaint = new Paint();

	private final Path mPath = new Path();
	private final Point mTempPoint1 = new Point();
	private final Point mTempPoint2 = new Point();
	private final Rect mLineBounds = new Rect();

	/** Contains projected points. */
	private ArrayList<Point> mPoints;

	private ArrayList<GeoPoint> mGeoPoints;

	/**
	 * Index up to which the points in mPoints have already been handled by
	 * the precompute loop in draw().
	 */
	private int mPointsPrecomputed;

	GeoPoint pTouch, pStart, pEnd;
	int startIndex = -1, endIndex = -1;
	float currentDistance = 0;
	boolean newPoint = false;
	MessungActivityOffline parentActivity;

	int messungTmpLength = 0;
	public static int STATUS_SET_START = 1;
	public static int STATUS_SET_END = 2;
	boolean recalculate = false;
	
	public boolean isRecalculate() {
		return recalculate;
	}

	public void setRecalculate(boolean recalculate) {
		this.recalculate = recalculate;
	}

	int status = 0;

	/**
	 * @param pColor
	 *            the color of the PathOverlay
	 */
	public RoutePathMessungOverlay(final int pColor,
			final ResourceProxy pResourceProxy) {
		super(pResourceProxy);
		mPaint.setColor(pColor);
		mPaint.setStrokeWidth(4.0f);
		mPaint.setStyle(Paint.Style.STROKE);

		this.clearPath();
	}

	public RoutePathMessungOverlay(final int pColor,
			final MessungActivityOffline activity) {
		this(pColor, new DefaultResourceProxyImpl(activity));
		parentActivity = activity;
	}

	public void setMarkerStart(final Bitmap pMarker) {
		mMarkerStart = pMarker;
	}

	public void setMarkerEnd(final Bitmap pMarker) {
		mMarkerEnd = pMarker;
	}

	public void setMessungPointTouch(GeoPoint p) {
		pTouch = p;
		// Status 0 means no measurement is active; touches then do not trigger a search.
		if (status != 0)
			newPoint = true;
	}

	/**
	 * currentDistance is left as is; draw resets it only when a marker is drawn.
	 */
	public void resetMessung() {
		pStart = null;
		pEnd = null;
		status = 0;
		startIndex = -1;
		endIndex = -1;
		messungTmpLength = 0;
		newPoint = false;
	}

	public void setMessungStatus(int status) {
		this.status = status;
	}

	public int getStatus() {
		return this.status;
	}

	public void setColor(final int pColor) {
		mPaint.setColor(pColor);
	}

	public void setAlpha(final int alpha) {
		mPaint.setAlpha(alpha);
	}

	/** @return the paint used to draw the path onto the canvas. */
	public Paint getPaint() {
		return mPaint;
	}

	/**
	 * Set a different paint instead of the default paint.
	 * 
	 * @param pPaint
	 */
	public void setPaint(final Paint pPaint) {
		if (pPaint == null) {
			throw new IllegalArgumentException("pPaint argument cannot be null");
		}
		this.mPaint = pPaint;
	}

	public void clearPath() {
		this.mPoints = new ArrayList<Point>();
		this.mGeoPoints = new ArrayList<GeoPoint>();

		this.mPointsPrecomputed = 0;
	}

	public void addPoint(final GeoPoint pt) {
		addPoint(pt.getLatitudeE6(), pt.getLongitudeE6());
		mGeoPoints.add(pt);
	}

	public void addPoint(final int aLatitudeE6, final int aLongitudeE6) {
		// Stored as x = latitude, y = longitude, in E6 units. Only the GeoPoint overload also
		// fills mGeoPoints, which draw and calculatePath read at the same index, so both lists
		// must stay the same length.
		this.mPoints.add(new Point(aLatitudeE6, aLongitudeE6));
	}

	public int getNumberOfPoints() {
		return this.mPoints.size();
	}

	@Override
	protected void draw(final Canvas pCanvas, final MapView pMapView,
			final boolean pShadow) {
		if (pShadow == true) {
			return;
		}
		final int size = this.mPoints.size();

		if (size < 2) {
			// nothing to paint
			return;
		}

		final Projection pj = pMapView.getProjection();

		// project new points (stored as latE6, lonE6) to the intermediate projection, as
		// osmdroid's PathOverlay does
		while (this.mPointsPrecomputed < size) {
			final Point pt = this.mPoints.get(this.mPointsPrecomputed);
			pj.toProjectedPixels(pt.x, pt.y, pt);
			this.mPointsPrecomputed++;
		}

		Point lastPoint = null;
		Point thisPoint = null;
		// screen pixels of the last drawn point and of the current one; null until the path has
		// started (again) after points outside the screen
		Point lastScreenPoint = null;
		Point thisScreenPoint;

		{
			// the screen as a rectangle in the intermediate projection, so points are compared
			// before they are converted to screen pixels
			final BoundingBoxE6 boundingBox = pj.getBoundingBox();
			final Point topLeft = pj.toProjectedPixels(boundingBox.getLatNorthE6(),
					boundingBox.getLonWestE6(), null);
			final Point bottomRight = pj.toProjectedPixels(boundingBox.getLatSouthE6(),
					boundingBox.getLonEastE6(), null);
			final Rect screenRect = new Rect(topLeft.x, topLeft.y, bottomRight.x, bottomRight.y);

			this.mPath.rewind();
			lastPoint = this.mPoints.get(size - 1); // last point
			mLineBounds.set(lastPoint.x, lastPoint.y, lastPoint.x, lastPoint.y);
			for (int i = size - 2; i >= 0; i--) {					
				
				thisPoint = this.mPoints.get(i);
				GeoPoint tmpGeoPoint = mGeoPoints.get(i);
				mLineBounds.union(thisPoint.x, thisPoint.y);

				// mLineBounds grows over skipped points, so a segment that crosses the screen with
				// both ends outside it is still drawn.
				if (!Rect.intersects(screenRect, mLineBounds)) {
					// skip this line, move to next point
					lastPoint = thisPoint;
					lastScreenPoint = null;
				} else {
					// the segment starts at the last point, which was not drawn when the previous
					// segment lay outside the screen
					if (lastScreenPoint == null) {
						lastScreenPoint = pj.toPixelsFromProjected(lastPoint, this.mTempPoint1);
						this.mPath.moveTo(lastScreenPoint.x, lastScreenPoint.y);
					}
					thisScreenPoint = pj.toPixelsFromProjected(thisPoint, this.mTempPoint2);

					// distance to the last drawn point, in screen pixels
					final long longDist = Math.abs(thisScreenPoint.x - lastScreenPoint.x)
							+ Math.abs(thisScreenPoint.y - lastScreenPoint.y);

					// A Manhattan distance of at most 1 drops the point; lastPoint stays, so the
					// next point is measured from the last drawn one.
					if (longDist <= 1) {
						// too close to the previous point, nothing to do
					} else {
						this.mPath.lineTo(thisScreenPoint.x, thisScreenPoint.y);

						// Only points that get a path segment are candidates for the touched start
						// or end point, so a touch near a skipped or merged point snaps to the
						// nearest drawn one.
						if (newPoint && status == STATUS_SET_START) {
							calculateStartDistance(pTouch, tmpGeoPoint, i);
						} else if (newPoint && status == STATUS_SET_END) {
							calculateEndDistance(pTouch, tmpGeoPoint, i);
						}
						lastPoint = thisPoint;
						lastScreenPoint.x = thisScreenPoint.x;
						lastScreenPoint.y = thisScreenPoint.y;
						mLineBounds.set(lastPoint.x, lastPoint.y, lastPoint.x,
								lastPoint.y);
					}	
				}
			}
			pCanvas.drawPath(this.mPath, this.mPaint);

		}

		// draw marker start
		if (pStart != null && mMarkerStart != null) {
			Point screenCoords = new Point();
			pMapView.getProjection()
					.toPixels(pStart, screenCoords);

			// Centered horizontally with its bottom edge on the point; a 32x48 marker at (100,
			// 200) is drawn at (84, 152).
			pCanvas.drawBitmap(this.mMarkerStart, screenCoords.x
					- (mMarkerStart.getWidth() / 2), screenCoords.y
					- mMarkerStart.getHeight(), null);

			// Setting this back to 0 lets the next nearest-point search start fresh instead of
			// comparing against an old minimum.
			currentDistance = 0;

		}

		// draw marker end
		if (pEnd != null && mMarkerEnd != null) {

			Point screenCoords = new Point();
			pMapView.getProjection()
					.toPixels(pEnd, screenCoords);

			pCanvas.drawBitmap(mMarkerEnd, screenCoords.x
					- (mMarkerEnd.getWidth() / 2), screenCoords.y
					- mMarkerEnd.getHeight(), null);

			currentDistance = 0;

		}

		// only computes the Path if we pass the parent activity
		if (parentActivity != null && newPoint ) {
			// Cleared before calculatePath, so its cancellation check only reacts to a touch that
			// arrives while it runs.
			newPoint = false;
			calculatePath();
			parentActivity.updateStatus();
		}

	}

	private synchronized void calculatePath() {
		Log.d("Messung", "calculateDistance calculatePath()");
		if (startIndex != -1 && endIndex != -1) {
			Log.d("Messung", "calculateDistance calculatePath() " + startIndex
					+ "-" + endIndex);
			int size = this.mPoints.size();
			GeoPoint tmpGeoPoint = null;
			messungTmpLength = 0;
			for (int i = size - 2; i >= 0; i--) {
				GeoPoint thisPoint = mGeoPoints.get(i);
				// A touch arriving during the loop cancels the sum and leaves 0; the next draw
				// recomputes it.
				if (newPoint) {
					messungTmpLength = 0;
					return;
				}
				// tmpGeoPoint is point i+1 here, so index i stands for the segment i+1 -> i: the
				// segments between start and end are those of min <= i < max (start 2 and end 5
				// sum 3->2, 4->3 and 5->4). The range works for either order of start and end;
				// start 5 and end 2 sum the same indices as start 2 and end 5.
				if ((startIndex < endIndex && i >= startIndex && i < endIndex)
						|| (startIndex > endIndex && i >= endIndex && i < startIndex)) {

					if (tmpGeoPoint != null) {
						messungTmpLength += calculateDistance(tmpGeoPoint,
								thisPoint);
					}
				}
				tmpGeoPoint = thisPoint;
			}
		}

		Log.d("Messung", "calculateDistance calculatePath() messungTmpLength "
				+ messungTmpLength);
	}

	private int calculateDistance(GeoPoint pA, GeoPoint pB) {
		// Truncated to whole meters, so each segment loses its fraction before summing.
		int aDistance = (int) pA.distanceTo(pB);

		return aDistance;
	}

	private double calculateEndDistance(GeoPoint pTouch, GeoPoint routePoint,
			int index) {
		double aDistance = pTouch.distanceTo(routePoint);
		// currentDistance 0 means no candidate yet in this pass: the first point is taken, and
		// later ones only if their rounded distance is strictly smaller. Example: 120.4, 80.6 and
		// 95.0 m keep the 81 m point.
		if (currentDistance == 0) {
			currentDistance = Math.round(aDistance);
			pEnd = routePoint;
			endIndex = index;
		} else {
			if (Math.round(aDistance) < currentDistance) {
				currentDistance = Math.round(aDistance);
				pEnd = routePoint;
				endIndex = index;
			}
		}
		return Math.round(aDistance);
	}

	private double calculateStartDistance(GeoPoint pTouch, GeoPoint routePoint,
			int index) {
		double aDistance = pTouch.distanceTo(routePoint);
		if (currentDistance == 0) {
			currentDistance = Math.round(aDistance);
			pStart = routePoint;
			startIndex = index;
		} else {
			if (Math.round(aDistance) < currentDistance) {
				currentDistance = Math.round(aDistance);
				pStart = routePoint;
				startIndex = index;
			}
		}
		return Math.round(aDistance);
	}

	public GeoPoint getpStart() {
		return pStart;
	}

	public void setpStart(GeoPoint pStart) {
		this.pStart = pStart;
	}

	public GeoPoint getpEnd() {
		return pEnd;
	}

	public void setpEnd(GeoPoint pEnd) {
		this.pEnd = pEnd;
	}

	/**
	 * Returns the sum from the last completed calculatePath, or 0 after a reset or a cancelled
	 * pass.
	 */
	public int getRouteDistance() {
		Log.d("Messung", "calculateDistance messungTmpLength: "
				+ messungTmpLength);
		return messungTmpLength;

	}

}
