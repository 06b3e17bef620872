/*
 * Crop frame drawn over a SketchView, with two copies of the frame: cropRectF in image coordinates
 * and cropRect in screen pixels, mapped through matrix. setup must run before draw, getEdgeAt or
 * handleMove, because it creates matrix, imageBounds and cropRect. A touch flows from getEdgeAt,
 * which returns an edge code, into handleMove, which moves or resizes cropRectF, clamps it to
 * imageBounds, recomputes cropRect and invalidates the view. The host's top-bar, side-bar, zoom,
 * ratio and inset modes change both the frame's shape and its screen rectangle, so view must be a
 * SketchView.
 */
package com.prinotra.android.PenArt;

import android.content.res.Resources;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Matrix;
import android.graphics.Paint;
import android.graphics.Path;
import android.graphics.Rect;
import android.graphics.RectF;
import android.graphics.Region;
import android.graphics.drawable.Drawable;
import android.view.View;

public final class HighlightView {
    boolean hidden;
    
    public View view;
    /**
     * When false, draw only strokes a black rectangle: no dimming, label or handles.
     */
    boolean showOverlay;
    
    private Drawable widthHandle;
    private Drawable heightHandle;
    private Drawable autoCropIcon;
    
    public Rect cropRect;
    /**
     * setup stores the caller's RectF, not a copy, so handleMove changes that caller's object in
     * place.
     */
    public RectF cropRectF;
    public Matrix matrix;
    private boolean fixedAspect;
    /**
     * Fixed at setup as width / height, e.g. 400x300 gives 1.333; fixedAspect resizing keeps this
     * ratio.
     */
    private float aspectRatio;
    private boolean circleMode;
    
    private Paint textPaint = new Paint();
    private Paint insidePaint = new Paint();
    private Paint outsidePaint = new Paint();
    private Paint borderPaint = new Paint();
    
    /**
     * Move hides the resize handles while the frame is being dragged.
     */
    enum ModifyMode {
		None, 
		Move, 
		Grow
    };
    
    private ModifyMode mode = ModifyMode.None;
	public RectF imageBounds;
    
    public HighlightView(View hostView) {
    	fixedAspect = false;
    	circleMode = false;
    	view = hostView;
    	Resources resources = view.getResources();
    	
    	widthHandle = resources.getDrawable(R.drawable.crop_width);
    	heightHandle = resources.getDrawable(R.drawable.crop_height);
    	autoCropIcon = resources.getDrawable(R.drawable.indicator_autocrop);
    }
    
    public final void setup(Matrix m, Rect imageRect, RectF r, boolean batchMode, boolean fixby) {
    	// init crop frame size
        matrix = new Matrix(m);
        
        cropRectF = r;
        imageBounds = new RectF(imageRect);
        
    	// setup clears fixedAspect, so setFixedAspect(true) only takes effect if called after
    	// setup.
    	fixedAspect = false;
        circleMode = false;

        aspectRatio = cropRectF.width() / cropRectF.height(); 
        // Needs matrix and cropRectF, so it must come after the two assignments above.
        cropRect = computeDisplayRect();

        insidePaint.setARGB(125, 50, 50, 50);
        outsidePaint.setARGB(125, 50, 50, 50);
        
        borderPaint.setStrokeWidth(3);
        borderPaint.setStyle(Paint.Style.STROKE);
        borderPaint.setAntiAlias(true);
        borderPaint.setColor(0xff35a2ff);

        textPaint.setColor(0xff35a2ff);
        textPaint.setTextAlign(Paint.Align.CENTER);
        textPaint.setAntiAlias(true);
        textPaint.setTextSize(26);
        mode = ModifyMode.None;
    }

    public final void setFixedAspect(boolean fixed) {
    	fixedAspect = fixed;
    }
            
