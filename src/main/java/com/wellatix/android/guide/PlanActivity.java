/*
 * Shows a plan image that the user can pan and zoom. onCreate loads the bitmap and sets up two
 * gesture detectors, and onTouch feeds every event to both. Scroll and zoom both go through
 * startMatrix first. On the first gesture it copies the fitted image's matrix into mMatrix and
 * switches the view to matrix scaling; after that, each gesture changes mMatrix and sets it on the
 * view again.
 */
package com.wellatix.android.guide;

import android.app.Activity;
import android.graphics.Matrix;
import android.os.Bundle;
import android.view.GestureDetector;
import android.view.MotionEvent;
import android.view.ScaleGestureDetector;
import android.view.View;
import android.widget.ImageView;

import com.wellatix.android.guide.helper.ResourceLoader;
import com.wellatix.android.guide.tlc.TravelItem;

/**
 * A plan: the image of the item (extra "tlc.travelitem"), a bundled drawable or else the guide's
 * file filesDir/&lt;contentcode&gt;/&lt;image&gt;.jpg. It fits the screen at first; pinching or a
 * double tap zooms it, dragging moves it.
 */
public class PlanActivity extends Activity implements View.OnTouchListener {

	private ImageView mImageView;
	/**
	 * The single matrix that all gestures add to; it holds the image's current scale and offset.
	 */
	private final Matrix mMatrix = new Matrix();
	private ScaleGestureDetector mScaleDetector;
	private GestureDetector mGestureDetector;

	@Override
	public void onCreate(Bundle pSavedInstanceState) {
		super.onCreate(pSavedInstanceState);
		setContentView(R.layout.plan);

		TravelItem aTravelItem = (TravelItem) getIntent().getSerializableExtra(BundleId.TLC_ITEM);
		setTitle(aTravelItem.getHeadline());

		String aImageName = aTravelItem.getImage();
		if (!aImageName.contains(".")) {
			// A name without a dot gets ".jpg": "plan_1" becomes "plan_1.jpg", while "plan.png" is
			// kept as it is.
			aImageName += ".jpg";
		}
		mImageView = (ImageView) findViewById(R.id.plan_image);
		mImageView.setImageBitmap(ResourceLoader.getBitmap(aImageName, this));
		mImageView.setOnTouchListener(this);

		mScaleDetector = new ScaleGestureDetector(this, new ScaleGestureDetector.SimpleOnScaleGestureListener() {
			@Override
			public boolean onScale(ScaleGestureDetector pDetector) {
				zoom(pDetector.getScaleFactor(), pDetector.getFocusX(), pDetector.getFocusY());
				return true;
			}
		});
		mGestureDetector = new GestureDetector(this, new GestureDetector.SimpleOnGestureListener() {
			@Override
			public boolean onScroll(MotionEvent pFirst, MotionEvent pEvent, float pDistanceX, float pDistanceY) {
				startMatrix();
				// The scroll distances are the old position minus the new one, so they are negated
				// to move the image with the finger.
				mMatrix.postTranslate(-pDistanceX, -pDistanceY);
				mImageView.setImageMatrix(mMatrix);
				return true;
			}

			@Override
			public boolean onDoubleTap(MotionEvent pEvent) {
				// A double tap doubles the scale around the tapped point.
				zoom(2f, pEvent.getX(), pEvent.getY());
				return true;
			}
		});
	}

	@Override
	public boolean onTouch(View pView, MotionEvent pEvent) {
		mScaleDetector.onTouchEvent(pEvent);
		mGestureDetector.onTouchEvent(pEvent);
		// Returning true keeps the rest of the gesture's events coming to this view.
		return true;
	}

	void zoom(float pFactor, float pFocusX, float pFocusY) {
		startMatrix();
		mMatrix.postScale(pFactor, pFactor, pFocusX, pFocusY);
		mImageView.setImageMatrix(mMatrix);
	}

	/**
	 * the first gesture takes over the fitted image's matrix, later ones change it
	 */
	private void startMatrix() {
		if (mImageView.getScaleType() != ImageView.ScaleType.MATRIX) {
			// Without copying the fitted matrix first, the switch to MATRIX would show the image
			// at its raw size and position, and it would jump.
			mMatrix.set(mImageView.getImageMatrix());
			mImageView.setScaleType(ImageView.ScaleType.MATRIX);
		}
	}
}
