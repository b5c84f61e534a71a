/*
 * Loads the item's content through a DisplayContext and sets up the header from a copy of the
 * intro item. Each content item becomes one Detail row holding its headline and description. A
 * load error is only logged; if no rows result, the progress indicator is hidden and the
 * content_none text is shown. Up returns to the start screen.
 */
package com.wellatix.android.guide;

import android.content.Intent;
import android.os.Bundle;
import android.util.Log;
import android.view.MenuItem;
import android.view.View;
import android.widget.TextView;

import com.wellatix.android.guide.content.Detail;
import com.wellatix.android.guide.content.DetailAdapter;
import com.wellatix.android.guide.helper.HeaderHelper;
import com.wellatix.android.guide.helper.MenuHelper;
import com.wellatix.android.guide.tlc.DisplayContext;
import com.wellatix.android.guide.tlc.TravelItem;

import java.util.ArrayList;
import java.util.List;

/**
 * A page of texts (screen type detaillistscreen; extras "tlc.travelitem", "tlc.title"): the intro
 * of the item's content as header, then each item's headline and description. "%3A" in the texts
 * stands for ":".
 */
public class TravelDetailListActivity extends ImageActivity {

	@Override
	public void onCreate(Bundle pSavedInstanceState) {
		super.onCreate(pSavedInstanceState);
		setContentView(R.layout.main);
		TravelItem aTravelItem = (TravelItem) getIntent().getSerializableExtra("tlc.travelitem");
		String aTitle = getIntent().getStringExtra("tlc.title");
		setTitle(aTitle != null ? aTitle : aTravelItem.getHeadline());
		if (getActionBar() != null) {
			getActionBar().setDisplayHomeAsUpEnabled(true);
		}

		DisplayContext aDisplayContext = new DisplayContext(aTravelItem);
		try {
			aDisplayContext.loadContent(this);
		} catch (Exception e) {
			Log.e(TravelDetailListActivity.class.getName(), "failed to read tlc file: " + aTravelItem.getContent(), e);
		}
		TravelItem aIntroItem = aDisplayContext.getIntroItem();
		if (aIntroItem != null) {
			// Cloned so that the colon replacement changes the copy and not the intro item held by
			// the DisplayContext.
			aIntroItem = (TravelItem) aIntroItem.clone();
			aIntroItem.setDescription(colons(aIntroItem.getDescription()));
			new HeaderHelper(this).setupHeader(aIntroItem);
		}
		List<Detail> aDetails = new ArrayList<Detail>();
		if (aDisplayContext.getAllItems() != null) {
			for (TravelItem aItem : aDisplayContext.getAllItems()) {
				String aDescription = colons(aItem.getDescription());
				// The row is the headline alone when there is no description, else headline, #LB#,
				// description; example: Museum and Open daily give Museum#LB#Open daily.
				aDetails.add(new Detail(-1, aItem.getHeadline() + (aDescription == null ? "" : "#LB#" + aDescription)));
			}
		}
		setListAdapter(new DetailAdapter(this, R.layout.menu_screen_detail, aDetails));
		if (aDetails.isEmpty()) {
			findViewById(android.R.id.progress).setVisibility(View.GONE);
			((TextView) findViewById(R.id.progresstext)).setText(R.string.content_none);
		}
	}

	private static String colons(String pText) {
		// Null passes through, so callers can still test for it; example: 10%3A00 becomes 10:00.
		return pText == null ? null : pText.replaceAll("%3A", ":");
	}

	@Override
	public boolean onOptionsItemSelected(MenuItem pItem) {
		if (pItem.getItemId() == android.R.id.home) {
			Intent aIntent = new Intent(this, MenuHelper.getStartActivity(this));
			aIntent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
			startActivity(aIntent);
			return true;
		}
		return super.onOptionsItemSelected(pItem);
	}
}
