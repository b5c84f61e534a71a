/*
 * Reads the bundled route resource line by line as UTF-8 and returns the trimmed, non-empty lines
 * as an array of strings.
 */
package com.wellatix.android.guide.tlc;

import android.content.res.Resources;
import android.util.Log;

import com.wellatix.android.guide.R;

import java.io.BufferedReader;
import java.io.InputStreamReader;
import java.util.ArrayList;
import java.util.List;

/**
 * The guide's route: raw resource "route", one point "lat,lon" per line.
 */
public class RoutePathRepository {

	public static String[] getFullRoute(Resources pResources) {
		List<String> aPoints = new ArrayList<String>();
		// Any read failure is logged, and the points read so far are returned, so callers get a
		// possibly empty array, never null.
		try {
			BufferedReader aReader = new BufferedReader(new InputStreamReader(pResources.openRawResource(R.raw.route), "UTF-8"));
			try {
				String aLine;
				while ((aLine = aReader.readLine()) != null) {
					// Blank lines are skipped, so a trailing newline adds no empty point.
					if (aLine.trim().length() > 0) {
						aPoints.add(aLine.trim());
					}
				}
			} finally {
				aReader.close();
			}
		} catch (Exception e) {
			Log.e(RoutePathRepository.class.getName(), "failed to read the route", e);
		}
		return aPoints.toArray(new String[aPoints.size()]);
	}
}
