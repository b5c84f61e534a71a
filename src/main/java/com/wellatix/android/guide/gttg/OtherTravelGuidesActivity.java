package com.wellatix.android.guide.gttg;

import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.location.Location;
import android.location.LocationManager;
import android.net.ConnectivityManager;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Bundle;
import android.os.Handler;
import android.view.ContextMenu;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewStub;
import android.view.Window;
import android.view.animation.Animation;
import android.widget.AdapterView;
import android.widget.ListView;
import android.widget.TextView;

import com.wellatix.android.guide.ImageActivity;
import com.wellatix.android.guide.R;
import com.wellatix.android.guide.SplashActivity;
import com.wellatix.android.guide.dataloader.DestinationsListLoader;
import com.wellatix.android.guide.dialogs.DestinationDetailActivity_Dialog;
import com.wellatix.android.guide.helper.FooterHelper;
import com.wellatix.android.guide.helper.HeaderHelper;
import com.wellatix.android.guide.helper.LocationHelper;
import com.wellatix.android.guide.helper.MenuActionsHelper;
import com.wellatix.android.guide.helper.MenuHelper;
import com.wellatix.android.guide.helper.TabletHelper;
import com.wellatix.android.guide.menuadapter.AbstractLocationAwareAdapter;
import com.wellatix.android.guide.provider.SearchItems;
import com.wellatix.android.guide.tlc.DisplayContext;
import com.wellatix.android.guide.tlc.DisplayController;
import com.wellatix.android.guide.tlc.TravelContent;
import com.wellatix.android.guide.tlc.TravelContentRepository;
import com.wellatix.android.guide.tlc.TravelItem;

import java.io.File;
import java.util.ArrayList;
import java.util.Collections;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Map;
import java.util.TreeMap;

import org.json.JSONArray;
import org.json.JSONObject;

/**
 * Menu screen listing the other travel guides which are not yet
 * available locally. The list is downloaded asynchronously and
 * falls back to the bundled destination list on a server error.
 */
public class OtherTravelGuidesActivity extends ImageActivity implements AdapterView.OnItemClickListener, View.OnClickListener
{	
	/** Programmatic app title. */
	protected String mTitle;
	
	/** Map of cached Intent instances used to launch TLC activities/etc. */
	private final Map<TravelItem,Intent> mContextMap = new HashMap<TravelItem,Intent>();
	
	/** Menu adapter */
	private AbstractLocationAwareAdapter mListAdapter;
	
	/** Destination list */
	private TravelContent mDestinationList;

	/** The dynamically-resolved display content to be rendered. */
	private DisplayContext mDisplayContext;
	
	/** Location-enabled flag. */
	private boolean mLocationEnabled;
	
	/** Fast-scroll-enabled flag (default false). */
	private boolean mFastScrollEnabled;
	
	/** Search-enabled flag (default true). */
	private boolean mSearchEnabled;
	
	/** Header TravelItem */
	private TravelItem mIntroItem;
	
	@Override
	public void onStart()
	{	
		super.onStart();
		//loading is done in onCreate()
		
		if(mTitle != null)
		{
		}
	}
	
	public static String SECTION_ITEM = "section_item";
	/**
	 * While this is true, setSectionItems inserts no header items, and the list holds only
	 * destinations.
	 */
	private boolean
    noGuideAvailabe = true;
	
	@Override
	public void onCreate(Bundle icicle)
	{
		super.onCreate(icicle);				

		// Rebuilds the search index for the other-guides list. onResume repeats this, so the index
		// is also rebuilt when returning to this screen.
		SearchItems.getInstance().delmTravelItemMap();
		SearchItems.getInstance().setmLoaded(false);
		SearchItems.getInstance().ensureLoadedOtherTravelGuides(getResources(), getPackageName(), this);
        SearchItems.hasToBeUpdated = true;
		
		Bundle aBundle = getIntent().getExtras();
		mTitle = getString(R.string.all_travel_destinations);
		// Requires extras carrying "tlc.displaycontext"; if the extras are missing, this throws.
		mDisplayContext = (DisplayContext)aBundle.getSerializable("tlc.displaycontext");
		mIntroItem = mDisplayContext.getIntroItem();
		mLocationEnabled = mDisplayContext.isLocationEnabled();
		mFastScrollEnabled = aBundle.getBoolean("fastscroll.enabled", false);		
		mSearchEnabled = aBundle.getBoolean("search.enabled", true);
		// Window features must be requested before setContentView.
		requestWindowFeature(Window.FEATURE_INDETERMINATE_PROGRESS);
		setTitle(mTitle);
		
		//enable back action in action bar
		boolean disableHome = getIntent().getExtras().getBoolean("DISABLE_HOME");
		if (getActionBar()!= null && !disableHome)
		{
			getActionBar().setHomeButtonEnabled(true);
			getActionBar().setDisplayHomeAsUpEnabled(true);
		}
		
		//main.xml as base layout
		setContentView(R.layout.main);
		
		//Start Initialising the Activity components.
		//Result of this call will inform the initAdapter() method that the list is ready for rendering
		init();		
	}
	
