/*
 * Stand-in for the obfuscated image loader's DisplayImageOptions, for running PenArt under
 * Robolectric: a thin adapter mapping the obfuscated names onto Universal Image Loader 1.9.5.
 * Builder: a(boolean) = cacheInMemory, b(boolean) = cacheOnDisk, a(Bitmap.Config) = bitmapConfig,
 * a() = build.
 */
package com.imageloader.core;

import android.graphics.Bitmap;

public final class DisplayImageOptions {
	final com.nostra13.universalimageloader.core.DisplayImageOptions uil;

	private DisplayImageOptions(com.nostra13.universalimageloader.core.DisplayImageOptions uil) {
		this.uil = uil;
	}

	public static class Builder {
		private final com.nostra13.universalimageloader.core.DisplayImageOptions.Builder b =
				new com.nostra13.universalimageloader.core.DisplayImageOptions.Builder();

		/** cacheInMemory */
		public Builder a(boolean cacheInMemory) {
			b.cacheInMemory(cacheInMemory);
			return this;
		}

		/** cacheOnDisk */
		public Builder b(boolean cacheOnDisk) {
			b.cacheOnDisk(cacheOnDisk);
			return this;
		}

		/** bitmapConfig */
		public Builder a(Bitmap.Config config) {
			b.bitmapConfig(config);
			return this;
		}

		/** build */
		public DisplayImageOptions a() {
			return new DisplayImageOptions(b.build());
		}
	}
}
