/*
 * Filters the item list of the screen it was opened from. onCreate keeps the display context
 * passed along. Each press of the search button reads the text field and rebuilds the list from
 * that context's items, so new results replace the earlier ones. A tapped hit and the up button
 * behave as in SearchActivity.
 */
package com.wellatix.android.guide;

import android.app.ListActivity;
import android.content.Intent;
import android.os.Bundle;
import android.view.MenuItem;
import android.view.View;
import android.widget.EditText;
import android.widget.ListView;

import com.wellatix.android.guide.helper.FooterHelper;
import com.wellatix.android.guide.helper.MenuHelper;
import com.wellatix.android.guide.menuadapter.MenuScreen3Adapter;
import com.wellatix.android.guide.tlc.DisplayContext;
import com.wellatix.android.guide.tlc.TravelItem;

import java.util.ArrayList;
import java.util.List;
import java.util.Locale;

/**
 * A search form over the items of a content file (screen type menu_screen_search_formular;
 * extras "tlc.travelitem", "tlc.displaycontext"): lists the items whose headline, cat or
 * description contains the entered text; a tapped item opens as DisplayController says.
 */
public class SearchFormularActivity extends ListActivity implements View.OnClickListener {

	/**
	 * Holds the items to search; it is set once, in onCreate.
	 */
	private DisplayContext mDisplayContext;

	@Override
	protected void onCreate(Bundle pSavedInstanceState) {
		super.onCreate(pSavedInstanceState);
		setContentView(R.layout.search_formular);
		setTitle(((TravelItem) getIntent().getSerializableExtra("tlc.travelitem")).getHeadline());
		if (getActionBar() != null) {
			getActionBar().setDisplayHomeAsUpEnabled(true);
		}
		mDisplayContext = (DisplayContext) getIntent().getSerializableExtra("tlc.displaycontext");
		findViewById(R.id.search_formular_button).setOnClickListener(this);
	}

	@Override
	public void onClick(View pView) {
		// The text is trimmed and lower-cased, so "Rom " matches a headline "Rome Tours". An empty
		// field matches every item with at least one non-null headline, cat or description, since
		// every string contains "".
		String aText = ((EditText) findViewById(R.id.search_formular_text)).getText().toString().trim().toLowerCase(Locale.getDefault());
		List<TravelItem> aHits = new ArrayList<TravelItem>();
		// Without items, the result is an empty list.
		if (mDisplayContext.getAllItems() != null) {
			for (TravelItem aItem : mDisplayContext.getAllItems()) {
				if (contains(aItem.getHeadline(), aText) || contains(aItem.getCat(), aText) || contains(aItem.getDescription(), aText)) {
					aHits.add(aItem);
				}
			}
		}
		setListAdapter(new MenuScreen3Adapter(this, R.layout.menu_screen_3, aHits));
	}

	private static boolean contains(String pField, String pText) {
		// Null fields never match. Both sides are lower-cased with the default locale, so matching
		// ignores case.
		return pField != null && pField.toLowerCase(Locale.getDefault()).contains(pText);
	}

	@Override
	protected void onListItemClick(ListView pListView, View pView, int pPosition, long pId) {
		FooterHelper.openItem(this, (TravelItem) pListView.getItemAtPosition(pPosition));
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
