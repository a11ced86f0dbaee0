/*
 * Wraps Google Play in-app billing through IabHelper behind blocking static calls. init reads the
 * public key from ExtensionManager.idsDictionary, starts the helper's setup and registers for
 * lifecycle events; the public calls wait in checkInitilization until the setup callback runs.
 * purchaseProduct launches the purchase flow and polls until onActivityResult, by way of the
 * helper, reaches onIabPurchaseFinished. responseCode keeps the last raw billing code, which
 * getIAPReponseCode maps to the RESPONSE_ constants.
 */
package com.taltavik.iap;

import android.app.Activity;
import android.content.Intent;

import com.taltavik.ExtensionManager;
import com.taltavik.LifeCycleEventListener;
import com.taltavik.iap.util.IabHelper;
import com.taltavik.iap.util.IabResult;
import com.taltavik.iap.util.Inventory;
import com.taltavik.iap.util.Purchase;
import com.taltavik.iap.util.SkuDetails;
import com.taltavik.platform.Debug;
import com.taltavik.utilities.Utility;

import java.util.ArrayList;
import java.util.List;

public class IAP implements LifeCycleEventListener, IabHelper.OnIabPurchaseFinishedListener
{
	private static IAP instance;
	private static IabHelper iapHelper;
	private static Activity activity;
	/**
	 * Set by the setup callback on success and failure alike; checkInitilization polls it.
	 */
	private static boolean isInitialized;
	private static boolean isPurchaseComplete;
	private static Purchase purchase;
	/**
	 * Raw billing code of the last purchase flow or consume; -1 while a purchase is pending.
	 */
	private static int responseCode;
	
	/**
	 * Values returned to callers in place of raw billing codes.
	 */
	public static final int RESPONSE_OK = 101, RESPONSE_USER_CANCELLED = 102, RESPONSE_NOT_CONSUMED = 103, RESPONSE_NOT_OWNED = 104, RESPONSE_FAILED = 105;

	private IAP() {}
	
	private static IAP getInstance()
	{
		if(instance == null)
		{
			instance = new IAP();
		}
		return instance;
	}
	
	public static void init() 
	{
		Debug.print("IAP init");
		isInitialized=false;
		try
		{
			// Without the key nothing is set up and no lifecycle listener is registered.
			if(ExtensionManager.idsDictionary.get("iap_publickey")==null)
			{
				Debug.print("iap_publickey NOT FOUND !!!");
			}
			else
			{
				Debug.print("init IAP");
				activity = (Activity) ExtensionManager.context;
				String base64EncodedPublicKey = (String) ExtensionManager.idsDictionary.get("iap_publickey");
				iapHelper=new IabHelper(activity, base64EncodedPublicKey);
				iapHelper.startSetup(new IabHelper.OnIabSetupFinishedListener() 
				{
					public void onIabSetupFinished(IabResult result) 
					{
			            if (!result.isSuccess()) 
			            {		            	
			                // Oh noes, there was a problem.
			                Debug.print("In-app Billing setup FAILED!!!!");
			            }
			            else 
						{
							Debug.print("In-app Billing is set up OK");
						}
						
						// Set on both branches so waiting calls are released either way.
						isInitialized=true;			
						iapHelper.enableDebugLogging(true);
			        }
					
			    });
				ExtensionManager.listeners.add(getInstance());
			}
		}catch(Exception e)
		{
			e.printStackTrace();
			Utility.reportError("IAP->init", e);
		}
	}
	
	/**
	 * Builds one product per id, in input order; purchases is filled only when the inventory holds
	 * a purchase for that id. Any throwable gives null, not a partial array.
	 */
	public static IAPProduct[] getProductInfoById(String[] ids) 
	{
		Debug.print("IAP getProductInfoById");	
		checkInitilization();
		try 
		{
			List<String> skuList = new ArrayList<String> ();
			for (int i = 0; i < ids.length; i++) 
			{
				skuList.add(ids[i]);
			}
			// true asks for product details as well, which the loop below reads.
			Inventory inventory =iapHelper.queryInventory(true, skuList);
			IAPProduct[] products=new IAPProduct[ids.length];
			for (int i = 0; i < ids.length; i++) 
			{
				SkuDetails details = inventory.getSkuDetails(ids[i]);
				String productId=details.getSku();
				String price=details.getPrice();
				String description=details.getDescription();
				String name=details.getTitle();
				
				IAPPurchase purchases=null;
				Purchase p = inventory.getPurchase(ids[i]);
				if(p!=null)
				{
					purchases=new IAPPurchase(p.getOrderId(), p.getSku(), p.getPurchaseTime(), p.getPurchaseState(), p.getDeveloperPayload(), p.getToken(), p.getOriginalJson());
				}
				
				products[i]=new IAPProduct(name, productId, description, price, purchases);
			}
			return products;
		}catch (Throwable e) {
			e.printStackTrace();
			Utility.reportError("IAP->getProductInfoById", e);
		}
		return null;
	}
	
	
	public static IAPPurchase purchaseProduct(String productID, String payload) 
	{
		Debug.print("IAP purchaseProduct");
		checkInitilization();
		try
		{
			// Reset before launching so a result left from an earlier purchase cannot end this
			// wait.
			isPurchaseComplete=false;
			responseCode=-1;
			purchase=null;
			// 100 is the request code for the flow's activity result.
			iapHelper.launchPurchaseFlow(activity, productID, "inapp",100, getInstance(),payload);
			// Block until onIabPurchaseFinished is called
			while(isPurchaseComplete==false)
			{
				Utility.sleepThread(1000);
			}
			
			// No Purchase came back; getReponseCode gives the reason from the stored code.
			if(purchase==null)return null;
			
			return new IAPPurchase(purchase.getOrderId(), purchase.getSku(), purchase.getPurchaseTime(), purchase.getPurchaseState(), purchase.getDeveloperPayload(), purchase.getToken(), purchase.getOriginalJson());
		}
		catch(Exception e)
		{
			e.printStackTrace();
			Utility.reportError("IAP->purchaseProduct", e);
		}
		return null;
	}
	
