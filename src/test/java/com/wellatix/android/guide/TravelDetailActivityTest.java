/*
 * Checks a place's detail page and the start screen's legal notice. Places are looked up by
 * headline and opened through DisplayController and the Screens helpers. The page's header, text
 * and text-size action are checked, then the watchlist button. The map button is clicked twice:
 * once as the guide is, and once after a file marks it as having an offline map. The last part
 * turns ads on and opens detail pages until the premium offer must appear.
 */
package com.wellatix.android.guide;

import android.app.Activity;
import android.app.Dialog;
import android.content.Intent;
import android.widget.ListView;
import android.widget.TextView;

import com.wellatix.android.guide.gttg.TTG_App;
import com.wellatix.android.guide.helper.MenuActionsHelper;
import com.wellatix.android.guide.tlc.DisplayController;
import com.wellatix.android.guide.tlc.TravelItem;
import com.wellatix.android.guide.tlc.WatchlistRepository;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.fakes.RoboMenuItem;
import org.robolectric.shadows.ShadowDialog;

import java.io.File;
import java.io.FileWriter;

import localserver.GuideServer;

import static com.wellatix.android.guide.Screens.*;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

@RunWith(RobolectricTestRunner.class)
public class TravelDetailActivityTest {

	@Before
	public void startServer() throws Exception {
		GuideServer.start();
	}

	@After
	public void stopServer() {
		GuideServer.stop();
	}

	/**
	 * a place's page: headline, text and its size, favourites, and "on the map" on the online or,
	 * with the guide's offline map, the offline map
	 */
	@Test
	public void placePageWithTextSizeFavouritesAndMap() throws Exception {
		TravelItem aSouthBeach = item("beaches.tlc", "South Beach");
		TravelDetailActivity aDetail = (TravelDetailActivity) start(DisplayController.handle(app(), aSouthBeach));
		assertEquals("South Beach", ((TextView) aDetail.findViewById(R.id.contentdetailheader)).getText().toString());
		assertEquals("Miami Beach", ((TextView) aDetail.findViewById(R.id.contentdetailcat)).getText().toString());
		ListView aTexts = aDetail.getListView();
		TextView aText = (TextView) aTexts.getAdapter().getView(0, null, aTexts).findViewById(R.id.menu_screen_detail_text);
		assertEquals(aSouthBeach.getDescription(), aText.getText().toString());
		float aSize = aText.getTextSize();
		shadowOf(aDetail).clickMenuItem(R.id.detail_text_bigger);
		aText = (TextView) aTexts.getAdapter().getView(0, null, aTexts).findViewById(R.id.menu_screen_detail_text);
		// One "bigger" step scales the text by 16/14, for example 14 to 16; the row is made again
		// to read the new size, allowing 0.5 px for rounding.
		assertEquals(aSize * 16 / 14, aText.getTextSize(), 0.5);

		aDetail.findViewById(R.id.contentdetailfooterwatchlistadd).performClick();
		// A separate repository instance must find the place, so the add is stored, not only kept
		// by the page.
		assertTrue(new WatchlistRepository(app()).contains(aSouthBeach));

		aDetail.findViewById(R.id.contentdetailfootermap).performClick();
		Intent aMap = shadowOf(aDetail).getNextStartedActivity();
		assertEquals(PoiMapActivity.class.getName(), aMap.getComponent().getClassName());
		assertEquals("South Beach", ((TravelItem) aMap.getSerializableExtra("tlc.travelitem")).getHeadline());
		// An isOffmap file is written in the folder named by the content code. After that, the
		// same map button must open PoiMapActivityOffline instead of PoiMapActivity.
		File aOffmap = new File(app().getFilesDir(), TTG_App.loadProp(app(), TTG_App.PROP_CONTENTCODE) + "/isOffmap");
		aOffmap.getParentFile().mkdirs();
		FileWriter aWriter = new FileWriter(aOffmap);
		aWriter.write("headline=Florida\ncontactData=6#16\n");
		aWriter.close();
		aDetail.findViewById(R.id.contentdetailfootermap).performClick();
		assertEquals(PoiMapActivityOffline.class.getName(), shadowOf(aDetail).getNextStartedActivity().getComponent().getClassName());
	}

	/** the legal notice of the start screen's menu in its dialog; detail pages count toward the premium offer */
	@Test
	public void legalNoticeAndDetailCount() throws Exception {
		Activity aStart = Robolectric.buildActivity(com.wellatix.android.guide.florida.StartActivityGrid.class).setup().get();
		// The legal item is handled by MenuActionsHelper as the options menu would handle it.
		MenuActionsHelper.onSelect(aStart, new RoboMenuItem(R.id.menu_legal));
		Activity aLegal = next(aStart);
		assertEquals(TravelDetailDialog.class, aLegal.getClass());
		assertEquals(app().getString(R.string.m_desc_legal), aLegal.getTitle().toString());
		assertTrue(texts(aLegal.getWindow().getDecorView()).contains(item("impressum.tlc", "Legal notice").getDescription()));

		// With ads on, the detail page is opened ad_detail_max_count times; then the latest dialog
		// must be new and hold the singleDestination offer.
		TTG_App.saveProp(app(), TTG_App.PROP_USEADMOB, "true");
		Dialog aBefore = ShadowDialog.getLatestDialog();
		for (int i = 0; i < app().getResources().getInteger(R.integer.ad_detail_max_count); i++) {
			start(DisplayController.handle(app(), item("beaches.tlc", "South Beach")));
		}
		assertTrue(ShadowDialog.getLatestDialog() != aBefore);
		assertTrue(ShadowDialog.getLatestDialog().findViewById(R.id.singleDestination) != null);
	}
}
