/*
 * Runs an Instagram OAuth sign-in and a few read-only API calls, keeping all state in static
 * fields shared across the app. init must run first: it stores the client credentials and redirect
 * URI, builds the authorize and token URLs from apiHost, and restores any saved token from
 * PrefSave. signIn or startAuthor opens a dialog whose WebView loads the authorize URL,
 * AuthWebViewClient catches the redirect and takes the code, and retieveAccessToken trades it for
 * a token on an AsyncTask and saves it with the user fields. The search and photo methods then
 * make blocking GETs, check the JSON meta code and fill GPlusFriend records from the data array.
 */
package com.prinotra.android.cloud;

import android.app.Dialog;
import android.app.ProgressDialog;
import android.content.Context;
import android.graphics.Bitmap;
import android.os.AsyncTask;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.CookieManager;
import android.webkit.CookieSyncManager;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.Button;
import android.widget.ProgressBar;
import android.widget.TextView;
import android.widget.Toast;

import com.prinotra.android.PenArt.R;
import com.prinotra.android.libapi.Log;
import com.prinotra.android.libapi.PrefSave;
import com.prinotra.android.libapi.SysHelper;

import java.io.BufferedReader;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.io.OutputStreamWriter;
import java.net.URL;
import java.util.List;

import javax.net.ssl.HttpsURLConnection;

import org.apache.http.HttpResponse;
import org.apache.http.client.methods.HttpGet;
import org.apache.http.impl.client.DefaultHttpClient;
import org.json.JSONArray;
import org.json.JSONObject;
import org.json.JSONTokener;

public class InstaMgr
{
	/**
	 * Every dialog, toast, inflater and WebView here is built from this context, so init or
	 * setContext must set it before signIn or showLoading is called.
	 */
	private static Context context;
	/**
	 * Created lazily by getInstance; all state is static, so the instance itself holds nothing.
	 */
	public static InstaMgr instance = null;
	public static String clientId;
	public static String clientSecret;
	public static String redirectUri;
	// API host of every URL built here; runs point it at a stand-in server
	public static String apiHost = "https://api.instagram.com";
	/**
	 * Built once in init from apiHost as it is at that moment; changing apiHost later does not
	 * change this URL or accessTokenUrl, but the search and photo methods read apiHost on every
	 * call.
	 */
	private static String authorizeUrl;
	private static String accessTokenUrl;
	/**
	 * Null means signed out; init sets it from saved preferences, requestAccessToken sets it on
	 * success, and signOut clears it.
	 */
	private static String accessToken = null;
	private static ProgressDialog loadingDialog;
	/**
	 * Checked for null by startAuthor and by the token task before they read the saved user name.
	 */
	private static AuthListener authListener = null;

	/**
	 * The arguments are joined into the URLs without encoding, so they must already be URL-safe;
	 * the fields are set before the URLs are built because the URL strings read them.
	 */
	public static void init(Context context, String clientId, String clientSecret, String redirectUri)
	{
		InstaMgr.context = context;
		InstaMgr.clientId = clientId;
		InstaMgr.clientSecret = clientSecret;
		InstaMgr.redirectUri = redirectUri;

		authorizeUrl = apiHost + "/oauth/authorize/?client_id=" + clientId + "&redirect_uri=" + InstaMgr.redirectUri + "&response_type=code&display=touch&scope=likes+comments+relationships";
		accessTokenUrl = apiHost + "/oauth/access_token?client_id=" + clientId + "&client_secret=" + InstaMgr.clientSecret + "&redirect_uri=" + InstaMgr.redirectUri + "&grant_type=authorization_code";

		// Restoring the saved token lets an earlier session count as signed in without showing the
		// login dialog again.
		accessToken = PrefSave.getInstaAccessToken();
	}

	public static InstaMgr getInstance()
	{
		if (instance == null) instance = new InstaMgr();

		return instance;
	}

	public static void setContext(Context context)
	{
		InstaMgr.context = context;
	}

	public static String getAccessToken()
	{
		return accessToken;
	}

	public static String getUserName()
	{
		return PrefSave.getInstaName();
	}

	public interface AuthListener
	{
	}

	public static void setAuthListener(AuthListener listener)
	{
		authListener = listener;
	}

