/*
 * Stand-in for the Google Play services Result, for running PenArt under Robolectric: the result
 * of an API call. Obfuscated name: a() is its status.
 */
package com.google.android.gms.common.api;

public interface Result {
	Status a();
}
