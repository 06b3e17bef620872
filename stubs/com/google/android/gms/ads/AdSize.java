/*
 * Stand-in for the Google Mobile Ads AdSize, for running PenArt under Robolectric: a banner size in
 * dp. Obfuscated name: a is the standard 320x50 banner.
 */
package com.google.android.gms.ads;

public class AdSize {
	public static final AdSize a = new AdSize(320, 50);

	final int widthDp;
	final int heightDp;

	public AdSize(int widthDp, int heightDp) {
		this.widthDp = widthDp;
		this.heightDp = heightDp;
	}
}
