/*
 * Shows the travel checklist screen of its parent class, but fills it with the fragment for the
 * user's own checklist.
 */
package com.wellatix.android.guide;

import com.wellatix.android.guide.fragments.MyReiseChecklisteFragment;
import com.wellatix.android.guide.fragments.ReiseChecklisteFragment;

/**
 * Phone screen of "my" travel checklist. Extra "tlc.travelitem".
 */
public class MyReiseCheckListeActivity extends ReiseCheckListeActivity {

	@Override
	protected ReiseChecklisteFragment newFragment() {
		return new MyReiseChecklisteFragment();
	}
}
