/*
 * Renders, inside the tablet detail pane, whatever screen a DisplayController intent describes.
 * newInstance stores the intent and item in fields, and onViewCreated then picks one of three
 * forms. These are a menu listed with MenuScreen2Adapter, an item shown as headline, category,
 * picture and text lines, or nothing when there is no intent. A tap on a listed menu builds a new
 * intent and replaces this fragment with a fresh instance on the back stack. The open button
 * instead hands the intent to startScreen.
 */
package com.wellatix.android.guide.fragments;

import android.content.Intent;
import android.os.Bundle;
import android.support.v4.app.ListFragment;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import com.wellatix.android.guide.R;
import com.wellatix.android.guide.content.Detail;
import com.wellatix.android.guide.content.DetailAdapter;
import com.wellatix.android.guide.dialogs.TravelDetail_Dialog;
import com.wellatix.android.guide.helper.ImageDisplayer;
import com.wellatix.android.guide.helper.ImageReceivedCallback;
import com.wellatix.android.guide.menuadapter.MenuScreen2Adapter;
import com.wellatix.android.guide.tlc.DisplayContext;
import com.wellatix.android.guide.tlc.DisplayController;
import com.wellatix.android.guide.tlc.TravelItem;

import java.util.ArrayList;
import java.util.List;

/**
 * The detail pane of the tablet split screens: shows inside the pane the screen that an Intent of
 * DisplayController describes. A menu list (a loaded "tlc.displaycontext" without a
 * "tlc.travelitem") is listed, and a tap on an entry shows that entry's screen here; an item is
 * shown with its picture, texts and contact lines. An "open" button starts the target screen: a
 * place's TravelDetail_Dialog with its actions, or a screen the pane cannot show (web, plan, …).
 */
public class TravelMenuDetailFragment extends ListFragment implements ImageReceivedCallback {

	private Intent mTarget;
	private TravelItem mTravelItem;
	/**
	 * Non-null only in the menu form; onListItemClick uses it to ignore taps in the item form.
	 */
	private List<TravelItem> mItems;

	/**
	 * @param pTarget the screen to show (DisplayController's intent, may be null: empty pane)
	 * @param pTravelItem the item to show; null takes the target's "tlc.travelitem"
	 * @param pInSplitView shown in a split screen's detail pane (all callers)
	 */
	public static TravelMenuDetailFragment newInstance(Intent pTarget, TravelItem pTravelItem, boolean pInSplitView) {
		TravelMenuDetailFragment aFragment = new TravelMenuDetailFragment();
		aFragment.mTarget = pTarget;
		aFragment.mTravelItem = pTravelItem;
		return aFragment;
	}

	@Override
	public View onCreateView(LayoutInflater pInflater, ViewGroup pContainer, Bundle pSavedInstanceState) {
		return pInflater.inflate(R.layout.travel_menu_detail, pContainer, false);
	}

