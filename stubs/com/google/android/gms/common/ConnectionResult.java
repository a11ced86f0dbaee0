package com.google.android.gms.common;

import android.app.Activity;
import android.content.Intent;

/**
 * Stand-in for Google Play services' ConnectionResult (not served, and sign-in isn't rebuilt): why
 * a connection failed, and the screen that may resolve it (for sign-in, the sign-in screen).
 */
public class ConnectionResult {

	private final int errorCode;
	private final Intent resolution;

	public ConnectionResult(int errorCode, Intent resolution) {
		this.errorCode = errorCode;
		this.resolution = resolution;
	}

	public boolean hasResolution() {
		return resolution != null;
	}

	public void startResolutionForResult(Activity activity, int requestCode) {
		activity.startActivityForResult(resolution, requestCode);
	}

	public int getErrorCode() {
		return errorCode;
	}
}