	public static int consume(IAPPurchase purchase)
	{
		Debug.print("IAP consume");	
		checkInitilization();
		// Preset so an exception before the service answers leaves a failure code behind.
		responseCode=RESPONSE_FAILED;
		try
		{
			int response=iapHelper.mService.consumePurchase(3, activity.getApplicationContext().getPackageName(), purchase.token);
			responseCode=response;
			// Only 0 is logged as success; the returned value goes through getIAPReponseCode.
			if(response==0)
			{
				Debug.print("Successfully consumed purchase: "+purchase);
			}
			else
			{
				Debug.print("Error consuming consuming purchase "+purchase);
			}
			
			return getIAPReponseCode(response);
			
		}catch(Exception e)
		{
			e.printStackTrace();
			Utility.reportError("IAP->consume", e);
		}
		return getIAPReponseCode(6);
	}
	
	/**
	 * Reports the code from the last purchase flow or consume.
	 */
	public static int getReponseCode() 
	{
		Debug.print("IAP getReponseCode, ActualResponse = "+responseCode);
		return getIAPReponseCode(responseCode);
	}
	
	/**
	 * Polls once a second; returns at once when setup already finished.
	 */
	private static void checkInitilization() 
	{
		if(isInitialized==false) Debug.print("IAP not initialized, waiting...");
		while(isInitialized==false)
		{
			Utility.sleepThread(1000);
		}
	}
	
	/**
	 * Example: BILLING_RESPONSE_RESULT_USER_CANCELED maps to 102 and ITEM_ALREADY_OWNED to 103;
	 * any code not listed maps to 105.
	 */
	private static int getIAPReponseCode(int responseCode)
	{
		if(responseCode==IabHelper.BILLING_RESPONSE_RESULT_OK) 
			return RESPONSE_OK;
		else if(responseCode==IabHelper.BILLING_RESPONSE_RESULT_USER_CANCELED) 
			return RESPONSE_USER_CANCELLED;
		else if(responseCode==IabHelper.BILLING_RESPONSE_RESULT_ITEM_ALREADY_OWNED)
			return RESPONSE_NOT_CONSUMED;
		else if(responseCode==IabHelper.BILLING_RESPONSE_RESULT_ITEM_NOT_OWNED) 
			return RESPONSE_NOT_OWNED;
	
	    return RESPONSE_FAILED;
	}

	//LISTENERS
	@Override
	public void onIabPurchaseFinished(IabResult result, Purchase p) 
	{
        try
    	{
        	responseCode=result.getResponse();    
        	purchase=p;
        	// Set last so purchaseProduct finds responseCode and purchase already stored when its
        	// wait ends.
        	isPurchaseComplete=true;
    	}catch (Exception e) {
    		e.printStackTrace();
		}
	}
	
	//LIFE CYCLE LISTENERS
	public void onPause(Object cycle) 
	{
	}

	public void onResume(Object cycle) 
	{
	}

	public void onBackKey(Object cycle) 
	{
	}

	/**
	 * Disposes and drops the helper; init must run again before further billing calls.
	 */
	public void onExit(Object cycle) 
	{
		try
		{
			if(iapHelper!=null) iapHelper.dispose();
			iapHelper=null;
		}catch (Exception e) {
			e.printStackTrace();
		}
	}

	public void onActivityResult(int requestCode, int responseCode, Object data)
	{
		try 
		{
			Debug.print("IAP onActivityResult");
			// Every activity result received goes to the helper, including results for other
			// request codes.
			iapHelper.handleActivityResult(requestCode, responseCode, (Intent) data);
		} catch (Throwable e) {
			e.printStackTrace();
		}
	}

}
