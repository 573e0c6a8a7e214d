/*
 * Displays an image fitted inside the view and, once scrolling is enabled, turns pinches into a
 * view-level zoom from 1x to 4x.
 */
package com.pellalix.makeover.facemaker.makeupcamera.widget;

import android.content.Context;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.ScaleGestureDetector;

import androidx.appcompat.widget.AppCompatImageView;

/** Shows the picture fitted to the view; with scrolling enabled, pinching zooms it. */
public class ImageViewTouch extends AppCompatImageView {
    private boolean scrollEnabled;
    private float scale = 1f;
    private final ScaleGestureDetector scaleDetector;

    public ImageViewTouch(Context context, AttributeSet attrs) {
        super(context, attrs);
        setScaleType(ScaleType.FIT_CENTER);
        scaleDetector = new ScaleGestureDetector(context, new ScaleGestureDetector.SimpleOnScaleGestureListener() {
            @Override
            public boolean onScale(ScaleGestureDetector detector) {
                // Zoom accumulates across gestures and is clamped: at 3x a factor of 1.5 gives
                // 4.5, kept at 4.
                scale = Math.max(1f, Math.min(4f, scale * detector.getScaleFactor()));
                // Scales the whole view around its pivot, not the image inside it.
                setScaleX(scale);
                setScaleY(scale);
                return true;
            }
        });
    }

    public void setScrollEnabled(boolean enabled) {
        scrollEnabled = enabled;
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        // When enabled, every touch goes to the pinch detector alone, so normal click handling is
        // skipped.
        return scrollEnabled ? scaleDetector.onTouchEvent(event) : super.onTouchEvent(event);
    }
}
