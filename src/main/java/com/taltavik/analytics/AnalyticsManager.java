/*
 * Forwards analytics calls to the Flurry SDK, using the shared ExtensionManager context. init sets
 * Flurry up only when a "flurry_key" id is present. Every Flurry call is wrapped so that an
 * exception is printed rather than passed to the caller.
 */
package com.taltavik.analytics;

import android.content.Context;

import com.flurry.android.FlurryAgent;
import com.taltavik.ExtensionManager;
import com.taltavik.platform.Debug;
import com.taltavik.platform.DictionaryKeyValue;

import java.util.HashMap;
import java.util.Map;

public class AnalyticsManager 
{	
	/**
	 * Reused and cleared on each logEvent call rather than allocated for each event.
	 */
	private static Map<String, String> params = new HashMap<String, String>();
	
	public static void init()
	{
		Debug.print("Analytics Manager init");
		
		// Without the key, Flurry is not initialized and the method returns quietly.
		if(ExtensionManager.idsDictionary.get("flurry_key")==null)
		{
			Debug.print("flurry not found");
			return;
		}
			
		//init Flurry
		try
		{
			FlurryAgent.setLogEnabled(false);
			FlurryAgent.init((Context)ExtensionManager.context, (String) ExtensionManager.idsDictionary.get("flurry_key"));
		}
		catch(Exception e)
		{
			e.printStackTrace();
		}	
	}

	public static void startSession()
	{
		Debug.print("Analytics Manager startSession");	
		
		//start Flurry session
		try
		{
			FlurryAgent.onStartSession((Context)ExtensionManager.context);
		}
		catch(Exception e)
		{
			e.printStackTrace();
		}
	}

	public static void endSession()
	{
		Debug.print("Analytics Manager endSession");
		
		//end Flurry session
		try
		{
			FlurryAgent.onEndSession((Context)ExtensionManager.context);
		}
		catch(Exception e)
		{
			e.printStackTrace();
		}	
	}

	public static void logEvent(String name, DictionaryKeyValue parameters, boolean timed)
	{
		Debug.print("Analytics Manager logEvent:"+name);
		
		//log Flurry event with the parameters dictionary
		params.clear();
		if(parameters!=null)
		{
			Object keys[] = parameters.getAllKeys();
			// Only warns: all keys are still copied and sent.
			if(keys.length>10)
			{
				Debug.print("WARNING!!! MORE THAN 10 PARAMETERS SENT WITH EVENT (MAX 10 PARAMETERS SUPPORTED WITH EACH EVENT)");
			}
			
			for(int i=0; i<keys.length; i++)
			{
				// Both key and value go through toString, so each event parameter reaches Flurry
				// as a string.
				params.put(keys[i].toString(), parameters.get(keys[i]).toString());
			}
		}
		
		try
		{
			// With null parameters, the cleared empty map is sent. When timed is true, Flurry
			// tracks the event until endTimedEvent is called with the same name.
			FlurryAgent.logEvent(name, params, timed);
		}
		catch(Exception e)
		{
			e.printStackTrace();
		}
	}

	public static void endTimedEvent(String name)
	{
		Debug.print("Analytics Manager endTimedEvent");	
		
		//End Flurry timed event
		try
		{
			FlurryAgent.endTimedEvent(name);
		}
		catch(Exception e)
		{
			e.printStackTrace();
		}
	}
}
