/*
 * Tests FbMgr and the Facebook parts of the main screen and the editor against Graph answers set
 * per path with Request.putResponse. setUp clears the session and all answers, registers the "me"
 * answer, starts the server and builds AppMain; tearDown clears both again, because all test
 * classes share one sandbox. The tests cover sign-in from the main button, a photo post and a
 * friend-wall post that each wait for the publish permission, and the parsing of friend, album and
 * photo answers and of error bodies. Posts run as background tasks, so TestSupport.finishTasks is
 * called before their toasts are checked.
 */
package com.prinotra.android.cloud;

import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.app.Dialog;
import android.content.Intent;
import android.graphics.Bitmap;
import android.widget.EditText;

import com.facebook.Request;
import com.facebook.Session;
import com.prinotra.android.PenArt.AppMain;
import com.prinotra.android.PenArt.PenArtTestRunner;
import com.prinotra.android.PenArt.R;
import com.prinotra.android.PenArt.SketchEditor;
import com.prinotra.android.PenArt.TestSupport;
import com.prinotra.android.libapi.PrefSave;

import java.io.FileOutputStream;
import java.util.ArrayList;
import java.util.List;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowLooper;
import org.robolectric.shadows.ShadowToast;

@RunWith(PenArtTestRunner.class)
public class FacebookTest {
	/**
	 * The "me" answer: the name is what the greeting toast and PrefSave are expected to show.
	 */
	static final String ME = "{\"id\":\"100\",\"name\":\"Ann Lee\",\"username\":\"ann.lee\",\"picture\":{\"data\":{\"url\":\"http://127.0.0.1/ann.jpg\"}}}";
	AppMain main;

	@Before
	public void setUp() {
		Session.setActiveSession(null);
		// Answers are cleared before the default is added, so a previous test's paths cannot leak
		// in.
		Request.clearResponses();
		Request.putResponse("me", ME);
		TestSupport.startServer();
		main = Robolectric.buildActivity(AppMain.class).setup().get();
		ShadowLooper.idleMainLooper();
	}

	@After
	public void tearDown() {
		Session.setActiveSession(null);
		Request.clearResponses();
	}

	@Test
	public void mainButtonSignsInAndSharesStoreLink() {
		// Not signed in yet, the button signs in and reads "me" before showing the feed dialog.
		main.findViewById(R.id.btFacebook).performClick();
		ShadowLooper.idleMainLooper();
		assertTrue(FbMgr.isSignedIn());
		assertEquals("Ann Lee", PrefSave.getFacebookName());
		assertTrue(ShadowToast.showedToast("Wellcome Ann Lee"));
		AlertDialog feed = ShadowAlertDialog.getLatestAlertDialog();
		// The feed dialog's message ends with the app's store page link.
		assertTrue(shadowOf(feed).getMessage().toString().endsWith("https://play.google.com/store/apps/details?id=com.prinotra.android.PenArt"));
		// The positive button posts the feed and reports success by toast.
		feed.getButton(AlertDialog.BUTTON_POSITIVE).performClick();
		ShadowLooper.idleMainLooper();
		assertEquals("Share Successfully", ShadowToast.getTextOfLatestToast());
	}

	@Test
	public void editorPhotoPostAsksPublishPermissionThenPosts() throws Exception {
		Request.putResponse("me/photos", "{\"id\":\"photo-1\"}");
		String path = AppMain.saveFolder + "fb.jpg";
		// The save folder may not exist yet, so it is created before writing the 40 x 30 JPEG.
		new java.io.File(AppMain.saveFolder).mkdirs();
		try (FileOutputStream out = new FileOutputStream(path)) {
			Bitmap.createBitmap(40, 30, Bitmap.Config.ARGB_8888).compress(Bitmap.CompressFormat.JPEG, 90, out);
		}
		SketchEditor editor = Robolectric.buildActivity(SketchEditor.class,
				new Intent(main, SketchEditor.class).putExtra("PhotoFile", path)).setup().get();
		// Without a session the share only toasts.
		shareFromSaveDialog(editor);
		assertEquals("Please login Facebook!", ShadowToast.getTextOfLatestToast());

		FbMgr.signIn();
		ShadowLooper.idleMainLooper();
		// Sign-in alone grants no publish permission; the share below must request it.
		assertFalse(Session.getActiveSession().getPermissions().contains("publish_actions"));
		shareFromSaveDialog(editor);
		// the post waits for the permission it asks for, then runs
		ShadowLooper.idleMainLooper();
		assertTrue(Session.getActiveSession().getPermissions().contains("publish_actions"));
		// Runs the background post and the toast it posts to the main thread.
		TestSupport.finishTasks();
		assertTrue(ShadowToast.showedToast("Photo posted Successfully"));
	}

