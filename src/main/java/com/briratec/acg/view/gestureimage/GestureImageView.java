/*
 * Shows a bitmap through an image matrix. fitImage resets the matrix to a centred fit whenever the
 * bitmap or the view size changes, and the scale and gesture detectors then post zoom and pan
 * steps onto that same matrix, each followed by applyMatrix to pull the image back into view. The
 * scale field tracks zoom relative to the fitted size, so it is reset together with the matrix.
 * Touches go to the scale detector first, and to panning and taps only while no pinch is in
 * progress.
 */
package com.briratec.acg.view.gestureimage;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Matrix;
import android.graphics.RectF;
import android.graphics.drawable.Drawable;
import android.util.AttributeSet;
import android.view.GestureDetector;
import android.view.MotionEvent;
import android.view.ScaleGestureDetector;
import android.widget.ImageView;

/**
 * An ImageView that fits its image to the view, zooms it with two fingers (up to MAX_SCALE
 * times), pans it with one finger while zoomed, and takes a single tap as a click.
 */
public class GestureImageView extends ImageView {

    private static final float MAX_SCALE = 4f;

    /**
     * The one matrix shared by fit, zoom and pan; each change to it is pushed with setImageMatrix.
     */
    private final Matrix matrix = new Matrix();
    private final ScaleGestureDetector scaleDetector;
    private final GestureDetector gestureDetector;
    private float scale = 1f;

    public GestureImageView(Context context) {
        this(context, null);
    }

    public GestureImageView(Context context, AttributeSet attrs) {
        super(context, attrs);
        setScaleType(ScaleType.MATRIX);
        scaleDetector = new ScaleGestureDetector(context, new ScaleGestureDetector.SimpleOnScaleGestureListener() {
            @Override
            public boolean onScale(ScaleGestureDetector detector) {
                // Clamps the overall zoom to 1..MAX_SCALE and posts only the ratio: at scale 3
                // with factor 2 the target is 4, so the matrix scales by 4/3.
                float target = Math.max(1f, Math.min(MAX_SCALE, scale * detector.getScaleFactor()));
                matrix.postScale(target / scale, target / scale, detector.getFocusX(), detector.getFocusY());
                scale = target;
                applyMatrix();
                return true;
            }
        });
        gestureDetector = new GestureDetector(context, new GestureDetector.SimpleOnGestureListener() {
            @Override
            public boolean onScroll(MotionEvent e1, MotionEvent e2, float distanceX, float distanceY) {
                // Scroll distances are last minus current position, so negating them moves the
                // image with the finger.
                matrix.postTranslate(-distanceX, -distanceY);
                applyMatrix();
                return true;
            }

            @Override
            public boolean onSingleTapConfirmed(MotionEvent e) {
                return performClick();
            }
        });
    }

    @Override
    public void setImageBitmap(Bitmap bm) {
        super.setImageBitmap(bm);
        fitImage();
    }

    @Override
    protected void onSizeChanged(int w, int h, int oldw, int oldh) {
        super.onSizeChanged(w, h, oldw, oldh);
        fitImage();
    }

    private void fitImage() {
        Drawable d = getDrawable();
        // Before layout the size is 0, so onSizeChanged repeats the fit once the view has a size.
        if (d == null || getWidth() == 0 || getHeight() == 0) {
            return;
        }
        matrix.setRectToRect(new RectF(0, 0, d.getIntrinsicWidth(), d.getIntrinsicHeight()),
                new RectF(0, 0, getWidth(), getHeight()), Matrix.ScaleToFit.CENTER);
        scale = 1f;
        setImageMatrix(matrix);
    }

    /** Keeps the image on screen: centred on an axis where it is smaller than the view, else edge to edge. */
    private void applyMatrix() {
        Drawable d = getDrawable();
        if (d == null) {
            return;
        }
        RectF rect = new RectF(0, 0, d.getIntrinsicWidth(), d.getIntrinsicHeight());
        matrix.mapRect(rect);
        // Maps the drawable bounds to screen space to find where the image lies now, then shifts
        // it on each axis.
        matrix.postTranslate(shift(rect.left, rect.right, getWidth()), shift(rect.top, rect.bottom, getHeight()));
        setImageMatrix(matrix);
    }

    private static float shift(float start, float end, int size) {
        // Centres an axis where the image fits: width 300 in a 500 view starting at 40 gives (500
        // - 300) / 2 - 40 = 60.
        if (end - start <= size) {
            return (size - (end - start)) / 2 - start;
        }
        // Larger than the view: a gap at the start edge is closed first, then a gap at the end; a
        // span of -100..400 in 500 shifts by 100.
        if (start > 0) {
            return -start;
        }
        return end < size ? size - end : 0;
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        scaleDetector.onTouchEvent(event);
        if (!scaleDetector.isInProgress()) {
            gestureDetector.onTouchEvent(event);
        }
        // Consumes every event so the later MOVE and UP events keep arriving here.
        return true;
    }
}
