/*
 * Reuses InternalUpdateActivity unchanged apart from its window size.
 */
package com.wellatix.android.guide.dialogs;

import android.os.Bundle;
import android.view.ViewGroup.LayoutParams;

import com.wellatix.android.guide.gttg.InternalUpdateActivity;

/**
 * Tablet variant of the update check: the same screen in a dialog window.
 */
public class InternalUpdateDialogActivity extends InternalUpdateActivity {

	@Override
	public void onCreate(Bundle pSavedInstanceState) {
		super.onCreate(pSavedInstanceState);
		// Set after the inherited setup: content width, full screen height.
		getWindow().setLayout(LayoutParams.WRAP_CONTENT, LayoutParams.MATCH_PARENT);
	}
}
