package com.prinotra.android.PenArt;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.ColorMatrix;
import android.graphics.ColorMatrixColorFilter;
import android.graphics.Paint;
import android.graphics.PorterDuff;
import android.graphics.PorterDuffXfermode;
import android.graphics.Rect;
import android.graphics.RectF;
import android.view.MotionEvent;

import java.util.ArrayList;

/**
 * Image view with an adjustable highlight (crop) rectangle, color adjustments
 * and overlay bitmaps drawn over the mapped image area.
 */
public final class SketchView extends ZoomableImageView {

    // Get a reference to the actual activity view instance
    public Context context = null;
    
    // RectF values for display
    public ArrayList<HighlightView> highlightViews = new ArrayList<HighlightView>();
    /**
     * Set on ACTION_DOWN to the first highlight hit and cleared on ACTION_UP; hitMode holds the
     * edge code returned for that hit.
     */
    public HighlightView touchedView = null;
    public int hitMode = 0;
    /**
     * While true, taps and drags pick which highlight shows its overlay instead of moving or
     * resizing one.
     */
    public boolean selecting = false;

    // RectF values for cropping
    public HighlightView cropHighlight = null;
    
    // Variables for interacting with user/touch input
    public float lastTouchX;
    public float lastTouchY;
    
    // Hides the overlay bitmaps when set
    public boolean overlayHidden = false;
    
    /**
     * While it is active, onDraw keeps invalidating so the animation gets a new frame each pass.
     */
    public Explosion explosion = null;
	public Bitmap[] frames = null;
	public Bitmap overlayBitmap = null;

	// Bitmap blended over the image in SCREEN mode with the given alpha
	public Bitmap screenBitmap = null;
	public Paint screenPaint = new Paint();
	public int screenAlpha = 128;
    
    public final void setFrames(Bitmap[] _frames) {
		frames = _frames;
	}

    /**
     * Constructor of crop view.
     * 
     * @param _context Context of current activity.
     */
    public SketchView(Context _context) {
        super(_context);
        mode = SketchView.IDLE;
        context = _context;
    }
    
	/**
	 * Mode codes. Only IDLE hands touches to the zoomable image and hides the highlight
	 * rectangles.
	 */
	static final int IDLE = 0;
	static final int TOP_BAR = 1;
	static final int SIDE_BAR = 2;
	static final int ZOOM = 3;
	static final int INSET = 4;
	private static final int FIX_RATIO = 5;
    private static final int FIX_FREE = 6;
    public int mode = IDLE;

    // Values returned by HighlightView.getEdgeAt
    private static final int GROW_NONE = 1;
    /**
     * The MOVE edge code drags the whole rectangle; any other code except GROW_NONE resizes it.
     */
    private static final int MOVE = 32;
    
