package com.taltavik.utilities;

import android.app.Activity;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;

import com.taltavik.ExtensionManager;
import com.taltavik.platform.Debug;
import com.taltavik.platform.DictionaryKeyValue;
import com.taltavik.platform.GameGDX;
import com.taltavik.platform.PlatformService;
import com.taltavik.platform.Storage;

import java.io.InputStream;
import java.net.HttpURLConnection;
import java.net.URL;

/**
 * The Android library's helpers. Most hand on to the game's PlatformService and Storage; the rest
 * describe this app and device to the ad server and measure the screen.
 */
public class Utility
{
	public static int nextInt()
	{
		return PlatformService.nextInt();
	}

	public static void sleepThread(int ms)
	{
		PlatformService.sleepThread(ms);
	}

	/**
	 * A Throwable that is no Exception is queued wrapped in one, with the Throwable's own stack
	 * trace.
	 */
	public static void reportError(String message, Throwable t)
	{
		// PlatformService takes an Exception, so any other Throwable is wrapped, and its message
		// becomes the Throwable's toString, as in "java.lang.Error: broken".
		Exception e = t instanceof Exception ? (Exception)t : new Exception(t);
		// The trace is copied, so the report points where t was thrown, not to this line.
		e.setStackTrace(t.getStackTrace());
		PlatformService.reportError(message, e);
	}

	public static String getStringResponseFromServer(String url, String urlParams)
	{
		return PlatformService.getStringResponseFromServer(url, urlParams);
	}

	public static void openURL(String url)
	{
		PlatformService.openURL(url);
	}

	public static String readData(String key)
	{
		return Storage.readData(key);
	}

	public static void saveData(String key, String value)
	{
		Storage.saveData(key, value);
	}

	/**
	 * A new dictionary on each call, so a caller may add its own parameters to it.
	 */
	public static DictionaryKeyValue getRequestParameters()
	{
		DictionaryKeyValue parameters = new DictionaryKeyValue();
		parameters.put("appName", GameGDX.instance.getAppName());
		parameters.put("appVersion", GameGDX.instance.getAppVersion());
		// ExtensionManager.context must be an Activity.
		parameters.put("package", ((Activity)ExtensionManager.context).getPackageName());
		parameters.put("device", PlatformService.getUserAgent());
		// Sent as text.
		parameters.put("sessionId", ExtensionManager.SESSION_ID + "");
		return parameters;
	}

	/**
	 * "k1=v1&k2=v2", keys and values URL-encoded, in the dictionary's order.
	 */
	public static String getParametersAsString(DictionaryKeyValue parameters)
	{
		StringBuilder text = new StringBuilder();
		Object[] keys = parameters.getAllKeys();
		for(int i=0; i<keys.length; i++)
		{
			// An "&" goes between pairs, never before the first.
			if(i > 0) text.append("&");
			// The encoding keeps an "&" or "=" inside a key or value from splitting the pair.
			text.append(PlatformService.encode(keys[i])).append("=").append(PlatformService.encode(parameters.get(keys[i])));
		}
		return text.toString();
	}

	/**
	 * Null when the url is null or the image can't be fetched or decoded.
	 */
	public static Bitmap getBitmapFromURL(String url)
	{
		try
		{
			// The connection goes through the JVM's proxy settings like any HttpURLConnection; a
			// null url throws and ends in the catch.
			HttpURLConnection connection = (HttpURLConnection)new URL(url).openConnection();
			connection.setDoInput(true);
			connection.connect();
			InputStream in = connection.getInputStream();
			// decodeStream gives null when the data is no image.
			Bitmap bitmap = BitmapFactory.decodeStream(in);
			in.close();
			return bitmap;
		}
		catch(Exception e)
		{
			Debug.printException("Utility->getBitmapFromURL", e);
			return null;
		}
	}

	/** The device's screen, in pixels. */
	public static int getScreenWidth()
	{
		// Physical pixels, not the 800x480 of getGameScreenWidth.
		return ((Activity)ExtensionManager.context).getResources().getDisplayMetrics().widthPixels;
	}

	public static int getScreenHeight()
	{
		return ((Activity)ExtensionManager.context).getResources().getDisplayMetrics().heightPixels;
	}

	/** The game's screen, 800x480, that the game draws on and scales to the device. */
	public static int getGameScreenWidth()
	{
		return GameGDX.instance.getWidth();
	}

	public static int getGameScreenHeight()
	{
		return GameGDX.instance.getHeight();
	}
}
