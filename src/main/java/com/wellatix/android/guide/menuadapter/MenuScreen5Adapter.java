/*
 * Binds each travel item to a freshly inflated row with an icon, a headline and optionally a
 * distance. The icon is chosen from a bundled drawable, then a decoded file under the files
 * directory, then a download through ImageReceiver reporting straight to imageRenderCallback. On a
 * tablet the full image is always read, without first checking that the thumbnail file exists.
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

public class MenuScreen5Adapter extends AbstractLocationAwareAdapter {
	protected TravelItem mainTravelItem;
	protected ImageReceivedCallback imageRenderCallback;
	protected String iconSource;
	
	public MenuScreen5Adapter(Context pContext, int pTextViewResourceId, List<TravelItem> pObjects, ImageReceivedCallback imageRenderCallback, String iconSource) {
		super(pContext, pTextViewResourceId, pObjects);
		this.imageRenderCallback = imageRenderCallback;
		this.iconSource = iconSource;		
	}
	
	@SuppressLint("ViewHolder")
	public View getView(int pPosition, View pConvertView, ViewGroup pParent) {		
		// Inflated anew on each call; the convert view is not reused, so no state from earlier
		// items remains.
		View view = LayoutInflater.from(getContext()).inflate(R.layout.menu_screen_5,pParent, false );
		TravelItem aTravelItem = getItem(pPosition);		
		ImageView aImageView = (ImageView) view.findViewById(R.id.menu_screen_5_icon);		
		int aResourceId = findImageResource(aTravelItem);				
		if(aResourceId!=0 )	aImageView.setImageResource(aResourceId);
		
		if(aTravelItem.getImage()!=null){
			aResourceId = decodeDrawableName("tn_", aTravelItem.getImage());
			// This path needs only an image name, not an icon. It runs when no "tn_" drawable
			// matches the name as stored, extension included.
			if (aTravelItem.getImage()!=null && aResourceId == 0) {
				String imageName = aTravelItem.getImage();
					// For example, "harbour" becomes "harbour.jpg".
					if (!imageName.contains(".jpg")) {
						imageName += ".jpg";
					}	
				try {		
					String currentContentCode = TTG_App.loadProp(getContext(),TTG_App.PROP_CONTENTCODE);
					String pFileNameNew = currentContentCode + "/tn_" + imageName;
					BitmapFactory.Options opt = new BitmapFactory.Options();	
					opt.inSampleSize = 1;
					// On a tablet the path always becomes the full image, e.g.
					// "<code>/harbour.jpg", decoded with inSampleSize 4, a quarter per side.
					// Phones read "<code>/tn_harbour.jpg" at full size.
					if(TabletHelper.isTablet(getContext()) == true){
						pFileNameNew = currentContentCode + "/" + imageName;
						opt.inSampleSize = 4;
					}
					File imageFile = new File(getContext().getFilesDir(), pFileNameNew);
					// When the file is missing, decodeFile returns null, setDensity throws, and
					// the catch downloads the thumbnail.
					Bitmap bMap =  BitmapFactory.decodeFile(imageFile.getAbsolutePath(),opt);
					bMap.setDensity(DisplayMetrics.DENSITY_DEFAULT);
					aImageView.setImageBitmap(bMap);
				} catch (Exception e) {					
					// The URL joins the image_url string, app_partner_id and the value of
					// TTG_App.getDID, with the thumbnail name as the filename parameter.
					String imageLink = getContext().getString(R.string.image_url) + "/" + getContext().getString(R.string.app_partner_id)  + "/" + TTG_App.getDID(getContext()) + "?filename=tn_"+imageName;								
					new ImageReceiver(imageLink, "tn_" + imageName, imageRenderCallback, aImageView, super.getContext());				
				}
			}
		}		
	
		((TextView)view.findViewById(R.id.menu_screen_5_header)).setText(aTravelItem.getHeadline());
		
		// Distance is shown only for items with a latitude. When mShowDistance is false, the view
		// keeps its layout visibility.
		if (mShowDistance) {
			TextView aTextView = (TextView)view.findViewById(R.id.menu_screen_5_distance);
			
			if (aTravelItem.getLatitude() != null) {
				aTextView.setText(aTravelItem.getDistanceFormatted());
				aTextView.setVisibility(View.VISIBLE);
			}
			else {
				aTextView.setVisibility(View.GONE);
			}
		}	
		return view;
	}
	
	@Override
	public TravelItem getItem(int pPosition) {
		return super.getItem(pPosition);
	}
	
	/**
	 * A ".jpg" extension is cut off and only "tn_" plus the remaining name is tried, e.g.
	 * "harbour.jpg" tries "tn_harbour". After that, "img_" plus the icon and the bare icon are
	 * tried, both used unchanged. Returns 0 if all fail.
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
			}
		if (aIdentifier == 0 && pTravelItem.getIcon() != null) {
			// resource for display by Icon column, with or without the "img_" prefix
			aIdentifier = getContext().getResources().getIdentifier("img_" + pTravelItem.getIcon(),    "drawable", getContext().getPackageName());
			if (aIdentifier == 0) {
				aIdentifier = getContext().getResources().getIdentifier("" + pTravelItem.getIcon(),    "drawable", getContext().getPackageName());
			}
		}
		return aIdentifier;
	}
	
	/**
	 * Looks the name up as a drawable of this package, reading a null prefix as empty, and returns
	 * 0 silently when none exists.
	 */
	protected int decodeDrawableName(String pPrefix, String pResourceName) {
		int aIdentifier = getContext().getResources().getIdentifier(((pPrefix == null) ? "" : pPrefix) + pResourceName, "drawable", getContext().getPackageName());		
		return aIdentifier;
	}
}
