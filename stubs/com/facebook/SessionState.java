/*
 * Stand-in for the Facebook SDK 3 SessionState, for running PenArt under Robolectric: the states a
 * stand-in Session passes through.
 */
package com.facebook;

public enum SessionState {
	CREATED,
	CREATED_TOKEN_LOADED,
	OPENING,
	OPENED,
	OPENED_TOKEN_UPDATED,
	CLOSED_LOGIN_FAILED,
	CLOSED
}
