/*
 * An Ad variant that adds reward and skip hooks for video providers.
 */
package com.taltavik.admanager;

public abstract class VideoAd extends Ad{
    public abstract void rewardUser();
    public abstract void skipUser();
}
