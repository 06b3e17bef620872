/*
 * Static client for a tracking server. Each request method builds a query URL from baseUrl,
 * scriptPath and appName, posts device identifiers as a form body, and maps the JSON reply into a
 * list. Most requests also carry an HTTP Basic header built from the shared static credentials, so
 * init or setCredentials must run first. The check methods return a fixed-order string list or
 * null, and the list methods return a possibly empty or partial list. trackEvent and logLaunchApp
 * post on a background thread and pass the reply to AdsMgr.
 */
package com.prinotra.android.libapi;

import android.os.Build;

import java.io.File;
import java.util.ArrayList;
import java.util.List;
import java.util.Locale;

import org.apache.http.HttpResponse;
import org.apache.http.auth.UsernamePasswordCredentials;
import org.apache.http.client.HttpClient;
import org.apache.http.client.methods.HttpPost;
import org.json.JSONArray;
import org.json.JSONObject;

public class TrackAPI extends BaseAPI {
	public static String TAG 			= "TrackAPI";	
	
	/**
	 * Path placed between baseUrl and the query string in every URL built by this class.
	 */
	private static String scriptPath 	= "api/dbcli.php";
	/**
	 * Sent as the app query parameter; stays "noname" until init runs.
	 */
	private static String appName 		= "noname";
	
	public static boolean initialized		= true;
	
	/**
	 * The class declares no instance fields; all shared state here is static.
	 */
	public TrackAPI() {
	}
		
	/* Public service API */
	public static void init(String appName) {
		Log.d(TAG, "## Tracker Init .... " + appName);
		
		initialized 		= true;
		TrackAPI.appName 	= appName;
		// Replaces the credentials with a fixed anonymous user, overwriting anything passed to
		// setCredentials earlier, so app-specific credentials must be set after init.
		credentials 		= new UsernamePasswordCredentials("anonymous", "API_PASSWORD_PLACEHOLDER");
	}
	
	/* Setter and Getter to work with app username and password */
   	private static UsernamePasswordCredentials credentials 	= null;
   	   	
   	/**
   	 * Returns null until init or setCredentials runs; the request methods dereference it directly,
   	 * so with null credentials the resulting NullPointerException lands in their catch blocks.
   	 */
   	public static UsernamePasswordCredentials getCredentials() {
   	     return credentials;
   	}

   	public static void setCredentials(UsernamePasswordCredentials credentials) {
   		TrackAPI.credentials = credentials;
   	}

	/**
	 * Check new version
	 */
	public static List<String> doCheckNewVersion() throws Exception {
		// With baseUrl B and the default app name this gives
		// B/api/dbcli.php?cmd=checkver&type=version&app=noname.
		String url 	= String.format("%s/%s?cmd=checkver&type=version&app=%s", baseUrl, scriptPath, appName);
		
		Log.d(TAG, "## Calling doCheckNewVersion() url = " + url);
		
		// The form body is built outside the try, so a failure here or in toEntity propagates to
		// the caller instead of producing null.
		RequestParams rqp 	= new RequestParams();
		rqp.add("imei_code", 	SysHelper.getIMEI());
		rqp.add("wifi_mac", 	SysHelper.getMAC());
		rqp.add("ver_code", 	String.valueOf(SysHelper.versionCode));
		rqp.add("ver_name", 	String.valueOf(SysHelper.versionName));
		HttpPost httppost 	= new HttpPost(url);
		httppost.setEntity(rqp.toEntity());
		// Turns off the Expect: 100-continue handshake, so the body is sent right after the
		// headers without waiting for an interim reply.
		httppost.getParams().setParameter("http.protocol.expect-continue", false);

		try {
			List<String> newVersionInfo = new ArrayList<String>();

	        // The value is Base64 of "user:password" in the platform default charset.
	        httppost.addHeader("Authorization", "Basic " + Base64.encodeBytes((getCredentials().getUserName() + ":" + getCredentials().getPassword()).getBytes()));
			HttpResponse response = CreateHttpClient().execute(httppost);
			// A non-OK response skips the block and falls through to return null.
			if (isOKResponse(response)) {
				JSONObject jsonObject 	= getJSONObjectFromResponse(response);
				
				// getString throws when a key is missing, which the catch turns into a null
				// result, so all three keys must be present.
				String verNotes 		= jsonObject.getString("Notes");
				String verLink 			= jsonObject.getString("Link");
				String verForce 		= jsonObject.getString("Force");
				
				// Callers read the list by position: notes, link, force flag.
				newVersionInfo.add(verNotes);
				newVersionInfo.add(verLink);
				newVersionInfo.add(verForce);
				
				return newVersionInfo;
			}
		}
		catch (Exception ex) {
			Log.d(ex);
		}

		// Null means either a non-OK response or an exception inside the try; the two cases look
		// the same to the caller.
		return null;
	}
	
