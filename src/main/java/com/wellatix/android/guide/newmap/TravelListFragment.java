/*
 * Shows the list pane of a split map screen: the display context that SplitMapFragmentActivity
 * holds picks the items and an adapter for them, and clicks on them drive the map and detail
 * panes. onResume calls init() only once per instance, while no adapter exists. init() builds the
 * adapter on a worker thread through initAdapter and initLocation. It then returns to the UI
 * thread for initList and for choosing what the detail pane shows first. Item clicks open a map
 * marker, the detail pane, checklist fragments or a separate activity. The favourites delete
 * dialog and the new-guide dialog result reload the list pane with a fresh instance. Location
 * updates are switched on in onResume and off in onPause.
 */
package com.wellatix.android.guide.newmap;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.SearchManager;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.Drawable;
import android.location.LocationManager;
import android.os.Bundle;
import android.os.Handler;
import android.support.v4.app.FragmentTransaction;
import android.support.v4.app.ListFragment;
import android.support.v7.widget.SearchView;
import android.util.DisplayMetrics;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.widget.AdapterView;
import android.widget.ListView;
import android.widget.ProgressBar;
import android.widget.TextView;

import com.wellatix.android.guide.R;
import com.wellatix.android.guide.SearchActivity;
import com.wellatix.android.guide.dialogs.MyGuideNewActivity_Dialog;
import com.wellatix.android.guide.fragments.MyReiseChecklisteFragment;
import com.wellatix.android.guide.fragments.ReiseChecklisteFragment;
import com.wellatix.android.guide.fragments.TravelMenuDetailDummy;
import com.wellatix.android.guide.fragments.TravelMenuFragmentDescription;
import com.wellatix.android.guide.gttg.TTG_App;
import com.wellatix.android.guide.helper.HeaderHelperFragment;
import com.wellatix.android.guide.helper.ImageDisplayer;
import com.wellatix.android.guide.helper.ImageReceivedCallback;
import com.wellatix.android.guide.menuadapter.AbstractLocationAwareAdapter;
import com.wellatix.android.guide.menuadapter.AdAdapterForAbstractLocationAwareAdapter;
import com.wellatix.android.guide.menuadapter.MenuScreen1Adapter;
import com.wellatix.android.guide.menuadapter.MenuScreen2Adapter;
import com.wellatix.android.guide.menuadapter.MenuScreen3Adapter;
import com.wellatix.android.guide.menuadapter.MenuScreen4Adapter;
import com.wellatix.android.guide.menuadapter.MenuScreen5Adapter;
import com.wellatix.android.guide.menuadapter.MenuScreenMyGuideAdapter;
import com.wellatix.android.guide.menuadapter.MenuScreenSimpleRouteAdapter;
import com.wellatix.android.guide.menuadapter.MenuScreenSitemapAdapter;
import com.wellatix.android.guide.showingdictionary.ShowingDictionaryFragmentActivity;
import com.wellatix.android.guide.tlc.DisplayContext;
import com.wellatix.android.guide.tlc.TravelItem;
import com.wellatix.android.guide.tlc.WatchlistRepository;

import java.io.File;
import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

/**
 * Of the listener interfaces, only the search submit, item click and view click handlers act; the
 * image callbacks and text-change handler do nothing.
 */
public class TravelListFragment extends ListFragment implements View.OnClickListener, SearchView.OnQueryTextListener, ImageReceivedCallback, AdapterView.OnItemClickListener {

	/**
	 * Read from the hosting activity in onCreate and again on every resume; it stays null under
	 * any other activity, and then init() never runs.
	 */
	public DisplayContext mDisplayContext;
	/**
	 * Starts from the "fastscroll.enabled" intent extra, but initList turns it on for lists longer
	 * than 100 items.
	 */
	private boolean mFastScrollEnabled;
	private boolean mLocationEnabled;
	private boolean mSearchEnabled;
	/**
	 * Holds the items for every screen type; for screens 2, 4, 5 and cards_list_block,
	 * mListAdapterAd wraps it and is set on the list instead, while item counts are still read
	 * from mListAdapter.
	 */
	protected AbstractLocationAwareAdapter mListAdapter;
	protected AdAdapterForAbstractLocationAwareAdapter mListAdapterAd;
	/**
	 * Drives both the list header and the description fragment; taken from the display context, or
	 * else from the first adapter item once loading ends.
	 */
	protected TravelItem mIntroItem;

