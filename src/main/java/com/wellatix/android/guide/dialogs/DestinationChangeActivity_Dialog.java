/*
 * Reuses DestinationChangeActivity unchanged apart from its window size.
 */
package com.wellatix.android.guide.dialogs;

import android.os.Bundle;
import android.view.ViewGroup.LayoutParams;

import com.wellatix.android.guide.gttg.DestinationChangeActivity;

/**
 * Tablet variant of the destination change and the hotel input: the same screen in a dialog window.
 */
public class DestinationChangeActivity_Dialog extends DestinationChangeActivity {

	@Override
	public void onCreate(Bundle pSavedInstanceState) {
		super.onCreate(pSavedInstanceState);
		// After the inherited setup, the window gets its content's width and the full screen
		// height.
		getWindow().setLayout(LayoutParams.WRAP_CONTENT, LayoutParams.MATCH_PARENT);
	}
}
