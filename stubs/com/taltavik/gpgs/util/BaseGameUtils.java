package com.taltavik.gpgs.util;

import android.app.Activity;
import android.app.AlertDialog;

import com.google.android.gms.common.ConnectionResult;
import com.google.android.gms.common.api.GoogleApiClient;

/**
 * Stand-in for the sign-in helpers that go with Google Play services (not served, and sign-in
 * isn't rebuilt). A failure with a resolution starts it; any other is shown to the player as the
 * message given.
 */
public class BaseGameUtils {

	/** Starts the failure's resolution for result and returns true, or shows errorMessage and returns false. */
	public static boolean resolveConnectionFailure(Activity activity, GoogleApiClient client, ConnectionResult result,
			int requestCode, String errorMessage) {
		if (result.hasResolution()) {
			result.startResolutionForResult(activity, requestCode);
			return true;
		}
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
