package com.taltavik.gpgs.util;

import android.app.Activity;
import android.app.AlertDialog;

import com.google.android.gms.common.ConnectionResult;
import com.google.android.gms.common.api.GoogleApiClient;

/**
 * Stand-in for the sign-in helpers that go with Google Play services (not served, and sign-in
 * isn't rebuilt). Without Play services no failure has a resolution: each is shown to the player
 * as the message given.
 */
public class BaseGameUtils {

	/** Shows errorMessage and returns false: no resolution was started. */
	public static boolean resolveConnectionFailure(Activity activity, GoogleApiClient client, ConnectionResult result,
			int requestCode, String errorMessage) {
		show(activity, errorMessage);
		return false;
	}

	public static void showActivityResultError(Activity activity, int requestCode, int actResp, String errorDescription) {
		show(activity, errorDescription);
	}

	private static void show(final Activity activity, final String message) {
		activity.runOnUiThread(new Runnable() {
			public void run() {
				new AlertDialog.Builder(activity).setMessage(message).setNeutralButton(android.R.string.ok, null).show();
			}
		});
	}
}
