/*
 * Shows a travel item's headline and text, then asks a server whether the installed guide and the
 * app are current, and shows the answer. check() puts the screen into its checking state and
 * starts a background thread that calls ask(). ask() builds the request from the content code and
 * getLoadedTime(), reads the key=value reply into a map, and returns it. The result goes back to
 * the UI thread, where showAnswer() picks the status texts and shows either the load button or the
 * retry button. mContentCode is set once in onCreate, before the first check, and the request, the
 * load-time lookup and the download intent all read it.
 */
package com.wellatix.android.guide.gttg;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.TextView;

import com.wellatix.android.guide.PackageDownloadActivity;
import com.wellatix.android.guide.R;
import com.wellatix.android.guide.tlc.TravelContentRepository;
import com.wellatix.android.guide.tlc.TravelItem;

import java.io.BufferedReader;
import java.io.InputStreamReader;
import java.net.URLConnection;
import java.net.URL;
import java.util.HashMap;
import java.util.Map;

/**
 * Update check: asks &lt;update_url&gt;/&lt;partner id&gt;/&lt;content code&gt;?appversion=&lt;version&gt;&amp;loaded=&lt;ms&gt;
 * whether the installed guide and the app are current. The server answers key=value lines:
 * guide=current|newer|unknown, app=current|newer, appversion=&lt;latest&gt;. A newer guide is offered
 * through PackageDownloadActivity. Extras: "tlc.title", "tlc.displaycontext", "tlc.travelitem"
 * (item 0 of raw update: headline and text).
 */
public class InternalUpdateActivity extends Activity {

	/**
	 * Connect and read timeout in milliseconds, 8 seconds each, so a silent server ends in the
	 * connection-problem state instead of a check that never finishes.
	 */
	private static final int TIMEOUT = 8000;

	/**
	 * Content code of the installed guide; ask() and getLoadedTime() both compare or send it, so
	 * it must be set before check() first runs.
	 */
	private String mContentCode;

