/*
 * Reuses FeedbackActivity with a narrower window.
 */
package com.wellatix.android.guide.dialogs;

import android.os.Bundle;
import android.view.ViewGroup.LayoutParams;

import com.wellatix.android.guide.FeedbackActivity;

/**
 * The feedback form as a dialog on tablets.
 */
public class Feedback_Dialog extends FeedbackActivity {

	@Override
	public void onCreate(Bundle icicle) {
		super.onCreate(icicle);
		// The width follows the form's content and the height fills the screen.
		getWindow().setLayout(LayoutParams.WRAP_CONTENT, LayoutParams.MATCH_PARENT);
	}
}
