/*
 * Reuses OtherTravelGuidesActivity unchanged apart from its window size.
 */
package com.wellatix.android.guide.dialogs;

import android.os.Bundle;
import android.view.ViewGroup.LayoutParams;

import com.wellatix.android.guide.gttg.OtherTravelGuidesActivity;

/**
 * Tablet variant of the other-guides list: the same screen in a dialog window.
 */
public class OtherTravelGuidesActivity_Dialog extends OtherTravelGuidesActivity {

	@Override
	public void onCreate(Bundle pSavedInstanceState) {
		super.onCreate(pSavedInstanceState);
		// Content width and full screen height, applied once the inherited screen exists.
		getWindow().setLayout(LayoutParams.WRAP_CONTENT, LayoutParams.MATCH_PARENT);
	}
}