	@Override
	protected void onCreate(Bundle pSavedInstanceState) {
		super.onCreate(pSavedInstanceState);
		setTitle(getIntent().getStringExtra("tlc.title"));
		setContentView(R.layout.internal_update);
		TravelItem aTravelItem = (TravelItem) getIntent().getSerializableExtra("tlc.travelitem");
		((TextView) findViewById(R.id.update_headline)).setText(aTravelItem.getHeadline());
		((TextView) findViewById(R.id.update_description)).setText(aTravelItem.getDescription());
		// Read before the check() at the end of onCreate, because the background thread builds the
		// request URL from it.
		mContentCode = TravelContentRepository.getCode(this);

		// Visible only after the server reported a newer guide; it passes the content code to
		// PackageDownloadActivity as a manual download.
		findViewById(R.id.update_load).setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View pView) {
				Intent aIntent = new Intent(InternalUpdateActivity.this, PackageDownloadActivity.class);
				aIntent.putExtra("manual_contentcode", mContentCode);
				startActivity(aIntent);
			}
		});
		// Visible only after a failed check; it runs the same check again from the checking state.
		findViewById(R.id.update_retry).setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View pView) {
				check();
			}
		});
		check();
	}

	/**
	 * Runs ask() off the UI thread because it does network I/O; the answer comes back through
	 * runOnUiThread so that showAnswer() may touch the views. Both buttons are hidden first, so
	 * only the outcome decides which one reappears.
	 */
	void check() {
		((TextView) findViewById(R.id.update_status)).setText(R.string.update_checking);
		findViewById(R.id.update_load).setVisibility(View.GONE);
		findViewById(R.id.update_retry).setVisibility(View.GONE);
		new Thread(new Runnable() {
			public void run() {
				final Map<String, String> aAnswer = ask();
				runOnUiThread(new Runnable() {
					public void run() {
						showAnswer(aAnswer);
					}
				});
			}
		}, "Update check").start();
	}

	/**
	 * the server's answer, or null when it cannot be reached
	 */
	Map<String, String> ask() {
		// Any exception (unknown package, bad URL, timeout, I/O error) ends in null, which
		// showAnswer() shows as a connection problem; a reply with no usable lines gives an empty
		// map instead.
		try {
			String aUrl = getString(R.string.update_url) + "/" + getString(R.string.app_partner_id) + "/" + mContentCode
					+ "?appversion=" + getPackageManager().getPackageInfo(getPackageName(), 0).versionName + "&loaded=" + getLoadedTime();
			URLConnection aConnection = new URL(aUrl).openConnection();
			aConnection.setConnectTimeout(TIMEOUT);
			aConnection.setReadTimeout(TIMEOUT);
			BufferedReader aReader = new BufferedReader(new InputStreamReader(aConnection.getInputStream(), "UTF-8"));
			Map<String, String> aAnswer = new HashMap<String, String>();
			String aLine;
			while ((aLine = aReader.readLine()) != null) {
				// Only lines with a key before the first '=' count: "guide=newer" stores guide ->
				// newer, "app=a=b" stores app -> a=b, and "=x" or a line without '=' is skipped. A
				// repeated key keeps its last value.
				int aSplit = aLine.indexOf('=');
				if (aSplit > 0) {
					aAnswer.put(aLine.substring(0, aSplit), aLine.substring(aSplit + 1));
				}
			}
			aReader.close();
			return aAnswer;
		} catch (Exception e) {
			return null;
		}
	}

	/**
	 * when the installed guide was loaded: its entry in saved_destinations.tlc, else when the app
	 * was installed (a bundled guide)
	 */
	long getLoadedTime() throws Exception {
		// Searches the destinations file for the entry whose content code matches; that entry's
		// headline holds the load time in milliseconds as text. A missing file, no match or a
		// headline that is not a number all fall through to the install time.
		try {
			for (TravelItem aGuide : TravelContentRepository.readContent(this, TTG_App.FILE_DESTINATIONS_EXISTS).getTravelItems()) {
				if (mContentCode.equals(aGuide.getContentcode())) {
					return Long.parseLong(aGuide.getHeadline());
				}
			}
		} catch (Exception e) {
			// no guide loaded
		}
		// lastUpdateTime is when the app package was last installed or updated, in milliseconds,
		// so a guide that came with the app counts as loaded then.
		return getPackageManager().getPackageInfo(getPackageName(), 0).lastUpdateTime;
	}

	/**
	 * null means the server could not be reached, and then only the retry button is shown.
	 * Otherwise the guide text depends on the value of guide: newer, current, or anything else,
	 * including a missing key, which reads as unknown.
	 */
	void showAnswer(Map<String, String> pAnswer) {
		TextView aStatus = (TextView) findViewById(R.id.update_status);
		if (pAnswer == null) {
			aStatus.setText(R.string.update_connection_problem);
			findViewById(R.id.update_retry).setVisibility(View.VISIBLE);
			return;
		}
		String aGuide = pAnswer.get("guide");
		int aGuideText = "newer".equals(aGuide) ? R.string.update_guide_newer
				: "current".equals(aGuide) ? R.string.update_guide_current : R.string.update_guide_unknown;
		// app=newer puts the value of appversion into the text, for example "newer" with
		// appversion 2.1 names 2.1. Any other value, or none at all, reads as current.
		String aAppText = "newer".equals(pAnswer.get("app")) ? getString(R.string.update_app_newer, pAnswer.get("appversion"))
				: getString(R.string.update_app_current);
		aStatus.setText(getString(aGuideText) + "\n" + aAppText);
		// The load button appears only for guide=newer. Retry stays hidden after any answer
		// because check() hid it.
		findViewById(R.id.update_load).setVisibility("newer".equals(aGuide) ? View.VISIBLE : View.GONE);
	}
}
