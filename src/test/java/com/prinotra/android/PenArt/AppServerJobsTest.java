/*
 * Exercises AppMain's More Apps dialog, news-feed button and first-resume launch logic against a
 * local AppServer that serves JSON answers and icons from a temporary folder. Most tests call
 * serve to write those answers, start the server and point BaseAPI.baseUrl at it, and stopServer
 * stops it after each test. startMain builds the activity and then settles its background tasks,
 * so assertions see finished work. launch seeds the "App_Launch" preferences before a start, which
 * lets one test walk through each launch-count branch. Results are read back through Robolectric
 * shadows: started intents, toasts, dialog texts and one sample pixel of each icon.
 */
package com.prinotra.android.PenArt;

import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.app.Dialog;
import android.content.ComponentName;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.SharedPreferences;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageInfo;
import android.graphics.drawable.BitmapDrawable;
import android.net.ConnectivityManager;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import com.prinotra.android.libapi.AdsMgr;
import com.prinotra.android.libapi.AdsMgr.AdsEnum;
import com.prinotra.android.libapi.BaseAPI;
import com.prinotra.android.libapi.SysHelper;

import java.io.File;
import java.nio.file.Files;
import java.util.List;
import java.util.Map;

import org.junit.After;
import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowPackageManager;
import org.robolectric.shadows.ShadowToast;

import stubserver.AppServer;

/** More Apps, news-feed button and first-resume launch logic, against the app-server stand-in. */
@RunWith(PenArtTestRunner.class)
public class AppServerJobsTest {
	/**
	 * Market link of the app's own package, expected wherever a flow ends on this app's store
	 * page: rating, Update, and the news button with no feed.
	 */
	static final String SELF = "market://details?id=com.prinotra.android.PenArt";
	// Colours of the sample icons app1, app2, app3 and news1.
	static final int BLUE = 0xff3c8cdc, YELLOW = 0xfff0be28, GREY = 0xff5a5a5a, RED = 0xffdc503c;

	/**
	 * A new folder for each test, removed afterwards, so JSON written by one test never reaches
	 * another.
	 */
	@Rule public TemporaryFolder tmp = new TemporaryFolder();
	/**
	 * Stays null in tests that use the shared TestSupport server instead of serve, which is why
	 * stopServer checks it.
	 */
	AppServer server = null;
	/**
	 * Set by serve; write resolves names against it, so write only works after serve.
	 */
	File dataDir;

	@After
	public void stopServer() {
		if (server != null) server.stop();
	}

	/** Own server on a new data folder with the sample icons; files are given as name, text pairs. */
	void serve(String... files) throws Exception {
		dataDir = tmp.newFolder();
		new File(dataDir, "files").mkdir();
		// The sample icons make IconUrl and PicUrl values of the form "{base}/files/name" resolve;
		// listFiles gives null, and this loop throws, if the stubs folder is absent.
		for (File icon : new File("stubs/appserver-data/files").listFiles())
			Files.copy(icon.toPath(), new File(dataDir, "files/" + icon.getName()).toPath());
		// Arguments are read in name, text pairs: serve("a.json", x, "b.json", y) writes two
		// files, and an odd count throws at files[i + 1].
		for (int i = 0; i < files.length; i += 2) write(files[i], files[i + 1]);
		server = AppServer.start(dataDir, 0);
		// baseUrl is static, so every later request from the app goes to this server until another
		// test sets it again.
		BaseAPI.baseUrl = server.getBaseUrl();
	}

	void write(String name, String text) throws Exception {
		// writeString creates or truncates the file; the tests rewrite answers between launches
		// and expect the next request to see the new text.
		Files.writeString(new File(dataDir, name).toPath(), text);
	}

	static String app(String name, String version, String pkg, String icon) {
		// Type is left empty, so rows built from these entries carry no NEW badge and have one
		// child fewer; AppUrl is always the market link of pkg.
		return "{\"Name\":\"" + name + "\",\"Type\":\"\",\"Version\":\"" + version + "\",\"Desciption\":\"\",\"Package\":\"" + pkg
				+ "\",\"IconUrl\":\"{base}/files/" + icon + "\",\"AppUrl\":\"market://details?id=" + pkg + "\"}";
	}



	/** A launch task can queue a second one (promo or version check): finish both rounds. */
	static void settle() throws Exception {
		// The second round runs tasks that the first round queued.
		TestSupport.finishTasks();
		TestSupport.finishTasks();
	}

	static AppMain startMain() throws Exception {
		// setup runs create, start and resume, so the first-resume launch logic runs here.
		AppMain main = Robolectric.buildActivity(AppMain.class).setup().get();
		settle();
		return main;
	}

	static ShadowPackageManager packages() {
		return shadowOf(RuntimeEnvironment.getApplication().getPackageManager());
	}

