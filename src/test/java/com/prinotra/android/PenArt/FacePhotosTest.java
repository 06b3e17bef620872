/*
 * Tests FacePhotos, which shows the URLs in AppMain.cloudItems as a grid. A tap downloads the
 * photo to appFolder/downloads under the MD5 of its URL, shows a progress dialog, then starts
 * SketchCrop with the file in "PhotoFile" and finishes. A file already on disk opens at once,
 * while a failed download shows a toast and leaves no file. AppMain is built first in each test,
 * before FacePhotos or ImageLoader is used.
 */
package com.prinotra.android.PenArt;

import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.app.ProgressDialog;
import android.content.Intent;
import android.graphics.drawable.BitmapDrawable;
import android.widget.GridView;
import android.widget.ImageView;

import com.nostra13.universalimageloader.core.ImageLoader;
import com.prinotra.android.cloud.GPlusFriend;
import com.prinotra.android.libapi.SysHelper;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import java.io.BufferedReader;
import java.io.File;
import java.io.InputStreamReader;
import java.net.InetAddress;
import java.net.ServerSocket;
import java.net.Socket;
import java.nio.file.Files;
import java.util.ArrayList;

@RunWith(PenArtTestRunner.class)
public class FacePhotosTest {

	@Test
	public void tapDownloadsOnceAndOpensCrop() throws Exception {
		String base = TestSupport.startServer().getBaseUrl() + "/files/";
		Robolectric.buildActivity(AppMain.class).setup();
		FacePhotos photos = open(base + "app1.png", base + "app2.png");
		GridView grid = (GridView)photos.findViewById(R.id.gridView);
		// Thumbnails load in the background, so the test waits until both grid cells hold a
		// decoded bitmap.
		TestSupport.waitFor(() -> grid.getChildCount() == 2 && loaded(grid, 0) && loaded(grid, 1));

		// The expected cache path: the MD5 of the full URL under appFolder/downloads.
		String path = SysHelper.appFolder + "downloads/" + SysHelper.getMd5hash(base + "app2.png");
		grid.performItemClick(grid.getChildAt(1), 1, 1);
		ProgressDialog dialog = (ProgressDialog)ShadowDialog.getLatestDialog();
		assertTrue(dialog.isShowing());
		// The download runs off the main thread; FacePhotos finishing marks its end.
		TestSupport.waitFor(() -> photos.isFinishing());
		assertFalse(dialog.isShowing());
		Intent it = shadowOf(photos).getNextStartedActivity();
		assertEquals(SketchCrop.class.getName(), it.getComponent().getClassName());
		assertEquals(path, it.getStringExtra("PhotoFile"));
		// The saved file must be byte for byte the served sample icon.
		assertArrayEquals(Files.readAllBytes(new File("stubs/appserver-data/files/app2.png").toPath()),
				Files.readAllBytes(new File(path).toPath()));

		// The cached file opens at once, with no download.
		FacePhotos again = open(base + "app1.png", base + "app2.png");
		((GridView)again.findViewById(R.id.gridView)).performItemClick(null, 1, 1);
		// Finishing without waitFor shows the cached file was used with no download; a null view
		// is enough because it is never drawn.
		assertTrue(again.isFinishing());
		assertEquals(path, shadowOf(again).getNextStartedActivity().getStringExtra("PhotoFile"));
	}

	@Test
	public void failedDownloadToastsAndLeavesNoFile() throws Exception {
		String missing = TestSupport.startServer().getBaseUrl() + "/files/none.png";
		// A server that breaks off its chunked answer after a few bytes.
		ServerSocket ss = new ServerSocket(0, 1, InetAddress.getLoopbackAddress());
		new Thread(() -> {
			// try-with-resources closes both sockets after the one answer, and the catch swallows
			// any error, including an NPE from readLine returning null.
			try (ss; Socket s = ss.accept()) {
				BufferedReader in = new BufferedReader(new InputStreamReader(s.getInputStream()));
				// Reads request headers up to the blank line that ends them.
				while (!in.readLine().isEmpty()) { }
				// Announces a chunk of 0x1000 bytes but sends only 7 before closing, which the
				// client reports as a premature EOF.
				s.getOutputStream().write("HTTP/1.1 200 OK\r\nTransfer-Encoding: chunked\r\n\r\n1000\r\npartial".getBytes());
			} catch (Exception e) { }
		}).start();
		String broken = "http://127.0.0.1:" + ss.getLocalPort() + "/x.png";
		// The grid's loader stays off the network: it would take the one answer, and its failed
		// native decode leaves a thread that dies noisily at exit.
		Robolectric.buildActivity(AppMain.class).setup();
		// ImageLoader is a singleton, so the finally block turns network downloads back on for
		// later tests.
		ImageLoader.getInstance().denyNetworkDownloads(true);
		try {
			FacePhotos photos = open(missing, broken);
			// Expected in item order: the missing URL gives the first text, the broken server the
			// second.
			String[] toasts = { "File not found!", "java.io.IOException: Premature EOF" };
			for (int i = 0; i < 2; i++) {
				String url = AppMain.cloudItems.get(i).url;
				// Counted before the click so the wait ends on this click's toast, not an earlier
				// one.
				int shown = ShadowToast.shownToastCount();
				((GridView)photos.findViewById(R.id.gridView)).performItemClick(null, i, i);
				TestSupport.waitFor(() -> ShadowToast.shownToastCount() > shown);
				assertEquals(toasts[i], ShadowToast.getTextOfLatestToast());
				assertFalse(new File(SysHelper.appFolder + "downloads/" + SysHelper.getMd5hash(url)).exists());
			}
			// Neither failure started SketchCrop or finished the screen.
			assertNull(shadowOf(photos).getNextStartedActivity());
			assertFalse(photos.isFinishing());
		} finally {
			ImageLoader.getInstance().denyNetworkDownloads(false);
			ss.close();
		}
	}

	private static FacePhotos open(String... urls) {
		// A new static list each time; FacePhotos reads it during setup, so it must be filled
		// first.
		AppMain.cloudItems = new ArrayList<GPlusFriend>();
		for (String url : urls) {
			GPlusFriend item = new GPlusFriend();
			item.url = url;
			AppMain.cloudItems.add(item);
		}
		return Robolectric.buildActivity(FacePhotos.class).setup().get();
	}

	private static boolean loaded(GridView grid, int i) {
		ImageView iv = (ImageView)grid.getChildAt(i).findViewById(R.id.ivPhoto);
		// Loaded means the cell shows a bitmap drawable of non-zero width.
		return iv.getDrawable() instanceof BitmapDrawable && ((BitmapDrawable)iv.getDrawable()).getBitmap().getWidth() > 0;
	}

}
