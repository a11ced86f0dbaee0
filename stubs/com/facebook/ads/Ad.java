package com.facebook.ads;

/**
 * Stand-in for Facebook Audience Network's Ad (the SDK can't be had here): what a listener's
 * reports are about.
 */
public interface Ad {
}
