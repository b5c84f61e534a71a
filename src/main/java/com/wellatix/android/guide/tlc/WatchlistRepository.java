/*
 * Keeps a list of travel items in memory and in one serialized file. getWatchlist reads the file
 * on first use and caches the list; every later read and change goes through that cache, and each
 * add or remove that changes the list rewrites the whole file. Entries are matched by headline and
 * source file rather than by object identity, so a fresh copy of a saved item is still found, and
 * two null values count as equal.
 */
package com.wellatix.android.guide.tlc;

import android.content.Context;
import android.util.Log;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.ObjectInputStream;
import java.io.ObjectOutputStream;
import java.util.ArrayList;
import java.util.List;

/**
 * The user's favourites, kept in the app's files across starts. An item is the same entry when
 * headline and source file match.
 */
public class WatchlistRepository {

	private static final String FILE_WATCHLIST = "watchlist.ser";

	private final File mFile;
	/**
	 * Null until the first getWatchlist call. save relies on it being loaded, which holds because
	 * add and remove call contains or indexOf first.
	 */
	private List<TravelItem> mWatchlist;

	public WatchlistRepository(Context pContext) {
		mFile = new File(pContext.getFilesDir(), FILE_WATCHLIST);
	}

	@SuppressWarnings("unchecked")
	public List<TravelItem> getWatchlist() {
		if (mWatchlist == null) {
			mWatchlist = new ArrayList<TravelItem>();
			if (mFile.isFile()) {
				try {
					ObjectInputStream aIn = new ObjectInputStream(new FileInputStream(mFile));
					try {
						// If reading fails, the list stays the empty one created above. A broken
						// file then acts like no watchlist and is overwritten by the next save.
						mWatchlist = (List<TravelItem>) aIn.readObject();
					} finally {
						aIn.close();
					}
				} catch (Exception e) {
					Log.e(WatchlistRepository.class.getName(), "failed to read the watchlist", e);
				}
			}
		}
		return mWatchlist;
	}

	public boolean contains(TravelItem pItem) {
		return indexOf(pItem) >= 0;
	}

	public void addWatchItem(TravelItem pItem) {
		if (!contains(pItem)) {
			getWatchlist().add(pItem);
			save();
		}
	}

	public void removeWatchItem(TravelItem pItem) {
		int aIndex = indexOf(pItem);
		if (aIndex >= 0) {
			getWatchlist().remove(aIndex);
			save();
		}
	}

	private int indexOf(TravelItem pItem) {
		List<TravelItem> aList = getWatchlist();
		for (int i = 0; i < aList.size(); i++) {
			TravelItem aItem = aList.get(i);
			if (equal(aItem.getHeadline(), pItem.getHeadline()) && equal(aItem.getSourceFile(), pItem.getSourceFile())) {
				return i;
			}
		}
		return -1;
	}

	private static boolean equal(String a, String b) {
		return a == null ? b == null : a.equals(b);
	}

	private void save() {
		try {
			ObjectOutputStream aOut = new ObjectOutputStream(new FileOutputStream(mFile));
			try {
				aOut.writeObject(new ArrayList<TravelItem>(mWatchlist));
			} finally {
				aOut.close();
			}
		} catch (Exception e) {
			Log.e(WatchlistRepository.class.getName(), "failed to save the watchlist", e);
		}
	}
}
