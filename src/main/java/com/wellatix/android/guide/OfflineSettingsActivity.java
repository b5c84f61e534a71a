/*
 * Manages the guide's offline map on one screen. onCreate restores the text-size radio choice and
 * saves each new choice at once, then showStatus reports what exists on disk. The download button
 * runs download on a worker thread, which fetches each part through load, and afterwards
 * showStatus runs again on the UI thread. Removing deletes the files and refreshes the status the
 * same way. All paths come from getPackageDir, getMapFileName and getMapFile, so download and
 * removal act on the same places that showStatus checks.
 */
package com.wellatix.android.guide;

import android.app.Activity;
import android.os.Bundle;
import android.os.Environment;
import android.util.Log;
import android.view.MenuItem;
import android.view.View;
import android.widget.RadioGroup;
import android.widget.TextView;
import android.widget.Toast;

import com.wellatix.android.guide.gttg.TTG_App;
import com.wellatix.android.guide.tlc.TravelContentRepository;

import java.io.File;
import java.io.FileOutputStream;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;

/**
 * The guide's offline map: shows what is installed, downloads it from the offline map server
 * (R.string.offline_map_url + "/<code>/<file>") and removes it, and sets the text size of the
 * vector map ("offmap.textsize"). Installed, it consists of the "isOffmap" content (its item's
 * contactData is the zoom range "min#max" of the tile package) and the tile package
 * offmaps_tiles.tlc in <filesDir>/<contentcode>/, and the vector map android_map_<code>.map in
 * <external storage>/<R.string.map_dir>/, where the map screens look for them.
 */
public class OfflineSettingsActivity extends Activity {

	private static final String TAG = "OfflineSettings";
	/**
	 * Text sizes and radio ids are paired by index: TEXT_SIZES[2], "1.5", belongs to
	 * offline_textsize_large. The two arrays must therefore keep the same order and length.
	 */
	private static final String[] TEXT_SIZES = { "0.8", "1", "1.5" };
	private static final int[] TEXT_SIZE_IDS = { R.id.offline_textsize_small, R.id.offline_textsize_normal,
			R.id.offline_textsize_large };

	@Override
	public void onCreate(Bundle pSavedInstanceState) {
		super.onCreate(pSavedInstanceState);
		String aTitle = getIntent().getStringExtra("tlc.title");
		if (aTitle != null) {
			setTitle(aTitle);
		} else {
			setTitle(R.string.offline_title);
		}
		setContentView(R.layout.offline_settings);
		if (getActionBar() != null) {
			getActionBar().setDisplayHomeAsUpEnabled(true);
		}

		RadioGroup aTextSizes = (RadioGroup) findViewById(R.id.offline_textsize);
		String aTextSize = TTG_App.loadProp(this, TTG_App.PROP_OFFMAP_TEXTSIZE);
		// Normal is checked first. A stored value that matches none of TEXT_SIZES, or no value at
		// all (equals(null) is false), leaves normal selected.
		aTextSizes.check(R.id.offline_textsize_normal);
		for (int i = 0; i < TEXT_SIZES.length; i++) {
			if (TEXT_SIZES[i].equals(aTextSize)) {
				aTextSizes.check(TEXT_SIZE_IDS[i]);
			}
		}
		// The listener is registered after the initial check, so restoring the choice does not
		// save it back.
		aTextSizes.setOnCheckedChangeListener(new RadioGroup.OnCheckedChangeListener() {
			@Override
			public void onCheckedChanged(RadioGroup pGroup, int pCheckedId) {
				for (int i = 0; i < TEXT_SIZES.length; i++) {
					if (TEXT_SIZE_IDS[i] == pCheckedId) {
						TTG_App.saveProp(OfflineSettingsActivity.this, TTG_App.PROP_OFFMAP_TEXTSIZE, TEXT_SIZES[i]);
					}
				}
			}
		});
		showStatus();
	}

	@Override
	public boolean onOptionsItemSelected(MenuItem pItem) {
		if (pItem.getItemId() == android.R.id.home) {
			finish();
			return true;
		}
		return super.onOptionsItemSelected(pItem);
	}

	private File getPackageDir() {
		// The content code prop names the guide folder inside the app's files, where the isOffmap
		// content and the tile package live.
		return new File(getFilesDir(), TTG_App.loadProp(this, TTG_App.PROP_CONTENTCODE));
	}

	private String getMapFileName() {
		return "android_map_" + TravelContentRepository.getCode(this) + ".map";
	}

	private File getMapFile() {
		// The vector map lives outside the guide folder, on external storage, and is named after
		// the guide's code.
		return new File(Environment.getExternalStorageDirectory() + "/" + getString(R.string.map_dir), getMapFileName());
	}

