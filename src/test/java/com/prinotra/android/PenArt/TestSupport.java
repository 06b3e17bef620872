package com.prinotra.android.PenArt;

import android.os.AsyncTask;
import android.os.Looper;

import com.prinotra.android.libapi.BaseAPI;

import java.io.File;
import java.time.Duration;
import java.util.concurrent.CountDownLatch;
import java.util.concurrent.TimeUnit;
import java.util.function.BooleanSupplier;

import org.robolectric.shadows.ShadowLooper;

import static org.robolectric.Shadows.shadowOf;

import stubserver.AppServer;

/** Shared set-up for the tests: one app-server stand-in per run, serving the sample data. */
public class TestSupport {
	public static AppServer server = null;

	public static AppServer startServer() {
		try {
			if (server == null) server = AppServer.start(new File("stubs/appserver-data"), 0);
		} catch (Exception e) {
			throw new RuntimeException(e);
		}
		BaseAPI.baseUrl = server.getBaseUrl();
		return server;
	}

	/** Waits until the AsyncTasks queued so far have run, then runs what they posted to the main thread. */
	public static void finishTasks() throws InterruptedException {
		CountDownLatch done = new CountDownLatch(1);
		AsyncTask.SERIAL_EXECUTOR.execute(done::countDown);
		if (!done.await(20, TimeUnit.SECONDS)) throw new AssertionError("background tasks still running");
		ShadowLooper.idleMainLooper();
	}

	/** Runs the main looper, 20 ms at a time, until done holds; fails after about 20 s. */
	public static void waitFor(BooleanSupplier done) {
		for (int i = 0; !done.getAsBoolean(); i++) {
			if (i == 1000) throw new AssertionError("timed out");
			shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(20));
			try { Thread.sleep(20); } catch (InterruptedException e) { throw new AssertionError(e); }
		}
	}
}