    /**
     * Set the crop mode. This method is called when we choose different menu option in host activity.
     * 
     * @param _mode
     */
    public final void setMode(int _mode) {
        mode = _mode;
        
        // Set the initial crop rectangle
        if(cropHighlight != null)
        {
        	// Each branch rewrites only the sides it cares about: top-bar keeps the current left
        	// and right, side-bar keeps top and bottom.
        	HighlightView highlight = cropHighlight;
        	int width = (int) highlight.imageBounds.width();
        	int height = (int) highlight.imageBounds.height();
        	SketchView host = (SketchView) highlight.view;
        	if (host.isTopBarMode()) {
        		// A bar a quarter of the image tall that ends one sixth above the bottom. For
        		// height 600, bottom is bottom-100 and top is bottom-250.
        		highlight.cropRectF.bottom = highlight.imageBounds.bottom - height / 6;
        		highlight.cropRectF.top = highlight.cropRectF.bottom - height / 4;
        	} else if (host.isSideBarMode()) {
        		// The middle half of the width. For width 800 this runs from left+200 to
        		// right-200.
        		highlight.cropRectF.left = highlight.imageBounds.left + width / 4;
        		highlight.cropRectF.right = highlight.imageBounds.right - width / 4;
        	} else {
        		// The default is a square of 4/5 the shorter side. For 800x600 that is 480x480.
        		int cropWidth = Math.min(width, height) * 4 / 5;
        		int cropHeight;
        		if (host.isRatioMode()) {
        			// Ratio modes use a smaller square of 2/5 the shorter side. For 800x600 that
        			// is 240x240.
        			cropHeight = Math.min(width, height) * 2 / 5;
        			cropWidth = cropHeight;
        		} else if (host.isInsetMode()) {
        			// Inset keeps five sixths of each side with integer division. For 800x600 that
        			// is 667x500.
        			cropWidth = width - width / 6;
        			cropHeight = height - height / 6;
        		} else {
        			cropHeight = cropWidth;
        		}
        		// Center the crop rectangle
        		int x0 = (width - cropWidth) / 2;
        		int y0 = (height - cropHeight) / 2;
        		highlight.cropRectF.left = x0;
        		highlight.cropRectF.top = y0;
        		highlight.cropRectF.right = cropWidth + x0;
        		highlight.cropRectF.bottom = cropHeight + y0;
        	}
        	// Set the aspect ratio based on the mode
        	cropHighlight.setFixedAspect(mode == INSET || mode == FIX_RATIO);
        }

        // Every mode change goes back to scale 1, so the new rectangle is seen against the
        // unzoomed image.
        super.zoomTo(1.0f);
        
        // The rectangle must be redrawed
        invalidate();
        
    }
    
    public final boolean usesInsetMode() {
    	return isInsetMode();
    }
    
    public final boolean isIdleMode() {
    	return mode == IDLE;
    }
    
    public final boolean isTopBarMode() {
    	return mode == TOP_BAR;
    }
    
    public final boolean isSideBarMode() {
    	return mode == SIDE_BAR;
    }
    
    public final boolean isZoomMode() {
    	return mode == ZOOM;
    }
    
    public final boolean isInsetMode() {
    	return mode == INSET;
    }
    
    public final boolean isRatioMode() {
    	// The fixed-ratio and free modes share the same square setup.
    	return mode == FIX_RATIO || mode == FIX_FREE;
    }
    
	/**
	 * Helper method for getting back the crop rectangle coordinates
	 * @return Rect of the current crop rectangle
	 */
	public final Rect getCropRect() {

		Rect cropRect;
		// Without a highlight the whole displayed bitmap is the crop, so displayedBitmap must
		// already be set.
		if(cropHighlight != null) {
			cropRect = cropHighlight.getCropRect();
		}
		else {
			int w = displayedBitmap.getWidth();
			int h = displayedBitmap.getHeight();
			cropRect = new Rect(0, 0, w, h);
		}
		return cropRect;
	}
    
    /**
     * Replaces any existing highlights with one centered square crop, then loads the bitmap. A
     * failure while building the highlight is only logged, and the photo still loads. The matrix
     * given to setup is read before initPhoto; onLayout later copies the current image matrix into
     * every highlight.
     */
    public final void initHighlight(Bitmap _bitmap) {

    	try
        {
    		// Create the highlight view
			cropHighlight = new HighlightView(this);
			
			int w = _bitmap.getWidth();
			int h = _bitmap.getHeight();
			// Set the initial image rectangle
			Rect imageRect = new Rect(0, 0, w, h);

			// Square crop rectangle in the middle, 4/5 of the shorter side
			int size = Math.min(w, h) * 4 / 5;

			// Calculate the start position of the crop rectangle
			int x0 = (w - size) / 2;
			// For a 1000x750 bitmap: size 600, x0 200, y0 75.
			int y0 = (h - size) / 2;

			// Define the drawn position
			RectF defaultCropRect = new RectF(x0, y0, x0 + size, y0 + size);

			// Setup the highlight view
			cropHighlight.setup(getImageMatrix(), imageRect, defaultCropRect, false, false);
			
			HighlightView highlight = cropHighlight;
			// Clearing first leaves exactly one entry in the list, the crop highlight.
			highlightViews.clear();
			highlightViews.add(highlight);
			
			// onLayout zooms to the highlight that has showOverlay set.
			highlight.showOverlay = true;
			
			// The rectangle must be redrawed
			invalidate();

        } catch (Exception e) {
            e.printStackTrace();
        }

    	// Init the starting photo
    	super.initPhoto(_bitmap, true);
	}
    