	@Override
	public void onViewCreated(View pView, Bundle pSavedInstanceState) {
		super.onViewCreated(pView, pSavedInstanceState);
		// Without an intent the inflated layout stays as it is, and the open button is never
		// wired.
		if (mTarget == null) {
			return;
		}
		if (mTravelItem == null) {
			mTravelItem = (TravelItem) mTarget.getSerializableExtra("tlc.travelitem");
		}
		DisplayContext aDisplayContext = (DisplayContext) mTarget.getSerializableExtra("tlc.displaycontext");
		TextView aHeadline = (TextView) pView.findViewById(R.id.detail_pane_headline);
		TextView aCat = (TextView) pView.findViewById(R.id.detail_pane_cat);
		// An item given by the caller or found in the intent always wins over the menu. Because
		// showDetail passes its item, a tapped list entry always shows in the item form.
		if (mTravelItem == null && aDisplayContext != null && aDisplayContext.getAllItems() != null) {
			// a menu: its entries
			String aTitle = mTarget.getStringExtra("tlc.title");
			// The intent's title comes first; onListItemClick sets it to the tapped entry's
			// headline. Otherwise the menu's source item names the pane.
			aHeadline.setText(aTitle != null ? aTitle : aDisplayContext.getmSourceTravelItem().getHeadline());
			aCat.setVisibility(View.GONE);
			mItems = aDisplayContext.getAllItems();
			setListAdapter(new MenuScreen2Adapter(getActivity(), R.layout.menu_screen_2, mItems, this, aDisplayContext.getmSourceTravelItem().getIcon()));
			// Returning here means a listed menu never gets the open button made visible.
			return;
		}
		if (mTravelItem != null) {
			aHeadline.setText(mTravelItem.getHeadline());
			aCat.setText(mTravelItem.getCat());
			showImage((ImageView) pView.findViewById(R.id.detail_pane_image), mTravelItem.getImage());
			List<Detail> aDetails = new ArrayList<Detail>();
			// Description, phone, email, website and contact data become one line each, in that
			// order. Null fields are skipped, so an item with only a phone shows one line.
			for (String aText : new String[] { mTravelItem.getDescription(), mTravelItem.getPhone(), mTravelItem.getEmail(),
					mTravelItem.getWebsite(), mTravelItem.getContactData() }) {
				if (aText != null) {
					aDetails.add(new Detail(-1, aText));
				}
			}
			setListAdapter(new DetailAdapter(getActivity(), R.layout.menu_screen_detail, aDetails));
		}
		// Intents without a component, such as the search action, yield an empty name and are left
		// unchanged.
		String aClass = mTarget.getComponent() != null ? mTarget.getComponent().getClassName() : "";
		if (aClass.endsWith(".TravelDetailActivity")) {
			// a place: its actions (call, route, favourites, …) in the detail page's tablet form
			mTarget.setClass(getActivity(), TravelDetail_Dialog.class);
		}
		View aOpen = pView.findViewById(R.id.detail_pane_open);
		aOpen.setVisibility(View.VISIBLE);
		aOpen.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View pButton) {
				startScreen(mTarget);
			}
		});
	}

	/** an entry of a listed menu: its screen in this pane */
	@Override
	public void onListItemClick(ListView pListView, View pView, int pPosition, long pId) {
		if (mItems == null) {
			return;
		}
		TravelItem aItem = mItems.get(pPosition);
		try {
			Intent aIntent = DisplayController.handle(getActivity(), getActivity().getApplicationContext(), aItem);
			aIntent.putExtra("tlc.title", aItem.getHeadline());
			// Each tap puts a fresh pane in this fragment's container and adds it to the back
			// stack, so the back key returns to this menu list.
			getActivity().getSupportFragmentManager().beginTransaction()
					.replace(getId(), newInstance(aIntent, null, true)).addToBackStack(null).commit();
		} catch (Exception e) {
			Log.e(getClass().getName(), "failed to show " + aItem.getHeadline(), e);
		}
	}

	private void startScreen(Intent pIntent) {
		try {
			// A search intent is not started; the host activity's search UI opens instead.
			if (Intent.ACTION_SEARCH.equals(pIntent.getAction())) {
				getActivity().onSearchRequested();
			} else {
				startActivity(pIntent);
			}
		} catch (Exception e) {
			Log.e(getClass().getName(), "failed to start " + pIntent, e);
		}
	}

	/** the bundled picture: the drawable named like the image, else its thumbnail */
	private void showImage(ImageView pImageView, String pImage) {
		if (pImage == null) {
			return;
		}
		// Both extensions are removed wherever they occur. For example, beach.jpg looks up the
		// drawable beach, then tn_beach; if neither exists, getIdentifier returns 0 and the image
		// view is left untouched.
		String aName = pImage.replace(".jpg", "").replace(".png", "");
		int aId = getResources().getIdentifier(aName, "drawable", getActivity().getPackageName());
		if (aId == 0) {
			aId = getResources().getIdentifier("tn_" + aName, "drawable", getActivity().getPackageName());
		}
		if (aId != 0) {
			pImageView.setImageResource(aId);
			pImageView.setVisibility(View.VISIBLE);
		}
	}

	@Override
	public void onImageReceived(ImageDisplayer pImageDisplayer) {
		// The displayer is run on the UI thread, since views may only be changed there.
		getActivity().runOnUiThread(pImageDisplayer);
	}

	@Override
	public void onConnectionError(Exception pException) {
		Log.w(getClass().getName(), "image download failed", pException);
	}
}