	private WatchlistRepository mWatchlistHandler;
	/**
	 * Set only when the watchlist branch of initAdapter runs, so that initList adds the header
	 * with the delete-favourites button.
	 */
	private boolean isfavorit = false;
	private TravelItem firstListItem;
	/**
	 * The user's own guide entries, shared with the activity through get/setMyGuideEintraege and
	 * appended to in onActivityResult.
	 */
	private List<TravelItem> myGuideEintraege=null;

	public TravelListFragment() {
		// Required empty public constructor
	}

	/**
	 * Use this factory method to create a new instance of this fragment.
	 * 
	 * @return A new instance of fragment TravelListFragment.
	 */
	public static TravelListFragment newInstance() {
		TravelListFragment detailFragment = new TravelListFragment();

		return detailFragment;
	}

	@Override
	public void onCreate(Bundle icicle) {
		super.onCreate(icicle);		
		// The title bar is hidden only when the string resource is exactly "yes".
		if ("yes".equals(getString(R.string.hide_title))) {
			getActivity().requestWindowFeature(Window.FEATURE_NO_TITLE);
		}
		// Expects the launching intent to carry extras; a missing flag falls back to no fast
		// scroll and search enabled.
		Bundle aBundle = this.getActivity().getIntent().getExtras();
		mFastScrollEnabled = aBundle.getBoolean("fastscroll.enabled", false);
		mSearchEnabled = aBundle.getBoolean("search.enabled", true);
		
		// The display context is only available from a SplitMapFragmentActivity. Otherwise it
		// stays null, location stays off and no list is loaded.
		if (getActivity() instanceof SplitMapFragmentActivity) {
			mDisplayContext = ((SplitMapFragmentActivity) getActivity())
					.getaDisplayContext();
		}
		if (mDisplayContext != null) {
			mIntroItem = mDisplayContext.getIntroItem();
			mLocationEnabled = mDisplayContext.isLocationEnabled();
		}		
	}

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {
		super.onCreateView(inflater, container, savedInstanceState);
		return inflater.inflate(R.layout.main, container, false);
	}
	
	@Override
	public void onActivityCreated(Bundle savedInstanceState) {
		super.onActivityCreated(savedInstanceState);
	}

	/**
	 * The disable call is posted to this thread's queue, so it runs after onPause has returned; it
	 * mirrors the enable call posted in onResume.
	 */
	@Override
	public void onPause() {
		super.onPause();		
		if (mLocationEnabled && mListAdapter != null) {
			Handler aHandler = new Handler();
			aHandler.post(new Runnable() {
				public void run() {
					mListAdapter.disableLocationUpdates();
				}
			});
		}
	}
	

	/**
	 * Open search activity with query.
	 * 
	 * @param query
	 */
	static void startSearch(CharSequence query, Activity pActivity) {
		// A null query opens nothing; any other query is passed on as a string.
		if (query == null)
			return;
		final Intent intent = new Intent(pActivity, SearchActivity.class);
		intent.setAction(Intent.ACTION_SEARCH);
		// Marks the intent as a search both by its action and by a boolean extra under the same
		// key, next to the query string.
		intent.putExtra(Intent.ACTION_SEARCH, true);
		intent.putExtra(SearchManager.QUERY, query.toString());
		pActivity.startActivity(intent);
	}
	
	@Override
	public void onResume() {
		super.onResume();
		
		// Re-read on each resume, so a context set by the activity after onCreate still starts the
		// loading below.
		if (getActivity() instanceof SplitMapFragmentActivity) {
			mDisplayContext = ((SplitMapFragmentActivity) getActivity())
					.getaDisplayContext();
		}
		
		// Loading happens once per fragment instance: after init() has assigned an adapter, later
		// resumes skip it and only switch location updates on.
		if (mListAdapter == null && mDisplayContext != null) {			
			init();

		}
		
		
		getListView().setChoiceMode(ListView.CHOICE_MODE_SINGLE);		
			
		// enable location updates if location based and adapter already set
		if (mLocationEnabled && mListAdapter != null) {
			Handler aHandler = new Handler();
			aHandler.post(new Runnable() {
				public void run() {
					mListAdapter.enableLocationUpdates();
				}
			});
		}
	}

