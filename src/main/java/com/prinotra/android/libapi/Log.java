/*
 * Wraps Android logging and toasts behind a static switch that is off by default; init sets the
 * switch and the Context that showMsg needs.
 */
package com.prinotra.android.libapi;

import android.content.Context;
import android.widget.Toast;

public class Log {
	public static boolean enabled = false;
	public static Context appContext = null;
	
	public static void init(boolean enabled, Context ctx) {
		Log.enabled = enabled;
		appContext = ctx;
	}
	
	public static void d(String tag, String str) {
		if (Log.enabled) {
			android.util.Log.d(tag, str);
		}
	}
	
	public static void d(Exception ex) {
		if (Log.enabled) {
			ex.printStackTrace();
		}
	}
	
	public static void showMsg(String msg) {
		if (Log.enabled) {
			Toast.makeText(Log.appContext, msg, Toast.LENGTH_LONG).show();
		}
	}
	
	
}
