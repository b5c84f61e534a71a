/*
 * Sets up the tablet split screen for the user's guide. The entries list goes into the left pane.
 * Depending on whether the device is offline, the right pane gets either the offline map of the
 * display context's source item or the empty placeholder pane.
 */
package com.wellatix.android.guide.fragments;

import android.os.Bundle;
import android.support.v4.app.FragmentActivity;

import com.wellatix.android.guide.R;
import com.wellatix.android.guide.helper.TabletHelper;
import com.wellatix.android.guide.tlc.DisplayContext;
import com.wellatix.android.guide.tlc.TravelItem;

/**
 * My guide on a tablet with offline maps: the entries left (MyGuideListFragment), the offline map
 * of their places right (TravelMenuOfflineMap_Fragment reads "user_data" for this host). Extras:
 * "tlc.title", "tlc.displaycontext".
 */
public class MyGuideListFragmentActivity extends FragmentActivity {

	@Override
	protected void onCreate(Bundle pSavedInstanceState) {
		super.onCreate(pSavedInstanceState);
		setTitle(getIntent().getStringExtra("tlc.title"));
		setContentView(R.layout.tabletsplitview);
		DisplayContext aDisplayContext = (DisplayContext) getIntent().getSerializableExtra("tlc.displaycontext");
		// Without a display context the map gets a fresh, empty TravelItem as its source, so it
		// never receives null.
		TravelItem aSource = aDisplayContext != null ? aDisplayContext.getmSourceTravelItem() : new TravelItem();
		getSupportFragmentManager().beginTransaction()
				.replace(R.id.listview, new MyGuideListFragment())
				.replace(R.id.detailview, TabletHelper.isOffline(this) ? TravelMenuOfflineMap_Fragment.newInstance(aSource, null, null)
						: TravelMenuDetailDummy.newInstance())
				.commit();
	}
}
