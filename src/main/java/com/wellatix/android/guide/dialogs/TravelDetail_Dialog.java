/*
 * Shows the detail page without its tab bar.
 */
package com.wellatix.android.guide.dialogs;

import com.wellatix.android.guide.TravelDetailActivity;

/**
 * The detail page as a dialog (tablets, items presented modally); it has no tab bar.
 */
public class TravelDetail_Dialog extends TravelDetailActivity {

	/**
	 * Left empty, so no footer is set up.
	 */
	@Override
	protected void initFooter() {
	}
}
