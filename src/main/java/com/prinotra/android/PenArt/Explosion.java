package com.prinotra.android.PenArt;

import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.Rect;

/**
 * Runs a set of particles until none is alive. State 0 means active and 1 means finished.
 */
public class Explosion {
    public static int particleWidth = 40;
    public static int particleHeight = 40;

    public Bitmap[] bitmaps;

    private Particle[] particles;
    private int state;

    private Rect bounds;
    private Rect clipRect;
 
    public final boolean isActive() {
        return state == 0;
    }

    /**
     * Each call advances the particles by one step and then renders them. The state is reset to 1
     * and goes back to 0 only if some particle is still alive, so once all particles die draw does
     * nothing more.
     */
    public final void draw(Canvas canvas) {
        //update particles if active
        if (this.isActive()) {
            // did  particles finish?
            if (state != 1) {
                state = 1;
                for (int i = 0; i < particles.length; i++) {
                    if (particles[i].isAlive()) {
                    	if (bounds != null)
                    		particles[i].updateInBounds(bounds);
                    	else
                    		particles[i].update();
                        // at least one particle is still alive, so the
                        // system is alive
                        state = 0;
                    }
                }
            }
            //render particles
            for (int i = 0; i < particles.length; i++) {
                if (particles[i].isAlive()) {
                    particles[i].draw(canvas);
                }
            }
        }
    }

    /*****************************************************************************
     * Inner class representing a particle
     ****************************************************************************/
    class Particle {
    	///	<summary>lifetime counter</summary>
        private int age;
        ///	<summary>state (0 == alive, 1 == dead)</summary>
        private int state;
        ///	<summary>the particle's position</summary>
        private float x;
        private float y;

        ///	<summary>the particle's horizontal speed</summary>
        private double dx;
        ///	<summary>the particle's vertical speed</summary>
        private double dy;

        private int color;
        private int lifetime;
        
        private int frame;
        
        private Paint paint;
        
        Explosion explosion;
        
        public final boolean isAlive() {
            return state == 0;
        }

        //particle update method:  updates particles based on their speed
        public final void update() {
            if (isAlive()) {
                x += dx;
                y += dy;

                //fade out and age
                int alpha = (color >>> 24) - 2;
                if (alpha <= 0) {
                	state = 1;
                }
                else {
                	// Puts the reduced alpha back into the top byte and keeps the RGB bits.
                	color = (color & 0xFFFFFF) + (alpha << 24);
                	paint.setAlpha(alpha);
                	age++;
                }
                if (age >= lifetime) {
                    state = 1;
                }
            }
        }

        /**
         * The bounds are checked before update(), so a particle found outside dies without moving
         * again.
         */
        public final void updateInBounds(Rect bounds) {
            if (isAlive()) {
            	if (x < bounds.left || x > bounds.right) {
                    state = 1;
            	}
            	if (y < bounds.top || y > bounds.bottom) {
                    state = 1;
            	}
            }
            update();
        }
        
        // draws this particle as a bitmap frame, or as a small circle if no frame is available
        public final void draw(Canvas canvas) {
            // Falls back to a radius-4 circle when there are no bitmaps or the frame index is past
            // the end.
            if (explosion.bitmaps != null && explosion.bitmaps.length > frame) {
	        	// The particle position is the top-left corner of a particleWidth by
	        	// particleHeight bitmap.
	        	Rect dstRect = new Rect((int) x, (int) y, (int) x + particleWidth, (int) y + particleHeight);
		        canvas.drawBitmap(explosion.bitmaps[frame], explosion.clipRect, dstRect, paint);      // Draw it
            }
            else {
	            canvas.drawCircle(x, y, 4, paint);
            }
        }
    }
        
	public static int rndInt(int min, int max) {
		// Both ends are included: rndInt(1, 3) returns 1, 2 or 3.
		return (int) (min + Math.random() * (max - min + 1));
	}

	public static double rndDbl(double min, double max) {
		// The result lies in [min, max), because Math.random() is below 1.
		return min + (max - min) * Math.random();
	}

}
