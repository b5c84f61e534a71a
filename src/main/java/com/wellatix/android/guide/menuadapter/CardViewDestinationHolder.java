/*
 * Shows the destination card: a swipeable image gallery with position dots, the destination name,
 * four buttons that open sections of the content, and a button that opens the list of other travel
 * guides. CardListAdapter builds it and calls initData on each bind. initData fills the name,
 * gallery and buttons once and then sets initialized, so later binds to the same holder keep its
 * first content. Content files are read through TravelContentRepository, and clicks turn
 * TravelItems into intents through DisplayController or start the other-guides activity directly.
 */
package com.wellatix.android.guide.menuadapter;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.support.v7.widget.RecyclerView;
import android.util.DisplayMetrics;
import android.view.View;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.Gallery;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.wellatix.android.guide.R;
import com.wellatix.android.guide.content.ImpressionAdapter;
import com.wellatix.android.guide.dialogs.OtherTravelGuidesActivity_Dialog;
import com.wellatix.android.guide.gttg.OtherTravelGuidesActivity;
import com.wellatix.android.guide.gttg.TTG_App;
import com.wellatix.android.guide.helper.ImageDisplayer;
import com.wellatix.android.guide.helper.ImageReceivedCallback;
import com.wellatix.android.guide.helper.TabletHelper;
import com.wellatix.android.guide.tlc.DisplayContext;
import com.wellatix.android.guide.tlc.DisplayController;
import com.wellatix.android.guide.tlc.TravelContent;
import com.wellatix.android.guide.tlc.TravelContentRepository;
import com.wellatix.android.guide.tlc.TravelItem;