	/**
	 * Turns on the title-bar spinner, builds the adapter and location hookup off the UI thread,
	 * then binds the list and picks the detail pane on the UI thread, where the spinner is turned
	 * off again.
	 */
	private void init() {
		getActivity().setProgressBarIndeterminateVisibility(true);
		
		Thread thread = new Thread(new Runnable() {
			@Override
			public void run() {
				initAdapter();
				if (mLocationEnabled)
					initLocation();
					
				// The user may have left the screen while the list was loading.
				Activity aActivity = getActivity();
				if (aActivity == null)
					return;
				aActivity.runOnUiThread(new Runnable() {
					public void run() {
						if (getActivity() == null)
							return;
						initList();
						// Without an intro item from the context, the first list entry becomes the
						// header and description source.
						if (mListAdapter.getCount() > 0 && mIntroItem == null)
							if (mListAdapter.getItem(0) != null) 
								mIntroItem = mListAdapter.getItem(0);

						
						 
						if (mIntroItem!=null) {
							// With no description to show, the first item of the context is
							// handled as if it had been clicked; the class its looked-up intent
							// targets decides the detail pane.
							if (mIntroItem.getDescription()==null) {	
								// treat the first item like a click on it
								TravelItem ti = mDisplayContext.getAllItems().get(0);
								Intent aIntent = null;
								if (getActivity() instanceof SplitMapFragmentActivity) {
									aIntent = ((SplitMapFragmentActivity) getActivity()).lookupContext(ti);									
								}
								firstListItem = ti;
								if (getActivity() instanceof SplitMapFragmentActivity) {
									((SplitMapFragmentActivity) getActivity()).setClickedMarker(firstListItem);	
									
								}																
																
								
								// Routing: TravelDetailActivity with a location shows the map with
								// no marker selected, and without a location shows the detail
								// pane. TravelMenuActivity shows the placeholder fragment, and so
								// does any other or missing target. A null intent leaves the
								// detail pane as it is.
								if (aIntent!=null) {
									if (aIntent.getComponent()!=null) {
										if (aIntent.getComponent().getClassName()!=null) {
											if (aIntent.getComponent().getClassName().equals("com.wellatix.android.guide.TravelDetailActivity")) {
												if (ti.hasLocation()) {
													//Auf Map switchen
													if (getActivity() instanceof SplitMapFragmentActivity) {
														((SplitMapFragmentActivity) getActivity()).setClickedMarker(null);	
														((SplitMapFragmentActivity) getActivity()).switchToMap();
													}														
												} else {
													//Auf Detail switchen							
													if (getActivity() instanceof SplitMapFragmentActivity) {
														((SplitMapFragmentActivity) getActivity()).switchToDetail();
													}													
												}												
											} else if (aIntent.getComponent().getClassName().equals("com.wellatix.android.guide.TravelMenuActivity")) {												
												TravelMenuDetailDummy detailfrag =TravelMenuDetailDummy.newInstance(); 
												getActivity()
												.getSupportFragmentManager()
												.beginTransaction()
												.replace(R.id.detailview,
														detailfrag).commit();												
											} else {
												switchToTravelMenuDetailDummy();												
											}											
										} else {
											switchToTravelMenuDetailDummy();									
										}								
									} else {
										switchToTravelMenuDetailDummy();									

									}
									
								}								
								
							} else { // intro item has a description
								switchToTravelMenuFragmentDescription();
							}
						}						
						// Reached only while the fragment is still attached, because the check at
						// the start of this runnable returns early otherwise.
						getActivity().setProgressBarIndeterminateVisibility(false);
					}
				});
			}
		}, "Loading and calculate");
		 thread.start();
	}
	