	@Test
	public void friendWallPostWaitsForPublishPermission() throws Exception {
		Request.putResponse("7/feed", "{\"id\":\"7_1\"}");
		FbMgr.signIn();
		ShadowLooper.idleMainLooper();
		// The wall post first requests publish_actions, then runs as a background task.
		FbMgr.postToFriendsWall("7", "Try PenArt");
		ShadowLooper.idleMainLooper();
		assertTrue(Session.getActiveSession().getPermissions().contains("publish_actions"));
		TestSupport.finishTasks();
		assertEquals("Invited Successfully", ShadowToast.getTextOfLatestToast());
	}

	/**
	 * Opens the save dialog for fb.jpg, picks Facebook, fills the share text and presses Share.
	 * The latest dialog after the Facebook click is the share dialog.
	 */
	static void shareFromSaveDialog(SketchEditor editor) {
		editor.showSaveDialog("fb.jpg");
		ShadowDialog.getLatestDialog().findViewById(R.id.btFacebook).performClick();
		Dialog share = ShadowDialog.getLatestDialog();
		((EditText)share.findViewById(R.id.etText)).setText("My sketch");
		share.findViewById(R.id.btShare).performClick();
	}

	@Test
	public void graphAnswersAreParsedAndErrorsShown() throws Exception {
		// An error body for "me" turns into a "Facebook Error!" toast with its message, and no
		// name is stored.
		Request.putResponse("me", "{\"error\":\"Session expired\"}");
		main.findViewById(R.id.btFacebook).performClick();
		ShadowLooper.idleMainLooper();
		assertEquals("Facebook Error! Session expired", ShadowToast.getTextOfLatestToast());
		assertNull(PrefSave.getFacebookName());
		// signed in: the button goes straight to the feed dialog, whose cancel is reported
		main.findViewById(R.id.btFacebook).performClick();
		ShadowAlertDialog.getLatestAlertDialog().getButton(AlertDialog.BUTTON_NEGATIVE).performClick();
		ShadowLooper.idleMainLooper();
		assertEquals("User Canceled!", ShadowToast.getTextOfLatestToast());

		Request.putResponse("fql", "{\"data\":[{\"uid\":\"7\",\"name\":\"Bo Chen\",\"pic_square\":\"http://127.0.0.1/bo.jpg\"}]}");
		// The first call has no list yet and starts a fetch; after the tasks finish, the fql
		// answer has been parsed into one friend.
		assertNull(FbMgr.getFriendList());
		TestSupport.finishTasks();
		List<GPlusFriend> friends = FbMgr.getFriendList();
		assertEquals(1, friends.size());
		assertEquals("Bo Chen", friends.get(0).name);
		assertEquals("http://127.0.0.1/bo.jpg", friends.get(0).pictureUrl);

		Request.putResponse("me/albums", "{\"data\":[{\"id\":\"a1\",\"name\":\"Trip\",\"count\":2}]}");
		// A null user reads the signed-in user's albums, answered from "me/albums".
		List<GPlusFriend> albums = FbMgr.getUserAlbums(null);
		assertEquals(1, albums.size());
		assertEquals("Trip", albums.get(0).name);
		assertEquals(2, albums.get(0).photoCount);
		Request.putResponse("a1/photos", "{\"data\":[{\"picture\":\"http://127.0.0.1/t.jpg\","
				+ "\"source\":\"http://127.0.0.1/s.jpg\",\"width\":\"640\",\"height\":\"480\"}]}");
		List<GPlusFriend> photos = new ArrayList<GPlusFriend>();
		// The call appends to the given list and returns how many photos it added; the width
		// string "640" is parsed to an int.
		assertEquals(1, FbMgr.getAlbumPhotos("a1", photos));
		assertEquals("http://127.0.0.1/s.jpg", photos.get(0).sourceUrl);
		assertEquals(640, photos.get(0).width);

		// an error body and a missing answer both fail and show the error
		Request.putResponse("b2/albums", "{\"error\":\"No access\"}");
		// An error body makes the album call return null and show its message.
		assertNull(FbMgr.getUserAlbums("b2"));
		assertEquals("Facebook Error! No access", ShadowToast.getTextOfLatestToast());
		// "a9/photos" has no answer, so the call returns -1, shows an error, and leaves the list
		// with its one earlier photo.
		assertEquals(-1, FbMgr.getAlbumPhotos("a9", photos));
		assertTrue(ShadowToast.getTextOfLatestToast().startsWith("Facebook Error! "));
		assertEquals(1, photos.size());
	}
}
