/*
 * Stand-in for the Google Play services Status, for running PenArt under Robolectric: a status
 * code (0 is success) and its message.
 */
package com.google.android.gms.common.api;

public class Status {
	public static final int SUCCESS = 0;
	public static final int SIGN_IN_REQUIRED = 4;

	private final int code;
	private final String message;

	public Status(int code, String message) {
		this.code = code;
		this.message = message;
	}

	public int getStatusCode() {
		return code;
	}

	@Override
	public String toString() {
		return "Status{code=" + code + ", message=" + message + "}";
	}
}
