/*
 * Fetches weather data for one destination and stores it as weatherdata.json in the folder of the
 * current content code under the app's files directory. The request URL is the configured weather
 * URL plus the destination id and the device's default language. The response is collected whole
 * before anything is written. The return value reflects only the download: a network failure
 * returns false and leaves the file untouched, while a failed write is logged and still returns
 * true.
 */
package com.wellatix.android.guide.dataloader;

import android.content.Context;
import android.util.Log;

import com.wellatix.android.guide.R;
import com.wellatix.android.guide.gttg.TTG_App;
import com.wellatix.android.guide.tlc.TravelContentRepository;

import java.io.BufferedReader;
import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStreamReader;
import java.net.URL;
import java.net.URLConnection;
import java.util.Locale;

public class WeatherDataLoader{
	
	
	private static final String filename = "weatherdata.json";
	
	private static final int TIMEOUT = 8000; // 8 Sekunden Timeout
	private static final int CONNECT_TIMEOUT = 5000; // 5 Sekunden Timeout
	
	
		
	public static boolean getWeatherInfoAndSafe(Context pContext, String destinationId) {
		
		String linegesamt = "";
		
		// Hole ein String bestehend aus dem Sprachtext unseres Systems
		String locale = Locale.getDefault().getLanguage();

		
		try {
			String url_address= pContext.getString(R.string.weather_url);
				// For destination 42 on a device set to German this yields <weather_url>/42/de.
				url_address = url_address + "/" +  destinationId;
				url_address = url_address + "/" +  locale;
			URL url = new URL(url_address);
			URLConnection conn = url.openConnection();
			conn.setReadTimeout(TIMEOUT);
			conn.setConnectTimeout(CONNECT_TIMEOUT);

			/* Server Antwort in einen Stream lesen */
			BufferedReader rd = new BufferedReader(new InputStreamReader(
					conn.getInputStream()));

			String line;
			while ((line = rd.readLine()) != null) {
				linegesamt = linegesamt + line + "\n";
				
			}

		} catch (Exception e) {
			Log.d("Error", "Internet Connection" + e.getClass().toString() + e.getMessage());
			return false;
		}
		

		try {
			String currentContentCode = TTG_App.loadProp(pContext, TTG_App.PROP_CONTENTCODE);
			// The folder named by the content code must already exist under getFilesDir();
			// otherwise opening the stream throws and only the log records it.
			String pFilenameNew = currentContentCode + "/" + filename;
						
			Log.d("TOC", "Ordner? :" + pContext.getFilesDir());
			FileOutputStream pOutputStream = new FileOutputStream(
					new File(pContext.getFilesDir(), pFilenameNew));			
			java.io.OutputStreamWriter aOutputStreamWriter = new java.io.OutputStreamWriter(pOutputStream, "UTF-8"); 
			java.io.BufferedWriter aBufferedWriter = new java.io.BufferedWriter(aOutputStreamWriter, 4096);
			
	
			aBufferedWriter.write(linegesamt);	
	
			if (aBufferedWriter != null) {
				aBufferedWriter.close();
			}
			if (pOutputStream != null) {
				pOutputStream.close();
			}
			
		} catch (IOException e) {
			Log.e(TravelContentRepository.class.getName(),
					"failed to write tlc file: " + filename, e);
		}

		return true;
		
	}
	
}
