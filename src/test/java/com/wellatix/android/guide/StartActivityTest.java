/*
 * Robolectric checks of the start screen, run against the local guide server so content and
 * pictures load. Expected values are not hard-coded but read from the content files through
 * TravelContentRepository: the card count, card kinds and span sizes come from
 * main_menu_travel.tlc, and the tab count from tabbar_menu.tlc. The ad and premium cases work
 * through TTG_App properties. Some are written before the activity is built, others are read back
 * after the billing setup. The results are then checked against the dialogs ShadowDialog recorded
 * and the intents each activity started.
 */
package com.wellatix.android.guide;

import android.app.Activity;
import android.app.Dialog;
import android.content.Intent;
import android.support.v7.widget.GridLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.view.ViewGroup;

import com.wellatix.android.guide.gttg.TTG_App;
import com.wellatix.android.guide.tlc.DisplayController;
import com.wellatix.android.guide.tlc.TravelContentRepository;
import com.wellatix.android.guide.tlc.TravelItem;
import com.wellatix.billing.util.IabHelper;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.fakes.RoboMenuItem;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowLooper;

import java.util.Arrays;
import java.util.HashSet;
import java.util.List;
import java.util.Set;

import localserver.GuideServer;

import static com.wellatix.android.guide.Screens.*;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

@RunWith(RobolectricTestRunner.class)
public class StartActivityTest {

	@Before
	public void startServer() throws Exception {
		GuideServer.start();
	}

	@After
	public void stopServer() {
		GuideServer.stop();
	}

	/**
	 * the launcher opens the start screen: the main menu as cards, each kind with its holder, wide
	 * cards spanning the row, the tab bar; a card opens its screen and home comes back
	 */
	@Test
	public void launcherOpensTheCardsAndTheTabBar() throws Exception {
		// The splash screen is built and set up, then next follows the activity it started; the
		// assertion pins that the launcher route ends on the Florida grid start screen.
		Activity aStart = next(Robolectric.buildActivity(SplashActivity.class).setup().get());
		assertEquals(com.wellatix.android.guide.florida.StartActivityGrid.class, aStart.getClass());

		List<TravelItem> aItems = TravelContentRepository.readContent(app(), "main_menu_travel.tlc").getTravelItems();
		RecyclerView aCards = (RecyclerView) aStart.findViewById(R.id.card_list);
		RecyclerView.Adapter aAdapter = aCards.getAdapter();
		assertEquals(aItems.size(), aAdapter.getItemCount());
		Set<String> aKinds = new HashSet<String>();
		RecyclerView.ViewHolder aPractical = null;
		for (int i = 0; i < aItems.size(); i++) {
			// Each position gets a holder for its own view type and is bound, as the RecyclerView
			// would do it, without the list having to be laid out; the holder's class name records
			// which card kind that item maps to.
			RecyclerView.ViewHolder aHolder = aAdapter.createViewHolder(aCards, aAdapter.getItemViewType(i));
			aAdapter.bindViewHolder(aHolder, i);
			aKinds.add(aHolder.getClass().getSimpleName());
			if ("Practical information".equals(aItems.get(i).getHeadline())) {
				aPractical = aHolder;
				assertTrue(texts(aHolder.itemView).contains("Practical information"));
			}
			// An item spans the whole row when its screentype is "2x1" or its type is
			// cards_main_block or cards_weather_block; for example a weather block must give span
			// 2 and an ordinary card span 1.
			boolean aWide = "2x1".equals(aItems.get(i).getScreentype()) || "cards_main_block".equals(aItems.get(i).getType())
					|| "cards_weather_block".equals(aItems.get(i).getType());
			assertEquals(aWide ? 2 : 1, ((GridLayoutManager) aCards.getLayoutManager()).getSpanSizeLookup().getSpanSize(i));
		}
		// The set must match exactly, so content that yields a new kind, or no longer yields one
		// of these, fails here.
		assertEquals(new HashSet<String>(Arrays.asList("CardViewDestinationHolder", "CardViewListTeaserHolder", "CardViewImageHolder",
				"CardViewGalleryHolder", "CardViewBannerHolder", "CardViewTextHolder", "CardViewMapHolder", "CardViewWeatherHolder",
				"CardViewPremiumHolder", "CardViewFacilityHolder", "CardViewNullHolder")), aKinds);
		ViewGroup aTabs = (ViewGroup) aStart.findViewById(R.id.footer_tabs);
		assertEquals(TravelContentRepository.readContent(app(), "tabbar_menu.tlc").getTravelItems().size(), aTabs.getChildCount());

		// If the content has no item headlined "Practical information", aPractical is still null
		// and this click throws.
		aPractical.itemView.performClick();
		Activity aMenu = next(aStart);
		assertEquals(TravelMenuActivity.class, aMenu.getClass());
		// Home must restart the grid with FLAG_ACTIVITY_CLEAR_TOP, so the existing start screen is
		// brought back instead of a second one being stacked.
		aMenu.onOptionsItemSelected(new RoboMenuItem(android.R.id.home));
		Intent aHome = shadowOf(aMenu).getNextStartedActivity();
		assertEquals(com.wellatix.android.guide.florida.StartActivityGrid.class.getName(), aHome.getComponent().getClassName());
		assertTrue((aHome.getFlags() & Intent.FLAG_ACTIVITY_CLEAR_TOP) != 0);
	}