    protected final void draw(Canvas canvas) {
        if (hidden) {
            return;
        }

        canvas.save();
        
        Path path = new Path();
        
        if (!showOverlay) {
            borderPaint.setColor(Color.BLACK);
            canvas.drawRect(cropRect, borderPaint);
        } else {
        	// The overlay branch needs the host to be a SketchView; any other View throws
        	// ClassCastException here.
        	SketchView sv = (SketchView)view;
            Rect viewDrawingRect = new Rect();
            view.getDrawingRect(viewDrawingRect);

            if (circleMode) {
                float width = cropRect.width();
                float height = cropRect.height();

                path.addCircle(cropRect.left + (width / 2), cropRect.top + (height / 2), width / 2, Path.Direction.CW);
                borderPaint.setColor(0xffef04d6);
            } 
            else {
				// Zoom mode and the default both give a rectangle; ratio mode gives an ellipse
				// inscribed in the frame.
				if (sv.isZoomMode()) {
					path.addRect(new RectF(cropRect), Path.Direction.CW);
				}
				else if (sv.isRatioMode()) {
					path.addOval(new RectF(cropRect), Path.Direction.CW);
				}
				else {
					path.addRect(new RectF(cropRect), Path.Direction.CW);
				}
            }
            // DIFFERENCE clips away the frame's shape, so the fill below darkens only the area
            // outside the crop.
            canvas.clipPath(path, Region.Op.DIFFERENCE);
            canvas.drawRect(viewDrawingRect, showOverlay ? insidePaint : outsidePaint);
            // Restoring removes the clip, so the border path is stroked in full.
            canvas.restore();

            canvas.drawPath(path, borderPaint);
            
	        if (sv.usesInsetMode()) {
		        int xMiddle = (cropRect.left + cropRect.right) / 2 ;
		        int yMiddle = (cropRect.top + cropRect.bottom) / 2;
		        
		        // Draw sizes over crop area
		        Rect r = getCropRect();
		        // The label shows the size in image pixels from getCropRect, e.g. "(400 x 300)",
		        // centred on the frame.
		        String size = String.format("(%d x %d)", r.width(), r.height());
		        
		        canvas.drawText(size, 
		        		xMiddle, yMiddle, textPaint);
	        }

	        
            if (mode != ModifyMode.Move) {
                if (circleMode) {
                    int w = autoCropIcon.getIntrinsicWidth();
                    int h = autoCropIcon.getIntrinsicHeight();

                    // For a radius of 100, d = round(0.707 * 100) = 71, which centres the icon on
                    // the circle at 45 degrees, up and to the right.
                    int d = (int) Math.round(Math.cos(Math.PI / 4) * (cropRect.width() / 2d));
                    int left = cropRect.left + cropRect.width() / 2 + d - w / 2;
                    int top = cropRect.top + cropRect.height() / 2 - d - h / 2;

                    autoCropIcon.setBounds(left, top,
                    		left + autoCropIcon.getIntrinsicWidth(),
                    		top + autoCropIcon.getIntrinsicHeight());
                    autoCropIcon.draw(canvas);
                } else {
                    int left = cropRect.left + 1, right = cropRect.right + 1;
                    int top = cropRect.top + 4, bottom = cropRect.bottom + 3;

                    // Each handle's bounds are a square whose side is its intrinsic width or
                    // height, centred on an edge midpoint.
                    int halfWidthHandle = widthHandle.getIntrinsicWidth() / 2;
                    int halfHeightHandle = heightHandle.getIntrinsicHeight() / 2;
                    
                    int xMiddle = cropRect.left + (cropRect.right - cropRect.left) / 2;
                    int yMiddle = cropRect.top + (cropRect.bottom - cropRect.top) / 2;

			        // In top-bar mode the frame spans the full image width, so no width handles
			        // are drawn; side-bar mode drops the height handles the same way.
			        if (sv.isTopBarMode() == false) {
			        	// draw width handles
				        widthHandle.setBounds(left - halfWidthHandle, yMiddle - halfWidthHandle, 
				        		left + halfWidthHandle, yMiddle + halfWidthHandle);
				        widthHandle.draw(canvas);
				        widthHandle.setBounds(right - halfWidthHandle, yMiddle - halfWidthHandle, 
				        		right + halfWidthHandle, yMiddle + halfWidthHandle);
				        widthHandle.draw(canvas);
			        }

			        if (sv.isSideBarMode() == false) {
			        	// draw height handles
				        heightHandle.setBounds(xMiddle - halfHeightHandle, top - halfHeightHandle, 
				        		xMiddle + halfHeightHandle, top + halfHeightHandle);
				        heightHandle.draw(canvas);
				        heightHandle.setBounds(xMiddle - halfHeightHandle, bottom - halfHeightHandle, 
				        		xMiddle + halfHeightHandle, bottom + halfHeightHandle);
				        heightHandle.draw(canvas);
			        }
                }
            }

        }

    }
    
    /**
     * Repaints only when the mode really changes.
     */
    public final void setMode(ModifyMode mode) {
        if (mode != this.mode) {
            this.mode = mode;
            view.invalidate();
        }
    }

