/*
 * Stand-in for the Google Mobile Ads InterstitialAd, for running PenArt under Robolectric: an
 * interstitial never loads, so there is never one to show. Obfuscated names: a(String) sets the ad
 * unit id, a(AdRequest) loads, a() tells whether one is loaded, b() shows it.
 */
package com.google.android.gms.ads;

import android.content.Context;

public class InterstitialAd {
	public InterstitialAd(Context context) {
	}

	public void a(String adUnitId) {
	}

	public void a(AdRequest request) {
	}

	public boolean a() {
		return false;
	}

	public void b() {
	}
}
