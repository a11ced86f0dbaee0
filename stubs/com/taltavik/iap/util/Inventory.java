package com.taltavik.iap.util;

import java.util.HashMap;
import java.util.Map;

/**
 * Stand-in for the billing client's Inventory (see IabHelper): product details and purchases, by
 * product id.
 */
public class Inventory {

	final Map<String, SkuDetails> skuDetails = new HashMap<String, SkuDetails>();
	final Map<String, Purchase> purchases = new HashMap<String, Purchase>();

	public SkuDetails getSkuDetails(String sku) {
		return skuDetails.get(sku);
	}

	public Purchase getPurchase(String sku) {
		return purchases.get(sku);
	}
}
