/*
 * Holds shared string keys for Intent extras, instance bundles and preferences, plus a logging
 * switch and a base content address, so that senders and receivers agree on names. Only the key
 * values matter at runtime, so changing one breaks every reader that still uses the old text.
 */
package com.wellatix.android.guide;

public class BundleId {

	public static final boolean LOG_ENABLED = true;
	
	/**
	 * Ends with a slash, so a relative content path can be appended to it directly.
	 */
	public static final String IMAGE_URL="http://install.guide-content.example/content/";
	public static final String ADD_MY_GUIDE="addMyGuide";
	public static final String MYGUIDE_CATEGORY="myguide.category";
	
	// TravelItem Context
	public static final String TLC_CONTEXT="tlc.displaycontext";
	public static final String TLC_TITLE="tlc.title";
	public static final String TLC_RESOURCE_ID="tlc.resourceid";
	public static final String TLC_COMMENT_ITEM="tlc.ctravelitem";
	public static final String TLC_ITEM="tlc.travelitem";
	public static final String TLC_IMAGEITEM="tlc.travelimageitem";
	/**
	 * The feedback screen passes this value and the headline key below as literal strings rather
	 * than through these constants, so both values must stay as they are.
	 */
	public static final String TLC_EDIT_TEXT="tlc.edit.text";
	public static final String TLC_EDIT_HEADLINE="tlc.edit.headline";
	public static final String TLC_EDIT_PHONE="tlc.edit.phone";
	public static final String TLC_EDIT_EMAIL="tlc.edit.email";
	public static final String TLC_EDIT_WEBSITE="tlc.edit.website";
	public static final String TLC_MENU_REF="tlc.menureference";
	public static final String TLC_SCREEN_TYPE="tlc.screentype";

	// Parcel IDs
	public static final String IMP_RESOURCEID="imp.resourceid";
	/**
	 * The feedback screen sends the resource-id key above with the value 0 when it opens the image
	 * viewer.
	 */
	public static final String IMP_POSITION="imp.position";
	
	//Flags setten
	public static final String FLAG_SEARCHENABLED="search.enabled";
	public static final String FLAG_FASTSCROLLENABLED="fastscroll.enabled";
	public static final String FLAG_LOCATIONENABLED="location.enabled";
	//audio
	public static final String AUDIO_FINISH_MODE="audio.finishmode";
	public static final String AUDIO_FORCE_PLAY="audio.forceplay";

	public static final String WEB_URL="web_url";

	public static final String ACTION_SEARCH="action.search";
	public static final String ACTION_REFRESH="action.refresh";

	//Key der preferences für Map-Filter-Einstellungen
	public static final String MAP_SHOW_FILTER = "show_filter";
}
