/*
 * Fills one ImageView from whichever extra is present, checked in a fixed order. A picture item is
 * loaded through ImpressionAdapter, so a downloaded image may arrive later through
 * onImageReceived.
 */
package com.wellatix.android.guide;

import android.app.Activity;
import android.graphics.BitmapFactory;
import android.os.Bundle;
import android.util.Log;
import android.widget.ImageView;

import com.wellatix.android.guide.content.ImpressionAdapter;
import com.wellatix.android.guide.helper.ImageDisplayer;
import com.wellatix.android.guide.helper.ImageReceivedCallback;
import com.wellatix.android.guide.tlc.TravelItem;

import java.util.ArrayList;
import java.util.List;

/**
 * One picture full size: the picture item of extra "tlc.travelimageitem" (found as the pictures
 * overview finds it), else the drawable of extra "imp.resourceid", else the form's own picture
 * filesDir/&lt;ImageName&gt;.jpg.
 */
public class ImpressionViewActivity extends Activity implements ImageReceivedCallback {

	@Override
	public void onCreate(Bundle pSavedInstanceState) {
		super.onCreate(pSavedInstanceState);
		setContentView(R.layout.impression_view);

		ImageView aImageView = (ImageView) findViewById(R.id.impressionview);
		TravelItem aPicture = (TravelItem) getIntent().getSerializableExtra(BundleId.TLC_IMAGEITEM);
		// 0 means no drawable was passed.
		int aResourceId = getIntent().getIntExtra(BundleId.IMP_RESOURCEID, 0);
		String aImageName = getIntent().getStringExtra("ImageName");
		if (aPicture != null) {
			if (aPicture.getHeadline() != null) {
				setTitle(aPicture.getHeadline());
			}
			List<TravelItem> aPictures = new ArrayList<TravelItem>();
			aPictures.add(aPicture);
			// The image view is passed as the adapter's convert view and the returned view is
			// discarded, so the picture reaches the screen only through aImageView itself.
			new ImpressionAdapter(this, aPictures, R.layout.impression_view, this, getResources(), 0, 0, false)
					.getView(0, aImageView, null);
		} else if (aResourceId != 0) {
			aImageView.setImageResource(aResourceId);
		} else if (aImageName != null) {
			// The file is in the app's private files directory; if it is missing, decodeFile
			// returns null and the view stays empty.
			aImageView.setImageBitmap(BitmapFactory.decodeFile(getFileStreamPath(aImageName + ".jpg").getAbsolutePath()));
		}
	}

	@Override
	public void onImageReceived(ImageDisplayer pImageDisplayer) {
		runOnUiThread(pImageDisplayer);
	}

	@Override
	public void onConnectionError(Exception pException) {
		Log.w(ImpressionViewActivity.class.getName(), "image download failed", pException);
	}
}