	public boolean onCreateOptionsMenu(Menu menu) 
	{		
		// Create menu and show the search button
	    MenuActionsHelper.createMenu(this, menu, R.menu.start);
	    MenuItem item = menu.findItem(R.id.action_bar_search);
	    item.setVisible(true);
		return true;
	}
	

	/* Handles menu item selections */
	public boolean onOptionsItemSelected(MenuItem item) 
	{		
		if (!MenuActionsHelper.onSelect(this, item)) 
		{
			if (item.getItemId() == R.id.action_bar_search) 
			{
				onSearchRequested();
			}
			else if (item.getItemId() == android.R.id.home) 
			{
				//not favorites not some custom contentcode:
				if(!TTG_App.loadProp(this, TTG_App.PROP_CONTENTCODE).equals("0")) 
				{
					Intent aIntent = new Intent(this, MenuHelper.getStartActivity(this)); 
					// Moves the start activity's simple class name onto this app's package.
					// "x.y.StartActivity" becomes getPackageName() + ".StartActivity".
					String classNameforIntent = aIntent.getComponent().getClassName().substring((aIntent.getComponent().getClassName().lastIndexOf(".")));
					aIntent.setClassName(getPackageName(), getPackageName() + classNameforIntent);
					aIntent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
					try
					{
						startActivity(aIntent);
					}
					catch (Exception e) 
					{
						// The fallbacks try the original class next, then the rebased name again.
						// If the last attempt fails, the exception propagates.
						try
						{
							aIntent = new Intent(this, MenuHelper.getStartActivity(this));
							aIntent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
							startActivity(aIntent);
						}
						catch(Exception ex)
						{
							classNameforIntent = aIntent.getComponent().getClassName().substring((aIntent.getComponent().getClassName().lastIndexOf(".")));
							aIntent.setClassName(getPackageName(), getPackageName() + classNameforIntent);
							aIntent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
							startActivity(aIntent);
						}
					}
				} else {
					finish();
				}
			}
		}
		// Returns true even for items that no branch handled.
		return true;
	}	
	
	@Override
	protected void onPause()
	{
		super.onPause();
		//Freeze location updates while suspended to save resources.
		if (mLocationEnabled && mListAdapter != null)
		{
			// Posted to the main looper, so it runs after onPause has returned.
			new Handler().post(new Runnable()
			{
				public void run()
				{
					mListAdapter.disableLocationUpdates();
				}
			});
		}
	}
	
	@Override
	public void onCreateContextMenu(ContextMenu menu, View v, ContextMenu.ContextMenuInfo menuInfo) 
	{
	}
	
	@Override
	protected void onResume() 
	{
		super.onResume();
		
		// The adapter exists only after the download finishes, so the first resume after onCreate
		// usually skips this block.
		if (mLocationEnabled && mListAdapter != null)
		{
			setTitle(mTitle);
			
			new Handler().post(new Runnable()
			{
				public void run()
				{
					mListAdapter.enableLocationUpdates();
				}
			});
		}
		
		SearchItems.getInstance().delmTravelItemMap();
		SearchItems.getInstance().setmLoaded(false);
		SearchItems.getInstance().ensureLoadedOtherTravelGuides(getResources(), getPackageName(), this); 
        SearchItems.hasToBeUpdated = true;
	}
	
