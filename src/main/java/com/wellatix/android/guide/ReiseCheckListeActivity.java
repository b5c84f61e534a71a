/*
 * Hosts a checklist fragment that fills the screen, titled from the passed item, with an up button
 * that closes the screen. newFragment is the hook a subclass overrides to supply a different
 * checklist fragment.
 */
package com.wellatix.android.guide;

import android.os.Bundle;
import android.support.v4.app.FragmentActivity;
import android.view.MenuItem;

import com.wellatix.android.guide.fragments.ReiseChecklisteFragment;
import com.wellatix.android.guide.tlc.TravelItem;

/**
 * Phone screen of the travel checklist: holds the checklist fragment. Extra "tlc.travelitem" (its
 * content names the checklist).
 */
public class ReiseCheckListeActivity extends FragmentActivity {

	@Override
	protected void onCreate(Bundle pSavedInstanceState) {
		super.onCreate(pSavedInstanceState);
		TravelItem aItem = (TravelItem) getIntent().getSerializableExtra("tlc.travelitem");
		if (aItem != null && aItem.getHeadline() != null) {
			setTitle(aItem.getHeadline());
		}
		if (getActionBar() != null) {
			getActionBar().setDisplayHomeAsUpEnabled(true);
		}
		// a recreated screen gets its fragment back from the fragment manager
		if (pSavedInstanceState == null) {
			ReiseChecklisteFragment aFragment = newFragment();
			// All intent extras, not just the item, are handed to the fragment.
			aFragment.setaBundle(getIntent().getExtras());
			getSupportFragmentManager().beginTransaction().replace(android.R.id.content, aFragment).commit();
		}
	}

	/**
	 * Called only when the screen is first created, never after a recreation.
	 */
	protected ReiseChecklisteFragment newFragment() {
		return new ReiseChecklisteFragment();
	}

	@Override
	public boolean onOptionsItemSelected(MenuItem pItem) {
		if (pItem.getItemId() == android.R.id.home) {
			finish();
			return true;
		}
		return super.onOptionsItemSelected(pItem);
	}
}
