/*
 * Map info balloon for markers: onOpen fills in the headline and category of the TravelItem
 * attached to the marker and wires a tap on the balloon to open that item's details. The hosting
 * context shapes the result: a MapMethods host in near-me mode gets the distance added to the
 * title, and a SplitMapFragmentActivity host is told about the marker and shows details in its own
 * pane instead of starting an activity.
 */
package com.wellatix.android.guide.helper;

import android.content.Context;
import android.content.Intent;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.wellatix.android.guide.R;
import com.wellatix.android.guide.dialogs.TravelDetail_Dialog;
import com.wellatix.android.guide.newmap.MapMethods;
import com.wellatix.android.guide.newmap.SplitMapFragmentActivity;
import com.wellatix.android.guide.tlc.DisplayController;
import com.wellatix.android.guide.tlc.TravelItem;

import org.osmdroid.bonuspack.overlays.InfoWindow;
import org.osmdroid.bonuspack.overlays.Marker;
import org.osmdroid.views.MapView;

public class MyInfoWindow extends InfoWindow {

	/**
	 * Kept across opens, so when onOpen receives something other than a Marker the previously
	 * opened marker is used.
	 */
	protected Marker mMarkerRef; // the marker this window was opened for
	
	private Context context;
	
	public MyInfoWindow(int layoutResId, MapView mapView, Context pContext) {
		super(layoutResId, mapView);
		
		this.context = pContext;
	}

	@Override   public void onOpen(Object item){
		if (item instanceof Marker) {
			mMarkerRef = (Marker)item;
		}
		
		Object testTravelItem = mMarkerRef.getRelatedObject();
		
		LinearLayout layout = (LinearLayout)mView.findViewById(R.id.balloon_inner_layout);

		TextView txtTitle = (TextView)mView.findViewById(R.id.balloon_item_title);
		TextView txtDescription = (TextView)mView.findViewById(R.id.balloon_item_snippet);
		
		if(testTravelItem instanceof TravelItem) {
			
			// When the context is not a MapMethods host, the title keeps whatever text the layout
			// had.
			if(context instanceof MapMethods){
				if(((MapMethods) context).isNearMe() == true){
					txtTitle.setText(((TravelItem)testTravelItem).getHeadline() + " " + ((TravelItem)testTravelItem).getDistanceFormatted()); 
				}
				else{
					txtTitle.setText(((TravelItem)testTravelItem).getHeadline());
				}
			}
			
			txtDescription.setText(((TravelItem)testTravelItem).getCat());
			
	        // A split-screen host records the item and shows its detail menu entry as soon as the
	        // balloon opens.
	        if(context instanceof SplitMapFragmentActivity){
	          ((SplitMapFragmentActivity) context).setClickedMarker(((TravelItem)testTravelItem));
	          ((SplitMapFragmentActivity) context).setMenu_detail_visibility(true);
	        }
		} else {
			txtTitle.setText("Title of my marker");
			txtDescription.setText("Click here to view details!");
		}
		
		layout.setOnClickListener(new View.OnClickListener() {
			@Override public void onClick(View v) {
				
				// Read again at tap time, so the click acts on whichever marker was opened last.
				Object test = mMarkerRef.getRelatedObject();
				
				if(test instanceof TravelItem){
					if(context instanceof SplitMapFragmentActivity)
					{
						((SplitMapFragmentActivity) context).switchToDetail();		
					}
					
					else{
						
						Intent aIntent = null;
						
						// Tablets always use the dialog activity; phones ask DisplayController for
						// an intent, and if that throws the intent stays null and nothing is
						// started.
						if(TabletHelper.isTablet(context)){
							aIntent = new Intent(context, TravelDetail_Dialog.class);
						}
						
						else{
							try {
			        			aIntent = DisplayController.handle(context, ((TravelItem)test));
			        		}catch(Exception e){
			        			e.printStackTrace();
			        		}
						}
						
						if(aIntent != null){
							// Either kind of intent gets the item and its category as the title.
							aIntent.putExtra("tlc.travelitem", ((TravelItem)test));
							aIntent.putExtra("tlc.title", ((TravelItem)test).getCat());
						
							context.startActivity(aIntent);
						}
					}
				}
			}
		});
	}
	@Override public void onClose() {
		// nothing to do
	} 
	

}