	/**
	 * Check for promo apps
	 */
	public static List<String> doCheckPromoApp() throws Exception {
		String url 	= String.format("%s/%s?cmd=checkapp&type=promo&app=%s", baseUrl, scriptPath, appName);
		
		Log.d(TAG, "## Calling doCheckPromoApp() url = " + url);
		
		RequestParams rqp 	= new RequestParams();
		rqp.add("imei_code", 	SysHelper.getIMEI());
		rqp.add("wifi_mac", 	SysHelper.getMAC());
		rqp.add("ver_code", 	String.valueOf(SysHelper.versionCode));
		rqp.add("ver_name", 	String.valueOf(SysHelper.versionName));
		HttpPost httppost 	= new HttpPost(url);
		httppost.setEntity(rqp.toEntity());
		httppost.getParams().setParameter("http.protocol.expect-continue", false);

		try {
			List<String> promoInfo = new ArrayList<String>();  

			httppost.addHeader("Authorization", "Basic " + Base64.encodeBytes((getCredentials().getUserName() + ":" + getCredentials().getPassword()).getBytes()));
			HttpResponse response = CreateHttpClient().execute(httppost);
			if (isOKResponse(response)) {
				JSONObject jsonObject 	= getJSONObjectFromResponse(response);
				
				// Same contract as the version check; the list order is AppText, PicUrl, AppPkg,
				// ForceShow.
				String appText 			= jsonObject.getString("AppText");
				String picUrl 			= jsonObject.getString("PicUrl");
				String appPkg 			= jsonObject.getString("AppPkg");
				String appForced		= jsonObject.getString("ForceShow");
				
				promoInfo.add(appText);
				promoInfo.add(picUrl);
				promoInfo.add(appPkg);
				promoInfo.add(appForced);
				
				return promoInfo;
			}
		}
		catch (Exception e) {
			e.printStackTrace();
		}
		
		return null;
	}
	
	/**
	 * Check for bonus coins
	 */
	public static List<String> doCheckBonusCoin() throws Exception {
		String url 	= String.format("%s/%s?cmd=checkbonus&type=coin&app=%s", baseUrl, scriptPath, appName);
		
		Log.d(TAG, "## Calling doCheckPromoApp() url = " + url);
		
		RequestParams rqp 	= new RequestParams();
		rqp.add("imei_code", 	SysHelper.getIMEI());
		rqp.add("wifi_mac", 	SysHelper.getMAC());
		rqp.add("ver_code", 	String.valueOf(SysHelper.versionCode));
		rqp.add("ver_name", 	String.valueOf(SysHelper.versionName));
		HttpPost httppost 	= new HttpPost(url);
		httppost.setEntity(rqp.toEntity());
		httppost.getParams().setParameter("http.protocol.expect-continue", false);
		
		try {
			List<String> bonusInfo = new ArrayList<String>();  

			httppost.addHeader("Authorization", "Basic " + Base64.encodeBytes((getCredentials().getUserName() + ":" + getCredentials().getPassword()).getBytes()));
			HttpResponse response = CreateHttpClient().execute(httppost);
			if (isOKResponse(response)) {
				JSONObject jsonObject 	= getJSONObjectFromResponse(response);
				
				// All four keys are required; the list order is Title, Message, Body, Amount.
				String bonusTitle 		= jsonObject.getString("Title");
				String bonusMessage 	= jsonObject.getString("Message");
				String bonusBody 		= jsonObject.getString("Body");
				String bonusAmount		= jsonObject.getString("Amount");
				
				bonusInfo.add(bonusTitle);
				bonusInfo.add(bonusMessage);
				bonusInfo.add(bonusBody);
				bonusInfo.add(bonusAmount);
				
				return bonusInfo;
			}
		}
		catch (Exception e) {
			e.printStackTrace();
		}
		
		return null;
	}
	

