/*
 * Stores sign-in details for three services, Insta, Facebook and GPlus, each in its own private
 * SharedPreferences file. init must be called with a Context before any other method, because
 * every accessor opens its file through that static context. Each service has a save method, a
 * session reset that removes only the session keys, and a full reset that clears the whole file.
 * All writes use commit, which writes synchronously before returning.
 */
package com.prinotra.android.libapi;

import android.content.Context;
import android.content.SharedPreferences;

public class PrefSave {
	
	public static PrefSave instance = null;
	private static Context context = null;
	
	public static void init(Context ctx) {
		context = ctx;
	}
	
	public static PrefSave getInstance() {		
		if (instance == null) {
			instance = new PrefSave();
		}		
		return instance;
	}
	
	/**************************************
	 * Instagram Shared Save
	 **************************************/
	
	public static SharedPreferences getInstaShared() {
		return context.getSharedPreferences("InstaSave", Context.MODE_PRIVATE);	
	}
	
	/**
	 * Shares the Insta_Token key with saveInstaSession, so whichever of the two runs last wins.
	 */
	public static void saveInstaAccessToken(String token) {		
		SharedPreferences.Editor editor = getInstaShared().edit();
		editor.putString("Insta_Token", token);
		editor.commit();
	}
	
	/**
	 * Returns null when no token has been saved, or after either reset.
	 */
	public static String getInstaAccessToken() {
		return getInstaShared().getString("Insta_Token", null);
	}
	
	/**
	 * Prefers the full name and falls back to the username when the full name is missing or empty;
	 * returns null if neither is stored. The Facebook and GPlus name getters follow the same rule.
	 */
	public static String getInstaName() {
		String str = getInstaShared().getString("Insta_Fullname", null);
		if (str == null || str.isEmpty()) {
			str = getInstaShared().getString("Insta_Username", null);
		}
		return str;
	}
	
	public static void saveInstaSession(String token, String userID, String userName, String fullName) {
		SharedPreferences.Editor editor = getInstaShared().edit();
		
		editor.putString("Insta_Token", token);
		editor.putString("Insta_UserID", userID);
		editor.putString("Insta_Username", userName);
		editor.putString("Insta_Fullname", fullName);
		
		editor.commit();		
	}
	
	public static void resetInstaSession() {
		SharedPreferences.Editor editor = getInstaShared().edit();
		editor.remove("Insta_Token");
		editor.remove("Insta_UserID");
		editor.remove("Insta_Username");
		editor.remove("Insta_Fullname");
		editor.commit();
	}	
	
	public static void resetInsta() {
		SharedPreferences.Editor editor = getInstaShared().edit();
		// clear removes every key in the InstaSave file, including any written outside these
		// methods, not just the four session keys.
		editor.clear();		
		editor.commit();
	}
	
	/**************************************
	 * Facebook Shared Save
	 **************************************/
	
	public static SharedPreferences getFacebookShared() {
		return context.getSharedPreferences("FacebookSave", Context.MODE_PRIVATE);	
	}
	
	public static String getFacebookName() {
		String str = getFacebookShared().getString("Facebook_Fullname", null);
		if (str == null || str.isEmpty()) {
			str = getFacebookShared().getString("Facebook_Username", null);
		}
		return str;
	}
	
	public static String getFacebookUserID() {
		// Unlike the name getters, returns an empty string rather than null when no ID is stored.
		return getFacebookShared().getString("Facebook_UserID", "");
	}
	
	public static void saveFacebookSession(String userID, String userName, String fullName) {
		SharedPreferences.Editor editor = getFacebookShared().edit();
		editor.putString("Facebook_UserID", userID);
		editor.putString("Facebook_Username", userName);
		editor.putString("Facebook_Fullname", fullName);
		editor.commit();		
	}
	
	public static void resetFacebookSession() {
		SharedPreferences.Editor editor = getFacebookShared().edit();
		editor.remove("Facebook_UserID");
		editor.remove("Facebook_Username");
		editor.remove("Facebook_Fullname");
		editor.commit();
	}
	
	public static void resetFacebook() {
		SharedPreferences.Editor editor = getFacebookShared().edit();
		editor.clear();		
		editor.commit();
	}
	
	
	/**************************************
	 * Google Plus Shared Save
	 **************************************/
	
	public static SharedPreferences getGPlusShared() {
		return context.getSharedPreferences("GPlusSave", Context.MODE_PRIVATE);	
	}
	
	public static String getGPlusName() {
		String str = getGPlusShared().getString("GPlus_Fullname", null);
		if (str == null || str.isEmpty()) {
			str = getGPlusShared().getString("GPlus_Username", null);
		}
		return str;
	}
	
	public static void saveGPlusSession(String userID, String userName, String fullName) {
		SharedPreferences.Editor editor = getGPlusShared().edit();
		editor.putString("GPlus_UserID", userID);
		editor.putString("GPlus_Username", userName);
		editor.putString("GPlus_Fullname", fullName);
		editor.commit();		
	}
	
	public static void resetGPlusSession() {
		SharedPreferences.Editor editor = getGPlusShared().edit();
		editor.remove("GPlus_UserID");
		editor.remove("GPlus_Username");
		editor.remove("GPlus_Fullname");
		editor.commit();
	}
	
	public static void resetGPlus() {
		SharedPreferences.Editor editor = getGPlusShared().edit();
		editor.clear();		
		editor.commit();
	}
	
	
	
}
