/*
 * Base list pane for the offline tablet map screens. onActivityCreated fills the list from
 * loadItems, which subclasses override to supply their own entries. The result is kept in mItems
 * for the click handler. A tap either opens a balloon on the map pane or replaces the detail pane
 * with a TravelMenuDetailFragment built from DisplayController's intent.
 */
package com.wellatix.android.guide.fragments;

import android.content.Intent;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.app.ListFragment;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ListView;

import com.wellatix.android.guide.R;
import com.wellatix.android.guide.helper.ImageDisplayer;
import com.wellatix.android.guide.helper.ImageReceivedCallback;
import com.wellatix.android.guide.menuadapter.MenuScreen2Adapter;
import com.wellatix.android.guide.tlc.DisplayContext;
import com.wellatix.android.guide.tlc.DisplayController;
import com.wellatix.android.guide.tlc.TravelItem;

import java.util.ArrayList;
import java.util.List;

/**
 * List pane (R.id.listview) next to the offline tablet map (TravelMenuOfflineMap_Fragment in
 * R.id.detailview): the entries of the host's menu ("tlc.displaycontext"). A tap on a located
 * entry opens its balloon on the map, else (and by the map's detail action) the entry's screen
 * replaces the map pane. The other list panes (my guide, favourites, search results) differ only
 * in their entries.
 */
public class TravelMenuList_Fragment extends ListFragment implements ImageReceivedCallback {

	/**
	 * Set in onActivityCreated and indexed by list position in onListItemClick. Every loadItems
	 * shown here returns a list, never null.
	 */
	protected List<TravelItem> mItems;

	@Override
	public View onCreateView(LayoutInflater pInflater, ViewGroup pContainer, Bundle pSavedInstanceState) {
		return pInflater.inflate(R.layout.main, pContainer, false);
	}

	@Override
	public void onActivityCreated(Bundle pSavedInstanceState) {
		super.onActivityCreated(pSavedInstanceState);
		mItems = loadItems();
		setListAdapter(new MenuScreen2Adapter(getActivity(), R.layout.menu_screen_2, mItems, this, null));
		// Single choice mode keeps a tapped row marked until clearListSelections.
		getListView().setChoiceMode(ListView.CHOICE_MODE_SINGLE);
		if (mItems.isEmpty()) {
			getActivity().findViewById(android.R.id.progress).setVisibility(View.GONE);
		}
	}

	/**
	 * the pane's entries: the host's menu (loaded here if it is not yet)
	 */
	protected List<TravelItem> loadItems() {
		DisplayContext aDisplayContext = (DisplayContext) getActivity().getIntent().getSerializableExtra("tlc.displaycontext");
		// The context may arrive with its entries not yet read, so they are loaded on first use. A
		// failed load leaves an empty pane rather than an error.
		if (aDisplayContext != null && aDisplayContext.getAllItems() == null) {
			try {
				aDisplayContext.loadContent(getActivity());
			} catch (Exception e) {
				Log.e(getClass().getName(), "failed to load the menu", e);
			}
		}
		return aDisplayContext != null && aDisplayContext.getAllItems() != null ? aDisplayContext.getAllItems() : new ArrayList<TravelItem>();
	}

	@Override
	public void onListItemClick(ListView pListView, View pView, int pPosition, long pId) {
		TravelItem aItem = mItems.get(pPosition);
		Fragment aPane = getActivity().getSupportFragmentManager().findFragmentById(R.id.detailview);
		// Both conditions are needed. An entry without a location falls through to showDetail, and
		// so does any entry when the detail pane holds another fragment, such as after showDetail
		// replaced the map.
		if (aItem.hasLocation() && aPane instanceof TravelMenuOfflineMap_Fragment) {
			((TravelMenuOfflineMap_Fragment) aPane).showBallon(aItem);
		} else {
			showDetail(aItem);
		}
	}

	/**
	 * the item's screen in the detail pane
	 */
	public void showDetail(TravelItem pItem) {
		Intent aIntent = null;
		// If the intent cannot be built, aIntent stays null and the detail pane becomes an empty
		// TravelMenuDetailFragment.
		try {
			aIntent = DisplayController.handle(getActivity(), getActivity().getApplicationContext(), pItem);
		} catch (Exception e) {
			Log.e(getClass().getName(), "failed to show " + pItem.getHeadline(), e);
		}
		// The replace is not added to the back stack, so popping the back stack does not bring the
		// map pane back.
		getActivity().getSupportFragmentManager().beginTransaction()
				.replace(R.id.detailview, TravelMenuDetailFragment.newInstance(aIntent, pItem, true)).commit();
	}

	/**
	 * no entry marked any more (a balloon was tapped on the map)
	 */
	public void clearListSelections() {
		getListView().clearChoices();
		// clearChoices alone does not redraw the rows; the layout request makes the list show the
		// cleared mark.
		getListView().requestLayout();
	}

	@Override
	public void onImageReceived(ImageDisplayer pImageDisplayer) {
		getActivity().runOnUiThread(pImageDisplayer);
	}

	@Override
	public void onConnectionError(Exception pException) {
		Log.w(getClass().getName(), "image download failed", pException);
	}
}
