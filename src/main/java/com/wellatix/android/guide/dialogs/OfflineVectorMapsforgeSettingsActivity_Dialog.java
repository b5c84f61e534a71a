/*
 * Reuses OfflineSettingsActivity with a resized window.
 */
package com.wellatix.android.guide.dialogs;

import android.os.Bundle;
import android.view.ViewGroup.LayoutParams;

import com.wellatix.android.guide.OfflineSettingsActivity;

/**
 * Tablet variant of the offline map settings (download, remove, text size of the vector map):
 * the same screen in a dialog window.
 */
public class OfflineVectorMapsforgeSettingsActivity_Dialog extends OfflineSettingsActivity {

	@Override
	public void onCreate(Bundle pSavedInstanceState) {
		super.onCreate(pSavedInstanceState);
		// Unlike the other dialog variants, this window is full width and only as tall as its
		// content.
		getWindow().setLayout(LayoutParams.MATCH_PARENT, LayoutParams.WRAP_CONTENT);
	}
}
