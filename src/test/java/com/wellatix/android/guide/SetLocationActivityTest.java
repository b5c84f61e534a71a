/*
 * Tests the place picker in both its phone activity and its tablet dialog. The activity takes its
 * start position as "lat" and "lon" String extras. On confirm it returns the pin's position the
 * same way with RESULT_OK, while cancel gives RESULT_CANCELED and no data. Taps go through
 * OnlineMapTaps at a LatLng, so a test can move the pin to a known place. The last two tests check
 * the camera moves made by the zoom-to-all menu entry and by the dialog's centre button.
 */
package com.wellatix.android.guide;

import android.app.Activity;
import android.content.Intent;
import android.view.View;

import com.google.android.gms.maps.CameraUpdateFactory;
import com.google.android.gms.maps.GoogleMap;
import com.google.android.gms.maps.MapFragment;
import com.google.android.gms.maps.OnMapReadyCallback;
import com.google.android.gms.maps.model.LatLng;
import com.wellatix.android.guide.dialogs.SetLocationDialog;
import com.wellatix.android.guide.dialogs.SetLocationDialogOnlineMap;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;

import static com.wellatix.android.guide.OnlineMapTaps.map;
import static com.wellatix.android.guide.OnlineMapTaps.tap;
import static com.wellatix.android.guide.OnlineMapTaps.waitFor;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.robolectric.Shadows.shadowOf;

@RunWith(RobolectricTestRunner.class)
public class SetLocationActivityTest {

	/**
	 * A fixed target for taps, with the same coordinates the map screen's tests give their
	 * synthetic place.
	 */
	private static final LatLng LAKE_EOLA = new LatLng(28.5435, -81.3731);

	/** picking a place: the pin starts at the given place, a tap moves it, confirm returns it */
	@Test
	public void tapMovesThePinAndConfirmReturnsIt() throws Exception {
		// The coordinates are passed as Strings, matching how the result is read back with
		// getStringExtra and parsed.
		Intent aIntent = new Intent(RuntimeEnvironment.getApplication(), SetLocationActivity.class).putExtra("lat", "28.5").putExtra("lon", "-81.4");
		SetLocationActivity aActivity = Robolectric.buildActivity(SetLocationActivity.class, aIntent).setup().get();
		MapFragment aFragment = (MapFragment) aActivity.getFragmentManager().findFragmentById(R.id.mapview);
		final GoogleMap[] aMap = new GoogleMap[1];
		aFragment.getMapAsync(new OnMapReadyCallback() {
			public void onMapReady(GoogleMap pMap) {
				aMap[0] = pMap;
			}
		});
		// The marker appears only once the map is ready, so the test waits for exactly one before
		// reading its start latitude.
		waitFor(new OnlineMapTaps.Condition() {
			public boolean holds() {
				return aMap[0] != null && aMap[0].getMarkers().size() == 1;
			}
		});
		assertEquals(28.5, aMap[0].getMarkers().get(0).getPosition().latitude, 1e-9);

		tap(aFragment.getView(), aMap[0], LAKE_EOLA);
		// A tap must move the single pin, not add a second one.
		assertEquals(1, aMap[0].getMarkers().size());
		LatLng aPin = aMap[0].getMarkers().get(0).getPosition();
		// The tap lands at a screen point, so the pin only comes near the target and 0.01 is
		// allowed. The returned values are then compared with the pin itself at 1e-9.
		assertEquals(LAKE_EOLA.latitude, aPin.latitude, 0.01);
		aActivity.findViewById(R.id.btn_setlocation_confirm).performClick();
		assertEquals(Activity.RESULT_OK, shadowOf(aActivity).getResultCode());
		assertEquals(aPin.latitude, Double.parseDouble(shadowOf(aActivity).getResultIntent().getStringExtra("lat")), 1e-9);
		assertEquals(aPin.longitude, Double.parseDouble(shadowOf(aActivity).getResultIntent().getStringExtra("lon")), 1e-9);
	}

