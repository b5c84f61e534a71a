/*
 * Static helpers that inflate options menus and route menu selections to other screens. onSelect
 * maps each known item id to an activity, a system settings screen or search. showAround finds its
 * TravelItem through getFooterItem, which reads the tab bar content once and caches it in a static
 * list shared by all callers. The showTravelDialog overloads form a chain: the resource and
 * filename variants load content, take its first item and hand it to the variant that starts the
 * detail dialog, and failures along the chain are logged instead of thrown.
 */
package com.wellatix.android.guide.helper;

import android.app.Activity;
import android.content.Intent;
import android.content.res.Resources;
import android.util.Log;
import android.view.Menu;
import android.view.MenuInflater;
import android.view.MenuItem;

import com.wellatix.android.guide.AroundRadiusActivity;
import com.wellatix.android.guide.ImageActivity;
import com.wellatix.android.guide.ImpressionOverviewActivity;
import com.wellatix.android.guide.R;
import com.wellatix.android.guide.ScreenType;
import com.wellatix.android.guide.StartActivityGrid;
import com.wellatix.android.guide.TravelDetailDialog;
import com.wellatix.android.guide.WatchlistActivity;
import com.wellatix.android.guide.tlc.TravelContent;
import com.wellatix.android.guide.tlc.TravelContentRepository;
import com.wellatix.android.guide.tlc.TravelItem;

import java.util.List;

public class MenuActionsHelper {

	/**
	 * Filled lazily by getFooterItem; it stays null while the content cannot be read or is empty,
	 * so a later call tries to read it again.
	 */
	static List<TravelItem> mFooterItems;

	/**
	 * Both overloads inflate the given menu resource into the menu through the activity's own
	 * inflater.
	 */
	public static void createMenu(Activity pActivity, Menu pMenu, int pMenuId)
	{
		MenuInflater aInflater = pActivity.getMenuInflater();
		
		aInflater.inflate(pMenuId, pMenu);
	}
	public static void createMenu(ImageActivity pActivity, Menu pMenu, int pMenuId)
	{
		MenuInflater aInflater = pActivity.getMenuInflater();
		
		aInflater.inflate(pMenuId, pMenu);
	}

	/**
	 * Returns false for ids it does not know, so the calling activity can handle the item itself;
	 * the legal entry opens the first item of impressum.tlc titled with m_desc_legal.
	 */
	public static boolean onSelect(Activity pActivity, MenuItem pMenuItem)
	{
		boolean handled = true;
		
		if (pMenuItem.getItemId() == R.id.menu_around)
			showAround(pActivity);
		else if (pMenuItem.getItemId() == R.id.menu_impressions)
			showImpressions(pActivity);
		else if (pMenuItem.getItemId() == R.id.menu_watchlist)
			showWatchlist(pActivity);
		else if (pMenuItem.getItemId() == R.id.menu_search)
			pActivity.onSearchRequested();
		else if (pMenuItem.getItemId() == R.id.menu_language)
			showLocaleSettings(pActivity);
		else if (pMenuItem.getItemId() == R.id.menu_legal)
			showTravelDialog(pActivity, "impressum.tlc", "m_desc_legal");
		else if (pMenuItem.getItemId() == R.id.menu_location_config)
			showLocationConfig(pActivity);
		else
			handled = false;
		
		return handled;
	}
	
	static void showLocationConfig(Activity pActivity)
	{
		Intent aIntent = new Intent(android.provider.Settings.ACTION_LOCATION_SOURCE_SETTINGS);
		pActivity.startActivity(aIntent);
	}
	
	static void showLocaleSettings(Activity pActivity)
	{
		Intent aIntent = new Intent(android.provider.Settings.ACTION_LOCALE_SETTINGS);
		pActivity.startActivity(aIntent);
	}
	
