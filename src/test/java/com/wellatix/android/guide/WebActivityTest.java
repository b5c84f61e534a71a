/*
 * Routes the internal web page service item through DisplayController into WebActivity. It checks
 * that the headline view shows the item's headline and that the web view loaded the item's content
 * as its address.
 */
package com.wellatix.android.guide;

import android.content.Intent;
import android.webkit.WebView;
import android.widget.TextView;

import com.wellatix.android.guide.tlc.DisplayController;
import com.wellatix.android.guide.tlc.TravelItem;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

@RunWith(RobolectricTestRunner.class)
public class WebActivityTest {

	/** an internal web page shows the item's address under its headline */
	@Test
	public void showsThePageUnderTheHeadline() throws Exception {
		TravelItem aItem = ServiceItems.item("menu_screen_web_intern");
		Intent aIntent = DisplayController.handle(RuntimeEnvironment.getApplication(), aItem);
		WebActivity aActivity = Robolectric.buildActivity(WebActivity.class, aIntent).setup().get();

		assertEquals(aItem.getHeadline(), ((TextView) aActivity.findViewById(R.id.web_headline)).getText().toString());
		// The item's content field is the URL, so the shadow's last loaded URL must equal it.
		assertEquals(aItem.getContent(), shadowOf((WebView) aActivity.findViewById(R.id.web_view)).getLastLoadedUrl());
	}
}
