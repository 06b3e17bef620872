/*
 * Exercises the SketchEditor screen on a small known photo. openEditor saves a 120 x 90 PNG in
 * four colour quarters and opens the editor the way SketchCrop does, keeping that bitmap in the
 * photo field. Tests then drive the bars by clicks, seek-bar touches and back keys, and compare
 * editor.photoBitmap with what SketchEditor's static helpers produce from the same input. Save
 * tests read the written JPEG back for size, tone, frame and watermark pixels, and follow the save
 * dialog's buttons to the intents and toasts they produce. The default time zone and the Google+
 * account are changed only inside try blocks that restore them.
 */
package com.prinotra.android.PenArt;

import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Color;
import android.graphics.ColorMatrix;
import android.graphics.ColorMatrixColorFilter;
import android.graphics.Rect;
import android.net.ConnectivityManager;
import android.net.Uri;
import android.view.KeyEvent;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.SeekBar;
import android.widget.TextView;

import com.facebook.Session;
import com.google.android.gms.plus.Plus;
import com.google.android.gms.plus.model.people.Person;
import com.prinotra.android.cloud.GPlusMgr;
import com.prinotra.android.libapi.BitmapHelper;
import com.prinotra.android.libapi.ResMgr;
import com.prinotra.android.libapi.SysHelper;

import java.io.File;
import java.util.SimpleTimeZone;
import java.util.TimeZone;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

@RunWith(PenArtTestRunner.class)
public class SketchEditorTest {
	/**
	 * The reference photo from the latest openEditor, used as the unedited original in
	 * comparisons.
	 */
	private Bitmap photo;

	/** AppMain, then the editor on a 120x90 photo of four colours, opened as SketchCrop opens it. */
	private SketchEditor openEditor() throws Exception {
		TestSupport.startServer();
		Robolectric.buildActivity(AppMain.class).setup();
		int[] px = new int[120 * 90];
		for (int i = 0; i < px.length; i++) {
			// Pixel i lies at x = i % 120 and y = i / 120, so the quarters are red top left, green
			// top right, blue bottom left and yellow bottom right.
			boolean left = i % 120 < 60, top = i / 120 < 45;
			px[i] = left ? (top ? Color.RED : Color.BLUE) : (top ? Color.GREEN : Color.YELLOW);
		}
		photo = Bitmap.createBitmap(px, 120, 90, Bitmap.Config.ARGB_8888);
		// PNG is lossless, so the editor's decoded photo can be compared with sameAs pixel for
		// pixel.
		String path = SysHelper.appFolder + "files/SkCrop";
		BitmapHelper.saveBitmapPNG(photo, path);
		Intent intent = new Intent(AppMain.instance, SketchEditor.class).putExtra("Mode", "Start").putExtra("PhotoFile", path);
		SketchEditor editor = Robolectric.buildActivity(SketchEditor.class, intent).setup().get();
		TestSupport.waitFor(() -> editor.photoBitmap != null);
		assertTrue(editor.photoBitmap.sameAs(photo));
		return editor;
	}


	/**
	 * performClick returns true only when a click listener ran, so a button left unwired fails
	 * here.
	 */
	private static void click(SketchEditor editor, int id) {
		assertTrue(editor.findViewById(id).performClick());
	}

	/** A finger put down and lifted on the seek bar at fraction of its track. */
	private static void slide(SketchEditor editor, int id, float fraction) throws Exception {
		SeekBar bar = (SeekBar)editor.findViewById(id);
		TestSupport.waitFor(() -> bar.getWidth() > 0);
		// Places the touch at the fraction along the track between the paddings: 0 is the left end
		// of the track and 1 the right end.
		float x = bar.getPaddingLeft() + fraction * (bar.getWidth() - bar.getPaddingLeft() - bar.getPaddingRight());
		for (int action : new int[] { MotionEvent.ACTION_DOWN, MotionEvent.ACTION_UP }) {
			// A down and an up at the same point act as a tap, which moves the bar there.
			bar.dispatchTouchEvent(MotionEvent.obtain(0, 0, action, x, bar.getHeight() / 2f, 0));
		}
	}