    /**
     * Neutral values: contrast 0 and brightness 0 add nothing, and saturation 1 keeps the colors.
     * resetFilters restores these.
     */
    public float contrast = 0.0f;
    public float brightness = 0.0f;
    public float saturation = 1.0f;
    
    /**
     * Each setter rebuilds the filter from all three fields, so the order of the setter calls does
     * not matter.
     */
    public final void setContrast(float _contrast) {
    	contrast = _contrast;
    	applyColorFilter();
    }

    public final void setBrightness(float _brightness) {
    	brightness = _brightness;
    	applyColorFilter();
    }
    
    public final void setSaturation(float _saturation) {
    	saturation = _saturation;
    	applyColorFilter();
    }
    
    public final void resetFilters() {
    	contrast = 0.0f;
    	brightness = 0.0f;
    	saturation = 1.0f;
    	applyColorFilter();
    }
    
    public final ColorMatrix buildColorMatrix() {

		// Apply contrast
    	ColorMatrix contrastMatrix = new ColorMatrix();
		// Contrast is a percentage. A value of 50 gives a scale of 1.5 and a shift of -63.75,
		// which keeps mid-gray fixed (127.5*1.5-63.75 = 127.5).
		float contrastScale = 1.0f + contrast / 100.0f;
		float contrastShift = (-.5f * contrastScale + .5f) * 255.f;
		float[] mixContrast = new float[] {
				contrastScale, 0, 0, 0, contrastShift, 
				0, contrastScale, 0, 0, contrastShift,
				0, 0, contrastScale, 0, contrastShift,
				0, 0, 0, 1, 0 };
		contrastMatrix.set(mixContrast);

		// Apply brightness
    	ColorMatrix brightnessMatrix = new ColorMatrix();
    	// Brightness is added to each color channel in 0-255 units; alpha is left alone.
    	float[] mixBrightness = new float[] {
				1, 0, 0, 0, brightness, 
				0, 1, 0, 0, brightness,
				0, 0, 1, 0, brightness,
				0, 0, 0, 1, 0 };
    	brightnessMatrix.set(mixBrightness);
    	
    	// Saturation 0 turns the image gray; 1 leaves the colors as they are.
    	ColorMatrix saturationMatrix = new ColorMatrix();
    	
    	// postConcat applies its argument after the current matrix, so the order is contrast, then
    	// brightness, then saturation.
    	contrastMatrix.postConcat(brightnessMatrix);
    	
    	// Apply saturation
    	saturationMatrix.setSaturation(saturation);
    	contrastMatrix.postConcat(saturationMatrix);

    	return contrastMatrix;
    }
    
    private void applyColorFilter() {

    	// Clear the filter before adding a new one
    	clearColorFilter();
    	
    	// Build the color matrix
    	ColorMatrix finalMatrix = buildColorMatrix();

		// Change the actual effect
		ColorMatrixColorFilter effect = new ColorMatrixColorFilter(finalMatrix);

		// Set the filter for the current image view
		setColorFilter(effect);
    	
    }
    
    public final void setOverlayBitmap(Bitmap _mask) {

    	try {
    		// The view owns the overlay. The previous bitmap is recycled after the swap, so
    		// callers must not use a bitmap once it has been replaced.
    		Bitmap old = overlayBitmap;
    		overlayBitmap = _mask;
    		if (old != null) { old.recycle(); }
    		invalidate();
    	}
    	catch (Exception e) {
    		e.printStackTrace();
    	}
    }
    
    private static boolean isShowScene() {
    	return true;
    }

