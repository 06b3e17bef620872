package com.prinotra.android.cloud;

import android.app.Activity;

import com.google.android.gms.common.api.GoogleApiClient;
import com.prinotra.android.libapi.Log;

/**
 * Connection helper that GPlusMgr drives. It owns the Google API client, connects again on every
 * start unless the user signed out, and tells the callbacks how a connection ended. A failure is
 * reported only for a sign-in the user asked for; the quiet reconnect on start stays silent.
 */
public class GPlusHelper {
	public interface ConnectionCallbacks {
		void onSignInFailed();
		void onSignInSucceeded();
	}

	private final GoogleApiClient apiClient;
	private ConnectionCallbacks callbacks = null;
	// The user asked to sign in, so a failure is reported
	private boolean userSignIn = false;
	// The user signed out, so onStart does not reconnect
	private boolean signedOut = false;

	/**
	 * requestedClients holds GPlusMgr's client flags; the client serves the Plus API (flag 2),
	 * which GPlusMgr itself checks before each call.
	 */
	public GPlusHelper(Activity activity, int requestedClients) {
		Log.d("GPlusHelper", "requested clients = " + requestedClients);
		apiClient = new GoogleApiClient(new GoogleApiClient.ConnectionCallbacks() {
			@Override
			public void onConnected() {
				Log.d("GPlusHelper", "connected");
				userSignIn = false;
				if (callbacks != null) callbacks.onSignInSucceeded();
			}

			@Override
			public void onConnectionFailed() {
				Log.d("GPlusHelper", "connection failed, user sign-in = " + userSignIn);
				boolean report = userSignIn;
				userSignIn = false;
				if (report && callbacks != null) callbacks.onSignInFailed();
			}
		});
	}

	public void setConnectionCallbacks(ConnectionCallbacks callbacks) {
		this.callbacks = callbacks;
	}

	public GoogleApiClient getApiClient() {
		return apiClient;
	}

	public boolean isSignedIn() {
		return apiClient.isConnected();
	}

	public void signIn() {
		signedOut = false;
		if (apiClient.isConnected()) {
			if (callbacks != null) callbacks.onSignInSucceeded();
			return;
		}
		userSignIn = true;
		apiClient.connect();
	}

	public void signOut() {
		signedOut = true;
		userSignIn = false;
		apiClient.disconnect();
	}

	public void onStart(Activity activity) {
		if (!signedOut) {
			apiClient.connect();
		}
	}

	public void onStop() {
		apiClient.disconnect();
	}

	/**
	 * The client signs in without starting an activity, so no result belongs here. GPlusMgr passes
	 * on every result of its activity, whatever the request code.
	 */
	public void onActivityResult(int requestCode, int responseCode) {
		Log.d("GPlusHelper", "onActivityResult " + requestCode + " " + responseCode);
	}
}
