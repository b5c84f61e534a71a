package com.wellatix.android.guide;

import android.content.Context;
import android.content.Intent;
import android.support.v4.app.Fragment;
import android.support.v4.app.ListFragment;
import android.view.View;
import android.widget.ListView;
import android.widget.TextView;

import com.google.android.gms.maps.GoogleMap;
import com.google.android.gms.maps.SupportMapFragment;
import com.wellatix.android.guide.fragments.TravelMenuDetailFragment;
import com.wellatix.android.guide.fragments.TravelMenuFragmentDescription;
import com.wellatix.android.guide.newmap.NearMeListFragment;
import com.wellatix.android.guide.newmap.SplitMapFragmentActivity;
import com.wellatix.android.guide.newmap.TravelListFragment;
import com.wellatix.android.guide.tlc.DisplayController;
import com.wellatix.android.guide.tlc.TravelContentRepository;
import com.wellatix.android.guide.tlc.TravelItem;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;

import static com.wellatix.android.guide.OnlineMapTaps.balloon;
import static com.wellatix.android.guide.OnlineMapTaps.setLocation;
import static com.wellatix.android.guide.OnlineMapTaps.waitFor;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

@RunWith(RobolectricTestRunner.class)
@Config(qualifiers = "sw720dp-land")
public class SplitMapFragmentActivityTest {

	/** near me on a tablet: list left, map right; a row opens its pin's balloon, the balloon the detail */
	@Test
	public void nearMeListShowsPinsAndDetails() throws Exception {
		setLocation(25.7743, -80.1937); // downtown Miami
		Context aContext = RuntimeEnvironment.getApplication();
		Intent aIntent = DisplayController.handle(aContext, DisplayController.getFooterItem(aContext.getResources(), ScreenType.menu_screen_nearme));
		final SplitMapFragmentActivity aActivity = Robolectric.buildActivity(SplitMapFragmentActivity.class, aIntent).setup().get();
		final NearMeListFragment aList = (NearMeListFragment) aActivity.getSupportFragmentManager().findFragmentById(R.id.listview);
		final GoogleMap aMap = ((SupportMapFragment) aActivity.getSupportFragmentManager().findFragmentById(R.id.detailview)).getMap();
		waitFor(new OnlineMapTaps.Condition() {
			public boolean holds() {
				return aList.getListView().getAdapter() != null && !aMap.getMarkers().isEmpty();
			}
		});
		ListView aRows = aList.getListView();
		assertEquals("Perez Art Museum Miami", ((TravelItem) aRows.getItemAtPosition(0)).getHeadline());

		aRows.performItemClick(null, 0, 0);
		View aMapView = aActivity.getSupportFragmentManager().findFragmentById(R.id.detailview).getView();
		String aTitle = ((TextView) balloon(aMapView).findViewById(R.id.balloon_item_title)).getText().toString();
		assertTrue(aTitle, aTitle.startsWith("Perez Art Museum Miami ") && aTitle.endsWith(" km"));

		balloon(aMapView).performClick();
		waitFor(new OnlineMapTaps.Condition() {
			public boolean holds() {
				return aActivity.getSupportFragmentManager().findFragmentById(R.id.detailview) instanceof TravelMenuDetailFragment;
			}
		});
		assertEquals("Perez Art Museum Miami", headline(aActivity));
	}

	/** a menu on a tablet: its list left, its intro right; a place's row shows the place right */
	@Test
	public void menuListShowsIntroAndDetail() throws Exception {
		Context aContext = RuntimeEnvironment.getApplication();
		TravelItem aBeaches = TravelContentRepository.readContent(aContext, "explore.tlc").getTravelItems().get(0);
		Intent aIntent = DisplayController.handle(aContext, aBeaches);
		assertEquals(SplitMapFragmentActivity.class.getName(), aIntent.getComponent().getClassName());
		final SplitMapFragmentActivity aActivity = Robolectric.buildActivity(SplitMapFragmentActivity.class, aIntent).setup().get();
		waitFor(new OnlineMapTaps.Condition() {
			public boolean holds() {
				return aActivity.getSupportFragmentManager().findFragmentById(R.id.detailview) instanceof TravelMenuFragmentDescription;
			}
		});
		ListFragment aList = (TravelListFragment) aActivity.getSupportFragmentManager().findFragmentById(R.id.listview);
		ListView aRows = aList.getListView();
		int aFirst = aRows.getHeaderViewsCount();
		assertEquals("South Beach", ((TravelItem) aRows.getItemAtPosition(aFirst)).getHeadline());

		aRows.performItemClick(null, aFirst, 0);
		waitFor(new OnlineMapTaps.Condition() {
			public boolean holds() {
				return aActivity.getSupportFragmentManager().findFragmentById(R.id.detailview) instanceof TravelMenuDetailFragment;
			}
		});
		assertEquals("South Beach", headline(aActivity));
		Fragment aDetail = aActivity.getSupportFragmentManager().findFragmentById(R.id.detailview);
		assertEquals(View.GONE, aDetail.getView().findViewById(R.id.detail_pane_open).getVisibility());
	}

	private static String headline(SplitMapFragmentActivity pActivity) {
		View aPane = pActivity.getSupportFragmentManager().findFragmentById(R.id.detailview).getView();
		return ((TextView) aPane.findViewById(R.id.detail_pane_headline)).getText().toString();
	}
}