	/**
	 * Replaces whatever the detail container shows with the placeholder fragment.
	 */
	private void switchToTravelMenuDetailDummy() {		
		TravelMenuDetailDummy detailfrag = new TravelMenuDetailDummy();
		getActivity()
		.getSupportFragmentManager()
		.beginTransaction()
		.replace(R.id.detailview,
				detailfrag).commit();	
	}
	
	
		
	
	/**
	 * Runs on the loader thread and expects mDisplayContext to be set. No "more items" plus a
	 * source item whose first content is "favorit" selects the watchlist; every other case picks
	 * an adapter by screen type.
	 */
	public void initAdapter() {		
		List<TravelItem> aTravelItems = mDisplayContext.getMoreItems();
		
		if (aTravelItems == null && mDisplayContext != null && mDisplayContext.getmSourceTravelItem().getContents()[0].equals("favorit")) {
				
			isfavorit = true;
			
			mWatchlistHandler = new WatchlistRepository(getActivity());
			List<TravelItem> tis = mWatchlistHandler.getWatchlist();
			// A null watchlist becomes an empty list, so the adapter shows the "no content" state
			// instead of failing.
			if (tis==null) {tis = Collections.emptyList();}
			mListAdapter = new MenuScreen3Adapter(getActivity(), R.layout.menu_screen_3, (tis));
			
			mListAdapter.setCallback(getActivity());				
		}
		else {
			// prefetch context		
			if (getActivity() instanceof SplitMapFragmentActivity && aTravelItems != null) {
				// the map pane shows the listed places (my guide hands over its own list below)
				((SplitMapFragmentActivity) getActivity()).setPois(aTravelItems);
				// Looks up each item's context here on the loader thread, ahead of any click that
				// needs it.
				for (TravelItem aTravelItem : aTravelItems) {					
					((SplitMapFragmentActivity) getActivity()).lookupContext(aTravelItem);
				}
			}
			
			switch (mDisplayContext.getScreenType()) {
			case menu_screen_my_guide: // DisplayController routes both types of the user's guide here
			case menu_screen_new_item: { //NewItem					
				if (getActivity() instanceof SplitMapFragmentActivity) {
					 // A list the activity already holds wins over the context's items; otherwise
					 // the context's items become the guide list.
					 myGuideEintraege = ((SplitMapFragmentActivity) getActivity()).getMyGuideEintraege();
				}
				if (myGuideEintraege == null) {
					myGuideEintraege = aTravelItems;
				}	
				else
				{
					aTravelItems = myGuideEintraege;
				}				
				if (myGuideEintraege != null && getActivity() instanceof SplitMapFragmentActivity) {
					((SplitMapFragmentActivity) getActivity()).setMyGuideEintraege(myGuideEintraege);
					
					
					if (myGuideEintraege != null && myGuideEintraege.size()>0) {
						for (int i=0; i< myGuideEintraege.size(); i++) {
							// Each entry's filename serves as both its map pin source and its
							// icon.
							myGuideEintraege.get(i).setFromForPinn(myGuideEintraege.get(i).getFilename());
							myGuideEintraege.get(i).setIcon(myGuideEintraege.get(i).getFilename());
						}
					}
					
					
					((SplitMapFragmentActivity) getActivity()).setPois(myGuideEintraege);	
				}				
				
				// Ensures the list ends with exactly one button pseudo-item whose category is "-".
				// For example, [A, B] becomes [A, B, button], and a later reload of [A, B, button]
				// adds nothing because the last category is already "-".
				if (aTravelItems == null || aTravelItems.size() == 0 || !(aTravelItems.get(aTravelItems.size()-1).getCat().equals("-"))) {
					if (aTravelItems == null) {
						aTravelItems = new ArrayList<TravelItem>();
					}
					//Button als TI 
					final TravelItem btnItem = new TravelItem();					
					btnItem.setDescription("-");
					btnItem.setCat("-");
					btnItem.setHeadline("-");		
					aTravelItems.add(btnItem);
				}
				
				// The count passed includes the button item.
				mListAdapter = new MenuScreenMyGuideAdapter(getActivity(), R.layout.menu_screen_2, aTravelItems, this, mDisplayContext.getmSourceTravelItem().getIcon(), aTravelItems.size(), this);
				mListAdapter.setCallback(getActivity());

				break;
			}
			case menu_screen_1:												
				mListAdapter = new MenuScreen1Adapter(getActivity(), R.layout.menu_screen_1, aTravelItems);						
				break;
			case menu_screen_2:
				mListAdapter = new MenuScreen2Adapter(getActivity(), R.layout.menu_screen_2, aTravelItems, this, mDisplayContext
						.getmSourceTravelItem().getIcon());
				// The ad wrapper shares the same item list and wraps the adapter built just above.
				mListAdapterAd = new AdAdapterForAbstractLocationAwareAdapter(getActivity(),
						R.layout.menu_screen_2, aTravelItems, mListAdapter);	
				mListAdapterAd.setCallback(getActivity());
				break;					
			case menu_screen_3:
				mListAdapter = new MenuScreen3Adapter(getActivity(), R.layout.menu_screen_3, aTravelItems);				
				mListAdapter.setCallback(getActivity());
				break;
			case menu_screen_4:
				mListAdapter = new MenuScreen4Adapter(getActivity(), R.layout.menu_screen_4, aTravelItems, this, mDisplayContext
						.getmSourceTravelItem().getIcon());
				mListAdapterAd = new AdAdapterForAbstractLocationAwareAdapter(getActivity(),
						R.layout.menu_screen_4, aTravelItems, mListAdapter);
				mListAdapterAd.setCallback(getActivity());
				break;
			case menu_screen_5:
				mListAdapter = new MenuScreen5Adapter(getActivity(), R.layout.menu_screen_5, aTravelItems, this, mDisplayContext
						.getmSourceTravelItem().getIcon());
				mListAdapterAd = new AdAdapterForAbstractLocationAwareAdapter(getActivity(),
						R.layout.menu_screen_4, aTravelItems, mListAdapter);
				mListAdapterAd.setCallback(getActivity());
				break;	
			// Uses the same adapter and wrapper setup as menu_screen_5.
			case cards_list_block:
				mListAdapter = new MenuScreen5Adapter(getActivity(), R.layout.menu_screen_5, aTravelItems, this, mDisplayContext
						.getmSourceTravelItem().getIcon());
				mListAdapterAd = new AdAdapterForAbstractLocationAwareAdapter(getActivity(),
						R.layout.menu_screen_4, aTravelItems, mListAdapter);
				mListAdapterAd.setCallback(getActivity());
				break;					
			case menu_screen_2_simple_route:												
				mListAdapter = new MenuScreenSimpleRouteAdapter(getActivity(), R.layout.menu_screen_4, aTravelItems, this, mDisplayContext
						.getmSourceTravelItem().getIcon());		
				mListAdapter.setCallback(getActivity());
				break;
			case menu_screen_tour_list_route_me:
				mListAdapter = new MenuScreen3Adapter(getActivity(), R.layout.menu_screen_3, aTravelItems);				
				mListAdapter.setCallback(getActivity());
				break;
			case menu_screen_sitemap:
				mListAdapter = new MenuScreenSitemapAdapter(getActivity(), R.layout.menu_screen_4, aTravelItems);
				mListAdapter.setCallback(getActivity());
				break;

			}
		}
	}

