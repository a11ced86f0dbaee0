package com.facebook.ads;

/**
 * Stand-in for Facebook Audience Network's AdSettings (the SDK can't be had here). The stand-in's
 * ads are the same on every device, so the test devices named are not kept.
 */
public class AdSettings {

	public static void addTestDevice(String deviceHash) {
	}
}
