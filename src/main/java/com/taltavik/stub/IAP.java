package com.taltavik.stub;

import com.taltavik.platform.GameGDX;
import com.taltavik.platform.PlatformUtilities;

/**
 * The game's side of the in-app purchases: each call is handed on to the platform.
 */
public class IAP {

	public static PlatformUtilities.IAPPurchase purchaseProduct(String productId, String payload) {
		// payload reaches the platform as its clientId. On a desktop the answer is always null.
		return GameGDX.instance.platformUtilities.purchaseProduct(productId, payload);
	}

	public static int getReponseCode() {
		return GameGDX.instance.platformUtilities.getReponseCode();
	}
}
