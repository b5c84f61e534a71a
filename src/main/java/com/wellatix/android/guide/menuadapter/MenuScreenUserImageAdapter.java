/*
 * Shows TravelItems as menu_screen_2 rows with a thumbnail, headline, category and optional
 * distance, and turns position count-1 into a button row wired to clickL, where count comes from
 * the caller. Thumbnails come from the inherited resource lookups, then from a local tn_ JPEG in
 * the content-code folder, and finally from an ImageReceiver download that reports through the
 * inherited imageRenderCallback. No row is recycled: each call inflates a new layout.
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

public class MenuScreenUserImageAdapter extends MenuScreen2Adapter {
    
	private static final long serialVersionUID = 1L;
	
	/**
	 * Caller-supplied row count that fixes where the button row goes; it is compared with
	 * pPosition independently of getCount.
	 */
	private int count=0;
    private TravelItem highlightItem;
    View.OnClickListener clickL;

   public MenuScreenUserImageAdapter(final Context pContext,
				                     final int pTextViewResourceId,
				                     final List<TravelItem> pObjects,
				                     final ImageReceivedCallback imageRenderCallback,
				                     String iconSource,int count, View.OnClickListener clickL) {
		
	        super(pContext,pTextViewResourceId,pObjects,imageRenderCallback,iconSource);
	        
	        
	        this.clickL=clickL;
	    	this.count=count;
	    	
		}
		
    @Override
    public View getView(final int pPosition, final View pConvertView, final ViewGroup pParent) {
    	View aReturnView=null;
    	
    	
    	// The button row takes the place of the item at position count-1, so that item is not
    	// rendered. Its text and listener are set, but the button ends up GONE whatever getCount
    	// returns.
    	if (count-1==pPosition){
    		
    		aReturnView = LayoutInflater.from(getContext()).inflate(R.layout.button_list, pParent, false);
    		
    		((Button)aReturnView.findViewById(R.id.new_my_guide)).setText(getContext().getResources().getString(R.string.publish_all_comments));
    		((Button)aReturnView.findViewById(R.id.new_my_guide)).setOnClickListener(clickL);
    		
    		((Button)aReturnView.findViewById(R.id.new_my_guide)).setVisibility(View.GONE);
    		
    		if (this.getCount()<=1)
    		((Button)aReturnView.findViewById(R.id.new_my_guide)).setVisibility(View.GONE);
    		
    		
    		
    	}else{
    	
        final TravelItem aTravelItem = getItem(pPosition);
        aReturnView = LayoutInflater.from(getContext()).inflate(R.layout.menu_screen_2, pParent, false);
            
        
        final ImageView aImageView = (ImageView) aReturnView.findViewById(R.id.menu_screen_2_icon);
        
        
        int aResourceId = this.findImageResource(aTravelItem);
        
		// The two nested ifs guard only the setImageResource call; the thumbnail block below runs
		// for every item that has an image, whether or not a resource was found.
		if (aResourceId != 0) // 0 == failed
			if (aImageView!=null)
				aImageView.setImageResource(aResourceId);

			
				if (aTravelItem.getImage()!=null){
					aResourceId = decodeDrawableName("tn_", aTravelItem.getImage());
					if (aTravelItem.getImage()!=null)
						if (aResourceId==0){			
							try {
			 				String currentContentCode = TTG_App.loadProp(getContext(), TTG_App.PROP_CONTENTCODE);
			 				// .jpg is always appended, so image beach under content code X reads
			 				// X/tn_beach.jpg.
			 				String pFileNameNew = currentContentCode+"/tn_"+aTravelItem.getImage()+".jpg";
			 				BitmapFactory.Options opt = new BitmapFactory.Options();
		 					opt.inSampleSize = 1;
			 				// A missing file makes decodeFile return null, so setDensity throws
			 				// and control reaches the download fallback.
			 				final Bitmap bMap = BitmapFactory.decodeFile(new File(getContext().getFilesDir(), pFileNameNew).getAbsolutePath(), opt);

			 				bMap.setDensity(DisplayMetrics.DENSITY_DEFAULT);
			 				
			 				aImageView.setImageBitmap(bMap);
						} catch (Exception e) {
							// no local thumbnail, load it from the server instead
							String imageLink = getContext().getString(R.string.image_url)+"/"+getContext().getString(R.string.app_partner_id)+"/"+TTG_App.getDID(getContext())+"?filename=tn_"+aTravelItem.getImage()+".jpg";
							// The receiver gets the image view, the tn_ name and the inherited
							// callback; no reference to it is kept here.
							new ImageReceiver(imageLink, "tn_"+aTravelItem.getImage(), super.imageRenderCallback, aImageView, super.getContext());
						}		
					}
			}
		
				
		((TextView) aReturnView.findViewById(R.id.menu_screen_2_header)).setText(aTravelItem.getHeadline());
		
		((TextView) aReturnView.findViewById(R.id.menu_screen_2_cat)).setText(aTravelItem.getCat());
	
		
        if (mShowDistance) {
            final TextView aTextView = (TextView) aReturnView.findViewById(R.id.menu_screen_2_distance);

            if (aTravelItem.getLatitude()!=null) {
                aTextView.setText(aTravelItem.getDistanceFormatted());
                aTextView.setVisibility(View.VISIBLE);
            }
            else 
                aTextView.setVisibility(View.GONE);
        }
        
    	}
		return aReturnView;
    }

	@Override
	public boolean isEmpty() {
		// Always reporting non-empty means a list using this adapter never switches to its empty
		// view, even when it has no items.
		return false;
	}

	
}
