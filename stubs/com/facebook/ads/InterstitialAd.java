package com.facebook.ads;

import android.content.Context;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

/**
 * Stand-in for Facebook Audience Network's InterstitialAd; the ad network isn't rebuilt. A load
 * reports loaded at once, and a show of a loaded ad reports it displayed and then dismissed, through
 * the listener's calls. As with a network that answers quickly, a listener set after the load
 * doesn't hear of it. Each load and show is kept in log ("load PLACEMENT_ID", "show PLACEMENT_ID").
 */
public class InterstitialAd implements Ad {

	public static final List<String> log = Collections.synchronizedList(new ArrayList<String>());
	private final String placementId;

	private InterstitialAdListener listener;
	private boolean loaded;

	public InterstitialAd(Context context, String placementId) {
		this.placementId = placementId;
	}

	public synchronized void setAdListener(InterstitialAdListener listener) {
		this.listener = listener;
	}

	public synchronized void loadAd() {
		log.add("load " + placementId);
		loaded = true;
		if (listener != null)
			listener.onAdLoaded(this);
	}

	public synchronized boolean show() {
		if (!loaded || listener == null)
			return false;
		loaded = false;
		log.add("show " + placementId);
		listener.onInterstitialDisplayed(this);
		listener.onInterstitialDismissed(this);
		return true;
	}
}
