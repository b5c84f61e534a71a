/*
 * Builds the near-me list pane and drives the map pane beside it. load gathers the around items,
 * sorts them by distance and trims them by count and radius. It then hands the remaining items to
 * a new map fragment through intent extras. load runs at start and after every filter change. The
 * filter state lives in mSelections and mRadiusPosition and persists across loads. Taps go to the
 * map's balloon while isMapView is true, otherwise to a detail fragment in the same pane.
 */
package com.wellatix.android.guide.fragments;

import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.location.LocationManager;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.app.ListFragment;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.ListView;
import android.widget.Spinner;

import com.wellatix.android.guide.AroundRadiusActivity;
import com.wellatix.android.guide.R;
import com.wellatix.android.guide.helper.ImageDisplayer;
import com.wellatix.android.guide.helper.ImageReceivedCallback;
import com.wellatix.android.guide.menuadapter.AbstractLocationAwareAdapter;
import com.wellatix.android.guide.menuadapter.DialogFilterAdapter;
import com.wellatix.android.guide.menuadapter.MenuScreen2Adapter;
import com.wellatix.android.guide.tlc.DisplayController;
import com.wellatix.android.guide.tlc.TravelItem;

import java.util.Arrays;
import java.util.List;
import java.util.Vector;

/**
 * Near me on a tablet with offline maps: list pane (R.id.listview) of the nearest "around" items of
 * the host's near-me item ("tlc.travelitem"), the offline map of the listed items
 * (AroundRadiusOfflineMapFragment) in R.id.detailview. A tap opens the item's balloon on the map,
 * or its screen while the pane shows a detail; the filter chooses categories and a radius.
 */
public class AroundRadiusList_Fragment extends ListFragment implements ImageReceivedCallback {

	/** true while the detail pane shows the map (the map sets it false when it shows a detail) */
	public boolean isMapView = true;

	/**
	 * The near-me item whose getContents are passed to loadAroundItems.
	 */
	private TravelItem mPoiContent;
	/**
	 * Category names, refilled by loadAroundItems on every load; the filter dialog lists them.
	 */
	private Vector<String> mSorts;
	/**
	 * One flag per category in mSorts; null until the first load, then all true until the user
	 * changes them.
	 */
	private boolean[] mSelections;
	/**
	 * Index into the radius arrays; any index other than 0 counts as a radius filter in
	 * changeFilterIcon.
	 */
	private int mRadiusPosition;
	private AbstractLocationAwareAdapter mListAdapter;
	private MenuItem mFilterItem;

	@Override
	public void onCreate(Bundle pSavedInstanceState) {
		super.onCreate(pSavedInstanceState);
		setHasOptionsMenu(true);
		mPoiContent = (TravelItem) getActivity().getIntent().getSerializableExtra("tlc.travelitem");
	}

	@Override
	public View onCreateView(LayoutInflater pInflater, ViewGroup pContainer, Bundle pSavedInstanceState) {
		return pInflater.inflate(R.layout.main, pContainer, false);
	}

	@Override
	public void onActivityCreated(Bundle pSavedInstanceState) {
		super.onActivityCreated(pSavedInstanceState);
		// Single choice keeps the tapped row marked until clearListSelections.
		getListView().setChoiceMode(ListView.CHOICE_MODE_SINGLE);
		load();
	}

	/**
	 * lists the nearest items of the chosen categories within the chosen radius and shows them on the map
	 */
	private void load() {
		mSorts = new Vector<String>();
		// mSelections is still null on the first call; later calls pass the user's choices.
		List<TravelItem> aItems = AroundRadiusActivity.loadAroundItems(getActivity(), mPoiContent.getContents(), mSorts, mSelections);
		if (mSelections == null) {
			mSelections = new boolean[mSorts.size()];
			Arrays.fill(mSelections, true);
		}
		mListAdapter = new MenuScreen2Adapter(getActivity(), R.layout.menu_screen_2, aItems, this, "  ");
		// Distances are measured from the location manager handed to init, and the rows are
		// ordered by them.
		mListAdapter.setSortByDistance(true);
		mListAdapter.init((LocationManager) getActivity().getSystemService(Context.LOCATION_SERVICE));
		// The item cap comes from a string resource.
		int aMax = Integer.parseInt(getString(R.string.max_show_Around));
		int aRadius = getResources().getIntArray(R.array.dialog_radius_array_value)[mRadiusPosition];
		// Trims from the end, where the farthest items are. With a cap of 20, 25 items and a
		// radius of 1000, the last 5 go first, then every item farther than 1000 m. A radius value
		// of 0 keeps all distances.
		while (mListAdapter.getCount() > aMax
				|| (mListAdapter.getCount() > 0 && aRadius != 0 && mListAdapter.getItem(mListAdapter.getCount() - 1).getDistanceInMetre() > aRadius)) {
			mListAdapter.remove(mListAdapter.getItem(mListAdapter.getCount() - 1));
		}
		setListAdapter(mListAdapter);
		Intent aIntent = new Intent();
		aIntent.putExtra("tlc.travelitem", mPoiContent);
		// The items travel as extras: the count under "Anzahl" and each item under "List0" up to
		// "List<count-1>".
		aIntent.putExtra("Anzahl", mListAdapter.getCount());
		for (int i = 0; i < mListAdapter.getCount(); i++) {
			aIntent.putExtra("List" + i, mListAdapter.getItem(i));
		}
		getActivity().getSupportFragmentManager().beginTransaction()
				.replace(R.id.detailview, AroundRadiusOfflineMapFragment.newInstance(aIntent, null)).commit();
		// A reload always puts the map back in the pane.
		isMapView = true;
	}

