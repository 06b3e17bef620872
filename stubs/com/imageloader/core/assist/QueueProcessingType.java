/*
 * Stand-in for the obfuscated image loader's QueueProcessingType, for running PenArt under
 * Robolectric: a thin adapter mapping the obfuscated names onto Universal Image Loader 1.9.5.
 */
package com.imageloader.core.assist;

public enum QueueProcessingType {
	/** Last queued image loads first (the one the user scrolled to). */
	LIFO(com.nostra13.universalimageloader.core.assist.QueueProcessingType.LIFO);

	public final com.nostra13.universalimageloader.core.assist.QueueProcessingType uil;

	QueueProcessingType(com.nostra13.universalimageloader.core.assist.QueueProcessingType uil) {
		this.uil = uil;
	}
}
