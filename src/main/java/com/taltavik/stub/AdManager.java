package com.taltavik.stub;

import com.taltavik.bikestunt.Game;
import com.taltavik.platform.GameGDX;

/**
 * The game's side of the advertisements: each call is handed on to the platform. Once ads are
 * removed (Game.disableAds) nothing is downloaded or shown.
 */
public class AdManager {

	/**
	 * The same events as com.taltavik.admanager.AdManagerEvents, so one listener serves both.
	 */
	public interface AdManagerEvents extends com.taltavik.admanager.AdManagerEvents {
	}

	public static void setListener(AdManagerEvents listener) {
		// The listener is set even when ads are removed.
		GameGDX.instance.platformUtilities.setListener(listener);
	}

	public static void downloadAd(String type) {
		if (!Game.disableAds)
			GameGDX.instance.platformUtilities.downloadAdvertisement(type);
	}

	public static boolean isDownloaded(String type) {
		// With ads removed, no spot counts as downloaded, so the game never waits for one.
		return !Game.disableAds && GameGDX.instance.platformUtilities.isDownloadedAdvertisement(type);
	}

	public static void showAd(String type) {
		if (!Game.disableAds)
			GameGDX.instance.platformUtilities.showAdvertisement(type);
	}
}
