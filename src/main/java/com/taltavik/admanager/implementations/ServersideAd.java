/*
 * Fetches an ad description from the ad server for a spot, downloads its image, and keeps the
 * text, click URL and beacon URLs on the instance. showAd requests each beacon URL on a background
 * thread and opens ServerSideAdActivity, handing the bitmap over through the static cacheImage.
 * Shown and returned events are not reported here, since AdView calls AdManager itself.
 */
package com.taltavik.admanager.implementations;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Bitmap;

import com.taltavik.ExtensionManager;
import com.taltavik.admanager.Ad;
import com.taltavik.platform.Debug;
import com.taltavik.platform.DictionaryKeyValue;
import com.taltavik.utilities.Utility;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class ServersideAd extends Ad
{
	public Bitmap bitmap = null;
	public String bitmapURL = null;
	public String text = null;
	public String clickUrl = null;
	public String[] beacons = null;
	public boolean action = false;
	
	/**
	 * Handoff slot between launchServerSideAdActivity and the activity; AdView.deallocate clears
	 * it.
	 */
	public static Bitmap cacheImage;

	public static void init()
	{
		Debug.print("serversidead init");
	}

	public String getAdSpotID(String spot) 
	{
		return null;
	}

	@Override
	public boolean cacheAd(final String spot) throws JSONException
	{
		Debug.print("cache serversidead ad");
		
		String url = "https://www.adserver.example/adManager/serverside/ad.php?gaID=0";
		
		DictionaryKeyValue parameters = Utility.getRequestParameters();
		
		parameters.put("adLocation", spot);
		
		String responseString = Utility.getStringResponseFromServer(url, Utility.getParametersAsString(parameters));

		// A null response or one under 10 characters counts as no ad.
		if(responseString == null || responseString.length() < 10)
			return false;

		JSONObject jAds = new JSONObject(responseString);
		JSONArray renders = jAds.getJSONArray("render");

		for(int j = 0 ; j < renders.length(); j++)
		{
			JSONObject render = renders.getJSONObject(j);

			String renderType = render.getString("type");

			// When several renders share a type, the last one wins.
			if(renderType.equals("image"))
			{
				bitmapURL = render.getString("url");
			}
			else if(renderType.equals("text"))
			{
				text = render.getString("text");
			}
		}

		// Runs even when no image render was given, in which case bitmapURL is null.
		bitmap = Utility.getBitmapFromURL(bitmapURL);

		// Accepted when the image downloaded or text is present, so a text ad still passes if its
		// image failed.
		if((bitmapURL != null && bitmap != null) || text != null)
		{
			JSONArray actions = jAds.getJSONArray("action");

			for(int j = 0 ; j < actions.length(); j++)
			{
				JSONObject jAction = actions.getJSONObject(j);

				String actionType = jAction.getString("type");

				if(actionType.equals("url"))
				{
					clickUrl = jAction.getString("url");
				}

				if(jAction.has("action"))
				{
					// True only for the exact string "1".
					action = jAction.getString("action").equals("1");
				}
			}
			
			// Without a url-type action the ad is rejected even though content was found.
			if(clickUrl == null)
				return false;
			
			JSONArray beaconsArray = jAds.getJSONArray("beacon");

			beacons = new String[beaconsArray.length()];

			for (int i = 0; i < beacons.length; i++) 
			{
				beacons[i] = beaconsArray.getString(i);
			}

			return true;
		}
		else
		{
			return false;
		}
	}

	@Override
	public void showAd()
	{
		hitAllBeacons();
		launchServerSideAdActivity();
	}

	@Override
	public void returnFromAd() {}

	@Override
	public void adShown() {}

	@Override
	public boolean isShown()
	{
		// Always true: the activity is started directly, and AdView reports the showing itself.
		return true;
	}

	@Override
	public void cancelAd() {}
	
	private void hitAllBeacons()
	{
		// Beacons are requested one after another off the calling thread; an exception stops the
		// remaining ones and is only printed.
		new Thread()
		{
			public void run()
			{
				try
				{
					for (int i = 0; i < beacons.length; i++) 
					{
						String url = beacons[i];
						Utility.getStringResponseFromServer(url, null);
					}
				}
				catch(Exception e)
				{
					e.printStackTrace();
				}
			};
		}.start();
	}
	
	private void launchServerSideAdActivity()
	{
		Intent intent = new Intent((Activity)ExtensionManager.context, ServerSideAdActivity.class);
		
		intent.putExtra("text", text);
		intent.putExtra("clickUrl", clickUrl);
		intent.putExtra("beacons", beacons);
		
		// The bitmap moves to the static slot and this instance drops its reference.
		cacheImage = bitmap;
		bitmap = null;
		
		((Activity)ExtensionManager.context).startActivity(intent);
	}
}
