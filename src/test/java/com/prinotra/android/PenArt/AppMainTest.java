package com.prinotra.android.PenArt;

import static org.junit.Assert.*;

import android.content.Context;
import android.content.ContextWrapper;
import android.content.res.Resources;
import android.graphics.Bitmap;
import android.graphics.Typeface;
import android.widget.ImageButton;
import android.widget.TextView;

import com.prinotra.android.libapi.ResMgr;

import java.io.FilterInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.util.ArrayList;
import java.util.List;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowMediaPlayer;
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

	@Test
	public void texdataEntriesReadWholeFromAStreamThatGivesLittleAtATime() {
		Context app = RuntimeEnvironment.getApplication();
		ResMgr.loadHeader(app, R.raw.texdata);
		Bitmap frame = ResMgr.getBitmapPath("frames/frame_01.png", 1);
		byte[] texture = ResMgr.getDataPath("textures", "pen_tex4.jpg");
		Resources real = app.getResources();
		// as a compressed resource may: each read and skip gives at most 10 bytes
		Resources pieces = new Resources(real.getAssets(), real.getDisplayMetrics(), real.getConfiguration()) {
			@Override public InputStream openRawResource(int id) {
				return new FilterInputStream(real.openRawResource(id)) {
					@Override public int read(byte[] b, int off, int len) throws IOException { return super.read(b, off, Math.min(len, 10)); }
					@Override public long skip(long n) throws IOException { return super.skip(Math.min(n, 10)); }
				};
			}
		};
		try {
			ResMgr.loadHeader(new ContextWrapper(app) { @Override public Resources getResources() { return pieces; } }, R.raw.texdata);
			assertTrue(ResMgr.getBitmapPath("frames/frame_01.png", 1).sameAs(frame));
			assertArrayEquals(texture, ResMgr.getDataPath("textures", "pen_tex4.jpg"));
		} finally {
			ResMgr.loadHeader(app, R.raw.texdata);
		}
	}

	@Test
	public void musicPlayersAreReleased() {
		List<ShadowMediaPlayer> players = new ArrayList<ShadowMediaPlayer>();
		ShadowMediaPlayer.setMediaInfoProvider(source -> new ShadowMediaPlayer.MediaInfo(1000, 0));
		ShadowMediaPlayer.setCreateListener((player, shadow) -> players.add(shadow));
		SoundManager.initSounds(RuntimeEnvironment.getApplication(), true, true);
		SoundManager.setMusic(R.raw.done);
		SoundManager.playMusic(true);
		SoundManager.setMusic(R.raw.nice);
		assertEquals(ShadowMediaPlayer.State.END, players.get(0).getState());
		SoundManager.stopMusic();
		assertEquals(ShadowMediaPlayer.State.END, players.get(1).getState());
	}
}
