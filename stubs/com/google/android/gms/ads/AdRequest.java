/*
 * Stand-in for the Google Mobile Ads AdRequest, for running PenArt under Robolectric: an empty ad
 * request.
 */
package com.google.android.gms.ads;

public class AdRequest {
	private AdRequest() {
	}

	public static class Builder {
		public AdRequest build() {
			return new AdRequest();
		}
	}
}
