package com.wellatix.android.guide;

import android.content.Context;
import android.content.Intent;
import android.view.View;
import android.widget.TextView;

import com.google.android.gms.maps.GoogleMap;
import com.google.android.gms.maps.MapFragment;
import com.google.android.gms.maps.OnMapReadyCallback;
import com.google.android.gms.maps.model.Marker;
import com.wellatix.android.guide.tlc.TravelContentRepository;
import com.wellatix.android.guide.tlc.TravelItem;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import static com.wellatix.android.guide.OnlineMapTaps.balloon;
import static com.wellatix.android.guide.OnlineMapTaps.pin;
import static com.wellatix.android.guide.OnlineMapTaps.tap;
import static com.wellatix.android.guide.OnlineMapTaps.waitFor;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.robolectric.Shadows.shadowOf;

@RunWith(RobolectricTestRunner.class)
public class PoiMapActivityTest {

	/** a detail page's "on the map": the item's pin, close up; its balloon opens the item */
	@Test
	public void itemMapShowsThePinAndOpensTheItem() throws Exception {
		Context aContext = RuntimeEnvironment.getApplication();
		TravelItem aBeach = TravelContentRepository.readContent(aContext, "beaches.tlc").getTravelItems().get(1);
		PoiMapActivity aActivity = Robolectric.buildActivity(PoiMapActivity.class,
				new Intent(aContext, PoiMapActivity.class).putExtra("tlc.travelitem", aBeach)).setup().get();
		MapFragment aFragment = (MapFragment) aActivity.getFragmentManager().findFragmentById(R.id.mapview);
		final GoogleMap[] aMap = new GoogleMap[1];
		aFragment.getMapAsync(new OnMapReadyCallback() {
			public void onMapReady(GoogleMap pMap) {
				aMap[0] = pMap;
			}
		});
		waitFor(new OnlineMapTaps.Condition() {
			public boolean holds() {
				return aMap[0] != null && pin(aMap[0], aBeach.getHeadline()) != null;
			}
		});
		Marker aPin = pin(aMap[0], aBeach.getHeadline());
		assertEquals(1, aMap[0].getMarkers().size());
		assertEquals(R.drawable.pinn_beaches, aPin.getOptions().getIcon().getResourceId());
		assertEquals(14f, aMap[0].getCameraPosition().zoom, 0.01);

		View aMapView = aFragment.getView();
		tap(aMapView, aMap[0], aPin.getPosition());
		assertNotNull(balloon(aMapView));
		assertEquals(aBeach.getCat(), ((TextView) balloon(aMapView).findViewById(R.id.balloon_item_snippet)).getText().toString());
		balloon(aMapView).performClick();
		Intent aDetail = shadowOf(aActivity).getNextStartedActivity();
		assertEquals(TravelDetailActivity.class.getName(), aDetail.getComponent().getClassName());
		assertEquals(aBeach.getHeadline(), ((TravelItem) aDetail.getSerializableExtra("tlc.travelitem")).getHeadline());
	}
}
