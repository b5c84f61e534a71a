/*
 * Resolves an image name in two steps that both public methods share. getDrawableId strips the
 * extension and looks the rest up as a drawable of the app's package. Only when that lookup gives
 * 0 does getFile build filesDir/<content code>/<name>, and there the full name, extension
 * included, is used. Either method returns null when neither source exists.
 */
package com.wellatix.android.guide.helper;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.drawable.Drawable;

import com.wellatix.android.guide.gttg.TTG_App;

import java.io.File;

/**
 * Loads images by name: a bundled drawable first, else the guide's file in
 * filesDir/&lt;contentcode&gt;/.
 */
public class ResourceLoader {

	/**
	 * @param pFileName e.g. "beach.jpg"; the bundled drawable is "beach"
	 * @return the bitmap, or null when there is neither a drawable nor a file
	 */
	public static Bitmap getBitmap(String pFileName, Context pContext) {
		int aResId = getDrawableId(pFileName, pContext);
		if (aResId != 0) {
			return BitmapFactory.decodeResource(pContext.getResources(), aResId);
		}
		File aFile = getFile(pFileName, pContext);
		// isFile rules out a missing path or a directory; decodeFile can still give null for a
		// file that is not a decodable image.
		return aFile.isFile() ? BitmapFactory.decodeFile(aFile.getAbsolutePath()) : null;
	}

	/**
	 * @param pName a drawable name such as "cb_enable" (an extension is ignored for the drawable)
	 * @return the drawable, or null when there is neither a drawable nor a file
	 */
	public static Drawable getDrawable(String pName, Context pContext) {
		int aResId = getDrawableId(pName, pContext);
		if (aResId != 0) {
			return pContext.getResources().getDrawable(aResId);
		}
		File aFile = getFile(pName, pContext);
		return aFile.isFile() ? Drawable.createFromPath(aFile.getAbsolutePath()) : null;
	}

	private static int getDrawableId(String pFileName, Context pContext) {
		// aDot > 0 keeps a name that only starts with a dot whole; "beach.jpg" becomes "beach",
		// and "a.b.png" becomes "a.b".
		int aDot = pFileName.lastIndexOf('.');
		String aName = aDot > 0 ? pFileName.substring(0, aDot) : pFileName;
		// getIdentifier gives 0 when no drawable of that name exists, which both callers take as
		// the signal to try the file.
		return pContext.getResources().getIdentifier(aName, "drawable", pContext.getPackageName());
	}

	private static File getFile(String pFileName, Context pContext) {
		// The folder is the content code property under filesDir, read anew on each call; the name
		// keeps its extension here.
		return new File(new File(pContext.getFilesDir(), TTG_App.loadProp(pContext, TTG_App.PROP_CONTENTCODE)), pFileName);
	}
}
