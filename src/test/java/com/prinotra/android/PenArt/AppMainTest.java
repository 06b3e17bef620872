package com.prinotra.android.PenArt;

import static org.junit.Assert.*;

import android.graphics.Typeface;
import android.widget.ImageButton;
import android.widget.TextView;

import com.prinotra.android.libapi.ResMgr;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.shadows.ShadowLooper;

@RunWith(PenArtTestRunner.class)
public class AppMainTest {

	@Test
	public void mainScreenStarts() {
		TestSupport.startServer();
		AppMain main = Robolectric.buildActivity(AppMain.class).setup().get();
		ShadowLooper.idleMainLooper();
		assertTrue(AppMain.release);
		for (int id : new int[] { R.id.btGift, R.id.btFacebook, R.id.btGPlus, R.id.btOptions, R.id.btNewsFeed }) {
			ImageButton button = (ImageButton)main.findViewById(id);
			assertTrue(button.isClickable());
		}
		assertTrue(main.findViewById(R.id.vCamera).hasOnClickListeners());
		TextView footer = (TextView)main.findViewById(R.id.tvFooter);
		assertNotEquals(Typeface.DEFAULT, footer.getTypeface());
		assertTrue(ResMgr.listFiles("textures").contains("pen_tex4.jpg"));
	}
}
