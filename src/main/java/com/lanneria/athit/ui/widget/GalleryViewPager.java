/*
 * Decides, for each touch event, whether the underlying ViewPager may handle it, based on the
 * TouchImageView held in mCurrentView. Both the touch path and the intercept path work out the
 * offset from the touch-down point. They pass the event on when pagerCanScroll() is true, when the
 * view reports onRightSide with a leftward offset or onLeftSide with a rightward offset, or when
 * it reports either side on an event that has no offset.
 */
package com.lanneria.athit.ui.widget;

import android.content.Context;
import android.graphics.PointF;
import android.support.v4.view.ViewPager;
import android.util.AttributeSet;
import android.view.MotionEvent;

public class GalleryViewPager extends ViewPager{

    public GalleryViewPager(Context context) {
        super(context);
    }

    public GalleryViewPager(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    /**
     * Only ACTION_DOWN sets this, so MOVE and UP offsets are measured from the start of the
     * gesture, not from the previous event.
     */
    PointF last;
    /**
     * Must be set before the first touch arrives, because both touch handlers dereference it.
     */
    public TouchImageView mCurrentView;

    // Returns the x/y offset from the touch-down point, or null when there is none
    private float[] handleMotionEvent(MotionEvent ev) {
        switch (ev.getAction() & MotionEvent.ACTION_MASK) {
            case MotionEvent.ACTION_DOWN:
                last = new PointF(ev.getX(0), ev.getY(0));
                break;

            case MotionEvent.ACTION_UP:
            case MotionEvent.ACTION_MOVE:
                PointF curPoint = new PointF(ev.getX(0), ev.getY(0));
                float[] ret = new float[2];
                ret[0] = curPoint.x - last.x;
                ret[1] = curPoint.y - last.y;
                return ret;
        }
        return null;
    }

    @Override
    public boolean onTouchEvent(MotionEvent ev) {
        // On ACTION_UP the pager always gets the event once, whatever the checks below decide.
        if ((ev.getAction() & MotionEvent.ACTION_MASK) == MotionEvent.ACTION_UP)
            super.onTouchEvent(ev);
        boolean ret = false;
        float[] dxdyLast = handleMotionEvent(ev);
        // For example, down at x=300 and a move to x=250 gives dx=-50, so with onRightSide the
        // move reaches the pager. In every other case ret stays false.
        if (mCurrentView.pagerCanScroll())
            ret = super.onTouchEvent(ev);
        else if (dxdyLast != null && mCurrentView.onRightSide && dxdyLast[0] < 0)
            ret = super.onTouchEvent(ev);
        else if (dxdyLast != null && mCurrentView.onLeftSide && dxdyLast[0] > 0)
            ret = super.onTouchEvent(ev);
        else if (dxdyLast == null && (mCurrentView.onLeftSide || mCurrentView.onRightSide))
            ret = super.onTouchEvent(ev);
        return ret;
    }

    @Override
    public boolean onInterceptTouchEvent(MotionEvent ev) {
        if ((ev.getAction() & MotionEvent.ACTION_MASK) == MotionEvent.ACTION_UP)
            super.onInterceptTouchEvent(ev);
        boolean ret = false;
        float[] dxdyLast = handleMotionEvent(ev);
        if (mCurrentView.pagerCanScroll())
            ret = super.onInterceptTouchEvent(ev);
        else if (dxdyLast != null && mCurrentView.onRightSide && dxdyLast[0] < 0)
            ret = super.onInterceptTouchEvent(ev);
        else if (dxdyLast != null && mCurrentView.onLeftSide && dxdyLast[0] > 0)
            ret = super.onInterceptTouchEvent(ev);
        else if (dxdyLast == null && (mCurrentView.onLeftSide || mCurrentView.onRightSide))
            ret = super.onInterceptTouchEvent(ev);
        return ret;
    }
}
