/*
 * Robolectric tests of the picture overview grid and the full-size viewer it opens. The overview
 * is opened through DisplayController or with no intent at all. A tap starts
 * ImpressionViewActivity, whose image is fetched from the local GuideServer.
 */
package com.wellatix.android.guide;

import android.content.Intent;
import android.widget.FrameLayout;
import android.widget.GridView;
import android.widget.ImageView;

import com.wellatix.android.guide.content.ImpressionAdapter;
import com.wellatix.android.guide.tlc.DisplayController;
import com.wellatix.android.guide.tlc.TravelItem;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import localserver.GuideServer;

import java.util.Arrays;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.robolectric.Shadows.shadowOf;

@RunWith(RobolectricTestRunner.class)
public class ImpressionOverviewActivityTest {

	@After
	public void stopServer() {
		// Stops the server after each test, although only the first test starts it.
		GuideServer.stop();
	}

	/** the pictures of the slideshow are listed; a tap shows that picture full size, fetched from the server */
	@Test
	public void listsThePicturesAndShowsOneFullSize() throws Exception {
		GuideServer.start();
		Intent aIntent = DisplayController.handle(RuntimeEnvironment.getApplication(), ServiceItems.item("menu_screen_impressionen"));
		ImpressionOverviewActivity aOverview = Robolectric.buildActivity(ImpressionOverviewActivity.class, aIntent).setup().get();
		GridView aGrid = (GridView) aOverview.findViewById(R.id.impression_grid);
		assertEquals(4, aGrid.getAdapter().getCount());

		// Position 1 is the second picture, whose headline is checked in the started intent.
		aGrid.performItemClick(null, 1, 1);
		Intent aView = shadowOf(aOverview).getNextStartedActivity();
		assertEquals("Key West", ((TravelItem) aView.getSerializableExtra(BundleId.TLC_IMAGEITEM)).getHeadline());
		ImpressionViewActivity aActivity = Robolectric.buildActivity(ImpressionViewActivity.class, aView).setup().get();
		final ImageView aImage = (ImageView) aActivity.findViewById(R.id.impressionview);
		// Waits until the image fetched from the server is shown, recognised by its 320-pixel
		// width.
		ServiceItems.await(() -> aImage.getDrawable().getIntrinsicWidth() == 320);
	}

	/** the menu's "pictures" (no item) shows the destination's slideshow */
	@Test
	public void withoutItemShowsTheDestinationPictures() {
		// Built without an intent, so the overview falls back to the destination's slideshow and
		// shows the same four pictures.
		ImpressionOverviewActivity aOverview = Robolectric.buildActivity(ImpressionOverviewActivity.class).setup().get();
		assertEquals(4, ((GridView) aOverview.findViewById(R.id.impression_grid)).getAdapter().getCount());
	}

	/** a picture entry without an image name shows an empty picture instead of crashing the list */
	@Test
	public void entryWithoutImageShowsNoPicture() {
		// Only a headline is set, so the entry has no image name.
		TravelItem aPicture = new TravelItem();
		aPicture.setHeadline("Key West");
		ImpressionAdapter aAdapter = new ImpressionAdapter(RuntimeEnvironment.getApplication(), Arrays.asList(aPicture), R.layout.impression_item, null, RuntimeEnvironment.getApplication().getResources(), 0, 0, false);
		// A plain FrameLayout is the parent the row is built for. The returned row is the
		// ImageView itself and must carry no drawable.
		assertNull(((ImageView) aAdapter.getView(0, null, new FrameLayout(RuntimeEnvironment.getApplication()))).getDrawable());
	}
}
