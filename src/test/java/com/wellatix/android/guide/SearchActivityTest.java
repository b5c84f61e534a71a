/*
 * Exercises search end to end. Building the start screen fills the SearchItems index in the
 * background. Once it has loaded, one run checks the provider's suggestions, a menu's search
 * submission, opening a suggestion and the search form, all of which use that index. The second
 * test drives SearchItems directly, resetting it with delmTravelItemMap and setmLoaded(false). It
 * checks that loading twice at once puts each place in once, and that an iterator taken before a
 * reload can still be advanced.
 */
package com.wellatix.android.guide;

import android.app.SearchManager;
import android.content.Intent;
import android.database.Cursor;
import android.net.Uri;
import android.widget.EditText;
import android.widget.ListView;

import com.wellatix.android.guide.provider.SearchItems;
import com.wellatix.android.guide.tlc.DisplayController;
import com.wellatix.android.guide.tlc.TravelItem;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import java.util.Iterator;

import static com.wellatix.android.guide.Screens.*;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

@RunWith(RobolectricTestRunner.class)
public class SearchActivityTest {

	/**
	 * the start screen indexes the places: the provider's suggestions, the results of a menu's
	 * search, a suggestion opening its place, and the search form over a content file
	 */
	@Test
	public void suggestionsResultsAndForm() throws Exception {
		Robolectric.buildActivity(com.wellatix.android.guide.florida.StartActivityGrid.class).setup();
		// Suggestions exist only once the index has loaded, so the test waits for a leading match
		// on "cl" before querying.
		await(() -> !SearchItems.getInstance().getLeadingMatches("cl").isEmpty());
		// The typed text is the last path segment of the suggestion query. TEXT_1 holds the
		// place's headline and TEXT_2 its second line.
		Cursor aCursor = app().getContentResolver().query(Uri.parse("content://wellatix.travelitems.florida/search_suggest_query/clear"), null, null, null, null);
		assertTrue(aCursor.moveToFirst());
		assertEquals("Clearwater Beach", aCursor.getString(aCursor.getColumnIndex(SearchManager.SUGGEST_COLUMN_TEXT_1)));
		assertEquals("Clearwater", aCursor.getString(aCursor.getColumnIndex(SearchManager.SUGGEST_COLUMN_TEXT_2)));

		TravelMenuActivity aMenu = (TravelMenuActivity) start(DisplayController.handle(app(), item("main_menu_travel.tlc", "Beaches")));
		aMenu.onQueryTextSubmit("Clear");
		// Submitting from the menu starts the results screen, and next idles the looper and builds
		// that screen from the started Intent.
		SearchActivity aResults = (SearchActivity) next(aMenu);
		ListView aList = aResults.getListView();
		// "Clear" must match exactly one place, and clicking row 0 must open that place's detail
		// with the item in the extra.
		assertEquals(1, aList.getCount());
		aList.performItemClick(null, 0, 0);
		Intent aPlace = shadowOf(aResults).getNextStartedActivity();
		assertEquals(TravelDetailActivity.class.getName(), aPlace.getComponent().getClassName());
		assertEquals("Clearwater Beach", ((TravelItem) aPlace.getSerializableExtra("tlc.travelitem")).getHeadline());

		// A VIEW Intent whose data is a headline is how a picked suggestion arrives. The screen
		// must start that place's detail and finish itself at once.
		SearchActivity aSuggestion = (SearchActivity) start(new Intent(Intent.ACTION_VIEW, Uri.parse("South Beach")).setClass(app(), SearchActivity.class));
		assertTrue(aSuggestion.isFinishing());
		assertEquals("South Beach", ((TravelItem) shadowOf(aSuggestion).getNextStartedActivity().getSerializableExtra("tlc.travelitem")).getHeadline());

		SearchFormularActivity aForm = (SearchFormularActivity) start(DisplayController.handle(app(), item("more.tlc", "Find a sight")));
		((EditText) aForm.findViewById(R.id.search_formular_text)).setText("orlando");
		aForm.findViewById(R.id.search_formular_button).performClick();
		ListView aHits = aForm.getListView();
		assertTrue(aHits.getCount() > 0);
		// Every hit must contain "orlando" somewhere in its headline, category or description,
		// compared in lower case. A hit that fails is named by its headline.
		for (int i = 0; i < aHits.getCount(); i++) {
			TravelItem aHit = (TravelItem) aHits.getItemAtPosition(i);
			assertTrue(aHit.getHeadline(), (aHit.getHeadline() + aHit.getCat() + aHit.getDescription()).toLowerCase().contains("orlando"));
		}
	}

	/**
	 * two screens ask for the index while it loads: each place is in it once; a search still
	 * reading a list goes on while the index is loaded again into it
	 */
	@Test
	public void indexLoadsOnceAndReadsSurviveLoading() throws Exception {
		final SearchItems aIndex = SearchItems.getInstance();
		// Clearing the map and the loaded flag makes the two ensureLoaded calls below ask for an
		// empty index back to back, as two screens would.
		aIndex.delmTravelItemMap();
		aIndex.setmLoaded(false);
		aIndex.ensureLoaded(app().getResources(), app().getPackageName(), app());
		aIndex.ensureLoaded(app().getResources(), app().getPackageName(), app());
		await(() -> !aIndex.getLeadingMatches("cl").isEmpty());
		// The extra second lets any second load finish as well, so a duplicate would show up as
		// two "clearw" matches.
		Thread.sleep(1000);
		assertEquals(1, aIndex.getLeadingMatches("clearw").size());

		final int aCount = aIndex.getLeadingMatches("cl").size();
		// The iterator is taken over the matches before the reload. Calling next() on it after the
		// reload has grown the list must not throw.
		Iterator<TravelItem> aReading = aIndex.getLeadingMatches("cl").iterator();
		aIndex.setmLoaded(false);
		aIndex.ensureLoaded(app().getResources(), app().getPackageName(), app());
		await(() -> aIndex.getLeadingMatches("cl").size() > aCount);
		aReading.next();
		// Resets the singleton to the state this test set up at its start, so the index does not
		// carry over.
		aIndex.delmTravelItemMap();
		aIndex.setmLoaded(false);
	}
}
