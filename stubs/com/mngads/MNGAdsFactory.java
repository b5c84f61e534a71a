// Stand-in for the MNG ads SDK (com.mngads.MNGAdsFactory): plain, shows no ads; its interstitial is a plain full-screen text.
package com.mngads;

import android.app.Activity;
import android.app.Dialog;
import android.content.Context;
import android.view.Gravity;
import android.view.View;
import android.widget.TextView;

public class MNGAdsFactory {

	private final Activity mActivity;

	public static void initialize(Context pContext, String pAppId) {
	}

	public MNGAdsFactory(Activity pActivity) {
		mActivity = pActivity;
	}

	/**
	 * Shows the interstitial at once: a full-screen dialog reading "Advertisement", closed by a tap.
	 */
	public void loadInterstitial() {
		final Dialog aDialog = new Dialog(mActivity, android.R.style.Theme_Black_NoTitleBar_Fullscreen);
		TextView aTextView = new TextView(mActivity);
		aTextView.setText("Advertisement");
		aTextView.setGravity(Gravity.CENTER);
		aTextView.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View pView) {
				aDialog.dismiss();
			}
		});
		aDialog.setContentView(aTextView);
		aDialog.show();
	}
}