	/**
	 * Registers the package with the shadow PackageManager, so the app sees it as installed.
	 */
	static void install(String pkg) {
		PackageInfo info = new PackageInfo();
		info.packageName = pkg;
		info.applicationInfo = new ApplicationInfo();
		info.applicationInfo.packageName = pkg;
		packages().installPackage(info);
	}

	static void setOffline() {
		// A null active network is what the app reads as having no connection.
		shadowOf(RuntimeEnvironment.getApplication().getSystemService(ConnectivityManager.class)).setActiveNetworkInfo(null);
	}

	static SharedPreferences launchPrefs() {
		return RuntimeEnvironment.getApplication().getSharedPreferences("App_Launch", 0);
	}

	/** Starts AppMain after the given launch record; gives the dialog its launch logic showed, or null. */
	static Dialog launch(int total, int offline, int showForce) throws Exception {
		// commit writes synchronously, so the counts are stored before AppMain reads them on
		// resume.
		launchPrefs().edit().putInt("Launch_Total", total).putInt("Offline_Count", offline).putInt("ShowForce_Count", showForce).commit();
		// Dialogs from earlier launches in the same test stay in the list; counting first means
		// only a dialog shown by this start is returned. With 2 shown before and 3 after, index 2
		// is returned; with no new one, null.
		int shown = ShadowDialog.getShownDialogs().size();
		startMain();
		List<Dialog> dialogs = ShadowDialog.getShownDialogs();
		return (dialogs.size() > shown) ? dialogs.get(dialogs.size() - 1) : null;
	}

	static String text(Dialog dialog, int id) {
		return ((TextView)dialog.findViewById(id)).getText().toString();
	}

	static String clickOpens(View view) {
		view.performClick();
		// getNextStartedActivity removes the intent it returns, so each call sees only activities
		// started since the previous call; null means the click started nothing.
		Intent intent = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity();
		return (intent == null) ? null : intent.getDataString();
	}

	static int pixel(ImageView view) {
		// Reads pixel (8, 8), so each icon must be at least 9 by 9; one pixel is enough to tell
		// the sample icons apart by the colour constants.
		return ((BitmapDrawable)view.getDrawable()).getBitmap().getPixel(8, 8);
	}

	static ViewGroup moreAppsRows(AppMain main) throws Exception {
		main.findViewById(R.id.btGift).performClick();
		settle();
		// Fails the caller's test unless the latest dialog is showing and titled More Apps.
		Dialog dialog = ShadowDialog.getLatestDialog();
		assertTrue(dialog.isShowing());
		assertEquals("More Apps", text(dialog, R.id.tvTitle));
		return (ViewGroup)dialog.findViewById(R.id.appsLayout);
	}

	@Test
	public void moreAppsListsServerApps() throws Exception {
		// Uses the shared server's own data, not serve, so the server field stays null.
		TestSupport.startServer();
		String other = "com.example.comicframes";
		install(other);
		ComponentName otherMain = new ComponentName(other, other + ".Main");
		// An installed package with an activity and a launcher filter gives the app something to
		// start, which the Open action needs.
		packages().addActivityIfNotPresent(otherMain);
		IntentFilter launcher = new IntentFilter(Intent.ACTION_MAIN);
		launcher.addCategory(Intent.CATEGORY_LAUNCHER);
		packages().addIntentFilterForActivity(otherMain, launcher);
		ViewGroup rows = moreAppsRows(startMain());

		String[] names = { "Watercolor Studio", "Comic Frames", "Pencil Sketch" };
		int[] icons = { BLUE, YELLOW, GREY };
		String[] actions = { "Install", "Open", "Opened" };
		// Rows follow the server list; only the third app's action is disabled, as the i < 2 check
		// asserts.
		assertEquals(3, rows.getChildCount());
		for (int i = 0; i < 3; i++) {
			ViewGroup row = (ViewGroup)rows.getChildAt(i);
			assertEquals(icons[i], pixel((ImageView)row.getChildAt(0)));
			assertEquals(names[i], ((TextView)row.getChildAt(1)).getText().toString());
			// Only the first app's Type starts with NEW: its row has the badge before the button.
			assertEquals((i == 0) ? 4 : 3, row.getChildCount());
			TextView action = (TextView)row.getChildAt(row.getChildCount() - 1);
			assertEquals(actions[i], action.getText().toString());
			assertEquals(i < 2, action.isEnabled());
		}
		// In the first row the action is child 3, because the NEW badge sits at index 2.
		assertEquals("market://details?id=com.example.watercolor", clickOpens(((ViewGroup)rows.getChildAt(0)).getChildAt(3)));
		((ViewGroup)rows.getChildAt(1)).getChildAt(2).performClick();
		// Open starts the component registered above, not a market link.
		assertEquals(otherMain, shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity().getComponent());
	}

