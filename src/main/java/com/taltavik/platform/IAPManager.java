/*
 * Runs an in-app purchase through IAP on a new thread. On a matching purchase, or an already-owned
 * response, it stores a flag in Storage, logs an analytics event and sets Game.disableAds.
 * isIAPDone reads that stored flag back, so the ad-free state survives restarts. Results are left
 * in static fields for other code to read, and getIAPStringResponse names IAP's latest response
 * code for logging.
 */
package com.taltavik.platform;

import com.taltavik.bikestunt.Game;
import com.taltavik.stub.AnalyticsManager;
import com.taltavik.stub.IAP;

/**
 * Manages the IAP of the product based on the platform
 */
public class IAPManager {
    public static final String ANALYTICS_LOG_EVENT = "IAP_REMOVE_ADS";
    public static final String IAP_REMOVE_ADS = "remove_ads";

    public static PlatformUtilities.IAPPurchase iapPurchase;
    public static PlatformUtilities.IAPProduct iapProduct;
    public static int IAPResponse = 0;

    /**
     * Set when the purchase thread has shown a message box for the result.
     */
    public static boolean IAP_SHOWN_BOX = false;

    // Runs the purchase of the product on a separate thread
    public static void purchaseProduct(final String productID, final String payload) {
        Debug.print("IAP request made : " + productID);

        // The catches cover only creating and starting the thread; anything thrown inside run is
        // not caught here.
        try {
            Thread t = new Thread(new Runnable() {
                public void run() {
                    iapPurchase = IAP.purchaseProduct(productID, payload);
                    IAPResponse = IAP.getReponseCode();

                    Debug.print("IAPManager 28 : " + getIAPStringResponse());
                    Debug.print(iapPurchase + "     " + productID);

                    // A purchase counts only if its product id matches the one requested; codes
                    // other than 103 and 105, such as a user cancel, change nothing.
                    if (iapPurchase != null && iapPurchase.productId.equals(productID))
                        removeAds();
                    else if (IAPResponse == 103) { // RESPONSE_NOT_CONSUMED
                        PlatformService.showMessageBox("Bike Stunts", "You have already purchased this product.");
                        IAP_SHOWN_BOX = true;
                        removeAds();
                    } else if (IAPResponse == 105) { // RESPONSE_FAILED
                        IAP_SHOWN_BOX = true;
                        PlatformService.showMessageBox("Bike Stunts", "Failed to complete your request.");
                    }
                }
            });

            t.start();
        } catch (Exception e) {
            e.printStackTrace();
        } catch (java.lang.Error e) {
            e.printStackTrace();
        }
    }

    // Stores the purchase and disables ads
    public static void removeAds() {
        Debug.print("Removing ads...");
        Storage.saveData("ADS_REMOVED", "TRUE");
        AnalyticsManager.logEvent(ANALYTICS_LOG_EVENT, null, false);
        Game.disableAds = true;
        // Resets the stored response so a later check does not see the old result.
        IAPResponse = 0;
    }

    // Checks if the user has made the IAP
    public static boolean isIAPDone() {
        String adsRemoved = Storage.readData("ADS_REMOVED");
        // A missing key is treated like any value other than "TRUE", so isIAPDone returns false.
        if (adsRemoved == null)
            adsRemoved = "";
        return adsRemoved.equals("TRUE");
    }

    // Name of the last IAP response code
    public static String getIAPStringResponse() {
        String response;

        // Reads IAP's current code again rather than the IAPResponse field, which removeAds may
        // have reset to 0.
        switch (IAP.getReponseCode()) {

            case 101: {
                response = "RESPONSE_OK";
                break;
            }

            case 102: {
                response = "RESPONSE_USER_CANCELLED";
                break;
            }


            case 103: {
                response = "RESPONSE_NOT_CONSUMED";
                break;
            }


            case 104: {
                response = "RESPONSE_NOT_OWNED";
                break;
            }

            case 105: {
                response = "RESPONSE_FAILED";
                break;
            }


            default: {
                response = "Unknown response : " + IAP.getReponseCode();
                break;
            }
        }

        return response;
    }
}
