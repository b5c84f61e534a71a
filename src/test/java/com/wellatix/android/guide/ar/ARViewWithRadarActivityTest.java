/*
 * Tests the camera view with radar end to end. start() routes the start screen's card to
 * ARViewWithRadarActivity and answers its first dialog: positive simulates standing at the
 * destination, negative uses the device's last known location. The helpers read the BeyondAR
 * fragment's World, collect the headlines of its objects (all TravelItemGeoObject), and drive the
 * photo button and the camera shadow's focus callback. ShadowCamera.addCameraInfo must run before
 * start() for the screen to see a camera at all.
 */
package com.wellatix.android.guide.ar;

import android.app.AlertDialog;
import android.content.Context;
import android.content.Intent;
import android.hardware.Camera;
import android.location.Location;
import android.location.LocationManager;
import android.os.Environment;
import android.os.Looper;
import android.os.SystemClock;
import android.view.MotionEvent;
import android.view.View;
import android.widget.ListView;
import android.widget.SeekBar;
import android.widget.TextView;

import com.beyondar.android.fragment.BeyondarFragmentSupport;
import com.beyondar.android.world.BeyondarObject;
import com.beyondar.android.world.GeoObject;
import com.beyondar.android.world.World;
import com.wellatix.android.guide.R;
import com.wellatix.android.guide.TravelDetailActivity;
import com.wellatix.android.guide.tlc.DisplayController;
import com.wellatix.android.guide.tlc.TravelContentRepository;
import com.wellatix.android.guide.tlc.TravelItem;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowCamera;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import java.io.File;
import java.util.ArrayList;
import java.util.HashSet;
import java.util.List;
import java.util.Set;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

@RunWith(RobolectricTestRunner.class)
public class ARViewWithRadarActivityTest {

	/** the start screen's camera view card, through the router; the start dialog answered */
	private ARViewWithRadarActivity start(boolean pSimulate) throws Exception {
		Context aContext = RuntimeEnvironment.getApplication();
		TravelItem aCard = null;
		// If several cards carry the camera screen type, the last one is kept.
		for (TravelItem aItem : TravelContentRepository.readContent(aContext, "main_menu_travel.tlc").getTravelItems()) {
			if ("menu_screen_ar".equals(aItem.getScreentype())) {
				aCard = aItem;
			}
		}
		Intent aIntent = DisplayController.handle(aContext, aCard);
		assertEquals(ARViewWithRadarActivity.class.getName(), aIntent.getComponent().getClassName());
		ARViewWithRadarActivity aActivity = Robolectric.buildActivity(ARViewWithRadarActivity.class, aIntent).setup().get();
		// The button chosen decides the position source: positive for the simulated destination,
		// negative for the real last known location.
		ShadowAlertDialog.getLatestAlertDialog().getButton(pSimulate ? AlertDialog.BUTTON_POSITIVE : AlertDialog.BUTTON_NEGATIVE).performClick();
		// Runs what the answer posted to the main looper, so the world is built before the
		// activity is returned.
		shadowOf(Looper.getMainLooper()).idle();
		return aActivity;
	}

	private static BeyondarFragmentSupport fragment(ARViewWithRadarActivity pActivity) {
		// findFragmentById gives null if the layout holds no fragment with that id.
		return (BeyondarFragmentSupport) pActivity.getSupportFragmentManager().findFragmentById(R.id.beyondarFragment);
	}

	/**
	 * Returns a set, so duplicate headlines collapse and order is ignored when two lists are
	 * compared. Every object must be a TravelItemGeoObject, or the cast throws.
	 */
	private static Set<String> headlines(List<? extends BeyondarObject> pObjects) {
		Set<String> aHeadlines = new HashSet<String>();
		for (BeyondarObject aObject : pObjects) {
			aHeadlines.add(((TravelItemGeoObject) aObject).getTravelItem().getHeadline());
		}
		return aHeadlines;
	}

	/**
	 * Returns the first object whose headline equals the given one, or null when none does.
	 */
	private static TravelItemGeoObject object(World pWorld, String pHeadline) {
		for (BeyondarObject aObject : pWorld.getBeyondarObjectList()) {
			if (((TravelItemGeoObject) aObject).getTravelItem().getHeadline().equals(pHeadline)) {
				return (TravelItemGeoObject) aObject;
			}
		}
		return null;
	}

	/** the photo button pressed; the screen's camera */
	private static Camera pressPhoto(ARViewWithRadarActivity pActivity) {
		pActivity.findViewById(R.id.btn_photo).performClick();
		// The camera comes from the fragment's camera view, so the caller can drive its shadow.
		return fragment(pActivity).getCameraView().getCamera();
	}