	/** cancel returns no place */
	@Test
	public void cancelReturnsNothing() {
		// Built with no extras, so cancel is checked without any start position.
		SetLocationActivity aActivity = Robolectric.buildActivity(SetLocationActivity.class).setup().get();
		aActivity.findViewById(R.id.btn_setlocation_cancel).performClick();
		assertEquals(Activity.RESULT_CANCELED, shadowOf(aActivity).getResultCode());
		assertNull(shadowOf(aActivity).getResultIntent());
	}

	/** the tablet dialog: a tap on its map moves the pin, confirm returns the place */
	@Test
	@Config(qualifiers = "sw720dp-land")
	public void tabletDialogReturnsTheTappedPlace() throws Exception {
		// The sw720dp-land qualifier gives the large landscape configuration. There the picker is
		// the SetLocationDialog activity, with its map in a SetLocationDialogOnlineMap fragment.
		SetLocationDialog aDialog = Robolectric.buildActivity(SetLocationDialog.class).setup().get();
		final SetLocationDialogOnlineMap aFragment = (SetLocationDialogOnlineMap) aDialog.getSupportFragmentManager().findFragmentById(R.id.maplayout);
		waitFor(new OnlineMapTaps.Condition() {
			public boolean holds() {
				// A tap needs a laid-out view, so besides the single pin the wait also requires a
				// width above zero.
				return aFragment.getView().getWidth() > 0 && aFragment.getMap().getMarkers().size() == 1;
			}
		});
		View aMapView = aFragment.getView();
		tap(aMapView, aFragment.getMap(), LAKE_EOLA);
		aDialog.findViewById(R.id.btn_setlocation_confirm).performClick();
		assertEquals(Activity.RESULT_OK, shadowOf(aDialog).getResultCode());
		assertEquals(LAKE_EOLA.latitude, Double.parseDouble(shadowOf(aDialog).getResultIntent().getStringExtra("lat")), 0.01);
		assertEquals(LAKE_EOLA.longitude, Double.parseDouble(shadowOf(aDialog).getResultIntent().getStringExtra("lon")), 0.01);
	}

	/** zoom to all while the map is still coming does nothing; once it is there it centres on the pick */
	@Test
	public void zoomBeforeTheMapIsReady() throws Exception {
		// Only create() is run, so the map is still coming. The first zoom-to-all click must do
		// nothing and must not fail.
		SetLocationActivity aActivity = Robolectric.buildActivity(SetLocationActivity.class).create().get();
		shadowOf(aActivity).clickMenuItem(R.id.menu_zoom_to_all);
		GoogleMap aMap = map(aActivity);
		// Moving the camera away to zoom 5 makes the second click observable. It must bring the
		// camera back to the same latitude the map screen opens at by default, at zoom 10.
		aMap.moveCamera(CameraUpdateFactory.newLatLngZoom(LAKE_EOLA, 5));
		shadowOf(aActivity).clickMenuItem(R.id.menu_zoom_to_all);
		assertEquals(28.5384, aMap.getCameraPosition().target.latitude, 1e-4);
		assertEquals(10f, aMap.getCameraPosition().zoom, 0.01);
	}

	/** the tablet dialog's centre button centres its map on the pin */
	@Test
	@Config(qualifiers = "sw720dp-land")
	public void tabletCentreButtonCentresOnThePin() {
		SetLocationDialog aDialog = Robolectric.buildActivity(SetLocationDialog.class).setup().get();
		SetLocationDialogOnlineMap aFragment = (SetLocationDialogOnlineMap) aDialog.getSupportFragmentManager().findFragmentById(R.id.maplayout);
		// The camera is moved away first, so the assertions show that the centre click brought it
		// back to the fragment's latitude at zoom 10.
		aFragment.getMap().moveCamera(CameraUpdateFactory.newLatLngZoom(LAKE_EOLA, 5));
		aDialog.onCenterClick(null);
		assertEquals(aFragment.getLat(), aFragment.getMap().getCameraPosition().target.latitude, 1e-9);
		assertEquals(10f, aFragment.getMap().getCameraPosition().zoom, 0.01);
	}
}