	/**
	 * Update the request title based on the most recent location
	 * fix and a localized string resource label.
	 * 
	 * @param pLocation
	 */
	public void updateTitle(Location pLocation)
	{
		// The accuracy is appended only when the fix reports one.
		if (pLocation != null && pLocation.hasAccuracy())
			setTitle(mTitle + " / " + getString(R.string.location_accuracy) + " " + LocationHelper.formatMeters(pLocation.getAccuracy()));
	}	
	
	private class DownloadDestinationListTask extends AsyncTask<String, Integer, String> 
	{
		Animation rotation;
		
		@Override
		protected void onPostExecute(String resultString) 
		{        	
			setProgressBarIndeterminateVisibility(false);

	    	// A non-null result may still be an error response; initAdapter handles that case.
	    	if (resultString != null) 
	    	{
				initAdapter(resultString);
	    	} 
	    	else 
	    	{
	    		// The dialog's OK button starts a new download.
	    		showErrorMessage(getString(R.string.connection_problem_destinations_list));
	    	}
		}
		
		@Override
	    protected void onPreExecute() 
	    {
	    	setProgressBarIndeterminateVisibility(true);
	    }

		protected String doInBackground(String... params) 
		{
				String strList = DestinationsListLoader.getCurrentDestinationsList(getApplicationContext());
				return strList;
		}
	}
    
    public boolean isOnline() 
    {
		ConnectivityManager cm = (ConnectivityManager) getSystemService(
				Context.CONNECTIVITY_SERVICE);
		if (cm == null) return false;
		//getActiveNetworkInfo() might be null
		return (cm.getActiveNetworkInfo() != null ? 
				cm.getActiveNetworkInfo().isConnectedOrConnecting() : false);
	}
    
	/**
	 * Initialize the Activity components by downloading the destination list.
	 */
	void init()
	{
		DownloadDestinationListTask destinationListTask = new DownloadDestinationListTask();
		destinationListTask.execute();
	}
	
	/**
	 * Initialize the Footer if content is available.
	 */
	protected void initFooter()
	{		
		{
			{
				TTG_App appState = ((TTG_App)getApplicationContext());
				
				if(appState.isContentAvilable())
				{
					ViewStub aViewStub = (ViewStub) findViewById(R.id.footer_stub);
					aViewStub.setLayoutResource(R.layout.footer_text);
			
					View aView = aViewStub.inflate();
					
					TextView aTextView = (TextView) aView.findViewById(R.id.footer_text);
					aTextView.setText(mTitle);  
				
					FooterHelper.adaptHome(this, aView);
				}
			}
		}
	}	
	/**
	 * Initialize the adapter containing the list-items.
	 */
	void initAdapter(String strDestList)
	{
		ArrayList<TravelItem> tempElements = new ArrayList<TravelItem>();

		try {
			
			// A response with an "error" key switches to the bundled list. Any parse failure is
			// swallowed: items parsed before it stay, and the rest of the list is built from them.
			JSONObject root = new JSONObject(strDestList);

			if(root.has("error")) 
			{			
				tempElements = this.initAdapter_ALT();				
			} 
			else 
			{				
				JSONArray destinations = root.getJSONArray("destinations");

				for(int i = 0; i < destinations.length(); i++) 
				{
					JSONObject destItem = destinations.getJSONObject(i);
					TravelItem tempTravelItem = new TravelItem();
					// The code arrives as an int and is stored as a string, so 42 becomes "42".
					tempTravelItem.setCode(""+destItem.getInt("code"));
					tempTravelItem.setCat(destItem.getString("cat"));
					tempTravelItem.setType(destItem.getString("type"));
					tempTravelItem.setHeadline(destItem.getString("headline"));
					tempTravelItem.setDescription(destItem.getString("beschreibung"));
					tempTravelItem.setContactData(destItem.getString("kontaktdaten"));
					
					tempElements.add(tempTravelItem);					
				}
			}
		} 
		catch (Exception e) 
		{			
		}

			try 
			{
				TravelContent tc = new TravelContent();
				// The list is reversed before the TreeMap is filled. For items sharing a cat, the
				// later put wins, so the item that came first in the original order is the one
				// kept. The result is sorted by cat.
				Collections.reverse(tempElements);
				
				TreeMap<String, TravelItem> tm = new TreeMap<String, TravelItem>(); 
	            int index = 0;
	            
	            Iterator<TravelItem> iterator = tempElements.iterator();
	            while (iterator.hasNext()) 
	            {	            	
	            	TravelItem travelItem = iterator.next();
	                // Destinations already unpacked under "<partner id>_<code>/main.tlc" in the
	                // files dir are left out of the list.
	                if (!new File(getFilesDir(), getString(R.string.app_partner_id) + "_" + travelItem.getCode() + "/main.tlc").exists()) {						
	                	// All listed items get the same author, so setSectionItems sees a single
	                	// group.
	                	travelItem.setAuthor(getString(R.string.other_guides_other));
	                    // Every key has the same "2" prefix, so the prefix does not change the
	                    // order. A null cat becomes the key "2null".
	                    tm.put("2" + travelItem.getCat(), travelItem);
	                }
	                index++;
	            }
	            ArrayList<TravelItem> tempElements1 = new ArrayList<TravelItem>();
				tempElements1.addAll(tm.values());
				tc.setTravelItems(tempElements1);
				
				// Set the travel items.
				tc.setTravelItems(setSectionItems(tc.getTravelItems()));
				
				// The Display Context is initialized with the resulting items.
				mDisplayContext.setItems(tc);
				
				// Get the current Intro Item from the Display Context.
				mIntroItem = mDisplayContext.getIntroItem();
				
				//adapter initialisation 
				mListAdapter = new MenuScreenOtherDestinationsAdapter(getApplicationContext(), R.layout.menu_screen_other_guides, tc.getTravelItems(), this);
				// The activity receives the adapter's location callbacks, such as updateTitle.
				mListAdapter.setCallback(this);
	        } 
			catch (Exception e) 
	        {
	        }
			
			// initialize menu list when the destination list is downloaded
			initList();
	}
	
