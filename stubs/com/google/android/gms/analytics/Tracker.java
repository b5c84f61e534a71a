// Stand-in for Google Analytics' Tracker (com.google.android.gms.analytics.Tracker): plain, sends nothing.
package com.google.android.gms.analytics;

import java.util.Map;

public class Tracker {

	public void setAnonymizeIp(boolean pAnonymize) {
	}

	public void set(String pKey, String pValue) {
	}

	public void setScreenName(String pScreenName) {
	}

	/** Hits go nowhere. */
	public void send(Map<String, String> pParams) {
	}
}
