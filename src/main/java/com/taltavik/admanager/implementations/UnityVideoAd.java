/*
 * Wraps the Unity Ads video SDK as a VideoAd that AdManager can cache, show and poll. cacheAd
 * posts a one-time SDK init to the UI thread and registers this object as the SDK listener. It
 * then blocks the calling thread, polling every 500 ms, until a fetch callback clears isLoading or
 * the SDK reports that it can show. The SDK callbacks flip the shared volatile flags and forward
 * show, close, reward and skip to AdManager. isShown sleeps for the show timeout and then reads
 * the static flag that onShow sets.
 */
package com.taltavik.admanager.implementations;

import android.app.Activity;

import com.taltavik.ExtensionManager;
import com.taltavik.LifeCycleEventListener;
import com.taltavik.admanager.AdManager;
import com.taltavik.admanager.VideoAd;
import com.taltavik.platform.Debug;
import com.taltavik.utilities.Utility;
import com.unity3d.ads.android.IUnityAdsListener;
import com.unity3d.ads.android.UnityAds;

public class UnityVideoAd extends VideoAd implements LifeCycleEventListener, IUnityAdsListener
{
	/**
	 * Cleared by the fetch callbacks or by cancelAd. While it stays true and the SDK cannot show,
	 * cacheAd keeps waiting.
	 */
	private volatile boolean isLoading = false;
	private volatile boolean isFailedToLoad = false;
	private volatile boolean isAdCanceled = false;
	private String adSpot = null;
	/**
	 * Static, so every instance shares it; showAd resets it and onShow sets it.
	 */
	private static volatile boolean isAdShown = false; 	//whether unity has shown ad after loading
	/**
	 * Guards UnityAds.init so it runs only once, until init() clears it again.
	 */
	private static boolean isInitialized = false;
	
	/**
	 * Clears the shared static flags, so the next cacheAd runs SDK initialization again.
	 */
	public static void init()
	{
		Debug.print("unity video ad init");
		isAdShown = false; 
		
		isInitialized = false;
	}

	@Override
	public boolean cacheAd(String spot) 
	{
		// Raised before the UI-thread work is posted, so the wait loop below starts in the loading
		// state.
		isLoading = true;
		
		if(ExtensionManager.idsDictionary.get("unity_key")==null)
		{
			Debug.print("unity_key not found");
			return false;
		}
		
		if(ExtensionManager.idsDictionary.get("unityVideo_video")==null)
		{
			Debug.print("unity spot id not found");
			return false;
		}
		
		// Captured for the anonymous Runnable, where this would mean the Runnable itself.
		final UnityVideoAd ad = this;
		
		((Activity)ExtensionManager.context).runOnUiThread(new Runnable()
		{
            @Override
            public void run() 
            {    
        		//initialize only once
            	try 
            	{ 
            		// Runs on the UI thread with the current Activity. An exception here marks the
            		// load as failed, which lets the wait loop below exit.
            		if(isInitialized==false)
            		{
                		UnityAds.changeActivity((Activity) ExtensionManager.context);
                		UnityAds.init((Activity) ExtensionManager.context, (String) ExtensionManager.idsDictionary.get("unity_key"), ad);
                		isInitialized = true;
            		}
            	}
            	catch(Exception e) 
            	{
            		handleAdFailedToLoad();
            	}                
              }
        });
		
        // Set on every call, so the most recent instance receives the callbacks even when init
        // already ran earlier.
        UnityAds.setListener(ad);

        //wait while unity is loading and it isn't ready to show
        while(isLoading && UnityAds.canShow()==false)
        {
        	// The loop ends when a fetch callback or cancelAd clears isLoading, or when the SDK
        	// becomes ready.
        	Utility.sleepThread(500);
        }
        
        //unity is ready to show
        if(isFailedToLoad==false && UnityAds.canShow()) 
        {
        	//android specific
        	ExtensionManager.listeners.add(this);
        	
        	adSpot = spot;
        	
            
            //android specific ends here
            
            return true;
        }
        else //unity isn't able to show
        {
        	// Reached after a failed fetch, after a cancel, or when the SDK still cannot show.
        	return false;
        }
		
		
	}

	@Override
	public void showAd() 
	{
		// Cleared before showing, so isShown reports only an onShow that arrives after this call.
		isAdShown = false; 
		
		// The zone id comes from the same "unityVideo_video" entry that cacheAd checked.
		UnityAds.setZone((String) ExtensionManager.idsDictionary.get("unityVideo_video"));
		UnityAds.show();
	}

	@Override
	public void returnFromAd() 
	{
		//unlink this from extension manager listeners
		ExtensionManager.listeners.remove(this);
			
		// A cancelled ad still unregisters its lifecycle listener but does not notify AdManager of
		// the return.
		if(isAdCanceled==false)
		{
			AdManager.onReturnFromAd();
		}
	}

	@Override
	public void adShown() 
	{
		AdManager.onAdShown();
	} 
	
	@Override
	public boolean isShown() 
	{    
		// Blocks the caller for the full timeout before reading the flag. onShow must arrive on
		// another thread within that time for this to return true.
		Utility.sleepThread(ExtensionManager.SHOW_AD_TIMEOUT_MS);
	
		return isAdShown;
	}

	@Override
	public void cancelAd() 
	{
		// Also clears isLoading and sets the failure flag, so a cacheAd that is still polling
		// returns false.
		isAdCanceled = true;
		isLoading = false;
		isFailedToLoad = true;
	}
	
	private void handleAdShown()
	{
		Debug.print("unity video ad shown");
		
		isAdShown = true; 
		
		adShown();
	}
	
	private void handleAdClosed()
	{
		Debug.print("unity video ad closed");
		
	 	returnFromAd();
	}
			
	private void handleAdClick()
	{
		Debug.print("unity video ad click");
	}
	
	private void handleAdFailedToLoad()
	{
		Debug.print("unity video ad failed to load");
		
		isLoading = false;
		isFailedToLoad = true;
	}
					
	private void handleAdLoaded()
	{
		Debug.print("unity video ad loaded");
		
		isLoading = false;	
		isFailedToLoad = false;	
	}

	@Override
	public void rewardUser() 
	{
		AdManager.onRewardUser();
	}

	@Override
	public void skipUser() 
	{
		AdManager.onSkipUser();
	}

	//Handle the life cycle events
	@Override
	public void onPause(Object context) 
	{		
		//do nothing	
	}

	/**
	 * Keeps the SDK pointed at the current Activity, which may change across pause and resume.
	 */
	@Override
	public void onResume(Object context) 
	{
		//record new activity context
		UnityAds.changeActivity((Activity) ExtensionManager.context);
	}

	@Override
	public void onBackKey(Object context) 
	{
		//do nothing
	}

	@Override
	public void onExit(Object context) 
	{
		//do nothing
	}

	@Override
	public void onActivityResult(int requestCode, int resultCode, Object data) 
	{
		//do nothing
	}

	@Override
	public void onVideoStarted() 
	{
		//do nothing
	}

	@Override
	public void onVideoCompleted(String zoneId, boolean skipped) 
	{
		// A skipped video doesn't reward the user.
		if(skipped)
			skipUser();
		else
			rewardUser();
	}

	@Override
	public void onShow()
	{
		handleAdShown();		
	}

	@Override
	public void onHide() 
	{	
		// Closing the ad goes on to returnFromAd, which unregisters this object from lifecycle
		// events.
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

}
