/*
 * Extends the hotel input screen. After the parent has built the form and read the display
 * context, a context with entries hides the form and lists those entries instead, so one layout
 * serves both cases. A tap starts the entry's screen through DisplayController.
 */
package com.wellatix.android.guide.gttg;

import android.os.Bundle;
import android.util.Log;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ListView;

import com.wellatix.android.guide.R;
import com.wellatix.android.guide.menuadapter.MenuScreen1Adapter;
import com.wellatix.android.guide.tlc.DisplayController;
import com.wellatix.android.guide.tlc.TravelItem;

/**
 * Destination change: lists the destination-change items of its display context (hotel, installed
 * and other guides, update check); a tap opens the item's screen. A context without items (the
 * tablet's hotel input) keeps the hotel form.
 */
public class DestinationChangeActivity extends DestinationChangeInputActivity implements AdapterView.OnItemClickListener {

	@Override
	protected void onCreate(Bundle pSavedInstanceState) {
		super.onCreate(pSavedInstanceState);
		// The parent's onCreate must run first, since it sets mDisplayContext and the content view
		// used here. A null, unloaded or empty entry list keeps the form.
		if (mDisplayContext != null && mDisplayContext.getAllItems() != null && !mDisplayContext.getAllItems().isEmpty()) {
			findViewById(R.id.destination_change_form).setVisibility(View.GONE);
			// The intro item replaces the header the parent filled from tlc.travelitem.
			showHeader(mDisplayContext.getIntroItem());
			ListView aListView = (ListView) findViewById(R.id.destination_change_list);
			aListView.setAdapter(new MenuScreen1Adapter(this, R.layout.menu_screen_1, mDisplayContext.getAllItems()));
			aListView.setOnItemClickListener(this);
			aListView.setVisibility(View.VISIBLE);
		}
	}

	@Override
	public void onItemClick(AdapterView<?> pAdapterView, View pView, int pPosition, long pId) {
		TravelItem aTravelItem = (TravelItem) pAdapterView.getItemAtPosition(pPosition);
		try {
			startActivity(DisplayController.handle(this, aTravelItem));
		} catch (Exception e) {
			Log.e(DestinationChangeActivity.class.getName(), "no screen for " + aTravelItem.getHeadline(), e);
		}
	}
}