    /**
     * Hit-tests a screen point with a 20-pixel tolerance. It returns 1 for a miss, 32 for inside,
     * or 1 ORed with side flags. Example with a frame of (100,100,300,200): point (105,150) gives
     * 1|2 = 3, point (200,150) gives 32, and point (5,5) gives 1. Circle mode returns a single
     * flag, never combined.
     */
    public final int getEdgeAt(float x, float y) {
        Rect r = computeDisplayRect();
        int retval = 1;

        if (circleMode) {
            float diffX = x - r.centerX();
            float diffY = y - r.centerY();
            // Distance from the centre, cut to whole pixels.
            int hypot = (int) Math.sqrt((diffX * diffX) + diffY * diffY);

            int radius = cropRect.width() / 2;

            // Within 20 px of the circle's edge, the larger of the two offsets picks the side, so
            // only one flag is returned.
            if (Math.abs(hypot - radius) <= 20) {
                if (Math.abs(diffY) > Math.abs(diffX)) {
                    if (diffY < 0) {
                        retval = MOVE_TOP;
                    } else {
                        retval = MOVE_BOTTOM;
                    }
                } else {
                    if (diffX < 0) {
                        retval = MOVE_LEFT;
                    } else {
                        retval = MOVE_RIGHT;
                    }
                }
            } else if (hypot < radius) {
                retval = 32;
            }
        } else {
            int hcenter, vcenter;
            hcenter = ((y >= r.top - 20.0f) && (y < r.bottom + 20.0f) ? 1
                    : 0);
            vcenter = ((x >= r.left - 20.0f) && (x < r.right + 20.0f) ? 1
                    : 0);

            // The hcenter/vcenter checks keep a side from matching when the point is far along
            // that side's line but outside the frame.
            if ((Math.abs(r.left - x) < 20.0f) && hcenter != 0) {
                retval |= MOVE_LEFT;
            } if ((Math.abs(r.right - x) < 20.0f) && hcenter != 0) {
                retval |= MOVE_RIGHT;
            }if ((Math.abs(r.top - y) < 20.0f) && vcenter != 0) {
                retval |= MOVE_TOP;
            }if ((Math.abs(r.bottom - y) < 20.0f) && vcenter != 0) {
                retval |= MOVE_BOTTOM;
            }
            if (retval == 1 && r.contains((int) x, (int) y)) {
                retval = 32;
            }
        }
        return retval;
    }

    private static final int MOVE_LEFT = 2;
    private static final int MOVE_RIGHT = 4;
    private static final int MOVE_TOP = 8;
    private static final int MOVE_BOTTOM = 16;

    /**
     * dx and dy are finger movement in screen pixels; edge is a code from getEdgeAt.
     */
    final void handleMove(int edge, float dx, float dy) {
        Rect r = computeDisplayRect();

        if (edge == 1) {
        	return;
        } 
        else if (edge == 32) {
            // Convert screen pixels to image pixels
            float scale_x = cropRectF.width() / r.width();
            float scale_y = cropRectF.height() / r.height();
            float scaled_dx = dx * scale_x;
            float scaled_dy = dy * scale_y;

            SketchView sv = (SketchView)view;
            if (sv.isInsetMode()) {
            	return;
            }

            // The old screen rect is kept so the union of the old and new positions can be
            // repainted together.
            Rect prevRect = new Rect(cropRect);

            cropRectF.offset(scaled_dx, scaled_dy);
            // Clamps after the move: a frame at 950..1100 in 0..1000 bounds is pulled back by 100
            // to 850..1000. The right/bottom step runs last, so it wins when the frame is larger
            // than the bounds.
            cropRectF.offset(
                Math.max(0, imageBounds.left - cropRectF.left),
                Math.max(0, imageBounds.top - cropRectF.top));
            cropRectF.offset(
                    Math.min(0, imageBounds.right - cropRectF.right),
                    Math.min(0, imageBounds.bottom - cropRectF.bottom));
            
            cropRect = computeDisplayRect();
            prevRect.union(cropRect);
            // Grows the dirty area by 10 px on each side so strokes drawn just outside the frame
            // are repainted too.
            prevRect.inset(-10, -10);
            view.invalidate(prevRect);
        } else {
        	// dx, dy - pixel movement in screen coordinate
            // edge - sides of crop frame to be moved
            if ((edge & (MOVE_LEFT | MOVE_RIGHT)) == 0) {
                dx = 0;
            }
            if ((edge & (MOVE_TOP | MOVE_BOTTOM)) == 0) {
                dy = 0;
            }

            // Convert screen pixels to image pixels
            float scale_x = cropRectF.width() / r.width();
            float scale_y = cropRectF.height() / r.height();
            float scaled_dx = dx * scale_x;
            float scaled_dy = dy * scale_y;

            // Resizing is symmetric about the centre, so for left or top the sign is flipped.
            // Dragging the left edge 10 left then widens the frame by 10 on each side.
            if ((edge & MOVE_LEFT) != 0) {
                scaled_dx = -scaled_dx;
            }
            if ((edge & MOVE_TOP) != 0) {
                scaled_dy = -scaled_dy;
            }

            if (fixedAspect) {
                // With aspect 1.5, scaled_dx 15 gives scaled_dy 10; horizontal motion wins if both
                // are set.
                if (scaled_dx != 0) {
                    scaled_dy = scaled_dx / aspectRatio;
                } else if (scaled_dy != 0) {
                    scaled_dx = scaled_dy * aspectRatio;
                }
            }
            
            RectF newRect = new RectF(cropRectF);
            
            // Growth is capped at the bounds: width 900 in bounds 1000 with dx 80 would reach
            // 1060, so dx becomes 50.
            if (scaled_dx > 0 && newRect.width() + 2.0f * scaled_dx > imageBounds.width()) {
                scaled_dx = (imageBounds.width() - newRect.width()) / 2.0f;
                if (fixedAspect) {
                    scaled_dy = scaled_dx / aspectRatio;
                }
            }
            if (scaled_dy > 0 && newRect.height() + 2.0f * scaled_dy > imageBounds.height()) {
                scaled_dy = (imageBounds.height() - newRect.height()) / 2.0f;
                if (fixedAspect) {
                    scaled_dx = scaled_dy * aspectRatio;
                }
            }

            // move left/right, top/bottom in opposite directions to enlarge crop frame
            newRect.inset(-scaled_dx, -scaled_dy);
            
            // if crop frame too small, enlarge it a bit
            if (newRect.width() < 25.0f) {
                newRect.inset(-(25.0f - newRect.width()) / 2.0f, 0);
            }

            // In fixed aspect the minimum height follows the ratio: aspect 1.5 gives 16.67.
            float minHeight = fixedAspect ? 25.0f / aspectRatio : 25.0f;
            if (newRect.height() < minHeight) {
                newRect.inset(0, -(minHeight - newRect.height()) / 2.0f);
            }
            
            // if crop frame outbound, move it back into draw image area 
            if (newRect.left < imageBounds.left) {
                newRect.offset(imageBounds.left - newRect.left, 0);
            } 
            else if (newRect.right > imageBounds.right) {
                newRect.offset(-(newRect.right - imageBounds.right), 0);
            }
            if (newRect.top < imageBounds.top) {
                newRect.offset(0, imageBounds.top - newRect.top);
            } 
            else if (newRect.bottom > imageBounds.bottom) {
                newRect.offset(0, -(newRect.bottom - imageBounds.bottom));
            }
            
            // Copies the result into the shared cropRectF rather than swapping objects, so the
            // caller's reference stays valid.
            cropRectF.set(newRect);
            cropRect = computeDisplayRect();
            view.invalidate();
        }
    }

