package com.prinotra.android.PenArt;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Matrix;
import android.graphics.RectF;
import android.os.SystemClock;
import android.view.GestureDetector;
import android.view.MotionEvent;
import android.view.ScaleGestureDetector;
import android.widget.ImageView;

/**
 * ImageView that shows displayedBitmap through two matrices: the base matrix fits the bitmap into
 * the view and centres it, the supp matrix holds the user's zoom and pan on top of it (in view
 * coordinates). Every change of scale is reported to onScaleChanged and every translation to
 * onTranslate, so subclasses can keep their own drawings on the image.
 */
public class ZoomableImageView extends ImageView {

	// The bitmap shown, drawn as it is (not copied), so pixel changes show after invalidate()
	public Bitmap displayedBitmap = null;

	private final Matrix baseMatrix = new Matrix();
	private final Matrix suppMatrix = new Matrix();
	private final float[] values = new float[9];
	private boolean fitToView = true;

	// User zoom limits: 1 is the fitted image
	private static final float MIN_SCALE = 1.0f;
	private static final float MAX_SCALE = 4.0f;

	private ScaleGestureDetector scaleDetector;
	private GestureDetector gestureDetector;

	public ZoomableImageView(Context _context) {
		super(_context);
		setScaleType(ImageView.ScaleType.MATRIX);

		// Pinch zooms about the fingers' focus
		scaleDetector = new ScaleGestureDetector(_context, new ScaleGestureDetector.SimpleOnScaleGestureListener() {
			@Override
			public boolean onScale(ScaleGestureDetector detector) {
				zoomTo(getScale() * detector.getScaleFactor(), detector.getFocusX(), detector.getFocusY());
				return true;
			}
		});
		// One-finger drag pans, kept inside the view
		gestureDetector = new GestureDetector(_context, new GestureDetector.SimpleOnGestureListener() {
			@Override
			public boolean onScroll(MotionEvent e1, MotionEvent e2, float distanceX, float distanceY) {
				if (scaleDetector.isInProgress()) {
					return false;
				}
				panBy(-distanceX, -distanceY);
				center(true, true);
				return true;
			}
		});
	}

	/**
	 * Shows the bitmap and resets the user zoom. With fit the bitmap is scaled to fit the view,
	 * else it keeps its pixel size; either way it is centred. Before the view has a size the fit
	 * waits for onLayout.
	 */
	public void initPhoto(Bitmap _bitmap, boolean _fit) {
		float oldScale = getScale();
		displayedBitmap = _bitmap;
		fitToView = _fit;
		setImageBitmap(_bitmap);
		suppMatrix.reset();
		updateBaseMatrix();
		applyMatrix();
		onScaleChanged(getScale(), oldScale, MIN_SCALE);
		// Subclasses align their drawings to the new image in onLayout
		requestLayout();
	}

	public Bitmap getBitmap() {
		return displayedBitmap;
	}

	/**
	 * The user zoom factor: 1 when the image is fitted.
	 */
	public float getScale() {
		suppMatrix.getValues(values);
		return values[Matrix.MSCALE_X];
	}

	public void zoomTo(float _scale) {
		zoomTo(_scale, getWidth() / 2f, getHeight() / 2f);
	}

	/**
	 * Zooms about the view point (cx, cy), clamped to the zoom limits, then keeps the image inside
	 * the view.
	 */
	public void zoomTo(float _scale, float _cx, float _cy) {
		float oldScale = getScale();
		float scale = Math.max(MIN_SCALE, Math.min(MAX_SCALE, _scale));
		float delta = scale / oldScale;
		suppMatrix.postScale(delta, delta, _cx, _cy);
		applyMatrix();
		onScaleChanged(getScale(), oldScale, _scale);
		center(true, true);
	}

