// Stand-in for the in-app billing helper (com.wellatix.billing.util.IabHelper, IAB v3 sample): answers unpaid.
package com.wellatix.billing.util;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.os.Handler;
import android.os.Looper;

import java.util.Arrays;
import java.util.Collections;
import java.util.List;

/**
 * Talks to no store and checks no key. Setup and the inventory query succeed, the inventory owns
 * only the skus a test set with {@link #setOwnedSkus}, and a purchase flow ends as a failure for
 * every other sku. Listeners are called on the main looper, as the real helper does.
 */
public class IabHelper {

	static final int BILLING_RESPONSE_RESULT_OK = 0;
	static final int IABHELPER_USER_CANCELLED = -1005;

	private static List<String> sOwnedSkus = Collections.emptyList();

	private final Handler mHandler = new Handler(Looper.getMainLooper());

	public interface OnIabSetupFinishedListener {
		void onIabSetupFinished(IabResult result);
	}

	public interface QueryInventoryFinishedListener {
		void onQueryInventoryFinished(IabResult result, Inventory inv);
	}

	public interface OnIabPurchaseFinishedListener {
		void onIabPurchaseFinished(IabResult result, Purchase info);
	}

	/** Test hook: the skus the user owns from now on (none by default; no arguments resets). */
	public static void setOwnedSkus(String... pSkus) {
		sOwnedSkus = Arrays.asList(pSkus);
	}

	public IabHelper(Context pContext, String pBase64PublicKey) {
	}

	public void startSetup(final OnIabSetupFinishedListener pListener) {
		mHandler.post(new Runnable() {
			public void run() {
				pListener.onIabSetupFinished(new IabResult(BILLING_RESPONSE_RESULT_OK, "Setup successful."));
			}
		});
	}

	/** No sku details exist here, whatever pQuerySkuDetails asks for. */
	public void queryInventoryAsync(boolean pQuerySkuDetails, final QueryInventoryFinishedListener pListener) {
		// Needs no startSetup first, unlike the real helper, which throws IllegalStateException
		// when setup has not finished or the helper was disposed.
		final Inventory aInventory = new Inventory();
		for (String aSku : sOwnedSkus) {
			aInventory.addPurchase(aSku, new Purchase(""));
		}
		mHandler.post(new Runnable() {
			public void run() {
				pListener.onQueryInventoryFinished(new IabResult(BILLING_RESPONSE_RESULT_OK, "Inventory refresh successful."), aInventory);
			}
		});
	}

	public void launchPurchaseFlow(Activity pActivity, final String pSku, int pRequestCode,
			final OnIabPurchaseFinishedListener pListener, final String pExtraData) {
		mHandler.post(new Runnable() {
			public void run() {
				if (sOwnedSkus.contains(pSku)) {
					pListener.onIabPurchaseFinished(new IabResult(BILLING_RESPONSE_RESULT_OK, "Success"), new Purchase(pExtraData));
				} else {
					pListener.onIabPurchaseFinished(new IabResult(IABHELPER_USER_CANCELLED, "User did not pay."), null);
				}
			}
		});
	}

	/** No purchase flow runs through an activity here, so no result is ever ours. */
	public boolean handleActivityResult(int pRequestCode, int pResultCode, Intent pData) {
		return false;
	}

	/** Holds no service connection, so there is nothing to release. */
	public void dispose() {
	}
}
