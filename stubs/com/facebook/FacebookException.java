/*
 * Stand-in for the Facebook SDK 3 FacebookException, for running PenArt under Robolectric.
 */
package com.facebook;

public class FacebookException extends RuntimeException {
	public FacebookException(String message) {
		super(message);
	}
}
