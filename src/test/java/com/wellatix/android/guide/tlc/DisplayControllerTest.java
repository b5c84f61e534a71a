/*
 * Sends every ScreenType through DisplayController.handle with a real bundled item and opens the
 * resulting activity, once with phone and once with tablet resources. openAll collects the first
 * item of each screen type from all raw resources, found by reflection over R.raw. It routes each
 * item from a StartActivityGrid host and reports which screen failed. It then checks that two
 * modally presented items of more.tlc open as the menu and detail classes each device expects. The
 * local server runs around each test because openAll's hotel load needs it.
 */
package com.wellatix.android.guide.tlc;

import android.app.Activity;
import android.content.Intent;

import com.wellatix.android.guide.R;
import com.wellatix.android.guide.ScreenType;
import com.wellatix.android.guide.TravelDetailActivity;
import com.wellatix.android.guide.TravelMenuActivity;
import com.wellatix.android.guide.ZoomButtonsShadow;
import com.wellatix.android.guide.dialogs.TravelDetail_Dialog;
import com.wellatix.android.guide.dialogs.TravelMenuList_Dialog;
import com.wellatix.android.guide.gttg.ContentFromHotelInterface;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;

import java.lang.reflect.Field;
import java.util.HashMap;
import java.util.Map;

import localserver.GuideServer;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;

/** the offline map screens need the host's zoom buttons (ZoomButtonsShadow) */
@RunWith(RobolectricTestRunner.class)
@Config(shadows = ZoomButtonsShadow.class)
public class DisplayControllerTest {

	@Before
	public void startServer() throws Exception {
		GuideServer.start();
	}

	@After
	public void stopServer() {
		GuideServer.stop();
	}

	@Test
	public void everyScreenTypeOpensOnAPhone() throws Exception {
		openAll(TravelMenuActivity.class, TravelDetailActivity.class);
	}

	@Test
	@Config(qualifiers = "sw720dp-land")
	public void everyScreenTypeOpensOnATablet() throws Exception {
		openAll(TravelMenuList_Dialog.class, TravelDetail_Dialog.class);
	}

	/**
	 * for each screen type the first bundled item of it: the router's Intent opens its screen
	 * (premium_popup shows its dialog instead, system screens are implicit Intents); items presented
	 * modally open as the given screens
	 */
	private static void openAll(Class<?> pModalMenu, Class<?> pModalDetail) throws Exception {
		// the weather needs a hotel: the hotel of the local server's booking FL100
		ContentFromHotelInterface.getTravelItemAndSafe(RuntimeEnvironment.getApplication(), "FL100", true);
		Map<String, TravelItem> aItems = new HashMap<String, TravelItem>();
		// Each R.raw field is a static int resource id, read with getInt(null); every raw file is
		// therefore parsed as travel content.
		for (Field aRaw : R.raw.class.getFields()) {
			for (TravelItem aItem : TravelContentRepository.readContent(RuntimeEnvironment.getApplication().getResources(), aRaw.getInt(null), null).getTravelItems()) {
				// Only the first item of each type is kept, and the map key is the screen type
				// string, matched below against the enum name.
				if (aItem.getScreentype() != null && !aItems.containsKey(aItem.getScreentype())) {
					aItems.put(aItem.getScreentype(), aItem);
				}
			}
		}
		// handle receives both this host activity and its application context.
		Activity aHost = Robolectric.buildActivity(com.wellatix.android.guide.florida.StartActivityGrid.class).setup().get();
		for (ScreenType aType : ScreenType.values()) {
			// Adding a ScreenType without a bundled item of that type fails here.
			assertNotNull("no bundled item of " + aType, aItems.get(aType.name()));
			// The item is cloned so whatever handle sets on it stays out of the collected item.
			Intent aIntent = DisplayController.handle(aHost, aHost.getApplicationContext(), (TravelItem) aItems.get(aType.name()).clone());
			if (aType == ScreenType.premium_popup) {
				assertNull(aIntent);
			} else if (aIntent.getComponent() == null) {
				assertNotNull(aType.name(), aIntent.getAction());
			} else {
				try {
					open(aIntent);
				} catch (Throwable e) {
					// Throwable is caught so errors during setup, not only exceptions, are
					// reported with the screen type and class that failed.
					throw new AssertionError(aType + ": " + aIntent.getComponent().getClassName(), e);
				}
			}
		}
		TravelContent aMore = TravelContentRepository.readContent(aHost, "more.tlc");
		// The two items are presented modally, so phone and tablet resources must yield the given
		// menu and detail classes.
		assertEquals(pModalMenu, open(DisplayController.handle(aHost, aHost, find(aMore, "Museums"))).getClass());
		assertEquals(pModalDetail, open(DisplayController.handle(aHost, aHost, find(aMore, "About this guide"))).getClass());
	}

	private static Activity open(Intent pIntent) throws Exception {
		// Same building step as GuideScreens.start, repeated because this class is in another
		// package.
		return Robolectric.buildActivity(Class.forName(pIntent.getComponent().getClassName()).asSubclass(Activity.class), pIntent).setup().get();
	}

	private static TravelItem find(TravelContent pContent, String pHeadline) {
		for (TravelItem aItem : pContent.getTravelItems()) {
			if (pHeadline.equals(aItem.getHeadline())) {
				return aItem;
			}
		}
		// A headline missing from more.tlc fails the test with its name.
		throw new AssertionError("no " + pHeadline);
	}
}
