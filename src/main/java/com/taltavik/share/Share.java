package com.taltavik.share;

import android.app.Activity;
import android.content.Intent;

import com.taltavik.ExtensionManager;
import com.taltavik.platform.Debug;

/**
 * Sharing through the apps on the phone: each share is an Android share intent addressed to that
 * app. Without the app installed, nothing is shared and the failure is printed.
 */
public class Share
{
	public static void init()
	{
		Debug.print("Share init");
	}

	public static void shareOnWhatsApp(String message)
	{
		share("com.whatsapp", null, message);
	}

	/**
	 * message is the subject, text and link the shared text. A share intent carries text only, so
	 * the picture at url is not sent.
	 */
	public static void shareOnFacebook(String message, String text, String link, String url)
	{
		// Text and link are joined by a space: "Try this" and a link give "Try this" followed by
		// the link.
		share("com.facebook.katana", message, text + " " + link);
	}

	private static void share(String app, String subject, String text)
	{
		try
		{
			Intent intent = new Intent(Intent.ACTION_SEND);
			intent.setType("text/plain");
			// The intent is restricted to this one app. If it is not installed, startActivity
			// throws, and the catch below prints the failure.
			intent.setPackage(app);
			if(subject != null)
			{
				intent.putExtra(Intent.EXTRA_SUBJECT, subject);
			}
			intent.putExtra(Intent.EXTRA_TEXT, text);
			((Activity)ExtensionManager.context).startActivity(intent);
		}
		catch(Exception e)
		{
			Debug.printException("Share->" + app, e);
		}
	}
}