	/**
	 * Opens the login dialog only when no token is held; with a token it makes no network call.
	 */
	public static void startAuthor()
	{
		if (getAccessToken() == null)
		{
			showLoginDialog(authorizeUrl);
		}
		else
		{
			if (authListener != null)
			{
				PrefSave.getInstaName();
			}
		}
	}
	
	//////////////////////////////////////////////////////////////////////////////
	public static boolean isSignedIn()
	{
		Log.d("InstaMgr", "## isLoggedIn() ...");
		
		// Only checks that a token is held; it does not ask the server whether the token is still
		// valid.
		return (getAccessToken() != null);
	}
	
	public static void signIn()
	{
		Log.d("InstaMgr", "## signIn ...");
		
		showLoginDialog(authorizeUrl);
	}
	
	public static void signOut()
	{
		Log.d("InstaMgr", "## signOut ...");
		
		// Both the in-memory token and the saved session are cleared, so the next init will not
		// restore the old login.
		accessToken = null;
		PrefSave.resetInstaSession();
	}

	//////////////////////////////////////////////////////////////////////////////
	public static String searchInstaName(String userName)
	{
		Log.d("InstaMgr", "## searchInstaName() userName = " + userName);

		String userId = null;

		try
		{			
			// This request authenticates with the client id, not the user's access token, so it
			// works while signed out.
			String requestUrl = apiHost + "/v1/users/search?q=" + userName + "&client_id=" + clientId;

			Log.d("InstaMgr", "## requestURL = " + requestUrl);

			DefaultHttpClient httpClient = new DefaultHttpClient();
			HttpGet httpGet = new HttpGet();
			httpGet = new HttpGet(requestUrl);

			HttpResponse response = httpClient.execute(httpGet);
			BufferedReader reader = new BufferedReader(new InputStreamReader(response.getEntity().getContent(), "UTF-8"));
			// Only the first line of the body is parsed, so the JSON must arrive on a single line.
			String line = reader.readLine();
			reader.close();
			httpClient.getConnectionManager().shutdown();

			// The meta code is checked before data is read; any code other than 200 leaves userId
			// null.
			JSONObject jsonMeta = new JSONObject(line).getJSONObject("meta");
			int code = jsonMeta.getInt("code");
			if (code == 200)
			{
				JSONArray jsonDatas = new JSONObject(line).getJSONArray("data");
				if (jsonDatas.length() != 0)
				{
					JSONObject jsonData = jsonDatas.getJSONObject(0);

					if (jsonData.getString("username").equalsIgnoreCase(userName))
					{
						userId = jsonData.getString("id");
					}
				}
			}
		}
		catch (Exception e)
		{
			// Network and JSON errors also give null, so a caller cannot tell "not found" from a
			// failed request.
			e.printStackTrace();
		}

		return userId;
	}
	
