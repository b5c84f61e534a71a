/*
 * Shows the item's headline as the title and as the heading, and loads the item's content as the
 * URL of a WebView with JavaScript on.
 */
package com.wellatix.android.guide;

import android.app.Activity;
import android.os.Bundle;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.TextView;

import com.wellatix.android.guide.tlc.TravelItem;

/**
 * An internal web page: the address in the content of the item (extra "tlc.travelitem") shown in
 * a WebView under the item's headline. Links open in the same view.
 */
public class WebActivity extends Activity {

	@Override
	public void onCreate(Bundle pSavedInstanceState) {
		super.onCreate(pSavedInstanceState);
		setContentView(R.layout.web);

		// The item is required; without it the getHeadline call throws.
		TravelItem aTravelItem = (TravelItem) getIntent().getSerializableExtra(BundleId.TLC_ITEM);
		setTitle(aTravelItem.getHeadline());
		((TextView) findViewById(R.id.web_headline)).setText(aTravelItem.getHeadline());

		WebView aWebView = (WebView) findViewById(R.id.web_view);
		aWebView.getSettings().setJavaScriptEnabled(true);
		// A plain WebViewClient keeps tapped links inside this view instead of handing them to a
		// browser.
		aWebView.setWebViewClient(new WebViewClient());
		aWebView.loadUrl(aTravelItem.getContent());
	}
}
