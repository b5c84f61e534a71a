/*
 * Shows a distance-sorted list of nearby travel items next to the map, taking its items and radius
 * choice from a MapMethods host. On the first resume, init queues adapter setup, location setup
 * with trimming, and list binding onto the UI thread. Location updates are switched on in onResume
 * and off in onPause, each posted to a Handler so they run after the lifecycle call returns. A row
 * click hands the item back to the host, which either moves the map to it or opens its details.
 */
package com.wellatix.android.guide.newmap;

import android.content.Context;
import android.content.DialogInterface;
import android.location.LocationManager;
import android.os.Bundle;
import android.os.Handler;
import android.support.v4.app.ListFragment;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ListView;
import android.widget.ProgressBar;
import android.widget.TextView;
import android.widget.Toast;

import com.wellatix.android.guide.R;
import com.wellatix.android.guide.helper.ImageDisplayer;
import com.wellatix.android.guide.helper.ImageReceivedCallback;
import com.wellatix.android.guide.menuadapter.AbstractLocationAwareAdapter;
import com.wellatix.android.guide.menuadapter.AdAdapterForAbstractLocationAwareAdapter;
import com.wellatix.android.guide.menuadapter.MenuScreen2Adapter;
import com.wellatix.android.guide.tlc.TravelItem;

import java.util.ArrayList;
import java.util.List;