	/**
	 * A null userId asks for the signed-in user's own media. Photos are appended to the caller's
	 * list, never cleared, and the return value counts the ones added, or -1 on a non-200 code or
	 * an error.
	 */
	public static int getUserPhotos(String userId, List<GPlusFriend> photos)
	{
		Log.d("InstaMgr", "## getInstaPhotos() userId = " + userId);
		
		int count = 0;

		try
		{			
			String requestUrl;

			// Kept in its own variable so the log line below can mask exactly this substring.
			String optionUrl = "&access_token=" + accessToken;
			if (userId == null)
			{
				requestUrl = apiHost + "/v1/users/self/media/recent/?" + optionUrl;
			}
			else
			{
				requestUrl = apiHost + "/v1/users/" + userId + "/media/recent/?" + optionUrl;
			}

			Log.d("InstaMgr", "## requestURL = " + requestUrl.replace(optionUrl, "&access_token=***"));

			DefaultHttpClient httpClient = new DefaultHttpClient();
			HttpGet httpGet = new HttpGet();
			httpGet = new HttpGet(requestUrl);

			HttpResponse response = httpClient.execute(httpGet);
			BufferedReader reader = new BufferedReader(new InputStreamReader(response.getEntity().getContent(), "UTF-8"));
			String line = reader.readLine();
			reader.close();
			httpClient.getConnectionManager().shutdown();
			
			Log.d("InstaMgr", "## response = " + line);

			JSONObject jsonMeta = new JSONObject(line).getJSONObject("meta");
			int code = jsonMeta.getInt("code");
			if (code == 200)
			{
				JSONArray jsonDatas = new JSONObject(line).getJSONArray("data");
				for (int i = 0; i < jsonDatas.length(); i++)
				{
					JSONObject jsonData = jsonDatas.getJSONObject(i);
					
					String type = jsonData.getString("type");
					// Videos and other media types are skipped and not counted.
					if (type.equalsIgnoreCase("image"))
					{
						GPlusFriend photo = new GPlusFriend();

						photo.likeCount = jsonData.getJSONObject("likes").getInt("count");

						photo.thumbUrl = jsonData.getJSONObject("images").getJSONObject("thumbnail").getString("url");

						JSONObject imageObj = jsonData.getJSONObject("images").getJSONObject("standard_resolution");
						photo.imageUrl = imageObj.getString("url");
						photo.width = imageObj.getInt("width");
						photo.height = imageObj.getInt("height");

						// Items are added one by one, so if the third item lacks "likes", two
						// photos stay in the list while the method returns -1.
						photos.add(photo);
						
						count++;
					}
				}
			}
			else
			{
				count = -1;
			}
		}
		catch (Exception e)
		{
			e.printStackTrace();
			count = -1;
		}
		
		return count;
	}

	/**
	 * Same parsing and return rules as getUserPhotos, applied to the popular-media endpoint with
	 * the user's token.
	 */
	public static int getPopularPhotos(List<GPlusFriend> photos)
	{
		Log.d("InstaMgr", "## getPopularPhotos() ...");
		int count = 0;

		try
		{			
			String requestUrl = apiHost + "/v1/media/popular?access_token=" + accessToken;

			// The token text is replaced in the logged URL so the log never shows it.
			Log.d("InstaMgr", "## requestURL = " + requestUrl.replace("access_token=" + accessToken, "access_token=***"));

			DefaultHttpClient httpClient = new DefaultHttpClient();
			HttpGet httpGet = new HttpGet();
			httpGet = new HttpGet(requestUrl);

			HttpResponse response = httpClient.execute(httpGet);
			BufferedReader reader = new BufferedReader(new InputStreamReader(response.getEntity().getContent(), "UTF-8"));
			String line = reader.readLine();
			reader.close();
			httpClient.getConnectionManager().shutdown();
			
			Log.d("InstaMgr", "## response = " + line);

			JSONObject jsonMeta = new JSONObject(line).getJSONObject("meta");
			int code = jsonMeta.getInt("code");
			if (code == 200)
			{
				JSONArray jsonDatas = new JSONObject(line).getJSONArray("data");
				for (int i = 0; i < jsonDatas.length(); i++)
				{
					JSONObject jsonData = jsonDatas.getJSONObject(i);
					
					String type = jsonData.getString("type");
					if (type.equalsIgnoreCase("image"))
					{
						GPlusFriend photo = new GPlusFriend();

						photo.likeCount = jsonData.getJSONObject("likes").getInt("count");

						photo.thumbUrl = jsonData.getJSONObject("images").getJSONObject("thumbnail").getString("url");

						JSONObject imageObj = jsonData.getJSONObject("images").getJSONObject("standard_resolution");
						photo.imageUrl = imageObj.getString("url");
						photo.width = imageObj.getInt("width");
						photo.height = imageObj.getInt("height");

						photos.add(photo);
						
						count++;
					}
				}
			}
			else
			{
				count = -1;
			}
		}
		catch (Exception e)
		{
			e.printStackTrace();
			count = -1;
		}

		return count;
	}

	/**
	 * Each client is bound to one login dialog and its progress bar, and closes that dialog on
	 * redirect or error.
	 */
	static final class AuthWebViewClient extends WebViewClient
	{
		private Dialog dialog = null;
		private ProgressBar progressBar = null;

		public AuthWebViewClient(Dialog diag, ProgressBar pb)
		{
			this.dialog = diag;
			this.progressBar = pb;
		}

