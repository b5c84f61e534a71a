/*
 * Sets up the app process and offers static helpers for small persisted settings. On startup it
 * makes secondary dex classes loadable, swaps the serif font for a bundled asset, and starts the
 * ad SDK with a tablet or phone id. String properties go through saveProp and loadProp in the
 * private "APP_SETTINGS" file, and getTracker and getDID read the content code and destination
 * name from there. Two checklists of booleans live in the separate "REISECHECK" and "MYREISECHECK"
 * files.
 */
package com.wellatix.android.guide.gttg;

import android.app.Application;
import android.content.Context;
import android.content.SharedPreferences;
import android.preference.PreferenceManager;
import android.support.multidex.MultiDex;
import android.util.Log;

import com.google.android.gms.analytics.GoogleAnalytics;
import com.google.android.gms.analytics.Tracker;
import com.mngads.MNGAdsFactory;
import com.wellatix.android.guide.R;
import com.wellatix.android.guide.helper.TabletHelper;
import com.wellatix.android.guide.helper.TypefaceUtil;

import java.io.File;
import java.util.HashMap;
import java.util.Locale;

public class TTG_App extends Application {


	/**
	 * Key in the default shared preferences, a different file from "APP_SETTINGS".
	 */
	private static final String TRACKING_PREF_KEY = "trackingPreference";

	/**
	 * Keys and file names shared with callers; only the content code and destination name keys are
	 * read in this class.
	 */
	public static String ZIP_DIR_TMP = "tmp_zip_dir";

	public static String FILE_DESTINATIONS_EXISTS = "saved_destinations.tlc";
	public static String PROP_CONTENTCODE = "contentcode";
	public static String PROP_DEST_NAME = "destinationname";
	public static String PROP_DEST_NAME_FULL = "destinationname_full";
	public static String PROP_ISTablet = "isTablet";
	public static String PROP_TimeUsed  = "timeUsed";
	public static String PROP_TimeLastInterstitial = "lastInterstitial";

	public static String PROP_USEADMOB = "useAdMob";
	public static String PROP_SeeOnce  = "seeAdOnce";
	public static String PROP_USEPREMIUM = "usePremium";
	public static String PROP_AR_INFO = "arInfo";
	public static String PROP_DE_ONLY = "de_only";
	public static String PROP_DEVICE_CODE = "devicecode";
	public static String PROP_HDPI_AND_MORE = "hdpi.more";
	public static String PROP_MENU_IMAGE_PREFIX = "image.prefix";
	public static String PROP_COMMENTS_IS_USER_LOGGED_IN = "commentsIsUserLoggedIn";
	public static String PROP_COMMENTS_USER_URL_PARA = "commentsUserUrlPara";
	public static String PROP_LATEST_APP_VERSION = "latest.appversion";
    public static String PROP_OFFMAP_TEXTSIZE = "offmap.textsize";
	public static String PROP_EMPTY_MYGUIDE_ENTRIES = "empty_myguide_entries";

	/**
	 * These flags live only in memory, so they return to these start values whenever the process
	 * restarts.
	 */
	boolean premium = true;
	boolean offmaps = true;
	boolean isContentAvilable = false;

	@Override
	protected void attachBaseContext(Context base) {
		super.attachBaseContext(base);
		// Runs in attachBaseContext, before onCreate, so classes in secondary dex files can be
		// loaded once startup code needs them.
		MultiDex.install(this);
	}

	@Override
	public void onCreate() {
		super.onCreate();

		TypefaceUtil.overrideFont(getApplicationContext(), "SERIF", "fonts/LucasFonts-Taz-Regular.otf"); // font from assets

		// The device class picks which string resource holds the ad app id.
		if (TabletHelper.isTablet(this)) {
			Log.i("Wellatix_mng","MNGAdsFactory "+getString(R.string.mng_app_id_tablet));
			MNGAdsFactory.initialize(this, getString(R.string.mng_app_id_tablet));
		} else {
			Log.i("Wellatix_mng","MNGAdsFactory "+getString(R.string.mng_app_id));
			MNGAdsFactory.initialize(this, getString(R.string.mng_app_id));
		}

	}

	/**
	 * Repeats the id choice from onCreate for any context, so the SDK can be initialized again
	 * after startup.
	 */
	public static void refreshMNGAdsFactory(Context context) {
		if (TabletHelper.isTablet(context)) {
			Log.i("Wellatix_mng","MNGAdsFactory refreshMNGAdsFactory "+context.getString(R.string.mng_app_id_tablet));
			MNGAdsFactory.initialize(context, context.getString(R.string.mng_app_id_tablet));
		} else {
			Log.i("Wellatix_mng","MNGAdsFactory refreshMNGAdsFactory "+context.getString(R.string.mng_app_id));
			MNGAdsFactory.initialize(context, context.getString(R.string.mng_app_id));
		}
	}

	public static void saveProp(Context context, String pPropName, String pPropValue) {
		Log.d("HC","HC saveProp "+pPropName+"="+pPropValue);
		// commit writes synchronously on the calling thread, and its success result is ignored.
		SharedPreferences appProps = context.getApplicationContext().getSharedPreferences("APP_SETTINGS", android.content.Context.MODE_PRIVATE);
		SharedPreferences.Editor edit = appProps.edit();
		edit.putString(pPropName, pPropValue);
		edit.commit();		
	}
	
