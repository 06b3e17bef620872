/*
 * Robolectric tests of the Google+ flow: signing in from the main screen's Google+ button, the +1
 * button's size and target, sharing the store link, loading the friend list, and sharing a saved
 * photo from the editor's save dialog. Sign-in depends on the static account given to
 * Plus.setAccount, and setUp clears it along with the people list and the cached friends, so each
 * test starts signed out. A test signs in by setting an account before a click or a
 * GPlusMgr.signIn call. Connection results are posted to the main looper, so each step idles that
 * looper before it asserts.
 */
package com.prinotra.android.cloud;

import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.app.Dialog;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Rect;
import android.net.Uri;
import android.view.ViewGroup;

import com.google.android.gms.plus.Plus;
import com.google.android.gms.plus.PlusOneButton;
import com.google.android.gms.plus.PlusShare;
import com.google.android.gms.plus.model.people.Person;
import com.prinotra.android.PenArt.AppMain;
import com.prinotra.android.PenArt.PenArtTestRunner;
import com.prinotra.android.PenArt.R;
import com.prinotra.android.PenArt.SketchEditor;
import com.prinotra.android.PenArt.TestSupport;
import com.prinotra.android.libapi.PrefSave;

import java.io.File;
import java.io.FileOutputStream;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.shadows.ShadowActivity.IntentForResult;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowLooper;
import org.robolectric.shadows.ShadowToast;

@RunWith(PenArtTestRunner.class)
public class GPlusTest {
	/**
	 * The same store URL is the data of the +1 intent and the link of the share intent.
	 */
	static final String STORE = "https://play.google.com/store/apps/details?id=com.prinotra.android.PenArt";
	static final Person GIL = new Person("g1", "Gil Roe", "http://127.0.0.1/gil.jpg");
	AppMain main;

	@Before
	public void setUp() {
		// These are statics that outlive a test, so they are reset first; with GPlusMgr.friends
		// left set, getFriendList would hand back an earlier test's list.
		Plus.setAccount(null);
		Plus.setPeople(new ArrayList<Person>());
		GPlusMgr.friends = null;
		TestSupport.startServer();
		main = Robolectric.buildActivity(AppMain.class).setup().get();
		// Runs whatever the activity posted while starting, so each test begins with an idle
		// looper.
		ShadowLooper.idleMainLooper();
	}

	@After
	public void tearDown() {
		// The account is static, so it is cleared here and later tests start signed out.
		Plus.setAccount(null);
	}

	@Test
	public void mainButtonSignsInShowsPlusOneAndSharesLink() {
		Plus.setAccount(GIL);
		// This first click signs in; the toast and the saved name appear only after the idle runs
		// the posted connection result.
		main.findViewById(R.id.btGPlus).performClick();
		ShadowLooper.idleMainLooper();
		assertTrue(ShadowToast.showedToast("Wellcome Gil Roe"));
		assertEquals("Gil Roe", PrefSave.getGPlusName());
		PlusOneButton plusOne = (PlusOneButton)((ViewGroup)main.findViewById(R.id.plusLayout)).getChildAt(0);
		// on the 320dp screen the +1 button gets room to be seen and tapped, beside a whole Options button
		TestSupport.waitFor(() -> plusOne.getWidth() > 0);
		Rect seen = new Rect();
		assertTrue(plusOne.getChildAt(0).getGlobalVisibleRect(seen));
		assertTrue(seen.toString(), seen.width() >= 40 && seen.height() >= 40);
		assertTrue(main.findViewById(R.id.btOptions).getGlobalVisibleRect(seen));
		assertEquals(40, seen.width());
		// Tapping the inner +1 view starts an activity for result, request 1006, whose data is the
		// store link.
		plusOne.getChildAt(0).performClick();
		ShadowLooper.idleMainLooper();
		IntentForResult vote = shadowOf(main).getNextStartedActivityForResult();
		assertEquals(1006, vote.requestCode);
		assertEquals(Uri.parse(STORE), vote.intent.getData());

		// Once signed in, the same button shares instead of signing in again; the started activity
		// is recorded at once, so no idle is needed.
		main.findViewById(R.id.btGPlus).performClick();
		IntentForResult share = shadowOf(main).getNextStartedActivityForResult();
		assertEquals(1001, share.requestCode);
		assertEquals("text/plain", share.intent.getType());
		assertEquals("PenArt - The perfect Pencil Sketch!", share.intent.getCharSequenceExtra(Intent.EXTRA_TEXT).toString());
		assertEquals(STORE, share.intent.getStringExtra(PlusShare.EXTRA_LINK));
	}

