// Stand-in for the Google Maps v1 add-on (com.google.android.maps.Overlay): plain type; only dead code uses v1.
package com.google.android.maps;

import android.graphics.Canvas;
import android.view.MotionEvent;

public abstract class Overlay {

	public void draw(Canvas pCanvas, MapView pMapView, boolean pShadow) {
	}

	public boolean draw(Canvas pCanvas, MapView pMapView, boolean pShadow, long pWhen) {
		draw(pCanvas, pMapView, pShadow);
		return false;
	}

	public boolean onTap(GeoPoint pPoint, MapView pMapView) {
		return false;
	}

	public boolean onTouchEvent(MotionEvent pEvent, MapView pMapView) {
		return false;
	}
}
