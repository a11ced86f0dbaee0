package com.facebook.ads;

import android.content.Context;

/**
 * Stand-in for Facebook Audience Network's InterstitialAd; the ad network isn't rebuilt. A load
 * reports loaded, and a show of a loaded ad reports it displayed and then dismissed, through the
 * listener's calls. As with a network's answer, a load's report reaches a listener set after the
 * load.
 */
public class InterstitialAd implements Ad {

	private InterstitialAdListener listener;
	private boolean loaded;
	private boolean loadReported;

	public InterstitialAd(Context context, String placementId) {
	}

	public synchronized void setAdListener(InterstitialAdListener listener) {
		this.listener = listener;
		reportLoad();
	}

	public synchronized void loadAd() {
		loaded = true;
		loadReported = false;
		reportLoad();
	}

	private void reportLoad() {
		if (listener == null || loadReported || !loaded)
			return;
		loadReported = true;
		listener.onAdLoaded(this);
	}

	public synchronized boolean show() {
		if (!loaded || listener == null)
			return false;
		loaded = false;
		listener.onInterstitialDisplayed(this);
		listener.onInterstitialDismissed(this);
		return true;
	}
}
