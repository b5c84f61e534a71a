/*
 * Maps each TravelItem's type string to a numeric card kind, builds the matching layout and holder
 * for that kind, and passes the item at each position to its holder. RecyclerView calls
 * getItemViewType first and hands its result to onCreateViewHolder to build a holder. It then
 * calls onBindViewHolder with the position, so the three methods share only the item list and the
 * constant values. A holder receives data only in onBindViewHolder and only for the holder classes
 * checked there; text, gallery, map and null holders are left as built.
 */
package com.wellatix.android.guide.menuadapter;

import android.content.Context;
import android.support.v7.widget.RecyclerView;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.wellatix.android.guide.R;
import com.wellatix.android.guide.tlc.TravelItem;

import java.util.List;

public class CardListAdapter extends RecyclerView.Adapter<RecyclerView.ViewHolder> {

	/**
	 * Card kinds returned by getItemViewType and compared in onCreateViewHolder. Each value must
	 * stay distinct, because the comparisons there take the first match and two equal values would
	 * make one kind unreachable.
	 */
	public static int CARDVIEW_TYPE_NULL=-99;
	public static int CARDVIEW_TYPE_TEXT=0;
	public static int CARDVIEW_TYPE_IMAGE=1;
	public static int CARDVIEW_TYPE_GALLERY=2;
	public static int CARDVIEW_TYPE_LIST_TEASER=3;
	public static int CARDVIEW_TYPE_DESTINATION=4;
	public static int CARDVIEW_TYPE_BANNER=5;
	public static int CARDVIEW_TYPE_MAP=6;
	public static int CARDVIEW_TYPE_LIST_TEASER_LIGHT=7;
	public static int CARDVIEW_TYPE_BANNER_2_1=8;
	public static int CARDVIEW_TYPE_WEATHER=9;
    public static int CARDVIEW_TYPE_PREMIUM_POPUP=10;
    public static int CARDVIEW_TYPE_FACILITY=11;

    /**
     * The caller's list is stored as given, not copied, so later changes to it are read here;
     * getItemCount treats null as empty.
     */
    private List<TravelItem> travelItems;
    /**
     * Passed to most holders instead of the parent view's context. CardViewDestinationHolder casts
     * it to Activity for display metrics and UI-thread posts, so it must be an Activity whenever
     * destination cards occur.
     */
    private Context mContext;

    public CardListAdapter(List<TravelItem> travelItems, Context context){
        this.travelItems = travelItems;
        this.mContext=context;
    }

