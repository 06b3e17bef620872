/*
 * Stand-in for the Facebook SDK 3 HttpMethod, for running PenArt under Robolectric: the method of a
 * Graph request.
 */
package com.facebook;

public enum HttpMethod {
	GET,
	POST,
	DELETE
}
