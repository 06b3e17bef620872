/*
 * Tests SketchOptions, opened through AppMain's options button. It covers the page and store
 * links, the contact chooser, the about dialog, and the Facebook and Google+ rows tracking sign-in
 * state. It also checks the no-connection toasts and that the shared banner AdsMgr.adView moves to
 * whichever screen resumes. setUp clears the static Session, Request responses and Plus account,
 * starts the shared server and builds AppMain. tearDown clears the static state again so no
 * sign-in carries into the next test.
 */
package com.prinotra.android.PenArt;

import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.net.ConnectivityManager;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.facebook.Request;
import com.facebook.Session;
import com.google.android.gms.plus.Plus;
import com.google.android.gms.plus.PlusShare;
import com.google.android.gms.plus.model.people.Person;
import com.prinotra.android.cloud.FbMgr;
import com.prinotra.android.cloud.GPlusMgr;
import com.prinotra.android.libapi.AdsMgr;
import com.prinotra.android.libapi.SysHelper;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowLooper;
import org.robolectric.shadows.ShadowToast;

@RunWith(PenArtTestRunner.class)
public class OptionsTest {
	/**
	 * Web store link that both share actions must carry.
	 */
	static final String STORE = "https://play.google.com/store/apps/details?id=com.prinotra.android.PenArt";
	ActivityController<AppMain> mainController;
	AppMain main;

	@Before
	public void setUp() {
		Session.setActiveSession(null);
		Request.clearResponses();
		// The canned "me" answer supplies the name shown in the Facebook row and welcome toast.
		Request.putResponse("me", "{\"id\":\"100\",\"name\":\"Ann Lee\",\"picture\":{\"data\":{\"url\":\"http://127.0.0.1/ann.jpg\"}}}");
		Plus.setAccount(null);
		TestSupport.startServer();
		mainController = Robolectric.buildActivity(AppMain.class).setup();
		main = mainController.get();
		// Runs work posted to the main looper during setup before any assertion.
		ShadowLooper.idleMainLooper();
	}

	@After
	public void tearDown() {
		Session.setActiveSession(null);
		Request.clearResponses();
		Plus.setAccount(null);
	}

	ActivityController<SketchOptions> openOptions() {
		main.findViewById(R.id.btOptions).performClick();
		// Robolectric does not launch the started activity, so openOptions builds SketchOptions
		// from the intent AppMain sent.
		Intent intent = shadowOf(main).getNextStartedActivity();
		assertEquals(SketchOptions.class.getName(), intent.getComponent().getClassName());
		ActivityController<SketchOptions> options = Robolectric.buildActivity(SketchOptions.class, intent).setup();
		ShadowLooper.idleMainLooper();
		return options;
	}

	static String text(SketchOptions options, int id) {
		return ((TextView)options.findViewById(id)).getText().toString();
	}

	Intent clickStarts(SketchOptions options, int id) {
		options.findViewById(id).performClick();
		// Returns null when the click started nothing.
		return shadowOf(options).getNextStartedActivity();
	}

	@Test
	public void optionsButtonsStartTheirScreens() {
		SketchOptions options = openOptions().get();
		assertEquals(SysHelper.facebookPage, clickStarts(options, R.id.btFbFans).getDataString());
		assertEquals(SysHelper.gplusPage, clickStarts(options, R.id.btGFans).getDataString());
		assertEquals("market://details?id=com.prinotra.android.PenArt", clickStarts(options, R.id.btRateUs).getDataString());
		// Contact wraps a mail intent in a chooser; its first address is checked.
		Intent chooser = clickStarts(options, R.id.btContact);
		assertEquals(Intent.ACTION_CHOOSER, chooser.getAction());
		Intent mail = chooser.getParcelableExtra(Intent.EXTRA_INTENT);
		assertEquals("contact@sketchstudio.example", mail.getStringArrayExtra(Intent.EXTRA_EMAIL)[0]);

		options.findViewById(R.id.btAbout).performClick();
		Dialog about = ShadowDialog.getLatestDialog();
		assertTrue(about.isShowing());
		about.findViewById(R.id.btClose).performClick();
		assertFalse(about.isShowing());
		// Signed out, the rows show the network names instead of a user name.
		assertEquals("Facebook", text(options, R.id.tvFacebook));
		assertEquals("Google+", text(options, R.id.tvGPlus));
	}

