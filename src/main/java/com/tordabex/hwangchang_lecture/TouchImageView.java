/*
 * Adds pinch zoom to an ImageView by feeding every touch to a ScaleGestureDetector, whose scale
 * steps zoomBy turns into an image matrix. The first step above 1x saves the current scale type
 * and switches to MATRIX, starting from the matrix then in use. Coming back to 1x resets the
 * matrix and restores that scale type. onTouchEvent claims the gesture once a second finger is
 * down, cancelling the view's own press handling, and otherwise passes the event to ImageView.
 */
package com.tordabex.hwangchang_lecture;

import android.content.Context;
import android.graphics.Matrix;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.ScaleGestureDetector;
import android.widget.ImageView;

/**
 * An ImageView that zooms with two fingers (1x to 4x, around the fingers). A one-finger tap is
 * left to the view, so its OnClickListener still runs.
 */
public class TouchImageView extends ImageView {

    private static final float MAX_SCALE = 4f;
    private final Matrix zoomMatrix = new Matrix();
    /**
     * Zoom relative to the base display, always kept within 1 to MAX_SCALE.
     */
    private float scale = 1f;
    /**
     * Non-null only while zoomed in; holds the scale type to restore at 1x.
     */
    private ScaleType baseScaleType;
    private ScaleGestureDetector scaleDetector;
    /**
     * Set once per gesture when a second finger arrives; a new ACTION_DOWN clears it.
     */
    private boolean pinching;

    public TouchImageView(Context context) {
        this(context, null);
    }

    public TouchImageView(Context context, AttributeSet attrs) {
        super(context, attrs);
        scaleDetector = new ScaleGestureDetector(context, new ScaleGestureDetector.SimpleOnScaleGestureListener() {
            @Override
            public boolean onScale(ScaleGestureDetector detector) {
                zoomBy(detector.getScaleFactor(), detector.getFocusX(), detector.getFocusY());
                return true;
            }
        });
    }

    private void zoomBy(float factor, float focusX, float focusY) {
        // Clamped to the allowed range: for example, at scale 3 a factor of 1.5 would give 4.5,
        // which is kept at 4.
        float newScale = Math.max(1f, Math.min(MAX_SCALE, scale * factor));
        if (newScale == 1f) {
            zoomMatrix.reset();
            if (baseScaleType != null) {
                setScaleType(baseScaleType);
                baseScaleType = null;
            }
        } else {
            if (baseScaleType == null) {
                // Start from the image as it is shown now, then scale that.
                baseScaleType = getScaleType();
                zoomMatrix.set(getImageMatrix());
                setScaleType(ScaleType.MATRIX);
            }
            // The matrix already holds the current zoom, so it is scaled by the ratio: going from
            // 2x to 3x posts 1.5 about the focus point.
            zoomMatrix.postScale(newScale / scale, newScale / scale, focusX, focusY);
            setImageMatrix(zoomMatrix);
        }
        scale = newScale;
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        // The detector sees every event, the first one included, so it can follow the pointers
        // from the start of the gesture.
        scaleDetector.onTouchEvent(event);
        if (event.getActionMasked() == MotionEvent.ACTION_DOWN) {
            pinching = false;
        }
        if (event.getPointerCount() > 1 && !pinching) {
            // A pinch is this view's own: the pager must not take it for a swipe, nor the view
            // for a tap when the fingers lift.
            pinching = true;
            getParent().requestDisallowInterceptTouchEvent(true);
            MotionEvent cancel = MotionEvent.obtain(event);
            cancel.setAction(MotionEvent.ACTION_CANCEL);
            super.onTouchEvent(cancel);
            cancel.recycle();
        }
        // Once pinching, every later event of the gesture, the finger lifts included, is consumed
        // here, so no click fires at its end.
        return pinching || super.onTouchEvent(event);
    }
}
