/*
 * Split-screen activity with a list pane (R.id.listview) and a detail pane (R.id.detailview).
 * Without a display context extra, it runs in near-me mode. It loads the "around" items from the
 * content files listed by the intent's travel item into Pois[0], then shows NearMeListFragment
 * beside an online or offline map. Otherwise it shows a TravelListFragment. Filter state inherited
 * from MapMethods (sorts, selectionMapping, _selections, mManuellRadiusPosition) is built on the
 * first load. The filter dialog edits it, and a refresh rebuilds both panes so the new fragments
 * reread it. The detail pane is swapped between map, item detail and dictionary views as items are
 * chosen.
 */
package com.wellatix.android.guide.newmap;

import android.app.Dialog;
import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.content.res.Resources;
import android.graphics.drawable.ColorDrawable;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.util.Log;
import android.view.Menu;
import android.view.MenuInflater;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.Button;
import android.widget.ListView;
import android.widget.Spinner;

import com.wellatix.android.guide.R;
import com.wellatix.android.guide.StartActivity;
import com.wellatix.android.guide.fragments.TravelMenuDetailFragment;
import com.wellatix.android.guide.helper.TabletHelper;
import com.wellatix.android.guide.menuadapter.DialogFilterAdapter;
import com.wellatix.android.guide.showingdictionary.ShowingDictionaryFragment;
import com.wellatix.android.guide.tlc.DisplayContext;
import com.wellatix.android.guide.tlc.DisplayController;
import com.wellatix.android.guide.tlc.TravelContent;
import com.wellatix.android.guide.tlc.TravelContentRepository;
import com.wellatix.android.guide.tlc.TravelItem;

import java.util.ArrayList;
import java.util.List;
import java.util.Vector;

public class SplitMapFragmentActivity extends MapMethods {

	/**
	 * In near-me mode, a map is created for whichever of online or offline was current when the
	 * panes were built; zoomToAll uses the first non-null one.
	 */
	private MapFragmentOnline onlineMap;
	private MapFragmentOffline offlineMap;
	private NearMeListFragment listFrag;
	private ShowingDictionaryFragment showingDictOverviewfragment;

