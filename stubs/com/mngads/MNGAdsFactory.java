// Stand-in for the MNG ads SDK (com.mngads.MNGAdsFactory): plain, shows no ads.
package com.mngads;

import android.content.Context;

public class MNGAdsFactory {

	public static void initialize(Context pContext, String pAppId) {
	}
}
