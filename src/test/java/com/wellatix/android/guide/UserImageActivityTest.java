/*
 * Drives the "My pictures" screen end to end under Robolectric. The menu entry is routed to an
 * intent, and one picture arrives from a gallery pick and one from a camera capture. After a
 * recreation the test checks the list, the stored thumbnail and the share intent. No camera runs
 * on the host, so the test writes the JPEG itself, at the output name the activity asked for,
 * inside the guide folder named after the current content code.
 */
package com.wellatix.android.guide;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.net.Uri;
import android.provider.MediaStore;
import android.widget.EditText;
import android.widget.ListView;

import com.wellatix.android.guide.gttg.TTG_App;
import com.wellatix.android.guide.tlc.DisplayController;
import com.wellatix.android.guide.tlc.TravelItem;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;

import java.io.File;
import java.io.FileOutputStream;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

@RunWith(RobolectricTestRunner.class)
public class UserImageActivityTest {

	/** pictures from the gallery and the camera are kept with their texts and shared */
	@Test
	public void picturesAreKeptAndShared() throws Exception {
		Context aContext = RuntimeEnvironment.getApplication();
		// Built through DisplayController from the menu entry, as a tap on that menu would build
		// it, rather than by hand.
		Intent aIntent = DisplayController.handle(aContext, MyGuideListActivityTest.menuItem(aContext, "My pictures"));
		ActivityController<UserImageActivity> aController = Robolectric.buildActivity(UserImageActivity.class, aIntent).setup();
		UserImageActivity aActivity = aController.get();

		((EditText) aActivity.findViewById(R.id.user_image_text)).setText("Sunset at Key West");
		// The text typed before the gallery pick is expected to become that picture's headline,
		// which is row 0 below.
		aActivity.findViewById(R.id.user_image_gallery).performClick();
		Intent aPick = shadowOf(aActivity).getNextStartedActivityForResult().intent;
		assertEquals(Intent.ACTION_GET_CONTENT, aPick.getAction());
		File aPicked = new File(aContext.getCacheDir(), "picked.jpg");
		writeJpeg(aPicked);
		// The fake gallery result points at a real JPEG in the cache folder, so the activity has
		// real bytes to read.
		shadowOf(aActivity).receiveResult(aPick, Activity.RESULT_OK, new Intent().setData(Uri.fromFile(aPicked)));

		aActivity.findViewById(R.id.user_image_camera).performClick();
		Intent aCamera = shadowOf(aActivity).getNextStartedActivityForResult().intent;
		assertEquals(MediaStore.ACTION_IMAGE_CAPTURE, aCamera.getAction());
		Uri aOutput = aCamera.getParcelableExtra(MediaStore.EXTRA_OUTPUT);
		File aGuideDir = new File(aContext.getFilesDir(), TTG_App.loadProp(aContext, TTG_App.PROP_CONTENTCODE));
		// Only the last path segment of EXTRA_OUTPUT is used: the file is placed under that name
		// in the guide folder, where the activity is expected to find it.
		writeJpeg(new File(aGuideDir, aOutput.getLastPathSegment()));
		// The result carries no data, because the picture is already at the output address.
		shadowOf(aActivity).receiveResult(aCamera, Activity.RESULT_OK, null);

		// Recreating shows that the pictures and texts were stored and were not only held by the
		// old instance.
		aController.recreate();
		ListView aList = aController.get().getListView();
		assertEquals(3, aList.getAdapter().getCount());
		assertEquals("Sunset at Key West", ((TravelItem) aList.getAdapter().getItem(0)).getHeadline());
		// The camera picture got no text, so its headline is the untitled string.
		assertEquals(aController.get().getString(R.string.user_image_untitled), ((TravelItem) aList.getAdapter().getItem(1)).getHeadline());
		String aImage = ((TravelItem) aList.getAdapter().getItem(0)).getImage();
		// A thumbnail named tn_ plus the image name plus .jpg must sit beside the picture in the
		// guide folder.
		assertTrue(new File(aGuideDir, "tn_" + aImage + ".jpg").isFile());

		aList.performItemClick(null, 0, 0);
		Intent aChooser = shadowOf(aController.get()).getNextStartedActivity();
		Intent aSend = aChooser.getParcelableExtra(Intent.EXTRA_INTENT);
		assertEquals(Intent.ACTION_SEND, aSend.getAction());
		Uri aStream = aSend.getParcelableExtra(Intent.EXTRA_STREAM);
		assertEquals(aImage + ".jpg", aStream.getLastPathSegment());
		// read() returns -1 only at end of stream, so at least one byte must come back through the
		// content resolver for the shared URI.
		assertTrue(aContext.getContentResolver().openInputStream(aStream).read() >= 0);
	}

	/**
	 * Writes a blank 400 by 300 JPEG at quality 90. The parent folders are made first, since the
	 * guide folder may not exist yet.
	 */
	private static void writeJpeg(File pFile) throws Exception {
		pFile.getParentFile().mkdirs();
		FileOutputStream aOut = new FileOutputStream(pFile);
		Bitmap.createBitmap(400, 300, Bitmap.Config.ARGB_8888).compress(Bitmap.CompressFormat.JPEG, 90, aOut);
		aOut.close();
	}
}