	/**
	 * Any failure while getting the location service or starting the adapter's location handling
	 * is swallowed, so the list still loads without distances.
	 */
	void initLocation() {

		try {
			// Acquire a reference to the system Location Manager
			LocationManager aLocationManager = (LocationManager) getActivity()
					.getSystemService(Context.LOCATION_SERVICE);
			mListAdapter.init(aLocationManager);

		} catch (Exception e) {
			// ignore
		}
	}

	/**
	 * Runs on the UI thread after the adapter exists: sets the header from the intro item, adds
	 * the favourites header, attaches the adapter and handles the empty case.
	 */
	void initList() {
		// set header content
		if (mIntroItem != null) {
			// Clicks on the header text or expand view reach onClick, which opens the description.
			new HeaderHelperFragment(this).setupHeader(mIntroItem);
			// add listener
			View aView = getActivity().findViewById(R.id.contentmaintext);			
			View aView2 = getActivity().findViewById(R.id.contentmainexpand);
			
			if (aView != null) {
				aView.setOnClickListener(this);		
				
			}
			if (aView2 != null)
				aView2.setOnClickListener(this);			
		}

		ListView aListView = getListView();
		//Menupunkt für Favoriten löschen hinzufügen
		if (isfavorit) {
			LayoutInflater layoutInflater
			  = (LayoutInflater)getActivity().getSystemService(Context.LAYOUT_INFLATER_SERVICE);  
			
			View favHeader = layoutInflater.inflate(R.layout.favouriten_header, null, false);
			favHeader.findViewById(R.id.del_favs).setOnClickListener(this);
			
			aListView.addHeaderView(favHeader);
		}
       
		// The ad wrapper takes precedence over the plain adapter whenever a screen type created
		// one.
		if (mListAdapterAd != null) {
			setListAdapter(mListAdapterAd);
		} else {
			setListAdapter(mListAdapter);
		}

		aListView.setOnItemClickListener(this);
		
		// set fast scrolling if many items found
		if (mListAdapter.getCount() > 100) {
			mFastScrollEnabled = true;
		}

		aListView.setFastScrollEnabled(mFastScrollEnabled);

		// no content available
		if (mListAdapter.getCount() == 0) {
			((ProgressBar) getActivity().findViewById(android.R.id.progress))
					.setVisibility(View.GONE);
			TextView aTextView = (TextView) getActivity().findViewById(
					R.id.progresstext);
			aTextView.setPadding(10, 10, 10, 10);
			aTextView.setBackgroundResource(R.drawable.view_item_bg);
			aTextView.setText(R.string.content_none);
		}

	}