		@Override
		public boolean shouldOverrideUrlLoading(WebView view, String url)
		{
			Log.d("InstaMgr", "# shouldOverrideUrlLoading: " + url);

			boolean ret = true;
			// The redirect is found by prefix, and returning true keeps the WebView from loading
			// the redirect target.
			if (url.startsWith(redirectUri))
			{
				String code = url.split("=")[1];
				dialog.dismiss();
				retieveAccessToken(code);
				ret = true;
			}
			else
			{
				// Returning false lets the WebView load every other page itself, such as the login
				// form.
				ret = false;
			}

			return ret;
		}

		@Override
		public void onPageFinished(WebView view, String url)
		{
			super.onPageFinished(view, url);

			Log.d("InstaMgr", "# onPageFinished: " + url);
			// With onPageStarted, this keeps the bar visible only while a page is loading.
			progressBar.setVisibility(View.GONE);
		}

		@Override
		public void onPageStarted(WebView view, String url, Bitmap favicon)
		{
			super.onPageStarted(view, url, favicon);
			progressBar.setVisibility(View.VISIBLE);
		}

		@Override
		public void onReceivedError(WebView view, int errorCode, String description, String failingUrl)
		{
			super.onReceivedError(view, errorCode, description, failingUrl);
			// Any load error closes the dialog, so the user has to start signIn again.
			Toast.makeText(context, "Error occured! Try again", Toast.LENGTH_SHORT).show();
			dialog.dismiss();
		}
	}

	/**
	 * onPreExecute and onPostExecute run on the UI thread and show and hide the loading dialog
	 * there, while doInBackground does the network exchange off that thread; as with any
	 * AsyncTask, this must be called from the main thread.
	 */
	private static void retieveAccessToken(String code)
	{
		Log.d("InstaMgr", "# retieveAccessToken code = " + code);

		new AsyncTask<Void, Void, Boolean>()
		{
			protected final void onPreExecute()
			{
				super.onPreExecute();
				showLoading("Authorization...");
			}

			protected final Boolean doInBackground(Void... arg0)
			{
				return requestAccessToken();
			}

			protected final void onPostExecute(Boolean result)
			{
				super.onPostExecute(result);
				hideLoading();

				if (authListener != null)
				{
					if (result)
					{
						PrefSave.getInstaName();
					}
				}
			}

			// Result stays true unless a step throws. The token is assigned before the user fields
			// are read, so a reply without "user" leaves accessToken set in memory but unsaved,
			// and the result is false.
			private Boolean requestAccessToken()
			{
				boolean result = true;
				OutputStreamWriter writer = null;
				HttpsURLConnection urlConnection = null;

				try
				{
					URL url = new URL(accessTokenUrl);
					urlConnection = (HttpsURLConnection) url.openConnection();
					urlConnection.setRequestMethod("POST");
					urlConnection.setDoInput(true);
					urlConnection.setDoOutput(true);

					writer = new OutputStreamWriter(urlConnection.getOutputStream());
					// The form body carries the client credentials and the one-time code from the
					// redirect.
					writer.write("client_id=" + clientId + "&client_secret=" + clientSecret + "&grant_type=authorization_code" + "&redirect_uri=" + redirectUri + "&code=" + code);
					writer.close();
					String response = streamToString(urlConnection.getInputStream());
					Log.d("InstaMgr", "USER Response received, length = " + response.length());

					JSONObject jObj = (JSONObject) new JSONTokener(response).nextValue();
					accessToken = jObj.getString("access_token");
					Log.d("InstaMgr", "AccessToken received");

					JSONObject user = jObj.getJSONObject("user");
					String id = user.getString("id");
					String userName = user.getString("username");
					String full_name = user.getString("full_name");
					
					PrefSave.saveInstaSession(accessToken, id, userName, full_name);
				}
				catch (Exception e)
				{
					result = false;
					e.printStackTrace();
				}
				finally
				{
					// Runs on success and on failure, so the connection is always released.
					if (urlConnection != null) urlConnection.disconnect();
				}

				return result;
			}
		}.execute();
	}

