/*
 * Stand-in for the Facebook SDK 3 Session, for running PenArt under Robolectric: a session opens
 * when asked, without any login UI, and is granted every permission it asks for. Each state change
 * (OPENING, OPENED, OPENED_TOKEN_UPDATED, CLOSED) is applied and reported to the status callbacks
 * on the main looper, as the SDK does after its login activity returns.
 */
package com.facebook;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.os.Handler;
import android.os.Looper;

import java.util.ArrayList;
import java.util.Collections;
import java.util.Date;
import java.util.List;

public class Session {
	/** The application id every stand-in session reports. */
	public static final String APPLICATION_ID = "stand-in-app";

	public interface StatusCallback {
		void call(Session session, SessionState state, Exception exception);
	}

	private static Session activeSession = null;
	private static int tokenCount = 0;

	private final Handler handler = new Handler(Looper.getMainLooper());
	private final List<StatusCallback> callbacks = new ArrayList<StatusCallback>();
	private volatile SessionState state = SessionState.CREATED;
	private volatile String token = null;
	private volatile Date expirationDate = null;
	private volatile List<String> permissions = Collections.emptyList();

	public static Session getActiveSession() {
		return activeSession;
	}

	public static void setActiveSession(Session session) {
		activeSession = session;
	}

	/**
	 * allowLoginUI is ignored, and a new session is always made active and opened. With it false
	 * and no cached token, the SDK does not open a session and returns null.
	 */
	public static Session openActiveSession(Activity activity, boolean allowLoginUI, StatusCallback callback) {
		Session session = new Session();
		setActiveSession(session);
		session.openForRead(new OpenRequest(activity).setCallback(callback));
		return session;
	}

	public void addCallback(StatusCallback callback) {
		synchronized (callbacks) {
			if (callback != null && !callbacks.contains(callback)) {
				callbacks.add(callback);
			}
		}
	}

	public SessionState getState() {
		return state;
	}

	public boolean isOpened() {
		return state == SessionState.OPENED || state == SessionState.OPENED_TOKEN_UPDATED;
	}

	public boolean isClosed() {
		return state == SessionState.CLOSED || state == SessionState.CLOSED_LOGIN_FAILED;
	}

	/**
	 * Always this fixed id, where the SDK reports the application id the session was built with.
	 */
	public String getApplicationId() {
		return APPLICATION_ID;
	}

	public String getAccessToken() {
		return token;
	}

	public Date getExpirationDate() {
		return expirationDate;
	}

	public List<String> getPermissions() {
		return permissions;
	}

	// Open for reading with the permissions of the request
	public void openForRead(OpenRequest request) {
		addCallback(request.callback);
		moveTo(SessionState.OPENING, null, null);
		moveTo(SessionState.OPENED, "stand-in-token-" + (++tokenCount), request.permissions);
	}

	public void open(AccessToken accessToken, StatusCallback callback) {
		addCallback(callback);
		moveTo(SessionState.OPENING, null, null);
		moveTo(SessionState.OPENED, accessToken.token, accessToken.permissions);
	}

	public void requestNewReadPermissions(NewPermissionsRequest request) {
		addPermissions(request.permissions);
	}

	public void requestNewPublishPermissions(NewPermissionsRequest request) {
		addPermissions(request.permissions);
	}

	public void closeAndClearTokenInformation() {
		moveTo(SessionState.CLOSED, null, null);
	}

	// Nothing to finish: the stand-in starts no login activity
	public boolean onActivityResult(Activity activity, int requestCode, int resultCode, Intent data) {
		return false;
	}

	private void addPermissions(List<String> asked) {
		if (!isOpened()) {
			throw new UnsupportedOperationException("Session: new permissions asked for a session that is not open");
		}
		List<String> granted = new ArrayList<String>(permissions);
		for (String p : asked) {
			if (!granted.contains(p)) {
				granted.add(p);
			}
		}
		moveTo(SessionState.OPENED_TOKEN_UPDATED, null, granted);
	}

	// Applies the new state on the main looper, then tells every callback
	private void moveTo(final SessionState newState, final String newToken, final List<String> newPermissions) {
		handler.post(new Runnable() {
			public void run() {
				if (newToken != null) {
					token = newToken;
					// The expiry is a fixed 60 days from now, while the SDK takes it from the
					// token that login returns.
					expirationDate = new Date(System.currentTimeMillis() + 60L * 24 * 3600 * 1000);
				}
				if (newPermissions != null) {
					permissions = Collections.unmodifiableList(new ArrayList<String>(newPermissions));
				}
				if (newState == SessionState.CLOSED) {
					token = null;
					expirationDate = null;
					permissions = Collections.emptyList();
				}
				state = newState;
				List<StatusCallback> targets;
				synchronized (callbacks) {
					targets = new ArrayList<StatusCallback>(callbacks);
				}
				for (StatusCallback callback : targets) {
					callback.call(Session.this, newState, null);
				}
			}
		});
	}

	public static class Builder {
		/**
		 * The context is ignored, while the SDK's builder reads the application id through it.
		 */
		public Builder(Context context) {
		}

		public Session build() {
			return new Session();
		}
	}

	public static class OpenRequest {
		StatusCallback callback = null;
		List<String> permissions = Collections.emptyList();

		public OpenRequest(Activity activity) {
		}

		public OpenRequest setLoginBehavior(SessionLoginBehavior behavior) {
			return this;
		}

		public OpenRequest setCallback(StatusCallback callback) {
			this.callback = callback;
			return this;
		}

		public OpenRequest setPermissions(List<String> permissions) {
			this.permissions = permissions;
			return this;
		}
	}

	public static class NewPermissionsRequest {
		final List<String> permissions;

		public NewPermissionsRequest(Activity activity, List<String> permissions) {
			this.permissions = permissions;
		}

		public NewPermissionsRequest setLoginBehavior(SessionLoginBehavior behavior) {
			return this;
		}
	}
}