	@Override
	public void onItemClick(AdapterView<?> adapterView, View view, int position,
			long id) {
		// getItemAtPosition accounts for header views; with the favourites header present,
		// position 1 is the first watchlist item.
		TravelItem aTravelItem = (TravelItem) adapterView.getItemAtPosition(position);

		// Located items go to the map: outside detail view the marker is shown, with a fallback to
		// switching to the map if that throws; in detail view the detail is shown.
		if (aTravelItem != null && aTravelItem.hasLocation() && getActivity() instanceof MapMethods) {
			if (!((MapMethods) getActivity()).isDetailView()) {
				try {
					((MapMethods) getActivity()).showMarker(aTravelItem);					
				} catch (Exception e) {
					((MapMethods) getActivity()).switchToMap();					
				}
			} else ((MapMethods) getActivity()).showDetail(aTravelItem);
		} else {
			// Items without a location, or a host that lacks map methods, are marked as clicked
			// and set as point content. They are then routed by the class name their looked-up
			// intent targets.
			if (getActivity() instanceof SplitMapFragmentActivity) {
				((SplitMapFragmentActivity) getActivity()).setClickedMarker(aTravelItem);	
				((SplitMapFragmentActivity) getActivity()).setPoiContent(aTravelItem);
			}			
			
			
				Intent aIntent = null;
				try {
					if (getActivity() instanceof SplitMapFragmentActivity) {
						 aIntent = ((SplitMapFragmentActivity) getActivity())
								.lookupContext(aTravelItem);
					}
				
					// The "MyReiseCheckListeActivity" test must come first, since that name also
					// contains "ReiseCheckListeActivity"; each checklist target is shown as a
					// fragment with the intent's extras.
					if (aIntent.getComponent().getClassName()
							.contains("MyReiseCheckListeActivity")) { // Fragment

						MyReiseChecklisteFragment snowFrag = new MyReiseChecklisteFragment();
						snowFrag.setaBundle(aIntent.getExtras());

						FragmentTransaction trans = getActivity()
								.getSupportFragmentManager().beginTransaction();
						trans.replace(R.id.detailview, snowFrag);
						trans.commit();
					}
					else if (aIntent.getComponent().getClassName()
							.contains("ReiseCheckListeActivity")) { // Fragment	

						ReiseChecklisteFragment snowFrag = new ReiseChecklisteFragment();
						snowFrag.setaBundle(aIntent.getExtras());

						FragmentTransaction trans = getActivity()
								.getSupportFragmentManager().beginTransaction();

						trans.replace(R.id.detailview, snowFrag);
						trans.commit();
					}	else {
						// items that are shown inside this activity where possible
						if (!aIntent.getComponent().getClassName()
								.contains("SplitMapFragmentActivity")
								&& !aIntent.getComponent().getClassName()
										.contains("UserImageFragmentActivity")
								&& !aIntent.getComponent().getClassName()
										.contains("ImpressionOverviewActivity")) {
							
							ShowingDictionaryFragmentActivity.class.getName();
							if (aIntent.getComponent().getClassName().contains("ShowingDictionaryFragmentActivity")) {
								if (getActivity() instanceof SplitMapFragmentActivity) {
									((SplitMapFragmentActivity) getActivity()).showSchowingDictionaryOverviewInDetail(aTravelItem);
									return;
								}
							}
							
							if (getActivity() instanceof MapMethods) {
								((MapMethods)getActivity()).showDetail(aTravelItem);
								return;
							}
						}
						
						// items that have to be started as activity
						if (Intent.ACTION_SEARCH.equals(aIntent.getAction())) {
							// Startet mit der App Suche
							getActivity().onSearchRequested(); 
						} else {
							// The item's headline and the item itself travel as extras to the
							// started activity.
							aIntent.putExtra("tlc.title",
									aTravelItem.getHeadline());
							aIntent.putExtra("tlc.travelitem",
									aTravelItem);																		
							startActivity(aIntent);
						}
					}
				
					
				} catch (Exception e) {
					// ignore
				}
		}
	}