	@Test
	public void moreAppsUpdateAndErrors() throws Exception {
		// With no moreapps.json served, the request fails and the dialog is replaced by an error
		// toast.
		serve();
		AppMain main = startMain();
		main.findViewById(R.id.btGift).performClick();
		settle();
		assertEquals("Network Or Server Error!", ShadowToast.getTextOfLatestToast());
		// This app in another version offers Update.
		write("moreapps.json", "[" + app("Pencil Sketch", "9.9", "com.prinotra.android.PenArt", "app1.png") + "]");
		// An entry built by app has no badge, so the row has 3 children and the action is at index
		// 2.
		ViewGroup row = (ViewGroup)moreAppsRows(main).getChildAt(0);
		TextView action = (TextView)row.getChildAt(2);
		assertEquals("Update", action.getText().toString());
		assertEquals(SELF, clickOpens(action));
		// The offline toast comes without a settle call, so the connectivity check happens on the
		// click, before any request.
		setOffline();
		main.findViewById(R.id.btGift).performClick();
		assertEquals("No Internet connection!", ShadowToast.getTextOfLatestToast());
	}

	@Test
	public void newsButtonCyclesThroughFeed() throws Exception {
		// A two-item feed lets the test watch the button advance and wrap.
		serve("newsfeed.json", "[" + app("News", "1", "com.example.news", "news1.png") + ","
				+ app("Other", "1", "com.example.other", "app1.png") + "]");
		ActivityController<AppMain> controller = Robolectric.buildActivity(AppMain.class).setup();
		settle();
		AppMain main = controller.get();
		// The first resume shows item one; each later resume moves to the next item, and after the
		// last it wraps back, so RED, BLUE, RED.
		assertEquals(RED, pixel(main.newsButton));
		assertEquals("market://details?id=com.example.news", clickOpens(main.newsButton));
		controller.pause().resume();
		assertEquals(BLUE, pixel(main.newsButton));
		assertEquals("market://details?id=com.example.other", clickOpens(main.newsButton));
		controller.pause().resume();
		assertEquals(RED, pixel(main.newsButton));
	}

	@Test
	public void newsButtonWithoutFeedOrInternet() throws Exception {
		serve();
		// With no newsfeed.json served, the button falls back to the app's own store page.
		assertEquals(SELF, clickOpens(startMain().newsButton));
		write("newsfeed.json", "[" + app("News", "1", "com.example.news", "news1.png") + "]");
		AppMain main = startMain();
		// Going offline after the feed has loaded still stops the click: nothing is started and a
		// toast is shown.
		setOffline();
		assertNull(clickOpens(main.newsButton));
		assertEquals("No Internet connection!", ShadowToast.getTextOfLatestToast());
	}

	@Test
	public void firstResumeRecordsLaunch() throws Exception {
		serve("ads.json", "{\"MoreApps\":\"Chartboost\",\"MoreRate\":\"3\",\"AdsType\":\"Revmob\",\"AdsRate\":\"4\",\"AdsType2\":\"Tapjoy\","
				+ "\"AdsFullType\":\"LeadBolt\",\"AdsFullRate\":\"6\",\"AdsFullType2\":\"MobileCore\"}");
		ActivityController<AppMain> controller = Robolectric.buildActivity(AppMain.class).setup();
		settle();
		// The first resume raises Launch_Total from 0 to 1 and stores a positive Install_Time.
		assertEquals(1, launchPrefs().getInt("Launch_Total", 0));
		assertTrue(launchPrefs().getLong("Install_Time", 0) > 0);
		// The ads settings arrive on a background request, so the test polls until the last field
		// is set before reading the rest.
		TestSupport.waitFor(() -> AdsMgr.fullAdsTypeFallback == AdsEnum.MOBILECORE);
		// The first launch record carries count "0" and an android_id.
		Map<String, String> sent = server.getLaunches().get(0);
		assertEquals("tracking", sent.get("type"));
		assertEquals("penart", sent.get("app"));
		assertEquals("0", sent.get("count"));
		assertNotNull(sent.get("android_id"));
		// Each AdsMgr field prints as its enum name, so the server's mixed-case values come back
		// in upper case.
		assertEquals("CHARTBOOST 3 REVMOB 4 TAPJOY LEADBOLT 6", AdsMgr.moreAppsType + " " + AdsMgr.moreAppsRate + " " + AdsMgr.adsType
				+ " " + AdsMgr.adsRate + " " + AdsMgr.adsTypeFallback + " " + AdsMgr.fullAdsType + " " + AdsMgr.fullAdsRate);
		// Later resumes record nothing.
		controller.pause().resume();
		settle();
		// Still 1 locally and on the server after a second resume, so only the first resume of
		// this activity records a launch.
		assertEquals(1, launchPrefs().getInt("Launch_Total", 0));
		assertEquals(1, server.getLaunches().size());
	}

