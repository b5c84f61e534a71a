/*
 * Reuses WetterActivity unchanged apart from its window size.
 */
package com.wellatix.android.guide.dialogs;

import android.os.Bundle;
import android.view.ViewGroup.LayoutParams;

import com.wellatix.android.guide.WetterActivity;

/**
 * Tablet variant of the weather forecast, shown modal: the same screen in a dialog window.
 */
public class WetterActivity_Dialog extends WetterActivity {

	@Override
	public void onCreate(Bundle pSavedInstanceState) {
		super.onCreate(pSavedInstanceState);
		// Applied after the inherited setup, which has already started the forecast thread:
		// content width, full screen height.
		getWindow().setLayout(LayoutParams.WRAP_CONTENT, LayoutParams.MATCH_PARENT);
	}
}