	@Override
	public void onListItemClick(ListView pListView, View pView, int pPosition, long pId) {
		TravelItem aItem = mListAdapter.getItem(pPosition);
		Fragment aPane = getActivity().getSupportFragmentManager().findFragmentById(R.id.detailview);
		// While the map is shown, a tap only opens the item's balloon.
		if (isMapView && aPane instanceof AroundRadiusOfflineMapFragment) {
			((AroundRadiusOfflineMapFragment) aPane).showBallon(aItem);
			return;
		}
		Intent aIntent = null;
		try {
			// If handle fails, aIntent stays null and the detail fragment is still created with
			// it.
			aIntent = DisplayController.handle(getActivity(), getActivity().getApplicationContext(), aItem);
		} catch (Exception e) {
			Log.e(getClass().getName(), "failed to show " + aItem.getHeadline(), e);
		}
		getActivity().getSupportFragmentManager().beginTransaction()
				.replace(R.id.detailview, TravelMenuDetailFragment.newInstance(aIntent, aItem, true)).commit();
	}

	public void clearListSelections() {
		getListView().clearChoices();
		// requestLayout makes the list redraw without the cleared marks.
		getListView().requestLayout();
	}

	@Override
	public void onPrepareOptionsMenu(Menu pMenu) {
		super.onPrepareOptionsMenu(pMenu);
		// Kept so changeFilterIcon can update the icon after a filter change.
		mFilterItem = pMenu.findItem(R.id.menu_filter);
		changeFilterIcon();
	}

	/**
	 * filter_on while a category is left out or a radius is set, else filter_off
	 */
	public void changeFilterIcon() {
		// Nothing to do before the menu is prepared or before the first load has set mSelections.
		if (mFilterItem == null || mSelections == null) {
			return;
		}
		// Radius position 2 with all categories on, or position 0 with one category off, both give
		// filter_on.
		boolean aFiltered = mRadiusPosition != 0;
		for (boolean aSelected : mSelections) {
			aFiltered |= !aSelected;
		}
		mFilterItem.setIcon(aFiltered ? R.drawable.filter_on : R.drawable.filter_off);
	}

	public void showFilterDialog() {
		final Dialog aDialog = new Dialog(getActivity());
		aDialog.setContentView(R.layout.dialog_filter);
		aDialog.setTitle(R.string.filter);
		((ListView) aDialog.findViewById(R.id.dialog_listview))
				.setAdapter(new DialogFilterAdapter(getActivity(), R.layout.dialog_filter_entry, mSorts, mSelections));
		final Spinner aSpinner = (Spinner) aDialog.findViewById(R.id.dialog_radius_options);
		ArrayAdapter<CharSequence> aRadii = ArrayAdapter.createFromResource(getActivity(), R.array.dialog_radius_array,
				android.R.layout.simple_spinner_item);
		aRadii.setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item);
		aSpinner.setAdapter(aRadii);
		aSpinner.setSelection(mRadiusPosition);
		aDialog.findViewById(R.id.dialog_button).setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View pView) {
				aDialog.dismiss();
				// The radius is taken only when the dialog's button is pressed.
				mRadiusPosition = aSpinner.getSelectedItemPosition();
				changeFilterIcon();
				// Reloading rebuilds the list and replaces the map with one for the new set of
				// items.
				load();
			}
		});
		aDialog.show();
	}

	@Override
	public void onImageReceived(ImageDisplayer pImageDisplayer) {
		// The ImageDisplayer is run as a Runnable on the UI thread.
		getActivity().runOnUiThread(pImageDisplayer);
	}

	@Override
	public void onConnectionError(Exception pException) {
		// A failed image download is only logged.
		Log.w(getClass().getName(), "image download failed", pException);
	}
}