	/** the photo button pressed and the focus found: the photo is taken and the save question is up */
	private static Camera photoQuestion(ARViewWithRadarActivity pActivity) {
		Camera aCamera = pressPhoto(pActivity);
		// Reports a successful focus to the callback the activity registered; that is what takes
		// the photo and raises the save question.
		shadowOf(aCamera).invokeAutoFocusCallback(true, aCamera);
		return aCamera;
	}

	/** a fixed-focus camera: it rejects the auto focus mode */
	@Implements(Camera.class)
	public static class ShadowFixedFocusCamera extends ShadowCamera {
		@Implementation
		protected void setParameters(Camera.Parameters pParameters) {
			// Every setParameters call throws, so the activity's attempt to set a focus mode fails
			// as it would on a fixed-focus device.
			throw new RuntimeException("setParameters failed");
		}
	}

	/** simulated at the destination: the nearest around-items, at most max_show_Around, each with its picture */
	@Test
	public void objectsAreBuiltForTheNearestItems() throws Exception {
		ARViewWithRadarActivity aActivity = start(true);
		World aWorld = fragment(aActivity).getWorld();
		// The limit is kept in a string resource, so it is parsed as an int.
		int aMax = Integer.parseInt(aActivity.getString(R.string.max_show_Around));
		assertEquals(aMax, aWorld.getBeyondarObjectList().size());
		Set<String> aShown = headlines(aWorld.getBeyondarObjectList());
		assertTrue(aShown.contains("Magic Kingdom"));
		// Pensacola Beach is far from the simulated position and must fall outside the nearest
		// set.
		assertFalse(aShown.contains("Pensacola Beach"));
		for (BeyondarObject aObject : aWorld.getBeyondarObjectList()) {
			// Each object's image URI is a plain file path that must exist on disk.
			assertTrue(new File(aObject.getImageUri()).isFile());
		}
	}

	/** the seek bar sets the radar's range: only the objects within it are on the radar */
	@Test
	public void radarRangeFollowsTheSeekBar() throws Exception {
		ARViewWithRadarActivity aActivity = start(true);
		World aWorld = fragment(aActivity).getWorld();
		RadarView aRadar = (RadarView) aActivity.findViewById(R.id.radarView);
		SeekBar aSeekBar = (SeekBar) aActivity.findViewById(R.id.seekBarMaxDistance);
		TextView aText = (TextView) aActivity.findViewById(R.id.textMaxDistance);
		// At the start the label reads 1 km with a leading space, and no object lies within that
		// range.
		assertEquals(" 1.0km", aText.getText().toString());
		assertTrue(aRadar.getObjectsInRange().isEmpty());
		for (int aProgress : new int[] { 75, 100 }) {
			aSeekBar.setProgress(aProgress);
			// Progress 75 maps to 30000 m and progress 100 to 100000 m. The expected set is every
			// object whose item distance is at most that range.
			int aRange = aProgress == 75 ? 30000 : 100000;
			List<BeyondarObject> aExpected = new ArrayList<BeyondarObject>();
			for (BeyondarObject aObject : aWorld.getBeyondarObjectList()) {
				if (((TravelItemGeoObject) aObject).getTravelItem().getDistanceInMetre() <= aRange) {
					aExpected.add(aObject);
				}
			}
			assertEquals(headlines(aExpected), headlines(aRadar.getObjectsInRange()));
		}
		assertEquals(" 100.0km", aText.getText().toString());
		// At the full 100 km, the radar holds four objects.
		assertEquals(4, aRadar.getObjectsInRange().size());
	}

	/** a tap on an object opens its detail page */
	@Test
	public void tapOpensTheDetailPage() throws Exception {
		ARViewWithRadarActivity aActivity = start(true);
		((SeekBar) aActivity.findViewById(R.id.seekBarMaxDistance)).setProgress(100);
		GeoObject aSpaceCenter = object(fragment(aActivity).getWorld(), "Kennedy Space Center Visitor Complex");
		View aView = fragment(aActivity).getCameraView();
		// The tap goes at the object's screen x and the view's vertical middle. A down and an up
		// at the same point, 50 ms apart, make one tap.
		float aX = fragment(aActivity).getCameraView().getScreenX(aSpaceCenter);
		long aNow = SystemClock.uptimeMillis();
		aView.dispatchTouchEvent(MotionEvent.obtain(aNow, aNow, MotionEvent.ACTION_DOWN, aX, aView.getHeight() / 2f, 0));
		aView.dispatchTouchEvent(MotionEvent.obtain(aNow, aNow + 50, MotionEvent.ACTION_UP, aX, aView.getHeight() / 2f, 0));
		// The tap must start TravelDetailActivity with the tapped object's item.
		Intent aDetail = shadowOf(aActivity).getNextStartedActivity();
		assertEquals(TravelDetailActivity.class.getName(), aDetail.getComponent().getClassName());
		assertEquals("Kennedy Space Center Visitor Complex", ((TravelItem) aDetail.getSerializableExtra("tlc.travelitem")).getHeadline());
	}

