/*
 * Reads the comment item and the optional title from the intent and fills the text views. It then
 * looks for the picture: a local bitmap through ResourceLoader first, otherwise an ImageReceiver
 * download whose callbacks come back to this activity. The ImageDisplayer it receives is run with
 * runOnUiThread, because it updates the view. A failed download is only logged, and the image view
 * keeps its layout state.
 */
package com.wellatix.android.guide;

import android.app.Activity;
import android.graphics.Bitmap;
import android.os.Bundle;
import android.util.Log;
import android.widget.ImageView;
import android.widget.TextView;

import com.wellatix.android.guide.gttg.TTG_App;
import com.wellatix.android.guide.helper.ImageDisplayer;
import com.wellatix.android.guide.helper.ImageReceivedCallback;
import com.wellatix.android.guide.helper.ImageReceiver;
import com.wellatix.android.guide.helper.ResourceLoader;
import com.wellatix.android.guide.tlc.TravelItem;

/**
 * One comment in full (extras "tlc.travelitem" = the comment, "tlc.title"): author and date,
 * headline, text and its picture, a local &lt;image&gt;.jpg or else fetched from image_url_comment.
 */
public class TravelCommentDetailActivity extends Activity implements ImageReceivedCallback {

	@Override
	public void onCreate(Bundle pSavedInstanceState) {
		super.onCreate(pSavedInstanceState);
		setContentView(R.layout.comment_detail);

		TravelItem aComment = (TravelItem) getIntent().getSerializableExtra(BundleId.TLC_ITEM);
		String aTitle = getIntent().getStringExtra(BundleId.TLC_TITLE);
		if (aTitle != null) {
			setTitle(aTitle);
		}

		// Without an author only the event date is shown; with author A and date D, the comment_by
		// string is filled with A and then D.
		String aAuthorDate = aComment.getEventdate();
		if (aComment.getAuthor() != null) {
			aAuthorDate = getString(R.string.comment_by, aComment.getAuthor(), aAuthorDate);
		}
		((TextView) findViewById(R.id.comment_detail_author_date)).setText(aAuthorDate);
		((TextView) findViewById(R.id.comment_detail_headline)).setText(aComment.getHeadline());
		((TextView) findViewById(R.id.comment_detail_description)).setText(aComment.getDescription());

		ImageView aImageView = (ImageView) findViewById(R.id.comment_detail_image);
		// With no image name nothing is loaded, and the view keeps its layout default.
		if (aComment.getImage() != null) {
			Bitmap aBitmap = ResourceLoader.getBitmap(aComment.getImage() + ".jpg", this);
			if (aBitmap != null) {
				aImageView.setImageBitmap(aBitmap);
				aImageView.setVisibility(ImageView.VISIBLE);
			} else {
				// The download link sends the bare image name as filename, whereas the local
				// lookup above adds .jpg to it.
				String aImageLink = getString(R.string.image_url_comment) + "/" + getString(R.string.app_partner_id) + "/"
						+ TTG_App.getDID(this) + "?filename=" + aComment.getImage();
				new ImageReceiver(aImageLink, aComment.getImage(), this, aImageView, this);
			}
		}
	}

	@Override
	public void onImageReceived(ImageDisplayer pImageDisplayer) {
		runOnUiThread(pImageDisplayer);
	}

	@Override
	public void onConnectionError(Exception pException) {
		Log.w(TravelCommentDetailActivity.class.getName(), "image download failed", pException);
	}
}
