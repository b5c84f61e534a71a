/*
 * Checks the screen that lists guides already on the device, and the start screen's destination
 * card that leads to it. GuideScreens.download puts guides in place from the local server, and the
 * screen is opened through DisplayController with the content "destination_change". A tap must
 * store the new content code and make the content repository, the resource loader and the code
 * lookup all read from that guide's folder. A second test loads a hotel before opening the list.
 * The card test binds a CardListAdapter by hand over the bundled start menu.
 */
package com.wellatix.android.guide.gttg;

import android.app.Activity;
import android.content.Intent;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.ListView;
import android.widget.TextView;

import com.wellatix.android.guide.R;
import com.wellatix.android.guide.SplashActivity;
import com.wellatix.android.guide.helper.ResourceLoader;
import com.wellatix.android.guide.menuadapter.CardListAdapter;
import com.wellatix.android.guide.tlc.TravelContentRepository;
import com.wellatix.android.guide.tlc.TravelItem;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import java.util.List;

import localserver.GuideServer;

import static com.wellatix.android.guide.gttg.GuideScreens.*;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

@RunWith(RobolectricTestRunner.class)
public class ExistingTravelGuidesActivityTest {

	@Before
	public void startServer() throws Exception {
		GuideServer.start();
	}

	@After
	public void stopServer() {
		GuideServer.stop();
	}

	/**
	 * the loaded guides are listed with the time loaded; a tap switches the app to one, which then
	 * reads that guide's content, pictures and map file name
	 */
	@Test
	public void listsTheLoadedGuidesAndSwitches() throws Exception {
		// Each download switches the app to its guide, so 0_2403 is the active one when the list
		// opens and New York is one of the other loaded guides.
		download("0_2401");
		download("0_2403");
		ExistingTravelGuidesActivity aList = (ExistingTravelGuidesActivity) open("menu_screen_destination_exists", "destination_change");
		final ListView aListView = aList.getListView();
		await(() -> aListView.getAdapter() != null);

		int aRow = row(aListView, "New York");
		// The item two rows above New York carries the heading type, which fixes how many rows lie
		// between heading and guide; reordering the list breaks this offset.
		assertEquals(app().getString(R.string.other_guides_downloaded), ((TravelItem) aListView.getItemAtPosition(aRow - 2)).getType());
		// A null convertView makes the adapter inflate a fresh row, so the text checked is the one
		// bound for this position alone.
		View aView = aListView.getAdapter().getView(aRow, null, aListView);
		// The load time that follows the prefix varies from run to run, so only the prefix and its
		// space are compared.
		assertTrue(((TextView) aView.findViewById(R.id.menu_screen_2_cat)).getText().toString().startsWith(app().getString(R.string.rz_loaded_on) + " "));

		aListView.performItemClick(null, aRow, aRow);
		// Switching restarts the app through SplashActivity, as a finished download does.
		Intent aReload = shadowOf(aList).getNextStartedActivity();
		assertEquals(SplashActivity.class.getName(), aReload.getComponent().getClassName());
		assertEquals("0_2401", TTG_App.loadProp(app(), TTG_App.PROP_CONTENTCODE));
		// The three reads after the switch, text, picture and code, all resolve inside 0_2401,
		// proving that each reader follows the stored content code.
		assertEquals("New York", TravelContentRepository.readContent(app(), "author.tlc").getTravelItems().get(0).getCat());
		assertNotNull(ResourceLoader.getBitmap("statue_of_liberty.jpg", app()));
		assertEquals("0_2401", TravelContentRepository.getCode(app()));
	}

	/**
	 * a guide folder is found by its content code also where the list of loaded guides is missing
	 * (after a hotel switched to the bundled guide), and a tap switches to it
	 */
	@Test
	public void findsLoadedGuidesByContentCode() throws Exception {
		download("0_2402");
		// The order matters: the hotel load comes after the download, so the California row can
		// only come from the 0_2402 folder itself.
		ContentFromHotelInterface.getTravelItemAndSafe(app(), "FL100", true);
		ExistingTravelGuidesActivity aList = (ExistingTravelGuidesActivity) open("menu_screen_destination_exists", "destination_change");
		final ListView aListView = aList.getListView();
		await(() -> aListView.getAdapter() != null);
		int aRow = row(aListView, "California");
		aListView.performItemClick(null, aRow, aRow);
		assertEquals("0_2402", TTG_App.loadProp(app(), TTG_App.PROP_CONTENTCODE));
	}

	/** the start screen's destination card: its manage button opens the installed guides (a container app); without its slideshow it shows no image dots */
	@Test
	public void destinationCardManagesTheGuides() throws Exception {
		// A plain Activity hosts the adapter; its shadow records what the card's button starts.
		Activity aStart = Robolectric.buildActivity(Activity.class).setup().get();
		List<TravelItem> aItems = TravelContentRepository.readContent(app(), "main_menu_travel.tlc").getTravelItems();
		int aPosition = 0;
		// The loop has no bound, so the bundled start menu must contain a cards_main_block item or
		// get throws IndexOutOfBoundsException.
		while (!"cards_main_block".equals(aItems.get(aPosition).getType())) {
			aPosition++;
		}
		CardListAdapter aCards = new CardListAdapter(aItems, aStart);
		// The FrameLayout is only a parent for inflation; the view type comes from the item, so
		// the destination card's holder is created.
		RecyclerView.ViewHolder aCard = aCards.onCreateViewHolder(new FrameLayout(aStart), aCards.getItemViewType(aPosition));
		aCards.onBindViewHolder(aCard, aPosition);
		// With no guide loaded, the card shows the bundled destination.
		assertEquals("Florida", ((TextView) aCard.itemView.findViewById(R.id.card_destination_rz_name)).getText().toString());

		aCard.itemView.findViewById(R.id.button_card_destination_manage).performClick();
		assertEquals(ExistingTravelGuidesActivity.class.getName(), shadowOf(aStart).getNextStartedActivity().getComponent().getClassName());

		// a destination whose slideshow cannot be read: no image dots, and no crash
		aItems.get(aPosition).setSlideshow("no_slideshow");
		// A fresh holder is created and bound so the dots container starts empty and its child
		// count reflects this bind only.
		aCard = aCards.onCreateViewHolder(new FrameLayout(aStart), aCards.getItemViewType(aPosition));
		aCards.onBindViewHolder(aCard, aPosition);
		assertEquals(0, ((ViewGroup) aCard.itemView.findViewById(R.id.image_count_destination)).getChildCount());
	}
}
