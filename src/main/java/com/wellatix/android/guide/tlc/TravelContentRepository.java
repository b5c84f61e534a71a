/*
 * Locates a content file and turns it into a TravelContent. readContent tries the guide's folder
 * in internal storage, named by the stored content-code property, and then a raw resource of the
 * same base name. parse collects key=value lines into TravelItem fields by reflection through
 * setField. It hands each finished block to add, which puts it in the intro slot or the item list.
 */
package com.wellatix.android.guide.tlc;

import android.content.Context;
import android.content.res.Resources;
import android.util.Log;

import com.wellatix.android.guide.gttg.TTG_App;

import java.io.BufferedReader;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.lang.reflect.Field;
import java.util.ArrayList;
import java.util.List;

/**
 * Reads .tlc content files.
 * <p>
 * A .tlc file is UTF-8 text, one field per line as {@code key=value}; the key is the name of a
 * {@link TravelItem} field ({@code headline}, {@code cat}, {@code description}, {@code screentype},
 * {@code content}, {@code latitude}, …). The list fields {@code contents}, {@code types} and
 * {@code codes} hold their entries on one line, separated by {@code |}. A blank line ends an item;
 * the block after a line {@code [intro]} is the file's intro item. Lines starting with {@code #} are
 * comments, unknown keys are skipped, a value runs to the end of its line ("#LB#" stands for a line
 * break in texts).
 * <p>
 * A file is looked for in {@code filesDir/<contentcode>/<name>} (a downloaded guide, or the user's
 * own data; a name without extension also as {@code <name>.tlc}) and else in the bundled raw
 * resource named like the file without ".tlc".
 */
public class TravelContentRepository {

	public static final String INTRO_MARKER = "[intro]";
	/**
	 * A regex, because String.split takes one; a bare "|" would match the empty string and split
	 * between every character.
	 */
	public static final String LIST_SEPARATOR = "\\|";

	public static TravelContent readContent(Context pContext, String pFileName) throws Exception {
		return readContent(pContext, pFileName, null);
	}

	/**
	 * @param pIconName icon given to the items that have none (e.g. the pin of a category), may be null
	 */
	public static TravelContent readContent(Context pContext, String pFileName, String pIconName) throws Exception {
		// Base name without .tlc: "main.tlc" and "main" both give "main". It is used for the
		// second file try, the raw lookup and the items' sourceFile.
		String aName = pFileName.endsWith(".tlc") ? pFileName.substring(0, pFileName.length() - 4) : pFileName;
		File aDir = new File(pContext.getFilesDir(), TTG_App.loadProp(pContext, TTG_App.PROP_CONTENTCODE));
		File aFile = new File(aDir, pFileName);
		// The exact name is tried first, then the base name plus .tlc; for "main.tlc" both are the
		// same file.
		if (!aFile.isFile()) {
			aFile = new File(aDir, aName + ".tlc");
		}
		if (aFile.isFile()) {
			return parse(new FileInputStream(aFile), aName, pIconName);
		}
		// 0 means no raw resource of that base name exists, and the read fails with
		// FileNotFoundException.
		int aRawId = pContext.getResources().getIdentifier(aName, "raw", pContext.getPackageName());
		if (aRawId == 0) {
			throw new FileNotFoundException("no content " + pFileName);
		}
		return parse(pContext.getResources().openRawResource(aRawId), aName, pIconName);
	}

	public static TravelContent readContent(Resources pResources, int pRawId, String pIconName) throws Exception {
		return parse(pResources.openRawResource(pRawId), pResources.getResourceEntryName(pRawId), pIconName);
	}

	/**
	 * the content code of the current guide: the one the user switched to, else the bundled one
	 * (first item of main.tlc)
	 */
	public static String getCode(Context pContext) {
		String aCode = TTG_App.loadProp(pContext, TTG_App.PROP_CONTENTCODE);
		if (!"0".equals(aCode)) {
			return aCode;
		}
		try {
			// Takes the contentcode of the first item in main.tlc. A missing or empty file, or any
			// read error, is logged and "0" is returned.
			return readContent(pContext, "main.tlc").getTravelItems().get(0).getContentcode();
		} catch (Exception e) {
			Log.e(TravelContentRepository.class.getName(), "no content code in main.tlc", e);
			return aCode;
		}
	}

