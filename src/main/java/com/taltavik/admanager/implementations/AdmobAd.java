/*
 * Loads and shows an AdMob interstitial for a named spot whose unit id is read from
 * ExtensionManager.idsDictionary under "admob_" plus the spot. cacheAd posts the load to the UI
 * thread, then blocks its caller until a listener callback or cancelAd clears isLoading, and
 * returns whether the load succeeded. The callbacks update volatile flags read by the waiting
 * thread and by isShown, and forward shown and closed events to AdManager unless the ad was
 * cancelled.
 */
package com.taltavik.admanager.implementations;

import android.app.Activity;

import com.google.android.gms.ads.AdListener;
import com.google.android.gms.ads.AdRequest;
import com.google.android.gms.ads.InterstitialAd;
import com.taltavik.ExtensionManager;
import com.taltavik.admanager.Ad;
import com.taltavik.admanager.AdManager;
import com.taltavik.platform.Debug;
import com.taltavik.utilities.Utility;

public class AdmobAd extends Ad
{
	private InterstitialAd interstitial;

	/**
	 * Written by listener callbacks on the UI thread and read by the waiting caller on another
	 * thread, hence volatile.
	 */
	private volatile boolean isLoading = false;
	private volatile boolean isFailedToLoad = false;
	private volatile boolean isAdShown = false;
	private volatile boolean isAdCanceled = false;

	public static void init()
	{
		Debug.print("admob init");
	}

	@Override
	public boolean cacheAd(final String spot)
	{
		isLoading = true;

		if(ExtensionManager.idsDictionary.get("admob_" + spot) != null)
		{
			((Activity)ExtensionManager.context).runOnUiThread(new Runnable() 
			{
				public void run() 
				{
					try
					{
						interstitial = new InterstitialAd((Activity) ExtensionManager.context);
						interstitial.setAdUnitId((String)ExtensionManager.idsDictionary.get("admob_" + spot));

						interstitial.setAdListener(new AdListener()
						{
							public void onAdClosed()
							{
								super.onAdClosed();
								handleAdClosed();
							}

							public void onAdFailedToLoad(int errorCode)
							{
								super.onAdFailedToLoad(errorCode);
								handleAdFailedToLoad();
							}
							public void onAdOpened()
							{
								super.onAdOpened();
								handleAdShown();					
							}
							public void onAdLoaded()
							{
								super.onAdLoaded();
								handleAdLoaded();
							}
						});
						
						// Devices with these ids receive test ads.
						AdRequest adRequest = new AdRequest.Builder()
								.addTestDevice("AAA581EB995836C16346DC2E15EA7465")
								.addTestDevice("05E370B108FDFB6C7E761F8F19B9677A")
								.build();
						
						// Asynchronous; the result arrives through onAdLoaded or onAdFailedToLoad.
						interstitial.loadAd(adRequest);	
					}
					catch(Exception e)
					{
						// A failure while building the ad or request ends the wait with a failed
						// result.
						handleAdFailedToLoad();
					}
				}
			});

			// Polls every 500 ms with no timeout, so the wait ends only through a load callback, a
			// setup exception or cancelAd.
			while(isLoading)
			{
				Utility.sleepThread(500);
			}
			
			return !isFailedToLoad;
		}
		else
		{
			Debug.print("admob spot id not found");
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
		// Waits the fixed SHOW_AD_TIMEOUT_MS before answering, giving onAdOpened time to arrive;
		// the answer is false if it has not.
		Utility.sleepThread(ExtensionManager.SHOW_AD_TIMEOUT_MS);

		return isAdShown;
	}

	@Override
	public void cancelAd() 
	{
		// A later close then skips AdManager.onReturnFromAd, and any cacheAd wait ends with a
		// failed result.
		isAdCanceled = true;
		isLoading = false;
		isFailedToLoad = true;
	}

	private void handleAdShown()
	{
		Debug.print("Admob ad shown");
		
		isAdShown = true;

		adShown();
	}

	private void handleAdClosed()
	{
		Debug.print("Admob ad closed");
		
		returnFromAd();
	}

	private void handleAdClick()
	{
		Debug.print("Admob ad click");
	}

	private void handleAdFailedToLoad()
	{
		Debug.print("Admob ad failed to load");
		
		isLoading = false;
		isFailedToLoad = true;
	}

	private void handleAdLoaded()
	{
		Debug.print("Admob ad loaded");
		
		isLoading = false;
		isFailedToLoad = false;
	}
}
