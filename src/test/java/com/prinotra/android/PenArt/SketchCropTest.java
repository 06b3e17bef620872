/*
 * Drives the photo crop screen from the photo source to the editor. Each test starts AppMain,
 * clicks a source button, and hands SketchCrop the result of the camera or picker request it
 * started. It then waits for the SketchView to hold a bitmap, presses Crop or Skip, and checks the
 * editor intent and the file it names. Photos are built on the fly as black JPEGs with an optional
 * white rectangle, so pixel checks can tell the crop area from the border. The view's bitmap and
 * the next start appear only after the main looper runs, so the helpers poll it through
 * TestSupport.waitFor.
 */
package com.prinotra.android.PenArt;

import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.Rect;
import android.graphics.RectF;
import android.net.Uri;
import android.provider.MediaStore;
import android.view.ViewGroup;

import com.prinotra.android.libapi.SysHelper;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.FileOutputStream;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowActivity.IntentForResult;
import org.robolectric.shadows.ShadowLooper;
import org.robolectric.shadows.ShadowToast;

/** photo in (camera, gallery, file) → crop screen → Crop or Skip → editor on the saved crop. */
@RunWith(PenArtTestRunner.class)
public class SketchCropTest {

	@Test
	public void cameraPhotoIsCroppedAndOpensEditor() throws Exception {
		AppMain main = startMain();
		SketchCrop crop = openCrop(main, R.id.vCamera);
		// SketchCrop starts the capture request itself while being set up; the test takes that
		// request from the shadow instead of launching a camera.
		IntentForResult capture = shadowOf(crop).getNextStartedActivityForResult();
		assertEquals(MediaStore.ACTION_IMAGE_CAPTURE, capture.intent.getAction());
		// The capture result is expected in the EXTRA_OUTPUT file, so the test writes its JPEG
		// there before replying RESULT_OK with no data.
		Uri out = (Uri)capture.intent.getParcelableExtra(MediaStore.EXTRA_OUTPUT);
		// white exactly where the centred square (4/5 of the shorter side) falls, black elsewhere
		Rect centre = new Rect(90, 40, 410, 360);
		write(out.getPath(), jpg(500, 400, centre));
		shadowOf(crop).receiveResult(capture.intent, Activity.RESULT_OK, null);
		SketchView view = waitForView(crop);
		// The view shows the whole 500 x 400 photo with the crop rect preset to the centred
		// square: the shorter side is 400, so the side is 320, giving left (500-320)/2 = 90 and
		// top (400-320)/2 = 40.
		assertEquals(500, view.getBitmap().getWidth());
		assertEquals(centre, view.getCropRect());

		crop.findViewById(R.id.btCrop).performClick();
		Intent next = waitForStart(crop);
		assertEquals(SketchEditor.class.getName(), next.getComponent().getClassName());
		// The crop is saved to tempCropPath, and the editor gets that path under the "PhotoFile"
		// extra.
		assertEquals(crop.tempCropPath, next.getStringExtra("PhotoFile"));
		TestSupport.waitFor(crop::isFinishing);

		SketchEditor editor = Robolectric.buildActivity(SketchEditor.class, next).setup().get();
		TestSupport.waitFor(() -> editor.photoBitmap != null);
		Bitmap photo = editor.photoBitmap;
		// The editor's photo is exactly the 320 x 320 white square, so none of the black border
		// came along.
		assertEquals(320, photo.getWidth());
		assertEquals(320, photo.getHeight());
		// Samples near all four corners along both diagonals, at (6,6), (6,313), (313,313) and
		// (313,6). A red channel over 200 means white; staying 6 pixels in keeps off the edge,
		// where JPEG compression can blend in the black.
		for (int p : new int[] { 6, 313 }) {
			assertTrue(Color.red(photo.getPixel(p, p)) > 200);
			assertTrue(Color.red(photo.getPixel(p, 319 - p)) > 200);
		}
	}

