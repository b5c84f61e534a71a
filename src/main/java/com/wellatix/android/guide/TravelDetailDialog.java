/*
 * Fills a dialog layout from the intent: the title, the item's headline and its description, with
 * #LB# markers in the description turned into line breaks.
 */
package com.wellatix.android.guide;

import android.app.Activity;
import android.os.Bundle;
import android.widget.TextView;

import com.wellatix.android.guide.tlc.TravelItem;

/**
 * A text in a dialog, e.g. the legal notice (extras "tlc.travelitem", "tlc.title"): the item's
 * headline and description. The title may name a string resource, which is then shown instead.
 */
public class TravelDetailDialog extends Activity {

	@Override
	protected void onCreate(Bundle pSavedInstanceState) {
		super.onCreate(pSavedInstanceState);
		setContentView(R.layout.travel_detail_dialog);
		TravelItem aTravelItem = (TravelItem) getIntent().getSerializableExtra("tlc.travelitem");
		String aTitle = getIntent().getStringExtra("tlc.title");
		// The title is first tried as a string resource name; getIdentifier gives 0 when there is
		// none, and the title text itself is then shown. A null title stays null.
		int aTitleId = aTitle == null ? 0 : getResources().getIdentifier(aTitle, "string", getPackageName());
		setTitle(aTitleId != 0 ? getString(aTitleId) : aTitle);
		((TextView) findViewById(R.id.travel_detail_dialog_header)).setText(aTravelItem.getHeadline());
		if (aTravelItem.getDescription() != null) {
			((TextView) findViewById(R.id.travel_detail_dialog_text)).setText(aTravelItem.getDescription().replaceAll("#LB#", "\n"));
		}
	}
}
