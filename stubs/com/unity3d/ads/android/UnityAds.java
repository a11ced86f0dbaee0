package com.unity3d.ads.android;

import android.app.Activity;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

/**
 * Stand-in for Unity Ads 1.x; the ad network isn't rebuilt. init fetches at once and reports the
 * fetch completed; a show, once fetched, reports shown, the video started and completed (not
 * skipped, unless a test set skipNext for this show), and hidden, through the listener's calls.
 * Each init and show is kept in log ("init GAME_ID", "show ZONE").
 */
public class UnityAds {

	public static final List<String> log = Collections.synchronizedList(new ArrayList<String>());

	private static Activity activity;
	private static IUnityAdsListener listener;
	private static boolean fetched;
	private static String zone;
	/** Set by a test: the next show's video is skipped. */
	public static boolean skipNext;

	public static synchronized void init(Activity activity, String gameId, IUnityAdsListener listener) {
		UnityAds.activity = activity;
		UnityAds.listener = listener;
		log.add("init " + gameId);
		fetched = true;
		listener.onFetchCompleted();
	}

	public static synchronized void changeActivity(Activity activity) {
		UnityAds.activity = activity;
	}

	public static synchronized void setListener(IUnityAdsListener listener) {
		UnityAds.listener = listener;
	}

	public static synchronized boolean canShow() {
		return fetched && activity != null;
	}

	public static synchronized void setZone(String zoneId) {
		zone = zoneId;
	}

	public static synchronized boolean show() {
		if (!canShow() || listener == null)
			return false;
		log.add("show " + zone);
		// Unlike Unity Ads, every listener call here runs on the caller's thread before show
		// returns.
		listener.onShow();
		listener.onVideoStarted();
		listener.onVideoCompleted(zone, skipNext);
		skipNext = false;
		listener.onHide();
		return true;
	}
}
