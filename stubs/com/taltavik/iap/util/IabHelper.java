package com.taltavik.iap.util;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;

import org.json.JSONException;

import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;

/**
 * Stand-in for the in-app billing client that talks to the store's billing service; billing isn't
 * rebuilt. It answers unpaid: set-up succeeds, an inventory holds the details of the products
 * asked for and only the purchases that the store holds, a purchase flow ends with no purchase
 * and a failure result (billing unavailable, or already owned), and consume finds only what the
 * store holds. The store holds nothing unless a test's own call puts a purchase in
 * BillingService.owned, or a test opens the store (BillingService.open): then a purchase flow
 * starts the buy screen (ACTION_BUY) for result, and the test answers it as the player would, with
 * the purchase's JSON in the extra INAPP_PURCHASE_DATA, or cancels it.
 */
public class IabHelper {

	// The billing service's response codes.
	public static final int BILLING_RESPONSE_RESULT_OK = 0;
	public static final int BILLING_RESPONSE_RESULT_USER_CANCELED = 1;
	public static final int BILLING_RESPONSE_RESULT_BILLING_UNAVAILABLE = 3;
	public static final int BILLING_RESPONSE_RESULT_ERROR = 6;
	public static final int BILLING_RESPONSE_RESULT_ITEM_ALREADY_OWNED = 7;
	public static final int BILLING_RESPONSE_RESULT_ITEM_NOT_OWNED = 8;

	public static final String ACTION_BUY = "com.taltavik.iap.util.BUY";

	public interface OnIabSetupFinishedListener {
		void onIabSetupFinished(IabResult result);
	}

	public interface OnIabPurchaseFinishedListener {
		void onIabPurchaseFinished(IabResult result, Purchase info);
	}

	/** The store's side: the purchases it holds, by token. */
	public static class BillingService {

		public static final List<Purchase> owned = new CopyOnWriteArrayList<Purchase>();
		/** Whether the store sells: only a test sets it. */
		public static volatile boolean open;

		public int consumePurchase(int apiVersion, String packageName, String purchaseToken) {
			for (Purchase p : owned) {
				if (p.getToken().equals(purchaseToken)) {
					owned.remove(p);
					return BILLING_RESPONSE_RESULT_OK;
				}
			}
			return BILLING_RESPONSE_RESULT_ITEM_NOT_OWNED;
		}

		static Purchase find(String sku) {
			for (Purchase p : owned) {
				if (p.getSku().equals(sku))
					return p;
			}
			return null;
		}
	}

	public BillingService mService;
	private boolean debugLogging;
	private OnIabPurchaseFinishedListener purchaseListener;
	private int purchaseRequestCode;

	public IabHelper(Context context, String base64PublicKey) {
	}

	public void startSetup(OnIabSetupFinishedListener listener) {
		mService = new BillingService();
		listener.onIabSetupFinished(new IabResult(BILLING_RESPONSE_RESULT_OK, "Setup successful."));
	}

	public void enableDebugLogging(boolean enable) {
		debugLogging = enable;
	}

	public Inventory queryInventory(boolean querySkuDetails, List<String> moreSkus) {
		Inventory inventory = new Inventory();
		for (Purchase p : BillingService.owned)
			inventory.purchases.put(p.getSku(), p);
		if (querySkuDetails && moreSkus != null) {
			for (String sku : moreSkus)
				inventory.skuDetails.put(sku, new SkuDetails(sku));
		}
		return inventory;
	}

	public void launchPurchaseFlow(final Activity activity, String sku, String itemType, final int requestCode,
			OnIabPurchaseFinishedListener listener, String extraData) {
		if (BillingService.open && BillingService.find(sku) == null) {
			// A second flow replaces the first's listener, unlike the billing client, which throws
			// while another operation is in progress.
			purchaseListener = listener;
			purchaseRequestCode = requestCode;
			final Intent buy = new Intent(ACTION_BUY).putExtra("productId", sku);
			activity.runOnUiThread(new Runnable() {
				public void run() {
					activity.startActivityForResult(buy, requestCode);
				}
			});
			return;
		}
		IabResult result = BillingService.find(sku) != null
				? new IabResult(BILLING_RESPONSE_RESULT_ITEM_ALREADY_OWNED, "Item already owned.")
				: new IabResult(BILLING_RESPONSE_RESULT_BILLING_UNAVAILABLE, "Billing unavailable.");
		if (debugLogging)
			System.out.println("IabHelper: purchase of " + sku + ": " + result);
		listener.onIabPurchaseFinished(result, null);
	}

	/** The buy screen's result ends the purchase flow that started it; other results aren't this helper's. */
	public boolean handleActivityResult(int requestCode, int resultCode, Intent data) {
		OnIabPurchaseFinishedListener listener = purchaseListener;
		if (listener == null || requestCode != purchaseRequestCode)
			return false;
		purchaseListener = null;
		String json = data == null ? null : data.getStringExtra("INAPP_PURCHASE_DATA");
		// Missing data counts as a cancel here; the billing client reports a bad response instead.
		if (resultCode != Activity.RESULT_OK || json == null) {
			listener.onIabPurchaseFinished(new IabResult(BILLING_RESPONSE_RESULT_USER_CANCELED, "User canceled."), null);
			return true;
		}
		// No signature check: the JSON alone makes the purchase, unlike the billing client, which
		// verifies it against the public key.
		try {
			Purchase purchase = new Purchase(json);
			BillingService.owned.add(purchase);
			listener.onIabPurchaseFinished(new IabResult(BILLING_RESPONSE_RESULT_OK, "Success."), purchase);
		} catch (JSONException e) {
			listener.onIabPurchaseFinished(new IabResult(BILLING_RESPONSE_RESULT_ERROR, "Bad purchase data."), null);
		}
		return true;
	}

	public void dispose() {
		mService = null;
	}
}