    @Override
    public int getItemViewType(int position) {
    	// A missing type gets an empty placeholder card rather than the text default; type strings
    	// not matched by any branch below fall back to the text card.
    	if (travelItems.get(position).getType()==null) {
    		return CARDVIEW_TYPE_NULL;
    	}
    	else if (travelItems.get(position).getType().equals("cards_text_block") ) 
			return CARDVIEW_TYPE_TEXT;
		else if (travelItems.get(position).getType().equals("cards_image_block") ||
				 travelItems.get(position).getType().equals("cards_link") ) 
			return CARDVIEW_TYPE_IMAGE;
        else if (travelItems.get(position).getType().equals("card_facility") )
            return CARDVIEW_TYPE_FACILITY;
		else if (travelItems.get(position).getType().equals("cards_gallery_block") ) 
			return CARDVIEW_TYPE_GALLERY;
		else if (travelItems.get(position).getType().equals("cards_list_block") ||
				 travelItems.get(position).getType().equals("cards_favorite_block") ||
				 travelItems.get(position).getType().equals("cards_myguide_block"))
			return CARDVIEW_TYPE_LIST_TEASER;
		else if (travelItems.get(position).getType().equals("cards_custom_list_block_light") ) 
			return CARDVIEW_TYPE_LIST_TEASER_LIGHT;
		else if (travelItems.get(position).getType().equals("cards_main_block") ) 
			return CARDVIEW_TYPE_DESTINATION;
		else if (travelItems.get(position).getType().equals("cards_weather_block") ) 
			return CARDVIEW_TYPE_WEATHER;
		else if (travelItems.get(position).getType().equals("card_premium") )
			return CARDVIEW_TYPE_PREMIUM_POPUP;
		else if (travelItems.get(position).getType().equals("cards_banner_block") ) {
			// Banner items split by screen type, ignoring case: "2x1" or "2X1" gives 8, anything
			// else gives 5. Both kinds get the same layout and holder in onCreateViewHolder.
			if (travelItems.get(position).getScreentype().equalsIgnoreCase("2x1")) {
				return CARDVIEW_TYPE_BANNER_2_1;
			}
			else {
				return CARDVIEW_TYPE_BANNER;
			}
			}
		else if (travelItems.get(position).getType().equals("cards_map_block") ) 
			return CARDVIEW_TYPE_MAP;
		else
			return CARDVIEW_TYPE_TEXT;
    }

    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup viewGroup, int viewType) {
    	
    	// Every branch below assigns this, so a holder is always returned.
    	RecyclerView.ViewHolder holder=null;
    	if (viewType==CARDVIEW_TYPE_NULL){
    		// A bare View with no inflated layout serves the null kind, so such items show no
    		// content.
    		View v = new View(viewGroup.getContext());
    		holder = new CardViewNullHolder(v);
    	} else
    	if (viewType==CARDVIEW_TYPE_TEXT){
        	View v = LayoutInflater.from(viewGroup.getContext()).inflate(R.layout.card_type_text, viewGroup, false);
            holder = new CardViewTextHolder(v);
    	} else
        if (viewType==CARDVIEW_TYPE_PREMIUM_POPUP){
            // Premium, image and facility cards share the image layout and differ only in the
            // holder that fills it.
            View v = LayoutInflater.from(viewGroup.getContext()).inflate(R.layout.card_type_image, viewGroup, false);
            holder = new CardViewPremiumHolder(v,this.mContext);
        } else
        if (viewType==CARDVIEW_TYPE_IMAGE){
    		View v = LayoutInflater.from(viewGroup.getContext()).inflate(R.layout.card_type_image, viewGroup, false);
            holder = new CardViewImageHolder(v,this.mContext);
    	} else
        if (viewType==CARDVIEW_TYPE_FACILITY){
            View v = LayoutInflater.from(viewGroup.getContext()).inflate(R.layout.card_type_image, viewGroup, false);
            holder = new CardViewFacilityHolder(v,this.mContext);
        } else
            if (viewType==CARDVIEW_TYPE_GALLERY){
    		View v = LayoutInflater.from(viewGroup.getContext()).inflate(R.layout.card_type_gallery, viewGroup, false);
            holder = new CardViewGalleryHolder(v,this.mContext);
    	} else
    	if (viewType==CARDVIEW_TYPE_LIST_TEASER){
    		Log.i("CARDVIEW", "CREATE CARDVIEW_TYPE_LIST_TEASER");
    		View v = LayoutInflater.from(viewGroup.getContext()).inflate(R.layout.card_type_list_teaser, viewGroup, false);
            // Both list-teaser kinds share one layout; the third constructor argument is false
            // here and true for the light kind.
            holder = new CardViewListTeaserHolder(v, this.mContext, false);
    	} else
        if (viewType==CARDVIEW_TYPE_LIST_TEASER_LIGHT){
    		Log.i("CARDVIEW", "CREATE CARDVIEW_TYPE_LIST_TEASER_LIGHT");
    		View v = LayoutInflater.from(viewGroup.getContext()).inflate(R.layout.card_type_list_teaser, viewGroup, false);
            holder = new CardViewListTeaserHolder(v, this.mContext, true);
    	} else
    	if (viewType==CARDVIEW_TYPE_DESTINATION){
    		View v = LayoutInflater.from(viewGroup.getContext()).inflate(R.layout.card_type_destination, viewGroup, false);
            holder = new CardViewDestinationHolder(v, this.mContext);
    	} else
    	if (viewType==CARDVIEW_TYPE_WEATHER){
    		View v = LayoutInflater.from(viewGroup.getContext()).inflate(R.layout.card_type_weather, viewGroup, false);
            holder = new CardViewWeatherHolder(v, this.mContext);
    	}  else
    		if (viewType==CARDVIEW_TYPE_BANNER || viewType==CARDVIEW_TYPE_BANNER_2_1){
    		View v = LayoutInflater.from(viewGroup.getContext()).inflate(R.layout.card_type_banner, viewGroup, false);
            holder = new CardViewBannerHolder(v, this.mContext);
    	} else
        	if (viewType==CARDVIEW_TYPE_MAP){
				// Any exception from inflating the map layout or constructing its holder is logged
				// with its stack trace, and a text card is returned in its place.
				try {
					View v = LayoutInflater.from(viewGroup.getContext()).inflate(R.layout.card_type_map, viewGroup, false);
					holder = new CardViewMapHolder(v, this.mContext);
				} catch (Exception e) {
					// fall back to text card
					Log.e("Wellatix", e.getMessage(), e);
					View v = LayoutInflater.from(viewGroup.getContext()).inflate(R.layout.card_type_text, viewGroup, false);
					holder = new CardViewTextHolder(v);
				}
		} else {
			// Reached only for view types not handled above, which getItemViewType in this class
			// does not return.
			View v = LayoutInflater.from(viewGroup.getContext()).inflate(R.layout.card_type_text, viewGroup, false);
            holder = new CardViewTextHolder(v);
    	}
        return holder;
    }

    @Override
    public void onBindViewHolder(RecyclerView.ViewHolder viewHolder, int i) {
    	TravelItem tTravelItem = travelItems.get(i);
    	Log.i("CARDVIEW", "CARDVIEW onBindViewHolder " + i + " Typ: " +viewHolder.getClass() + "header: "+tTravelItem.getHeadline());
    	// Each holder kind gets the item through its own entry method; the weather holder is only
    	// refreshed through updateResultsInUi and is not given the item.
    	if (viewHolder instanceof CardViewListTeaserHolder) {
        	TravelItem aTravelItem = travelItems.get(i);
        	((CardViewListTeaserHolder) viewHolder).initAdapter(aTravelItem);
    	} else 
    	if (viewHolder instanceof CardViewDestinationHolder) {
        	TravelItem aTravelItem = travelItems.get(i);
        	((CardViewDestinationHolder)viewHolder).initData(aTravelItem);
    	} else 
    	if (viewHolder instanceof CardViewImageHolder) {
           	TravelItem aTravelItem = travelItems.get(i);
         	((CardViewImageHolder)viewHolder).initAdapter(aTravelItem);
     	} else 
        if (viewHolder instanceof CardViewFacilityHolder) {
            TravelItem aTravelItem = travelItems.get(i);
            ((CardViewFacilityHolder)viewHolder).initAdapter(aTravelItem);
        } else 
        if (viewHolder instanceof CardViewPremiumHolder) {
            TravelItem aTravelItem = travelItems.get(i);
            ((CardViewPremiumHolder)viewHolder).initAdapter(aTravelItem);
        } else
            if (viewHolder instanceof CardViewBannerHolder) {
            TravelItem aTravelItem = travelItems.get(i);
          	((CardViewBannerHolder)viewHolder).initBanner(aTravelItem);
     	} else 
     	    if (viewHolder instanceof CardViewWeatherHolder) {
     	    	TravelItem item = travelItems.get(i);
     	    	((CardViewWeatherHolder) viewHolder).updateResultsInUi();
     	} 
        
    }
    

    @Override
    public int getItemCount() {
        // A null list counts as empty, so RecyclerView asks for no positions.
        return travelItems == null ? 0 : travelItems.size();
    }


}
