/*
 * Reads a raw JSON array resource and feeds a grid with thumbnail drawables named after each
 * entry's filename, keeping the matching large drawable ids for the fragment's full-size view. All
 * name lookups happen once in the constructor; getView only sets the stored ids on image views.
 */
package com.wellatix.android.guide.showingdictionary;

import android.content.Context;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;

import java.io.BufferedReader;
import java.io.InputStreamReader;

import org.json.JSONArray;
import org.json.JSONObject;

public class ShowingDictionaryImageAdapter extends BaseAdapter {
	public int[] results;
	public int[] resultGroß;
	private int count;
	private Context mContext;

	public ShowingDictionaryImageAdapter(Context c, int id) {
		mContext = c;
		
		try {

			BufferedReader jsonReader = new BufferedReader(
					new InputStreamReader(c.getResources().openRawResource(id)));
			StringBuilder jsonBuilder = new StringBuilder();
			// Reads the whole resource into one string before parsing; the line breaks added back
			// do not change the JSON.
			for (String line = null; (line = jsonReader.readLine()) != null;) {
				jsonBuilder.append(line).append("\n");
			}
			JSONArray jsonArray = new JSONArray(jsonBuilder.toString());
			count = jsonArray.length();
			results = new int[count];
			resultGroß = new int[count];
			for (int i = 0; i < count; i++) {
				JSONObject jsonString = jsonArray.getJSONObject(i);
				
				String value = jsonString.getString("filename");
				String valuefuerGroß = jsonString.getString("filename");
				
				// For filename "abc.jpg" the thumbnail is drawable tn_abc and resultGroß gets
				// img_abc; replace drops every ".jpg" in the name, and getIdentifier gives 0 when
				// no drawable has that name.
				String imageName = "tn_" + value;
				imageName = imageName.replace(".jpg", "");
				int resourceId = c.getResources().getIdentifier(imageName, "drawable",
						c.getPackageName());
				results[i] = resourceId;
				
				String imageGroß = "img_" + valuefuerGroß;
				imageGroß = imageGroß.replace(".jpg", "");
				int resourceIdGroß = c.getResources().getIdentifier(imageGroß, "drawable",
						c.getPackageName());
				resultGroß[i] = resourceIdGroß;
			}
		} catch (Exception ex) {
			ex.printStackTrace();
		}
	}
	
	@Override
	public int getCount() {
		return results.length;
	}

	@Override
	public Object getItem(int position) {
		return results[position];
	}

	@Override
	public long getItemId(int position) {
		return position;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		ImageView imageView;
		
		if (convertView == null) {
			imageView = new ImageView(mContext);
			imageView.setScaleType(ImageView.ScaleType.CENTER_CROP);
		} else {
			imageView = (ImageView) convertView;
		}
		// All properties are set again on each call because a recycled view may have come from any
		// position.
		imageView.setAdjustViewBounds(true);
		imageView.setImageResource(results[position]);
		imageView.setCropToPadding(true);
		imageView.setScaleType(ImageView.ScaleType.CENTER_CROP);
		return imageView;
	}
}
