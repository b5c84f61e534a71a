/*
 * Hosts only a rate-the-app dialog and has no layout of its own. Whatever closes the dialog,
 * either button or back, fires onDismiss, which finishes the activity.
 */
package com.wellatix.android.guide;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;

/**
 * Asks the user to rate the app; yes opens this app's page in the store, no just closes.
 */
public class RateThisApp extends Activity implements DialogInterface.OnClickListener, DialogInterface.OnDismissListener {

	@Override
	public void onCreate(Bundle pSavedInstanceState) {
		super.onCreate(pSavedInstanceState);

		AlertDialog.Builder aBuilder = new AlertDialog.Builder(this);
		aBuilder.setTitle(R.string.rate_title);
		aBuilder.setMessage(R.string.rate_message);
		aBuilder.setPositiveButton(R.string.dialog_yes, this);
		aBuilder.setNegativeButton(R.string.dialog_no, this);
		AlertDialog aDialog = aBuilder.create();
		aDialog.setOnDismissListener(this);
		aDialog.show();
	}

	@Override
	public void onClick(DialogInterface pDialog, int pWhich) {
		if (pWhich == DialogInterface.BUTTON_POSITIVE) {
			Intent aIntent = new Intent(Intent.ACTION_VIEW);
			// The market: scheme with this app's package name opens its store page. The no button
			// needs no handling here, because the dismiss closes the screen.
			aIntent.setData(Uri.parse("market://details?id=" + getPackageName()));
			startActivity(aIntent);
		}
	}

	@Override
	public void onDismiss(DialogInterface pDialog) {
		finish();
	}
}
