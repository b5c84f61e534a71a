/*
 * Robolectric tests of the feedback and recommend forms against the local GuideServer.
 * enterAddress and send drive a form like a user, by clicking views and dialog buttons and then
 * idling or waiting until the dialogs settle. send returns the text of the dialog that replaces
 * the progress dialog. Tests that post start the server themselves, and the @After hook stops it
 * after every test.
 */
package com.wellatix.android.guide;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.ProgressDialog;
import android.content.Intent;
import android.net.Uri;
import android.provider.MediaStore;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.TextView;

import com.wellatix.android.guide.dialogs.Recommend_Dialog;
import com.wellatix.android.guide.tlc.DisplayController;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowLooper;
import org.robolectric.shadows.ShadowToast;

import java.io.File;
import java.nio.file.Files;
import java.nio.file.StandardCopyOption;
import java.util.Arrays;

import localserver.GuideServer;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

@RunWith(RobolectricTestRunner.class)
public class FeedbackActivityTest {

	@After
	public void stopServer() {
		// Runs after every test, including those that never start the server.
		GuideServer.stop();
	}

	/** types an address into the form's address dialog and confirms it */
	private static void enterAddress(Activity pForm, int pButton, String pAddress) {
		pForm.findViewById(pButton).performClick();
		// The address dialog is the newest alert dialog, and its view is the text field.
		AlertDialog aDialog = ShadowAlertDialog.getLatestAlertDialog();
		((EditText) shadowOf(aDialog).getView()).setText(pAddress);
		aDialog.getButton(AlertDialog.BUTTON_POSITIVE).performClick();
		// Runs the work the confirm click posted, so a toast or a reopened dialog exists before
		// the caller asserts.
		ShadowLooper.idleMainLooper();
	}

	/** sends the form and returns the message of the answer dialog */
	private static String send(Activity pForm) throws Exception {
		pForm.findViewById(R.id.send).performClick();
		// The progress dialog is shown first and the answer dialog replaces it as the latest.
		// Waiting until the latest dialog is no longer a ProgressDialog therefore waits for the
		// server's reply.
		ServiceItems.await(() -> !(ShadowAlertDialog.getLatestAlertDialog() instanceof ProgressDialog));
		return shadowOf(ShadowAlertDialog.getLatestAlertDialog()).getMessage().toString();
	}

	/** feedback with a picked picture is posted; the server stores both and the form shows its OK */
	@Test
	public void feedbackIsSentAndStored() throws Exception {
		GuideServer.start();
		// The folder where the server stores this form's submissions, read after sending.
		File aSubmissions = ServiceItems.submissions("feedback");
		Intent aIntent = DisplayController.handle(RuntimeEnvironment.getApplication(), ServiceItems.item("menu_screen_feedback"));
		FeedbackActivity aForm = Robolectric.buildActivity(FeedbackActivity.class, aIntent).setup().get();
		enterAddress(aForm, R.id.mailfrom_edit, "tom.reed@example.com");
		assertEquals("tom.reed@example.com", ((TextView) aForm.findViewById(R.id.mailfrom_text)).getText().toString());

		aForm.findViewById(R.id.picture_choose).performClick();
		Intent aPick = shadowOf(aForm).getNextStartedActivityForResult().intent;
		// The picker result needs a file Uri, so the server's image is copied to a temporary file
		// that the result points at.
		File aPhoto = File.createTempFile("photo", ".jpg");
		Files.copy(new File(GuideServer.DATA_DIR, "images/everglades.jpg").toPath(), aPhoto.toPath(), StandardCopyOption.REPLACE_EXISTING);
		// Delivers the picked picture to the form as the picker's OK result.
		shadowOf(aForm).receiveResult(aPick, Activity.RESULT_OK, new Intent().setData(Uri.fromFile(aPhoto)));
		// Tapping the thumbnail must open the viewer with the picture loaded.
		aForm.findViewById(R.id.contentdetailimagemyguide).performClick();
		Intent aView = shadowOf(aForm).getNextStartedActivity();
		ImpressionViewActivity aPicture = Robolectric.buildActivity(ImpressionViewActivity.class, aView).setup().get();
		assertNotNull(((ImageView) aPicture.findViewById(R.id.impressionview)).getDrawable());

		assertEquals(aForm.getString(R.string.send_email_ok), send(aForm));
		File[] aStored = aSubmissions.listFiles();
		// listFiles gives no fixed order. Sorting by path makes the order stable, and the
		// picture's name sorts before the JSON file.
		Arrays.sort(aStored);
		assertEquals(2, aStored.length);
		assertTrue(aStored[0].getName().endsWith(".jpg"));
		String aJson = new String(Files.readAllBytes(aStored[1].toPath()), "UTF-8");
		// The stored JSON must carry the sender's address and the form's default feedback text.
		assertTrue(aJson.contains("tom.reed@example.com") && aJson.contains(aForm.getString(R.string.send_email_feedback_text)));
	}

