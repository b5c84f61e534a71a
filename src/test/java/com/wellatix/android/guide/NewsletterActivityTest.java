/*
 * Tests the newsletter screen against the local guide server. A valid address is sent, and the
 * test waits until the send button is enabled again. It then checks the success text and that some
 * submission file contains the address. An invalid address only raises the error toast and leaves
 * the answer empty. The server is stopped after every test, including the one that never starts
 * it.
 */
package com.wellatix.android.guide;

import android.content.Intent;
import android.widget.EditText;
import android.widget.TextView;

import com.wellatix.android.guide.tlc.DisplayController;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowToast;

import java.io.File;
import java.nio.file.Files;

import localserver.GuideServer;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

@RunWith(RobolectricTestRunner.class)
public class NewsletterActivityTest {

	@After
	public void stopServer() {
		GuideServer.stop();
	}

	/**
	 * Builds the screen from the menu_screen_nl service item through DisplayController, as the
	 * menu would open it.
	 */
	private NewsletterActivity start() throws Exception {
		Intent aIntent = DisplayController.handle(RuntimeEnvironment.getApplication(), ServiceItems.item("menu_screen_nl"));
		return Robolectric.buildActivity(NewsletterActivity.class, aIntent).setup().get();
	}

	/** a valid address is posted; the server stores it and its answer is shown */
	@Test
	public void subscribesAndShowsTheAnswer() throws Exception {
		GuideServer.start();
		File aSubmissions = ServiceItems.submissions("newsletter");
		final NewsletterActivity aActivity = start();
		((EditText) aActivity.findViewById(R.id.newsletter_mail)).setText("anna.berg@example.org");
		aActivity.findViewById(R.id.newsletter_send).performClick();

		final TextView aAnswer = (TextView) aActivity.findViewById(R.id.newsletter_answer);
		// Sending runs off the main thread, and the test waits for the send button to be enabled
		// again before reading the answer.
		ServiceItems.await(() -> aActivity.findViewById(R.id.newsletter_send).isEnabled());
		assertEquals(aActivity.getString(R.string.newsletter_ok), aAnswer.getText().toString());
		boolean aStored = false;
		// Every submission file is read as UTF-8 and the results are ORed together, so a match in
		// any one file is enough.
		for (File aFile : aSubmissions.listFiles()) {
			aStored |= new String(Files.readAllBytes(aFile.toPath()), "UTF-8").contains("anna.berg@example.org");
		}
		assertTrue(aStored);
	}

	/** an invalid address shows the form's error and sends nothing */
	@Test
	public void invalidAddressShowsTheError() throws Exception {
		NewsletterActivity aActivity = start();
		((EditText) aActivity.findViewById(R.id.newsletter_mail)).setText("anna.berg@example");
		aActivity.findViewById(R.id.newsletter_send).performClick();

		// The rejection is shown only as a toast with the shared email error text. An empty answer
		// view shows that no request ever completed.
		assertEquals(aActivity.getString(R.string.my_guide_send_email_error), ShadowToast.getTextOfLatestToast());
		assertEquals("", ((TextView) aActivity.findViewById(R.id.newsletter_answer)).getText().toString());
	}
}