	@Override
	public void onClick(View view) {	
		// The delete-favourites button opens the removal dialog, and the new-guide button starts
		// the dialog activity with request code 9. Any other registered view, which means the
		// header text or expand view, opens the description.
		if (view.getId() == R.id.del_favs) {
			showDelFavs();
		}
		else if (view.getId() == R.id.new_my_guide) {
			Intent i = new Intent(getActivity(), MyGuideNewActivity_Dialog.class);
			startActivityForResult(i, 9);
		}
		else
		{			
			switchToTravelMenuFragmentDescription();			
		}
	}
	
	
	@Override
	public void onActivityResult(int requestCode, int resultCode, Intent data) 
	{
	    // The request code is not checked, so any result carrying a "tlc.travelitem" extra is
	    // handled the same way; missing data or extras throws into the catch and nothing changes.
	    super.onActivityResult(requestCode, resultCode, data);
	    try {
	    	TravelItem ti = (TravelItem)data.getExtras().get("tlc.travelitem");	    	
	    	if (myGuideEintraege == null) {
	    		myGuideEintraege = new ArrayList<TravelItem>();	    		
	    		}
	    	// The new entry is appended to the shared guide list and handed to the activity; the
	    	// list pane is then replaced with a fresh fragment, whose initAdapter reads this list
	    	// back from the activity.
	    	myGuideEintraege.add(ti);
			if (getActivity() instanceof SplitMapFragmentActivity) {
				((SplitMapFragmentActivity) getActivity()).setMyGuideEintraege(myGuideEintraege);		
				((SplitMapFragmentActivity) getActivity()).setAllIconsInvisible(true);
			}
						
			TravelListFragment listFrag = TravelListFragment.newInstance();									
			
			getActivity()
			.getSupportFragmentManager()
			.beginTransaction()
			.replace(R.id.listview,
					listFrag).commit();
	    	
	    } catch (Exception e) {
			
		} 
	}

	/**
	 * Shows the description fragment only when the intro item has both a description and an image;
	 * otherwise the placeholder fills the detail pane.
	 */
	private void switchToTravelMenuFragmentDescription() {
		if (!(mIntroItem.getDescription()==null) && !(mIntroItem.getImage()==null)) {							
			
			// Setup ImageView
			// Build resource id from image name
			final String imageName_without_suffix = mIntroItem.getImage().replace(".jpg", ""); 
			final int aIdentifier = this
					.getActivity()
					.getResources()
					.getIdentifier(
							imageName_without_suffix,
							"drawable",
							getActivity()
									.getPackageName());
			
			 Drawable image = null;

			try {
				String currentContentCode = TTG_App.loadProp(this.getActivity().getApplicationContext(), TTG_App.PROP_CONTENTCODE);     
				// The image is first looked up in the app's files directory under the current
				// content code folder. The name gets ".jpg" appended unless it already ends in
				// ".jpg" or ".png": "x" becomes "code/x.jpg" and "x.png" stays "code/x.png".
				String pFileNameNew  =currentContentCode+"/"+mIntroItem.getImage()+".jpg";
				// image names that already carry a suffix are used as they are
				if (mIntroItem.getImage()!=null && (mIntroItem.getImage().endsWith(".jpg") || (mIntroItem.getImage().endsWith(".png")))) {
					pFileNameNew  = currentContentCode+"/"+mIntroItem.getImage();
				}
		         Bitmap bMap = BitmapFactory.decodeFile(new File(getActivity().getApplicationContext().getFilesDir(), pFileNameNew).getAbsolutePath());
		         // decodeFile returns null for a missing or unreadable file, so this call throws
		         // and control falls to the bundled drawable below; DENSITY_DEFAULT is the 160 dpi
		         // baseline.
		         bMap.setDensity(DisplayMetrics.DENSITY_DEFAULT);					        
		   		 image = new BitmapDrawable(getResources(), bMap);		         				

			}
			catch (Exception e1) {
				// Identifier 0 means no drawable of that name exists, and the image then stays
				// null.
				if (aIdentifier != 0) {
				 image = getResources().getDrawable(aIdentifier);
				}
			}
			
			Intent intent = null;
			// The looked-up intent goes to the description fragment, and the selected map marker
			// is cleared.
			if (getActivity() instanceof SplitMapFragmentActivity) {				
				intent = ((SplitMapFragmentActivity) getActivity()).lookupContext(mIntroItem);		
				((SplitMapFragmentActivity) getActivity()).setClickedMarker(null);	
				
			}
			
			TravelMenuFragmentDescription frag = TravelMenuFragmentDescription.newInstance(
					mDisplayContext, null, mIntroItem.getDescription(), image, intent, mDisplayContext.getMoreItems());
			
			getActivity()
					.getSupportFragmentManager()
					.beginTransaction()
					.replace(R.id.detailview,
							frag).commit();							
			
		} else {
		switchToTravelMenuDetailDummy();			
		}
	}
	

