package com.prinotra.android.PenArt;

import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.view.View;

import java.io.FileOutputStream;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;

/**
 * The start command (see README): Robolectric, the host, creates AppMain with the app-server
 * stand-in running, and the main screen is written to target/main-screen.png.
 */
@RunWith(PenArtTestRunner.class)
public class StartApp {
	@Test
	public void start() throws Exception {
		TestSupport.startServer();
		AppMain main = Robolectric.buildActivity(AppMain.class).setup().get();
		TestSupport.waitFor(() -> main.newsIndex == 0);
		View screen = main.getWindow().getDecorView();
		Bitmap bitmap = Bitmap.createBitmap(screen.getWidth(), screen.getHeight(), Bitmap.Config.ARGB_8888);
		screen.draw(new Canvas(bitmap));
		try (FileOutputStream out = new FileOutputStream("target/main-screen.png")) {
			bitmap.compress(Bitmap.CompressFormat.PNG, 100, out);
		}
		System.out.println("Main screen written to target/main-screen.png");
	}
}
