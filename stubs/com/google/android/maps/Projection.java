// Stand-in for the Google Maps v1 add-on (com.google.android.maps.Projection): plain type; only dead code uses v1.
package com.google.android.maps;

import android.graphics.Point;

public class Projection {

	/** the stand-in draws no map: every point is at the origin */
	public Point toPixels(GeoPoint pPoint, Point pOut) {
		Point aPoint = pOut != null ? pOut : new Point();
		aPoint.set(0, 0);
		return aPoint;
	}
}