public class NearMeListFragment extends ListFragment implements
		ImageReceivedCallback, AdapterView.OnItemClickListener,
		View.OnClickListener, DialogInterface.OnClickListener {
	/**
	 * Index into the radius value array, copied from the host; 0 means no radius trimming is
	 * applied.
	 */
	private int mManuellRadiusPosition;
	private List<TravelItem> mAllItems;
	private AbstractLocationAwareAdapter mListAdapter;
	private AbstractLocationAwareAdapter mListAdapterAd;
	/**
	 * Maximum number of rows, read from a string resource; if parsing fails, showNotAll turns
	 * false and both trimming steps are skipped.
	 */
	public int toShow;
	public boolean showNotAll = true;
	private String mTitle = null;

	@Override
	public void onCreate(Bundle icicle) {
		super.onCreate(icicle);

	}

	@Override
	public void onPause() {
		super.onPause();
		if (mListAdapter != null) {
			// Deferred to a later message so the adapter stops listening after the pause has
			// finished.
			new Handler().post(new Runnable() {
				@Override
				public void run() {
					mListAdapter.disableLocationUpdates();
				}
			});
		}
	}

	@Override
	public void onResume() {
		Log.d("PoiMapActivityOffline", "Offmap activity onResume");
		super.onResume();
		// The adapters are built only once; later resumes reuse them.
		if (mListAdapter == null) {
			init();
		}

		// init fills mListAdapter later on the UI thread, so this block runs only on resumes where
		// the adapter already exists.
		if (mListAdapter != null) {
			getActivity().setTitle(mTitle);

			new Handler().post(new Runnable() {
				@Override
				public void run() {
					mListAdapter.enableLocationUpdates();

				}
			});
		}
	}

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {
		super.onCreateView(inflater, container, savedInstanceState);

		View view = inflater.inflate(R.layout.main, container, false);
		return view;
	}

	@Override
	public void onActivityCreated(Bundle savedInstanceState) {
		super.onActivityCreated(savedInstanceState);

	}

	/**
	 * The worker thread only queues a runnable back to the UI thread, where the three steps run in
	 * order: the adapter must exist before location trimming, and trimming must finish before the
	 * list is bound.
	 */
	void init() {

		getActivity().setProgressBarIndeterminateVisibility(true);
		Thread thread = new Thread(new Runnable() {
			public void run() {
				getActivity().runOnUiThread(new Runnable() {
					public void run() {
						initAdapter();
						initLocation();
						initList();
						getActivity().setProgressBarIndeterminateVisibility(
								false);
					}
				});

			}

		}, "Loading and calculate");

		thread.start();

		getListView().setChoiceMode(ListView.CHOICE_MODE_SINGLE);

	}

	/**
	 * Starts from an empty list, so a host that is not MapMethods yields an empty adapter. The
	 * ListView shows the ad wrapper, while counting and trimming use the inner adapter.
	 */
	void initAdapter() {
		mAllItems = new ArrayList<TravelItem>();
		if (getActivity() instanceof MapMethods) {
			mAllItems = ((MapMethods) getActivity()).getPois()[0];
			mManuellRadiusPosition = ((MapMethods) getActivity())
					.getmManuellRadiusPosition();
		}
		mListAdapter = new MenuScreen2Adapter(getActivity(), R.layout.menu_screen_2,
				mAllItems, this, "  ");
		mListAdapter.setSortByDistance(true);
		mListAdapterAd = new AdAdapterForAbstractLocationAwareAdapter(
				getActivity(), R.layout.menu_screen_2, null, mListAdapter);
		mListAdapterAd.setCallback(getActivity());
	}

	/**
	 * With sort-by-distance on, the farthest items are at the end, so both loops remove from the
	 * tail. Example: toShow 20 and 35 items removes 15; then a 500 m radius with remaining
	 * distances 120, 480 and 900 drops only the 900 m item and stops at 480.
	 */
	void initLocation() {

		LocationManager aLocationManager = (LocationManager) getActivity()
				.getSystemService(Context.LOCATION_SERVICE);
		mListAdapter.init(aLocationManager);

		try {
			toShow = Integer.parseInt(getString(R.string.max_show_Around));
		} catch (Exception e) {
			showNotAll = false;
		}

		if (showNotAll) {
			while (mListAdapter.getCount() > toShow) {
				mListAdapter.remove(mListAdapter.getItem(mListAdapter
						.getCount() - 1));
			}
			if (mManuellRadiusPosition != 0) {
				int radiusInMetre = getResources().getIntArray(
						R.array.dialog_radius_array_value)[mManuellRadiusPosition];
				while (mListAdapter.getCount() > 0
						&& mListAdapter
								.getItem(mListAdapter.getCount() - 1)
								.getDistanceInMetre() > radiusInMetre) {
					Log.d("Radius",
							"Radius remove "
									+ mListAdapter.getItem(
											mListAdapter.getCount() - 1)
											.getHeadline()
									+ " "
									+ radiusInMetre
									+ "<"
									+ mListAdapter.getItem(
											mListAdapter.getCount() - 1)
											.getDistanceInMetre());
					mListAdapter.remove(mListAdapter.getItem(mListAdapter
							.getCount() - 1));
				}

			}
		}

	}

	void initList() {

		ListView aListView = getListView();

		aListView.setAdapter(mListAdapterAd);

		aListView.setOnItemClickListener(this);
		aListView.setFastScrollEnabled(true);

		// An empty result hides the spinner and turns the progress text into a message, chosen by
		// whether a radius filter was active.
		if (mListAdapter.getCount() == 0) {
			((ProgressBar) getActivity().findViewById(android.R.id.progress))
					.setVisibility(View.GONE);

			TextView aTextView = (TextView) getActivity().findViewById(
					R.id.progresstext);

			aTextView.setPadding(10, 10, 10, 10);
			aTextView.setBackgroundResource(R.drawable.view_item_bg);

			if (mManuellRadiusPosition != 0) {
				aTextView.setText(R.string.dialog_filter_radius_none);
			} else {
				aTextView.setText(R.string.watchlist_none);
			}
		}
		if (mListAdapter.getCount() != 0 && mListAdapter.getItem(0) != null) {
			TravelItem ti = mListAdapter.getItem(0);
			Log.d("Arounds", "DistanceInMetre " + ti.getDistanceInMetre());
			// A nearest distance of exactly 0 is treated as having no position, and a location
			// error toast is shown.
			if (ti.getDistanceInMetre() == 0) {
				Toast.makeText(getActivity(),
						getString(R.string.error_location_occurred),
						Toast.LENGTH_SHORT).show();
			}
		}

	}

	/**
	 * The item is read from the adapter view, that is, through the ad wrapper at the clicked
	 * position.
	 */
	public void onItemClick(AdapterView<?> adapterView, View view, int position,
			long arg3) {
		final TravelItem aTravelItem = (TravelItem) adapterView
				.getItemAtPosition(position);
		if (getActivity() instanceof MapMethods) {
			if (!((MapMethods) getActivity()).isDetailView()) {
				((MapMethods) getActivity()).showMarker(aTravelItem);
			} else {
				((MapMethods) getActivity()).showDetail(aTravelItem);
			}
		}

	}

	/**
	 * These callbacks are empty; the fragment is passed as the callback to MenuScreen2Adapter.
	 */
	public void onImageReceived(ImageDisplayer entry) {

	}

	public void onConnectionError(Exception e) {

	}

	public void onClick(DialogInterface dialog, int which) {

	}

	public void onClick(View v) {

	}
}
