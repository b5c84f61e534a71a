/*
 * Binds TravelItems to a pinned-section list in which even positions are section headers and odd
 * positions are tour items. getItemViewType, isItemViewTypePinned and getViewTypeCount use the
 * same even/odd split, so PinnedSectionListView pins exactly the header rows. A section row shows
 * a numbered icon that switches to its focused variant when the row's position is focusedItem or
 * focusedItem-2, and records that step number in the shared static lastFocusedItem. An item row
 * takes its icon from a bundled drawable or, failing that, from a file decoded from the app's
 * files directory, and the last row gets a spacer sized from the parent's height.
 */
package com.wellatix.android.guide.menuadapter;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.util.DisplayMetrics;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import com.hb.views.PinnedSectionListView;
import com.wellatix.android.guide.R;
import com.wellatix.android.guide.gttg.TTG_App;
import com.wellatix.android.guide.helper.TabletHelper;
import com.wellatix.android.guide.tlc.TravelItem;

import java.io.File;
import java.util.List;

public class MenuScreenTourAdapter extends AbstractLocationAwareAdapter
                                   implements PinnedSectionListView.PinnedSectionListAdapter {
    
    protected TravelItem mainTravelItem;

/**
 * Shared by every instance, this holds a step number parsed from a filename, not a list position;
 * each focused header render overwrites it, so it reflects whichever focused header was bound most
 * recently.
 */
public static int lastFocusedItem=0;
    
    public int getFocusedItem() {
		return focusedItem;
	}
    public void setFocusedItem(int focusedItem) {
    
		this.focusedItem = focusedItem;
		
	}
	/**
	 * List position of the focused section header; setFocusedItem only stores it, so icons change
	 * when rows are next bound, and the initial 0 focuses the first header.
	 */
	protected int focusedItem = 0;
    protected String iconSource;
    
    public static final int ITEM = 0;
    public static final int SECTION = 1;
    
    public MenuScreenTourAdapter(final Context pContext, final int pTextViewResourceId, final List<TravelItem> pObjects, String iconSource) {
        super(pContext, pTextViewResourceId, pObjects);
        this.iconSource = iconSource;
    }
    
    @Override
    public View getView(final int pPosition, final View pConvertView, final ViewGroup pParent) {
    	
    	// even positions are section headers, odd positions are tour items
    	boolean section;
    	if(pPosition==0 || pPosition%2==0){
    		section=true;
    	}else{
    		section=false;
    	}
    	
        final TravelItem aTravelItem = getItem(pPosition);
        
        View aReturnView = null;
        
        if (section){
        	
        	 // Only section rows reuse pConvertView; because getItemViewType separates the two row
        	 // kinds, the ListView recycler hands back a section layout here.
        	 aReturnView = pConvertView;
             if (aReturnView == null) {
                 final LayoutInflater aInflater = LayoutInflater.from(getContext());
                 aReturnView = aInflater.inflate(R.layout.menu_screen_tour_section, pParent, false);
             }
             
             
             if (aTravelItem.getFilename()!=null){
	        	 ImageView nImageView = ((ImageView)aReturnView.findViewById(R.id.menu_screen_tour_numbericon));
	        	 ImageView nImageViewFocus = ((ImageView)aReturnView.findViewById(R.id.menu_screen_tour_numbericon_focus));
	        	 
	              // Icons are looked up by name, so filename tour_step_3 selects
	              // menu_icon_tour_step_3 and f_menu_icon_tour_step_3; a missing drawable yields
	              // id 0.
	              nImageView.setImageResource(super.getContext().getResources()
	                      .getIdentifier("menu_icon_" + aTravelItem.getFilename(), "drawable", super.getContext().getPackageName()));
	              
	              nImageViewFocus.setImageResource(super.getContext().getResources()
	                      .getIdentifier("f_menu_icon_" + aTravelItem.getFilename(), "drawable", super.getContext().getPackageName()));
	              // Order matters: the row first resets to the unfocused icon, which a recycled
	              // view needs, and the two checks below can then override it, so with focusedItem
	              // 4 the headers at positions 2 and 4 both show the focused icon.
	              if (pPosition!=focusedItem){
	            	  nImageView.setVisibility(View.VISIBLE);
	            	  nImageViewFocus.setVisibility(View.GONE);
	            	  aReturnView.setTag("Nofocus"); 
	              }
	              if (pPosition==focusedItem-2){
	            	  // The filename must be tour_step_ followed by digits, because parseInt
	            	  // throws on anything else; tour_step_3 yields 3.
	            	  MenuScreenTourAdapter.lastFocusedItem=Integer.parseInt(aTravelItem.getFilename().replace("tour_step_", ""));
	            	  nImageView.setVisibility(View.GONE);
	            	  nImageViewFocus.setVisibility(View.VISIBLE);
	            	  aReturnView.setTag("Focus"); 
	              }
	              if (pPosition==focusedItem){
	            	  MenuScreenTourAdapter.lastFocusedItem=Integer.parseInt(aTravelItem.getFilename().replace("tour_step_", ""));
	            	  nImageView.setVisibility(View.GONE);
	            	  nImageViewFocus.setVisibility(View.VISIBLE);
	            	  aReturnView.setTag("Focus"); 
	              }
        }
        
        ((TextView) aReturnView.findViewById(R.id.menu_screen_tour_header)).setText(aTravelItem.getHeadline());
        
        
        // Header text and distance are set only for section rows; with no latitude, the distance
        // view is hidden rather than left showing a recycled value.
        if (mShowDistance) {
            final TextView aTextView = (TextView) aReturnView.findViewById(R.id.menu_screen_tour_distance);

            if (aTravelItem.getLatitude()!=null) {
                aTextView.setText(aTravelItem.getDistanceFormatted());
                aTextView.setVisibility(View.VISIBLE);
            }
            else 
                aTextView.setVisibility(View.GONE);
        }
        }
        
        
        if (!section){
        	
             final LayoutInflater aInflater = LayoutInflater.from(getContext());
             aReturnView = aInflater.inflate(R.layout.menu_screen_tour, pParent, false);

             final ImageView aImageView = (ImageView) aReturnView.findViewById(R.id.menu_screen_tour_icon);
             // Tries a bundled tn_ thumbnail, then img_ plus the icon name, then the bare icon
             // name; 0 leaves the layout's default image.
             int aResourceId = this.findImageResource(aTravelItem);
             // the bundled picture or icon is shown
             if (aResourceId != 0)
             	aImageView.setImageResource(aResourceId);
             
             if (aTravelItem.getImage()!=null){
 				aResourceId = decodeDrawableName("tn_", aTravelItem.getImage());
 				
 				// The file fallback runs only when the item has both an icon and an image and no
 				// bundled tn_ thumbnail exists.
 				if ((aTravelItem.getIcon()!=null)&&(aTravelItem.getImage()!=null))
 					if (aResourceId==0){  
 	 				
 					try {
 		 				BitmapFactory.Options opt = new BitmapFactory.Options();
 		 				
 		 				String currentContentCode = TTG_App.loadProp(getContext(), TTG_App.PROP_CONTENTCODE);
 		 				String pFileNameNew = currentContentCode+"/tn_"+aTravelItem.getImage();
 		 				
 		 				// Tablets read the full image and phones the tn_ thumbnail, both from the
 		 				// content-code folder under getFilesDir, with no subsampling; a name
 		 				// without .jpg or .png gets .jpg, so image beach under content code X on a
 		 				// phone reads X/tn_beach.jpg.
 		 				if (TabletHelper.isTablet(getContext())) {
 		 					pFileNameNew = currentContentCode+"/"+aTravelItem.getImage();
 		 					opt.inSampleSize = 1;
 		 				} else {
 		 					opt.inSampleSize = 1;
 	 					}
 		 				
 		 				if ((!pFileNameNew.endsWith(".jpg"))&&(!pFileNameNew.endsWith(".png")))
 		 					pFileNameNew = pFileNameNew + ".jpg";
 		 				
 		 				// For a missing or undecodable file, decodeFile returns null and
 		 				// setDensity throws; the catch absorbs this and keeps the icon chosen
 		 				// above.
 		 				final Bitmap bMap = BitmapFactory.decodeFile(new File(getContext().getFilesDir(), pFileNameNew).getAbsolutePath(), opt);
 		 				
 		 				bMap.setDensity(DisplayMetrics.DENSITY_DEFAULT);
 		 				
 		 				aImageView.setImageBitmap(bMap);
 					} catch (Exception e) {
 						String s = getContext().getString(R.string.image_url)+"/"+getContext().getString(R.string.app_partner_id)+"/"+TTG_App.getDID(getContext())+"?filename=tn_"+aTravelItem.getImage()+".jpg";
 					}		
 				}
 			  }

             ((TextView) aReturnView.findViewById(R.id.menu_screen_tour_description)).setText(aTravelItem.getDescription());
             float textgroesse=((TextView) aReturnView.findViewById(R.id.menu_screen_tour_description)).getTextSize();
             // The spacer offset is seven text heights: a 20 px description font gives 140 px, so
             // in a list measured 1000 px tall the spacer is 860 px.
             int abstand=(int) (7.0f*textgroesse);
             
             // the last item gets a spacer so it can be scrolled up to the top
             if (pPosition==this.getCount()-1){
            	 
            	 
            	  View lastspace=aReturnView.findViewById(R.id.menu_screen_tour_lastspace); 
            	  
            	  ViewGroup.LayoutParams layout1 = lastspace.getLayoutParams();
            	  
            		  layout1.height = pParent.getMeasuredHeight()-abstand;
            	  
            	  lastspace.setLayoutParams(layout1);
            	  lastspace.setVisibility(View.VISIBLE);
				 }
        	
        }
        return aReturnView;
    }
    
    @Override
    public TravelItem getItem(int pPosition) {
        return super.getItem(pPosition);
    }

    /**
     * Returns 0 when no candidate exists; the image name is tried only with the tn_ prefix, while
     * the icon name is tried with img_ and then bare.
     */
    protected int findImageResource(final TravelItem pTravelItem) {
        int aIdentifier = 0;
        
        if (pTravelItem.getImage()!=null){
			aIdentifier = decodeDrawableName("tn_", pTravelItem.getImage());
		}
        
        if (aIdentifier == 0 && pTravelItem.getIcon() != null) {
        	aIdentifier = super.getContext().getResources()
                    .getIdentifier("img_" + pTravelItem.getIcon(), "drawable", super.getContext().getPackageName());
        	if (aIdentifier == 0)
        	aIdentifier = super.getContext().getResources()
                    .getIdentifier(pTravelItem.getIcon(), "drawable", super.getContext().getPackageName());
        }
        
        return aIdentifier;
    }
    
    /**
     * A null prefix looks up the bare name; getIdentifier returns 0 when the package has no
     * drawable of that name.
     */
    protected int decodeDrawableName (final String pPrefix, final String pResourceName) {
        int aIdentifier;

        if (pPrefix != null)
        	aIdentifier = super.getContext().getResources()
                .getIdentifier(pPrefix + pResourceName, "drawable", super.getContext().getPackageName());
        else
        	aIdentifier = super.getContext().getResources()
                    .getIdentifier("" + pResourceName, "drawable", super.getContext().getPackageName());
        
        return aIdentifier;
    }

	@Override
	public int getItemViewType(int position) {
		// Must match the even/odd split in getView, or pinned rows and recycled views would get
		// the wrong layout.
		return position==0 || position%2==0 ? SECTION : ITEM;
	}

	@Override
	public boolean isItemViewTypePinned(int viewType) {
		return viewType == SECTION;
	}

	@Override
	public int getViewTypeCount() {
		return 2;
	}
    
}
