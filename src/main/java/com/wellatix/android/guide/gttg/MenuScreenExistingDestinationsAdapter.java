/*
 * Renders the rows of the existing-guides list, drawing header rows and destination rows from the
 * same inflated layout. A header row shows only its section text. A destination row shows a
 * thumbnail, its name and a download date, plus its distance when distances are enabled. The
 * thumbnail is read from a JPEG in the app's files directory, and when that fails to decode, an
 * ImageReceiver is created with a URL built from string resources and the item code.
 */
package com.wellatix.android.guide.gttg;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.util.DisplayMetrics;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import com.wellatix.android.guide.R;
import com.wellatix.android.guide.helper.ImageReceivedCallback;
import com.wellatix.android.guide.helper.ImageReceiver;
import com.wellatix.android.guide.menuadapter.AbstractLocationAwareAdapter;
import com.wellatix.android.guide.tlc.TravelItem;

import java.text.DateFormat;
import java.util.Date;
import java.util.List;

public class MenuScreenExistingDestinationsAdapter extends AbstractLocationAwareAdapter{
	/**
	 * Passed to every ImageReceiver created for a missing thumbnail.
	 */
	protected ImageReceivedCallback imageRenderCallback;

	
	public MenuScreenExistingDestinationsAdapter(Context pContext, int pTextViewResourceId, List<TravelItem> pObjects, ImageReceivedCallback imageRenderCallback) {
		super(pContext, pTextViewResourceId, pObjects);
		this.imageRenderCallback = imageRenderCallback;
	}

	@Override
	public View getView(int pPosition, View pConvertView, ViewGroup pParent) {
		// Views are recycled, so both branches set the visibility of both the header and item
		// parts to match the current row.
		View aView = pConvertView;
		if (aView == null) {
			final LayoutInflater aLayoutInflater = LayoutInflater.from(getContext());
			aView = aLayoutInflater.inflate(R.layout.menu_screen_other_guides, pParent, false);
		}
		
		TravelItem aTravelItem = getItem(pPosition);
		// Header rows are recognised by cat equal to OtherTravelGuidesActivity.SECTION_ITEM and
		// show the row's type text.
		if (aTravelItem.getCat() != null && aTravelItem.getCat().equals(OtherTravelGuidesActivity.SECTION_ITEM)) {
			((TextView) aView.findViewById(R.id.menu_screen_section_header)).setText(aTravelItem.getType());
			((TextView) aView.findViewById(R.id.menu_screen_section_header)).setVisibility(View.VISIBLE);
			aView.findViewById(R.id.menu_screen_section_item).setVisibility(View.GONE);
		} else {
			aView.findViewById(R.id.menu_screen_section_header).setVisibility(View.GONE);
			aView.findViewById(R.id.menu_screen_section_item).setVisibility(View.VISIBLE);
			
			/*Image to load */
			final String imagename = "img_rz_thumb_" + aTravelItem.getCode();
			ImageView aImageView = (ImageView) aView.findViewById(R.id.menu_screen_2_icon);
			// A recycled row still holds the previous row's image until this row's one is set.
			aImageView.setImageDrawable(null);

			try {
//				retrieve  scheduled images
				TTG_App.loadProp(getContext(),TTG_App.PROP_CONTENTCODE);
				String pFileNameNew = imagename + ".jpg";
				pFileNameNew = pFileNameNew.replace(".jpg.jpg", ".jpg");
				
				// Thumbnails are read from the root of the files directory, not from a content
				// code folder.
				String path = super.getContext().getFilesDir() + "/" + pFileNameNew;

				// decodeFile returns null for a missing or undecodable file, which leads to the
				// remote branch.
				Bitmap bMap = BitmapFactory.decodeFile(path);

				if (bMap != null) {
					// Tagging the bitmap as high density makes it draw scaled as an hdpi image.
					bMap.setDensity(DisplayMetrics.DENSITY_HIGH);
					aImageView.setImageBitmap(bMap);
				} else {
					 // The URL is "<thumbnail base>/<partner id>/<code>". The ImageReceiver gets
					 // the same base file name, the callback and the target view, and the instance
					 // is not kept.
					 String imageLink = getContext().getString(R.string.image_url_destination_thumbnail)+"/"+getContext().getString(R.string.app_partner_id)+"/"+aTravelItem.getCode();
					new ImageReceiver(imageLink,imagename,imageRenderCallback,aImageView,super.getContext(),DisplayMetrics.DENSITY_HIGH,true);
				}
			} catch (Exception e) {
				e.printStackTrace();
			}
		
		
			((TextView) aView.findViewById(R.id.menu_screen_2_header)).setText(aTravelItem.getCat()); // Destination name

			// Headline holds the download time in epoch milliseconds. A null or non-numeric
			// headline throws NumberFormatException, and the date text is cleared.
			String ts_long_string = aTravelItem.getHeadline();
			try {
				long ts_long = Long.parseLong(ts_long_string);
				Date dl_date  = new Date();
				dl_date.setTime(ts_long);
				DateFormat current_dateformat = android.text.format.DateFormat.getDateFormat(super.getContext());
				String dl_date_time = super.getContext().getString(R.string.rz_loaded_on) + " " + current_dateformat.format(dl_date); 
				current_dateformat = android.text.format.DateFormat.getTimeFormat(super.getContext());
				dl_date_time = dl_date_time + " " + current_dateformat.format(dl_date);
				((TextView) aView.findViewById(R.id.menu_screen_2_cat)).setText(dl_date_time);
			} catch (NumberFormatException e) {
				// no timestamp set -> clear the download timestamp-text a recycled row may still hold
				((TextView) aView.findViewById(R.id.menu_screen_2_cat)).setText("");
			} // Destination download info
			
			// The distance view is shown only for items with a latitude and hidden otherwise.
			if (mShowDistance) {
				TextView aTextView = (TextView) aView.findViewById(R.id.menu_screen_2_distance);
				if (aTravelItem.getLatitude() != null) {
					aTextView.setText(aTravelItem.getDistanceFormatted());
					aTextView.setVisibility(View.VISIBLE);
				} else {
					aTextView.setVisibility(View.GONE);
				}
			}
		}
		return aView;
	}
	
	@Override
	public TravelItem getItem(int pPosition) {
		TravelItem aTravelItem = super.getItem(pPosition);
		return aTravelItem;
	}
	/**
	 * Returns 0 when the item has no code or no drawable named img_rz_thumb_<code> exists.
	 */
	protected int findImageResource(TravelItem pTravelItem) {
		int aIdentifier = 0;
		if (pTravelItem.getCode() != null) {
			aIdentifier = getContext().getResources().getIdentifier("img_rz_thumb_" + pTravelItem.getCode(), "drawable", getContext().getPackageName());
		}
		return aIdentifier;
	}
}