	ArrayList<TravelItem> initAdapter_ALT()
    {
    	// Returns null when the bundled list can't be read or is missing. Calling finish() does
    	// not stop this method.
    	ArrayList<TravelItem> tempElements = null;
		
		try 
		{
			TravelContent tc = TravelContentRepository.readContent(getResources(), R.raw.destination, null);
			mDestinationList = tc;
			if (mDestinationList == null)
				finish();
			tempElements = new ArrayList<TravelItem>(tc.getTravelItems());
	        Collections.reverse(tempElements);
	        
	        TreeMap<String, TravelItem> tm = new TreeMap<String, TravelItem>(); 
            int index = 0;

            Iterator<TravelItem> iterator = tempElements.iterator();
            while (iterator.hasNext()) 
            {
            	TravelItem travelItem = iterator.next();
                // This fallback checks the same "<partner id>_<code>/main.tlc" path as
                // onItemClick.
                if (!new File(getFilesDir(), getString(R.string.app_partner_id) + "_" + travelItem.getCode() + "/main.tlc").exists()) {	
                	travelItem.setAuthor(getString(R.string.other_guides_other));
                    tm.put("2" + travelItem.getCat(), travelItem);
                }
                index++;
            }
            tempElements = new ArrayList<TravelItem>();
			tempElements.addAll(tm.values());

			return tempElements;
		} 
		catch (Exception e) 
		{
		}
		return tempElements;
		
    }
	
	/**
	 * Inserts section header items between groups of items with a different author.
	 * 
	 * @param aTravelItems
	 * @return the items including the section header items
	 */
	private List<TravelItem> setSectionItems(List<TravelItem> aTravelItems) {
		// Run the garbage collector.
		System.gc();
		
		{
			TravelItem aCurrentItem = null;
			TravelItem aParentItem = null;

			String 
			aSectionHeader = null;

			List<TravelItem> aTravelItemsWithIndex = new ArrayList<TravelItem>();

			for (int i = 0; i < aTravelItems.size(); i++) {
				aCurrentItem = aTravelItems.get(i);

				// Grouping is by consecutive equal authors only. Every item after the first needs
				// a non-null author, or the comparison throws.
				if (aParentItem == null || (aParentItem != null && !aParentItem.getAuthor().equals(aCurrentItem.getAuthor())) ) {
					// Here we have a new header
					aSectionHeader = aCurrentItem.getAuthor();
						
					if (!noGuideAvailabe) {
						TravelItem aIndexTravelItem = new TravelItem();
						aIndexTravelItem.setCat(SECTION_ITEM);
						aIndexTravelItem.setType(aSectionHeader);
						aIndexTravelItem.setHeadline(aSectionHeader);
						
						aTravelItemsWithIndex.add(aIndexTravelItem);
					}						
				}	
				
				aTravelItemsWithIndex.add(aCurrentItem);

				aParentItem = aCurrentItem;				
			}

			return aTravelItemsWithIndex;
		}
	}
	