	/**
	 * While the dictionary fragment is attached and showing a full-screen image, back returns to
	 * its overview instead of leaving the activity.
	 */
	@Override
	public void onBackPressed() {
		List<Fragment> fragList = getSupportFragmentManager().getFragments();
		if (fragList.contains(showingDictOverviewfragment)) {
			if (showingDictOverviewfragment.isFullScreenImageVisable()) {
				showingDictOverviewfragment.showOverviewView();
			} else {
				super.onBackPressed();
			}
		} else {
			super.onBackPressed();
		}
	}

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// The orientation is locked: landscape on tablets, portrait otherwise.
		if (TabletHelper.isTablet(this)) {
			setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_LANDSCAPE);
		} else {
			setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);
		}
		getActionBar().setHomeButtonEnabled(true);
		getActionBar().setDisplayHomeAsUpEnabled(true);
		getActionBar().setBackgroundDrawable(
				new ColorDrawable(
						getResources().getColor(R.color.actionbar_bg)));
		aBundle = getIntent().getExtras();
		if (aBundle != null) {
			PoiContent = (TravelItem) aBundle.get("tlc.travelitem");
			aDisplayContext = (DisplayContext) aBundle.get("tlc.displaycontext");
			setTitle((String) aBundle.get("tlc.title"));
		}
		// Filtering needs at least two content entries; a missing item or a single entry hides the
		// filter menu.
		if ((PoiContent == null) || (PoiContent.getContents() == null)
				|| (PoiContent.getContents().length <= 1)) {
			showFilter = false;
		}
		// A string resource acts as the on/off switch for the my-guide action.
		showMyGuide = getString(R.string.use_myguide).equalsIgnoreCase("true");
		if (aDisplayContext == null) { // nearme
			initNearMeFragment();
		} else {
			initDetailFrgment();
		}
	}

	@Override
	public boolean onCreateOptionsMenu(Menu menu) {
		MenuInflater inflater = getMenuInflater();
		inflater.inflate(R.menu.menu_around, menu);
		menu_map_settings = menu.findItem(R.id.menu_map_settings);
		if (!TabletHelper.isOffline(this)) {
			menu_map_settings.setIcon(getResources().getDrawable(
					R.drawable.navi_map_online));
		} else {
			menu_map_settings.setIcon(getResources().getDrawable(
					R.drawable.navi_map_offline));
		}
		menu_zoom_to_all = menu.findItem(R.id.menu_zoom_to_all);
		menu_filter = menu.findItem(R.id.menu_filter);
		menu_detail = menu.findItem(R.id.menu_detailansicht);
		menu_my_guide = menu.findItem(R.id.action_bar_add_myguide);
		// The detail action stays hidden until showMarker selects an item.
		menu_detail.setVisible(false);
		if (!showMyGuide) {
			menu_my_guide.setVisible(false);
		}
		if (!showFilter) {
			menu_filter.setVisible(false);
		}
		// In detail mode, initDetailFrgment sets allIconsInvisible, so all icons start hidden.
		if (allIconsInvisible) {
			setIconsVisibility(false);
		}
		return super.onCreateOptionsMenu(menu);
	}

	private void initDetailFrgment() {
		allIconsInvisible = true;
		setContentView(R.layout.tabletsplitview);
		Fragment listFrag = TravelListFragment.newInstance();
		getSupportFragmentManager().beginTransaction()
				.replace(R.id.listview, listFrag).commit();
	}

	/**
	 * The first call builds the item list together with the filter tables. Later calls, from
	 * filter refreshes, reload through the selection-aware loader. Each call replaces both panes
	 * with new fragments.
	 */
	private void initNearMeFragment() {
		nearMe = true;
		setTitle(getString(R.string.m_desc_around));
		detailView = false;
		// load POIs if necessary
		if (Pois == null) {
			Pois = new List[1];
			Pois[0] = loadAllWithLocation(getResources());
		} else {
			Pois[0] = loadAllWithLocationRefresh(getResources());
		}

		setContentView(R.layout.tabletsplitview);
		listFrag = new NearMeListFragment();
		getSupportFragmentManager().beginTransaction()
				.replace(R.id.listview, listFrag).commit();
		if (!TabletHelper.isOffline(getApplicationContext())) {
			onlineMap = new MapFragmentOnline();
			getSupportFragmentManager().beginTransaction()
					.replace(R.id.detailview, onlineMap).commit();
		} else {
			offlineMap = new MapFragmentOffline();
			getSupportFragmentManager().beginTransaction()
					.replace(R.id.detailview, offlineMap).commit();
		}
	}

	/**
	 * Content entries have the form name%icon.ext; bare names are expanded. For example, "Museum"
	 * becomes "Museum%Museum.png", which reads museum.tlc and tags each around item with source
	 * "Museum" and icon "pinn_Museum". Any exception is logged, and the items gathered so far are
	 * returned.
	 */
	private List<TravelItem> loadAllWithLocation(Resources pResources) {
		List<TravelItem> aLocationAwareItems = new ArrayList<TravelItem>();
		try {
			sorts = new Vector<String>();
			selectionMapping = new Vector<Integer>();
			String[] aAroundResources;
			if (PoiContent.getContents() != null) {
				aAroundResources = PoiContent.getContents();
			} else {
				aAroundResources = new String[] { "favorit" };
			}
			// Only the first entry decides whether expansion runs; inside the loop, each entry is
			// then checked on its own.
			if (!aAroundResources[0].contains("%")) {
				for (int i = 0; i < aAroundResources.length; i++) {
					if (!aAroundResources[i].contains("%"))
						aAroundResources[i] = aAroundResources[i]
								+ "%"
								+ aAroundResources[i]
								+ ".png";

				}
			}
			for (int i = 0; i < aAroundResources.length; i++) {
				String aAroundResource = aAroundResources[i];
				String aResourceName = aAroundResources[i].substring(0,
						aAroundResource.indexOf("%"));
				String aResourceIcon = aAroundResources[i].substring(
						aAroundResource.indexOf("%") + 1,
						aAroundResource.lastIndexOf("."));
				TravelContent aTravelContent = TravelContentRepository
						.readContent(getApplicationContext(),
								aResourceName.toLowerCase() + ".tlc", null);
				if (aTravelContent.getTravelItems() != null) {
					List<TravelItem> aTravelItems = aTravelContent
							.getTravelItems();
					for (TravelItem aTravelItem : aTravelItems) {
						if (aTravelItem.isAround()) {
							aTravelItem.setFromForPinn(aResourceName);
							aTravelItem.setIcon("pinn_" + aResourceName);
							aLocationAwareItems.add(aTravelItem);
						}
					}
				}
				// Each file whose intro item has a type or headline becomes one filter entry,
				// labelled by the first type or else the headline. selectionMapping records the
				// content index. Example: if only files 0 and 2 have intro data, sorts holds two
				// labels and selectionMapping is [0, 2].
				if (aTravelContent.getIntroItem() != null
						&& (aTravelContent.getIntroItem().getTypes() != null || aTravelContent
								.getIntroItem().getHeadline() != null)) {
					if (aTravelContent.getIntroItem().getTypes() != null
							&& aTravelContent.getIntroItem().getTypes()[0] != null) {
						sorts.add(aTravelContent.getIntroItem().getTypes()[0]);
					} else {
						if (aTravelContent.getIntroItem().getHeadline() != null) {
							sorts.add(aTravelContent.getIntroItem()
									.getHeadline());
						}
					}
					selectionMapping.add(i);
				}
			}
			_selections = new boolean[sorts.size()];
			for (int y = 0; y < _selections.length; y++) {
				// every filter entry starts selected
				_selections[y] = true;
			}
			// With no filter entries, one true value keeps the array non-empty.
			if (_selections.length == 0) {
				_selections = new boolean[] { true };
			}
		} catch (Exception ex) {
			Log.e(getClass().getName(), "failed to load around resources", ex);
		}

		return aLocationAwareItems;
	}

	/**
	 * Expects entries already in name%icon.ext form, since no expansion happens here. A file is
	 * skipped only if it has a filter entry that is deselected; files without an entry always
	 * load. Example: selectionMapping [0, 2] with selections [true, false] loads files 0 and 1 and
	 * skips file 2.
	 */
	private List<TravelItem> loadAllWithLocationRefresh(Resources pResources) {
		List<TravelItem> aLocationAwareItems = new ArrayList<TravelItem>();
		try {
			String[] aAroundResources;
			aAroundResources = PoiContent.getContents();
			for (int i = 0; i < aAroundResources.length; i++) {
				if (selectionMapping.indexOf(i) == -1
						|| _selections[selectionMapping.indexOf(i)]) {
					String aAroundResource = aAroundResources[i];
					String aResourceName = aAroundResources[i].substring(0,
							aAroundResource.indexOf("%"));
					String aResourceIcon = aAroundResources[i].substring(
							aAroundResource.indexOf("%") + 1,
							aAroundResource.lastIndexOf("."));
					TravelContent aTravelContent = TravelContentRepository
							.readContent(getApplicationContext(),
									aResourceName.toLowerCase() + ".tlc", null);
					if (aTravelContent.getTravelItems() != null) {
						List<TravelItem> aTravelItems = aTravelContent
								.getTravelItems();
						for (TravelItem aTravelItem : aTravelItems) {
							if (aTravelItem.isAround()) {
								aTravelItem.setFromForPinn(aResourceName);
								aTravelItem.setIcon("pinn_" + aResourceName);
								aLocationAwareItems.add(aTravelItem);
							}
						}
					}
				}
			}
		} catch (Exception ex) {
			Log.e(getClass().getName(), "failed to load around resources", ex);
		}

		return aLocationAwareItems;
	}

	public void setMenu_detail_visibility(boolean b) {
		menu_detail.setVisible(b);
	}

	/**
	 * Calls the map matching the current offline state, so that map must have been created. It
	 * also reveals the detail action for the remembered item.
	 */
	protected void showMarker(TravelItem ti) {
		detailView = false;
		clickedMarker = ti;
		menu_detail.setVisible(true);
		if (TabletHelper.isOffline(this)) {
			offlineMap.moveToMarker(ti);
		} else {
			onlineMap.moveToMarker(ti);
		}
	}

	/**
	 * Replaces the map pane with the detail view for the item; the intent comes from lookupContext
	 * and may be null.
	 */
	protected void showDetail(TravelItem ti) {
		detailView = true;
		clickedMarker = ti;
		TravelMenuDetailFragment detail = TravelMenuDetailFragment
				.newInstance(lookupContext(clickedMarker), null, true);
		getSupportFragmentManager().beginTransaction()
				.replace(R.id.detailview, detail).commit();
	}

	/**
	 * onBackPressed checks for this fragment when deciding how back behaves.
	 */
	public void showSchowingDictionaryOverviewInDetail(TravelItem ti) {
		Bundle args = new Bundle();
		args.putSerializable(ShowingDictionaryFragment.TRAVELITEMARGUMENT, ti);
		showingDictOverviewfragment = new ShowingDictionaryFragment();
		showingDictOverviewfragment.setArguments(args);
		getSupportFragmentManager().beginTransaction()
				.replace(R.id.detailview, showingDictOverviewfragment).commit();
	}

	protected void onDestroy() {
		super.onDestroy();
	}

	@Override
	protected void initPoisRefresh() {
		initNearMeFragment();

	}

	@Override
	protected void zoomToAll() {
		if (onlineMap != null) {
			onlineMap.zoomToAll();
		} else if (offlineMap != null) {
			offlineMap.zoomToAll();
		}
	}

	/**
	 * Checkbox taps flip _selections in place, and the spinner writes mManuellRadiusPosition as
	 * soon as an item is picked. The button only dismisses the dialog, clears the chosen marker
	 * and rebuilds the panes so the new fragments pick up both values.
	 */
	@Override
	protected void showFilterDialog() {
		final Dialog dialog = new Dialog(this);
		dialog.setContentView(R.layout.dialog_filter);
		dialog.setTitle(R.string.filter);
		Button dialogButton = (Button) dialog.findViewById(R.id.dialog_button);
		dialogButton.setOnClickListener(new View.OnClickListener() {
			public void onClick(View v) {
				dialog.dismiss();
				changeFilterIcon();
				clickedMarker = null;
				menu_detail.setVisible(false);
				initPoisRefresh();
			}

		});
		ListView listView = (ListView) dialog.findViewById(R.id.dialog_listview);
		DialogFilterAdapter aListAdapter = new DialogFilterAdapter(this,
				R.layout.dialog_filter_entry, sorts, _selections);
		listView.setAdapter(aListAdapter);
		listView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
			@Override
			public void onItemClick(AdapterView<?> parent, View view,
					int position, long id) {
				Log.d("AroundFilterActivity", "AroundFilterActivity onItemClick"
						+ position);
				_selections[position] = !_selections[position];
			}

		});
		Spinner spinner = (Spinner) dialog
				.findViewById(R.id.dialog_radius_options);
		// Create an ArrayAdapter using the string array and a default spinner
		// layout
		ArrayAdapter<CharSequence> adapter = ArrayAdapter.createFromResource(
				this, R.array.dialog_radius_array,
				android.R.layout.simple_spinner_item);
		// Specify the layout to use when the list of choices appears
		adapter.setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item);
		// Apply the adapter to the spinner
		spinner.setAdapter(adapter);
		spinner.setOnItemSelectedListener(new MyOnItemSelectedListener());
		// Opens on the radius index already in use.
		spinner.setSelection(mManuellRadiusPosition);

		dialog.show();
	}

	/**
	 * Stores the position in dialog_radius_array; NearMeListFragment uses the same index into
	 * dialog_radius_array_value, so both arrays must stay aligned.
	 */
	public class MyOnItemSelectedListener implements AdapterView.OnItemSelectedListener {

		public void onItemSelected(AdapterView<?> parent, View view, int pos,
				long id) {
			mManuellRadiusPosition = parent.getSelectedItemPosition();
		}

		public void onNothingSelected(AdapterView parent) {
			// Do nothing.
		}
	}

	/**
	 * Loads items if none exist yet, then puts a fresh map in the detail pane. An exception from
	 * setIconsVisibility is swallowed so the flags below are still reset.
	 */
	public void switchToMap() {
		if (Pois == null) {
			Pois = new List[1];
			Pois[0] = loadAllWithLocation(getResources());
		}
		if (!TabletHelper.isOffline(getApplicationContext())) {
			onlineMap = new MapFragmentOnline();
			getSupportFragmentManager().beginTransaction()
					.replace(R.id.detailview, onlineMap).commit();
		} else {
			offlineMap = new MapFragmentOffline();
			getSupportFragmentManager().beginTransaction()
					.replace(R.id.detailview, offlineMap).commit();
		}
		try {
			setIconsVisibility(true);
		} catch (Exception e) {
		}
		allIconsInvisible = false;
		detailView = false;
	}

	/**
	 * Builds the detail view from clickedMarker, the last item chosen through showMarker or
	 * showDetail.
	 */
	public void switchToDetail() {
		detailView = true;
		TravelMenuDetailFragment detail = TravelMenuDetailFragment
				.newInstance(lookupContext(clickedMarker), null, true);
		getSupportFragmentManager().beginTransaction()
				.replace(R.id.detailview, detail).commit();
	}

	/**
	 * Asks DisplayController for the intent describing the item; any exception is logged and null
	 * is returned.
	 */
	protected synchronized Intent lookupContext(TravelItem pTravelItem) {
		Intent aIntent = null;
		if (aIntent == null) {
			try {
				Log.d("package name", getPackageName());
				aIntent = DisplayController.handle(this,
						getApplicationContext(), pTravelItem);
			} catch (Exception e) {
				Log.e(StartActivity.class.getName(),
						"failed to show load travelitem context", e);
			}
		}
		return aIntent;
	}
}