	@Test
	public void socialRowsFollowSignInAndOut() {
		Plus.setAccount(new Person("g1", "Gil Roe", "http://127.0.0.1/gil.jpg"));
		// Signing in before the screen opens checks that it shows existing sign-ins.
		FbMgr.signIn();
		GPlusMgr.signIn();
		ShadowLooper.idleMainLooper();
		ActivityController<SketchOptions> controller = openOptions();
		SketchOptions options = controller.get();
		assertEquals("Ann Lee", text(options, R.id.tvFacebook));
		assertEquals("Logout", text(options, R.id.btFacebook));
		assertEquals("Gil Roe", text(options, R.id.tvGPlus));
		assertEquals("Logout", text(options, R.id.btGPlus));
		assertEquals(STORE, clickStarts(options, R.id.btGShare).getStringExtra(PlusShare.EXTRA_LINK));
		options.findViewById(R.id.btFbShare).performClick();
		// Facebook share opens an alert whose message ends with the store link.
		assertTrue(shadowOf(ShadowAlertDialog.getLatestAlertDialog()).getMessage().toString().endsWith(STORE));

		options.findViewById(R.id.btFacebook).performClick();
		options.findViewById(R.id.btGPlus).performClick();
		ShadowLooper.idleMainLooper();
		// Both logouts show the same toast, so checking the latest after both is enough.
		assertEquals("Logout Successfully", ShadowToast.getTextOfLatestToast());
		assertFalse(FbMgr.isSignedIn());
		assertFalse(GPlusMgr.isSignedIn());
		assertEquals("Facebook", text(options, R.id.tvFacebook));
		assertEquals("Login", text(options, R.id.btFacebook));
		assertEquals(View.GONE, options.findViewById(R.id.btFbShare).getVisibility());
		assertEquals("Login", text(options, R.id.btGPlus));

		options.findViewById(R.id.btFacebook).performClick();
		ShadowLooper.idleMainLooper();
		assertEquals("Wellcome Ann Lee", ShadowToast.getTextOfLatestToast());
		options.findViewById(R.id.btGPlus).performClick();
		ShadowLooper.idleMainLooper();
		assertEquals("Wellcome Gil Roe", ShadowToast.getTextOfLatestToast());
		// a login from this screen shows at once, with the share button
		assertEquals("Gil Roe", text(options, R.id.tvGPlus));
		assertEquals("Logout", text(options, R.id.btGPlus));
		assertEquals(View.VISIBLE, options.findViewById(R.id.btGShare).getVisibility());
		assertEquals("Ann Lee", text(options, R.id.tvFacebook));
		// A pause and resume keeps the signed-in state on screen.
		controller.pause().resume();
		assertEquals("Ann Lee", text(options, R.id.tvFacebook));
		assertEquals("Logout", text(options, R.id.btFacebook));
		assertEquals(View.VISIBLE, options.findViewById(R.id.btFbShare).getVisibility());
	}

	@Test
	public void withoutInternetLoginsSayNoConnection() {
		SketchOptions options = openOptions().get();
		ConnectivityManager cm = (ConnectivityManager)RuntimeEnvironment.getApplication().getSystemService(Context.CONNECTIVITY_SERVICE);
		// A null network stands for no connection from here on.
		shadowOf(cm).setActiveNetworkInfo(null);
		for (int id : new int[] { R.id.btFacebook, R.id.btGPlus }) {
			// Resetting first makes the latest toast belong to this click.
			ShadowToast.reset();
			options.findViewById(id).performClick();
			ShadowLooper.idleMainLooper();
			assertEquals("No Internet connection", ShadowToast.getTextOfLatestToast());
		}
		assertFalse(FbMgr.isSignedIn());
		assertFalse(GPlusMgr.isSignedIn());
		main.findViewById(R.id.btFacebook).performClick();
		// AppMain's own Facebook button words its toast with a trailing "!".
		assertEquals("No Internet connection!", ShadowToast.getTextOfLatestToast());
	}

	@Test
	public void bannerFollowsTheResumedScreen() {
		ViewGroup mainAds = (ViewGroup)main.findViewById(R.id.adsLayout);
		assertEquals(1, mainAds.getChildCount());
		// After setup the single banner view sits in main's ads area.
		assertSame(AdsMgr.adView, mainAds.getChildAt(0));
		ViewGroup optionsAds = (ViewGroup)openOptions().get().findViewById(R.id.adsLayout);
		assertSame(AdsMgr.adView, optionsAds.getChildAt(0));
		// Moving the banner to the options screen takes it out of main.
		assertEquals(0, mainAds.getChildCount());

		mainController.pause().resume();
		// With main resumed and showAdsInsters called on it, idling the looper brings the banner
		// back to main and out of options.
		AdsMgr.showAdsInsters(main);
		ShadowLooper.idleMainLooper();
		assertSame(AdsMgr.adView, mainAds.getChildAt(0));
		assertEquals(0, optionsAds.getChildCount());
	}
}
