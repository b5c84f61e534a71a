/*
 * Checks the weather screen and the start screen's weather card, both filled from the forecast the
 * local server returns for the hotel's destination. A hotel is first stored through
 * ContentFromHotelInterface with a booking code. The screen then opens through DisplayController
 * with the content "hotel", and await waits for its worker to set the adapter. day gives the
 * weekday name relative to today, so the expected values follow the real date. The tablet test
 * only checks which class the router picks for a modal item.
 */
package com.wellatix.android.guide.gttg;

import android.app.Activity;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.ListView;
import android.widget.TextView;

import com.wellatix.android.guide.R;
import com.wellatix.android.guide.WetterActivity;
import com.wellatix.android.guide.dialogs.WetterActivity_Dialog;
import com.wellatix.android.guide.menuadapter.CardListAdapter;
import com.wellatix.android.guide.tlc.DisplayController;
import com.wellatix.android.guide.tlc.TravelItem;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;

import java.util.Arrays;
import java.util.Calendar;
import java.util.Locale;

import localserver.GuideServer;

import static com.wellatix.android.guide.gttg.GuideScreens.*;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.fail;

@RunWith(RobolectricTestRunner.class)
public class WetterActivityTest {

	@Before
	public void startServer() throws Exception {
		GuideServer.start();
	}

	@After
	public void stopServer() {
		GuideServer.stop();
	}

	/**
	 * Calendar carries a day added past the month or year end into the next; Locale.ENGLISH keeps
	 * the expected name independent of the JVM's default locale.
	 */
	private static String day(int pFromToday) {
		Calendar aDay = Calendar.getInstance();
		aDay.add(Calendar.DAY_OF_MONTH, pFromToday);
		return aDay.getDisplayName(Calendar.DAY_OF_WEEK, Calendar.LONG, Locale.ENGLISH);
	}

	/**
	 * with a hotel the forecast of its destination is loaded and listed; the start screen's weather
	 * card shows today and four days from the same file
	 */
	@Test
	public void listsTheHotelDestinationsForecast() throws Exception {
		// "status=200" is what a successful hotel load returns; the forecast below depends on this
		// hotel.
		assertEquals("status=200", ContentFromHotelInterface.getTravelItemAndSafe(app(), "FL100", true));
		final WetterActivity aWeather = (WetterActivity) open("menu_screen_wetter", "hotel");
		final ListView aListView = aWeather.getListView();
		await(() -> aListView.getAdapter() != null);
		// The status line names the place of the hotel's destination.
		assertEquals("Orlando, Florida", ((TextView) aWeather.findViewById(R.id.wetter_status)).getText().toString());
		assertEquals(5, aListView.getCount());
		// Row 2 is the day after tomorrow, which makes its name a check that the rows start today.
		View aRow = aListView.getAdapter().getView(2, null, aListView);
		assertEquals(day(2), ((TextView) aRow.findViewById(R.id.menu_screen_wetter_cat)).getText().toString());
		assertEquals("Max. 30°C", ((TextView) aRow.findViewById(R.id.menu_screen_wetter_type1)).getText().toString());
		// a day without min and max on that recycled row shows no temperatures
		((TravelItem) aListView.getAdapter().getItem(3)).setTypes(new String[2]);
		// Reusing the view just bound for row 2, which showed Max. 30°C, proves the adapter hides
		// both fields on reuse instead of keeping the previous day's values.
		aRow = aListView.getAdapter().getView(3, aRow, aListView);
		assertEquals(View.GONE, aRow.findViewById(R.id.menu_screen_wetter_type1).getVisibility());
		assertEquals(View.GONE, aRow.findViewById(R.id.menu_screen_wetter_type2).getVisibility());

		Activity aStart = Robolectric.buildActivity(Activity.class).setup().get();
		TravelItem aCardItem = new TravelItem();
		// The card item carries only its type; every value the card shows comes from the stored
		// forecast.
		aCardItem.setType("cards_weather_block");
		CardListAdapter aCards = new CardListAdapter(Arrays.asList(aCardItem), aStart);
		RecyclerView.ViewHolder aCard = aCards.onCreateViewHolder(new FrameLayout(aStart), aCards.getItemViewType(0));
		aCards.onBindViewHolder(aCard, 0);
		assertEquals("31°", ((TextView) aCard.itemView.findViewById(R.id.tv_highs_day0)).getText().toString());
		assertEquals("Sunny and hot", ((TextView) aCard.itemView.findViewById(R.id.tv_description_day0)).getText().toString());
		// The day heads show the first two letters of the weekday; day4 is four days from today.
		assertEquals(day(4).substring(0, 2), ((TextView) aCard.itemView.findViewById(R.id.tv_head_day4)).getText().toString());
	}

	/** without hotel the weather cannot open; with the server down and no earlier forecast there is none */
	@Test
	public void needsTheHotelAndTheServer() throws Exception {
		try {
			open("menu_screen_wetter", "hotel");
			fail("weather without hotel");
		} catch (Exception e) {
			// DisplayController reads hotel.tlc first
		}
		// The NY200 hotel is stored while the server still runs; stopping it afterwards leaves
		// that destination with no forecast and no way to fetch one.
		ContentFromHotelInterface.getTravelItemAndSafe(app(), "NY200", true);
		GuideServer.stop();
		final WetterActivity aWeather = (WetterActivity) open("menu_screen_wetter", "hotel");
		await(() -> aWeather.getListView().getAdapter() != null);
		// The worker still sets an empty adapter, which lets await end, and the status shows the
		// not-available text.
		assertEquals(app().getString(R.string.weather_not_available), ((TextView) aWeather.findViewById(R.id.wetter_status)).getText().toString());
		assertEquals(0, aWeather.getListView().getCount());
	}

	/** on a tablet a modal weather item opens the weather dialog */
	@Test
	@Config(qualifiers = "sw720dp-land")
	public void tabletShowsTheModalDialog() throws Exception {
		ContentFromHotelInterface.getTravelItemAndSafe(app(), "FL100", true);
		TravelItem aItem = new TravelItem();
		aItem.setScreentype("menu_screen_wetter");
		aItem.setContent("hotel");
		aItem.setPresentAction(DisplayController.PRESENT_IN_MODAL);
		// Only the Intent's class name is compared; the tablet qualifier plus PRESENT_IN_MODAL
		// selects the dialog variant.
		assertEquals(WetterActivity_Dialog.class.getName(), DisplayController.handle(app(), aItem).getComponent().getClassName());
	}
}
