/*
 * Reads the two optional extras, puts the reload message into the splash text and shows a toast
 * for a network problem. It then posts the hand-over to the start screen, so the hand-over runs
 * only after onCreate has returned. The splash finishes itself, so Back never comes back to it.
 */
package com.wellatix.android.guide;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.widget.TextView;
import android.widget.Toast;

import com.wellatix.android.guide.helper.MenuHelper;

/**
 * The launcher: shows the splash and opens the start screen. Extras: "Reload" (a message, after a
 * purchase or a guide switch) restarts into the start screen on top of a cleared stack;
 * "Internet" (a network problem while loading content) shows the problem before going on.
 */
public class SplashActivity extends Activity {

	@Override
	protected void onCreate(Bundle pSavedInstanceState) {
		super.onCreate(pSavedInstanceState);
		setContentView(R.layout.splash);

		// Final so that the posted runnable can read it; null means a normal launch with no
		// message.
		final String aReload = getIntent().getStringExtra("Reload");
		if (aReload != null) {
			((TextView) findViewById(R.id.splash_text)).setText(aReload);
		}
		if (getIntent().getStringExtra("Internet") != null) {
			Toast.makeText(this, R.string.internet_problem, Toast.LENGTH_LONG).show();
		}

		new Handler().post(new Runnable() {
			@Override
			public void run() {
				Intent aIntent = new Intent(SplashActivity.this, MenuHelper.getStartActivity(SplashActivity.this));
				if (aReload != null) {
					// Clears the screens above an existing start screen and starts it as a new
					// task, so no screen from before the reload stays under it.
					aIntent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP | Intent.FLAG_ACTIVITY_NEW_TASK);
				}
				startActivity(aIntent);
				finish();
			}
		});
	}
}
