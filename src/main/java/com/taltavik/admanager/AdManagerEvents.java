package com.taltavik.admanager;

/**
 * AdManager fires onReturnFromAdEvent also when no ad could be shown.
 */
public interface AdManagerEvents {
    //when user leaves and comes back
    void onReturnFromAdEvent();
    //when ad shown is success
    void onAdShownEvent();
    //when user has to be rewarded
    void onRewardUserEvent();
    //when user had skipped an event
    void onSkipUserEvent();
}