	@Test
	public void launchCountsPickDialogs() throws Exception {
		String version = "{\"Notes\":\"Version 2 is out\",\"Link\":\"market://details?id=com.example.v2\",\"Force\":\"0\"}";
		// Each string has exactly one quoted "0", so the replace calls below flip only Force or
		// ForceShow.
		String promo = "{\"AppText\":\"Try it\",\"PicUrl\":\"{base}/files/app2.png\",\"AppPkg\":\"com.example.promo\",\"ForceShow\":\"0\"}";
		serve("checkver.json", version, "checkapp.json", promo);
		// 10th launch: rating first, though 10 is also even; an online launch sends the offline count and resets it.
		Dialog dialog = launch(9, 3, 0);
		assertEquals(" Do you enjoy our apps?", text(dialog, R.id.tvTitle));
		assertEquals(SELF, clickOpens(dialog.findViewById(R.id.btOK)));
		assertEquals(10, launchPrefs().getInt("Launch_Total", 0));
		// A default of -1 tells a reset to 0 apart from a missing key.
		assertEquals(0, launchPrefs().getInt("Offline_Count", -1));
		TestSupport.waitFor(() -> server.getLaunches().size() == 1);
		assertEquals("3", server.getLaunches().get(0).get("count"));
		// Unlike the first-launch record, this one has no android_id.
		assertNull(server.getLaunches().get(0).get("android_id"));

		// 3rd launch: promo with the downloaded picture, unless installed and not forced.
		dialog = launch(2, 0, 0);
		assertEquals(YELLOW, pixel((ImageView)dialog.findViewById(R.id.ivPromo)));
		// The promo picture is saved under SysHelper.appFolder before it is shown.
		assertTrue(new File(SysHelper.appFolder + "files/app2.png").isFile());
		assertEquals("market://details?id=com.example.promo", clickOpens(dialog.findViewById(R.id.ivPromo)));
		install("com.example.promo");
		// With the promo package installed and ForceShow 0, no dialog appears.
		assertNull(launch(2, 0, 0));
		write("checkapp.json", promo.replace("\"0\"", "\"1\""));
		// ForceShow 1 shows the promo even though the package is installed.
		assertNotNull(launch(2, 0, 0).findViewById(R.id.ivPromo));

		// 2nd launch: new version; Force 1 leaves only Update and Quit.
		dialog = launch(1, 0, 0);
		assertEquals("New version", text(dialog, R.id.tvTitle));
		assertEquals("Version 2 is out", text(dialog, R.id.tvMessage));
		assertEquals(View.VISIBLE, dialog.findViewById(R.id.btClose).getVisibility());
		assertEquals("Later", text(dialog, R.id.btNo));
		assertEquals("market://details?id=com.example.v2", clickOpens(dialog.findViewById(R.id.btOK)));
		write("checkver.json", version.replace("\"0\"", "\"1\""));
		dialog = launch(1, 0, 0);
		assertEquals(View.GONE, dialog.findViewById(R.id.btClose).getVisibility());
		assertEquals("Quit", text(dialog, R.id.btNo));
		dialog.findViewById(R.id.btNo).performClick();
		// AppMain.instance is the activity built by the latest launch.
		assertTrue(AppMain.instance.isFinishing());
	}

	@Test
	public void offlineLaunchesAskToUpdate() throws Exception {
		serve();
		setOffline();
		// Offline_Count goes from 13 to 14 with no dialog, then from 14 to 15 with the Update
		// dialog, and ShowForce_Count from 0 to 1.
		assertNull(launch(0, 13, 0));
		Dialog dialog = launch(0, 14, 0);
		assertEquals(" Update", text(dialog, R.id.tvTitle));
		assertEquals(15, launchPrefs().getInt("Offline_Count", 0));
		assertEquals(1, launchPrefs().getInt("ShowForce_Count", 0));
		assertEquals("Quit", text(dialog, R.id.btNo));
		dialog.findViewById(R.id.btOK).performClick();
		// Tapping Update while offline shows this toast and starts nothing.
		assertEquals("Not Internet connection", ShadowToast.getTextOfLatestToast());
		// The 5th such launch forces: Quit only.
		dialog = launch(0, 18, 4);
		assertEquals(View.GONE, dialog.findViewById(R.id.btOK).getVisibility());
		dialog.findViewById(R.id.btNo).performClick();
		assertTrue(AppMain.instance.isFinishing());
		// No offline launch reached the server.
		assertEquals(0, server.getLaunches().size());
	}
}