	@Test
	public void galleryPickDecodesContentUriUpToTwiceEditorSize() throws Exception {
		AppMain main = startMain();
		SketchCrop crop = openCrop(main, R.id.vGallery);
		IntentForResult pick = shadowOf(crop).getNextStartedActivityForResult();
		assertEquals(Intent.ACTION_PICK, pick.intent.getAction());
		// The picker is asked for images from external media storage.
		assertEquals(MediaStore.Images.Media.EXTERNAL_CONTENT_URI, pick.intent.getData());
		Uri uri = Uri.parse("content://media/external/images/media/7");
		byte[] photo = jpg(2200, 1000, null);
		// The supplier makes a fresh stream on each call, so every open of the URI reads the JPEG
		// from its start.
		shadowOf(main.getContentResolver()).registerInputStreamSupplier(uri, () -> new ByteArrayInputStream(photo));
		shadowOf(crop).receiveResult(pick.intent, Activity.RESULT_OK, new Intent().setData(uri));
		SketchView view = waitForView(crop);
		Bitmap shown = view.getBitmap();
		// The 2200-pixel width is above twice the editor width, so it is brought down to that cap,
		// and the height keeps the ratio: 1000 * cap / 2200, rounded.
		int cap = SketchEditor.maxWidth * 2;
		assertEquals(cap, shown.getWidth());
		assertEquals(Math.round(1000f * cap / 2200), shown.getHeight());
		assertTrue(shown.isMutable());

		// the fixed-ratio mode's square stays square while its right edge is dragged
		view.setMode(5);
		float side = view.cropHighlight.cropRectF.width();
		// The drag moves 30 along x and 0 along y, so a height that grows to match shows the mode
		// holding the square shape.
		view.cropHighlight.handleMove(4, 30, 0);
		RectF grown = view.cropHighlight.cropRectF;
		assertTrue(grown.toString(), grown.width() > side);
		// A 1-pixel tolerance absorbs float rounding in the rect.
		assertEquals(grown.width(), grown.height(), 1f);
	}

	@Test
	public void screenClosesWhenThereIsNothingToCrop() throws Exception {
		AppMain main = startMain();
		for (int button : new int[] { R.id.vCamera, R.id.vGallery }) {
			SketchCrop crop = openCrop(main, button);
			IntentForResult request = shadowOf(crop).getNextStartedActivityForResult();
			// Cancelling either request must finish the crop screen at once, with no photo to
			// show.
			shadowOf(crop).receiveResult(request.intent, Activity.RESULT_CANCELED, null);
			assertTrue(crop.isFinishing());
		}
		// No camera app takes the capture request: the screen says so and closes.
		main.findViewById(R.id.vCamera).performClick();
		// This is the intent AppMain sent for the crop screen, not the capture request itself.
		Intent noCamera = shadowOf(main).getNextStartedActivity();
		// With activity checking on, a start whose intent no activity resolves throws, so the
		// capture request fails as if no camera app existed.
		shadowOf(RuntimeEnvironment.getApplication()).checkActivities(true);
		try {
			assertTrue(Robolectric.buildActivity(SketchCrop.class, noCamera).setup().get().isFinishing());
			assertEquals("Error occurred!", ShadowToast.getTextOfLatestToast());
		} finally {
			// Checking is switched off again even when an assertion fails, because all test
			// classes share one sandbox.
			shadowOf(RuntimeEnvironment.getApplication()).checkActivities(false);
		}
		// An earlier capture is removed, so "OK" with no new photo fails to decode: error, close.
		write(SysHelper.appFolder + "files/SkCam", jpg(100, 100, null));
		SketchCrop crop = openCrop(main, R.id.vCamera);
		IntentForResult capture = shadowOf(crop).getNextStartedActivityForResult();
		shadowOf(crop).receiveResult(capture.intent, Activity.RESULT_OK, null);
		TestSupport.waitFor(crop::isFinishing);
		assertEquals("Error occurred!", ShadowToast.getTextOfLatestToast());
	}

