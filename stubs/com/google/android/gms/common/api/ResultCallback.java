/*
 * Stand-in for the Google Play services ResultCallback, for running PenArt under Robolectric.
 * Obfuscated name: a(result) receives the result.
 */
package com.google.android.gms.common.api;

public interface ResultCallback {
	void a(Result result);
}
