/*
 * Forwards adaptHome unchanged to the helper package's FooterHelper, so screens in this package
 * can call it under this name.
 */
package com.wellatix.android.guide;

import android.app.Activity;
import android.view.View;

/**
 * The tab bar footer for the screens of this package; see helper.FooterHelper.
 */
public class FooterHelper {

	public static void adaptHome(Activity pActivity, View pFooterView) {
		com.wellatix.android.guide.helper.FooterHelper.adaptHome(pActivity, pFooterView);
	}
}
