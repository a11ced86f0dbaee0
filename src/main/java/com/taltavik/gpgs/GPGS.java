/*
 * Exposes Google Play Games sign-in, leaderboards and achievements as static calls on one shared
 * GoogleApiClient, which init must build first. connect posts the client's connect to the UI
 * thread and polls statusCode until onConnected, onConnectionFailed or onActivityResult stores a
 * status. A failed sign-in started by connect gets one resolution: onConnectionFailed launches it
 * with RC_SIGN_IN, and onActivityResult then either reconnects or stores the outcome.
 */
package com.taltavik.gpgs;

import android.app.Activity;
import android.os.Bundle;

import com.google.android.gms.common.ConnectionResult;
import com.google.android.gms.common.api.GoogleApiClient;
import com.google.android.gms.games.Games;
import com.taltavik.ExtensionManager;
import com.taltavik.LifeCycleEventListener;
import com.taltavik.gpgs.util.BaseGameUtils;
import com.taltavik.platform.Debug;
import com.taltavik.utilities.Utility;

public class GPGS implements GoogleApiClient.ConnectionCallbacks, GoogleApiClient.OnConnectionFailedListener, LifeCycleEventListener
{
    
	private static GPGS instance;
	/**
	 * Built by init; isConnected reports false while it is null.
	 */
	private static GoogleApiClient googleApiClient;
    /**
     * Request code for the resolution activity; onActivityResult's sign-in branch matches it.
     */
    private static int RC_SIGN_IN = 9001;
    /**
     * True while a resolution is pending; failures reported in that window are ignored.
     */
    private boolean isResolvingConnectionFailure = false;
    /**
     * Set by connect so the next failure starts a resolution; cleared when that resolution starts,
     * on disconnect and on the sign-in result.
     */
    private boolean mSignInClicked=false;
    /**
     * -1 means connect is still waiting; any STATUS_ value ends the wait. Volatile so the polling
     * thread sees values written from the callback thread.
     */
    private static volatile int statusCode;
    public static final int STATUS_SUCCESS = 1;
    public static final int STATUS_FAILED = 2;
    public static final int STATUS_USER_CANCELLED = 3;
    
	private GPGS() {}

    private static GPGS getInstance()
	{
		if(instance == null)
		{
			instance = new GPGS();
		}
		return instance;
	}
	
	/**
	 * Needs an Activity in ExtensionManager.context; a failure is only printed and leaves the
	 * client unbuilt.
	 */
	public static void init() 
	{
		Debug.print("GPGS init");
		try 
		{
			Activity activity = (Activity) ExtensionManager.context;
			googleApiClient=new GoogleApiClient.Builder(activity).addConnectionCallbacks(getInstance()).addOnConnectionFailedListener(getInstance()).addApi(Games.API).addScope(Games.SCOPE_GAMES).build();
			ExtensionManager.listeners.add(getInstance());
		}catch (Throwable e) {
			e.printStackTrace();
		}		
	}
	
	/**
	 * Returns STATUS_SUCCESS at once when connected; otherwise blocks the caller, polling once a
	 * second, and returns the status a callback stored.
	 */
	public static int connect() 
	{
		int status=STATUS_SUCCESS;
		Debug.print("GPGS connect");
		
		if(!isConnected())
		{
			// Lets onConnectionFailed try a resolution.
			getInstance().mSignInClicked=true;
			// Reset before posting, so a status left from an earlier call cannot end this wait.
			statusCode = -1;
			((Activity) ExtensionManager.context).runOnUiThread(new Runnable() { @Override public void run()
			{ try { googleApiClient.connect(); } catch (Throwable e) {  e.printStackTrace(); } } });
			
			// Block until a connection callback reports a status
			while(statusCode == -1)
			{
				Utility.sleepThread(1000);
			}
			
			status=statusCode;
		}
		
		return status;
	}
	