	@Test
	public void signInFailsWithoutAccountAndFriendsLoadOnceSignedIn() {
		// With no account the connection fails, so the toast reads "Login Failed" and no +1 button
		// is added to plusLayout.
		main.findViewById(R.id.btGPlus).performClick();
		ShadowLooper.idleMainLooper();
		assertEquals("Login Failed", ShadowToast.getTextOfLatestToast());
		assertEquals(0, ((ViewGroup)main.findViewById(R.id.plusLayout)).getChildCount());
		Plus.setPeople(Arrays.asList(new Person("f1", "Fay Kim", "http://127.0.0.1/fay.jpg"), new Person("f2", "Gus Ode", null)));
		// not connected: the people request fails and nothing is kept
		assertNull(GPlusMgr.getFriendList());
		// Any result posted by that failed request has run by now, and the cache is still empty.
		ShadowLooper.idleMainLooper();
		assertNull(GPlusMgr.friends);

		Plus.setAccount(GIL);
		GPlusMgr.signIn();
		ShadowLooper.idleMainLooper();
		// After sign-in the first call still returns null because it only starts the load; after
		// the idle, the next call returns the kept list.
		assertNull(GPlusMgr.getFriendList());
		ShadowLooper.idleMainLooper();
		List<GPlusFriend> friends = GPlusMgr.getFriendList();
		assertEquals(2, friends.size());
		assertEquals("f1", friends.get(0).id);
		assertEquals("Fay Kim", friends.get(0).displayName);
		assertEquals("http://127.0.0.1/fay.jpg", friends.get(0).imageUrl);
		// A person with no image keeps a null imageUrl; it is not replaced with a default.
		assertNull(friends.get(1).imageUrl);
	}

	@Test
	public void editorSaveDialogSharesPhoto() throws Exception {
		// A real 40x30 JPEG is written to the save folder so the editor has a photo file to open.
		String path = AppMain.saveFolder + "gp.jpg";
		new File(AppMain.saveFolder).mkdirs();
		try (FileOutputStream out = new FileOutputStream(path)) {
			Bitmap.createBitmap(40, 30, Bitmap.Config.ARGB_8888).compress(Bitmap.CompressFormat.JPEG, 90, out);
		}
		SketchEditor editor = Robolectric.buildActivity(SketchEditor.class,
				new Intent(main, SketchEditor.class).putExtra("PhotoFile", path)).setup().get();
		editor.showSaveDialog("gp.jpg");
		ShadowDialog.getLatestDialog().findViewById(R.id.btGPlus).performClick();
		// While signed out, the dialog's Google+ button only shows this toast and starts no share.
		assertEquals("Please login Google+!", ShadowToast.getTextOfLatestToast());

		Plus.setAccount(GIL);
		GPlusMgr.signIn();
		ShadowLooper.idleMainLooper();
		editor.showSaveDialog("gp.jpg");
		Dialog dialog = ShadowDialog.getLatestDialog();
		dialog.findViewById(R.id.btGPlus).performClick();
		// A share closes the save dialog and starts request 1002 with the photo file as the
		// stream.
		assertFalse(dialog.isShowing());
		IntentForResult share = shadowOf(editor).getNextStartedActivityForResult();
		assertEquals(1002, share.requestCode);
		assertEquals("image/jpeg", share.intent.getType());
		assertEquals(Uri.fromFile(new File(path)), share.intent.getParcelableExtra(Intent.EXTRA_STREAM));
		assertEquals("PenArt - The perfect Pencil Sketch!", share.intent.getCharSequenceExtra(Intent.EXTRA_TEXT).toString());
		TestSupport.finishTasks();
	}
}
