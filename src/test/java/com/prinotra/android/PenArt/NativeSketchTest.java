package com.prinotra.android.PenArt;

import static org.junit.Assert.*;

import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Color;

import java.util.Arrays;
import java.util.HashSet;
import java.util.Set;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.android.controller.ActivityController;

/** libPenArt as the editor uses it: photo rows into slot 0, filters and effects read back from slot 1. */
@RunWith(PenArtTestRunner.class)
public class NativeSketchTest {
	static final int W = 24, H = 16;
	/** A blue and an orange area, both shaded, with a dark square across their border. */
	static final int[] PHOTO = new int[W * H];
	static {
		for (int y = 0; y < H; y++)
			for (int x = 0; x < W; x++)
				PHOTO[y * W + x] = x >= 9 && x < 15 && y >= 5 && y < 11 ? Color.rgb(30, 30, 30)
					: x < 12 ? Color.rgb(40 + 4 * y, 60 + 3 * x, 200) : Color.rgb(230, 80 + 3 * x, 40 + 3 * y);
	}
	SketchEditor editor;

	/**
	 * Builds the main screen (library, pen texture) and an editor as SketchCrop opens it, minus the photo file:
	 * the test sends its own photo through initNativePhoto. Only the tap check needs the editor's views (onCreate),
	 * which are slow to build (every bar icon is decoded with a System.gc()).
	 */
	void open(boolean created) throws InterruptedException {
		TestSupport.startServer();
		Robolectric.buildActivity(AppMain.class).create();
		ActivityController<SketchEditor> c = Robolectric.buildActivity(SketchEditor.class, new Intent().putExtra("Mode", "Start"));
		editor = created ? c.create().get() : c.get();
		load(PHOTO);
	}

	/** initNativePhoto sends the rows on its own thread; waits for it and for AppMain's pen texture thread. */
	void load(int[] px) throws InterruptedException {
		editor.initNativePhoto(bitmap(px));
		for (Thread t : Thread.getAllStackTraces().keySet()) {
			Class<?> c = t.getClass().getEnclosingClass();
			if (c == SketchEditor.class || c == AppMain.class) t.join(10000);
		}
	}

	static Bitmap bitmap(int[] px) {
		Bitmap bm = Bitmap.createBitmap(W, H, Bitmap.Config.ARGB_8888);
		bm.setPixels(px, 0, W, 0, 0, W, H);
		return bm;
	}

	static int[] pixels(Bitmap bm) {
		int[] px = new int[W * H];
		bm.getPixels(px, 0, W, 0, 0, W, H);
		return px;
	}

	int[] sketch(int type, int mode, int amount) {
		Bitmap bm = bitmap(new int[W * H]);
		assertEquals(1, editor.applySketchFilter(bm, type, mode, amount));
		return pixels(bm);
	}

	int[] effect(int id, int amount) {
		Bitmap bm = bitmap(new int[W * H]);
		assertEquals(1, editor.applyPhotoEffect(bm, id, amount));
		return pixels(bm);
	}

	static void assertGrey(int[] px) {
		for (int p : px) assertTrue(Color.red(p) == Color.green(p) && Color.green(p) == Color.blue(p));
	}

	/** In each coloured area, away from the square, the result keeps the photo's hue and some colour. */
	static void assertHueKept(int[] px) {
		for (int i : new int[] { 1 * W + 1, 14 * W + 22 }) {
			float[] a = new float[3], b = new float[3];
			Color.colorToHSV(PHOTO[i], a);
			Color.colorToHSV(px[i], b);
			assertEquals(a[0], b[0], 6f);
			assertTrue(b[1] > 0.1f);
		}
	}

	/** the basic bar's four modes as it sends them, and the amount slider. */
	@Test
	public void basicSketch() throws InterruptedException {
		open(false);
		int[][] sent = { { 1, 1 }, { 1, 2 }, { 3, 1 }, { 3, 2 } };   // blurred sketch, blurred colour, drawing, drawing in colour
		for (int[] s : sent) {
			int[] out = sketch(s[0], s[1], 10);
			assertFalse(Arrays.equals(PHOTO, out));
			if (s[1] == 1) assertGrey(out);
			else assertHueKept(out);
			assertFalse(Arrays.equals(out, sketch(s[0], s[1], 40)));
		}
	}

	/** pencil black, colour, bold, bold colour, and the amount slider. */
	@Test
	public void pencil() throws InterruptedException {
		open(false);
		int[][] outs = new int[5][];
		for (int mode = 1; mode <= 4; mode++) {
			int[] out = outs[mode] = sketch(2, mode, 10);
			if (mode % 2 == 1) assertGrey(out);
			else assertHueKept(out);
			assertFalse(Arrays.equals(out, sketch(2, mode, 40)));
		}
		assertFalse(Arrays.equals(outs[1], outs[3]));
		assertFalse(Arrays.equals(outs[2], outs[4]));
	}

	/** every effect changes the photo and its amount matters; Original (run with 1) gives it back, as effects never stack. */
	@Test
	public void photoEffects() throws InterruptedException {
		open(false);
		for (int id = 1; id < editor.effectNames.length; id++) {
			int[] out = effect(id, 10);
			assertFalse(editor.effectNames[id], Arrays.equals(PHOTO, out));
			assertFalse(editor.effectNames[id], Arrays.equals(out, effect(id, 3)));
		}
		assertArrayEquals(PHOTO, effect(0, 1));
	}

	/** Before any filter the result reads back as the photo; Pixelate makes flat blocks; Blur spreads a bright pixel. */
	@Test
	public void effectRules() throws InterruptedException {
		open(true);
		editor.setPhoto(bitmap(new int[W * H]));
		editor.showPhotoVersion(false);
		assertArrayEquals(PHOTO, pixels(editor.photoBitmap));

		int[] out = effect(9, 4);
		Set<Integer> colours = new HashSet<Integer>();
		for (int y = 0; y < H; y++)
			for (int x = 0; x < W; x++) {
				assertEquals(out[y / 4 * 4 * W + x / 4 * 4], out[y * W + x]);
				colours.add(out[y * W + x]);
			}
		assertEquals((W / 4) * (H / 4), colours.size());

		int[] dot = new int[W * H];
		Arrays.fill(dot, Color.BLACK);
		dot[8 * W + 12] = Color.WHITE;
		load(dot);
		out = effect(10, 2);
		int centre = Color.red(out[8 * W + 12]);
		assertTrue(centre > 0 && centre < 255);
		assertTrue(Color.red(out[8 * W + 14]) > 0 && Color.red(out[10 * W + 12]) > 0);
		assertTrue(Color.red(out[8 * W + 14]) < centre);
		assertEquals(Color.BLACK, out[0]);
		assertGrey(out);
	}
}
