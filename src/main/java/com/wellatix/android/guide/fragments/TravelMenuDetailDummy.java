/*
 * Inflates a fixed placeholder layout for the detail pane and holds no state, so every instance is
 * interchangeable and newInstance is a plain constructor call.
 */
package com.wellatix.android.guide.fragments;

import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.wellatix.android.guide.R;

/**
 * The empty detail pane of the tablet split screens, while nothing is chosen in the list.
 */
public class TravelMenuDetailDummy extends Fragment {

	public static TravelMenuDetailDummy newInstance() {
		return new TravelMenuDetailDummy();
	}

	@Override
	public View onCreateView(LayoutInflater pInflater, ViewGroup pContainer, Bundle pSavedInstanceState) {
		return pInflater.inflate(R.layout.travel_menu_dummy, pContainer, false);
	}
}
