package com.prinotra.android.PenArt;

/**
 * Bindings to native code. Every call throws UnsatisfiedLinkError unless the matching native
 * library was loaded first.
 */
public class NativeFunc {
	
	public static native int init(int w, int h);
	public static native int exit();
	
	public static native int setPenTex(int[] tex, int w, int h);
	public static native int initPhoto(int[] img, int w, int h);
	public static native void getRowPixels(int w, int h, int[] buf);
	public static native void setRowPixels(int w, int h, int[] buf);
	public static native void photoEffect(int age, int depth);
	public static native void sketchFilter(int dep, int w, int h);
}
