/*
 * Fetches a hotel's travel content from the server named by the hotel_content_url resource, either
 * by a content code or by booking number and zip, and stores it on the device. callUrl reads the
 * reply line by line and takes the content code from its "contentcode=" line. Unless the reply
 * contains "status=", it writes the reply to filesDir/<contentCode>/hotel.tlc and saves the code
 * as PROP_CONTENTCODE. getHotelImageAndSafe later reads that saved code to choose where
 * img_hotel.jpg goes, so a successful content call must come first. checkContentDirectory keeps
 * both write paths inside the app's files dir.
 */
package com.wellatix.android.guide.gttg;

import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.util.Log;

import com.wellatix.android.guide.R;
import com.wellatix.android.guide.SplashActivity;
import com.wellatix.android.guide.tlc.TravelContentRepository;

import java.io.BufferedOutputStream;
import java.io.BufferedReader;
import java.io.BufferedWriter;
import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.io.OutputStreamWriter;
import java.net.HttpURLConnection;
import java.net.URL;
import java.net.URLConnection;

public class ContentFromHotelInterface {
	
	/**
	 * Query prefixes appended to the hotel_content_url resource; request_id selects lookup by code
	 * or by booking data.
	 */
	public static final String URL_CODE = "?request_id=get_content_per_code&mode=tlc";
	public static final String URL_DATA = "?request_id=get_content_per_booking_data&mode=tlc";
	/**
	 * Milliseconds, applied to both the connect and the read timeout in callUrl.
	 */
	private static final int TIMEOUT = 8000;

	/**
	 * Builds base URL + URL_CODE + "&code=" + "&pid=" partner id and returns callUrl's status
	 * string unchanged.
	 */
	public static String getTravelItemAndSafe(final Context pContext, final String code, boolean noActivityChange) {
		String url_address = pContext.getString(R.string.hotel_content_url) + URL_CODE + "&code=" + code;
		String partnerId = "&pid=" + pContext.getString(R.string.app_partner_id);
		return callUrl(url_address + partnerId, pContext, noActivityChange);
	}

	/**
	 * Same as the code lookup, but sends booking number and zip.
	 */
	public static String getTravelItemFromDataAndSafe(final Context pContext, final String pZip, final String pNumber, boolean noActivityChange) {
		String url_address = pContext.getString(R.string.hotel_content_url) + URL_DATA + "&bookingnumber=" + pNumber + "&zip=" + pZip;
		String partnerId = "&pid=" + pContext.getString(R.string.app_partner_id);
		return callUrl(url_address + partnerId, pContext, noActivityChange);
	}

