/*
 * Shows a grid of thumbnails for the travel item passed in the arguments and swaps it for one
 * full-size image on tap. The item's content name, without ".json", names a raw JSON resource that
 * the adapter turns into parallel thumbnail and large-image id arrays. A grid tap decodes the
 * large image at the same position, and a tap on that image brings the grid back.
 */
package com.wellatix.android.guide.showingdictionary;

import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.GridView;
import android.widget.ImageView;

import com.wellatix.android.guide.R;
import com.wellatix.android.guide.tlc.TravelItem;

public class ShowingDictionaryFragment extends Fragment {
	
	GridView gridview;
	ShowingDictionaryImageAdapter imageAdapter;
	public static String TRAVELITEMARGUMENT = "travelItemArgument";
	ImageView fullscreenImageView;
	TravelItem mTravelItem;
	private boolean isFullScreenImageVisable;
	
	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {
		View v = inflater.inflate(
				R.layout.fragment_overview, container, false);
		
		// The arguments must hold the item under TRAVELITEMARGUMENT, as the hosting activity puts
		// it.
		mTravelItem = (TravelItem) getArguments().get(TRAVELITEMARGUMENT);
		String resourceName = mTravelItem.getContent().replace(".json", "");
		int aResourceId = getResources().getIdentifier(resourceName, "raw",
				getActivity().getPackageName());
		gridview = (GridView) v.findViewById(R.id.gridLayout);
		imageAdapter = new ShowingDictionaryImageAdapter(
				getActivity(), aResourceId);
		gridview.setAdapter(imageAdapter);
		
		fullscreenImageView = (ImageView) v.findViewById(R.id.full_image_view);
		fullscreenImageView.setOnClickListener(new View.OnClickListener() {
		
		@Override
		public void onClick(View v) {
			showOverviewView();
			
		}
	});
		
		gridview.setOnItemClickListener(new AdapterView.OnItemClickListener() {

			@SuppressWarnings("deprecation")
			@Override
			public void onItemClick(AdapterView<?> parent, View v,
					final int position, long id) {
				// Both id arrays are filled from the same JSON entry per index, so the grid
				// position picks the large image matching the tapped thumbnail.
				Bitmap b = BitmapFactory.decodeResource(getResources(), imageAdapter.resultGroß[position]);
				fullscreenImageView.setImageBitmap(b);
				showSingleImageView();
			}
		});
		return v;
	}
	
	/**
	 * Only these two methods change the flag, which the activity reads to decide whether back
	 * returns to the grid.
	 */
	public void showOverviewView() {
		gridview.setVisibility(View.VISIBLE);
		fullscreenImageView.setVisibility(View.GONE);
		isFullScreenImageVisable = false;
	}
	
	public void showSingleImageView() {
		gridview.setVisibility(View.GONE);
		fullscreenImageView.setVisibility(View.VISIBLE);
		isFullScreenImageVisable = true;
	}
	
	public boolean isFullScreenImageVisable() {
		return isFullScreenImageVisable;
	}

}
