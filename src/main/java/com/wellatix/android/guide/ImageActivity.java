/*
 * Gives the list screens two shared behaviours: a footer hook that runs after creation, and image
 * callbacks that are moved to the UI thread. Subclasses fill in initFooter and updateTitle.
 */
package com.wellatix.android.guide;

import android.app.ListActivity;
import android.location.Location;
import android.os.Bundle;
import android.util.Log;

import com.wellatix.android.guide.helper.ImageDisplayer;
import com.wellatix.android.guide.helper.ImageReceivedCallback;

/**
 * Base of the list screens (menus, installed and other guides). Downloaded images are shown on
 * the UI thread; the footer is built once the screen's onCreate has set its content view.
 */
public class ImageActivity extends ListActivity implements ImageReceivedCallback {

	@Override
	protected void onPostCreate(Bundle pSavedInstanceState) {
		// onPostCreate runs after the subclass's onCreate, so the views set by setContentView
		// exist when initFooter looks for them.
		super.onPostCreate(pSavedInstanceState);
		initFooter();
	}

	/**
	 * Fills the content view's footer; the screens override it, no footer here.
	 */
	protected void initFooter() {
	}

	/**
	 * Told by the list adapter on every location fix; the screens override it.
	 */
	public void updateTitle(Location pLocation) {
	}

	@Override
	public void onImageReceived(ImageDisplayer pImageDisplayer) {
		// The displayer is a Runnable that touches views, so it always runs on the UI thread,
		// whichever thread reported the image.
		runOnUiThread(pImageDisplayer);
	}

	@Override
	public void onConnectionError(Exception pException) {
		Log.w(getClass().getName(), "image download failed", pException);
	}
}