	private static void back(SketchEditor editor) {
		// Only the key-down is sent; the tests expect a single press to act.
		editor.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BACK));
	}

	private static void applyEffect(SketchEditor editor, int index) throws Exception {
		click(editor, R.id.vEffect);
		assertTrue(((ViewGroup)editor.findViewById(R.id.vEffectLayout)).getChildAt(index).performClick());
		// The editor sets modified once the effect has been applied, which may be after the click
		// returns.
		TestSupport.waitFor(() -> editor.modified);
	}

	/** Applies the open area edit and waits for the new photo, which must be expected. */
	private static void applyArea(SketchEditor editor, Bitmap expected) throws Exception {
		// Holds the current bitmap object so the wait can spot its replacement by identity, not by
		// contents.
		Bitmap old = editor.photoBitmap;
		click(editor, R.id.btEditOK);
		TestSupport.waitFor(() -> editor.photoBitmap != old);
		assertTrue(editor.sketchView.isIdleMode());
		assertTrue(editor.photoBitmap.sameAs(expected));
	}

	private static Dialog save(SketchEditor editor) throws Exception {
		Dialog before = ShadowDialog.getLatestDialog();
		click(editor, R.id.btSave);
		// Waits for a dialog newer than before that has a View button, which is the save dialog
		// rather than any earlier one.
		TestSupport.waitFor(() -> ShadowDialog.getLatestDialog() != before && ShadowDialog.getLatestDialog().findViewById(R.id.btView) != null);
		return ShadowDialog.getLatestDialog();
	}

	private static String savedName(Dialog dialog) {
		String message = ((TextView)dialog.findViewById(R.id.tvMessage)).getText().toString();
		// The message ends with the saved path, so the file name is what follows the last slash:
		// "Sketch_" plus 12 digits plus ".jpg".
		String name = message.substring(message.lastIndexOf('/') + 1);
		assertTrue(name, name.matches("Sketch_\\d{12}\\.jpg"));
		return name;
	}

	private static ColorMatrix filterMatrix(SketchView view) {
		// The cast assumes the tone edit leaves a ColorMatrixColorFilter on the view.
		ColorMatrix m = new ColorMatrix();
		((ColorMatrixColorFilter)view.getColorFilter()).getColorMatrix(m);
		return m;
	}

	@Test
	public void frameBarSetsAndClearsOverlay() throws Exception {
		SketchEditor editor = openEditor();
		click(editor, R.id.vFrame);
		assertEquals(View.VISIBLE, editor.findViewById(R.id.vFrameBar).getVisibility());
		ViewGroup items = (ViewGroup)editor.findViewById(R.id.vFrameLayout);
		// One item per file in the frames folder. Index 1 is frame_01, and index 0 clears the
		// frame, as checked below.
		assertEquals(ResMgr.listFiles("frames").size(), items.getChildCount());
		assertEquals("frames/frame_01.png", editor.frameFiles.get(1));

		items.getChildAt(1).performClick();
		Bitmap first = editor.sketchView.overlayBitmap;
		assertTrue(first.sameAs(ResMgr.getBitmapPath("frames/frame_01.png", 1)));
		items.getChildAt(2).performClick();
		assertTrue(editor.sketchView.overlayBitmap.sameAs(ResMgr.getBitmapPath("frames/frame_02.png", 1)));
		// Choosing another frame recycles the previous overlay bitmap.
		assertTrue(first.isRecycled());
		items.getChildAt(0).performClick();
		assertNull(editor.sketchView.overlayBitmap);

		// A frame is not an unsaved change: back closes the bar, then the editor, without asking
		back(editor);
		assertEquals(View.GONE, editor.findViewById(R.id.vFrameBar).getVisibility());
		assertFalse(editor.isFinishing());
		back(editor);
		assertTrue(editor.isFinishing());
	}

	@Test
	public void editToneThenCancelAndTaller() throws Exception {
		SketchEditor editor = openEditor();
		SketchView view = editor.sketchView;
		click(editor, R.id.vEdit);
		click(editor, R.id.vTone);
		assertEquals(View.VISIBLE, editor.findViewById(R.id.vToneBar).getVisibility());
		slide(editor, R.id.sbConst, 0.9f);
		int progress = ((SeekBar)editor.findViewById(R.id.sbConst)).getProgress();
		assertTrue(progress > 200);
		// Progress 128 is the neutral point that cancel restores, so contrast is the offset from
		// it.
		assertEquals(progress - 128, view.contrast, 0);
		// The first matrix entry is the contrast scale; for example, progress 230 gives contrast
		// 102 and a scale of 1 + 102/100 = 2.02.
		assertEquals(1 + (progress - 128) / 100f, filterMatrix(view).getArray()[0], 1e-4);
		slide(editor, R.id.sbSat, 0);
		assertEquals(0, view.saturation, 0);
		// After both sliders move, the filter is the view's combined matrix of contrast and
		// saturation.
		assertArrayEquals(view.buildColorMatrix().getArray(), filterMatrix(view).getArray(), 1e-4f);

		// Cancel hides the bar, returns both sliders to their neutral 128 and 100, and restores an
		// identity filter.
		click(editor, R.id.btEditCancel);
		assertEquals(View.GONE, editor.findViewById(R.id.vToneBar).getVisibility());
		assertEquals(128, ((SeekBar)editor.findViewById(R.id.sbConst)).getProgress());
		assertEquals(100, ((SeekBar)editor.findViewById(R.id.sbSat)).getProgress());
		assertArrayEquals(new ColorMatrix().getArray(), filterMatrix(view).getArray(), 1e-4f);

		// Taller: the band stretches by the slider's 3 x 4 pixels
		click(editor, R.id.vTaller);
		assertTrue(view.isTopBarMode());
		Rect band = view.getCropRect();
		// The expected photo is computed by the editor's own helper from the original photo and
		// the band's top and bottom.
		applyArea(editor, SketchEditor.getTallerBitmap(photo, band.top, band.bottom, 12));
		// The 90-pixel height grows by 12 to 102.
		assertEquals(102, editor.photoBitmap.getHeight());
		assertEquals("Taller done!", ShadowToast.getTextOfLatestToast());
	}

	@Test
	public void editCropSlimResizeAndAreaCancel() throws Exception {
		SketchEditor editor = openEditor();
		SketchView view = editor.sketchView;
		click(editor, R.id.vEdit);
		click(editor, R.id.vSlim);
		// Cancelling Slim before any change returns to idle with the main bar shown and the photo
		// untouched.
		click(editor, R.id.btEditCancel);
		assertTrue(view.isIdleMode());
		assertEquals(View.VISIBLE, editor.findViewById(R.id.vMainBar).getVisibility());
		assertEquals(View.GONE, editor.findViewById(R.id.vSubEditBar).getVisibility());
		assertTrue(editor.photoBitmap.sameAs(photo));

		click(editor, R.id.vCrop);
		Rect crop = view.getCropRect();
		// The default crop is the centred square of 4/5 of the shorter side: 90 * 4/5 = 72, so
		// left is (120-72)/2 = 24 and top is (90-72)/2 = 9.
		assertEquals(new Rect(24, 9, 96, 81), crop);
		applyArea(editor, SketchEditor.getCropBitmap(photo, crop));

		// A separate copy of the current photo is the input for the expected result of the next
		// edit.
		Bitmap before = editor.photoBitmap.copy(Bitmap.Config.ARGB_8888, false);
		click(editor, R.id.vSlim);
		Rect band = view.getCropRect();
		applyArea(editor, SketchEditor.getSlimBitmap(before, band.left, band.right, 12));
		// Slim takes 12 pixels out of the 72-pixel-wide crop, leaving 60.
		assertEquals(60, editor.photoBitmap.getWidth());

		before = editor.photoBitmap.copy(Bitmap.Config.ARGB_8888, false);
		click(editor, R.id.vScale);
		Rect inset = view.getCropRect();
		applyArea(editor, SketchEditor.getScaleBitmap(before, inset));
		assertEquals(50, editor.photoBitmap.getWidth());
		assertEquals(60, editor.photoBitmap.getHeight());
	}

	@Test
	public void touchAndHoldShowsOriginal() throws Exception {
		SketchEditor editor = openEditor();
		applyEffect(editor, 8);
		Bitmap result = editor.photoBitmap.copy(Bitmap.Config.ARGB_8888, false);
		assertFalse(result.sameAs(photo));
		TextView message = (TextView)editor.findViewById(R.id.tvMessage);
		int[] at = new int[2];
		editor.sketchView.getLocationInWindow(at);
		// Touches go to the activity in window coordinates, so the view's window position is added
		// to reach its centre.
		float x = at[0] + editor.sketchView.getWidth() / 2f, y = at[1] + editor.sketchView.getHeight() / 2f;

		// While a finger is down, the original photo is shown with the overlay hidden; lifting it
		// brings back the edited photo and the overlay.
		editor.dispatchTouchEvent(MotionEvent.obtain(0, 0, MotionEvent.ACTION_DOWN, x, y, 0));
		assertEquals("Original Photo", message.getText().toString());
		assertTrue(editor.photoBitmap.sameAs(photo));
		assertTrue(editor.sketchView.overlayHidden);
		editor.dispatchTouchEvent(MotionEvent.obtain(0, 50, MotionEvent.ACTION_UP, x, y, 0));
		assertEquals("Modified Photo", message.getText().toString());
		assertTrue(editor.photoBitmap.sameAs(result));
		assertFalse(editor.sketchView.overlayHidden);
	}

	@Test
	public void saveWritesJpgAndDialogViewsSharesGoesHome() throws Exception {
		SketchEditor editor = openEditor();
		click(editor, R.id.vEdit);
		click(editor, R.id.vTone);
		slide(editor, R.id.sbSat, 0);
		click(editor, R.id.btEditOK);
		click(editor, R.id.vFrame);
		((ViewGroup)editor.findViewById(R.id.vFrameLayout)).getChildAt(1).performClick();

		TimeZone zone = TimeZone.getDefault();
		// a zone where it is now 15:xx, so that the name shows the 24-hour clock
		TimeZone.setDefault(new SimpleTimeZone((int)((39 - System.currentTimeMillis() / 3600000 % 24) % 24) * 3600000, "Afternoon"));
		Dialog dialog;
		try {
			dialog = save(editor);
		} finally {
			// The default zone is restored even if saving fails, since the zone is process-wide.
			TimeZone.setDefault(zone);
		}
		String name = savedName(dialog);
		// The seventh and eighth digits are the hour; 16 is also accepted in case the hour turns
		// during the save.
		assertTrue(name, name.matches("Sketch_\\d{6}1[56]\\d{4}\\.jpg"));
		String path = AppMain.saveFolder + name;
		Bitmap saved = BitmapFactory.decodeFile(path);
		// The saved file keeps the photo's full 120 x 90 size.
		assertEquals(120, saved.getWidth());
		assertEquals(90, saved.getHeight());
		int grey = saved.getPixel(30, 22);  // red turned grey by saturation 0
		assertTrue(Integer.toHexString(grey), Math.abs(Color.red(grey) - Color.green(grey)) < 20 && Color.red(grey) < 100);
		int frame = saved.getPixel(2, 45);  // the frame's brown border
		assertTrue(Integer.toHexString(frame), Math.abs(Color.red(frame) - 0x8b) < 30 && Math.abs(Color.blue(frame) - 0x2b) < 30);
		assertTrue(Color.green(saved.getPixel(80, 50)) > 200);
		int darkest = 255;  // watermark text at the bottom right of the light grey
		for (int wy = 66; wy < 82; wy++) for (int wx = 64; wx < 108; wx++) darkest = Math.min(darkest, Color.green(saved.getPixel(wx, wy)));
		assertTrue("watermark " + darkest, darkest < 150);
		// Saving clears the unsaved-change flag.
		assertFalse(editor.modified);
		assertTrue(editor.photoBitmap.sameAs(photo));  // the screen shows the photo without the baked-in parts

		dialog.findViewById(R.id.btView).performClick();
		Intent view = shadowOf(editor).getNextStartedActivity();
		assertEquals(Intent.ACTION_VIEW, view.getAction());
		assertEquals(Uri.fromFile(new File(path)), view.getData());
		assertEquals("image/*", view.getType());
		dialog.findViewById(R.id.btShare).performClick();
		Intent chooser = shadowOf(editor).getNextStartedActivity();
		assertEquals(Intent.ACTION_CHOOSER, chooser.getAction());
		// The chooser wraps a SEND intent that carries the saved file as its stream.
		Intent send = chooser.getParcelableExtra(Intent.EXTRA_INTENT);
		assertEquals(Intent.ACTION_SEND, send.getAction());
		assertEquals(Uri.fromFile(new File(path)), send.getParcelableExtra(Intent.EXTRA_STREAM));
		// Sharing leaves the save dialog open, while Home closes both the dialog and the editor.
		assertTrue(dialog.isShowing());
		dialog.findViewById(R.id.btHome).performClick();
		assertFalse(dialog.isShowing());
		assertTrue(editor.isFinishing());
	}

	@Test
	public void saveDialogFacebookAndGooglePlus() throws Exception {
		// Starts with no Facebook session and a Google+ account present; the account is cleared in
		// finally.
		Session.setActiveSession(null);
		Plus.setAccount(new Person("g1", "Tester", null));
		try {
			SketchEditor editor = openEditor();
			TestSupport.waitFor(GPlusMgr::isSignedIn);
			Dialog dialog = save(editor);
			String path = AppMain.saveFolder + savedName(dialog);
			dialog.findViewById(R.id.btGPlus).performClick();
			Intent share = shadowOf(editor).getNextStartedActivity();
			assertEquals(Intent.ACTION_SEND, share.getAction());
			assertEquals(Uri.fromFile(new File(path)), share.getParcelableExtra(Intent.EXTRA_STREAM));
			// A Google+ share starts a SEND intent with the file and closes the dialog.
			assertFalse(dialog.isShowing());

			GPlusMgr.signOut();
			// Signed out, the Google+ button only toasts and starts nothing.
			save(editor).findViewById(R.id.btGPlus).performClick();
			assertEquals("Please login Google+!", ShadowToast.getTextOfLatestToast());
			assertNull(shadowOf(editor).getNextStartedActivity());

			dialog = save(editor);
			assertEquals(path, AppMain.saveFolder + savedName(dialog));  // one file per editor
			dialog.findViewById(R.id.btFacebook).performClick();
			// The Facebook button closes the save dialog and opens a separate share dialog.
			assertFalse(dialog.isShowing());
			Dialog facebook = ShadowDialog.getLatestDialog();
			assertEquals("Facebook Share", ((TextView)facebook.findViewById(R.id.tvTitle)).getText().toString());
			facebook.findViewById(R.id.btShare).performClick();
			assertEquals("Please login Facebook!", ShadowToast.getTextOfLatestToast());

			ConnectivityManager cm = (ConnectivityManager)editor.getSystemService(Context.CONNECTIVITY_SERVICE);
			// With no active network, the Facebook button toasts and leaves the save dialog open.
			shadowOf(cm).setActiveNetworkInfo(null);
			dialog = save(editor);
			dialog.findViewById(R.id.btFacebook).performClick();
			assertEquals("No Internet connection!", ShadowToast.getTextOfLatestToast());
			assertTrue(dialog.isShowing());
		} finally {
			Plus.setAccount(null);
		}
	}

	@Test
	public void backWithChangesAsksToSave() throws Exception {
		SketchEditor editor = openEditor();
		applyEffect(editor, 8);
		// The first back closes the effect bar; only the second reaches the unsaved-change prompt.
		back(editor);
		assertEquals(View.GONE, editor.findViewById(R.id.vEffectBar).getVisibility());
		back(editor);
		Dialog dialog = ShadowDialog.getLatestDialog();
		assertEquals("Save change?", ((TextView)dialog.findViewById(R.id.tvTitle)).getText().toString());
		// Cancel dismisses the prompt and keeps editing; No finishes without saving.
		dialog.findViewById(R.id.btCancel).performClick();
		assertFalse(dialog.isShowing());
		assertFalse(editor.isFinishing());
		back(editor);
		dialog = ShadowDialog.getLatestDialog();
		assertTrue(dialog.isShowing());
		dialog.findViewById(R.id.btNo).performClick();
		assertTrue(editor.isFinishing());
	}

	@Test
	public void backClosesEditsFirstThenYesSaves() throws Exception {
		SketchEditor editor = openEditor();
		click(editor, R.id.vEdit);
		click(editor, R.id.vTone);
		slide(editor, R.id.sbSat, 0);
		back(editor);  // cancels the tone edit
		assertEquals(View.GONE, editor.findViewById(R.id.vSubEditBar).getVisibility());
		// Saturation 1 is the neutral value, so the cancelled tone edit left no change.
		assertEquals(1, editor.sketchView.saturation, 0);
		assertEquals(View.VISIBLE, editor.findViewById(R.id.vEditBar).getVisibility());
		back(editor);
		assertEquals(View.GONE, editor.findViewById(R.id.vEditBar).getVisibility());

		// Earlier sketches are deleted so that the count below sees only this save.
		File[] old = new File(AppMain.saveFolder).listFiles((d, n) -> n.startsWith("Sketch_"));
		for (File f : old) f.delete();
		applyEffect(editor, 8);
		back(editor);
		back(editor);
		// OK on the prompt saves, toasts and then finishes the editor.
		ShadowDialog.getLatestDialog().findViewById(R.id.btOK).performClick();
		TestSupport.waitFor(editor::isFinishing);
		assertEquals("Saved Successfully!", ShadowToast.getTextOfLatestToast());
		File[] saved = new File(AppMain.saveFolder).listFiles((d, n) -> n.startsWith("Sketch_"));
		assertEquals(1, saved.length);
		assertEquals(120, BitmapFactory.decodeFile(saved[0].getPath()).getWidth());
	}
}
