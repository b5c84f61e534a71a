/*
 * Swaps a static Typeface field by reflection, so it has to run before views read that family to
 * take effect for them.
 */
package com.wellatix.android.guide.helper;

import android.content.Context;
import android.graphics.Typeface;
import android.util.Log;

import java.lang.reflect.Field;

/**
 * Replaces one of the system fonts (Typeface.SERIF, …) by a font from the assets, so every view
 * using that family shows the app's font.
 */
public class TypefaceUtil {

	/**
	 * @param pSystemFontName name of the static Typeface field, e.g. "SERIF"
	 * @param pAssetPath      font file in the assets, e.g. "fonts/x.otf"
	 */
	public static void overrideFont(Context pContext, String pSystemFontName, String pAssetPath) {
		// Any failure, such as a missing asset or an unknown field name, is logged and leaves the
		// field unchanged.
		try {
			Typeface aTypeface = Typeface.createFromAsset(pContext.getAssets(), pAssetPath);
			Field aField = Typeface.class.getDeclaredField(pSystemFontName);
			aField.setAccessible(true);
			// null as the target because the field is static; setAccessible lets the write through
			// even when the field is not public.
			aField.set(null, aTypeface);
		} catch (Exception e) {
			Log.e(TypefaceUtil.class.getName(), "cannot set " + pAssetPath + " as " + pSystemFontName, e);
		}
	}
}