	static TravelContent parse(InputStream pInputStream, String pSourceFile, String pIconName) throws IOException {
		TravelContent aContent = new TravelContent();
		List<TravelItem> aItems = new ArrayList<TravelItem>();
		BufferedReader aReader = new BufferedReader(new InputStreamReader(pInputStream, "UTF-8"));
		try {
			TravelItem aItem = null;
			boolean aIntro = false;
			String aLine;
			while ((aLine = aReader.readLine()) != null) {
				String aTrimmed = aLine.trim();
				// A blank line closes the block. Repeated blank lines do no harm, because add
				// ignores a null item and keeps the intro flag.
				if (aTrimmed.isEmpty()) {
					aIntro = add(aContent, aItems, aItem, aIntro, pSourceFile, pIconName);
					aItem = null;
				} else if (aTrimmed.equals(INTRO_MARKER)) {
					aIntro = add(aContent, aItems, aItem, aIntro, pSourceFile, pIconName);
					aItem = null;
					// Set after add, because add returns false once it has closed an item; the
					// next block then becomes the intro.
					aIntro = true;
				} else if (!aTrimmed.startsWith("#") && aTrimmed.indexOf('=') > 0) {
					if (aItem == null) {
						aItem = new TravelItem();
					}
					// Splits at the first "=", so values may contain "=": "website=a?b=c" gives
					// key website and value a?b=c.
					int aSplit = aTrimmed.indexOf('=');
					setField(aItem, aTrimmed.substring(0, aSplit).trim(), aTrimmed.substring(aSplit + 1).trim());
				}
			}
			// Closes the last block when the file does not end with a blank line.
			add(aContent, aItems, aItem, aIntro, pSourceFile, pIconName);
		} finally {
			aReader.close();
		}
		aContent.setTravelItems(aItems);
		return aContent;
	}

	/**
	 * Returns the new intro flag: unchanged when there is no item, otherwise false, since the
	 * intro is a single block.
	 */
	private static boolean add(TravelContent pContent, List<TravelItem> pItems, TravelItem pItem, boolean pIntro, String pSourceFile, String pIconName) {
		if (pItem == null) {
			return pIntro;
		}
		pItem.setSourceFile(pSourceFile);
		// Only list items receive the default icon, and only when they have none; the intro item
		// never does.
		if (pIntro) {
			pContent.setIntroItem(pItem);
		} else {
			if (pItem.getIcon() == null && pIconName != null) {
				pItem.setIcon(pIconName);
			}
			pItems.add(pItem);
		}
		return false;
	}

	private static void setField(TravelItem pItem, String pKey, String pValue) {
		try {
			Field aField = TravelItem.class.getDeclaredField(pKey);
			aField.setAccessible(true);
			// Only String, String[], Double and boolean fields are filled; fields of other types,
			// such as distanceInMetre, keep their value.
			Class<?> aType = aField.getType();
			if (aType == String.class) {
				aField.set(pItem, pValue);
			} else if (aType == String[].class) {
				// Limit -1 keeps empty entries: "a||b" gives three entries and "a|" gives two.
				aField.set(pItem, pValue.split(LIST_SEPARATOR, -1));
			} else if (aType == Double.class) {
				// Text such as "abc" makes valueOf throw; that goes to the general catch and only
				// logs a warning.
				aField.set(pItem, Double.valueOf(pValue));
			} else if (aType == boolean.class) {
				// Boolean.parseBoolean never throws: any value other than "true" (case ignored)
				// gives false.
				aField.setBoolean(pItem, Boolean.parseBoolean(pValue));
			}
		} catch (NoSuchFieldException e) {
			// keys of other apps (e.g. "status" of a server reply) are no item fields
		} catch (Exception e) {
			Log.w(TravelContentRepository.class.getName(), "bad value " + pKey + "=" + pValue);
		}
	}
}