	/**
	 * Instantiates the location manager if mListAdapter is non-null.
	 */
	void initLocation()
	{
		LocationManager aLocationManager = (LocationManager)getSystemService(Context.LOCATION_SERVICE);
		
		if (mListAdapter != null)
			mListAdapter.init(aLocationManager);
	
	}
	
	/**
	 * Initialize the list.
	 */
	void initList()
	{
		// Setup the header helper and render the header.
		if (mIntroItem != null) {
			HeaderHelper helper = new HeaderHelper(this);
			helper.setupHeader(mIntroItem);
				
			// Add the onclick listener to the view that holds the content text, and the container above that.
			if(mIntroItem.getPhone() != null || mIntroItem.getEmail() != null || mIntroItem.getContactData() != null || mIntroItem.getWebsite() != null || mIntroItem.getLatitude() != null || mIntroItem.getLongitude() != null) {
				View aView = findViewById(R.id.contentmaintext);
				aView.setOnClickListener(this);					
				findViewById(R.id.contentmainexpand).setOnClickListener(this);
			}		
		}
		
		// A failed adapter construction or an empty list leaves the ListView without an adapter.
		if (mListAdapter != null && mListAdapter.getmTravelItems() != null && mListAdapter.getmTravelItems().size() > 0) {
			// Set the adapter for the ListView.
			ListView aListView = getListView();		
			aListView.setAdapter(mListAdapter);
			aListView.setOnItemClickListener(this);
			aListView.setFastScrollEnabled(true);
		}
	}
	
	/**
	 * lookupContext returns a cached version of the Intent instance
	 * associated with the specified item (passed as a Bundle to any
	 * Activity used to view that item). 
	 * 
	 * @param pTravelItem
	 */
	synchronized Intent lookupContext(TravelItem pTravelItem)
	{
		Intent aIntent = mContextMap.get(pTravelItem);
		
		if (aIntent == null)
		{
			try
			{
				aIntent = DisplayController.handle(getApplicationContext(), pTravelItem);
				mContextMap.put(pTravelItem, aIntent);
			}
			catch (Exception e)
			{
			}
		}
		return aIntent;		
	}
	
	public void onItemClick(AdapterView<?> adapterView, View view, int position, long id) {
		TravelItem aTravelItem = (TravelItem) adapterView.getItemAtPosition(position);
		
		// Section header rows ignore clicks.
		if (aTravelItem.getCat() != null && aTravelItem.getCat().equals(SECTION_ITEM)) {
			// Do nothing. Section items should not be clickable.
			return;
		}
		
		// Check if the item is a market reference:
	    if (aTravelItem.getWebsite() != null && aTravelItem.getWebsite().startsWith("market"))
		{
		   	Intent intent = new Intent(Intent.ACTION_VIEW);
		   	intent.setData(Uri.parse(aTravelItem.getWebsite()));
		   	startActivity(intent);
		}
		else if (new File(getFilesDir(), getString(R.string.app_partner_id) + "_" + aTravelItem.getCode() + "/main.tlc").exists())
		{
			//here if a tlc archive is already available
			
			//store the selected name and code
			TTG_App.saveProp(this, TTG_App.PROP_CONTENTCODE, getString(R.string.app_partner_id) + "_" + aTravelItem.getCode());
			TTG_App.saveProp(this, TTG_App.PROP_DEST_NAME, aTravelItem.getCat());
			
			Intent aIntent = new Intent(getApplicationContext(), SplashActivity.class);
			aIntent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
			aIntent.putExtra("Reload", getString(R.string.reload_app));
			
			startActivity(aIntent);
		}
		else
		{
			//here for a not yet local available tlc archive
			showDestinationDetail(aTravelItem);
		}
	}
	