	/**
	 * Does nothing when not connected.
	 */
	public static void disconnect() 
	{
		Debug.print("GPGS disconnect");
		if(isConnected())
		{
			getInstance().mSignInClicked=false;
			((Activity) ExtensionManager.context).runOnUiThread(new Runnable() { @Override public void run()
			{ 
			// Separate try blocks so a sign-out that throws still lets the disconnect run.
			try { Games.signOut(googleApiClient); } catch (Throwable e) {  e.printStackTrace(); }	
			try { googleApiClient.disconnect(); } catch (Throwable e) {  e.printStackTrace(); } 
			} });
		}
	}
	
	public static boolean isConnected() 
	{
		boolean isConnected=false;
		try
		{
			isConnected=googleApiClient!=null && googleApiClient.isConnected();
		}catch (Throwable e) {
			e.printStackTrace();
		}
		return isConnected;
	}
	
	/**
	 * No connection check; exceptions are only printed.
	 */
	public static void submitScore(String leaderboardID, long score) 
	{
		Debug.print("GPGS submitScore:" + leaderboardID + ", "+ score);
		try 
		{
			Games.Leaderboards.submitScore(googleApiClient, leaderboardID, score);
		}catch (Throwable e) {
			e.printStackTrace();
		}
	}
	
	/**
	 * When not connected, runs the blocking connect on a new thread, then requests the screen with
	 * request code 100; connect's returned status is not checked first.
	 */
	public static void showLeaderBoard(final String leaderboardID) 
	{
		Debug.print("GPGS showLeaderBoard:" + leaderboardID);
		try 
		{
			if(!isConnected())
			{
				new Thread(new Runnable() { public void run()
				{	try
					{
						connect(); 
						Activity activity = (Activity) ExtensionManager.context;
		    			activity.startActivityForResult(Games.Leaderboards.getLeaderboardIntent(googleApiClient, leaderboardID), 100);
					}catch (Throwable e) {
						e.printStackTrace();
					}}}).start();
			}
			else
			{
	 			Activity activity = (Activity) ExtensionManager.context;
				activity.startActivityForResult(Games.Leaderboards.getLeaderboardIntent(googleApiClient, leaderboardID), 100);
			}
		}catch (Throwable e) {
			e.printStackTrace();
		}
	}
	
	public static void showAllLeaderboards() 
	{
		Debug.print("GPGS showAllLeaderboards");
		try 
		{
			if(!isConnected())
			{
				new Thread(new Runnable() { public void run()
				{ 	try
					{
						connect(); 
		    			Activity activity = (Activity) ExtensionManager.context;
		    			activity.startActivityForResult(Games.Leaderboards.getAllLeaderboardsIntent(googleApiClient), 100); 
					}catch (Throwable e) {
						e.printStackTrace();
					}}}).start();
			}
			else
			{
				Activity activity = (Activity) ExtensionManager.context;
				activity.startActivityForResult(Games.Leaderboards.getAllLeaderboardsIntent(googleApiClient), 100); 
			}
			
		}catch (Throwable e) {
			e.printStackTrace();
		}
	}
	
	public static void unlockAchievement(String achievementID) 
	{
		Debug.print("GPGS unlockAchievement:" + achievementID);
		try 
		{
			Games.Achievements.unlock(googleApiClient, achievementID);
		}catch (Throwable e) {
			e.printStackTrace();
		}
	}
	
	public static void incrementAchievement(String achievementID, int steps) 
	{
		Debug.print("GPGS incrementAchievement:" + achievementID + ", "+ steps);
		try 
		{
			Games.Achievements.increment(googleApiClient, achievementID, steps);
		}catch (Throwable e) {
			e.printStackTrace();
		}
	}
	
