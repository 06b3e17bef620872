/*
 * Stand-in for the obfuscated image loader's ImageLoader, for running PenArt under Robolectric:
 * a thin adapter mapping the obfuscated names onto Universal Image Loader 1.9.5.
 * a(ImageLoaderConfiguration) = init, a(String, ImageView, DisplayImageOptions) = displayImage.
 */
package com.imageloader.core;

import android.widget.ImageView;

import com.nostra13.universalimageloader.cache.disc.DiskCache;
import com.nostra13.universalimageloader.cache.disc.impl.BaseDiskCache;

public class ImageLoader {
	private static final ImageLoader instance = new ImageLoader();
	private final com.nostra13.universalimageloader.core.ImageLoader uil =
			com.nostra13.universalimageloader.core.ImageLoader.getInstance();

	public static ImageLoader getInstance() {
		return instance;
	}

	/** init */
	public void a(ImageLoaderConfiguration config) {
		uil.init(config.uil);
		// Format and quality of the shrunk downloads belong to the disk cache in UIL 1.9.5.
		DiskCache cache = uil.getDiskCache();
		if (config.diskFormat != null && cache instanceof BaseDiskCache) {
			((BaseDiskCache) cache).setCompressFormat(config.diskFormat);
			((BaseDiskCache) cache).setCompressQuality(config.diskQuality);
		}
	}

	/** displayImage */
	public void a(String uri, ImageView imageView, DisplayImageOptions options) {
		uil.displayImage(uri, imageView, options.uil);
	}
}
