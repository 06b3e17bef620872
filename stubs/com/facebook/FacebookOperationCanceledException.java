/*
 * Stand-in for the Facebook SDK 3 FacebookOperationCanceledException, for running PenArt under
 * Robolectric: what a dialog reports when the user cancels it.
 */
package com.facebook;

public class FacebookOperationCanceledException extends FacebookException {
	public FacebookOperationCanceledException(String message) {
		super(message);
	}
}
