/*
 * Lists the user's own guides with a trailing button row: position count-1 shows a button wired to
 * the supplied click listener, and the others show a travel item row. Item rows follow the
 * parent's picture order, using its findImageResource and its logging decodeDrawableName. They
 * fill the icon view of the menu_screen_2 layout and build the thumbnail name by always appending
 * ".jpg". Rows are inflated anew on each call.
 */
package com.wellatix.android.guide.menuadapter;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.util.DisplayMetrics;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.TextView;

import com.wellatix.android.guide.R;
import com.wellatix.android.guide.gttg.TTG_App;
import com.wellatix.android.guide.helper.ImageReceivedCallback;
import com.wellatix.android.guide.helper.ImageReceiver;
import com.wellatix.android.guide.tlc.TravelItem;

import java.io.File;
import java.util.List;

public class MenuScreenMyGuideAdapter extends MenuScreen2Adapter {

	private static final long serialVersionUID = 1L;
	
	/**
	 * The row count is given by the caller, and the last row, at count-1, is the button. For
	 * example, count 4 gives item rows at positions 0 to 2 and the button at 3.
	 */
	private int count = 0;
	View.OnClickListener clickL;

	private TravelItem highlightItem;

	public MenuScreenMyGuideAdapter(Context pContext, int pTextViewResourceId, List<TravelItem> pObjects, ImageReceivedCallback imageRenderCallback, String iconSource, int count, View.OnClickListener clickL) {
		super(pContext, pTextViewResourceId, pObjects, imageRenderCallback,iconSource);

		this.clickL = clickL;
		this.count = count;
	}
	
	public View getView(int pPosition, View pConvertView, ViewGroup pParent) {	
		View view;
		// getItem is never called for the button position, so the list needs no item there.
		if(count-1 == pPosition)
		{
			view = LayoutInflater.from(getContext()).inflate(R.layout.button_list,pParent, false);
			((Button)view.findViewById(R.id.new_my_guide)).setOnClickListener(clickL);
		
		}else
		{
			view = LayoutInflater.from(getContext()).inflate(R.layout.menu_screen_2,pParent, false );
			TravelItem aTravelItem = getItem(pPosition);
			
			ImageView aImageView = (ImageView) view.findViewById(R.id.menu_screen_2_icon);	
			int aResourceId = findImageResource(aTravelItem);				
			if(aResourceId!=0 && aImageView!=null)
				aImageView.setImageResource(aResourceId);
			
			if(aTravelItem.getImage()!=null){
				aResourceId = decodeDrawableName("tn_", aTravelItem.getImage());
				if (aTravelItem.getImage()!=null && aResourceId == 0) {
					try {
						BitmapFactory.Options opt = new BitmapFactory.Options();
						String currentContentCode = TTG_App.loadProp(getContext(),TTG_App.PROP_CONTENTCODE);
						// The extension is appended unconditionally, e.g. image "harbour" reads
						// "<code>/tn_harbour.jpg", with no tablet scaling.
						String pFileNameNew = currentContentCode + "/tn_" + aTravelItem.getImage() + ".jpg";										
						opt.inSampleSize = 1;
						File imageFile = new File(getContext().getFilesDir(), pFileNameNew);
						// A missing file gives null here, so setDensity throws and the download
						// below runs.
						Bitmap bMap =  BitmapFactory.decodeFile(imageFile.getAbsolutePath(),opt);
						bMap.setDensity(DisplayMetrics.DENSITY_DEFAULT);
						aImageView.setImageBitmap(bMap);
					} catch (Exception e) {					
						// The URL has the same shape as in the parent, with ".jpg" appended to the
						// image name.
						String imageLink = getContext().getString(R.string.image_url) + "/" + getContext().getString(R.string.app_partner_id)  + "/" + TTG_App.getDID(getContext()) + "?filename=tn_"+ aTravelItem.getImage() + ".jpg";				
						// The download is named "tn_" plus the image name; ImageDisplayer adds ".jpg",
						// so it is stored where the reader above looks.
						new ImageReceiver(imageLink,"tn_" + aTravelItem.getImage(),imageRenderCallback,aImageView, super.getContext());					
					}
				}
			}		
			((TextView)view.findViewById(R.id.menu_screen_2_header)).setText(aTravelItem.getHeadline());			
			((TextView)view.findViewById(R.id.menu_screen_2_cat)).setText(aTravelItem.getCat());		
			// Distance handling matches the parent: shown with a latitude, hidden with GONE
			// otherwise, and untouched when mShowDistance is false.
			if (mShowDistance) {
				TextView aTextView = (TextView)view.findViewById( R.id.menu_screen_2_distance );
				if (aTravelItem.getLatitude() != null) {
					aTextView.setText(aTravelItem.getDistanceFormatted());
					aTextView.setVisibility( View.VISIBLE );
				}
				else {
					aTextView.setVisibility( View.GONE );
				}
			}
		}		
		return view;	
	}
}
