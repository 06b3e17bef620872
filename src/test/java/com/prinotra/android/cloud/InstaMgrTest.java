/*
 * Robolectric test of Instagram sign-in and reads against a local HTTPS stub server that serves
 * the files under stubs/insta-data. It points InstaMgr.apiHost at that server and opens the login
 * dialog. It then plays the OAuth redirect by hand, with a direct request whose Location it passes
 * to the web view's client. It waits for the token exchange to end and checks what was saved to
 * preferences. Last it checks user search, user and popular photo lists, error results and
 * sign-out.
 */
package com.prinotra.android.cloud;

import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.app.Dialog;
import android.content.SharedPreferences;
import android.view.ViewGroup;
import android.webkit.WebView;

import com.prinotra.android.PenArt.AppMain;
import com.prinotra.android.PenArt.PenArtTestRunner;
import com.prinotra.android.PenArt.R;
import com.prinotra.android.PenArt.TestSupport;
import com.prinotra.android.libapi.PrefSave;
import com.sun.net.httpserver.HttpsServer;

import java.io.File;
import java.net.HttpURLConnection;
import java.net.URL;
import java.util.ArrayList;
import java.util.List;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.shadows.ShadowDialog;

import stubserver.InstaServer;

@RunWith(PenArtTestRunner.class)
public class InstaMgrTest {

	// sign in through the login dialog, find a user, read user and popular photos, sign out.
	@Test
	public void signInFindPhotosSignOut() throws Exception {
		File data = new File("stubs/insta-data");
		HttpsServer server = InstaServer.start(data, 0);
		try {
			// The port is read back from the running server, so every expected URL uses the port
			// the server really got.
			String host = "https://localhost:" + server.getAddress().getPort();
			String redirect = "http://localhost/insta-done";
			TestSupport.startServer();
			AppMain main = Robolectric.buildActivity(AppMain.class).setup().get();
			// apiHost is static and is set before init and any request, so all calls go to the
			// stub server.
			InstaMgr.apiHost = host;
			InstaMgr.init(main, "cid", "secret", redirect);
			assertFalse(InstaMgr.isSignedIn());

			InstaMgr.startAuthor();
			Dialog login = ShadowDialog.getLatestDialog();
			assertTrue(login.isShowing());
			WebView web = (WebView)((ViewGroup)login.findViewById(R.id.webLayout)).getChildAt(0);
			String page = shadowOf(web).getLastLoadedUrl();
			// The login page is the authorize URL built from the client id and redirect given to
			// init.
			assertTrue(page, page.startsWith(host + "/oauth/authorize/?client_id=cid&redirect_uri=" + redirect));

			// The login page redirects a known user to redirect_uri?code=...; the web view reports that URL.
			HttpURLConnection conn = (HttpURLConnection)new URL(page + "&username=penfan").openConnection();
			// Redirects are not followed, so the 302 and its Location, the redirect URI with the
			// code, can be read.
			conn.setInstanceFollowRedirects(false);
			assertEquals(302, conn.getResponseCode());
			String back = conn.getHeaderField("Location");
			conn.disconnect();
			// The client takes over the redirect URL by returning true. It closes the login dialog
			// and shows a second dialog while the code is exchanged.
			assertTrue(shadowOf(web).getWebViewClient().shouldOverrideUrlLoading(web, back));
			assertFalse(login.isShowing());
			Dialog loading = ShadowDialog.getLatestDialog();
			assertNotSame(login, loading);
			// Polls until the loading dialog closes, which marks the end of the background
			// exchange.
			TestSupport.waitFor(() -> !loading.isShowing());
			assertTrue(InstaMgr.isSignedIn());
			SharedPreferences prefs = PrefSave.getInstaShared();
			// The token, user id and user name are kept in the Insta shared preferences under
			// these keys.
			assertEquals(InstaMgr.getAccessToken(), prefs.getString("Insta_Token", null));
			assertEquals("1001", prefs.getString("Insta_UserID", null));
			assertEquals("penfan", prefs.getString("Insta_Username", null));
			assertEquals("Pen Fan", InstaMgr.getUserName());

			String id = InstaMgr.searchInstaName("penfan");
			assertEquals("1001", id);
			// Only the whole user name matches, so the prefix "pen" gives null.
			assertNull(InstaMgr.searchInstaName("pen"));

			List<GPlusFriend> photos = new ArrayList<GPlusFriend>();
			GPlusFriend kept = new GPlusFriend();
			photos.add(kept);
			// Photos are appended after what the list already holds, and the return value counts
			// only those added: 2 new after the kept entry, so the size is 3.
			assertEquals(2, InstaMgr.getUserPhotos(id, photos));
			assertSame(kept, photos.get(0));
			assertEquals(3, photos.size());
			checkPhoto(photos.get(1), host, "5001", 612, 612, 12);
			checkPhoto(photos.get(2), host, "5003", 640, 480, 0);

			photos.clear();
			assertEquals(2, InstaMgr.getPopularPhotos(photos));
			checkPhoto(photos.get(0), host, "7001", 612, 612, 512);
			checkPhoto(photos.get(1), host, "7003", 480, 640, 97);

			// Error answers: an unknown user, and the popular feed once signed out.
			photos.clear();
			// An error answer gives -1 and adds nothing to the list.
			assertEquals(-1, InstaMgr.getUserPhotos("9999", photos));
			InstaMgr.signOut();
			assertFalse(InstaMgr.isSignedIn());
			assertNull(InstaMgr.getUserName());
			assertNull(PrefSave.getInstaAccessToken());
			assertNull(prefs.getString("Insta_UserID", null));
			// After sign-out the popular feed also gives -1 and leaves the list empty.
			assertEquals(-1, InstaMgr.getPopularPhotos(photos));
			assertTrue(photos.isEmpty());
		} finally {
			// Stopped in finally so the server is shut even when an assertion fails.
			server.stop(0);
		}
	}

	/**
	 * Each photo's image and thumbnail URLs sit under the stub server's /images path, with the _s
	 * and _t suffixes, and its size and like count match the stub data.
	 */
	private static void checkPhoto(GPlusFriend photo, String host, String id, int width, int height, int likes) {
		assertEquals(host + "/images/" + id + "_s.jpg", photo.imageUrl);
		assertEquals(host + "/images/" + id + "_t.jpg", photo.thumbUrl);
		assertEquals(width, photo.width);
		assertEquals(height, photo.height);
		assertEquals(likes, photo.likeCount);
	}
}
