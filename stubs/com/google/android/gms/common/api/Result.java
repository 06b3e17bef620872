/*
 * Stand-in for the Google Play services Result, for running PenArt under Robolectric: the result
 * of an API call.
 */
package com.google.android.gms.common.api;

public interface Result {
	Status getStatus();
}
