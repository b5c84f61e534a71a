/*
 * Opens the plan screen from its service menu item and checks that an image is loaded. It then
 * sends two down/up pairs at the same point, 100 ms apart, as a double tap, and expects the image
 * matrix's horizontal scale to double. scale() reads MSCALE_X from the view's image matrix.
 */
package com.wellatix.android.guide;

import android.content.Intent;
import android.graphics.Matrix;
import android.os.SystemClock;
import android.view.MotionEvent;
import android.widget.ImageView;

import com.wellatix.android.guide.tlc.DisplayController;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;

@RunWith(RobolectricTestRunner.class)
public class PlanActivityTest {

	/** the bundled plan is shown and a double tap zooms it twofold */
	@Test
	public void showsThePlanAndZooms() throws Exception {
		Intent aIntent = DisplayController.handle(RuntimeEnvironment.getApplication(), ServiceItems.item("menu_screen_plan"));
		PlanActivity aActivity = Robolectric.buildActivity(PlanActivity.class, aIntent).setup().get();
		ImageView aPlan = (ImageView) aActivity.findViewById(R.id.plan_image);
		assertNotNull(aPlan.getDrawable());
		float aBefore = scale(aPlan);

		long aTime = SystemClock.uptimeMillis();
		aPlan.dispatchTouchEvent(MotionEvent.obtain(aTime, aTime, MotionEvent.ACTION_DOWN, 40, 40, 0));
		aPlan.dispatchTouchEvent(MotionEvent.obtain(aTime, aTime + 50, MotionEvent.ACTION_UP, 40, 40, 0));
		// The second tap starts 100 ms after the first, within the platform's default 300 ms
		// double-tap timeout.
		aPlan.dispatchTouchEvent(MotionEvent.obtain(aTime + 100, aTime + 100, MotionEvent.ACTION_DOWN, 40, 40, 0));
		aPlan.dispatchTouchEvent(MotionEvent.obtain(aTime + 100, aTime + 150, MotionEvent.ACTION_UP, 40, 40, 0));

		// A before-scale of 0.5 must become 1.0 after the double tap, within a tolerance of 0.001.
		assertEquals(2 * aBefore, scale(aPlan), 0.001f);
	}

	/**
	 * Only the X scale is read, so the check covers horizontal zoom alone.
	 */
	private static float scale(ImageView pView) {
		float[] aValues = new float[9];
		pView.getImageMatrix().getValues(aValues);
		return aValues[Matrix.MSCALE_X];
	}
}
