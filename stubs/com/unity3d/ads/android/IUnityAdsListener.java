package com.unity3d.ads.android;

/**
 * Stand-in for Unity Ads 1.x's IUnityAdsListener (the SDK can't be had here): what Unity Ads
 * reports.
 */
public interface IUnityAdsListener {

	void onFetchCompleted();

	void onFetchFailed();

	void onShow();

	void onVideoStarted();

	void onVideoCompleted(String itemKey, boolean skipped);

	void onHide();
}