	/**
	 * Get asset URL and items
	 */
    public static List<AppInfo> doGetAssetItems(String asset_type) throws Exception {
		String url 	= String.format("%s/%s?cmd=getlist&type=assets&app=%s", baseUrl, scriptPath, appName);
		
		Log.d(TAG, "## Calling doGetAssetItems() url = " + url);
		
		// The list is created before the try, so any failure still returns a list rather than
		// null.
		List<AppInfo> items = new ArrayList<AppInfo>();

		try {
			// Unlike the check methods, the form body is built inside the try, so failures here
			// are also caught.
			RequestParams rqp 	= new RequestParams();
			rqp.add("imei_code", 	SysHelper.getIMEI());
			rqp.add("wifi_mac", 	SysHelper.getMAC());
			rqp.add("asset_type", 	asset_type);
			
			HttpPost httppost 	= new HttpPost(url);
			httppost.setEntity(rqp.toEntity());
			httppost.getParams().setParameter("http.protocol.expect-continue", false);

			httppost.addHeader("Authorization", "Basic " + Base64.encodeBytes((getCredentials().getUserName() + ":" + getCredentials().getPassword()).getBytes()));
			HttpResponse response = CreateHttpClient().execute(httppost);
			if (isOKResponse(response)) {
				JSONArray jsonArray = getJSONArrayFromResponse(response);
				// An exception partway through keeps the items already added; if element 2 lacks
				// Name, the caller gets elements 0 and 1.
				for (int i = 0; i < jsonArray.length(); i++) {
					JSONObject jsonObject 	= jsonArray.getJSONObject(i);
					
					AppInfo appInfo 		= new AppInfo();  
					
							appInfo.name 		= jsonObject.getString("Name");			
							appInfo.iconUrl 	= jsonObject.getString("IconUrl");
					
					items.add(appInfo);
				}
			}
		}
		catch (Exception ex) {
			ex.printStackTrace();
		}
		

		return items;
	}
	
	/**
	 * Get news feed items, caching their icons in the given directory
	 */
   public static List<AppInfo> doGetNewsFeed(String icon_dir) throws Exception {
		String url 	= String.format("%s/%s?cmd=getlist&type=newsfeed&app=%s", baseUrl, scriptPath, appName);
		
		Log.d(TAG, "## Calling doGetNewsFeed() url = " + url);
		
		List<AppInfo> items = new ArrayList<AppInfo>();

		try {
			RequestParams rqp 	= new RequestParams();
			rqp.add("imei_code", 	SysHelper.getIMEI());
			rqp.add("wifi_mac", 	SysHelper.getMAC());
			
			HttpPost httppost 	= new HttpPost(url);
			httppost.setEntity(rqp.toEntity());
			httppost.getParams().setParameter("http.protocol.expect-continue", false);

			// No Authorization header is added to this request.
			HttpResponse response = CreateHttpClient().execute(httppost);
			if (isOKResponse(response)) {
				JSONArray jsonArray = getJSONArrayFromResponse(response);

				for (int i = 0; i < jsonArray.length(); i++) {
					JSONObject jsonObject 	= jsonArray.getJSONObject(i);
					
					AppInfo appInfo 		= new AppInfo();  

					appInfo.name 			= jsonObject.getString("Name");
					appInfo.type 			= jsonObject.getString("Type");
					appInfo.version 		= jsonObject.getString("Version");
					// The description is read under the key "Desciption" exactly as written, so
					// the server's JSON must use that spelling.
					appInfo.description 	= jsonObject.getString("Desciption");
					appInfo.packageName 	= jsonObject.getString("Package");
					appInfo.iconUrl 		= jsonObject.getString("IconUrl");
					appInfo.appUrl 			= jsonObject.getString("AppUrl");
					
					try {
				        // The cached file name is everything after the last slash: for
				        // "x/y/icon.png" the slash index is 3, so the name starts at 4 and is
				        // "icon.png"; with no slash the index is -1 + 1 = 0 and the whole string
				        // is used. icon_dir is joined directly, so it must end with a separator.
				        int nameIndex  			= appInfo.iconUrl.lastIndexOf('/') + 1;
				        String storedPicName 	= icon_dir + appInfo.iconUrl.substring(nameIndex);
				        Log.d(TAG, "  IconUrl to file: " + storedPicName);
				        File outputFile	 		= new File (storedPicName);
				        
				        // Download the icon only if it is not cached yet
				        if (!outputFile.exists())
				        	SysHelper.downloadFile(outputFile, appInfo.iconUrl);
				        
				        // The local path replaces the remote URL even when the file already
				        // existed; if the download throws, the inner catch keeps the remote URL
				        // and the item is still added.
				        appInfo.iconUrl			= storedPicName;
						} catch (Exception e) {
							e.printStackTrace();
						}
					
					items.add(appInfo);
				}
			}
		}
		catch (Exception ex) {
			ex.printStackTrace();
		}
		
		return items;
	}

