/*
 * Picks one source item, turns it into a list of picture items and shows them in a grid through
 * ImpressionAdapter, which reports downloaded images back through onImageReceived. A slideshow
 * file takes precedence over the item's single image. Any read failure is logged and leaves the
 * list empty, so the grid's empty view appears instead.
 */
package com.wellatix.android.guide;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.util.Log;
import android.view.View;
import android.widget.AdapterView;
import android.widget.GridView;

import com.wellatix.android.guide.content.ImpressionAdapter;
import com.wellatix.android.guide.helper.ImageDisplayer;
import com.wellatix.android.guide.helper.ImageReceivedCallback;
import com.wellatix.android.guide.tlc.TravelContentRepository;
import com.wellatix.android.guide.tlc.TravelItem;

import java.util.ArrayList;
import java.util.List;

/**
 * The pictures of an item (extra "tlc.travelitem"): the items of its slideshow file, or the item's
 * own image when it has no slideshow. Without the extra (the menu's "pictures") it shows the
 * slideshow of the start screen's destination card. A tap opens the picture full size.
 */
public class ImpressionOverviewActivity extends Activity implements ImageReceivedCallback, AdapterView.OnItemClickListener {

	private ImpressionAdapter mAdapter;

	@Override
	public void onCreate(Bundle pSavedInstanceState) {
		super.onCreate(pSavedInstanceState);
		setContentView(R.layout.impression_overview);

		TravelItem aTravelItem = (TravelItem) getIntent().getSerializableExtra(BundleId.TLC_ITEM);
		// Used only when the intent has no item; getDestinationItem may still return null, and
		// then the grid stays empty and the title unchanged.
		if (aTravelItem == null) {
			aTravelItem = getDestinationItem();
		}
		List<TravelItem> aPictures = new ArrayList<TravelItem>();
		if (aTravelItem != null) {
			setTitle(aTravelItem.getHeadline());
			if (aTravelItem.getSlideshow() != null) {
				try {
					// The slideshow value is a content name with ".tlc" appended, e.g. "city"
					// reads "city.tlc".
					aPictures.addAll(TravelContentRepository.readContent(this, aTravelItem.getSlideshow() + ".tlc").getTravelItems());
				} catch (Exception e) {
					Log.e(ImpressionOverviewActivity.class.getName(), "failed to read tlc file: " + aTravelItem.getSlideshow(), e);
				}
			} else if (aTravelItem.getImage() != null) {
				aPictures.add(aTravelItem);
			}
		}

		GridView aGridView = (GridView) findViewById(R.id.impression_grid);
		// Shown whenever the adapter has no pictures.
		aGridView.setEmptyView(findViewById(android.R.id.empty));
		mAdapter = new ImpressionAdapter(this, aPictures, R.layout.impression_item, this, getResources(), 0, 0, false);
		aGridView.setAdapter(mAdapter);
		aGridView.setOnItemClickListener(this);
	}

	/**
	 * the first item with a slideshow in the start screen's menu, or null
	 */
	private TravelItem getDestinationItem() {
		try {
			// Read from the bundled raw resource rather than the guide folder; the first item with
			// a slideshow wins.
			for (TravelItem aItem : TravelContentRepository.readContent(getResources(), R.raw.main_menu_travel, null).getTravelItems()) {
				if (aItem.getSlideshow() != null) {
					return aItem;
				}
			}
		} catch (Exception e) {
			Log.e(ImpressionOverviewActivity.class.getName(), "failed to read tlc file: " + R.raw.main_menu_travel, e);
		}
		return null;
	}

	@Override
	public void onItemClick(AdapterView<?> pParent, View pView, int pPosition, long pId) {
		Intent aIntent = new Intent(this, ImpressionViewActivity.class);
		// Taken from the grid's own adapter, so the full-size screen gets the same picture item
		// that was tapped.
		aIntent.putExtra(BundleId.TLC_IMAGEITEM, mAdapter.getItem(pPosition));
		startActivity(aIntent);
	}

	@Override
	public void onImageReceived(ImageDisplayer pImageDisplayer) {
		runOnUiThread(pImageDisplayer);
	}

	@Override
	public void onConnectionError(Exception pException) {
		Log.w(ImpressionOverviewActivity.class.getName(), "image download failed", pException);
	}
}
