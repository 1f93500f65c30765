/*
 * Gives an image pinch zoom between 1x and 4x, and one-finger panning while zoomed, holding the
 * state in mMatrix and mScale. Every touch goes to the scale detector first. Zoom and pan both end
 * in keepInside, which centres or clamps the image and sets the edge flags a pager reads.
 * Returning to 1x or setting a new drawable restores FIT_CENTER.
 */
package com.lanneria.athit.ui.widget;

import android.content.Context;
import android.graphics.Matrix;
import android.graphics.RectF;
import android.graphics.drawable.Drawable;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.ScaleGestureDetector;
import android.widget.ImageView;

/**
 * ImageView that zooms with a pinch and pans while zoomed. GalleryViewPager reads
 * pagerCanScroll() (not zoomed) and onLeftSide/onRightSide (the zoomed image touches that edge)
 * to decide whether a swipe pages.
 */
public class TouchImageView extends ImageView {

    /**
     * Set by keepInside when the image's left edge (for onRightSide, its right edge) lies inside
     * the view or within one pixel of its edge; resetScale clears both.
     */
    public boolean onLeftSide = false;
    public boolean onRightSide = false;

    private final Matrix mMatrix = new Matrix();
    private float mScale = 1f;
    private float mLastX, mLastY;
    private ScaleGestureDetector mScaleDetector;

    public TouchImageView(Context context) {
        super(context);
        init(context);
    }

    public TouchImageView(Context context, AttributeSet attrs) {
        super(context, attrs);
        init(context);
    }

    private void init(Context context) {
        setScaleType(ScaleType.FIT_CENTER);
        mScaleDetector = new ScaleGestureDetector(context, new ScaleGestureDetector.SimpleOnScaleGestureListener() {
            @Override
            public boolean onScale(ScaleGestureDetector detector) {
                float factor = detector.getScaleFactor();
                // Seeding the matrix from the current FIT_CENTER matrix keeps the picture in place
                // when the view switches to MATRIX mode.
                if (mScale == 1f) {
                    mMatrix.set(getImageMatrix());
                    setScaleType(ScaleType.MATRIX);
                }
                // Clamps the scale to 1..4 and recomputes the factor actually applied: at 3.5, a
                // gesture factor of 1.5 gives 4, so the matrix scales by 4/3.5, about 1.14.
                float next = Math.max(1f, Math.min(4f, mScale * factor));
                factor = next / mScale;
                mScale = next;
                if (mScale == 1f) {
                    resetScale();
                } else {
                    mMatrix.postScale(factor, factor, detector.getFocusX(), detector.getFocusY());
                    keepInside();
                }
                return true;
            }
        });
    }

    public boolean pagerCanScroll() {
        return mScale == 1f;
    }

    public void resetScale() {
        mScale = 1f;
        onLeftSide = false;
        onRightSide = false;
        setScaleType(ScaleType.FIT_CENTER);
    }

    @Override
    public void setImageDrawable(Drawable drawable) {
        super.setImageDrawable(drawable);
        // The check skips the reset while the super constructor is still running, before init has
        // created the detector.
        if (mScaleDetector != null) resetScale();
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        mScaleDetector.onTouchEvent(event);
        switch (event.getAction() & MotionEvent.ACTION_MASK) {
            case MotionEvent.ACTION_DOWN:
                mLastX = event.getX();
                mLastY = event.getY();
                break;
            case MotionEvent.ACTION_MOVE:
                if (mScale > 1f && !mScaleDetector.isInProgress()) {
                    mMatrix.postTranslate(event.getX() - mLastX, event.getY() - mLastY);
                    keepInside();
                }
                mLastX = event.getX();
                mLastY = event.getY();
                break;
            case MotionEvent.ACTION_POINTER_UP:
                // When a finger lifts, the last point moves to a finger that stays (index 1 if
                // index 0 left, else 0), so the next move does not jump.
                int remaining = event.getActionIndex() == 0 ? 1 : 0;
                mLastX = event.getX(remaining);
                mLastY = event.getY(remaining);
                break;
        }
        return true;
    }

    // keeps the zoomed image covering the view horizontally and records which edge it touches
    private void keepInside() {
        Drawable d = getDrawable();
        if (d == null) return;
        RectF r = new RectF(0, 0, d.getIntrinsicWidth(), d.getIntrinsicHeight());
        mMatrix.mapRect(r);
        float dx = 0, dy = 0;
        // On each axis, an image smaller than the view is centred, and a larger one has whichever
        // edge left a gap pulled back; with a view 1000 wide and an image 1500 wide at left 100,
        // dx is -100.
        if (r.width() <= getWidth()) dx = (getWidth() - r.width()) / 2 - r.left;
        else if (r.left > 0) dx = -r.left;
        else if (r.right < getWidth()) dx = getWidth() - r.right;
        if (r.height() <= getHeight()) dy = (getHeight() - r.height()) / 2 - r.top;
        else if (r.top > 0) dy = -r.top;
        else if (r.bottom < getHeight()) dy = getHeight() - r.bottom;
        mMatrix.postTranslate(dx, dy);
        onLeftSide = r.left + dx >= -1;
        onRightSide = r.right + dx <= getWidth() + 1;
        setImageMatrix(mMatrix);
    }
}