   /**
 * Get more apps items, caching their icons in the given directory
 *
 * @param iconDir
 * @return
 * @throws Exception
 */
public static List<AppInfo> doGetMoreApps(String iconDir) throws Exception {
		String url 	= String.format("%s/%s?cmd=getlist&type=moreapps&app=%s", baseUrl, scriptPath, appName);
		
		Log.d(TAG, "## Calling doGetMoreApps() url = " + url);
		
		List<AppInfo> items = new ArrayList<AppInfo>();

		try {
			RequestParams rqp 	= new RequestParams();
			rqp.add("imei_code", 	SysHelper.getIMEI());
			rqp.add("wifi_mac", 	SysHelper.getMAC());
			
			HttpPost httppost 	= new HttpPost(url);
			httppost.setEntity(rqp.toEntity());
			httppost.getParams().setParameter("http.protocol.expect-continue", false);

			// Like the news feed, this request goes without an Authorization header.
			HttpResponse response = CreateHttpClient().execute(httppost);
			if (isOKResponse(response)) {
				JSONArray jsonArray = getJSONArrayFromResponse(response);

				for (int i = 0; i < jsonArray.length(); i++) {
					JSONObject jsonObject 	= jsonArray.getJSONObject(i);
					
					AppInfo appInfo 		= new AppInfo();  
					
					appInfo.name 			= jsonObject.getString("Name");
					appInfo.type 			= jsonObject.getString("Type");
					appInfo.version 		= jsonObject.getString("Version");
					appInfo.description 	= jsonObject.getString("Desciption");
					appInfo.packageName 	= jsonObject.getString("Package");
					appInfo.iconUrl 		= jsonObject.getString("IconUrl");
					appInfo.appUrl 			= jsonObject.getString("AppUrl");
					
					try {
				        // Icons are cached by file name alone, so two URLs ending in the same name
				        // share one cached file, and the first one stored is kept.
				        int nameIndex  			= appInfo.iconUrl.lastIndexOf('/') + 1;
				        String storedPicName 	= iconDir + appInfo.iconUrl.substring(nameIndex);
				        Log.d(TAG, "  IconUrl to file: " + storedPicName);
				        File outputFile	 		= new File (storedPicName);
				        
				        // Download the icon only if it is not cached yet
				        if (!outputFile.exists())
				        	SysHelper.downloadFile(outputFile, appInfo.iconUrl);
				        
				        appInfo.iconUrl			= storedPicName;
						} catch (Exception e) {
							e.printStackTrace();
						}
					
					// The item is added whether or not its icon was cached; iconUrl holds either
					// the local path or the original URL.
					items.add(appInfo);
				}
			}
		}
		catch (Exception ex) {
			ex.printStackTrace();
		}
		
		return items;
	}
	
	/**
	 * Get frames for online mode
	 */
    public static List<AppInfo> doGetOnlineFrames() throws Exception {
		String url 	= String.format("%s/%s?cmd=getlist&type=frames&app=%s", baseUrl, scriptPath, appName);
		
		Log.d(TAG, "## Calling doGetOnlineFrames() url = " + url);
		
		// Built outside the try, so failures here propagate to the caller.
		RequestParams rqp 	= new RequestParams();
		rqp.add("imei_code", 	SysHelper.getIMEI());
		rqp.add("wifi_mac", 	SysHelper.getMAC());
		// Always asks for thumbnails; the caller cannot choose the picture type.
		rqp.add("pic_type", 	String.valueOf("thumbs"));
		
		List<AppInfo> items = new ArrayList<AppInfo>();

		try {
			HttpPost httppost 	= new HttpPost(url);
			httppost.setEntity(rqp.toEntity());
			httppost.getParams().setParameter("http.protocol.expect-continue", false);

	        httppost.addHeader("Authorization", "Basic " + Base64.encodeBytes((getCredentials().getUserName() + ":" + getCredentials().getPassword()).getBytes()));
			HttpResponse response = CreateHttpClient().execute(httppost);
			if (isOKResponse(response)) {
				JSONArray jsonArray = getJSONArrayFromResponse(response);
				for (int i = 0; i < jsonArray.length(); i++) {
					JSONObject jsonObject 	= jsonArray.getJSONObject(i);
					
					AppInfo appInfo 		= new AppInfo();  
					
							appInfo.name 		= jsonObject.getString("Name");			
							appInfo.iconUrl 	= jsonObject.getString("IconUrl");
					
					items.add(appInfo);
				}
			}
		}
		catch (Exception ex) {
			ex.printStackTrace();
		}
		
		// Holds only Name and IconUrl for each frame; nothing is downloaded here.
		return items;
	}
   

