package com.taltavik.iap.util;

/**
 * Stand-in for the billing client's SkuDetails (see IabHelper). The stand-in has no store
 * listing, so a product's title is its id, and its price and description are empty.
 */
public class SkuDetails {

	private final String sku;

	SkuDetails(String sku) {
		this.sku = sku;
	}

	public String getSku() {
		return sku;
	}

	public String getTitle() {
		return sku;
	}

	public String getPrice() {
		return "";
	}

	public String getDescription() {
		return "";
	}
}
