/*
 * Turns the enable and show calls of ZoomButtonsController into no-ops for Robolectric runs, and
 * always reports the buttons as hidden.
 */
package com.wellatix.android.guide;

import android.widget.ZoomButtonsController;

import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;
import org.robolectric.shadows.ShadowZoomButtonsController;

/**
 * Robolectric's own shadow builds no zoom buttons, so osmdroid's MapView, which enables and shows
 * them, fails on the host: here they are simply never shown (the tests zoom through the map).
 */
@Implements(ZoomButtonsController.class)
public class ZoomButtonsShadow extends ShadowZoomButtonsController {

	@Implementation
	protected void setZoomInEnabled(boolean pEnabled) {
	}

	@Implementation
	protected void setZoomOutEnabled(boolean pEnabled) {
	}

	@Implementation
	protected void setVisible(boolean pVisible) {
	}

	@Implementation
	protected boolean isVisible() {
		// Matches setVisible doing nothing, so the buttons never count as visible.
		return false;
	}
}