	@Test
	public void skipSavesWholePhotoScaledOnlyPastOneSixthOverEditorSize() throws Exception {
		AppMain main = startMain();
		int m = SketchEditor.maxWidth;
		// The case table assumes a square editor size, so one m serves both axes.
		assertEquals(m, SketchEditor.maxHeight);
		// Integer division: were m 600, limit would be 600 + 100 = 700.
		int limit = m + m / 6;
		// photo size -> saved size: up to the limit kept whole; past it the axis over by more
		// is brought to the editor size
		int[][] cases = { { limit, 300, limit, 300 }, { limit + 10, 300, m, Math.round(300f * m / (limit + 10)) },
				{ 300, limit + 10, Math.round(300f * m / (limit + 10)), m } };
		String path = SysHelper.appFolder + "files/photo.jpg";
		for (int[] c : cases) {
			write(path, jpg(c[0], c[1], null));
			// The crop screen is opened straight on a file through "PhotoFile", skipping the
			// camera and picker requests.
			Intent intent = new Intent(main, SketchCrop.class).putExtra("PhotoFile", path);
			SketchCrop crop = Robolectric.buildActivity(SketchCrop.class, intent).setup().get();
			waitForView(crop);
			crop.findViewById(R.id.btSkip).performClick();
			TestSupport.waitFor(crop::isFinishing);
			// Waiting for the editor start ensures the saved file is complete before its size is
			// read.
			waitForStart(crop);
			BitmapFactory.Options saved = new BitmapFactory.Options();
			saved.inJustDecodeBounds = true;
			// Only the bounds are decoded, so the saved size is read without loading pixels.
			BitmapFactory.decodeFile(crop.tempCropPath, saved);
			assertEquals(c[2], saved.outWidth);
			assertEquals(c[3], saved.outHeight);
		}
	}

	/**
	 * Starts the server and points the app at it, builds AppMain, then runs the work it posted
	 * during start-up.
	 */
	private static AppMain startMain() {
		TestSupport.startServer();
		AppMain main = Robolectric.buildActivity(AppMain.class).setup().get();
		ShadowLooper.idleMainLooper();
		return main;
	}

	/**
	 * The click makes AppMain start SketchCrop; the test builds the crop screen itself from that
	 * recorded intent.
	 */
	private static SketchCrop openCrop(AppMain main, int button) {
		main.findViewById(button).performClick();
		Intent intent = shadowOf(main).getNextStartedActivity();
		return Robolectric.buildActivity(SketchCrop.class, intent).setup().get();
	}

	/**
	 * The SketchView is added to vPhotoLayout only after loading, so each poll rescans the
	 * children. The one-slot array lets the lambda hand the match back.
	 */
	private static SketchView waitForView(SketchCrop crop) {
		ViewGroup layout = (ViewGroup)crop.findViewById(R.id.vPhotoLayout);
		SketchView[] found = { null };
		TestSupport.waitFor(() -> {
			for (int i = 0; i < layout.getChildCount(); i++) {
				if (layout.getChildAt(i) instanceof SketchView) found[0] = (SketchView)layout.getChildAt(i);
			}
			return found[0] != null && found[0].getBitmap() != null;
		});
		return found[0];
	}

	/** The next activity started by class name (the camera or picker request comes first). */
	private static Intent waitForStart(Activity activity) {
		// Each poll consumes one recorded start; intents without a component, such as the camera
		// or picker request, are dropped until one names a class.
		Intent[] next = { null };
		TestSupport.waitFor(() -> (next[0] = shadowOf(activity).getNextStartedActivity()) != null && next[0].getComponent() != null);
		return next[0];
	}


	/** A black JPG with the rect white (if given) painted white. */
	private static byte[] jpg(int w, int h, Rect white) {
		Bitmap bitmap = Bitmap.createBitmap(w, h, Bitmap.Config.ARGB_8888);
		bitmap.eraseColor(Color.BLACK);
		if (white != null) {
			Paint paint = new Paint();
			paint.setColor(Color.WHITE);
			new Canvas(bitmap).drawRect(white, paint);
		}
		ByteArrayOutputStream out = new ByteArrayOutputStream();
		bitmap.compress(Bitmap.CompressFormat.JPEG, 95, out);
		return out.toByteArray();
	}

	private static void write(String path, byte[] data) throws Exception {
		try (FileOutputStream out = new FileOutputStream(path)) {
			out.write(data);
		}
	}
}
