/*
 * Switches the shared checklist screen to the second set of ticks; all reading, display and saving
 * stay in the parent class.
 */
package com.wellatix.android.guide.fragments;

/**
 * "My" travel checklist: the same content as the travel checklist, its ticks ("checked") kept with
 * TTG_App.saveMyReiseCheck. Hosted by MyReiseCheckListeActivity and the split screen's detail pane.
 */
public class MyReiseChecklisteFragment extends ReiseChecklisteFragment {

	@Override
	protected boolean isMyReiseCheck() {
		return true;
	}
}
