/*
 * Reuses RecommendActivity with a narrower window.
 */
package com.wellatix.android.guide.dialogs;

import android.os.Bundle;
import android.view.ViewGroup.LayoutParams;

import com.wellatix.android.guide.RecommendActivity;

/**
 * The recommend form as a dialog on tablets.
 */
public class Recommend_Dialog extends RecommendActivity {

	@Override
	public void onCreate(Bundle icicle) {
		super.onCreate(icicle);
		// The width follows the form's content and the height fills the screen.
		getWindow().setLayout(LayoutParams.WRAP_CONTENT, LayoutParams.MATCH_PARENT);
	}
}
