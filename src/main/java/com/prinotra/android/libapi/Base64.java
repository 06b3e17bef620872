package com.prinotra.android.libapi;

/**
 * Base64 text for Basic auth headers; hands on to the JDK's encoder.
 */
public class Base64 {
	public static String encodeBytes(byte[] source) {
		return java.util.Base64.getEncoder().encodeToString(source);
	}
}
