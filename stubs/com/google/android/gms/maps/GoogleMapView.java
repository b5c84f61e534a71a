// Stand-in for Google Maps v2: the plain view behind MapFragment and SupportMapFragment; draws the markers, shows the balloon, takes taps.
package com.google.android.gms.maps;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.Point;
import android.graphics.RectF;
import android.view.GestureDetector;
import android.view.MotionEvent;
import android.view.View;
import android.widget.FrameLayout;

import com.google.android.gms.maps.model.Marker;
import com.google.android.gms.maps.model.MarkerOptions;

import java.util.List;

class GoogleMapView extends FrameLayout {

	private final GoogleMap mMap;
	private final Paint mPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
	private final GestureDetector mGestures;
	private View mInfoWindow;

	GoogleMapView(Context pContext, GoogleMap pMap) {
		super(pContext);
		mMap = pMap;
		setWillNotDraw(false);
		setBackgroundColor(0xFFE8E4D8);
		// Only taps, double taps and drags are read here; pinch zoom, rotation and tilt, which
		// Google Maps supports, do nothing.
		mGestures = new GestureDetector(pContext, new GestureDetector.SimpleOnGestureListener() {
			@Override
			public boolean onDown(MotionEvent pEvent) {
				return true;
			}

			@Override
			public boolean onSingleTapUp(MotionEvent pEvent) {
				mMap.onTap((int) pEvent.getX(), (int) pEvent.getY());
				return true;
			}

			@Override
			public boolean onDoubleTap(MotionEvent pEvent) {
				mMap.zoomIn((int) pEvent.getX(), (int) pEvent.getY());
				return true;
			}

			@Override
			public boolean onScroll(MotionEvent pFirst, MotionEvent pEvent, float pDx, float pDy) {
				mMap.pan(pDx, pDy);
				return true;
			}
		});
	}

	@Override
	protected void onAttachedToWindow() {
		super.onAttachedToWindow();
		mMap.attach(this);
	}

	@Override
	protected void onDetachedFromWindow() {
		mMap.detach(this);
		super.onDetachedFromWindow();
	}

	@Override
	protected void onSizeChanged(int pWidth, int pHeight, int pOldWidth, int pOldHeight) {
		super.onSizeChanged(pWidth, pHeight, pOldWidth, pOldHeight);
		if (pWidth > 0 && pHeight > 0) {
			mMap.attach(this);
			mMap.onSized();
		}
	}

	@Override
	public boolean onTouchEvent(MotionEvent pEvent) {
		return mGestures.onTouchEvent(pEvent);
	}

	void showInfoWindow(View pWindow) {
		if (mInfoWindow != null) {
			removeView(mInfoWindow);
		}
		mInfoWindow = pWindow;
		if (pWindow != null) {
			if (pWindow.getParent() != null) {
				((android.view.ViewGroup) pWindow.getParent()).removeView(pWindow);
			}
			// The balloon is added as a live child view that can take touches, unlike Google Maps,
			// which draws the info window as a still image.
			addView(pWindow, new LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT));
		}
	}

	@Override
	protected void onLayout(boolean pChanged, int pLeft, int pTop, int pRight, int pBottom) {
		super.onLayout(pChanged, pLeft, pTop, pRight, pBottom);
		Marker aMarker = mMap.getInfoWindowMarker();
		if (mInfoWindow != null && aMarker != null) {
			// the balloon sits above the marker's icon
			RectF aIcon = iconRect(aMarker);
			int aWidth = mInfoWindow.getMeasuredWidth(), aHeight = mInfoWindow.getMeasuredHeight();
			int aLeft = (int) (aIcon.centerX() - aWidth / 2f), aTop = (int) (aIcon.top - aHeight);
			mInfoWindow.layout(aLeft, aTop, aLeft + aWidth, aTop + aHeight);
		}
	}

	@Override
	protected void onDraw(Canvas pCanvas) {
		super.onDraw(pCanvas);
		for (Marker aMarker : mMap.getMarkers()) {
			RectF aRect = iconRect(aMarker);
			Bitmap aIcon = icon(aMarker);
			if (aIcon != null) {
				pCanvas.drawBitmap(aIcon, null, aRect, mPaint);
			} else {
				// A marker without an icon is a red dot here, not the default pin of Google Maps.
				mPaint.setColor(0xFFD03020);
				pCanvas.drawOval(aRect, mPaint);
			}
		}
	}

	/** the topmost marker whose icon holds the point */
	Marker markerAt(int pX, int pY, List<Marker> pMarkers) {
		for (int i = pMarkers.size() - 1; i >= 0; i--) {
			if (iconRect(pMarkers.get(i)).contains(pX, pY)) {
				return pMarkers.get(i);
			}
		}
		return null;
	}

	private RectF iconRect(Marker pMarker) {
		Point aPoint = mMap.getProjection().toScreenLocation(pMarker.getPosition());
		MarkerOptions aOptions = pMarker.getOptions();
		Bitmap aIcon = icon(pMarker);
		float aDensity = getResources().getDisplayMetrics().density;
		float aWidth = aIcon != null ? aIcon.getWidth() : 16 * aDensity;
		float aHeight = aIcon != null ? aIcon.getHeight() : 16 * aDensity;
		float aLeft = aPoint.x - aOptions.getAnchorU() * aWidth, aTop = aPoint.y - aOptions.getAnchorV() * aHeight;
		return new RectF(aLeft, aTop, aLeft + aWidth, aTop + aHeight);
	}

	private Bitmap icon(Marker pMarker) {
		return pMarker.getOptions().getIcon() == null ? null : pMarker.getOptions().getIcon().getBitmap(getResources());
	}
}
