/*
 * Downloads and unpacks a travel guide, then switches the app to it. onCreate calls startDownload,
 * which shows the spinner and runs download on a worker thread. download returns 0 or a string id;
 * back on the UI thread, 0 leads to reload and any other value to that message with the retry
 * button. download stages the zip and its unpacked files under the temporary folder before moving
 * them into the guide folder, then calls record, which rewrites the list of loaded guides. The
 * retry button runs the whole sequence again.
 */
package com.wellatix.android.guide;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.util.Log;
import android.view.View;
import android.widget.TextView;

import com.wellatix.android.guide.gttg.TTG_App;
import com.wellatix.android.guide.tlc.TravelContentRepository;
import com.wellatix.android.guide.tlc.TravelItem;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.io.OutputStreamWriter;
import java.io.Writer;
import java.net.HttpURLConnection;
import java.net.URL;
import java.util.ArrayList;
import java.util.Iterator;
import java.util.LinkedHashSet;
import java.util.List;
import java.util.Set;
import java.util.zip.ZipEntry;
import java.util.zip.ZipInputStream;

/**
 * Loads a travel guide: the zip at &lt;package_url&gt;/&lt;content code&gt; (extra "manual_contentcode",
 * "&lt;partner id&gt;_&lt;code&gt;") is unpacked through filesDir/tmp_zip_dir into the guide folder
 * filesDir/&lt;content code&gt;/, the guide is recorded in saved_destinations.tlc (name, content code,
 * code, time loaded) and the app switches to it. A failed download offers a retry.
 */
public class PackageDownloadActivity extends Activity {

	/**
	 * In milliseconds, used both for connecting and for reading.
	 */
	private static final int TIMEOUT = 8000;

	/**
	 * Expected as "<partner id>_<code>"; it names the last part of the URL, the temporary files
	 * and the guide folder.
	 */
	private String mContentCode;

