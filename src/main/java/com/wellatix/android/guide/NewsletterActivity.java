/*
 * Signs an e-mail address up for the newsletter. onCreate fills the screen from the passed item
 * and wires the send button. onClick checks the address and, if it passes, disables the button and
 * calls send on a worker thread; the text that send returns is put on screen on the UI thread,
 * where the button is enabled again. send builds a JSON object and posts it, and every failure
 * path ends in a text to show rather than an exception.
 */
package com.wellatix.android.guide;

import android.app.Activity;
import android.os.Bundle;
import android.util.Log;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.TextView;
import android.widget.Toast;

import com.wellatix.android.guide.gttg.TTG_App;
import com.wellatix.android.guide.helper.MultipartUtility;
import com.wellatix.android.guide.tlc.TravelItem;

import org.json.JSONException;
import org.json.JSONObject;

import java.io.IOException;
import java.util.regex.Pattern;

/**
 * Newsletter sign-up (extra "tlc.travelitem": headline and text of the screen). The e-mail address
 * is checked as the feedback form checks it and posted as form field "data" to newsletter_url;
 * the server's answer is shown under the button.
 */
public class NewsletterActivity extends Activity implements View.OnClickListener {

	/** the address check of FeedbackActivity.checkEmail */
	private static final Pattern EMAIL_PATTERN = Pattern.compile("^([a-zA-Z0-9_.-])+@([a-zA-Z0-9_.-])+\\.([a-zA-Z])+([a-zA-Z])+");

	/**
	 * Looked up once in onCreate, then used by onClick and by the worker's UI callback.
	 */
	private EditText mMailEdit;
	private Button mSendButton;
	private TextView mAnswerView;

	@Override
	public void onCreate(Bundle pSavedInstanceState) {
		super.onCreate(pSavedInstanceState);
		setContentView(R.layout.newsletter);

		TravelItem aTravelItem = (TravelItem) getIntent().getSerializableExtra(BundleId.TLC_ITEM);
		setTitle(aTravelItem.getHeadline());
		((TextView) findViewById(R.id.newsletter_text)).setText(aTravelItem.getDescription());

		mMailEdit = (EditText) findViewById(R.id.newsletter_mail);
		mAnswerView = (TextView) findViewById(R.id.newsletter_answer);
		mSendButton = (Button) findViewById(R.id.newsletter_send);
		mSendButton.setOnClickListener(this);
	}

	@Override
	public void onClick(View pView) {
		final String aMail = mMailEdit.getText().toString().trim();
		if (!EMAIL_PATTERN.matcher(aMail).matches()) {
			Toast.makeText(this, R.string.my_guide_send_email_error, Toast.LENGTH_LONG).show();
			return;
		}
		// Disabling the button keeps a second tap from starting a second request while one runs.
		mSendButton.setEnabled(false);
		mAnswerView.setText(R.string.newsletter_sending);
		// Android does not allow network calls on the main thread, so the post runs on this named
		// thread.
		new Thread(new Runnable() {
			public void run() {
				final String aAnswer = send(aMail);
				// Views may only be changed on the UI thread, so the answer is handed back there.
				runOnUiThread(new Runnable() {
					public void run() {
						mAnswerView.setText(aAnswer);
						mSendButton.setEnabled(true);
					}
				});
			}
		}, "newsletter").start();
	}

	/**
	 * posts the address; runs on a worker thread
	 *
	 * @return the text to show: newsletter_ok, the server's message of a status 400, else error_occurred
	 */
	private String send(String pMail) {
		try {
			JSONObject aData = new JSONObject();
			aData.put("mail", pMail);
			aData.put("lang", TTG_App.getLanguage());
			aData.put("contentcode", TTG_App.loadProp(this, TTG_App.PROP_CONTENTCODE));
			aData.put("pid", getString(R.string.app_partner_id));
			aData.put("platform", "android");

			MultipartUtility aMultipart = new MultipartUtility(getString(R.string.newsletter_url), "UTF-8");
			aMultipart.addFormField("data", aData.toString());
			// The answer must be a JSON object whose "tm_response" object holds an int "status".
			// Anything else throws JSONException and ends in error_occurred.
			JSONObject aResponse = new JSONObject(aMultipart.finish()).getJSONObject("tm_response");
			// A status of 200 means signed up, and a 400 with a non-null message shows that
			// message. Any other status, or a 400 without a message, falls through to
			// error_occurred.
			if (aResponse.getInt("status") == 200) {
				return getString(R.string.newsletter_ok);
			} else if (aResponse.getInt("status") == 400 && !aResponse.isNull("message")) {
				return aResponse.getString("message");
			}
		} catch (IOException e) {
			// A failed connection and a malformed answer are logged apart, but the user sees the
			// same error text for both.
			Log.e(NewsletterActivity.class.getName(), "newsletter not sent", e);
		} catch (JSONException e) {
			Log.e(NewsletterActivity.class.getName(), "unexpected newsletter answer", e);
		}
		return getString(R.string.error_occurred);
	}
}
