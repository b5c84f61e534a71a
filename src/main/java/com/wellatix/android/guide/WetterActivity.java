/*
 * Downloads the forecast on a background thread, then reads the stored weatherdata.json and fills
 * the list on the UI thread. The file is read even when the download fails, so the last stored
 * forecast is shown; only a missing or unreadable file gives the not-available status. Each day of
 * the JSON becomes a TravelItem that MenuScreenWetterAdapter displays.
 */
package com.wellatix.android.guide;

import android.app.ListActivity;
import android.os.Bundle;
import android.widget.TextView;

import com.wellatix.android.guide.dataloader.WeatherDataLoader;
import com.wellatix.android.guide.gttg.TTG_App;
import com.wellatix.android.guide.menuadapter.MenuScreenWetterAdapter;
import com.wellatix.android.guide.tlc.TravelItem;

import org.json.JSONArray;
import org.json.JSONObject;

import java.io.File;
import java.io.FileInputStream;
import java.io.InputStream;
import java.util.ArrayList;
import java.util.List;

/**
 * Weather forecast of the current destination (its hotel is loaded): WeatherDataLoader writes
 * filesDir/&lt;content code&gt;/weatherdata.json, the file the weather card reads too, and its days are
 * listed. Without a new forecast the last one stays. Extras: "tlc.title", "tlc.displaycontext".
 */
public class WetterActivity extends ListActivity {

	@Override
	protected void onCreate(Bundle pSavedInstanceState) {
		super.onCreate(pSavedInstanceState);
		setTitle(getIntent().getStringExtra("tlc.title"));
		setContentView(R.layout.wetter);
		((TextView) findViewById(R.id.wetter_status)).setText(R.string.weather_loading);

		// Network and file work stay off the UI thread, on a thread named Weather.
		new Thread(new Runnable() {
			public void run() {
				WeatherDataLoader.getWeatherInfoAndSafe(getApplicationContext(), TTG_App.getDID(getApplicationContext()));
				final JSONObject aForecast = readForecast();
				// Views may only be touched on the UI thread, so the parsed forecast is handed
				// over to it.
				runOnUiThread(new Runnable() {
					public void run() {
						showForecast(aForecast);
					}
				});
			}
		}, "Weather").start();
	}

	/**
	 * the dataJson of the forecast file, or null when there is none that can be read
	 */
	JSONObject readForecast() {
		File aFile = new File(new File(getFilesDir(), TTG_App.loadProp(this, TTG_App.PROP_CONTENTCODE)), "weatherdata.json");
		try {
			InputStream aIn = new FileInputStream(aFile);
			// The buffer holds the whole file; read may return fewer bytes than asked, so the loop
			// goes on until the buffer is full.
			byte[] aBytes = new byte[(int) aFile.length()];
			int aRead = 0;
			while (aRead < aBytes.length) {
				aRead += aIn.read(aBytes, aRead, aBytes.length - aRead);
			}
			aIn.close();
			// Only the object at tm_response.dataJson is kept; a missing key throws and ends in
			// null, just like a missing file.
			return new JSONObject(new String(aBytes, "UTF-8")).getJSONObject("tm_response").getJSONObject("dataJson");
		} catch (Exception e) {
			return null;
		}
	}

	/**
	 * one row per day: icon (MenuScreenWetterAdapter looks up "w_" + headline, else the icon), day,
	 * description, types = min, max
	 */
	void showForecast(JSONObject pForecast) {
		TextView aStatus = (TextView) findViewById(R.id.wetter_status);
		List<TravelItem> aDays = new ArrayList<TravelItem>();
		try {
			if (pForecast == null) {
				aStatus.setText(R.string.weather_not_available);
			} else {
				// The status line shows the forecast's own metadata.status_text.
				aStatus.setText(pForecast.getJSONObject("metadata").getString("status_text"));
				JSONArray aData = pForecast.getJSONArray("data");
				for (int i = 0; i < aData.length(); i++) {
					JSONObject aDay = aData.getJSONObject(i);
					TravelItem aItem = new TravelItem();
					String aIcon = aDay.getString("icon");
					aItem.setIcon(aIcon);
					// The headline drops a leading "w_": an icon "w_sun" gives the headline "sun",
					// while an icon "rain" stays "rain".
					aItem.setHeadline(aIcon.startsWith("w_") ? aIcon.substring(2) : aIcon);
					aItem.setCat(aDay.getString("day"));
					aItem.setDescription(aDay.optString("description", null));
					// types carries min and max as strings, in that order.
					aItem.setTypes(new String[] { aDay.getString("min"), aDay.getString("max") });
					aDays.add(aItem);
				}
			}
		} catch (Exception e) {
			// A day missing a required key stops the loop; the days parsed before it are still
			// listed under the not-available status.
			aStatus.setText(R.string.weather_not_available);
		}
		setListAdapter(new MenuScreenWetterAdapter(this, R.layout.menu_screen_wetter, aDays));
	}
}
