package com.taltavik.stub;

import com.taltavik.platform.DictionaryKeyValue;
import com.taltavik.platform.GameGDX;

/**
 * The game's side of the analytics: each call is handed on to the platform.
 */
public class AnalyticsManager {

	public static void logEvent(String key, DictionaryKeyValue parameters, boolean timed) {
		// parameters may be null; on a desktop only the key is printed then.
		GameGDX.instance.platformUtilities.logAnalyticsEvent(key, parameters, timed);
	}
}
