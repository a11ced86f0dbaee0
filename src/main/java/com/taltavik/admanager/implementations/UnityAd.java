/*
 * Shows Unity Ads video ads, with the SDK initialised once per process using the "unity_key" id
 * and reset by init(). cacheAd checks that both the key and a "unity_" spot id exist, posts
 * initialisation to the UI thread, makes this object the SDK listener and blocks until an ad is
 * ready or a failure or cancelAd ends the wait. On success it keeps the spot as the zone for
 * showAd and joins the lifecycle listeners so resumes rebind the SDK; returnFromAd leaves that
 * list again.
 */
package com.taltavik.admanager.implementations;

import android.app.Activity;

import com.taltavik.ExtensionManager;
import com.taltavik.LifeCycleEventListener;
import com.taltavik.admanager.Ad;
import com.taltavik.admanager.AdManager;
import com.taltavik.platform.Debug;
import com.taltavik.utilities.Utility;
import com.unity3d.ads.android.IUnityAdsListener;
import com.unity3d.ads.android.UnityAds;

public class UnityAd extends Ad implements LifeCycleEventListener, IUnityAdsListener
{
	/**
	 * Static, so the flag is shared by all instances and set by whichever one the SDK last
	 * reported to.
	 */
	private static volatile boolean isAdShown = false;
	/**
	 * Allows UnityAds.init to run only on the first cacheAd after init().
	 */
	private static boolean isInitialized = false;

	private volatile boolean isLoading = false;
	private volatile boolean isFailedToLoad = false;
	private String adSpot = null;
	private volatile boolean isAdCanceled = false;

	public static void init()
	{
		Debug.print("unity ad init");

		isAdShown = false;
		isInitialized = false;
	}

	@Override
	public boolean cacheAd(final String spot)
	{
		isLoading = true;

		if(ExtensionManager.idsDictionary.get("unity_key") == null)
		{
			Debug.print("unity_key not found");
			return false;
		}
		else if(ExtensionManager.idsDictionary.get("unity_" + spot) == null)
		{
			Debug.print("unity spot id not found");
			
			return false;
		}

		final UnityAd ad = this;

		((Activity)ExtensionManager.context).runOnUiThread(new Runnable() 
		{
			public void run() 
			{
				try
				{
					if(!isInitialized)
					{
						UnityAds.changeActivity(((Activity)ExtensionManager.context));

						UnityAds.init(((Activity) ExtensionManager.context), (String)ExtensionManager.idsDictionary.get("unity_key"), ad);	
						
						isInitialized = true;

					}
				}
				catch(Exception e)
				{
					handleAdFailedToLoad();
				}
			}
		});


		// Set on every call so SDK callbacks reach the newest instance.
		UnityAds.setListener(this);

		// Ends as soon as the SDK reports an ad ready, or when a fetch callback or cancelAd clears
		// isLoading; polls every 500 ms with no timeout.
		while(isLoading && !UnityAds.canShow())
		{
			Utility.sleepThread(500);
		}

		// Succeeds only when no failure was flagged and an ad is ready right now.
		if(isFailedToLoad || !UnityAds.canShow())
		{
			return false;
		}
		else
		{
			// Registered so onResume can rebind the SDK; returnFromAd removes it.
			ExtensionManager.listeners.add(this);

			adSpot = spot;

			return true;
		}
	}

	@Override
	public void showAd()
	{
		isAdShown = false;

		// The spot stored by cacheAd selects the zone to play.
		UnityAds.setZone(adSpot);
		UnityAds.show();
	}

	@Override
	public void returnFromAd()
	{
		// Leaves the lifecycle list even when cancelled; only the AdManager notice is skipped.
		ExtensionManager.listeners.remove(this);
		
		if(!isAdCanceled)
			AdManager.onReturnFromAd();
	}

	@Override
	public void adShown()
	{
		AdManager.onAdShown();
	}

	@Override
	public boolean isShown()
	{
		// Waits the fixed SHOW_AD_TIMEOUT_MS, then reports whether onShow has arrived.
		Utility.sleepThread(ExtensionManager.SHOW_AD_TIMEOUT_MS);

		return isAdShown;
	}

	@Override
	public synchronized void cancelAd() 
	{
		isAdCanceled = true;
		isLoading = false;
		isFailedToLoad = true;
	}

	private void handleAdShown()
	{
		Debug.print("unity ad shown");
		
		isAdShown = true;

		adShown();
	}

	private void handleAdClosed()
	{
		Debug.print("unity ad closed");
		
		returnFromAd();
	}

	private void handleAdClick()
	{
		Debug.print("unity ad click");
	}

	private void handleAdFailedToLoad()
	{
		Debug.print("unity ad failed to load");
		
		isLoading = false;
		isFailedToLoad = true;
	}

	private void handleAdLoaded()
	{
		Debug.print("unity ad loaded");
		
		isLoading = false;
		isFailedToLoad = false;
	}

	@Override
	public void onPause(Object activity) {}

	@Override
	public void onResume(Object activity) 
	{
		// Rebinds the SDK to the current activity whenever it resumes.
		UnityAds.changeActivity((Activity)ExtensionManager.context);
	}

	@Override
	public void onBackKey(Object activity) {}

	@Override
	public void onExit(Object activity) {}

	@Override
	public void onVideoStarted() {}

	@Override
	public void onVideoCompleted(String itemKey, boolean skipped) {}

	@Override
	public void onShow()
	{
		handleAdShown();
	}

	@Override
	public void onHide() 
	{
		handleAdClosed();	
	}

	@Override
	public void onFetchFailed()
	{
		handleAdFailedToLoad();
	}

	@Override
	public void onFetchCompleted()
	{
		handleAdLoaded();
	}

	@Override
	public void onActivityResult(int requestCode, int resultCode, Object data) {}
}
