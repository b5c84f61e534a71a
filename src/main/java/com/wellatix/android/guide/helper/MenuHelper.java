/*
 * Finds the start screen by name at runtime: the class StartActivityGrid in the app's package.
 * When no such class exists, it logs an error and falls back to SplashActivity.
 */
package com.wellatix.android.guide.helper;

import android.content.Context;
import android.util.Log;

import com.wellatix.android.guide.SplashActivity;

/**
 * The flavour's start screen, where the home buttons lead.
 */
public class MenuHelper {

	/**
	 * &lt;package&gt;.StartActivityGrid of the flavour, else the SplashActivity
	 */
	public static Class<?> getStartActivity(Context pContext) {
		try {
			return Class.forName(pContext.getPackageName() + ".StartActivityGrid");
		} catch (ClassNotFoundException e) {
			Log.e(MenuHelper.class.getName(), "no start activity in " + pContext.getPackageName(), e);
			return SplashActivity.class;
		}
	}
}
