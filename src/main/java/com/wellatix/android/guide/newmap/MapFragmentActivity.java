/*
 * Shows a map of points of interest in either an online or an offline map fragment, chosen once
 * from TabletHelper.isOffline. onCreate reads the intent extras into the fields inherited from
 * MapMethods (PoiContent, Pois, _selections, selectionMapping, showFilter), and init then fills
 * Pois if no list was passed and attaches the fragment. Pois holds one list per content group, and
 * sorts and _selections hold a filter label and an on/off flag per group. The filter dialog
 * toggles _selections in place, and its button makes the active fragment reload its pins.
 */
package com.wellatix.android.guide.newmap;

import android.app.ActionBar;
import android.app.Dialog;
import android.content.pm.ActivityInfo;
import android.content.res.Resources;
import android.graphics.drawable.ColorDrawable;
import android.os.Bundle;
import android.util.Log;
import android.view.Menu;
import android.view.MenuInflater;
import android.view.MenuItem;
import android.view.View;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.ListView;

import com.wellatix.android.guide.R;
import com.wellatix.android.guide.helper.TabletHelper;
import com.wellatix.android.guide.menuadapter.DialogFilterAdapter;
import com.wellatix.android.guide.provider.SearchItems;
import com.wellatix.android.guide.tlc.TravelContent;
import com.wellatix.android.guide.tlc.TravelContentRepository;
import com.wellatix.android.guide.tlc.TravelItem;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;
import java.util.Vector;

public class MapFragmentActivity extends MapMethods {

