/*
 * Drives the image entirely through a Matrix under ScaleType.MATRIX. fitImage sets a
 * fit-and-centre base transform and resets zoom, zoomBy scales about a focus point, and a pan
 * translates the matrix; every change ends with keepInBounds and setImageMatrix. zoom tracks the
 * scale relative to the fitted size, so it must only change together with the matrix. onTouchEvent
 * feeds each event to both the pinch detector and the gesture detector. The fit is redone whenever
 * the drawable or the view size changes, which discards any zoom.
 */
package com.welmera.custom;

import android.content.Context;
import android.graphics.Matrix;
import android.graphics.RectF;
import android.graphics.drawable.Drawable;
import android.util.AttributeSet;
import android.view.GestureDetector;
import android.view.MotionEvent;
import android.view.ScaleGestureDetector;
import android.widget.ImageView;

/**
 * ImageView that fits its image to the view and lets the user zoom it with a pinch or a double
 * tap, and pan it while zoomed. Zoom runs from the fitted size (1x) to MAX_ZOOM; the image is
 * kept centred while smaller than the view and never dragged past its edges otherwise.
 */
public class TouchImageView extends ImageView {
    private static final float MAX_ZOOM = 4f;
    private static final float DOUBLE_TAP_ZOOM = 2.5f;

    private Matrix matrix;
    /**
     * 1 means the fitted size; zoomBy keeps it within 1 to MAX_ZOOM.
     */
    private float zoom = 1f;
    private ScaleGestureDetector scaleDetector;
    private GestureDetector gestureDetector;

    public TouchImageView(Context context) {
        super(context);
        init(context);
    }

    public TouchImageView(Context context, AttributeSet attrs) {
        super(context, attrs);
        init(context);
    }

    private void init(Context context) {
        matrix = new Matrix();
        // Without the MATRIX scale type, ImageView ignores setImageMatrix.
        setScaleType(ScaleType.MATRIX);
        scaleDetector = new ScaleGestureDetector(context, new ScaleGestureDetector.SimpleOnScaleGestureListener() {
            @Override
            public boolean onScale(ScaleGestureDetector detector) {
                zoomBy(detector.getScaleFactor(), detector.getFocusX(), detector.getFocusY());
                return true;
            }
        });
        gestureDetector = new GestureDetector(context, new GestureDetector.SimpleOnGestureListener() {
            @Override
            public boolean onDown(MotionEvent e) {
                // Returning true on the down event is what makes GestureDetector report the later
                // scroll and tap events.
                return true;
            }

            @Override
            public boolean onSingleTapConfirmed(MotionEvent e) {
                // Fires only after the double-tap timeout passes, so the first tap of a double tap
                // is not treated as a click; performClick runs any OnClickListener.
                return performClick();
            }

            @Override
            public boolean onDoubleTap(MotionEvent e) {
                // Toggles between the fitted size and DOUBLE_TAP_ZOOM around the tapped point.
                float target = zoom > 1f ? 1f : DOUBLE_TAP_ZOOM;
                // At zoom 1 the target is 2.5 and the factor is 2.5; at zoom 3 the target is 1 and
                // the factor is 1/3. Any zoom above 1, even 1.01, returns to the fitted size.
                zoomBy(target / zoom, e.getX(), e.getY());
                return true;
            }

            @Override
            public boolean onScroll(MotionEvent e1, MotionEvent e2, float distanceX, float distanceY) {
                if (zoom > 1f && hasImage()) {
                    // The distances are the previous position minus the current one, so negating
                    // them moves the image with the finger.
                    matrix.postTranslate(-distanceX, -distanceY);
                    keepInBounds();
                    setImageMatrix(matrix);
                }
                return true;
            }
        });
        // Usually returns at once because the view has no size yet; onSizeChanged performs the
        // real fit.
        fitImage();
    }

    @Override
    public void setImageDrawable(Drawable drawable) {
        super.setImageDrawable(drawable);
        // A new drawable is fitted afresh, dropping any zoom.
        fitImage();
    }

    @Override
    protected void onSizeChanged(int w, int h, int oldw, int oldh) {
        super.onSizeChanged(w, h, oldw, oldh);
        fitImage();
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        scaleDetector.onTouchEvent(event);
        gestureDetector.onTouchEvent(event);
        if (zoom > 1f && getParent() != null) {
            // While zoomed, a scrolling parent must not take the drag away from panning.
            getParent().requestDisallowInterceptTouchEvent(true);
        }
        // Always consumes the event so the detectors receive the whole gesture, even when the
        // image is not zoomed.
        return true;
    }

    /**
     * setImageDrawable runs from ImageView's constructor before init, when matrix is still null.
     */
    private boolean hasImage() {
        Drawable d = getDrawable();
        return matrix != null && d != null && d.getIntrinsicWidth() > 0 && d.getIntrinsicHeight() > 0
                && getWidth() > 0 && getHeight() > 0;
    }

    /**
     * Scales the image to fit inside the view, centred, and resets the zoom to 1x.
     */
    private void fitImage() {
        if (!hasImage()) {
            return;
        }
        Drawable d = getDrawable();
        // Smaller of the two axis ratios, so the whole image fits. For a 1080x1920 view and a
        // 2000x1000 image, min(0.54, 1.92) = 0.54 gives 1080x540, shifted down by (1920 - 540) / 2
        // = 690.
        float fit = Math.min((float) getWidth() / d.getIntrinsicWidth(), (float) getHeight() / d.getIntrinsicHeight());
        matrix.setScale(fit, fit);
        matrix.postTranslate((getWidth() - d.getIntrinsicWidth() * fit) / 2f, (getHeight() - d.getIntrinsicHeight() * fit) / 2f);
        zoom = 1f;
        setImageMatrix(matrix);
    }

    private void zoomBy(float factor, float focusX, float focusY) {
        if (!hasImage()) {
            return;
        }
        // Clamp first, then recompute the factor so the matrix scales by exactly what zoom allows.
        // At zoom 3.5, a pinch factor of 1.5 would give 5.25; it is clamped to 4, so the matrix
        // scales by 4 / 3.5, about 1.14.
        float target = Math.max(1f, Math.min(MAX_ZOOM, zoom * factor));
        factor = target / zoom;
        zoom = target;
        matrix.postScale(factor, factor, focusX, focusY);
        keepInBounds();
        setImageMatrix(matrix);
    }

    private void keepInBounds() {
        Drawable d = getDrawable();
        // Maps the drawable's bounds through the matrix to get the image's on-screen rectangle.
        RectF r = new RectF(0, 0, d.getIntrinsicWidth(), d.getIntrinsicHeight());
        matrix.mapRect(r);
        // Needs a drawable; both callers reach it only after hasImage has passed.
        matrix.postTranslate(correction(r.left, r.right, getWidth()), correction(r.top, r.bottom, getHeight()));
    }

    /**
     * Shift along one axis that centres an image smaller than the view, or else closes any gap
     * between an image edge and the view edge.
     */
    private static float correction(float start, float end, float viewSize) {
        float size = end - start;
        if (size <= viewSize) {
            // For a 1920 view and an image spanning 100 to 640, the shift is (1920 - 540) / 2 -
            // 100 = 590, which moves the start to 690.
            return (viewSize - size) / 2f - start;
        }
        if (start > 0) {
            // A gap opens on the leading side, so the start edge is pulled back to 0.
            return -start;
        }
        if (end < viewSize) {
            return viewSize - end;
        }
        return 0;
    }
}
