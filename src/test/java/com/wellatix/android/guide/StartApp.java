/*
 * Runs the app the way a user would and reports the last screen it reaches. Every activity is
 * built from the intent its predecessor started, so each gets the extras it was sent. The loop
 * then idles so pictures can arrive. Finally the visible texts are printed depth-first and the
 * decor view is drawn into a bitmap. The tall qualifier lets most of the screen fit in one
 * picture, and native graphics make the drawing produce real pixels.
 */
package com.wellatix.android.guide;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowLooper;

import java.io.File;
import java.io.FileOutputStream;

import localserver.GuideServer;

import static org.robolectric.Shadows.shadowOf;

/**
 * The start command (README): starts the local server, opens the launcher as a user would, follows
 * the screens it opens, prints what the last one shows and writes target/start-screen.png.
 * Run with: mvn -q test -Dtest=StartApp
 */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
@Config(qualifiers = "w360dp-h1400dp")
public class StartApp {

	@Test
	public void start() throws Exception {
		GuideServer.start();
		try {
			Activity aActivity = Robolectric.buildActivity(SplashActivity.class).setup().get();
			ShadowLooper.idleMainLooper();
			Intent aNext;
			// Following stops when nothing more is started, when the intent names no component, or
			// when an activity restarts its own class, which would otherwise repeat forever.
			while ((aNext = shadowOf(aActivity).getNextStartedActivity()) != null && aNext.getComponent() != null
					&& !aNext.getComponent().getClassName().equals(aActivity.getClass().getName())) {
				System.out.println("opens " + aNext.getComponent().getClassName());
				aActivity = Robolectric.buildActivity(Class.forName(aNext.getComponent().getClassName()).asSubclass(Activity.class), aNext).setup().get();
				ShadowLooper.idleMainLooper();
			}
			for (int i = 0; i < 10; i++) { // pictures arrive from the local server
				// Ten rounds of 100 ms give about a second; pictures slower than that are missing
				// from the output.
				Thread.sleep(100);
				ShadowLooper.idleMainLooper();
			}
			View aRoot = aActivity.getWindow().getDecorView();
			System.out.println("screen " + aActivity.getClass().getName() + " \"" + aActivity.getTitle() + "\"");
			print(aRoot);
			// The bitmap takes the decor view's laid-out size, so the whole window is captured.
			Bitmap aBitmap = Bitmap.createBitmap(aRoot.getWidth(), aRoot.getHeight(), Bitmap.Config.ARGB_8888);
			aRoot.draw(new Canvas(aBitmap));
			File aPng = new File("target/start-screen.png");
			FileOutputStream aOut = new FileOutputStream(aPng);
			aBitmap.compress(Bitmap.CompressFormat.PNG, 100, aOut);
			aOut.close();
			System.out.println("screenshot " + aPng.getAbsolutePath());
		} finally {
			GuideServer.stop();
		}
	}

	/**
	 * Prints the text of every non-empty TextView in depth-first order; a view that is not VISIBLE
	 * returns at once, so its whole subtree is left out.
	 */
	private static void print(View pView) {
		if (pView.getVisibility() != View.VISIBLE) {
			return;
		}
		if (pView instanceof TextView && ((TextView) pView).getText().length() > 0) {
			System.out.println("  " + ((TextView) pView).getText());
		}
		if (pView instanceof ViewGroup) {
			for (int i = 0; i < ((ViewGroup) pView).getChildCount(); i++) {
				print(((ViewGroup) pView).getChildAt(i));
			}
		}
	}
}