	/**
	 * Only one of these two is ever set, by init, so initPoisRefresh and zoomToAll find the active
	 * map by which one is non-null.
	 */
	private MapFragmentOnline onlineMap;
	private MapFragmentOffline offlineMap;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// Orientation is fixed for the whole activity: landscape on tablets, portrait otherwise.
		if (TabletHelper.isTablet(this)) {
			setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_LANDSCAPE);
		} else
			setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);

		String mTitle = getString(R.string.m_desc_maps);

		// partner 80 shows the title in upper case
		if (getString(R.string.app_partner_id).equals("80"))
			setTitle(mTitle.toUpperCase());
		else
			setTitle(mTitle);

		ActionBar ab = getActionBar();
		ab.setHomeButtonEnabled(true);
		ab.setDisplayHomeAsUpEnabled(true);
		ab.setBackgroundDrawable(new ColorDrawable(getResources().getColor(
				R.color.actionbar_bg)));

		// With no extras, PoiContent stays null and init's loader ends in a single empty group.
		aBundle = getIntent().getExtras();
		if (aBundle != null) {
			PoiContent = (TravelItem) aBundle.get("tlc.travelitem");
			showMyGuide = aBundle.getBoolean("addMyGuide", true);

			// The use_myguide resource overrides the extra, so "false" there hides the
			// add-to-myguide action whatever the caller passed.
			if (getString(R.string.use_myguide).equalsIgnoreCase("false")) {
				showMyGuide = false;
			}

			showFilter = aBundle.getBoolean("show_filter", true);
			// A caller-supplied list becomes one group with one enabled filter entry, and mapping
			// -1 marks that the group is not tied to a content index. Because Pois is then
			// non-null, init skips loading from the repository.
			if (aBundle.containsKey("travelItems")) {
				Pois = new List[1];
				Pois[0] = (List<TravelItem>) aBundle.getSerializable("travelItems");
				_selections = new boolean[] { true };

				selectionMapping = new Vector<Integer>();
				selectionMapping.add(-1);
				nearMe = true;
			}
		}
		// init runs after the extras are read because the loader depends on PoiContent and may set
		// showFilter to false before the options menu is built.
		init();

	}

	@Override
	public boolean onOptionsItemSelected(MenuItem item) {
		boolean ret = false;

		switch (item.getItemId()) {

		// The action bar's home button closes the map instead of navigating elsewhere.
		case android.R.id.home:
			this.finish();
			ret = true;
			break;

		default:
			ret = super.onOptionsItemSelected(item);

		}

		return ret;
	}

	@Override
	public boolean onCreateOptionsMenu(Menu menu) {

		// Inflate the menu; this adds items to the action bar if it is present.
		MenuInflater inflater = getMenuInflater();
		inflater.inflate(R.menu.menu_poi_map, menu);

		// set the offline / online icon
		menu_map_settings = menu.findItem(R.id.menu_map_settings);
		// The icon shows the same online or offline state that init used to pick the map fragment.
		if (!TabletHelper.isOffline(this))
			menu_map_settings.setIcon(getResources().getDrawable(
					R.drawable.navi_map_online));
		else
			menu_map_settings.setIcon(getResources().getDrawable(
					R.drawable.navi_map_offline));

		menu_filter = menu.findItem(R.id.menu_filter);

		if (!showMyGuide)
			menu.findItem(R.id.action_bar_add_myguide).setVisible(false);

		// showFilter can be false either from the extra or because the loader found a single
		// located item with nothing to filter.
		if (!showFilter)
			menu_filter.setVisible(false);

		return super.onCreateOptionsMenu(menu);
	}

	private void init() {

		// if there are not pois passed to the map
		if (Pois == null) {
			// load all pois from the content repository
			Pois = loadAllWithLocation(getResources());
		}

		// The layout must be set before the fragment transaction, since the fragment replaces the
		// R.id.mapview container.
		setContentView(R.layout.poi_map);

		if (!TabletHelper.isOffline(getApplicationContext())) {
			onlineMap = new MapFragmentOnline();
			getSupportFragmentManager().beginTransaction()
					.replace(R.id.mapview, onlineMap).commit();
		} else {
			offlineMap = new MapFragmentOffline();
			getSupportFragmentManager().beginTransaction()
					.replace(R.id.mapview, offlineMap).commit();
		}

	}

	/**
	 * Same loading as loadAllWithLocation, except that it only reads content when the first name
	 * resolves to a resource id, skips any name with id 0, and logs a caught exception instead of
	 * ignoring it.
	 */
	private synchronized List<TravelItem>[] loadAllWithLocationAAAALLLTTT(
			Resources pResources) {

		this.selectionMapping = new Vector<Integer>();

		List<TravelItem>[] aLocationAwareItems;

		try {

			if (this.PoiContent.getContents() != null) {

				int aResId = SearchItems.getResourceIdentifier(getResources(),
						this.PoiContent.getContents()[0], getPackageName());

				// If the first content name has no resource, the loop is skipped and the single
				// PoiContent fallback below is used.
				if (aResId != 0) {

					String[] aPoiResources = this.PoiContent.getContents();

					aLocationAwareItems = new List[aPoiResources.length];
					this.sorts = new Vector<String>();

					for (int i = 0; i < aPoiResources.length; i++) {
						String aResourceName = aPoiResources[i];

						aLocationAwareItems[i] = Collections
								.synchronizedList(new ArrayList<TravelItem>());

						int aResourceId = SearchItems.getResourceIdentifier(
								pResources, aResourceName, getPackageName());

						if (aResourceId != 0) {

							TravelContent aTravelContent = TravelContentRepository
									.readContent(getApplicationContext(),
											aResourceName.toLowerCase()
													+ ".tlc", null);

							if (aTravelContent.getTravelItems() != null) {

								List<TravelItem> aTravelItems = Collections
										.synchronizedList(aTravelContent
												.getTravelItems());

								TravelItem introItem = aTravelContent
										.getIntroItem();
								if (introItem != null) {

									if (introItem.getTypes() != null
											&& introItem.getTypes().length > 0) {
										this.sorts.add(introItem.getTypes()[0]);
									} else if (introItem.getHeadline() != null) {
										this.sorts.add(introItem.getHeadline());
									}

									this.selectionMapping.add(i);
								}

								for (TravelItem aTravelItem : aTravelItems) {

									if (aTravelItem.hasLocation()) {
										aTravelItem.setIcon("pinn_"
												+ aResourceName);
										aLocationAwareItems[i].add(aTravelItem);
									}
								}
							}
						}
					}

					this._selections = new boolean[this.sorts.size()];
					for (int y = 0; y < this._selections.length; y++) {
						this._selections[y] = true;
					}

					return aLocationAwareItems;
				}
			}

			aLocationAwareItems = new ArrayList[] { new ArrayList<TravelItem>() };

			if (this.PoiContent.hasLocation()) {
				aLocationAwareItems[0].add(this.PoiContent);
				this._selections = new boolean[] { true };
				this.selectionMapping.add(-1);
				this.showFilter = false;
				return aLocationAwareItems;
			}
		} catch (Exception ex) {
			Log.e(this.getClass().getName(), "failed to load around resources",
					ex);
		}

		aLocationAwareItems = new ArrayList[] { new ArrayList<TravelItem>() };
		return aLocationAwareItems;
	}

	/**
	 * Builds one pin list per name in PoiContent.getContents() by reading "<lowercased name>.tlc"
	 * from TravelContentRepository and keeping only items that have a location. It also rebuilds
	 * sorts, selectionMapping and _selections from scratch.
	 */
	private synchronized List<TravelItem>[] loadAllWithLocation(
			Resources pResources) {

		this.selectionMapping = new Vector<Integer>();

		List<TravelItem>[] aLocationAwareItems;

		try {
			if (this.PoiContent.getContents() != null) {
				String[] aPoiResources = this.PoiContent.getContents();
				aLocationAwareItems = new List[aPoiResources.length];
				this.sorts = new Vector<String>();

				// Group i always exists in the result, even when its content has no items, so Pois
				// indexes match the content names.
				for (int i = 0; i < aPoiResources.length; i++) {
					String aResourceName = aPoiResources[i];
					aLocationAwareItems[i] = Collections
							.synchronizedList(new ArrayList<TravelItem>());
					TravelContent aTravelContent = TravelContentRepository
							.readContent(getApplicationContext(),
									aResourceName.toLowerCase() + ".tlc", null);

					if (aTravelContent.getTravelItems() != null) {
						List<TravelItem> aTravelItems = Collections
								.synchronizedList(aTravelContent
										.getTravelItems());
						TravelItem introItem = aTravelContent.getIntroItem();
						// Only groups with an intro item get a filter label. For contents
						// ["a","b"] where only "b" has an intro item, sorts has one entry,
						// selectionMapping is [1], and filter row 0 controls group 1.
						if (introItem != null) {
							if (introItem.getTypes() != null
									&& introItem.getTypes().length > 0) {
								this.sorts.add(introItem.getTypes()[0]);
							} else if (introItem.getHeadline() != null) {
								this.sorts.add(introItem.getHeadline());
							}
							this.selectionMapping.add(i);
						}
						for (TravelItem aTravelItem : aTravelItems) {
							if (aTravelItem.hasLocation()) {
								// Pins get an icon name per group, e.g. "pinn_Hotels" for the name
								// "Hotels", so each group is drawn with its own pin.
								aTravelItem.setIcon("pinn_" + aResourceName);
								aLocationAwareItems[i].add(aTravelItem);
							}
						}
					}
				}
				// The flags are sized to the labels, not to the groups, and start all enabled so
				// the whole map shows at first.
				this._selections = new boolean[this.sorts.size()];
				for (int y = 0; y < this._selections.length; y++) {
					this._selections[y] = true;
				}
				return aLocationAwareItems;
			}

			// Without a contents list, the map shows PoiContent itself as a single pin if it has a
			// location.
			aLocationAwareItems = new ArrayList[] { new ArrayList<TravelItem>() };
			if (this.PoiContent.hasLocation()) {
				aLocationAwareItems[0].add(this.PoiContent);
				this._selections = new boolean[] { true };
				this.selectionMapping.add(-1);
				this.showFilter = false;
				return aLocationAwareItems;
			}
		} catch (Exception ex) {
		}

		// The result is never null and has at least one group, so callers can index Pois[0].
		aLocationAwareItems = new ArrayList[] { new ArrayList<TravelItem>() };
		return aLocationAwareItems;
	}

	/**
	 * Opens a filter dialog with one row per entry in sorts. The adapter gets the same _selections
	 * array that item clicks toggle, so the map reads the changes without copying them back.
	 */
	@Override
	protected void showFilterDialog() {
		final Dialog dialog = new Dialog(this);
		dialog.setContentView(R.layout.dialog_filter);
		dialog.setTitle(getString(R.string.filter));

		if (getString(R.string.app_partner_id).equals("80"))
			dialog.getWindow().setTitleColor(
					getResources().getColor(R.color.cat_text));

		Button dialogButton = (Button) dialog.findViewById(R.id.dialog_button);
		dialogButton.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				dialog.dismiss();
				// Closing the dialog is the only point where the filter changes reach the map.
				initPoisRefresh();
			}
		});

		ListView listView = (ListView) dialog
				.findViewById(R.id.dialog_listview);
		DialogFilterAdapter aListAdapter = new DialogFilterAdapter(this,
				R.layout.dialog_filter_entry, this.sorts, this._selections);
		listView.setAdapter(aListAdapter);
		listView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
			@Override
			public void onItemClick(AdapterView<?> parent, // The
															// AdapterView
															// where the
															// click happened
					View view, // The view within the AdapterView that was
								// clicked
					int position, // The position of the view in the adapter
					long id // The row id of the item that was clicked
			) {
				Log.d("AroundFilterActivity",
						"AroundFilterActivity onItemClick" + position);
				// The flag is flipped in place. position is a filter row index and maps to a group
				// through selectionMapping, not directly to a Pois index.
				_selections[position] = !_selections[position];

			}
		});

		// hide the radius options, not needed here
		View tohide = dialog.findViewById(R.id.dialog_radius_headline);
		if (tohide != null)
			tohide.setVisibility(View.GONE);
		tohide = dialog.findViewById(R.id.dialog_radius_options);
		if (tohide != null)
			tohide.setVisibility(View.GONE);

		// The title divider is looked up only after show(). Any failure, such as no divider found,
		// is caught and ignored.
		dialog.show();

		// color the title divider for partner 80
		if (getString(R.string.app_partner_id).equals("80")) {
			try {

				int dividerId = dialog.getContext().getResources()
						.getIdentifier("android:id/titleDivider", null, null);
				View divider = dialog.findViewById(dividerId);
				divider.setBackgroundColor(getResources().getColor(
						R.color.cat_text));
			} catch (Exception ex) {
				// don't care
			}
		}

	}

	@Override
	protected void onDestroy() {
		super.onDestroy();

	}

	/**
	 * Called after the filter changes. The online map rebuilds its clustering before reloading
	 * pins, and the offline map closes open info windows first. Both then zoom to fit the pins.
	 */
	@Override
	protected void initPoisRefresh() {
		if (onlineMap != null) {
			onlineMap.initCluster();
			onlineMap.initPois();
			onlineMap.zoomToAll();
		} else if (offlineMap != null) {
			offlineMap.closeAllInfoWindows();
			offlineMap.initPois();
			offlineMap.zoomToAll();
		}

	}
	
	@Override
	protected void zoomToAll(){
		if (onlineMap != null) {
			onlineMap.zoomToAll();
		} else if (offlineMap != null) {
			offlineMap.zoomToAll();
		}
	}

}
