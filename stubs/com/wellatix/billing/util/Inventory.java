// Stand-in for the in-app billing inventory (com.wellatix.billing.util.Inventory, IAB v3 sample).
package com.wellatix.billing.util;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class Inventory {

	private final Map<String, Purchase> mPurchases = new HashMap<String, Purchase>();

	void addPurchase(String pSku, Purchase pPurchase) {
		mPurchases.put(pSku, pPurchase);
	}

	public List<String> getAllOwnedSkus() {
		return new ArrayList<String>(mPurchases.keySet());
	}

	/** null when the sku is not owned. */
	public Purchase getPurchase(String pSku) {
		return mPurchases.get(pSku);
	}

	/** null: the stand-in knows no store prices. */
	public SkuDetails getSkuDetails(String pSku) {
		return null;
	}
}
