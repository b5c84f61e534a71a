// Stand-in for in-app billing sku details (com.wellatix.billing.util.SkuDetails, IAB v3 sample).
package com.wellatix.billing.util;

public class SkuDetails {

	private final String mPrice;

	SkuDetails(String pPrice) {
		mPrice = pPrice;
	}

	public String getPrice() {
		return mPrice;
	}
}
