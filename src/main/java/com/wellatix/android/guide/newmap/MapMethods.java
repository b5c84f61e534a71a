/*
 * Base activity for map screens. It holds the POI lists, the filter state and the action-bar menu
 * items, and the map fragment reads them through the getters. Subclasses supply zoomToAll and
 * initPoisRefresh, and may override the showMarker, switchToDetail, switchToMap and showDetail
 * hooks, which do nothing here. The filter dialog edits _selections, its OK button triggers
 * initPoisRefresh, and the filter icon is updated after each dialog click. setPois replaces all
 * lists with one coordinate-filtered list and resets the filter to a single checked entry.
 */
package com.wellatix.android.guide.newmap;

import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import android.support.v4.app.FragmentActivity;
import android.util.Log;
import android.view.MenuItem;

import com.wellatix.android.guide.MyGuideNewActivity;
import com.wellatix.android.guide.OfflineSettingsActivity;
import com.wellatix.android.guide.R;
import com.wellatix.android.guide.dialogs.MyGuideNewActivity_Dialog;
import com.wellatix.android.guide.dialogs.OfflineVectorMapsforgeSettingsActivity_Dialog;
import com.wellatix.android.guide.helper.MenuHelper;
import com.wellatix.android.guide.helper.TabletHelper;
import com.wellatix.android.guide.tlc.DisplayContext;
import com.wellatix.android.guide.tlc.TravelItem;

import java.util.ArrayList;
import java.util.List;
import java.util.Vector;

public abstract class MapMethods extends FragmentActivity implements DialogInterface.OnMultiChoiceClickListener, DialogInterface.OnClickListener {

	/**
	 * getPois returns this array itself, so removals made through it by the map fragment show up
	 * here too.
	 */
	protected List<TravelItem> Pois[]; // Liste der Pois
	protected List<TravelItem> myGuideEintraege;
	protected TravelItem PoiContent;
	protected Bundle aBundle;
	protected DisplayContext aDisplayContext;
	
	protected MenuItem menu_my_guide;
	protected MenuItem menu_filter;
	protected MenuItem menu_zoom_to_all;
	protected MenuItem menu_map_settings;
	protected MenuItem menu_detail;

	/**
	 * Maps a filter-dialog position to a list index. setPois stores only -1, so list 0 has no
	 * position and is always shown.
	 */
	protected Vector<Integer> selectionMapping;
	// Liste der Dialogeinträge (Filter)
	protected Vector<String> sorts;

	// Liste der ausgewählten Einträge (Filter)
	protected boolean[] _selections = new boolean[] {true};
	
	// Variable, ob der Menüpunkt angezeigt werden soll
	protected boolean showMyGuide = true;
	protected boolean showFilter = true;
	
	// Variable, ob die Entfernung zum Standort angezeigt wird
	protected boolean nearMe = false;
	
	/**
	 * Set by the map fragment from the info window. The detail menu entry acts only while this is
	 * non-null.
	 */
	protected TravelItem clickedMarker = null;
	protected boolean detailView = true;
	
	protected int mManuellRadiusPosition = 0;
	
	protected boolean allIconsInvisible = false;

	public void setAllIconsInvisible(boolean b){
		allIconsInvisible = b;
	}
	public List<TravelItem> getMyGuideEintraege() {
		return myGuideEintraege;
	}
	
	public DisplayContext getaDisplayContext() {
		return aDisplayContext;
	}
	public void setPoiContent(TravelItem poiContent) {
		PoiContent = poiContent;
	}
	public int getmManuellRadiusPosition() {
		return mManuellRadiusPosition;
	}

	public boolean isDetailView() {
		return detailView;
	}
	public void setDetailView(boolean b){
		this.detailView = b;
	}
	
	public TravelItem getClickedMarker() {
		return clickedMarker;
	}
	public void setClickedMarker(TravelItem clickedItem) {
		this.clickedMarker = clickedItem;
	}
	public boolean isNearMe() {
		return nearMe;
	}

	public List<TravelItem>[] getPois() {
		return Pois;
	}
	public Vector<Integer> getSelectionMapping() {
		return selectionMapping;
	}
	public boolean[] get_selections() {
		return this._selections;
	}
	/**
	 * Keeps only items that have a latitude: 5 items of which 2 lack one leave 3 in the single
	 * list. The filter is reset to one checked entry and the mapping to [-1], and any earlier
	 * lists are dropped.
	 */
	public void setPois(List<TravelItem> pois) {
		_selections = new boolean[] {true};
		selectionMapping = new Vector<Integer>();
		selectionMapping.add(-1);
		List<TravelItem> newPois = new ArrayList<TravelItem>();
		// Nur Pois mit Koordinaten übernehmen
		for(TravelItem ti : pois){
			if(ti.getLatitude() != null)
				newPois.add(ti);
		}
		this.Pois = new List[1];
		this.Pois[0] = newPois;
	}
	/**
	 * Drops entries whose category is "-"; each entry needs a non-null category.
	 */
	public void setMyGuideEintraege(List<TravelItem> myGuideEintraege) {		
		 List<TravelItem> newMyGuide = new ArrayList<TravelItem>();
		 for(TravelItem ti : myGuideEintraege){
			 if(!ti.getCat().equals("-"))
				 newMyGuide.add(ti);
		 }		

		this.myGuideEintraege = newMyGuide;
	}
	 
