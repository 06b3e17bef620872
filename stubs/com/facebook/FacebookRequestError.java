/*
 * Stand-in for the Facebook SDK 3 FacebookRequestError, for running PenArt under Robolectric: the
 * error of a Graph response.
 */
package com.facebook;

public class FacebookRequestError {
	private final String message;

	FacebookRequestError(String message) {
		this.message = message;
	}

	public String getErrorMessage() {
		return message;
	}

	@Override
	public String toString() {
		return "FacebookRequestError: " + message;
	}
}
