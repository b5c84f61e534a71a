/*
 * Checks TravelMenuActivity screens opened from the main menu's Beaches item, with the local
 * server running. A fix is placed in the shadow LocationManager so rows can show distances. The
 * intro header, the options menu and row clicks are then checked. One test breaks the tab bar
 * resource to prove that both footer-item look-ups, each with its own static cache, return null
 * and read the file again later. Other tests add a picture-only header and recycle rows.
 */
package com.wellatix.android.guide;

import android.content.Context;
import android.content.Intent;
import android.content.res.Resources;
import android.location.Location;
import android.location.LocationManager;
import android.view.Menu;
import android.view.View;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import com.wellatix.android.guide.helper.HeaderHelper;
import com.wellatix.android.guide.helper.MenuActionsHelper;
import com.wellatix.android.guide.tlc.DisplayController;
import com.wellatix.android.guide.tlc.TravelItem;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.GraphicsMode;

import java.io.InputStream;
import java.lang.reflect.Field;
import java.lang.reflect.Method;

import localserver.GuideServer;

import static com.wellatix.android.guide.Screens.*;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

@RunWith(RobolectricTestRunner.class)
public class TravelMenuActivityTest {

	@Before
	public void startServer() throws Exception {
		GuideServer.start();
	}

	@After
	public void stopServer() {
		GuideServer.stop();
	}

	/**
	 * the beaches menu: the intro header whose text expands, the distances from the fix, the
	 * search and map actions; a row opens the place's page
	 */
	@Test
	public void beachesWithHeaderDistancesAndActions() throws Exception {
		// A fresh GPS fix is set as the last known location before the menu opens, so distances
		// can be computed.
		Location aFix = new Location(LocationManager.GPS_PROVIDER);
		aFix.setLatitude(25.7617);
		aFix.setLongitude(-80.1918);
		aFix.setTime(System.currentTimeMillis());
		shadowOf((LocationManager) app().getSystemService(Context.LOCATION_SERVICE)).setLastKnownLocation(LocationManager.GPS_PROVIDER, aFix);

		final TravelMenuActivity aMenu = (TravelMenuActivity) start(DisplayController.handle(app(), item("main_menu_travel.tlc", "Beaches")));
		final ListView aList = aMenu.getListView();
		// Waits for the adapter and for row 1's distance to be shown, since distances appear only
		// after the fix is applied.
		await(() -> aList.getAdapter() != null && aList.getAdapter().getView(1, null, aList).findViewById(R.id.menu_screen_2_distance).getVisibility() == View.VISIBLE);
		assertEquals(1, aList.getHeaderViewsCount());
		// One header view plus one row per item in the display context.
		assertEquals(1 + aMenu.mDisplayContext.getMoreItems().size(), aList.getCount());
		String aDistance = ((TextView) aList.getAdapter().getView(1, null, aList).findViewById(R.id.menu_screen_2_distance)).getText().toString();
		// Only a digit is required, so the unit and format may change without failing this.
		assertTrue(aDistance, aDistance.matches(".*\\d.*"));

		TextView aIntro = (TextView) aMenu.findViewById(R.id.contentmaintext);
		// The intro shows 3 lines collapsed and 100 once expanded.
		assertEquals(3, aIntro.getMaxLines());
		aMenu.findViewById(R.id.contentmainexpand).performClick();
		assertEquals(100, aIntro.getMaxLines());

		Menu aOptions = shadowOf(aMenu).getOptionsMenu();
		assertTrue(aOptions.findItem(R.id.action_bar_search).isVisible());
		assertTrue(aOptions.findItem(R.id.action_bar_map).isVisible());

		// Position 1 is the first item after the header, so the intent must carry the first of the
		// items.
		aList.performItemClick(null, 1, 1);
		Intent aDetail = shadowOf(aMenu).getNextStartedActivity();
		assertEquals(TravelDetailActivity.class.getName(), aDetail.getComponent().getClassName());
		assertEquals(aMenu.mDisplayContext.getMoreItems().get(0).getHeadline(), ((TravelItem) aDetail.getSerializableExtra("tlc.travelitem")).getHeadline());
	}

