/*
 * Stand-in for the Google Play services GoogleApiClient, for running PenArt under Robolectric: the
 * client connects when a test or trial has put an account on the stand-in (Plus.setAccount), else
 * the connection fails. The outcome is reported on the main looper. There is no account picker, so
 * a failure has no resolution.
 */
package com.google.android.gms.common.api;

import android.os.Handler;
import android.os.Looper;

import com.google.android.gms.plus.Plus;

public class GoogleApiClient {
	public interface ConnectionCallbacks {
		void onConnected();
		void onConnectionFailed();
	}

	private final Handler handler = new Handler(Looper.getMainLooper());
	private final ConnectionCallbacks callbacks;
	private boolean connecting = false;
	private boolean connected = false;

	public GoogleApiClient(ConnectionCallbacks callbacks) {
		this.callbacks = callbacks;
	}

	public void connect() {
		if (connecting || connected) {
			return;
		}
		connecting = true;
		handler.post(new Runnable() {
			public void run() {
				if (!connecting) {
					return;
				}
				connecting = false;
				connected = Plus.getAccount() != null;
				if (connected) {
					callbacks.onConnected();
				} else {
					callbacks.onConnectionFailed();
				}
			}
		});
	}

	public void disconnect() {
		connecting = false;
		connected = false;
	}

	public boolean isConnected() {
		return connected;
	}
}