	/**
	 * Returning false lets the search view carry on with its own default handling after the search
	 * activity is started.
	 */
	@Override
	public boolean onQueryTextSubmit(String query) {
		startSearch(query, getActivity());
		return false;
	}

	@Override
	public boolean onQueryTextChange(String newText) {
		return false;
	}

	@Override
	public void onImageReceived(ImageDisplayer displayer) {
		// do nothing
	}

	@Override
	public void onConnectionError(Exception pException) {
		// do nothing
	}

	/**
	 * The dialog's indices refer to the watchlist as it was read here; the delete button removes
	 * the checked entries, refreshes the map points and placeholder detail, and reloads the list
	 * pane with a fresh fragment.
	 */
	private void showDelFavs() {
		
		final List<TravelItem> watchlistItems = mWatchlistHandler.getWatchlist();
		
		String[] items = new String[watchlistItems.size()];
		// Holds the indices of the checked rows in the order they were checked; unchecking removes
		// that index again.
		final ArrayList<Integer> selectedItems=new ArrayList<Integer>();
		for (int i = 0; i < watchlistItems.size(); i++) {
			items[i] = watchlistItems.get(i).getHeadline();
		}

		AlertDialog.Builder builder = new AlertDialog.Builder(getActivity());

		builder.setMultiChoiceItems(items, null,
				new DialogInterface.OnMultiChoiceClickListener() {
					@Override
					public void onClick(DialogInterface dialog, int which,
							boolean isChecked) {
						if (isChecked) {
							selectedItems.add(which);
						} else if (selectedItems.contains(which)) {
							// Boxing the index makes this a removal by value, not by position in
							// selectedItems.
							selectedItems.remove(Integer.valueOf(which));
						}
					}
				});

		builder.setPositiveButton(getResources().getString(R.string.watchlist_del),
				new DialogInterface.OnClickListener() {
					public void onClick(DialogInterface dialog, int id) {
						for (int i : selectedItems) {
							mWatchlistHandler.removeWatchItem(watchlistItems.get(i));
						}
						
						if (getActivity() instanceof SplitMapFragmentActivity) {
							((SplitMapFragmentActivity) getActivity())
									.setDetailView(true);							
							
							((SplitMapFragmentActivity) getActivity()).setPois(mWatchlistHandler.getWatchlist());			
						}
						
						switchToTravelMenuDetailDummy();																
							
						TravelListFragment watchlistfrag = TravelListFragment.newInstance();
						//Reload der Favoritenseite nachdem sie gelöscht wurden.
						getActivity()
							.getSupportFragmentManager()
							.beginTransaction()
							.replace(R.id.listview,
								watchlistfrag).commit();	
					}
				}).setNegativeButton(getResources().getString(R.string.watchlist_cancel),
				new DialogInterface.OnClickListener() {
					public void onClick(DialogInterface dialog, int id) {
						dialog.dismiss();
					}
				});

		builder.setTitle(getResources().getString(R.string.watchlist_clear));
		AlertDialog dialog = builder.create();
		dialog.show();
		
        // Only for the partner id "80" are the title divider and title text recoloured; the
        // platform view ids are looked up by name, and any failure leaves the default colours.
        if (getString(R.string.app_partner_id).equals("80")) {
			//farbe Dialog
			try {
			    int dividerId = dialog.getContext().getResources().getIdentifier("android:id/titleDivider", null, null);
			    Context ctx = dialog.getContext();
			    View divider = dialog.findViewById(dividerId );
			    divider.setBackgroundColor(getResources().getColor(R.color.cat_text));
			    
				int alertTitleId = ctx.getResources().getIdentifier("alertTitle", "id", "android");
				TextView alertTitle = (TextView) dialog.getWindow().getDecorView().findViewById(alertTitleId);
				alertTitle.setTextColor(getResources().getColor(R.color.cat_text)); // change title text color
			} catch (Exception e) {
				// ignore
			}				
		}
	}
	
}