	 // Startet beim Klick auf die Actionbarpunkte entsprechende Activities
	 public boolean onOptionsItemSelected(MenuItem item) {
	     // Rebuilds the start activity's intent under this app's package. The substring from the
	     // last dot keeps the dot, so a class x.y.Home becomes the package name plus ".Home". If
	     // that start throws, the unchanged start intent is tried; if that also throws, the
	     // renaming is repeated from its component. CLEAR_TOP removes the activities above an
	     // existing instance.
	     if (item.getItemId() == android.R.id.home) {
	    		 Intent aIntent = new Intent(this, MenuHelper.getStartActivity(this));		 
				 String classNameforIntent = aIntent.getComponent().getClassName().substring(aIntent.getComponent().getClassName().lastIndexOf("."));
				 aIntent.setClassName(getPackageName(), getPackageName()	+ classNameforIntent);
					aIntent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
					
					try {
						startActivity(aIntent);    	    	
					} catch (Exception e) {
						try {
							aIntent = new Intent(this, MenuHelper.getStartActivity(this));
							aIntent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
							startActivity(aIntent);    	    	
						} catch (Exception e1) {
							classNameforIntent = aIntent.getComponent().getClassName().substring(aIntent.getComponent().getClassName().lastIndexOf("."));
							Log.e("Package", "classNameFor Intent: " + classNameforIntent);
							aIntent.setClassName(getPackageName(), getPackageName()	+ classNameforIntent);
							aIntent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
							startActivity(aIntent);
						}
					}
			} else if(item.getItemId() == R.id.menu_map_settings){
				Intent aIntent;
				if(!TabletHelper.isTablet(this))
					aIntent= new Intent(this, OfflineSettingsActivity.class);
				else
					aIntent= new Intent(this, OfflineVectorMapsforgeSettingsActivity_Dialog.class);				
					
				startActivity(aIntent);
			} else if(item.getItemId() == R.id.menu_filter){
				showFilterDialog();
			} else if(item.getItemId() == R.id.menu_zoom_to_all){
				zoomToAll();
			} else if (item.getItemId() == R.id.action_bar_add_myguide) {
				// Start myguide new
				try {

					Intent aIntent;
					if (!TabletHelper.isTablet(this))
						aIntent = new Intent(MapMethods.this,
								MyGuideNewActivity.class);
					else
						aIntent = new Intent(MapMethods.this,
								MyGuideNewActivity_Dialog.class);

					// The new entry is prefilled with the source file of the first POI when one
					// exists.
					if (Pois != null && Pois.length > 0 && Pois[0].size() > 0 && Pois[0].get(0) != null)
							aIntent.putExtra("myguide.category", Pois[0].get(0)
									.getSourceFile());
					startActivity(aIntent);
				} catch (Exception e) {
					e.printStackTrace();
				}
			} else if(item.getItemId() == R.id.menu_detailansicht && clickedMarker != null){
				switchToDetail();
				detailView = true;
			} 
	     // Every branch falls through to the superclass, whose result is returned.
	     return super.onOptionsItemSelected(item);
	 }

	protected abstract void zoomToAll();

	@Override
	public void onClick(DialogInterface dialog, int which) {
		// The positive (OK) button applies the filter through initPoisRefresh. Any other index
		// makes that entry the only checked one: which 2 of 4 gives [false, false, true, false].
		// The filter icon is updated in both cases.
		if (which != DialogInterface.BUTTON_POSITIVE) {
			for (int i = 0; i < _selections.length; i++) {
				_selections[i] = false;
			}
			_selections[which] = true;
		} else {
			initPoisRefresh();
		}

		changeFilterIcon();
	}

	protected abstract void initPoisRefresh();
	
	protected void showMarker(TravelItem ti) {
		
	}
	
	public void switchToDetail() {
		
	}
	
	public void switchToMap() {
		
	}
	
	protected void showDetail(TravelItem ti) {
		
	}
	
	protected void showFilterDialog() {
		AlertDialog.Builder builder = new AlertDialog.Builder(this)
				.setTitle(getString(R.string.filter));
		// The titles array is exactly as long as sorts. _selections must be the same length as
		// sorts.
		String[] title = sorts.toArray(new String[sorts.size()]);
		// The dialog gets _selections itself as its checked array, so it needs one entry per sort
		// title. The per-item callback below does nothing, and OK calls onClick with
		// BUTTON_POSITIVE.
		builder.setMultiChoiceItems(title, _selections, this);
		builder.setPositiveButton("OK", this);
		AlertDialog alert = builder.create();
		alert.show();
	}
	
	@Override
	public void onClick(DialogInterface dialog, int which, boolean isChecked) {
	}
	
	/**
	 * The icon shows the active state when any entry is unchecked; when all are checked it shows
	 * the inactive icon. menu_filter must already be assigned.
	 */
	protected void changeFilterIcon() {
		boolean filter = false;
		for (int i = 0; i < this._selections.length; i++) {
			if (_selections[i] == false)
				filter = true;
		}

		if (filter)
			menu_filter.setIcon(R.drawable.filter_on);
		else
			menu_filter.setIcon(R.drawable.filter_off);		
	}
	
	/**
	 * Shows or hides all menu entries together, but the my-guide and filter entries stay hidden
	 * while showMyGuide or showFilter is false. All five menu fields must be set.
	 */
	public void setIconsVisibility(boolean b){
		menu_detail.setVisible(b);
		menu_map_settings.setVisible(b);
		menu_zoom_to_all.setVisible(b);
		if(!showMyGuide)
			menu_my_guide.setVisible(false);
		else
			menu_my_guide.setVisible(b);
		if(!showFilter)
			menu_filter.setVisible(false);
		else
			menu_filter.setVisible(b);	
	}


}
