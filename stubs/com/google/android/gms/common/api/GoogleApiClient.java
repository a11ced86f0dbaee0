package com.google.android.gms.common.api;

import android.content.Context;
import android.os.Bundle;

import com.google.android.gms.common.ConnectionResult;

/**
 * Stand-in for Google Play services' GoogleApiClient (not served, and sign-in isn't rebuilt).
 * Connecting signs in at once and reports it through onConnected, unless a test's own call set a
 * failure, which each connect then reports through onConnectionFailed; disconnecting signs out.
 */
public class GoogleApiClient {

	public interface ConnectionCallbacks {
		void onConnected(Bundle connectionHint);

		void onConnectionSuspended(int cause);
	}

	public interface OnConnectionFailedListener {
		void onConnectionFailed(ConnectionResult result);
	}

	public static class Builder {

		private final GoogleApiClient client = new GoogleApiClient();

		public Builder(Context context) {
		}

		public Builder addConnectionCallbacks(ConnectionCallbacks callbacks) {
			client.callbacks = callbacks;
			return this;
		}

		public Builder addOnConnectionFailedListener(OnConnectionFailedListener listener) {
			client.failedListener = listener;
			return this;
		}

		/**
		 * Ignored, unlike the SDK's builder, which registers the API; here Games needs only a
		 * connected client.
		 */
		public Builder addApi(Object api) {
			return this;
		}

		public Builder addScope(Object scope) {
			return this;
		}

		public GoogleApiClient build() {
			return client;
		}
	}

	/** Only a test sets it. */
	public static volatile ConnectionResult failure;

	private ConnectionCallbacks callbacks;
	private OnConnectionFailedListener failedListener;
	private volatile boolean connected;

	public void connect() {
		if (connected)
			return;
		if (failure != null) {
			if (failedListener != null)
				failedListener.onConnectionFailed(failure);
			return;
		}
		connected = true;
		if (callbacks != null)
			callbacks.onConnected(null);
	}

	public void disconnect() {
		connected = false;
	}

	public boolean isConnected() {
		return connected;
	}
}