	/** the last known location is used when the user picks it */
	@Test
	public void lastKnownLocationIsUsed() throws Exception {
		Location aKeyWest = new Location(LocationManager.GPS_PROVIDER);
		aKeyWest.setLatitude(24.5551);
		aKeyWest.setLongitude(-81.7800);
		LocationManager aManager = (LocationManager) RuntimeEnvironment.getApplication().getSystemService(Context.LOCATION_SERVICE);
		// The GPS provider's last known fix is set before start(false), which answers the dialog
		// with the real location.
		shadowOf(aManager).setLastKnownLocation(LocationManager.GPS_PROVIDER, aKeyWest);
		World aWorld = fragment(start(false)).getWorld();
		// The world is centred on that fix within 1e-6 degrees, and the Key West buoy is among the
		// nearest items.
		assertEquals(24.5551, aWorld.getLatitude(), 1e-6);
		assertEquals(-81.7800, aWorld.getLongitude(), 1e-6);
		assertTrue(headlines(aWorld.getBeyondarObjectList()).contains("Southernmost Point Buoy"));
	}

	/** without any location it says so and builds no world */
	@Test
	public void noLocationSaysSo() throws Exception {
		ARViewWithRadarActivity aActivity = start(false);
		// No fix was set, so the negative answer finds no location: a toast appears, no world is
		// built, and the filter button is hidden.
		assertEquals(aActivity.getString(R.string.ar_no_last_position), ShadowToast.getTextOfLatestToast());
		assertNull(fragment(aActivity).getWorld());
		assertEquals(View.GONE, aActivity.findViewById(R.id.btn_filter).getVisibility());
	}

	/** the photo button is hidden on a device without a camera, shown with one */
	@Test
	public void photoButtonFollowsTheCamera() throws Exception {
		// Without camera info the shadow reports no camera. Adding one entry makes a second start
		// show the button.
		assertEquals(View.GONE, start(true).findViewById(R.id.btn_photo).getVisibility());
		ShadowCamera.addCameraInfo(0, new Camera.CameraInfo());
		assertEquals(View.VISIBLE, start(true).findViewById(R.id.btn_photo).getVisibility());
	}

	/** the filter dialog hides a category's objects and turns the filter icon on */
	@Test
	public void filterHidesACategory() throws Exception {
		ARViewWithRadarActivity aActivity = start(true);
		aActivity.findViewById(R.id.btn_filter).performClick();
		android.app.Dialog aDialog = ShadowDialog.getLatestDialog();
		ListView aList = (ListView) aDialog.findViewById(R.id.dialog_listview);
		int aSights = -1;
		for (int i = 0; i < aList.getAdapter().getCount(); i++) {
			// Finds the row whose adapter item is the string "Sights"; the index stays -1 if there
			// is none.
			if ("Sights".equals(aList.getAdapter().getItem(i))) {
				aSights = i;
			}
		}
		aList.performItemClick(null, aSights, aSights);
		// The dialog's button applies the choice. The test expects Magic Kingdom to be in that
		// category and Blue Spring State Park not to be.
		aDialog.findViewById(R.id.dialog_button).performClick();
		Set<String> aShown = headlines(fragment(aActivity).getWorld().getBeyondarObjectList());
		assertFalse(aShown.contains("Magic Kingdom"));
		assertTrue(aShown.contains("Blue Spring State Park"));
	}

	/** the distance never drops while the seek bar moves up; its bands meet at 1, 10 and 30 km */
	@Test
	public void distanceGrowsWithTheSeekBar() throws Exception {
		ARViewWithRadarActivity aActivity = start(true);
		SeekBar aSeekBar = (SeekBar) aActivity.findViewById(R.id.seekBarMaxDistance);
		TextView aText = (TextView) aActivity.findViewById(R.id.textMaxDistance);
		float aLast = 0;
		// Walks every progress from 0 to 100. The label is parsed after removing "km", and
		// Float.parseFloat ignores the leading space.
		for (int aProgress = 0; aProgress <= 100; aProgress++) {
			aSeekBar.setProgress(aProgress);
			float aDistance = Float.parseFloat(aText.getText().toString().replace("km", ""));
			// The message names the progress and the distance where the value would have dropped.
			assertTrue(aProgress + ": " + aDistance, aDistance >= aLast);
			aLast = aDistance;
		}
	}

