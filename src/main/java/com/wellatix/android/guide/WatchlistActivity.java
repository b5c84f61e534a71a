/*
 * Lists the favourites stored by WatchlistRepository and lets the user open or delete them.
 * onResume rebuilds the repository, the list and the adapter each time the screen comes back, so
 * changes made on a detail page show up. Deleting goes through a multi-choice dialog over a
 * snapshot of the list, after which the list is rebuilt again. The delete button is hidden while
 * there is nothing to delete.
 */
package com.wellatix.android.guide;

import android.app.AlertDialog;
import android.content.DialogInterface;
import android.os.Bundle;
import android.view.MenuItem;
import android.view.View;
import android.widget.ListView;

import com.wellatix.android.guide.helper.FooterHelper;
import com.wellatix.android.guide.menuadapter.MenuScreen3Adapter;
import com.wellatix.android.guide.tlc.DisplayContext;
import com.wellatix.android.guide.tlc.TravelItem;
import com.wellatix.android.guide.tlc.WatchlistRepository;

import java.util.ArrayList;
import java.util.List;

/**
 * The favourites saved with "add to favourites" on a detail page: a tap opens one, the delete
 * button removes the chosen ones. Extra "tlc.displaycontext" (optional): its source item's
 * headline is the title.
 */
public class WatchlistActivity extends ImageActivity implements View.OnClickListener {

	/**
	 * Recreated by every initList; the dialog's removals use the instance that is current when the
	 * dialog is confirmed.
	 */
	private WatchlistRepository mWatchlistHandler;
	private List<TravelItem> mItems;

	@Override
	protected void onCreate(Bundle pSavedInstanceState) {
		super.onCreate(pSavedInstanceState);
		setContentView(R.layout.watchlist);
		DisplayContext aDisplayContext = (DisplayContext) getIntent().getSerializableExtra("tlc.displaycontext");
		if (aDisplayContext != null && aDisplayContext.getmSourceTravelItem().getHeadline() != null) {
			setTitle(aDisplayContext.getmSourceTravelItem().getHeadline());
		} else {
			setTitle(R.string.watchlist_title);
		}
		if (getActionBar() != null) {
			getActionBar().setDisplayHomeAsUpEnabled(true);
		}
		findViewById(R.id.del_favs).setOnClickListener(this);
	}

	@Override
	protected void onResume() {
		super.onResume();
		// a detail page may have added or removed favourites meanwhile
		initList();
	}

	private void initList() {
		mWatchlistHandler = new WatchlistRepository(this);
		// Copied into a new list, so the adapter's rows do not share the list that getWatchlist
		// returns.
		mItems = new ArrayList<TravelItem>(mWatchlistHandler.getWatchlist());
		MenuScreen3Adapter aAdapter = new MenuScreen3Adapter(this, R.layout.menu_screen_3, mItems);
		aAdapter.setCallback(this);
		setListAdapter(aAdapter);
		// With no favourites the delete button is gone, so the dialog is never opened over an
		// empty list.
		findViewById(R.id.del_favs).setVisibility(mItems.isEmpty() ? View.GONE : View.VISIBLE);
	}

	@Override
	protected void onListItemClick(ListView pListView, View pView, int pPosition, long pId) {
		// Positions match mItems because the adapter is built on that same list.
		TravelItem aItem = mItems.get(pPosition);
		FooterHelper.openItem(this, aItem);
	}

	@Override
	public void onClick(View pView) {
		if (pView.getId() == R.id.del_favs) {
			showDelFavs();
		}
	}

	/**
	 * multi-choice dialog over the favourites; "delete" removes the checked ones
	 */
	private void showDelFavs() {
		// Snapshot, so the indexes of aChecked keep pointing at the same items even if mItems is
		// replaced while the dialog is open.
		final List<TravelItem> aItems = new ArrayList<TravelItem>(mItems);
		String[] aHeadlines = new String[aItems.size()];
		for (int i = 0; i < aItems.size(); i++) {
			aHeadlines[i] = aItems.get(i).getHeadline();
		}
		// All boxes start unchecked; the listener records each toggle here by position.
		final boolean[] aChecked = new boolean[aItems.size()];
		new AlertDialog.Builder(this)
				.setTitle(R.string.watchlist_clear)
				.setMultiChoiceItems(aHeadlines, aChecked, new DialogInterface.OnMultiChoiceClickListener() {
					@Override
					public void onClick(DialogInterface pDialog, int pWhich, boolean pIsChecked) {
						aChecked[pWhich] = pIsChecked;
					}
				})
				.setPositiveButton(R.string.watchlist_del, new DialogInterface.OnClickListener() {
					@Override
					public void onClick(DialogInterface pDialog, int pId) {
						for (int i = 0; i < aItems.size(); i++) {
							if (aChecked[i]) {
								mWatchlistHandler.removeWatchItem(aItems.get(i));
							}
						}
						// Reloads from the repository so the list and the delete button reflect
						// what remains.
						initList();
					}
				})
				.setNegativeButton(R.string.watchlist_cancel, null)
				.show();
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