	@Override
	protected void onCreate(Bundle pSavedInstanceState) {
		super.onCreate(pSavedInstanceState);
		setContentView(R.layout.package_download);
		mContentCode = getIntent().getStringExtra("manual_contentcode");
		findViewById(R.id.package_download_retry).setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View pView) {
				startDownload();
			}
		});
		startDownload();
	}

	void startDownload() {
		showState(true, R.string.package_loading);
		new Thread(new Runnable() {
			public void run() {
				final int aError = download();
				runOnUiThread(new Runnable() {
					public void run() {
						// 0 can stand for success because Android resource ids are never 0.
						if (aError == 0) {
							reload();
						} else {
							showState(false, aError);
						}
					}
				});
			}
		}, "Package download").start();
	}

	private void showState(boolean pLoading, int pText) {
		// The spinner and the retry button are always shown alternately.
		findViewById(R.id.package_download_progress).setVisibility(pLoading ? View.VISIBLE : View.GONE);
		findViewById(R.id.package_download_retry).setVisibility(pLoading ? View.GONE : View.VISIBLE);
		((TextView) findViewById(R.id.package_download_text)).setText(pText);
	}

	/**
	 * @return 0 when the guide is unpacked, recorded and switched to, else the message to show
	 */
	int download() {
		File aTmpDir = new File(getFilesDir(), TTG_App.ZIP_DIR_TMP);
		File aZip = new File(aTmpDir, mContentCode + ".zip");
		File aUnpacked = new File(aTmpDir, mContentCode);
		try {
			HttpURLConnection aConnection = (HttpURLConnection) new URL(getString(R.string.package_url) + "/" + mContentCode).openConnection();
			aConnection.setConnectTimeout(TIMEOUT);
			aConnection.setReadTimeout(TIMEOUT);
			// Any non-200 answer is taken to mean the server has no such package.
			if (aConnection.getResponseCode() != HttpURLConnection.HTTP_OK) {
				return R.string.package_not_available;
			}
			aTmpDir.mkdirs();
			InputStream aIn = aConnection.getInputStream();
			// The whole zip is saved to a file first, and ZipInputStream then reads it from disk.
			copy(aIn, aZip);
			aIn.close();

			aUnpacked.mkdirs();
			ZipInputStream aZipIn = new ZipInputStream(new FileInputStream(aZip));
			ZipEntry aEntry;
			while ((aEntry = aZipIn.getNextEntry()) != null) {
				// a guide folder is flat: only the entry's file name counts
				if (!aEntry.isDirectory()) {
					// If two entries in different folders share a file name, the later one
					// overwrites the earlier. copy stops at the end of the current entry and
					// leaves the stream open for the next one.
					copy(aZipIn, new File(aUnpacked, new File(aEntry.getName()).getName()));
				}
			}
			aZipIn.close();

			// the package's files replace the old ones; the guide's own files (hotel, weather) stay
			File aGuideDir = new File(getFilesDir(), mContentCode);
			aGuideDir.mkdirs();
			// Files are moved only after the whole zip is unpacked, so a failure while downloading
			// or unpacking leaves the guide folder untouched.
			for (File aFile : aUnpacked.listFiles()) {
				File aTarget = new File(aGuideDir, aFile.getName());
				// The old file is deleted first so that its name is free for the move.
				aTarget.delete();
				if (!aFile.renameTo(aTarget)) {
					throw new IOException("cannot move " + aFile);
				}
			}
			aUnpacked.delete();
			// Recording happens only after every file is in place, since record reads author.tlc
			// from the new guide.
			record();
			return 0;
		} catch (Exception e) {
			Log.e(PackageDownloadActivity.class.getName(), "package " + mContentCode + " not loaded", e);
			// Network, zip and file errors all end in the same connection-problem message and the
			// retry button.
			return R.string.package_connection_problem;
		} finally {
			// The downloaded zip is deleted on every path, success or failure.
			aZip.delete();
		}
	}

	/**
	 * Switches to the new guide (props contentcode and destinationname) and adds it to the list of
	 * loaded guides. The list is read through the current guide's folder, so it is written into the
	 * folder of the guide before and of every listed guide.
	 */
	void record() throws Exception {
		List<TravelItem> aGuides = new ArrayList<TravelItem>();
		try {
			// This runs before the content code prop changes, so it reads the list from the
			// previous guide's folder. A missing or unreadable list starts empty.
			aGuides.addAll(TravelContentRepository.readContent(this, TTG_App.FILE_DESTINATIONS_EXISTS).getTravelItems());
		} catch (Exception e) {
			// no list yet
		}
		Set<String> aFolders = new LinkedHashSet<String>();
		// The previous guide's folder is remembered so that its copy of the list is updated too.
		aFolders.add(TTG_App.loadProp(this, TTG_App.PROP_CONTENTCODE));

		TTG_App.saveProp(this, TTG_App.PROP_CONTENTCODE, mContentCode);
		// After the prop switch, author.tlc is read from the new guide, and the guide's name is
		// the cat of its first item.
		String aName = TravelContentRepository.readContent(this, "author.tlc").getTravelItems().get(0).getCat();
		TTG_App.saveProp(this, TTG_App.PROP_DEST_NAME, aName);

		for (Iterator<TravelItem> aIterator = aGuides.iterator(); aIterator.hasNext();) {
			// An entry with the same content code is removed first. Loading a guide again
			// therefore moves it to the end with a new time instead of listing it twice.
			if (mContentCode.equals(aIterator.next().getContentcode())) {
				aIterator.remove();
			}
		}
		TravelItem aGuide = new TravelItem();
		aGuide.setCat(aName);
		aGuide.setContentcode(mContentCode);
		// The code is what follows the last underscore: "12_rome" gives "rome". With no
		// underscore, lastIndexOf returns -1 and the whole content code is kept.
		aGuide.setCode(mContentCode.substring(mContentCode.lastIndexOf('_') + 1));
		// The headline field carries the load time in milliseconds, as text.
		aGuide.setHeadline(String.valueOf(System.currentTimeMillis()));
		aGuides.add(aGuide);

		StringBuilder aText = new StringBuilder("# the loaded travel guides: name, content code, code, time loaded (ms)\n");
		for (TravelItem aItem : aGuides) {
			aText.append("\ncat=").append(aItem.getCat()).append("\ncontentcode=").append(aItem.getContentcode())
					.append("\ncode=").append(aItem.getCode()).append("\nheadline=").append(aItem.getHeadline()).append("\n");
			aFolders.add(aItem.getContentcode());
		}
		// The LinkedHashSet writes each folder once, starting with the previous guide's, even when
		// that guide is also in the list.
		for (String aFolder : aFolders) {
			File aDir = new File(getFilesDir(), aFolder);
			aDir.mkdirs();
			// The file is overwritten rather than appended to, so every folder ends up with the
			// same full list.
			Writer aWriter = new OutputStreamWriter(new FileOutputStream(new File(aDir, TTG_App.FILE_DESTINATIONS_EXISTS)), "UTF-8");
			aWriter.write(aText.toString());
			aWriter.close();
		}
	}

	/**
	 * restarts the app on the new guide, as the guide lists do
	 */
	void reload() {
		Intent aIntent = new Intent(getApplicationContext(), SplashActivity.class);
		// CLEAR_TOP reuses an existing splash screen in the task and removes the screens above it.
		// The Reload extra carries the reload text.
		aIntent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
		aIntent.putExtra("Reload", getString(R.string.reload_app));
		startActivity(aIntent);
		finish();
	}

	private static void copy(InputStream pIn, File pFile) throws IOException {
		OutputStream aOut = new FileOutputStream(pFile);
		byte[] aBuffer = new byte[8192];
		int aRead;
		// The loop runs while read returns more than 0 bytes. The caller closes pIn.
		while ((aRead = pIn.read(aBuffer)) > 0) {
			aOut.write(aBuffer, 0, aRead);
		}
		aOut.close();
	}
}