    /**
     * Render the crop view. This is a combination of rendering methods from super class, the
     * highlight views when not in IDLE mode, and the overlay bitmaps.
     */
    @Override
    protected final void onDraw(Canvas _canvas) {
        // The image is drawn first so the explosion, highlights and overlays sit on top of it.
        super.onDraw(_canvas);
        
        try {
        	
        	// Run through frames if there are any...
        	if (explosion != null && explosion.isActive()) {
        		explosion.draw(_canvas);
            	// Need to refresh the canvas for drawing until the explosion ends
            	invalidate();
        	}
        	
        	// Highlight rectangles are drawn only outside IDLE mode.
        	if(!isIdleMode()) {

        		// Loop through each view to render
        		for (int i = 0; i < highlightViews.size(); i++) {
        			highlightViews.get(i).draw(_canvas);
        		}

        	}
        	
        	if(!overlayHidden) {

        		// Blend the screen bitmap over the image area
        		if (screenBitmap != null) {

        			// Both blended bitmaps are stretched to the image area as mapped on screen,
        			// whatever their own size. Drawing them requires cropHighlight to be set.
        			Rect dstRect = cropHighlight.getMappedImageRect();
        			Rect srcRect = new Rect(0, 0, screenBitmap.getWidth(), screenBitmap.getHeight());

        			screenPaint.setAlpha(screenAlpha);
        			// SCREEN only lightens: black leaves the image unchanged and white turns it
        			// white. screenAlpha (0-255) scales the effect.
        			screenPaint.setXfermode(new PorterDuffXfermode(PorterDuff.Mode.SCREEN));
        			_canvas.drawBitmap(screenBitmap, srcRect, dstRect, screenPaint);
        		}
        		
        		// Draw out the mask
	            if (overlayBitmap != null) {
	            	
	            	Rect dstRect = cropHighlight.getMappedImageRect();
	            	Rect srcRect = new Rect(0, 0, overlayBitmap.getWidth(), overlayBitmap.getHeight());
	            	
	            	// This is drawn after the screen bitmap with a null paint, so it covers it
	            	// with plain alpha blending.
	            	_canvas.drawBitmap(overlayBitmap, srcRect, dstRect, null);
	            }
	            
        	}
        	
    	} catch (Exception e) {
            e.printStackTrace();
        }
        
    }


    /**
     * Called whenever onLayout is called in super class. Keeps the matrix of each highlight view
     * the same as the image matrix and zooms to the highlight view that shows its overlay.
     */
    @Override
    protected final void onLayout(boolean changed, int left, int top, int right, int bottom) {
        super.onLayout(changed, left, top, right, bottom);
        
        // We only update the drawable display if there is an image being loaded
        if (displayedBitmap != null) {
        	
        	// Set the matrix and the image rectangle of the highlight view to be the same as the drawable image
            for (HighlightView hv : highlightViews) {
            	
                // Copying the image matrix keeps each highlight aligned with the image after
                // layout.
                hv.matrix.set(getImageMatrix());
                hv.updateDisplayRect();
                if (hv.showOverlay) {
                    // Only highlights whose overlay is shown are zoomed to.
                    zoomToHighlight(hv);
                }
            }
        }
    }

    /**
     * Called whenever the scaling ratio changes in super class. We need to also update the values
     * in the highlightView and associated rectangles.
     */
    @Override
    protected final void onScaleChanged(float _scale, float _prevScale, float _targetScale) {
    	
    	// Update the super view content first
        super.onScaleChanged(_scale, _prevScale, _targetScale);

        // Set the resulting matrix and update display rect for each rectangle
        for (HighlightView hv : highlightViews) {
        	
            hv.matrix.set(getImageMatrix());
            hv.updateDisplayRect();
        }
    }
    
