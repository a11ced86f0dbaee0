/*
 * The contract each ad provider implements: cache an ad for a spot, show it, cancel it, and report
 * whether it was shown.
 */
package com.taltavik.admanager;

import org.json.JSONException;

public abstract class Ad{
	public abstract boolean cacheAd(String spot) throws JSONException;
	
	public abstract void showAd();
	public abstract void cancelAd();
	
	public abstract boolean isShown();
	public abstract void adShown();
	public abstract void returnFromAd();
}
