/*
 * Searches the guide's items and lists the results. onCreate and onNewIntent both go through
 * handleIntent, which either opens a chosen suggestion and closes, or lists the leading matches
 * for the query. Items come from the shared SearchItems instance, which ensureLoaded fills before
 * the first handleIntent. A tapped result and the up button lead on through FooterHelper and
 * MenuHelper.
 */
package com.wellatix.android.guide;

import android.app.ListActivity;
import android.app.SearchManager;
import android.content.Intent;
import android.os.Bundle;
import android.view.MenuItem;
import android.view.View;
import android.widget.ListView;

import com.wellatix.android.guide.helper.FooterHelper;
import com.wellatix.android.guide.helper.MenuHelper;
import com.wellatix.android.guide.menuadapter.MenuScreen3Adapter;
import com.wellatix.android.guide.provider.SearchItems;
import com.wellatix.android.guide.tlc.TravelItem;

import java.util.ArrayList;
import java.util.List;

/**
 * The search results (the searchable activity): ACTION_SEARCH with SearchManager.QUERY lists the
 * items whose headline starts with the query (SearchItems), without a query it opens the search
 * box; a tapped suggestion (ACTION_VIEW, its data the headline) opens its item at once. A tapped
 * result opens as DisplayController says.
 */
public class SearchActivity extends ListActivity {

	@Override
	protected void onCreate(Bundle pSavedInstanceState) {
		super.onCreate(pSavedInstanceState);
		setContentView(R.layout.search_results);
		if (getActionBar() != null) {
			getActionBar().setDisplayHomeAsUpEnabled(true);
		}
		SearchItems.getInstance().ensureLoaded(getResources(), getPackageName(), getApplicationContext());
		handleIntent(getIntent());
	}

	@Override
	protected void onNewIntent(Intent pIntent) {
		super.onNewIntent(pIntent);
		// Updates getIntent so that later reads see the new search, not the one that started the
		// screen.
		setIntent(pIntent);
		handleIntent(pIntent);
	}

	private void handleIntent(Intent pIntent) {
		if (Intent.ACTION_VIEW.equals(pIntent.getAction())) {
			TravelItem aTravelItem = SearchItems.getInstance().getSelection(pIntent.getDataString());
			if (aTravelItem != null) {
				FooterHelper.openItem(this, aTravelItem);
			}
			// The screen closes even when the suggestion matches no item.
			finish();
			return;
		}
		String aQuery = pIntent.getStringExtra(SearchManager.QUERY);
		List<TravelItem> aItems = new ArrayList<TravelItem>();
		if (aQuery != null) {
			setTitle(aQuery);
			// The query is trimmed and lower-cased with the default locale, so " Rome " is looked
			// up as "rome".
			aItems.addAll(SearchItems.getInstance().getLeadingMatches(aQuery.trim().toLowerCase()));
		}
		// The adapter is set even without a query, so the list shows as empty rather than unset.
		setListAdapter(new MenuScreen3Adapter(this, R.layout.menu_screen_3, aItems));
		if (aQuery == null) {
			// a search without a query (the search action) asks for one
			onSearchRequested();
		}
	}

	@Override
	protected void onListItemClick(ListView pListView, View pView, int pPosition, long pId) {
		FooterHelper.openItem(this, (TravelItem) pListView.getItemAtPosition(pPosition));
	}

	@Override
	public boolean onOptionsItemSelected(MenuItem pItem) {
		if (pItem.getItemId() == android.R.id.home) {
			// Up goes back to the start screen and clears the screens above it, instead of only
			// returning to the previous screen.
			Intent aIntent = new Intent(this, MenuHelper.getStartActivity(this));
			aIntent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
			startActivity(aIntent);
			return true;
		}
		return super.onOptionsItemSelected(pItem);
	}
}
