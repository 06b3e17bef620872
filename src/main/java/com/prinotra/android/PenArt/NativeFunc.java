/*
 * Static JNI entry points into a native image engine: init and exit bracket a session, and pixels
 * cross as int arrays, whole images or single rows per slot.
 */
package com.prinotra.android.PenArt;

public class NativeFunc {
	
	public static native int init(int w, int h);
	public static native int exit();
	
	public static native int setPenTex(int[] tex, int w, int h);
	public static native int initPhoto(int[] img, int w, int h);
	public static native void getRowPixels(int slot, int row, int[] buf);
	public static native void setRowPixels(int slot, int row, int[] buf);
	public static native void photoEffect(int id, int amount);
	public static native void sketchFilter(int type, int mode, int amount);
}