    /**
     * Called when a translation occurs in super class. We need to translate all crop rectangles as well.
     */
    @Override
    protected final void onTranslate(float _dx, float _dy) {
    	
    	// Update the super view content first
        super.onTranslate(_dx, _dy);

        // Translate the highlight views as well
        for (int i = 0; i < highlightViews.size(); i++) {
            HighlightView view = highlightViews.get(i);
            // The delta is added to each highlight's own matrix, so it moves exactly as far as the
            // image did.
            view.matrix.postTranslate(_dx, _dy);
            view.updateDisplayRect();
        }
    }
    
    /**
     * Show the overlay of the first HighlightView hit at the touched location and hide the others.
     * 
     * @param _event
     */
    private void selectHighlightAt(MotionEvent _event) {
    	
    	// Hide all overlay windows first
        for (int i = 0; i < highlightViews.size(); i++) {
        	HighlightView highlight = highlightViews.get(i);
        	// Hiding all first means at most one overlay ends up shown: the first hit in list
        	// order. A touch outside every highlight leaves none shown.
        	highlight.showOverlay = false;
            highlight.updateDisplayRect();
        }
        
        // Now show the overlay for the one being selected
        for (int i = 0; i < highlightViews.size(); i++) {
            HighlightView highlight = highlightViews.get(i);
            int edge = highlight.getEdgeAt(_event.getX(), _event.getY());
            // GROW_NONE means the point misses this highlight.
            if (edge != GROW_NONE) {
            	if (!highlight.showOverlay) {
            		highlight.showOverlay = true;
                	highlight.updateDisplayRect();
            	}
            	// Stop since we found the first overlay rectangle where
            	// the touch occurred.
    			break;
    		}
    	}
    	invalidate();
    }
    
    /**
     * Main touch event handler of the crop view. If we are in IDLE mode, we will use the
     * touch handling of the super class.
     * 
     * If we are in any of the crop modes, we will need to track a few additional touch area,
     * as well as switching between them.
     */
    @Override
    public final boolean onTouchEvent(MotionEvent _event) {

    	// Check for default behavior if we are in idle mode
        if (isIdleMode()) {
        	// In IDLE mode the base class handles everything, and the highlights ignore touches.
        	return super.onTouchEvent(_event);        		
        }
        
        switch (_event.getAction()) {
        
	        case MotionEvent.ACTION_DOWN:

	        	// Check for tapping action
	        	if (selecting) {
	        		selectHighlightAt(_event);
	        		break;
	        	}
	        	
	        	// Find the highlighted view that was touched
				for (int i = 0; i < highlightViews.size(); i++) {
					HighlightView highlight = highlightViews.get(i);
					// When highlights overlap, earlier entries in highlightViews win.
					int edge = highlight.getEdgeAt(_event.getX(), _event.getY());
					if (edge != GROW_NONE) {
						// remember which view is touched and what area of the view is touched
						touchedView = highlight;
						hitMode = edge;
						
						// Remembered so ACTION_MOVE can pass the delta since the previous event.
						lastTouchX = _event.getX();
						lastTouchY = _event.getY();
						
						touchedView.setMode((edge == MOVE) ? HighlightView.ModifyMode.Move : HighlightView.ModifyMode.Grow);
						break;
					}
				}
	            break;

	        case MotionEvent.ACTION_UP:
	        	
	        	// Check for tapping action
	        	if (selecting) { 
	        		
	        		/*
					 * Setting the selected view to visible
					 */
					for (int i = 0; i < highlightViews.size(); i++) {

						HighlightView hv = highlightViews.get(i);
						
						// The visible highlight becomes the only one not hidden. Returning here
						// ends the selection and skips the recentering below.
						if (hv.showOverlay) {
							// Hide all other views
							for (int j = 0; j < highlightViews.size(); j++) {
								if(i != j) {
									highlightViews.get(j).hidden = true;
								}
							}
							
							zoomToHighlight(hv); // Zoom-in to that selected view
							
							selecting = false;
							
							return true;
						}
					}
	        	}
	        	else if (touchedView != null) {
					zoomToHighlight(touchedView);
					// Ends the drag or resize after zooming to the final rectangle.
					touchedView.setMode(HighlightView.ModifyMode.None);
	        	}
	        	touchedView = null;
	        	break;				// Do not return here so the recentering below still runs
	        case MotionEvent.ACTION_MOVE:
	        	
	        	// Check for tapping action
	        	if (selecting) {
	        		selectHighlightAt(_event);
	        		break;
	        	}
	        	
	        	if (touchedView != null) {
	    					// Send move event to the current crop view
	    					touchedView.handleMove(hitMode, _event.getX() - lastTouchX, _event.getY() - lastTouchY);
	    					// Updated after each move so the next delta is measured from here, not
	    					// from the touch-down.
	    					lastTouchX = _event.getX();
	    					lastTouchY = _event.getY();
	    	
	    					// Restrict by the bounds of the visible window in the calling host
	    					keepInBounds(touchedView);

	        	}
	            break;
        }
        
        switch(_event.getAction())  {
        
            case MotionEvent.ACTION_UP:
            	// Every release recenters the image.
            	center(true, true);
                break;

            case MotionEvent.ACTION_MOVE:
            	// The user may have moved the photo out of bounds, double check
            	if(super.getScale() == 1.0F) {
            		// During a drag the image is recentered only at scale 1; when zoomed in it may
            		// stay panned.
            		center(true, true);
            	}
                break;
        }
        
        // Otherwise return true for a touch event now
        return true;
    }

