/*
 * Reuses DestinationDetailActivity unchanged apart from its window size.
 */
package com.wellatix.android.guide.dialogs;

import android.os.Bundle;
import android.view.ViewGroup.LayoutParams;

import com.wellatix.android.guide.gttg.DestinationDetailActivity;

/**
 * Tablet variant of the destination detail: the same screen in a dialog window.
 */
public class DestinationDetailActivity_Dialog extends DestinationDetailActivity {

	@Override
	public void onCreate(Bundle pSavedInstanceState) {
		super.onCreate(pSavedInstanceState);
		// Sized after super.onCreate has built the screen: content width, full screen height.
		getWindow().setLayout(LayoutParams.WRAP_CONTENT, LayoutParams.MATCH_PARENT);
	}
}
