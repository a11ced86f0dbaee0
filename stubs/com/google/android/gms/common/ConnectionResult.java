package com.google.android.gms.common;

/**
 * Stand-in for Google Play services' ConnectionResult (not served, and sign-in isn't rebuilt): why
 * a connection failed.
 */
public class ConnectionResult {

	private final int errorCode;

	public ConnectionResult(int errorCode) {
		this.errorCode = errorCode;
	}

	public int getErrorCode() {
		return errorCode;
	}
}