	/** an ad user who comes back to the start screen gets the ad stand-in's interstitial */
	@Test
	public void visitsShowTheInterstitial() throws Exception {
		// Both properties are written before the activity is built, so its lifecycle already reads
		// them.
		TTG_App.saveProp(app(), TTG_App.PROP_USEADMOB, "true");
		TTG_App.saveProp(app(), TTG_App.PROP_TimeLastInterstitial, "0");
		ActivityController<com.wellatix.android.guide.florida.StartActivityGrid> aStart =
				Robolectric.buildActivity(com.wellatix.android.guide.florida.StartActivityGrid.class).setup();
		// Two pause and resume rounds act as returning visits; only one shown dialog has to
		// contain "Advertisement", whichever visit showed it.
		aStart.pause().resume().pause().resume();
		boolean aShown = false;
		for (Dialog aDialog : ShadowDialog.getShownDialogs()) {
			aShown |= texts(aDialog.getWindow().getDecorView()).contains("Advertisement");
		}
		assertTrue(aShown);
	}

	/**
	 * unpaid: the billing setup makes the user an ad user and offers premium; a purchase ends
	 * unpaid; the premium card and a premium_popup item offer it again, the two-argument router
	 * without an Activity does not crash
	 */
	@Test
	public void premiumStaysUnpaid() throws Exception {
		// With no owned products passed in, the billing setup finds the user unpaid.
		IabHelper.setOwnedSkus();
		Activity aStart = Robolectric.buildActivity(com.wellatix.android.guide.florida.StartActivityGrid.class).setup().get();
		// Runs the billing callbacks posted during setup, before the properties and the offer
		// dialog are read.
		ShadowLooper.idleMainLooper();
		assertEquals("true", TTG_App.loadProp(app(), TTG_App.PROP_USEADMOB));
		assertEquals("false", TTG_App.loadProp(app(), TTG_App.PROP_USEPREMIUM));
		Dialog aOffer = ShadowDialog.getLatestDialog();
		assertTrue(aOffer.isShowing());
		// Buying the single destination must leave both properties as they were and start no
		// activity.
		aOffer.findViewById(R.id.singleDestination).performClick();
		ShadowLooper.idleMainLooper();
		assertEquals("false", TTG_App.loadProp(app(), TTG_App.PROP_USEPREMIUM));
		assertEquals("true", TTG_App.loadProp(app(), TTG_App.PROP_USEADMOB));
		assertNull(shadowOf(aStart).getNextStartedActivity());

		List<TravelItem> aItems = TravelContentRepository.readContent(app(), "main_menu_travel.tlc").getTravelItems();
		int aPosition = 0;
		// Finds the first card_premium item; content without one runs past the list and throws
		// IndexOutOfBoundsException.
		while (!"card_premium".equals(aItems.get(aPosition).getType())) {
			aPosition++;
		}
		TravelItem aPremium = aItems.get(aPosition);
		RecyclerView aCards = (RecyclerView) aStart.findViewById(R.id.card_list);
		RecyclerView.ViewHolder aCard = aCards.getAdapter().createViewHolder(aCards, aCards.getAdapter().getItemViewType(aPosition));
		aCards.getAdapter().bindViewHolder(aCard, aPosition);
		aCard.itemView.findViewById(R.id.card_view_image_teaser_button_show_all).performClick();
		// The premium card's button must open a new offer, not leave the first dialog as the
		// latest.
		assertTrue(ShadowDialog.getLatestDialog() != aOffer && ShadowDialog.getLatestDialog().isShowing());
		Dialog aCardOffer = ShadowDialog.getLatestDialog();
		// For a premium item the three-argument router returns no intent and shows yet another
		// dialog. The two-argument form, given only the application, also returns null.
		assertNull(DisplayController.handle(aStart, aStart, aPremium));
		assertTrue(ShadowDialog.getLatestDialog() != aCardOffer);
		assertNull(DisplayController.handle(app(), aPremium));
	}
}
