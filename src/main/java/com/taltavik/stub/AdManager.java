package com.taltavik.stub;

import com.taltavik.platform.GameGDX;

/**
 * The game's side of the advertisements: each call is handed on to the platform.
 */
public class AdManager {

	/**
	 * The same events as com.taltavik.admanager.AdManagerEvents, so one listener serves both.
	 */
	public interface AdManagerEvents extends com.taltavik.admanager.AdManagerEvents {
	}

	public static void setListener(AdManagerEvents listener) {
		GameGDX.instance.platformUtilities.setListener(listener);
	}

	public static void downloadAd(String type) {
		GameGDX.instance.platformUtilities.downloadAdvertisement(type);
	}

	public static boolean isDownloaded(String type) {
		return GameGDX.instance.platformUtilities.isDownloadedAdvertisement(type);
	}

	public static void showAd(String type) {
		GameGDX.instance.platformUtilities.showAdvertisement(type);
	}
}
