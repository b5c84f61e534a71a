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

import java.util.List;

/**
 * MenuAdapter implementation for the list of other travel guides.
 */
public class MenuScreenOtherDestinationsAdapter extends AbstractLocationAwareAdapter
{
	protected ImageReceivedCallback imageRenderCallback;
	
	/**
	 * Primary constructor.
	 * 
	 * @param pContext
	 * @param pTextViewResourceId
	 * @param pObjects
	 * @param imageRenderCallback
	 */
	public MenuScreenOtherDestinationsAdapter(Context pContext, int pTextViewResourceId, List<TravelItem> pObjects, ImageReceivedCallback imageRenderCallback)
	{
		super(pContext, pTextViewResourceId, pObjects);
		this.imageRenderCallback = imageRenderCallback;
	}
	
	@Override
	public View getView(int pPosition, View pConvertView, ViewGroup pParent)
	{
		// Use the LayoutInflater to instantiate the view representing the
		// menu item when pConvertView == null (i.e., at startup).
		if (pConvertView == null)
			pConvertView = LayoutInflater.from(getContext()).inflate(R.layout.menu_screen_other_guides, pParent, false);
		
		// Get the MenuItem's contents.
		TravelItem aTravelItem = getItem(pPosition);
		
		// Rows are either section headers, marked by OtherTravelGuidesActivity.SECTION_ITEM in the
		// cat field, or destination rows. A null cat counts as a destination row.
		if (aTravelItem.getCat() != null && aTravelItem.getCat().equals(OtherTravelGuidesActivity.SECTION_ITEM)) {
			// If section index item set the header text and make visible.
			((TextView) pConvertView.findViewById(R.id.menu_screen_section_header)).setText(aTravelItem.getType());
			((TextView) pConvertView.findViewById(R.id.menu_screen_section_header)).setVisibility(View.VISIBLE);
			
			// If it is a section index item hide the item container.
			pConvertView.findViewById(R.id.menu_screen_section_item).setVisibility(View.GONE);
		} else {
			// (Rest) If a normal travel item does not show the section index item.
			pConvertView.findViewById(R.id.menu_screen_section_header).setVisibility(View.GONE);
			
			// Make the item container visible.
			pConvertView.findViewById(R.id.menu_screen_section_item).setVisibility(View.VISIBLE);
			
			// Set main image.
			ImageView aImageView = (ImageView) pConvertView.findViewById(R.id.menu_screen_2_icon);
			// Recycled row views keep the previous row's bitmap. Clearing it first keeps the old
			// image from showing while the new one loads or downloads.
			aImageView.setImageDrawable(null);
			
			String imagename = "img_rz_thumb_" + aTravelItem.getCode();
			// Set image for entry. The image entry will be used to fetch the image.
		        
				try {	
					// Check of the image has already been cached. Therefore check if the target image file already exists.
					TTG_App.loadProp(getContext(), TTG_App.PROP_CONTENTCODE);			
					
					// Makes sure the name has exactly one ".jpg" extension. Code "12" gives
					// "img_rz_thumb_12.jpg", and a code already ending in ".jpg" is not doubled.
					String pFileNameNew = (imagename + ".jpg").replace(".jpg.jpg", ".jpg");
					String path = getContext().getFilesDir() + "/" + pFileNameNew;
					
					// decodeFile returns null when the file is missing or can't be decoded. Both
					// cases fall through to the download branch.
					Bitmap bMap = BitmapFactory.decodeFile(path);
				
					if (bMap != null) {
						// The image already exists. Load it from local storage.
						bMap.setDensity(DisplayMetrics.DENSITY_HIGH);
						aImageView.setImageBitmap(bMap);
					} else {
						// Image hasn't been downloaded yet.
						// Fetch the standard thumbnail from the server.
						String imageLink = getContext().getString(R.string.image_url_destination_thumbnail) + "/" + getContext().getString(R.string.app_partner_id) + "/" + aTravelItem.getCode();							
						// The receiver is built only for what its constructor does; the instance
						// is not kept. It gets the base name without ".jpg".
						new ImageReceiver(imageLink, imagename, imageRenderCallback, aImageView, super.getContext(), DisplayMetrics.DENSITY_HIGH, true);
					}
				} catch (Exception e1) {
					e1.printStackTrace();
				}
				
			// Set the header label.
			((TextView) pConvertView.findViewById(R.id.menu_screen_2_header)).setText(aTravelItem.getCat());
			
			// Set the category label.
			((TextView) pConvertView.findViewById(R.id.menu_screen_2_cat)).setText(aTravelItem.getHeadline());
			
			// Display distance label, if available.				
			if (mShowDistance) {
				TextView aTextView = (TextView) pConvertView.findViewById(R.id.menu_screen_2_distance);
				if (aTravelItem.getLatitude() != null) {					
					aTextView.setText(aTravelItem.getDistanceFormatted());
					aTextView.setVisibility(View.VISIBLE);
				} else {
					aTextView.setVisibility(View.GONE);	
				}
			}
		}
		
		return pConvertView;
	}

	@Override
	public TravelItem getItem(int pPosition)
	{
		return super.getItem(pPosition);
	}
	
	/**
	 * Determine the resource ID for the image to be displayed for a specific
	 * TravelItem.
	 * 
	 * @param pTravelItem
	 * @return the drawable resource ID, or 0 if none was found
	 */	
	protected int findImageResource(TravelItem pTravelItem)
	{
		int aIdentifier = 0;
		if(pTravelItem.getCode() != null)
			aIdentifier = getContext().getResources().getIdentifier("img_rz_thumb_" + pTravelItem.getCode(), "drawable", getContext().getPackageName());
		
		return aIdentifier;
	}	
}
