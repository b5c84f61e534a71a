// Stand-in for an in-app billing purchase (com.wellatix.billing.util.Purchase, IAB v3 sample).
package com.wellatix.billing.util;

public class Purchase {

	private final String mDeveloperPayload;

	/**
	 * Takes only the payload, where the sample's constructor parses purchase JSON and a signature.
	 */
	Purchase(String pDeveloperPayload) {
		mDeveloperPayload = pDeveloperPayload;
	}

	public String getDeveloperPayload() {
		return mDeveloperPayload;
	}
}
