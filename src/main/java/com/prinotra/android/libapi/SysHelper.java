package com.prinotra.android.libapi;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.net.Uri;
import android.net.wifi.WifiManager;
import android.os.Build;
import android.provider.Settings;
import android.telephony.TelephonyManager;
import android.util.DisplayMetrics;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.security.MessageDigest;
import java.util.Calendar;

/**
 * Static device and app helpers. init must run first: it keeps the context, the app's data
 * folder, the version and the screen size.
 */
public class SysHelper {
	public static Context context = null;
	public static String packageName = "";
	/** The app's data folder, ending in '/'. createSaveFolder makes its sub-folders. */
	public static String appFolder = "";
	public static String versionName = "";
	public static int versionCode = 0;
	public static int screenWidth = 0;
	public static int screenHeight = 0;
	/** Cleared when a tracking call fails. */
	public static boolean online = true;
	public static String facebookPage = "https://www.facebook.com/search/top?q=PenArt";
	public static String gplusPage = "https://plus.google.com/s/PenArt";

	public static void init(Context ctx, String pkgName) {
		context = ctx;
		packageName = pkgName;
		appFolder = ctx.getApplicationInfo().dataDir + "/";
		try {
			PackageInfo info = ctx.getPackageManager().getPackageInfo(ctx.getPackageName(), 0);
			versionName = info.versionName;
			versionCode = info.versionCode;
		} catch (Exception e) { e.printStackTrace(); }
		DisplayMetrics metrics = ctx.getResources().getDisplayMetrics();
		screenWidth = metrics.widthPixels;
		screenHeight = metrics.heightPixels;
	}

	public static void createSaveFolder(String[] folders) {
		for (String folder : folders) {
			new File(appFolder + folder).mkdirs();
		}
	}

	public static boolean hasInternet() {
		ConnectivityManager cm = (ConnectivityManager)context.getSystemService(Context.CONNECTIVITY_SERVICE);
		NetworkInfo info = cm.getActiveNetworkInfo();
		return (info != null) && info.isConnected();
	}

	public static void openMarketStore(String url) {
		openBrowser(url);
	}

	public static void openBrowser(String url) {
		Intent intent = new Intent(Intent.ACTION_VIEW, Uri.parse(url));
		intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
		context.startActivity(intent);
	}

	public static void showFacebookLike() {
		openBrowser(facebookPage);
	}

	public static void showGPlusLike() {
		openBrowser(gplusPage);
	}

	public static void sharePhotoChooser(Activity activity, String path) {
		Intent intent = new Intent(Intent.ACTION_SEND);
		intent.setType("image/jpeg");
		intent.putExtra(Intent.EXTRA_STREAM, Uri.fromFile(new File(path)));
		activity.startActivity(Intent.createChooser(intent, "Share photo"));
	}

	public static boolean isAppInstalled(String pkgName) {
		try {
			context.getPackageManager().getPackageInfo(pkgName, 0);
			return true;
		} catch (PackageManager.NameNotFoundException e) {
			return false;
		}
	}

	/** Midnight of today, in milliseconds. */
	public static long getStartOfDay() {
		Calendar cal = Calendar.getInstance();
		cal.set(Calendar.HOUR_OF_DAY, 0);
		cal.set(Calendar.MINUTE, 0);
		cal.set(Calendar.SECOND, 0);
		cal.set(Calendar.MILLISECOND, 0);
		return cal.getTimeInMillis();
	}

	/** Now, in seconds. */
	public static long getTimestamp() {
		return System.currentTimeMillis() / 1000;
	}

	/** Null when the device has no IMEI or the app may not read it. */
	public static String getIMEI() {
		try {
			return ((TelephonyManager)context.getSystemService(Context.TELEPHONY_SERVICE)).getDeviceId();
		} catch (Exception e) {
			return null;
		}
	}

	/** Null when Wi-Fi gives no address. */
	public static String getMAC() {
		try {
			return ((WifiManager)context.getSystemService(Context.WIFI_SERVICE)).getConnectionInfo().getMacAddress();
		} catch (Exception e) {
			return null;
		}
	}

	public static String getAndroidID() {
		return Settings.Secure.getString(context.getContentResolver(), Settings.Secure.ANDROID_ID);
	}

	public static String getDeviceInfo() {
		return Build.MANUFACTURER + " " + Build.MODEL + ", Android " + Build.VERSION.RELEASE + " (" + Build.VERSION.SDK_INT + "), "
				+ screenWidth + "x" + screenHeight;
	}

	public static int dp2Px(float dp) {
		return Math.round(dp * context.getResources().getDisplayMetrics().density);
	}

	public static String getMd5hash(String text) {
		try {
			byte[] digest = MessageDigest.getInstance("MD5").digest(text.getBytes("UTF-8"));
			StringBuilder sb = new StringBuilder();
			for (byte b : digest) sb.append(String.format("%02x", b & 0xff));
			return sb.toString();
		} catch (Exception e) {
			return null;
		}
	}

	/** Downloads url into file; throws when the server does not answer 200, leaving no file. */
	public static void downloadFile(File file, String url) throws IOException {
		HttpURLConnection conn = (HttpURLConnection)new URL(url).openConnection();
		try {
			if (conn.getResponseCode() != HttpURLConnection.HTTP_OK)
				throw new IOException("HTTP " + conn.getResponseCode() + " for " + url);
			try (InputStream in = conn.getInputStream(); OutputStream out = new FileOutputStream(file)) {
				byte[] buf = new byte[8192];
				int n;
				while ((n = in.read(buf)) > 0) out.write(buf, 0, n);
			} catch (IOException e) {
				file.delete();
				throw e;
			}
		} finally {
			conn.disconnect();
		}
	}
}
