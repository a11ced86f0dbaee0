package com.facebook.ads;

/**
 * Stand-in for Facebook Audience Network's AdError (the SDK can't be had here): why a load failed.
 */
public class AdError {
}
