package com.prinotra.android.PenArt;

import com.prinotra.android.libapi.BaseAPI;

import java.io.File;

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
}
