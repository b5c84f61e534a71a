/*
 * Hosts one ShowingDictionaryFragment for the travel item received in the intent under
 * "tlc.travelitem", titled by its headline. Back first leaves the full-size image view and only
 * then leaves the activity; the home button finishes it.
 */
package com.wellatix.android.guide.showingdictionary;

import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentActivity;
import android.view.MenuItem;

import com.wellatix.android.guide.R;
import com.wellatix.android.guide.tlc.TravelItem;

import java.util.List;

public class ShowingDictionaryFragmentActivity extends FragmentActivity {

	TravelItem mTravelItem;
	ShowingDictionaryFragment showingDictOverviewfragment;
	int aResourceId;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.fragment_overview);

		if (getActionBar() != null) {
			getActionBar().setHomeButtonEnabled(true);
			getActionBar().setDisplayHomeAsUpEnabled(true);
		}
		Bundle extras = getIntent().getExtras();

		try {
			mTravelItem = (TravelItem) extras.get("tlc.travelitem");
		} catch (Exception e) {
			// nop on failure
		}
		setTitle(mTravelItem.getHeadline());
			
			Bundle args = new Bundle();
			args.putSerializable(ShowingDictionaryFragment.TRAVELITEMARGUMENT,
					mTravelItem);
			showingDictOverviewfragment = new ShowingDictionaryFragment();
			showingDictOverviewfragment.setArguments(args);
			// replace puts the fragment into the overviewID container, and the same fragment
			// reference is what onBackPressed later checks.
			getSupportFragmentManager().beginTransaction()
					.replace(R.id.overviewID, showingDictOverviewfragment)
					.commit();

	}

	@Override
	public void onBackPressed() {

		List<Fragment> fragList = getSupportFragmentManager().getFragments();
		// The fragment must still be in the manager's list before its state is read; otherwise
		// back falls through to default handling.
		if (fragList.contains(showingDictOverviewfragment)) {
			if (showingDictOverviewfragment.isFullScreenImageVisable()) {
				showingDictOverviewfragment.showOverviewView();
			} else {
				super.onBackPressed();
			}
		} else {
			super.onBackPressed();
		}

	}
	
	@Override
	public boolean onOptionsItemSelected(MenuItem item) {
		if (item.getItemId() == android.R.id.home) {
			finish();
		}
		return super.onOptionsItemSelected(item);
	}
}