    /**
     * Keep the crop view inside the container frame. If the view is moving out
     * of the boundaries and goes off the edge, we will need to push it back to
     * the edges.
     * 
     * @param _cropView
     */
    private void keepInBounds(HighlightView _cropView) {
    	// First obtain the actual rect to intersect
        Rect r = _cropView.cropRect;

        // left and top are positive when the rectangle sticks out past the view's left or top
        // edge; right and bottom are negative when it sticks out past the right or bottom. For a
        // view spanning 0 to 1080 and r.left -40, dx is 40.
        int left = Math.max(0, this.getLeft() - r.left);
        int right = Math.min(0, this.getRight() - r.right);
        int top = Math.max(0, this.getTop() - r.top);
        int bottom = Math.min(0, this.getBottom() - r.bottom);
        
        // Give priority to the left and top sides, convert into shift translation
        int dx = (left != 0) ? left : right;
		// If the rectangle overflows two opposite sides, the left or top correction wins.
		int dy = (top != 0) ? top : bottom;

        if(dx != 0 || dy != 0) {
        	panBy(dx, dy);
        }
    }

    /**
     * Zoom so that the crop view fills part of the screen when in zoom mode, then keep
     * it inside the bounds.
     * 
     * @param _cropView
     */
    private void zoomToHighlight(HighlightView _cropView) {
        Rect r = _cropView.cropRect;

        // Only ZOOM mode changes the scale; every mode still pulls the rectangle back into bounds.
        if(isZoomMode()) {
        	
        	// A 1000x1600 view with a 250x400 crop at scale 1 gives a target of 2.4. That is a
        	// change of about 58%, so it animates.
        	float cropWidth = r.width();
        	float cropHeight = r.height();

            // Scale so the crop rect takes 60% of the view, never below 1
            float zoomRatio = Math.max(1.0F, Math.min(getWidth() / cropWidth * 0.6F, getHeight() / cropHeight * 0.6F) * super.getScale());

            // If change is significant (>10%), we will zoom with animation
            if (Math.abs(zoomRatio - super.getScale()) / zoomRatio > 0.1) {
            	// Recompute the center coordinates
            	float[] coordinates = new float[] { _cropView.cropRectF.centerX(), _cropView.cropRectF.centerY() };
            	// The center is in image coordinates; the image matrix maps it to view coordinates
            	// for the zoom pivot.
            	getImageMatrix().mapPoints(coordinates);
            	// 300 is the duration argument of the animation.
            	zoomToAnimated(zoomRatio, coordinates[0], coordinates[1], 300F);
            }
        }
        
        // Restrict by the bounds of the visible window
        keepInBounds(_cropView);
    }
}
