// Stand-in for Google Analytics (com.google.android.gms.analytics.GoogleAnalytics): plain, sends nothing.
package com.google.android.gms.analytics;

import android.content.Context;

public class GoogleAnalytics {

	private static GoogleAnalytics sInstance;

	private final Logger mLogger = new Logger();

	public static synchronized GoogleAnalytics getInstance(Context pContext) {
		if (sInstance == null) {
			sInstance = new GoogleAnalytics();
		}
		return sInstance;
	}

	/** Nothing is ever sent, so the app is never opted out. */
	public boolean getAppOptOut() {
		// Always false; the library returns whatever setAppOptOut last stored.
		return false;
	}

	public Logger getLogger() {
		return mLogger;
	}

	/** The tracker xml resource is not read: there is nothing to configure. */
	public Tracker newTracker(int pXmlRes) {
		return new Tracker();
	}
}
