/*
 * Stand-in for the Google Play services ResultCallback, for running PenArt under Robolectric.
 */
package com.google.android.gms.common.api;

public interface ResultCallback {
	void onResult(Result result);
}
