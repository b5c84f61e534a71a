/*
 * Binds each travel item to a freshly inflated row with an icon and a headline, and can tint the
 * first row with the list focus color. The icon is chosen from a bundled drawable from
 * findImageResource, then a thumbnail file decoded from the files directory, then a download
 * through ImageReceiver that reports straight to imageRenderCallback. Lookups here strip a ".jpg"
 * extension and turn hyphens in icon names into underscores before asking for a drawable.
 */
package com.wellatix.android.guide.menuadapter;

import android.annotation.SuppressLint;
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
import com.wellatix.android.guide.gttg.TTG_App;
import com.wellatix.android.guide.helper.ImageReceivedCallback;
import com.wellatix.android.guide.helper.ImageReceiver;
import com.wellatix.android.guide.helper.TabletHelper;
import com.wellatix.android.guide.tlc.TravelItem;

import java.io.File;
import java.util.List;

public class MenuScreen4Adapter extends AbstractLocationAwareAdapter {
	protected TravelItem mainTravelItem;
	protected ImageReceivedCallback imageRenderCallback;
	protected String iconSource;
	
	public MenuScreen4Adapter(Context pContext, int pTextViewResourceId, List<TravelItem> pObjects, ImageReceivedCallback imageRenderCallback, String iconSource) {
		super(pContext, pTextViewResourceId, pObjects);
		this.imageRenderCallback = imageRenderCallback;
		this.iconSource = iconSource;		
	}
	
	@SuppressLint("ViewHolder")
	public View getView(int pPosition, View pConvertView, ViewGroup pParent) {		
		// A new row is inflated on every call and the convert view is ignored, so nothing from an
		// earlier item carries over. The SuppressLint annotation silences the lint warning about
		// this.
		View view = LayoutInflater.from(getContext()).inflate(R.layout.menu_screen_4,pParent, false );

		// highlightFirstItem comes from the base adapter; only position 0 gets the list_focus
		// background.
		if(pPosition==0 && highlightFirstItem)
			view.setBackgroundColor(getContext().getResources().getColor(R.color.list_focus));
		
		TravelItem aTravelItem = getItem(pPosition);		
		
		ImageView aImageView = (ImageView) view.findViewById(R.id.menu_screen_4_icon);
		
		
		int aResourceId = findImageResource(aTravelItem);
		if(aResourceId!=0 && aImageView!=null)
			aImageView.setImageResource(aResourceId);	
		if(aTravelItem.getImage()!=null){
			aResourceId = decodeDrawableName("tn_", aTravelItem.getImage());
			// Unlike findImageResource, this check keeps the extension. A name such as
			// "harbour.jpg" gives 0 here and continues to the file lookup, whose bitmap replaces
			// any drawable set above.
			if (aTravelItem.getIcon()!=null && aTravelItem.getImage()!=null && aResourceId == 0) {
				String imageName = aTravelItem.getImage();
					if (!imageName.contains(".jpg")) {
						imageName += ".jpg";
					}	
				try {
					BitmapFactory.Options opt = new BitmapFactory.Options();
					String currentContentCode = TTG_App.loadProp(getContext(),TTG_App.PROP_CONTENTCODE);
					String pFileNameNew = currentContentCode + "/tn_" + imageName;
					// On a tablet, the full image is decoded at a quarter per side only when the
					// thumbnail file exists. Phones decode the thumbnail at full size.
					if(TabletHelper.isTablet(getContext()) == true){
						File imageFile = new File(getContext().getFilesDir(), pFileNameNew);
						if(imageFile.exists()){
							pFileNameNew = currentContentCode + "/" + imageName;
							opt.inSampleSize = 4;
						}
					}else{
						opt.inSampleSize = 1;
					}
					File imageFile = new File(getContext().getFilesDir(), pFileNameNew);
					// A null result from decodeFile makes setDensity throw, which sends control to
					// the download in the catch.
					Bitmap bMap =  BitmapFactory.decodeFile(imageFile.getAbsolutePath(),opt);
					bMap.setDensity(DisplayMetrics.DENSITY_DEFAULT);
					aImageView.setImageBitmap(bMap);
				} catch (Exception e) {					
					String imageLink = getContext().getString(R.string.image_url) + "/" + getContext().getString(R.string.app_partner_id)  + "/" + TTG_App.getDID(getContext()) + "?filename=tn_"+imageName;								
					// The download reports directly to imageRenderCallback; the view carries no
					// item tag here.
					new ImageReceiver(imageLink,"tn_" + imageName,imageRenderCallback,aImageView, super.getContext());			
					
				}
			}
		}	
		
		TextView  aTextView = (TextView)view.findViewById( R.id.menu_screen_4_text );					
		aTextView.setText(aTravelItem.getHeadline());
		return view;
	}
	
	@Override
	public TravelItem getItem(int pPosition) {
		return super.getItem(pPosition);
	}
	
	/**
	 * When the name contains ".jpg", the text from its last dot is cut off; then "tn_" plus the
	 * name and the bare name are tried. Next the icon, with hyphens turned into underscores, is
	 * tried with and without "img_". For example, image "harbour.jpg" tries "tn_harbour" and
	 * "harbour", and icon "city-walk" tries "img_city_walk" and "city_walk". Android resource
	 * names cannot contain hyphens.
	 */
	protected int findImageResource(TravelItem pTravelItem) {
		// the important "image" should have the name pattern "tn_" + the item's image column

		int aIdentifier = 0;

	
			if (pTravelItem.getImage() != null) {
				// here we rely on the drawable images are really available in the application
				String recourceName = pTravelItem.getImage();
				if(recourceName.contains(".jpg")){
					recourceName = recourceName.substring(0,recourceName.lastIndexOf("."));
				}
				aIdentifier = decodeDrawableName("tn_",recourceName);
				if(aIdentifier == 0)
				aIdentifier = decodeDrawableName(null,recourceName);
			}
		
		if (aIdentifier == 0 && pTravelItem.getIcon() != null) {
			// resource for display by Icon column, with or without the "img_" prefix
			aIdentifier = getContext().getResources().getIdentifier("img_" + pTravelItem.getIcon().replace("-", "_"),    "drawable", getContext().getPackageName());
			if (aIdentifier == 0) {
				aIdentifier = getContext().getResources().getIdentifier("" + pTravelItem.getIcon().replace("-", "_"),    "drawable", getContext().getPackageName());
			}
		}
		return aIdentifier;
	}
	
	/**
	 * Looks the name up as a drawable of this package, reading a null prefix as empty. It returns
	 * 0 without logging when no drawable has that name.
	 */
	protected int decodeDrawableName(String pPrefix, String pResourceName) {
		int aIdentifier = getContext().getResources().getIdentifier(((pPrefix == null) ? "" : pPrefix) + pResourceName, "drawable", getContext().getPackageName());

			
		return aIdentifier;
	}
}