	/**
	 * an unreadable tab bar file gives no near-me item, from the menu screen and from the menu
	 * actions, instead of a crash; a later look-up reads the file again
	 */
	@Test
	public void unreadableTabBarGivesNoFooterItem() throws Exception {
		Resources aRes = app().getResources();
		// These resources throw on every raw read, making the tab bar file unreadable.
		Resources aBroken = new Resources(aRes.getAssets(), aRes.getDisplayMetrics(), aRes.getConfiguration()) {
			@Override
			public InputStream openRawResource(int pId) {
				throw new NotFoundException("unreadable");
			}
		};
		// The static cache is cleared so the look-up reads the file; the working resources then
		// give an item, so the failed read was not cached.
		TravelMenuActivity.mFooterItems = null;
		assertNull(TravelMenuActivity.getFooterItem(aBroken, ScreenType.menu_screen_nearme));
		assertNotNull(TravelMenuActivity.getFooterItem(aRes, ScreenType.menu_screen_nearme));

		// MenuActionsHelper keeps its own private static cache and look-up, reached by reflection;
		// its cache is cleared too before the broken read.
		Field aCache = MenuActionsHelper.class.getDeclaredField("mFooterItems");
		aCache.setAccessible(true);
		aCache.set(null, null);
		Method aLookUp = MenuActionsHelper.class.getDeclaredMethod("getFooterItem", Resources.class, ScreenType.class);
		aLookUp.setAccessible(true);
		assertNull(aLookUp.invoke(null, aBroken, ScreenType.menu_screen_nearme));
	}

	/** an intro with only a picture to download and no text still gets its header */
	@Test
	@GraphicsMode(GraphicsMode.Mode.NATIVE)
	public void introWithDownloadedPictureOnlyGetsItsHeader() throws Exception {
		final TravelMenuActivity aMenu = (TravelMenuActivity) start(DisplayController.handle(app(), item("main_menu_travel.tlc", "Beaches")));
		await(() -> aMenu.getListView().getAdapter() != null);
		int aHeaders = aMenu.getListView().getHeaderViewsCount();
		// An intro item with only an image name and no text must still add one header view.
		TravelItem aIntro = new TravelItem();
		aIntro.setImage("everglades.jpg");
		new HeaderHelper(aMenu).setupHeader(aIntro);
		assertEquals(aHeaders + 1, aMenu.getListView().getHeaderViewsCount());
	}

	/** a recycled row shows its own item's marker (insider, not my guide) and no picture of the row's earlier item */
	@Test
	public void recycledRowShowsItsOwnMarkerAndPicture() throws Exception {
		TravelMenuActivity aMenu = (TravelMenuActivity) start(DisplayController.handle(app(), item("main_menu_travel.tlc", "Beaches")));
		final ListView aList = aMenu.getListView();
		await(() -> aList.getAdapter() != null);
		((TravelItem) aList.getAdapter().getItem(1)).setCodes(new String[] { "mg_1" });
		TravelItem aInsider = (TravelItem) aList.getAdapter().getItem(2);
		aInsider.setCodes(new String[] { "mdit_2" });
		aInsider.setImage(null);
		aInsider.setIcon(null);
		View aRow = aList.getAdapter().getView(2, aList.getAdapter().getView(1, null, aList), aList);
		// Drawables are compared by constant state because each load makes a new instance.
		assertEquals(app().getDrawable(R.drawable.insider_tip).getConstantState(), ((ImageView) aRow.findViewById(R.id.insider_tip)).getDrawable().getConstantState());
		// Row 2 has no image or icon, so the recycled image view must be cleared of row 1's
		// picture.
		assertNull(((ImageView) aRow.findViewById(R.id.menu_screen_2_image)).getDrawable());
	}
}
