/*
 * Builds an optional header row for a list fragment from a TravelItem: setupHeader or
 * setupHeaderWithAd inflates a header layout, initImage fills its main image, and initExpand fills
 * its description text and expander icon. The header is added to the fragment's ListView only when
 * at least one of the two parts got content. The image is read first from the downloaded content
 * folder under the app's files directory and, failing that, from a bundled drawable of the same
 * name. The views that receive content are also stored in fields.
 */
package com.wellatix.android.guide.helper;

import android.app.Activity;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.support.v4.app.ListFragment;
import android.util.DisplayMetrics;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import com.wellatix.android.guide.R;
import com.wellatix.android.guide.gttg.TTG_App;
import com.wellatix.android.guide.tlc.TravelItem;

import java.io.File;

public class HeaderHelperFragment {

	/**
	 * Set only when initImage or initExpand actually put content into these views, and null
	 * otherwise.
	 */
	ImageView mMainImage;
	ImageView mExpandImage;
	TextView mMainText;
	ListFragment mListFragment;
	
	public HeaderHelperFragment(ListFragment pListFragment) {
		this.mListFragment = pListFragment;
	}
	
	/**
	 * Static and independent of any fragment; it does nothing when the activity's layout has no
	 * header view.
	 */
	public static void hideApplicationHeader(Activity pActivity)
	{
		View aView = pActivity.findViewById(R.id.header);

		if (aView != null)
			aView.setVisibility(View.GONE);
	}

	public void setupHeader(TravelItem pIntroItem) {
		Log.d("HeaderHelperFragment", "setupHeader");
		if (pIntroItem == null)
			return;
		
		// With neither an image nor a description there is nothing to show, so no header is
		// inflated.
		if (pIntroItem.getImage()==null && pIntroItem.getDescription()==null)
			
			return;
		
		// Also skips a detached fragment, because both the inflater and the image file paths need
		// its activity.
		if (mListFragment == null || mListFragment.getActivity() == null)
			return;

		try
		{
			LayoutInflater aInflater = LayoutInflater.from(mListFragment.getActivity());
			View aHeaderView = aInflater.inflate(R.layout.content_main_header, null);
			
			// The two parts are combined with |=, which does not short-circuit, so initExpand
			// always runs and the header shows if either part has content.
			boolean aShow = initImage(aHeaderView, pIntroItem);
	
			// more text is optional
			aShow |= initExpand(aHeaderView, pIntroItem);
			
			// Added as not selectable, so tapping the header does not act like a list item click.
			if (aShow)
				mListFragment.getListView().addHeaderView(aHeaderView, null, false);
		}
		catch(Exception aExc)
		{
			Log.e("HeaderHelperFragment", aExc.getMessage());
		}
	}
	
	
	/**
	 * Same steps as setupHeader but with the ad layout; unlike setupHeader it expects an attached
	 * fragment and lets exceptions from inflating or image loading reach the caller.
	 */
	public void setupHeaderWithAd(TravelItem pIntroItem) {
		
		if (pIntroItem == null)
			return;
		
		if (pIntroItem.getImage()==null && pIntroItem.getDescription()==null)
			
			return;
		
	
		LayoutInflater aInflater = LayoutInflater.from(mListFragment.getActivity());
		View aHeaderView = aInflater.inflate(R.layout.content_main_header_ad, null);
		
		boolean aShow = initImage(aHeaderView, pIntroItem);

		// more text is optional
		aShow |= initExpand(aHeaderView, pIntroItem);
		
		if (aShow)
			mListFragment.getListView().addHeaderView(aHeaderView, null, false);
	}

	/**
	 * Returns true only when a bitmap or drawable was set, and shows or hides the image view to
	 * match; a layout without contentmainimage yields false.
	 */
	private boolean initImage(View pHeaderView, TravelItem pIntroItem) {
		boolean aShow = false;

		ImageView aImageView = (ImageView)pHeaderView.findViewById(R.id.contentmainimage);
		
		if ((aImageView != null) )
		{
			if (pIntroItem.getImage() != null)
			{
				//load the main image from downloaded files
				try
				{
					String currentContentCode = TTG_App.loadProp(mListFragment.getActivity().getApplicationContext(), TTG_App.PROP_CONTENTCODE);
					// The path is relative to the files directory inside the current content code
					// folder; names without a .jpg or .png suffix get .jpg appended, so castle
					// becomes CODE/castle.jpg while castle.png is kept as CODE/castle.png.
					String pFileNameNew = currentContentCode + "/" + pIntroItem.getImage() + ".jpg";
					if(pIntroItem.getImage() != null && (pIntroItem.getImage().endsWith(".jpg") || pIntroItem.getImage().endsWith(".png")))
					{
						pFileNameNew = currentContentCode + "/" + pIntroItem.getImage();
					}

					// decodeFile returns null for a missing or unreadable file, and the setDensity
					// call then throws, which sends control to the drawable fallback below.
					Bitmap bMap = BitmapFactory.decodeFile(new File(mListFragment.getActivity().getApplicationContext().getFilesDir(), pFileNameNew).getAbsolutePath());
					// Marking the bitmap with the default density lets the framework scale it to
					// the screen's density.
					bMap.setDensity(DisplayMetrics.DENSITY_DEFAULT);
					Log.e("density ", mListFragment.getActivity().getApplicationContext().getResources().getDisplayMetrics().densityDpi + "");
					aImageView.setImageBitmap(bMap);
					mMainImage = aImageView;

					aShow = true;
				}
				catch(Exception aExc)
				{
					// we could not load main image, keep old value for show
					// try to load placeholder main image from drawables (backup)
					int aIdentifier = 0;
					
					if (pIntroItem.getImage() != null)
					{
						// Only a .jpg suffix is removed before looking up a drawable of that name;
						// getIdentifier returns 0 when none exists, which leaves the image hidden.
						String imageNameRes = pIntroItem.getImage().replace(".jpg", "");
						aIdentifier = mListFragment.getActivity().getResources().getIdentifier(imageNameRes, "drawable", mListFragment.getActivity().getPackageName());
					}
					
					if (aIdentifier != 0)
					{
						aImageView.setImageResource(aIdentifier);
						mMainImage = aImageView;
						
						aShow = true;
					}
				}
			}

			// only show if we have a main image
			if (aShow)
				aImageView.setVisibility(View.VISIBLE);
			else
				aImageView.setVisibility(View.GONE);
		}
		return aShow;
	}

	private boolean initExpand(View pHeaderView, TravelItem pIntroItem) {

		boolean aShow = false;

		// The whole text section is shown or hidden based only on whether the item has a
		// description.
		View aView = pHeaderView.findViewById(R.id.contentmainheader);

		if (pIntroItem.getDescription() != null)
		{	
			// setup expander icon
			ImageView aImageView = (ImageView)pHeaderView.findViewById(R.id.contentmainexpand);
			// The tag records the expander's starting state as minimized, matching the icon set
			// next.
			aImageView.setTag("min");
			aImageView.setImageResource(R.drawable.expander_ic_minimized);
			
			mExpandImage = aImageView;
			
			// setup details text
			TextView aTextView = (TextView)pHeaderView.findViewById(R.id.contentmaintext);
			
			aTextView.setText(pIntroItem.getDescription());
			
			mMainText = aTextView;
			
			aView.setVisibility(View.VISIBLE);
			aShow = true;
		}
		else
			aView.setVisibility(View.GONE);
		
		return aShow;
	}

}