	/**
	 * Zooms step by step over durationMs, one step per frame.
	 */
	public void zoomToAnimated(final float _scale, final float _cx, final float _cy, final float _durationMs) {
		final float startScale = getScale();
		final long startTime = SystemClock.uptimeMillis();
		post(new Runnable() {
			@Override
			public void run() {
				float elapsed = Math.min(_durationMs, SystemClock.uptimeMillis() - startTime);
				zoomTo(startScale + (_scale - startScale) * elapsed / _durationMs, _cx, _cy);
				if (elapsed < _durationMs) {
					postDelayed(this, 16);
				}
			}
		});
	}

	/**
	 * Moves the image by (dx, dy) view pixels.
	 */
	public void panBy(float _dx, float _dy) {
		suppMatrix.postTranslate(_dx, _dy);
		applyMatrix();
		onTranslate(_dx, _dy);
	}

	/**
	 * Along each asked axis, an image smaller than the view is centred and a larger one is moved so
	 * no gap shows at its edges.
	 */
	public void center(boolean _horizontal, boolean _vertical) {
		if (displayedBitmap == null || getWidth() <= 0 || getHeight() <= 0) {
			return;
		}
		RectF rect = new RectF(0, 0, displayedBitmap.getWidth(), displayedBitmap.getHeight());
		getImageViewMatrix().mapRect(rect);

		float dx = _horizontal ? centerDelta(rect.left, rect.right, getWidth()) : 0;
		float dy = _vertical ? centerDelta(rect.top, rect.bottom, getHeight()) : 0;
		if (dx != 0 || dy != 0) {
			panBy(dx, dy);
		}
	}

	private static float centerDelta(float start, float end, int size) {
		if (end - start < size) {
			return (size - (end - start)) / 2 - start;
		}
		if (start > 0) {
			return -start;
		}
		if (end < size) {
			return size - end;
		}
		return 0;
	}

	/**
	 * Base matrix followed by the user's zoom and pan.
	 */
	private Matrix getImageViewMatrix() {
		Matrix m = new Matrix(baseMatrix);
		m.postConcat(suppMatrix);
		return m;
	}

	/**
	 * Hook: the user zoom went from prevScale to scale (targetScale was asked before clamping).
	 */
	protected void onScaleChanged(float _scale, float _prevScale, float _targetScale) {
	}

	/**
	 * Hook: the image moved by (dx, dy) view pixels.
	 */
	protected void onTranslate(float _dx, float _dy) {
	}

	@Override
	protected void onLayout(boolean changed, int left, int top, int right, int bottom) {
		super.onLayout(changed, left, top, right, bottom);
		// The fit depends on the view size, so it is redone on every layout
		if (displayedBitmap != null) {
			updateBaseMatrix();
			applyMatrix();
		}
	}

	/**
	 * Pinch and drag. The events are only taken while zoomed in or pinching; otherwise they go on
	 * to the host (which uses touch and hold).
	 */
	@Override
	public boolean onTouchEvent(MotionEvent _event) {
		scaleDetector.onTouchEvent(_event);
		gestureDetector.onTouchEvent(_event);
		if (_event.getAction() == MotionEvent.ACTION_UP) {
			center(true, true);
		}
		if (getScale() > MIN_SCALE || scaleDetector.isInProgress()) {
			return true;
		}
		return super.onTouchEvent(_event);
	}

	private void updateBaseMatrix() {
		baseMatrix.reset();
		int vw = getWidth();
		int vh = getHeight();
		if (displayedBitmap == null || vw <= 0 || vh <= 0) {
			return;
		}
		float bw = displayedBitmap.getWidth();
		float bh = displayedBitmap.getHeight();
		float scale = fitToView ? Math.min(vw / bw, vh / bh) : 1.0f;
		baseMatrix.postScale(scale, scale);
		baseMatrix.postTranslate((vw - bw * scale) / 2f, (vh - bh * scale) / 2f);
	}

	private void applyMatrix() {
		setImageMatrix(getImageViewMatrix());
	}
}