	/**
	 * Returns the raw reply when it contains "status=", "status=7000" on any network or write
	 * failure, and "status=200" after saving. Example: the reply "contentcode=abc" then "name=x"
	 * gives contentCode "abc" and is saved as "\ncontentcode=abc\nname=x" in files/abc/hotel.tlc.
	 */
	private static String callUrl(String pUrl, Context pContext, boolean noActivityChange) {
		Log.d("URL wird aufgerufen", "call url " + pUrl);
		String contentCode = "";
		String linegesamt = "";
		try {
			// Create a URL for the desired page
			URL url = new URL(pUrl);

			// Read all the text returned by the server
			URLConnection conn = url.openConnection();
			conn.setReadTimeout(TIMEOUT);
			conn.setConnectTimeout(TIMEOUT);

			BufferedReader rd = new BufferedReader(new InputStreamReader(conn.getInputStream()));
			String line;
			while ((line = rd.readLine()) != null) {
				// If several lines carry contentcode, the last one wins.
				if (line.startsWith("contentcode=")) {
					contentCode = line.replace("contentcode=", "");
				}
				// Each line is prefixed with a newline, so the saved text begins with an empty
				// line.
				linegesamt += "\n" + line;
			}
			Log.d("NewContentCode", "Code : " + contentCode);
			Log.d("Response: ", "GTTG " + linegesamt);
			// A "status=" anywhere in the reply marks a server-side rejection, and nothing is
			// written to disk.
			if ((linegesamt != null) && (linegesamt.indexOf("status=") != -1)) {
				Log.d("Achtung", "GTTG Invalid Code");
				return linegesamt;
			}
		} catch (Exception e) {
			Log.d("Error", "Internet Connection" + e.getClass().toString() + e.getMessage());
			// Unless noActivityChange is set, a network failure also opens SplashActivity with the
			// "Internet" extra. NO_HISTORY keeps that screen off the back stack.
			final Intent aIntent = new Intent(pContext, SplashActivity.class);
			aIntent.putExtra("Internet", "Internet Problem");
			aIntent.addFlags(Intent.FLAG_ACTIVITY_NO_HISTORY);
			if (!noActivityChange) {
				pContext.startActivity(aIntent);
			}
			return "status=7000";
		}
		try {
			// With no contentcode line, contentCode stays empty and hotel.tlc lands directly in
			// the files dir, which the check accepts because it equals the base.
			String pFilenameNew = contentCode + "/hotel.tlc";
			// Runs before delete and mkdirs, so a code such as "../x" throws here, yields
			// status=7000 and leaves the disk unchanged.
			checkContentDirectory(pContext, new File(pContext.getFilesDir(), contentCode));
			// The stream below opens in append mode, so without this delete the new reply would be
			// appended to the old file. A false result, for example when no file exists yet, is
			// only logged.
			if (!new File(pContext.getFilesDir(), pFilenameNew).delete()) {
				Log.d("LIB", "cant delete " + pFilenameNew);
			}
			String path = pContext.getFilesDir().getAbsolutePath() + "/" + contentCode + "/";
			File directory = new File(path);
			directory.mkdirs();
			path = path + "hotel.tlc";
			final BufferedOutputStream pOutputStream = new BufferedOutputStream(new FileOutputStream(path, true));
			final OutputStreamWriter aOutputStreamWriter = new OutputStreamWriter(pOutputStream, "UTF-8");
			final BufferedWriter aBufferedWriter = new BufferedWriter(aOutputStreamWriter, 4096);
			// Renames the image reference to match the file name getHotelImageAndSafe writes.
			linegesamt = linegesamt.replace("=hotel.jpg", "=img_hotel.jpg");
			Log.d("linetowrite", "save hotel: " + linegesamt);
			aBufferedWriter.write(linegesamt);
			if (aBufferedWriter != null) {
				aBufferedWriter.close();
			}
			if (pOutputStream != null) {
				pOutputStream.close();
			}
			// getHotelImageAndSafe reads this value to find its target directory.
			TTG_App.saveProp(pContext, TTG_App.PROP_CONTENTCODE, contentCode);
			linegesamt = "status=" + 200;
		} catch (final IOException e) {
			Log.e(TravelContentRepository.class.getName(), "failed to write tlc file: " + "hotel.tlc", e);
			linegesamt = "status=" + 7000;
		}
		return linegesamt;
	}

	/**
	 * Re-encodes the image as JPEG quality 90 and overwrites img_hotel.jpg. It returns true only
	 * after that write. An undecodable image makes decodeStream return null, which yields false
	 * before the old image is touched.
	 */
	public static boolean getHotelImageAndSafe(final Context pContext, final String url_address, boolean noActivityChange) {
		boolean aResult = false;
		try {
			Log.d("Load Hotel Image", "GTTG read hotel: " + url_address);
			HttpURLConnection conn = (HttpURLConnection) new URL(url_address).openConnection();
			conn.connect();
			final InputStream is = conn.getInputStream();

			final Bitmap bmp = BitmapFactory.decodeStream(is);
			if (bmp == null) {
				throw new IOException("undecodable hotel image");
			}
			Log.d("FreeMemory", String.valueOf(Runtime.getRuntime().freeMemory()));
			Log.d("MaxMemory", String.valueOf(Runtime.getRuntime().maxMemory()));

			// The directory comes from the content code saved by callUrl.
			String path = pContext.getFilesDir() + "/" + TTG_App.loadProp(pContext, TTG_App.PROP_CONTENTCODE) + "/";
			File f = new File(path);
			checkContentDirectory(pContext, f);
			f.mkdirs();
			path = path + "img_hotel.jpg";
			FileOutputStream aFileOutputStream = new FileOutputStream(new File(path), false);
			bmp.compress(Bitmap.CompressFormat.JPEG, 90, aFileOutputStream);
			aFileOutputStream.close();
			aResult = true;
		} catch (final IOException e) {
			Log.e("Error I/O", "Could not write hotel image");
		} catch (final Exception e) {
			Log.e("Error", " " + e.getMessage());
		}
		return aResult;
	}

	/**
	 * Canonical paths resolve ".." and symlinks. The separator suffix stops a sibling such as
	 * ".../files2" from passing the prefix test against ".../files".
	 */
	private static void checkContentDirectory(Context pContext, File pDirectory) throws IOException {
		String base = pContext.getFilesDir().getCanonicalPath();
		String dir = pDirectory.getCanonicalPath();
		if (!dir.equals(base) && !dir.startsWith(base + File.separator)) {
			throw new IOException("content directory outside files dir: " + pDirectory);
		}
	}
}
