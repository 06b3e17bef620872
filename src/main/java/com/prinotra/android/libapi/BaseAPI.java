package com.prinotra.android.libapi;

import java.io.IOException;

import org.apache.http.HttpResponse;
import org.apache.http.HttpStatus;
import org.apache.http.impl.client.DefaultHttpClient;
import org.apache.http.params.BasicHttpParams;
import org.apache.http.params.HttpConnectionParams;
import org.apache.http.params.HttpParams;
import org.apache.http.util.EntityUtils;
import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * Shared HTTP helpers for the server APIs. baseUrl is the server root, without a trailing '/'.
 */
public class BaseAPI {
	public static String baseUrl = "http://127.0.0.1:8090";
	
	/**
	 * A new client for each request, with connect and read timeouts.
	 */
	public static DefaultHttpClient CreateHttpClient() {
		HttpParams params = new BasicHttpParams();
		HttpConnectionParams.setConnectionTimeout(params, 10000);
		HttpConnectionParams.setSoTimeout(params, 20000);
		return new DefaultHttpClient(params);
	}
	
	public static boolean isOKResponse(HttpResponse response) {
		return (response != null) && (response.getStatusLine().getStatusCode() == HttpStatus.SC_OK);
	}
	
	public static JSONObject getJSONObjectFromResponse(HttpResponse response) throws IOException, JSONException {
		return new JSONObject(getTextFromResponse(response));
	}
	
	public static JSONArray getJSONArrayFromResponse(HttpResponse response) throws IOException, JSONException {
		return new JSONArray(getTextFromResponse(response));
	}
	
	/**
	 * The body as UTF-8 text; an empty body gives "".
	 */
	private static String getTextFromResponse(HttpResponse response) throws IOException {
		if (response.getEntity() == null) return "";
		return EntityUtils.toString(response.getEntity(), "UTF-8");
	}
}