	/** the feedback and recommend forms' picture pickers list the photos on shared storage */
	@Test
	public void picturePickersListTheUsersPhotos() throws Exception {
		for (String aType : new String[] {"menu_screen_feedback", "menu_screen_recommend"}) {
			Activity aForm = Screens.start(DisplayController.handle(RuntimeEnvironment.getApplication(), ServiceItems.item(aType)));
			aForm.findViewById(R.id.picture_choose).performClick();
			// Both forms must open the system picker on shared-storage images.
			assertEquals(MediaStore.Images.Media.EXTERNAL_CONTENT_URI, shadowOf(aForm).getNextStartedActivityForResult().intent.getData());
		}
	}

	/** an invalid address shows the error and asks again */
	@Test
	public void invalidAddressShowsTheError() throws Exception {
		Intent aIntent = DisplayController.handle(RuntimeEnvironment.getApplication(), ServiceItems.item("menu_screen_feedback"));
		FeedbackActivity aForm = Robolectric.buildActivity(FeedbackActivity.class, aIntent).setup().get();
		// An address without a domain part.
		enterAddress(aForm, R.id.mailfrom_edit, "tom.reed@");

		assertEquals(aForm.getString(R.string.my_guide_send_email_error), ShadowToast.getTextOfLatestToast());
		// The latest dialog is the address dialog again, still holding what was typed.
		assertEquals("tom.reed@", ((EditText) shadowOf(ShadowAlertDialog.getLatestAlertDialog()).getView()).getText().toString());
	}

	/** tablet recommend dialog: a message emptied in the text editor is refused with the server's message */
	@Test
	@Config(qualifiers = "sw720dp-land")
	public void emptyRecommendMessageGetsTheServersAnswer() throws Exception {
		GuideServer.start();
		Intent aIntent = DisplayController.handle(RuntimeEnvironment.getApplication(), ServiceItems.item("menu_screen_recommend"));
		// The tablet qualifier makes the recommend entry open Recommend_Dialog instead of the
		// phone form.
		assertEquals(Recommend_Dialog.class.getName(), aIntent.getComponent().getClassName());
		Recommend_Dialog aForm = Robolectric.buildActivity(Recommend_Dialog.class, aIntent).setup().get();
		enterAddress(aForm, R.id.mailfrom_edit, "tom.reed@example.com");
		enterAddress(aForm, R.id.mailto_edit, "jane.reed@example.com");

		aForm.findViewById(R.id.message_edit).performClick();
		Intent aEdit = shadowOf(aForm).getNextStartedActivityForResult().intent;
		// The editor is built from the intent the form started for a result, and its answer is
		// handed back below.
		GetTextActivity aEditor = Robolectric.buildActivity(GetTextActivity.class, aEdit).setup().get();
		EditText aText = (EditText) aEditor.findViewById(R.id.get_text_edit);
		assertEquals(aForm.getString(R.string.message_recommend_default), aText.getText().toString());
		// A single space, so the message is blank but not empty text. The form still sends it, and
		// the answer comes from the server.
		aText.setText(" ");
		aEditor.findViewById(R.id.get_text_ok).performClick();
		// Passes the editor's own result code and intent back, as the system would when the editor
		// finishes.
		shadowOf(aForm).receiveResult(aEdit, shadowOf(aEditor).getResultCode(), shadowOf(aEditor).getResultIntent());

		assertEquals("The message is empty.", send(aForm));
	}
}