	/**
	 * Joins the lines with no separators between them; a null stream gives an empty string, and
	 * the stream is closed even if reading throws.
	 */
	private static String streamToString(InputStream is) throws Exception
	{
		String str = "";

		if (is != null)
		{
			StringBuilder sb = new StringBuilder();
			String line;

			try
			{
				BufferedReader reader = new BufferedReader(new InputStreamReader(is));
				while ((line = reader.readLine()) != null)
				{
					sb.append(line);
				}
				reader.close();
			}
			finally
			{
				is.close();
			}

			str = sb.toString();
		}
		
		return str;
	}

	/**
	 * Any dialog already showing is dismissed first, so at most one loading dialog is visible.
	 */
	public static void showLoading(String message)
	{
		if (loadingDialog != null && loadingDialog.isShowing()) loadingDialog.dismiss();

		loadingDialog = new ProgressDialog(context);
		loadingDialog.setIndeterminate(true);
		loadingDialog.setCancelable(true);
		loadingDialog.setMessage(message);
		loadingDialog.show();
	}

	public static void hideLoading()
	{
		// loadingDialog starts as null, so showLoading must have run once before this is called.
		if (loadingDialog.isShowing()) loadingDialog.dismiss();
	}

	/**
	 * Each call builds a fresh dialog and WebView; the size is given in dp and converted with the
	 * screen density.
	 */
	public static void showLoginDialog(String url)
	{
		Log.d("InstaMgr", "## showLoginDialog ... ");
		
		final Dialog instaDialog = new Dialog(context, R.style.dialog_style);
		final ViewGroup instaView = (ViewGroup) ((LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE)).inflate(R.layout.insta_dialog, null);
		
		float density = context.getResources().getDisplayMetrics().density;
		// The + 0.5f rounds to the nearest pixel: at density 2.0 this gives 860 by 520 pixels.
		int width = (int) (430.0f * density + 0.5f);
		int height = (int) (260.0f * density + 0.5f);

		// portrait screen: use a narrower, taller dialog
		if (SysHelper.screenWidth < SysHelper.screenHeight)
		{
			width = (int) (320.0f * density + 0.5f);
			height = (int) (380.0f * density + 0.5f);

			// On narrow portrait screens the width is clamped. At density 2.0, 320dp is 640
			// pixels, so a 600-pixel-wide screen gets 600 minus the pixel value of 20dp.
			if (width >= SysHelper.screenWidth) 
				width = SysHelper.screenWidth - SysHelper.dp2Px(20); 
		}

		ViewGroup.LayoutParams params = new ViewGroup.LayoutParams(width, height);
		instaDialog.addContentView(instaView, params);
		
		TextView tvTitle = (TextView) instaDialog.findViewById(R.id.tvTitle);
		tvTitle.setText("Login");
		
		final Button btClose = (Button) instaDialog.findViewById(R.id.btClose);
		btClose.setOnClickListener(new View.OnClickListener()
		{
			@Override
			public void onClick(View v)
			{
				instaDialog.dismiss();
			}
		});
		
		final ProgressBar progressBar = (ProgressBar) instaDialog.findViewById(R.id.progressBar);
		final ViewGroup webLayout = (ViewGroup) instaDialog.findViewById(R.id.webLayout);
		
		CookieSyncManager.createInstance(context);
		CookieManager cookieManager = CookieManager.getInstance();
		// Cookies are removed each time, so the login form starts fresh instead of reusing an
		// earlier account's web session.
		cookieManager.removeAllCookie();
		
		ViewGroup.LayoutParams webParams = new ViewGroup.LayoutParams(ViewGroup.LayoutParams.FILL_PARENT, ViewGroup.LayoutParams.FILL_PARENT);

		WebView instaWebView = new WebView(context);
		instaWebView.setWebViewClient(new AuthWebViewClient(instaDialog, progressBar));
		instaWebView.getSettings().setJavaScriptEnabled(true);
		// Keeps the WebView from offering to store the password typed into the login form.
		instaWebView.getSettings().setSavePassword(false);
		instaWebView.setLayoutParams(webParams);
		instaWebView.setVerticalScrollBarEnabled(true);
		instaWebView.setHorizontalScrollBarEnabled(true);
		instaWebView.loadUrl(url);
		// Loading has already begun, but the page only becomes visible once the dialog is shown
		// below.
		webLayout.addView(instaWebView);
		
		instaDialog.show();
	}
}
