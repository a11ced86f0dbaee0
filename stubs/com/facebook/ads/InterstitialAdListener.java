package com.facebook.ads;

/**
 * Stand-in for Facebook Audience Network's InterstitialAdListener (the SDK can't be had here): what
 * an interstitial reports.
 */
public interface InterstitialAdListener {

	void onAdLoaded(Ad ad);

	void onError(Ad ad, AdError error);

	void onInterstitialDisplayed(Ad ad);

	void onInterstitialDismissed(Ad ad);

	void onAdClicked(Ad ad);
}