	public static String loadProp(Context context, String pPropName) {
		SharedPreferences appProps = context.getApplicationContext().getSharedPreferences("APP_SETTINGS", android.content.Context.MODE_PRIVATE);
		// A missing key yields the string "0", so callers cannot tell an unset property from a
		// stored "0".
		String tmpProp = appProps.getString(pPropName, "0");
		return tmpProp;
	}

	public boolean isContentAvilable() {
		return isContentAvilable;
	}

	public void setContentAvilable(boolean isContentAvilable) {
		this.isContentAvilable = isContentAvilable;
	}

	public boolean isOffmaps() {
		return offmaps;
	}

	public void setOffmaps(boolean offmaps) {
		this.offmaps = offmaps;
	}

	public boolean isPremium() {
		return premium;
	}

	public void setPremium(boolean premium) {
		this.premium = premium;
	}

	/**
	 * Each call builds a new Tracker from the XML config and leaves caching to the caller.
	 */
	public synchronized Tracker getTracker(Context pContext) {
		SharedPreferences userPrefs = PreferenceManager.getDefaultSharedPreferences(this);

		Log.i("TOC","userPrefs trackingPreference:"+userPrefs.getBoolean(TRACKING_PREF_KEY, true));//Datenschutz
		// Stores true on first use, matching the default the log line above already assumed.
		if (!userPrefs.contains(TRACKING_PREF_KEY)) {
			Log.i("TOC","userPrefs trackingPreference existierte noch nicht, jetzt auf true gesetzt.");//Datenschutz
			SharedPreferences.Editor e = userPrefs.edit();
			e.putBoolean(TRACKING_PREF_KEY, true);
			e.commit();
		}

		GoogleAnalytics analytics = GoogleAnalytics.getInstance(this);
		Log.i("GA","GA ausgeschaltet?:"+analytics.getAppOptOut());

		analytics.getLogger().setLogLevel(com.google.android.gms.analytics.Logger.LogLevel.VERBOSE);
		Tracker t = analytics.newTracker(R.xml.analytics);

		t.setAnonymizeIp(true);
		// Unset properties reach the tracker as "0" because of loadProp's default.
		t.set("content_code", loadProp(pContext, PROP_CONTENTCODE));
		t.set("rz", loadProp(pContext, PROP_DEST_NAME));

		return t;
	}


	// part of the content code after the last underscore
	public static String getDID(Context pContext) {
		String tmpContentCode = loadProp(pContext, PROP_CONTENTCODE);
		// For "abc_12", lastIndexOf gives 3 and the result is "12"; with no underscore it gives
		// -1, so the whole code is returned, and an unset code returns "0".
		return tmpContentCode.substring(tmpContentCode.lastIndexOf("_")+1);
	}


	public static String getLanguage() {
		// Every locale other than German falls back to "en".
		if(Locale.getDefault().getLanguage().equals("de")) {
			return "de";
		} else
		return "en";
	}

	public static boolean doesFileExist(Context pContext, String pFilename) {
		// The name is resolved inside the app's internal files directory.
		File file = new File(pContext.getFilesDir(), pFilename);
		if (file.exists()) {
			return true;
		} else {
			return false;
		}
	}

	public static void saveReiseCheck(Context context, HashMap<String, Boolean> map) {

		SharedPreferences appProps = context.getApplicationContext().getSharedPreferences("REISECHECK", android.content.Context.MODE_PRIVATE);
		SharedPreferences.Editor edit = appProps.edit();

		// Entries are merged into the file, so keys missing from the map keep their old values; a
		// null value in the map throws a NullPointerException on unboxing.
		for (String key: map.keySet()){
			edit.putBoolean(key, map.get(key));
		}

		edit.commit();
	}

	public static boolean loadReiseCheck(Context context, String pPropName) {
		SharedPreferences appProps = context.getApplicationContext().getSharedPreferences("REISECHECK", android.content.Context.MODE_PRIVATE);
		// Items that were never saved read as false.
		boolean tmpProp = appProps.getBoolean(pPropName, false);
		return tmpProp;
	}

	public static boolean reiseCheckSaved(Context context){

		SharedPreferences appProps = context.getApplicationContext().getSharedPreferences("REISECHECK", android.content.Context.MODE_PRIVATE);
		// Any stored key counts, even one saved as false.
		return !appProps.getAll().isEmpty();
	}

	/**
	 * Same write as saveReiseCheck, but into its own file, which has no matching "saved" check.
	 */
	public static void saveMyReiseCheck(Context context, HashMap<String, Boolean> map) {

		SharedPreferences appProps = context.getApplicationContext().getSharedPreferences("MYREISECHECK", android.content.Context.MODE_PRIVATE);
		SharedPreferences.Editor edit = appProps.edit();

		for (String key: map.keySet()){
			edit.putBoolean(key, map.get(key));
		}

		edit.commit();
	}

	public static boolean loadMyReiseCheck(Context context, String pPropName) {
		SharedPreferences appProps = context.getApplicationContext().getSharedPreferences("MYREISECHECK", android.content.Context.MODE_PRIVATE);
		boolean tmpProp = appProps.getBoolean(pPropName, false);
		return tmpProp;
	}

}