	static void showAround(Activity pActivity)
	{
		TravelItem aTravelItem = getFooterItem(pActivity.getResources(), ScreenType.menu_screen_nearme);
		
		Intent aIntent = new Intent(
				 pActivity
				,AroundRadiusActivity.class);
		
		// The item can be null when the cached list has no near-me entry, and it is passed on as
		// is.
		aIntent.putExtra("tlc.travelitem", aTravelItem);
		
		try
		{
			pActivity.startActivity(aIntent);
		}
		catch (Exception e)
		{
			// retry with the activity class inside the current package
			String classNameforIntent = aIntent.getComponent().getClassName().substring(aIntent.getComponent().getClassName().lastIndexOf("."));
			// The extracted class name keeps its leading dot, so for a package com.example.app the
			// retry targets com.example.app.AroundRadiusActivity; a failure of this second attempt
			// is not caught here.
			aIntent.setClassName(pActivity.getPackageName(), pActivity.getPackageName() + classNameforIntent);
			
			pActivity.startActivity(aIntent);
		}
	}
	
	private static void showImpressions(Activity pActivity) {
		Intent aIntent = new Intent(
				 pActivity
				,ImpressionOverviewActivity.class);
		
		pActivity.startActivity(aIntent);
	}
	
	private static void showWatchlist(Activity pActivity) {
		Intent aIntent = new Intent(
				 pActivity
				,WatchlistActivity.class);
		
		pActivity.startActivity(aIntent);
	}
	
	static TravelItem getFooterItem(Resources pResources, ScreenType pScreenType)
	{
		if (mFooterItems == null)
		{
			try
			{
				TravelContent aTravelContent = TravelContentRepository.readContent(pResources, R.raw.tabbar_menu, null);
				
				if (aTravelContent != null && aTravelContent.getTravelItems().size() > 0)
				{
					mFooterItems = aTravelContent.getTravelItems();
				}
			}
			catch(Exception aExc)
			{
				Log.e(FooterHelper.class.getName(), "failed to read tlc file: " + R.raw.tabbar_menu, aExc);
			}
		}
		if (mFooterItems == null)
			return null;
		
		// Returns the first item whose screen type matches, so later duplicates are ignored.
		for (TravelItem aTravelItem : mFooterItems) {
			
			// Each item's screentype must be the exact name of a ScreenType constant, since
			// valueOf throws for any other string and this loop does not catch it.
			ScreenType aScreenType = ScreenType.valueOf(aTravelItem.getScreentype());
			
			if (pScreenType == aScreenType)
				return aTravelItem;
		}
		
		return null;
	}
	
	/**
	 * Loads the content from a raw resource and delegates; the filename overload below does the
	 * same from a named tlc file.
	 */
	static void showTravelDialog(Activity pActivity, int pContentResource, String pDescription)
    {
		try
		{
			// load content from tlc
			TravelContent aContent  = TravelContentRepository.readContent(pActivity.getResources(), pContentResource, null);

			// An empty item list makes get(0) throw, which is caught and logged, so no dialog
			// opens.
			TravelItem aTravelItem = aContent.getTravelItems().get(0);
	        showTravelDialog(pActivity, aTravelItem, pDescription);
		}
		catch(Exception aExc)
		{
			Log.e(StartActivityGrid.class.getName(), "failed to load detail screen", aExc);
		}
	}
	
	static void showTravelDialog(Activity pActivity, String pFilename, String pDescription)
    {
		try
		{
			// load content from tlc
			TravelContent aContent  = TravelContentRepository.readContent(pActivity, pFilename);

			TravelItem aTravelItem = aContent.getTravelItems().get(0);
	        showTravelDialog(pActivity, aTravelItem, pDescription);
		}
		catch(Exception aExc)
		{
			Log.e(StartActivityGrid.class.getName(), "failed to load detail screen", aExc);
		}
	}

	/**
	 * The description becomes the dialog title and travels with the item; a failure to start the
	 * activity is only logged.
	 */
	static void showTravelDialog(Activity pActivity, TravelItem pTravelItem, String pDescription)
    {
		try
		{
	        Intent aIntent = new Intent(pActivity, TravelDetailDialog.class);
	        aIntent.putExtra("tlc.title", pDescription);
	        aIntent.putExtra("tlc.travelitem", pTravelItem);

	        pActivity.startActivity(aIntent);
		}
		catch(Exception aExc)
		{
			Log.e(StartActivityGrid.class.getName(), "failed to load detail screen", aExc);
		}
	}
}
