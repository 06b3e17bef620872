/*
 * Stand-in for the obfuscated image loader's ImageLoaderConfiguration, for running PenArt under
 * Robolectric: a thin adapter mapping the obfuscated names onto Universal Image Loader 1.9.5.
 * Builder: a(int,int) = memoryCacheExtraOptions, a(int,int,CompressFormat,int,BitmapProcessor) =
 * the older discCacheExtraOptions (UIL 1.9.5 takes the size and processor here, and the format and
 * quality on its disk cache, which ImageLoader.a(config) sets), a(int) = threadPriority,
 * a() = denyCacheImageMultipleSizesInMemory, a(Md5FileNameGenerator) = diskCacheFileNameGenerator,
 * a(QueueProcessingType) = tasksProcessingOrder, b() = build.
 */
package com.imageloader.core;

import android.content.Context;
import android.graphics.Bitmap;

import com.imageloader.cache.disc.naming.Md5FileNameGenerator;
import com.imageloader.core.assist.QueueProcessingType;
import com.nostra13.universalimageloader.core.process.BitmapProcessor;

public final class ImageLoaderConfiguration {
	final com.nostra13.universalimageloader.core.ImageLoaderConfiguration uil;
	final Bitmap.CompressFormat diskFormat;
	final int diskQuality;

	private ImageLoaderConfiguration(Builder builder) {
		uil = builder.b.build();
		diskFormat = builder.diskFormat;
		diskQuality = builder.diskQuality;
	}

	public static class Builder {
		private final com.nostra13.universalimageloader.core.ImageLoaderConfiguration.Builder b;
		private Bitmap.CompressFormat diskFormat = null;
		private int diskQuality = 0;

		public Builder(Context context) {
			b = new com.nostra13.universalimageloader.core.ImageLoaderConfiguration.Builder(context);
		}

		/** memoryCacheExtraOptions: largest size a bitmap is decoded to for the memory cache. */
		public Builder a(int maxWidth, int maxHeight) {
			b.memoryCacheExtraOptions(maxWidth, maxHeight);
			return this;
		}

		/** discCacheExtraOptions: downloads are shrunk to this size and saved in this format. */
		public Builder a(int maxWidth, int maxHeight, Bitmap.CompressFormat format, int quality, BitmapProcessor processor) {
			b.diskCacheExtraOptions(maxWidth, maxHeight, processor);
			diskFormat = format;
			diskQuality = quality;
			return this;
		}

		/** threadPriority (3 = Thread.NORM_PRIORITY - 2). */
		public Builder a(int priority) {
			b.threadPriority(priority);
			return this;
		}

		/** denyCacheImageMultipleSizesInMemory */
		public Builder a() {
			b.denyCacheImageMultipleSizesInMemory();
			return this;
		}

		/** diskCacheFileNameGenerator */
		public Builder a(Md5FileNameGenerator generator) {
			b.diskCacheFileNameGenerator(generator);
			return this;
		}

		/** tasksProcessingOrder */
		public Builder a(QueueProcessingType type) {
			b.tasksProcessingOrder(type.uil);
			return this;
		}

		/** build */
		public ImageLoaderConfiguration b() {
			return new ImageLoaderConfiguration(this);
		}
	}
}