public class CardViewDestinationHolder extends RecyclerView.ViewHolder
		implements ImageReceivedCallback {
	
	/**
	 * Guards initData so the card is filled once per holder, not once per bind.
	 */
	boolean initialized=false;
	public Gallery galleryName ;
	LinearLayout mDotsLayout;
	/**
	 * One dot per gallery item, rebuilt by initGallery; the selection listener indexes it by
	 * gallery position.
	 */
	ImageView[] mDotsImage;
	Button mButton1, mButton2, mButton3, mButton4;
	TextView mRZName;
	Button mButtonRZmanage;
	Context mContext;
	
    public CardViewDestinationHolder(View itemView, Context pContext) {
        super(itemView);
        mContext=pContext;
        galleryName = (Gallery) itemView.findViewById(R.id.card_view_destination_gallery);
        mDotsLayout = (LinearLayout)itemView.findViewById(R.id.image_count_destination); 
        mButton1 = (Button)itemView.findViewById(R.id.button_card_destination_1);
        mButton2 = (Button)itemView.findViewById(R.id.button_card_destination_2);
        mButton3 = (Button)itemView.findViewById(R.id.button_card_destination_3);
        mButton4 = (Button)itemView.findViewById(R.id.button_card_destination_4);
        mRZName = (TextView)itemView.findViewById(R.id.card_destination_rz_name);
        mButtonRZmanage = (Button)itemView.findViewById(R.id.button_card_destination_manage);
        // The partner-id string resource decides the logo block: it is made visible only for "0"
        // or "50", otherwise it keeps the visibility set in the layout.
        if (pContext.getString(R.string.app_partner_id).equals("0") ||
        		pContext.getString(R.string.app_partner_id).equals("50"))
        itemView.findViewById(R.id.ll_mp_logo).setVisibility(View.VISIBLE);
        initialized=false;
    }

    void initData(TravelItem pTravelItem) {
    	if (!initialized) {
        try {
        	// The name is the cat field of the first item in author.tlc. Any failure, such as an
        	// unreadable file or an empty item list, drops to the stored destination-name
        	// property.
        	String aRZName = TravelContentRepository.readContent(mContext, "author.tlc").getTravelItems().get(0).getCat();
            mRZName.setText(aRZName);
        } catch (Exception e) {
        	e.printStackTrace();
        	String aRZName = TTG_App.loadProp(mContext, TTG_App.PROP_DEST_NAME);
        	// A stored value of null or "0" leaves the name view as the layout has it.
        	if (aRZName!=null && !aRZName.equals("0"))
                mRZName.setText(TTG_App.loadProp(mContext, TTG_App.PROP_DEST_NAME));
        }
        // Gallery and buttons are set up whether the name came from the file or from the fallback.
        initGallery(pTravelItem);
        initButtons(pTravelItem);
    	}
        initialized=true;
    }
    
    private void initButtons(TravelItem pTravelItem) {
    	final TravelContent aTabContent;
        try {
        	// The four buttons map to items 0 to 3 of the file named by the item's content plus
        	// ".tlc". With fewer than four items, get throws at the first missing index: buttons
        	// before it are wired, while later ones and the manage button get no listener.
        	aTabContent = TravelContentRepository.readContent(mContext, pTravelItem.getContent()+ ".tlc",null);
        	
        	mButton1.setText(aTabContent.getTravelItems().get(0).getHeadline());
        	// Each listener captures aTabContent, so a click opens the item read at setup time.
        	mButton1.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View v) {
                    startNextScreen(aTabContent.getTravelItems().get(0));
					
				}
			});
            mButton2.setText(aTabContent.getTravelItems().get(1).getHeadline());
            mButton2.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View v) {
                	startNextScreen(aTabContent.getTravelItems().get(1));
					
				}
			});
            mButton3.setText(aTabContent.getTravelItems().get(2).getHeadline());
            mButton3.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View v) {
                	startNextScreen(aTabContent.getTravelItems().get(2));
					
				}
			});
            mButton4.setText(aTabContent.getTravelItems().get(3).getHeadline());
            mButton4.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View v) {
                	startNextScreen(aTabContent.getTravelItems().get(3));
					
				}
			});
        	mButtonRZmanage.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					showOtherTravelGuidesActivity();
					
				}
			});
        } catch (Exception e) {
        	e.printStackTrace();
        }
	}

	void startNextScreen(TravelItem pTravelItem) {
    	try {
	        // DisplayController picks the intent for the item; any failure building or starting it
	        // is printed and dropped, so the click does nothing.
	        Intent aIntent = DisplayController.handle(mContext, pTravelItem);        
	        mContext.startActivity(aIntent);
        } catch (Exception e) {
        	e.printStackTrace();
        }
    	
    }

	void showOtherTravelGuidesActivity() {
    	mContext.getApplicationContext().getPackageName();
    	TravelItem ti=new TravelItem();
    	// Container apps route the change through DisplayController with the exists screen type.
    	// Other apps load a DisplayContext and start the other-guides activity themselves.
    	if (mContext.getResources().getBoolean(R.bool.is_container_app)) {
    		ti.setContent("destination_change");
    	    ti.setHeadline(mContext.getString(R.string.load_travel_content));
        	ti.setScreentype("menu_screen_destination_exists");
	        startNextScreen(ti);
    	}
    	else {
        	ti.setContent("destination_change");
    	    ti.setHeadline(mContext.getString(R.string.load_travel_content));
        	ti.setScreentype("menu_screen_destination_change");
        	DisplayContext aDisplayContext = new DisplayContext(ti);
        	// loading 
    		try {
    			// A load failure is ignored, so the activity still starts with whatever the
    			// display context holds.
    			aDisplayContext.loadContent(mContext);
    		} catch (Exception fnf) {}
        	
        	Intent aIntent = new Intent(mContext, OtherTravelGuidesActivity.class);
        	// Only the choice of Intent depends on the tablet check; the extras and startActivity
        	// below run on phones and tablets alike.
        	if (TabletHelper.isTablet(mContext))
    	        aIntent = new Intent(mContext, OtherTravelGuidesActivity_Dialog.class);

    	        aIntent.putExtra("tlc.displaycontext", aDisplayContext);
    	        aIntent.putExtra("tlc.travelitem", aDisplayContext.getOneItem());
    	        // The title extra is the string resource id as an int, not the resolved text.
    	        aIntent.putExtra("tlc.title", R.string.all_travel_destinations);
    	        mContext.startActivity(aIntent);
    	}
    }
    
    private void initGallery(TravelItem pTravelItem) {
    	try {
    		// mContext must be an Activity for this cast to reach the window's display metrics.
    		// Any failure in this block leaves the gallery without an adapter, so no dots are
    		// built below.
    		DisplayMetrics metrics =new DisplayMetrics();
    		((Activity)mContext).getWindowManager().getDefaultDisplay().getMetrics(metrics);
	    	// The slideshow file named by the item supplies the images that are shown.
	    	TravelContent aImagesContent = TravelContentRepository.readContent(mContext, pTravelItem.getSlideshow()+ ".tlc",null);
			// Image height is the screen height divided by 1.7 and truncated: a 1920-pixel-high
			// screen gives 1129 pixels. The gallery itself is set to the same height just below.
			ImpressionAdapter mAdapter = new ImpressionAdapter(
					mContext, aImagesContent.getTravelItems(), R.layout.card_gallery_item, this, mContext.getResources(), 600, (int)(metrics.heightPixels/1.7),true);
			galleryName.setAdapter(mAdapter);
    		galleryName.getLayoutParams().height = (int)(metrics.heightPixels/1.7);
			galleryName.setSelection(0, true);
    	} catch (Exception e) {
    		e.printStackTrace();
    	}
        // One dot per adapter item, with the first marked active. The selection listener below
        // indexes this array by position, so its length must match the adapter count. Without an
        // adapter (the slideshow could not be read) there are no dots.
        int mDotsCount = galleryName.getAdapter() == null ? 0 : galleryName.getAdapter().getCount();
        mDotsImage = new ImageView[mDotsCount];
        mDotsLayout.removeAllViews();
        for(int i=0;i<mDotsCount;i++){
            mDotsImage[i]=new ImageView(mContext);
            mDotsImage[i].setImageResource(R.drawable.gallery_dot);
            mDotsLayout.addView(mDotsImage[i]);        
	    }
        if(mDotsImage != null && mDotsImage.length > 0)
        	mDotsImage[0].setImageResource(R.drawable.gallery_dot_active);
        galleryName.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {
            // Every dot is reset to inactive before the selected one is marked, so exactly one
            // stays active.
            public void onItemSelected(AdapterView adapterView, View view, int pos, long l) {
                for (int i=0; i<galleryName.getAdapter().getCount(); i++)
                	mDotsImage[i].setImageResource(R.drawable.gallery_dot);
                mDotsImage[pos].setImageResource(R.drawable.gallery_dot_active);
            }

            public void onNothingSelected(AdapterView adapterView) {
            }
        });
        	
    }

	// interface ImageReceivedCallback
	@Override
	public void onImageReceived(ImageDisplayer displayer) {
		((Activity)mContext).runOnUiThread(displayer); 
	}

	@Override
	public void onConnectionError(Exception e) {
		
	}

}
