/*
 * Fetches the comments on a worker thread, parses them into TravelItem objects and hands the list
 * to the UI thread, which sets either an error text or the adapter. loadComments returns null on
 * any failure, and that is how an error is told apart from no comments. An empty list still
 * installs the adapter, leaving the list's empty view with the comments_none text. The activity is
 * also passed to the adapter as its ImageReceivedCallback and runs each ImageDisplayer on the UI
 * thread.
 */
package com.wellatix.android.guide;

import android.app.ListActivity;
import android.os.Bundle;
import android.util.Log;
import android.widget.TextView;

import com.wellatix.android.guide.gttg.TTG_App;
import com.wellatix.android.guide.helper.ImageDisplayer;
import com.wellatix.android.guide.helper.ImageReceivedCallback;
import com.wellatix.android.guide.menuadapter.MenuCommentsAdapter;
import com.wellatix.android.guide.tlc.TravelItem;

import org.json.JSONArray;
import org.json.JSONObject;

import java.io.BufferedReader;
import java.io.InputStreamReader;
import java.net.HttpURLConnection;
import java.net.URL;
import java.net.URLEncoder;
import java.util.ArrayList;
import java.util.List;

/**
 * The comments on a place (extra "tlc.travelitem", opened from its detail page), listed by
 * MenuCommentsAdapter. They are read from
 * GET &lt;comments_url&gt;/&lt;app_partner_id&gt;/&lt;DID&gt;?headline=&lt;the place's headline&gt;, which answers
 * {"comments":[{"author","eventdate","headline","description","image"},…]}.
 */
public class TravelCommentListActivity extends ListActivity implements ImageReceivedCallback {

	private TravelItem mTravelItem;

	@Override
	public void onCreate(Bundle pSavedInstanceState) {
		super.onCreate(pSavedInstanceState);
		setContentView(R.layout.comment_list);

		mTravelItem = (TravelItem) getIntent().getSerializableExtra(BundleId.TLC_ITEM);
		// The item extra is required; its headline is both the title and the key of the request.
		setTitle(getString(R.string.comments) + ": " + mTravelItem.getHeadline());

		new Thread(new Runnable() {
			public void run() {
				final List<TravelItem> aComments = loadComments();
				runOnUiThread(new Runnable() {
					public void run() {
						if (aComments == null) {
							((TextView) getListView().getEmptyView()).setText(R.string.error_occurred);
						} else {
							((TextView) getListView().getEmptyView()).setText(R.string.comments_none);
							setListAdapter(new MenuCommentsAdapter(TravelCommentListActivity.this, R.layout.comment_adapter, aComments,
									TravelCommentListActivity.this));
						}
					}
				});
			}
		}, "comments").start();
	}

	/**
	 * @return the comments, or null when they could not be loaded
	 */
	List<TravelItem> loadComments() {
		try {
			// The headline is URL-encoded as UTF-8, so spaces or & in it stay inside the query
			// value.
			URL aUrl = new URL(getString(R.string.comments_url) + "/" + getString(R.string.app_partner_id) + "/" + TTG_App.getDID(this)
					+ "?headline=" + URLEncoder.encode(mTravelItem.getHeadline(), "UTF-8"));
			HttpURLConnection aConnection = (HttpURLConnection) aUrl.openConnection();
			// Allows 5 s to connect and 8 s per read; a timeout is caught below and the method
			// returns null.
			aConnection.setConnectTimeout(5000);
			aConnection.setReadTimeout(8000);
			StringBuilder aBody = new StringBuilder();
			BufferedReader aReader = new BufferedReader(new InputStreamReader(aConnection.getInputStream(), "UTF-8"));
			String aLine;
			// readLine drops the line ends; they are put back as newlines, which the JSON parser
			// ignores between tokens.
			while ((aLine = aReader.readLine()) != null) {
				aBody.append(aLine).append("\n");
			}
			aReader.close();

			// A missing comments key, or one that is not an array, throws, and the whole load then
			// counts as failed.
			JSONArray aArray = new JSONObject(aBody.toString()).getJSONArray("comments");
			List<TravelItem> aComments = new ArrayList<TravelItem>();
			for (int i = 0; i < aArray.length(); i++) {
				JSONObject aJson = aArray.getJSONObject(i);
				TravelItem aComment = new TravelItem();
				// optString with a null fallback leaves a missing field as null in the item,
				// instead of an empty string.
				aComment.setAuthor(aJson.optString("author", null));
				aComment.setEventdate(aJson.optString("eventdate", null));
				aComment.setHeadline(aJson.optString("headline", null));
				aComment.setDescription(aJson.optString("description", null));
				aComment.setImage(aJson.optString("image", null));
				aComments.add(aComment);
			}
			return aComments;
		} catch (Exception e) {
			Log.e(TravelCommentListActivity.class.getName(), "failed to load the comments", e);
			return null;
		}
	}

	@Override
	public void onImageReceived(ImageDisplayer pImageDisplayer) {
		runOnUiThread(pImageDisplayer);
	}

	@Override
	public void onConnectionError(Exception pException) {
		Log.w(TravelCommentListActivity.class.getName(), "image download failed", pException);
	}
}