	/** what is installed: the map file, the tile package with its zoom range, or nothing */
	void showStatus() {
		File aMapFile = getMapFile();
		File aTiles = new File(getPackageDir(), "offmaps_tiles.tlc");
		File aInfo = new File(getPackageDir(), "isOffmap");
		StringBuilder aStatus = new StringBuilder();
		// Any one of the three files counts as installed. The remove button is enabled by the same
		// test, so a download that got only one part can still be removed.
		if (aInfo.exists() || aMapFile.exists() || aTiles.exists()) {
			aStatus.append(getString(R.string.offline_installed));
			if (aMapFile.exists()) {
				// Sizes are whole kilobytes, truncated: a 1536-byte file shows as 1.
				aStatus.append("\n").append(getString(R.string.offline_vector_map, (int) (aMapFile.length() / 1024)));
			}
			if (aTiles.exists()) {
				String aZoom = "";
				try {
					// The zoom range "10#16" of the first isOffmap item is shown as "10-16". If
					// that content cannot be read, the range stays empty but the size is still
					// shown.
					aZoom = TravelContentRepository.readContent(this, "isOffmap").getTravelItems().get(0).getContactData().replace("#", "-");
				} catch (Exception e) {
					Log.d(TAG, "no zoom range: " + e.getMessage());
				}
				aStatus.append("\n").append(getString(R.string.offline_tile_package, (int) (aTiles.length() / 1024), aZoom));
			}
		} else {
			aStatus.append(getString(R.string.offline_none));
		}
		((TextView) findViewById(R.id.offline_status)).setText(aStatus);
		findViewById(R.id.offline_remove).setEnabled(aInfo.exists() || aMapFile.exists() || aTiles.exists());
	}

	public void onDownloadClick(View pView) {
		findViewById(R.id.offline_download).setEnabled(false);
		((TextView) findViewById(R.id.offline_status)).setText(R.string.offline_loading);
		new Thread(new Runnable() {
			@Override
			public void run() {
				// download does network and file work, so it runs on this thread. The button and
				// the status text are touched only in the runOnUiThread part.
				final boolean aLoaded = download();
				runOnUiThread(new Runnable() {
					@Override
					public void run() {
						findViewById(R.id.offline_download).setEnabled(true);
						if (!aLoaded) {
							Toast.makeText(OfflineSettingsActivity.this, R.string.offline_download_failed, Toast.LENGTH_LONG).show();
						}
						showStatus();
					}
				});
			}
		}, "Offline map download").start();
	}

	/**
	 * Loads the isOffmap content, then the map file and the tile package (either may be missing on
	 * the server); false when the guide has no offline map or the server cannot be reached.
	 */
	boolean download() {
		String aBase = getString(R.string.offline_map_url) + "/" + TravelContentRepository.getCode(this) + "/";
		try {
			// isOffmap decides whether the guide has an offline map at all. If the server lacks
			// it, nothing else is fetched.
			if (!load(aBase + "isOffmap", new File(getPackageDir(), "isOffmap"))) {
				return false;
			}
			// The results of these two loads are ignored, so a guide that has only one of the map
			// file and the tile package still counts as loaded.
			load(aBase + getMapFileName(), getMapFile());
			load(aBase + "offmaps_tiles.tlc", new File(getPackageDir(), "offmaps_tiles.tlc"));
			return true;
		} catch (Exception e) {
			Log.e(TAG, "offline map download failed", e);
			return false;
		}
	}

	/** the file at the address into pFile; false when the server has none */
	private boolean load(String pUrl, File pFile) throws Exception {
		HttpURLConnection aConnection = (HttpURLConnection) new URL(pUrl).openConnection();
		try {
			// A non-200 answer writes nothing, so any older file at pFile stays as it is.
			if (aConnection.getResponseCode() != HttpURLConnection.HTTP_OK) {
				Log.d(TAG, "not on the server: " + pUrl);
				return false;
			}
			// The parent folder may not exist yet the first time a map is installed.
			pFile.getParentFile().mkdirs();
			InputStream aIn = aConnection.getInputStream();
			OutputStream aOut = new FileOutputStream(pFile);
			try {
				byte[] aBuffer = new byte[8192];
				int aRead;
				// The data is copied in 8 KB blocks until read reports the end with -1.
				while ((aRead = aIn.read(aBuffer)) != -1) {
					aOut.write(aBuffer, 0, aRead);
				}
			} finally {
				aOut.close();
				aIn.close();
			}
			return true;
		} finally {
			aConnection.disconnect();
		}
	}

	public void onRemoveClick(View pView) {
		getMapFile().delete();
		// This also removes a map file of the same name from the app's own files, the last place
		// setOfflineTileSource in OpenStreetMapActivity looks for one.
		getFileStreamPath(getMapFileName()).delete();
		new File(getPackageDir(), "offmaps_tiles.tlc").delete();
		new File(getPackageDir(), "isOffmap").delete();
		showStatus();
	}
}
