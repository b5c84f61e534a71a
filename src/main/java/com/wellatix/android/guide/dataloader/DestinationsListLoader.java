/*
 * Downloads the destination list as plain text in one blocking call. The request URL is the
 * configured list URL followed by the partner id and the current app language. The whole response
 * is read line by line and returned, or null is returned when any I/O step fails. It performs
 * network I/O, so it must not run on the main thread.
 */
package com.wellatix.android.guide.dataloader;

import android.content.Context;

import com.wellatix.android.guide.R;
import com.wellatix.android.guide.gttg.TTG_App;

import java.io.BufferedReader;
import java.io.IOException;
import java.io.InputStreamReader;
import java.net.URL;
import java.net.URLConnection;

public class DestinationsListLoader{
	

	
	private static final int TIMEOUT = 8000; // 8 Sekunden Timeout
	private static final int CONNECT_TIMEOUT = 5000; // 5 Sekunden Timeout
	
	
		
	public static String getCurrentDestinationsList(Context pContext) {

		String response = null;
		

		String strURL = pContext.getString(R.string.destination_list_url);
		
		try {
				String pPartnerCode = pContext.getString(R.string.app_partner_id);
				strURL = strURL + "/" + pPartnerCode + "/" + TTG_App.getLanguage();
			
			URL url = new URL(strURL);
			URLConnection conn = url.openConnection();
			conn.setReadTimeout(TIMEOUT);
			conn.setConnectTimeout(CONNECT_TIMEOUT);

			/* Server Antwort in einen Stream lesen */
			BufferedReader in = new BufferedReader(new InputStreamReader(
					conn.getInputStream()));

			InputStreamReader isr = new InputStreamReader(conn.getInputStream());
			BufferedReader reader = new BufferedReader(isr);
			StringBuilder sb = new StringBuilder();
			String line;
			while ((line = reader.readLine()) != null) {
				// Each line gets a trailing newline, so a one-line response "a" is returned as
				// "a\n".
				sb.append(line + "\n");
			}

			response = sb.toString();

		} catch (IOException e) {
		}
		
		return response;
		
	}
	
}