	/**
	 * Same flow as showLeaderBoard.
	 */
	public static void showAchievements() 
	{
		Debug.print("GPGS showAchievement");
		try
		{
			if(!isConnected())
			{
				new Thread(new Runnable() { public void run()
				{ 	try
					{
						connect(); 
		    			Activity activity = (Activity) ExtensionManager.context;
		    			activity.startActivityForResult(Games.Achievements.getAchievementsIntent(googleApiClient), 100); 
					}catch (Throwable e) {
						e.printStackTrace();
					}}}).start();
			}
			else
			{
				Activity activity = (Activity) ExtensionManager.context;
				activity.startActivityForResult(Games.Achievements.getAchievementsIntent(googleApiClient), 100); 
			}
			
		}catch (Throwable e) {
			e.printStackTrace();
		}
	}
	
	//LIFE CYCLE METHODS
	public void onPause(Object activity) 
	{
	}

	public void onResume(Object activity) 
	{
	}

	public void onBackKey(Object activity) 
	{
	}

	public void onExit(Object activity) 
	{
		googleApiClient.disconnect();
	}

	/**
	 * A response code of 10001 from any request disconnects. For RC_SIGN_IN, RESULT_OK reconnects
	 * and leaves the status to that reconnect's callback, while cancel or any other code stores a
	 * status that ends connect's wait. Results for other request codes are otherwise ignored.
	 */
	public void onActivityResult(int requestCode, int responseCode, Object data)
	{
		Debug.print("GPGS onActivityResult");
		try
		{
			if(responseCode==10001)
			{
				disconnect();
			}
			else if (requestCode == RC_SIGN_IN) 
			{
				// Cleared first so that if the reconnect fails, onConnectionFailed stores
				// STATUS_FAILED instead of starting another resolution.
				mSignInClicked = false;
				isResolvingConnectionFailure = false;
				
				if (responseCode == Activity.RESULT_OK) 
				{
					googleApiClient.connect();
				}
				else if (responseCode == Activity.RESULT_CANCELED) 
				{
					statusCode = STATUS_USER_CANCELLED;
				}
				else
				{
					statusCode = STATUS_FAILED;
					BaseGameUtils.showActivityResultError((Activity) ExtensionManager.context, requestCode, responseCode, "There was an issue with sign in.  Please try again later.");
				}
			}
		}catch (Throwable e) {
			e.printStackTrace();
		}
	}
	
	//CONNECTION LISTENERS
	@Override
	public void onConnectionFailed(ConnectionResult connectionResult) 
	{
		Debug.print("GPGS onConnectionFailed:" + connectionResult.getErrorCode());
		
		// Example: connect set mSignInClicked, so the first failure falls through and starts a
		// resolution; later failures while it is pending return here and leave connect waiting for
		// onActivityResult.
		if (isResolvingConnectionFailure || !mSignInClicked) 
		{
			// With no resolution to come (the reconnect after the sign-in screen, say), a thread
			// waiting in connect gets the failure.
			if (!isResolvingConnectionFailure)
				statusCode = STATUS_FAILED;
			return;
		}
		
		mSignInClicked = false;
		isResolvingConnectionFailure = true;
		try
		{
			// A false return is treated as no resolution started.
			if (!BaseGameUtils.resolveConnectionFailure((Activity) ExtensionManager.context, googleApiClient, connectionResult, RC_SIGN_IN, "There was an issue with sign in.  Please try again later."))
			{
				// Could not resolve the connection result
				statusCode = STATUS_FAILED;
				isResolvingConnectionFailure = false;
			}
		}catch (Throwable e) {
			e.printStackTrace();
		}
	}

	/**
	 * Ends connect's wait, after a first connect or after the sign-in reconnect.
	 */
	@Override
	public void onConnected(Bundle connectionHint) 
	{
		Debug.print("GPGS onConnected");
		statusCode = STATUS_SUCCESS;
	}

	// Called when the client is temporarily in a disconnected state
	 @Override
	 public void onConnectionSuspended(int cause) 
	 {
		 Debug.print("GPGS onConnectionSuspended");
		 try {
			// Reconnects without resetting statusCode or waiting.
			googleApiClient.connect();
		} catch (Throwable e) {
			e.printStackTrace();
		}
	 }

}