	/** a camera without auto focus takes the photo once and starts no focus run after it */
	@Test
	@Config(shadows = ShadowFixedFocusCamera.class)
	public void fixedFocusCameraTakesOnePhoto() throws Exception {
		// With this test's shadow, setParameters throws, so the camera can never be put into auto
		// focus mode.
		ShadowCamera.addCameraInfo(0, new Camera.CameraInfo());
		ARViewWithRadarActivity aActivity = start(true);
		Camera aCamera = pressPhoto(aActivity);
		// Pressing the button alone, with no focus callback, already raises the save question.
		assertEquals(aActivity.getString(R.string.save_picture), shadowOf(ShadowAlertDialog.getLatestAlertDialog()).getMessage());
		assertFalse(shadowOf(aCamera).hasRequestedAutoFocus());
	}

	/** back on the save question restarts the preview, as "no" does */
	@Test
	public void backOnThePhotoQuestionRestartsThePreview() throws Exception {
		ShadowCamera.addCameraInfo(0, new Camera.CameraInfo());
		Camera aCamera = photoQuestion(start(true));
		// Back cancels the save question, and the preview must then run again.
		ShadowAlertDialog.getLatestAlertDialog().onBackPressed();
		shadowOf(Looper.getMainLooper()).idle();
		assertTrue(shadowOf(aCamera).isPreviewing());
	}

	/** "yes" saves the photo under the whole name of the place straight ahead, also one with a slash;
	 *  with a file in the way of the folder, nothing is saved and the preview runs on */
	@Test
	public void photoIsSavedUnderThePlaceName() throws Exception {
		ShadowCamera.addCameraInfo(0, new Camera.CameraInfo());
		ARViewWithRadarActivity aActivity = start(true);
		World aWorld = fragment(aActivity).getWorld();
		TravelItemGeoObject aPlace = object(aWorld, "Magic Kingdom");
		aPlace.getTravelItem().setHeadline("Magic Kingdom / Walt Disney World");
		// the user stands just south of it, so it is straight ahead
		aWorld.setGeoPosition(aPlace.getLatitude() - 0.003, aPlace.getLongitude());
		// A plain file named image at the top of external storage is in the way of a folder of
		// that name. createNewFile returns true only if nothing was there yet.
		File aInTheWay = new File(Environment.getExternalStorageDirectory(), "image");
		assertTrue(aInTheWay.createNewFile());
		// On the first pass the blocking file exists, so nothing is saved and only the running
		// preview is checked. The file is then deleted, and the second pass saves.
		for (int i = 0; i < 2; i++) {
			Camera aCamera = photoQuestion(aActivity);
			ShadowAlertDialog.getLatestAlertDialog().getButton(AlertDialog.BUTTON_POSITIVE).performClick();
			shadowOf(Looper.getMainLooper()).idle();
			assertTrue(shadowOf(aCamera).isPreviewing());
			// On the second pass the file is already gone, and delete just returns false.
			aInTheWay.delete();
		}
		String[] aSaved = Environment.getExternalStoragePublicDirectory(Environment.DIRECTORY_PICTURES).list();
		// Exactly one picture remains, from the second pass, so the first pass left nothing
		// behind.
		assertEquals(1, aSaved.length);
		// The slash in the headline becomes a hyphen, and an underscore follows the whole name.
		assertTrue(aSaved[0], aSaved[0].startsWith("Magic Kingdom - Walt Disney World_"));
	}

	/** the older data source builds its markers anew on every call: none of the call before stays */
	@Test
	public void olderDataSourceBuildsItsMarkersAnew() throws Exception {
		ARViewWithRadarActivity aActivity = start(true);
		List<TravelItem> aItems = new ArrayList<TravelItem>();
		for (String aFile : new String[] { "beaches.tlc", "parks.tlc", "sights.tlc" }) {
			aItems.addAll(TravelContentRepository.readContent(aActivity, aFile).getTravelItems());
		}
		// The older data source is fed the items of the three content files together with the
		// activity's resources.
		LocalDataSourceOrginal aSource = new LocalDataSourceOrginal(aActivity.getResources(), aItems, aActivity);
		// getMarkers is called twice. The first list's first marker must not appear in the second
		// list, so each call builds new objects.
		GeoObject aFirst = aSource.getMarkers().get(0);
		assertFalse(aSource.getMarkers().contains(aFirst));
	}
}