	/**
	 * Posts the params to the url on a background thread and applies the returned ads types.
	 * 
	 * @param url
	 * @param params
	 */
	public static void trackEvent(final String url, final RequestParams params) {
		// The call returns as soon as the thread starts; the caller gets no result or error.
		Thread t	= new Thread() {
	         @Override
	         public final void run() {
	        	HttpClient httpclient 	= CreateHttpClient();
				
				HttpPost httppost 		= new HttpPost(url);
				try {
					httppost.setEntity(params.toEntity());
					httppost.getParams().setParameter("http.protocol.expect-continue", false);

			        httppost.addHeader("Authorization", "Basic " + Base64.encodeBytes((getCredentials().getUserName() + ":" + getCredentials().getPassword()).getBytes()));
					HttpResponse response 	= httpclient.execute(httppost);
					// Only an OK reply is parsed; its JSON object is passed to
					// AdsMgr.parseServerAdsTypes.
					if (isOKResponse(response)) {
						JSONObject jResponse 		= getJSONObjectFromResponse(response);
						
						AdsMgr.parseServerAdsTypes(jResponse);
					}	
				} catch (Exception e) {
					// Any failure, including missing credentials or a bad reply, marks the app
					// offline; nothing in this method sets it back to true.
					SysHelper.online 	= false;
					e.printStackTrace();
				}
	         }
	      };

	      t.start(); 
	}
	
	/**
	 * Reports an app launch, optionally with device details.
	 * 
	 * @param counter
	 * @param deviceInfo
	 */
	public static void logLaunchApp(int counter, boolean deviceInfo) {
		// The URL uses cmd=launch&type=tracking; the reply is handled by trackEvent like any other
		// tracking post.
		String url 	= String.format("%s/%s?cmd=launch&type=tracking&app=%s", baseUrl, scriptPath, appName);
		
		Log.d(TAG, "## logLaunchApp() url = " + url);
		
		RequestParams rqp 	= new RequestParams();
		
		// The server reads the launch time under the key "lauch_time" exactly as written.
		rqp.add("lauch_time", 	String.valueOf(SysHelper.getTimestamp()));
		rqp.add("version", 		String.valueOf(SysHelper.versionName));
		rqp.add("count", 		String.valueOf(counter));
		rqp.add("imei_code", 	String.valueOf(SysHelper.getIMEI()));
		rqp.add("wifi_mac", 	String.valueOf(SysHelper.getMAC()));
		
		if (deviceInfo) {
			// For manufacturer M and model X1 this sends "M_X1".
			String manuf			= Build.MANUFACTURER + "_" + Build.MODEL;
			String sysversion 		= Build.VERSION.RELEASE;
			// The country code may be empty when the default locale has no region.
			String country 			= Locale.getDefault().getCountry();
	        
			rqp.add("android_id", 	String.valueOf(SysHelper.getAndroidID()));		
			rqp.add("device_name", 	String.valueOf(manuf));
			rqp.add("device_fw", 	String.valueOf(sysversion));
			rqp.add("country", 		String.valueOf(country));
			rqp.add("device_desc", 	String.valueOf(SysHelper.getDeviceInfo()));
		}
		
		Log.d(TAG, " imei_code = " + SysHelper.getIMEI() + ", wifi_mac = " + SysHelper.getMAC());
		
		// Posting happens asynchronously, so this method returns before the server has seen the
		// launch.
		trackEvent(url, rqp);
	}


}
