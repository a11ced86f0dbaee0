package com.google.android.gms.ads;

import android.content.Context;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

/**
 * Stand-in for Google Mobile Ads' InterstitialAd; the ad network isn't rebuilt. A load reports
 * loaded, and a show of a loaded ad reports it opened and then closed, through the listener's
 * calls. Each load and show is kept in log ("load AD_UNIT_ID", "show AD_UNIT_ID").
 */
public class InterstitialAd {

	public static final List<String> log = Collections.synchronizedList(new ArrayList<String>());

	private String adUnitId;
	private AdListener listener;
	private boolean loaded;

	public InterstitialAd(Context context) {
	}

	public void setAdUnitId(String adUnitId) {
		this.adUnitId = adUnitId;
	}

	public void setAdListener(AdListener listener) {
		this.listener = listener;
	}

	public void loadAd(AdRequest request) {
		if (adUnitId == null)
			throw new IllegalStateException("The ad unit ID must be set before loadAd is called.");
		log.add("load " + adUnitId);
		loaded = true;
		// Reported at once, inside loadAd, unlike the SDK, which loads in the background.
		if (listener != null)
			listener.onAdLoaded();
	}

	public void show() {
		if (!loaded)
			return;
		loaded = false;
		log.add("show " + adUnitId);
		if (listener != null) {
			listener.onAdOpened();
			listener.onAdClosed();
		}
	}
}
