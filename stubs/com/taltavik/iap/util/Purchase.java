/*
 * Parses the purchase JSON once and keeps the raw text; each getter reads one key, giving an empty
 * string or zero when the key is absent.
 */
package com.taltavik.iap.util;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * Stand-in for the billing client's Purchase (see IabHelper): a purchase as the store's JSON
 * describes it.
 */
public class Purchase {

	private final String originalJson;
	private final JSONObject json;

	public Purchase(String jsonPurchaseInfo) throws JSONException {
		originalJson = jsonPurchaseInfo;
		json = new JSONObject(jsonPurchaseInfo);
	}

	public String getOrderId() {
		return json.optString("orderId");
	}

	public String getSku() {
		return json.optString("productId");
	}

	public long getPurchaseTime() {
		return json.optLong("purchaseTime");
	}

	public int getPurchaseState() {
		return json.optInt("purchaseState");
	}

	public String getDeveloperPayload() {
		return json.optString("developerPayload");
	}

	public String getToken() {
		return json.optString("purchaseToken");
	}

	public String getOriginalJson() {
		return originalJson;
	}
}