	/**
	 * Show the destination detail screen for the specified item.
	 * 
	 * @param pTravelItem
	 */
	private void showDestinationDetail(TravelItem pTravelItem)
	{
		// Set before lookupContext, which builds the Intent from the item. An Intent already
		// cached for this item is reused as it is.
		pTravelItem.setScreentype("menu_screen_destination_detail");
		
		Intent aIntent = null;
		
		// This changes the list item itself, so the row keeps null contact data after the detail
		// screen opens.
		pTravelItem.setContactData(null);
		try
		{
			// A null Intent makes the next line throw, and the click then does nothing.
			aIntent = lookupContext(pTravelItem);
			if(aIntent.getExtras() != null && aIntent.getExtras().getSerializable("tlc.travelitem") != null)
				aIntent.putExtra("tlc.title", mTitle);
			else
				aIntent.putExtra("tlc.title", pTravelItem.getCat());

		}
		catch (Exception e)
		{
			return;
		}
		
		try
		{
			// Tablets get the dialog variant of the detail screen.
			if (TabletHelper.isTablet(this.getApplicationContext())) 
			{
				aIntent.setClass(this.getApplicationContext(), DestinationDetailActivity_Dialog.class);
			}

			if (getIntent().getExtras().getBoolean("DISABLE_HOME"))
				aIntent.putExtra("DISABLE_HOME", true);

			startActivity(aIntent);
		}
		catch (Exception e1) 
		{
			try
			{
				// The first fallback rebases the target class onto this package. The second
				// rebases it onto the sibling "ttg" package: package "a.b.app" gives
				// "a.b.ttg.DetailActivity". A failure there is ignored.
				String classNameforIntent = aIntent.getComponent().getClassName().substring((aIntent.getComponent().getClassName().lastIndexOf(".")));
				aIntent.setClassName(getPackageName(), getPackageName()+classNameforIntent);
				startActivity(aIntent);
			}
			catch(Exception e)
			{
				try
				{
					String classNameforIntent = aIntent.getComponent().getClassName().substring((aIntent.getComponent().getClassName().lastIndexOf(".")));
					aIntent.setClassName(getPackageName(), getPackageName().substring(0, getPackageName().lastIndexOf('.')+1)+"ttg"+classNameforIntent);
					startActivity(aIntent);
                }
				catch(Exception e2)
				{}
			}
		}		
	}

	/**
	 * Opens the detail screen of the intro item.
	 */
	public void onClick(View v)
	{		
			Intent aIntent = null;
			
			try
			{	
				aIntent = lookupContext(mIntroItem);
				if(aIntent.getExtras() != null && aIntent.getExtras().getSerializable("tlc.travelitem")!=null)
					aIntent.putExtra("tlc.title", mTitle);
				else
					aIntent.putExtra("tlc.title", mIntroItem.getCat());
				
			}
			catch (Exception e)
			{
				return;
			}
			
			try
			{
				startActivity(aIntent);
			}
			catch (Exception e1) 
			{
				try
				{
					String classNameforIntent = aIntent.getComponent().getClassName().substring((aIntent.getComponent().getClassName().lastIndexOf(".")));
					aIntent.setClassName(getPackageName(), getPackageName()+classNameforIntent);
					startActivity(aIntent);
				}
				catch(Exception e)
				{
					try
					{
						String classNameforIntent = aIntent.getComponent().getClassName().substring((aIntent.getComponent().getClassName().lastIndexOf(".")));
						aIntent.setClassName(getPackageName(), getPackageName().substring(0, getPackageName().lastIndexOf('.')+1)+"ttg"+classNameforIntent);
						startActivity(aIntent);
	                }
					catch(Exception e2)
					{}
				}
			}
	}	
	
	private void showErrorMessage(String message)
	{
		AlertDialog.Builder builder = new AlertDialog.Builder(this);
		builder.setMessage(message);
		builder.setPositiveButton("OK", new DialogInterface.OnClickListener()
        {
            public void onClick(DialogInterface dialog, int which)		    
            {
            	dialog.dismiss();
            	init();	//try again
            }
        });
		// The cancel button appears only off the start page. On the start page, retrying is the
		// only button.
		if(!TTG_App.loadProp(this, TTG_App.PROP_CONTENTCODE).equals("0")) //means not start page, means layer was already open
		{
			builder.setNegativeButton(getString(R.string.cancel), new DialogInterface.OnClickListener() 
					{
				public void onClick(DialogInterface dialog, int which) 
				{
					dialog.dismiss();
					finish();
				}
					});
		}

		builder.create().show();
	}
}
