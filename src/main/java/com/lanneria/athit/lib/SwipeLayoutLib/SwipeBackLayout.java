/*
 * Wraps an activity's content so that a drag from the left edge moves it, and a far enough or
 * rightward release finishes the activity. attachToActivity must run first, because until it does
 * the layout ignores touches. One ViewDragHelper handles all touches. Its callback captures the
 * content only from the left edge, clamps it between 0 and the layout width, and on release
 * settles it open or shut. computeScroll advances each settle, and the activity finishes once the
 * content's left edge reaches the width.
 */
package com.lanneria.athit.lib.SwipeLayoutLib;

import android.app.Activity;
import android.content.Context;
import android.support.v4.view.ViewCompat;
import android.support.v4.widget.ViewDragHelper;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;

/**
 * Holds an activity's whole content. A drag that starts at the tracked edge moves the content
 * with the finger; released far enough (or flung) to the right, the content slides out and the
 * activity finishes, otherwise it slides back.
 */
public class SwipeBackLayout extends FrameLayout {

    /** Edge flag: the left edge (the only one a drag to the right starts from). */
    public static final int EDGE_LEFT = ViewDragHelper.EDGE_LEFT;

    /**
     * The fraction of the width the content must pass on release to slide out; at width 1080 that
     * is 324 px.
     */
    private static final float SCROLL_THRESHOLD = 0.3f;

    private Activity mActivity;
    private View mContentView;
    private final ViewDragHelper mDragHelper;
    private boolean mEnable = true;

    public SwipeBackLayout(Context context) {
        this(context, null);
    }

    public SwipeBackLayout(Context context, AttributeSet attrs) {
        super(context, attrs);
        mDragHelper = ViewDragHelper.create(this, new ViewDragCallback());
        mDragHelper.setEdgeTrackingEnabled(EDGE_LEFT);
    }

    public void setEnableGesture(boolean enable) {
        mEnable = enable;
    }

    public void setEdgeTrackingEnabled(int edgeFlags) {
        mDragHelper.setEdgeTrackingEnabled(edgeFlags);
    }

    /** Moves the activity's decor content into this layout. */
    public void attachToActivity(Activity activity) {
        mActivity = activity;
        ViewGroup decor = (ViewGroup) activity.getWindow().getDecorView();
        View decorChild = decor.getChildAt(0);
        // The child is removed from the decor first, since a view that still has a parent cannot
        // be added to another.
        decor.removeView(decorChild);
        addView(decorChild);
        mContentView = decorChild;
        decor.addView(this);
    }

    /** Slides the content out to the right; the activity finishes when it is gone. */
    public void scrollToFinishActivity() {
        if (mContentView == null) {
            // Nothing is attached yet, so there is nothing to slide and the activity finishes at
            // once.
            if (mActivity != null) mActivity.finish();
            return;
        }
        // Sliding to the full width makes onViewPositionChanged see left equal to the width, and
        // that is where the activity finishes.
        mDragHelper.smoothSlideViewTo(mContentView, getWidth(), 0);
        ViewCompat.postInvalidateOnAnimation(this);
    }

    @Override
    public boolean onInterceptTouchEvent(MotionEvent event) {
        if (!mEnable || mContentView == null) return false;
        try {
            return mDragHelper.shouldInterceptTouchEvent(event);
        } catch (ArrayIndexOutOfBoundsException e) {
            return false;
        }
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        if (!mEnable || mContentView == null) return false;
        mDragHelper.processTouchEvent(event);
        // Returning true keeps the rest of the gesture coming here, so the helper sees every move
        // and the release.
        return true;
    }

    @Override
    public void computeScroll() {
        // Each call moves a running settle one step, and the next frame is requested until the
        // settle ends.
        if (mDragHelper.continueSettling(true)) {
            ViewCompat.postInvalidateOnAnimation(this);
        }
    }

    private class ViewDragCallback extends ViewDragHelper.Callback {

        @Override
        public boolean tryCaptureView(View child, int pointerId) {
            return child == mContentView && mDragHelper.isEdgeTouched(EDGE_LEFT, pointerId);
        }

        @Override
        public int getViewHorizontalDragRange(View child) {
            // Any positive range lets the helper apply horizontal touch slop to this child, so a
            // drag can be intercepted even over clickable children.
            return 1;
        }

        @Override
        public int clampViewPositionHorizontal(View child, int left, int dx) {
            // Keeps left within 0 to the width: at width 1080 a left of -20 becomes 0 and 1200
            // becomes 1080. Top stays 0 through the default vertical clamp.
            return Math.max(0, Math.min(left, getWidth()));
        }

        @Override
        public void onViewPositionChanged(View changedView, int left, int top, int dx, int dy) {
            // The width check matters before layout, because at width 0 every left would pass.
            // isFinishing stops later position updates from finishing again.
            if (left >= getWidth() && getWidth() > 0 && mActivity != null && !mActivity.isFinishing()) {
                mActivity.finish();
                mActivity.overridePendingTransition(0, 0);
            }
        }

        @Override
        public void onViewReleased(View releasedChild, float xvel, float yvel) {
            // Any rightward velocity sends the content out; otherwise the position decides. At
            // width 1080, left 400 passes 324 and slides out, while left 200 with leftward
            // velocity slides back.
            boolean out = xvel > 0 || releasedChild.getLeft() > getWidth() * SCROLL_THRESHOLD;
            mDragHelper.settleCapturedViewAt(out ? getWidth() : 0, 0);
            ViewCompat.postInvalidateOnAnimation(SwipeBackLayout.this);
        }
    }
}
