/*
 * Shows the parent activity's full comment screen, with its window resized to wrap its content so
 * it appears as a dialog-sized window.
 */
package com.wellatix.android.guide.fragments;

import android.os.Bundle;
import android.view.ViewGroup.LayoutParams;

import com.wellatix.android.guide.TravelCommentDetailActivity;

/**
 * One comment in full as a dialog on tablets (an Activity, as MenuCommentsAdapter starts it).
 */
public class TravelCommentDetailDialogTablet extends TravelCommentDetailActivity {

	@Override
	public void onCreate(Bundle icicle) {
		super.onCreate(icicle);
		getWindow().setLayout(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT);
	}
}
