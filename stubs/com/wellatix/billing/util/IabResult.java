// Stand-in for the in-app billing result (com.wellatix.billing.util.IabResult, IAB v3 sample).
package com.wellatix.billing.util;

public class IabResult {

	private final int mResponse;
	private final String mMessage;

	/**
	 * Keeps the message unchanged, unlike the IAB v3 sample, which appends the response's
	 * description.
	 */
	IabResult(int pResponse, String pMessage) {
		mResponse = pResponse;
		mMessage = pMessage;
	}

	public boolean isSuccess() {
		return mResponse == IabHelper.BILLING_RESPONSE_RESULT_OK;
	}

	public boolean isFailure() {
		return !isSuccess();
	}

	@Override
	public String toString() {
		return "IabResult: " + mMessage + " (response " + mResponse + ")";
	}
}