    /**
     * Image-coordinate crop, with each edge cut toward zero, e.g. 10.9 becomes 10.
     */
    public final Rect getCropRect() {
        return new Rect(
    			(int)cropRectF.left,
    			(int)cropRectF.top,
    			(int)cropRectF.right,
    			(int)cropRectF.bottom);
    }
    
    /**
     * Whole image area mapped through matrix to screen pixels and rounded.
     */
    public final Rect getMappedImageRect() {
    	RectF src = new RectF(
    			imageBounds.left,  
    			imageBounds.top, 
    			imageBounds.right,
    			imageBounds.bottom); 
    	
    	matrix.mapRect(src);
    	
        return new Rect(
	    		Math.round(src.left),
	    		Math.round(src.top),
	    		Math.round(src.right),
	    		Math.round(src.bottom));
    }
    
    /**
     * Maps cropRectF to screen pixels. Top-bar mode replaces the horizontal extent with
     * 0..imageBounds.right and side-bar mode replaces the vertical extent with
     * 0..imageBounds.bottom, so the frame becomes a full-width or full-height strip.
     */
    private Rect computeDisplayRect() {
    	RectF r = new RectF(
    			cropRectF.left, 
	    		cropRectF.top, 
	    		cropRectF.right,
	    		cropRectF.bottom);

    	matrix.mapRect(r);
    	
        SketchView sv = (SketchView)view;
        if (sv.isTopBarMode()) {
        	r = new RectF(
	        		0, 
	        		cropRectF.top, 
	        		imageBounds.right,
	        		cropRectF.bottom); 
        	
        	matrix.mapRect(r);
        }
        else if (sv.isSideBarMode()) {
        	r = new RectF(
            		cropRectF.left, 
            		0, 
            		cropRectF.right,
            		imageBounds.bottom); 
        	
        	matrix.mapRect(r);
        }
        
        return new Rect(
        		Math.round(r.left), 
        		Math.round(r.top), 
        		Math.round(r.right),
        		Math.round(r.bottom));
    }
    
    /**
     * Call after the matrix or cropRectF changes outside handleMove, so that drawing and
     * hit-testing use the new screen rectangle.
     */
    public final void updateDisplayRect() {
    	cropRect = computeDisplayRect();
    }
}
