/*
 * Stand-in for the Facebook SDK 3 SessionLoginBehavior, for running PenArt under Robolectric: the
 * login UI choice. The stand-in Session shows no login UI, so it only carries the value.
 */
package com.facebook;

public enum SessionLoginBehavior {
	SSO_WITH_FALLBACK,
	SUPPRESS_SSO
}
