/*
 * Loads and shows a Facebook Audience Network interstitial for a spot whose placement id is read
 * from ExtensionManager.idsDictionary under "facebook_" plus the spot. cacheAd creates and loads
 * the ad on the UI thread and blocks its caller until the load result or cancelAd clears
 * isLoading, returning whether it loaded. The object is its own listener: each SDK callback maps
 * onto a private handler that updates volatile flags or forwards shown and closed events to
 * AdManager.
 */
package com.taltavik.admanager.implementations;

import android.app.Activity;

import com.facebook.ads.AdError;
import com.facebook.ads.AdSettings;
import com.facebook.ads.InterstitialAd;
import com.facebook.ads.InterstitialAdListener;
import com.taltavik.ExtensionManager;
import com.taltavik.admanager.Ad;
import com.taltavik.admanager.AdManager;
import com.taltavik.platform.Debug;
import com.taltavik.utilities.Utility;

public class FacebookAd extends Ad implements InterstitialAdListener
{
	private InterstitialAd interstitial;

	private volatile boolean isLoading = false;
	private volatile boolean isFailedToLoad = false;
	private volatile boolean isAdShown = false;
	private volatile boolean isAdCanceled = false;

	public static void init()
	{
		Debug.print("facebook init");
	}

	@Override
	public boolean cacheAd(final String spot)
	{
		isLoading = true;

		if(ExtensionManager.idsDictionary.get("facebook_" + spot) != null)
		{
			((Activity)ExtensionManager.context).runOnUiThread(new Runnable() 
			{
				public void run() 
				{
					try
					{
						interstitial = new InterstitialAd((Activity)ExtensionManager.context, (String)ExtensionManager.idsDictionary.get("facebook_" + spot));
						
						// Devices registered here receive test ads from the SDK.
						AdSettings.addTestDevice("db1f241d387d03b0daf04a2e99cc4727");
						AdSettings.addTestDevice("5c10baa8ca751ed9bb504a2f90855b5f");
						
						// Listener callbacks land in the overrides at the end of this class.
						interstitial.setAdListener(FacebookAd.this);
						interstitial.loadAd();	
					}
					catch(Exception e)
					{
						handleAdFailedToLoad();
					}
				}
			});

			// The first loop waits until the UI-thread task has created the interstitial or a
			// failure has cleared isLoading; the second waits for the load result. Both poll every
			// 500 ms with no timeout.
			while(interstitial == null && isLoading)
			{
				Utility.sleepThread(500);
			}

			while(isLoading)
			{
				Utility.sleepThread(500);
			}
			
			return !isFailedToLoad;
		}
		else
		{
			Debug.print("facebook spot id not found");
			return false;
		}
	}

	@Override
	public void showAd()
	{
		// Cleared first so isShown reflects only this showing.
		isAdShown = false;
		
		interstitial.show();
	}

	@Override
	public void returnFromAd()
	{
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
		// Waits the fixed SHOW_AD_TIMEOUT_MS, then reports whether onInterstitialDisplayed has
		// arrived.
		Utility.sleepThread(ExtensionManager.SHOW_AD_TIMEOUT_MS);

		return isAdShown;
	}

	@Override
	public void cancelAd() 
	{
		// A later dismissal then skips AdManager.onReturnFromAd, and any cacheAd wait ends with a
		// failed result.
		isAdCanceled = true;
		isLoading = false;
		isFailedToLoad = true;
	}

	private void handleAdShown()
	{
		Debug.print("facebook ad shown");
		
		isAdShown = true;

		adShown();
	}

	private void handleAdClosed()
	{
		Debug.print("facebook ad closed");
		
		returnFromAd();
	}

	private void handleAdClick()
	{
		Debug.print("facebook ad click");
	}

	private void handleAdFailedToLoad()
	{
		Debug.print("facebook ad failed to load");
		
		isLoading = false;
		isFailedToLoad = true;
	}

	private void handleAdLoaded()
	{
		Debug.print("facebook ad loaded");
		
		isLoading = false;
		isFailedToLoad = false;
	}

	@Override
	public void onInterstitialDisplayed(com.facebook.ads.Ad ad)
	{
		handleAdShown();
	}

	@Override
	public void onInterstitialDismissed(com.facebook.ads.Ad ad)
	{
		handleAdClosed();
	}

	@Override
	public void onError(com.facebook.ads.Ad ad, AdError adError)
	{
		// Any SDK error is treated as a load failure, ending a cacheAd wait with false.
		handleAdFailedToLoad();
	}

	@Override
	public void onAdLoaded(com.facebook.ads.Ad ad)
	{
		handleAdLoaded();
	}

	@Override
	public void onAdClicked(com.facebook.ads.Ad ad) {}
}
