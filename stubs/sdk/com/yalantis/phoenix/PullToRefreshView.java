// Stand-in for Yalantis Phoenix (com.yalantis.phoenix.PullToRefreshView): a pull-to-refresh
// container around one content child. Dragging down while the content is scrolled to its top moves
// the content down (at half the finger's distance); letting go past the threshold keeps it there,
// sets refreshing and calls OnRefreshListener.onRefresh(); setRefreshing(false) moves it back.
package com.yalantis.phoenix;

import android.content.Context;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewConfiguration;
import android.view.ViewGroup;

public class PullToRefreshView extends ViewGroup {
    private static final float DRAG_RATE = .5f;
    /**
     * The library waits for a pull of 120 dp, eased by a tension curve, before it refreshes; this
     * stub uses a plain 64 dp.
     */
    private static final int THRESHOLD_DP = 64;

    public interface OnRefreshListener {
        void onRefresh();
    }

    private final int threshold;
    private final int touchSlop;
    private OnRefreshListener listener;
    private boolean refreshing;
    private boolean beingDragged;
    private float initialY;
    private int offset;

    public PullToRefreshView(Context context) {
        this(context, null);
    }

    public PullToRefreshView(Context context, AttributeSet attrs) {
        super(context, attrs);
        threshold = Math.round(THRESHOLD_DP * context.getResources().getDisplayMetrics().density);
        touchSlop = ViewConfiguration.get(context).getScaledTouchSlop();
    }

    public void setOnRefreshListener(OnRefreshListener listener) {
        this.listener = listener;
    }

    public boolean isRefreshing() {
        return refreshing;
    }

    public void setRefreshing(boolean refreshing) {
        if (this.refreshing != refreshing) {
            setRefreshing(refreshing, false);
        }
    }

    private void setRefreshing(boolean refreshing, boolean notify) {
        this.refreshing = refreshing;
        // Jumps straight to the new offset, where the library animates the content there and shows
        // its refresh drawing.
        setOffset(refreshing ? threshold : 0);
        if (refreshing && notify && listener != null) {
            listener.onRefresh();
        }
    }

    private View getTarget() {
        return getChildCount() > 0 ? getChildAt(0) : null;
    }

    private void setOffset(int newOffset) {
        View target = getTarget();
        if (target != null) {
            target.offsetTopAndBottom(newOffset - offset);
        }
        offset = newOffset;
        invalidate();
    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        super.onMeasure(widthMeasureSpec, heightMeasureSpec);
        View target = getTarget();
        if (target != null) {
            target.measure(
                    MeasureSpec.makeMeasureSpec(getMeasuredWidth() - getPaddingLeft() - getPaddingRight(), MeasureSpec.EXACTLY),
                    MeasureSpec.makeMeasureSpec(getMeasuredHeight() - getPaddingTop() - getPaddingBottom(), MeasureSpec.EXACTLY));
        }
    }

    @Override
    protected void onLayout(boolean changed, int l, int t, int r, int b) {
        View target = getTarget();
        if (target != null) {
            int left = getPaddingLeft();
            int top = getPaddingTop() + offset;
            target.layout(left, top, left + target.getMeasuredWidth(), top + target.getMeasuredHeight());
        }
    }

    @Override
    public boolean onInterceptTouchEvent(MotionEvent ev) {
        View target = getTarget();
        if (!isEnabled() || refreshing || target == null || target.canScrollVertically(-1)) {
            return false;
        }
        // Only one pointer is followed; the library also tracks pointer changes through
        // ACTION_POINTER_DOWN and ACTION_POINTER_UP.
        switch (ev.getActionMasked()) {
            case MotionEvent.ACTION_DOWN:
                initialY = ev.getY();
                beingDragged = false;
                break;
            case MotionEvent.ACTION_MOVE:
                if (ev.getY() - initialY > touchSlop) {
                    beingDragged = true;
                }
                break;
            case MotionEvent.ACTION_UP:
            case MotionEvent.ACTION_CANCEL:
                beingDragged = false;
                break;
        }
        return beingDragged;
    }

    @Override
    public boolean onTouchEvent(MotionEvent ev) {
        View target = getTarget();
        if (!isEnabled() || refreshing || target == null || target.canScrollVertically(-1)) {
            return false;
        }
        switch (ev.getActionMasked()) {
            case MotionEvent.ACTION_DOWN:
                initialY = ev.getY();
                beingDragged = false;
                break;
            case MotionEvent.ACTION_MOVE:
                if (ev.getY() - initialY > touchSlop) {
                    beingDragged = true;
                }
                if (beingDragged) {
                    // Linear and uncapped, unlike the library's eased pull, which stops growing at
                    // its full drag distance.
                    setOffset(Math.max(0, Math.round((ev.getY() - initialY) * DRAG_RATE)));
                }
                break;
            case MotionEvent.ACTION_UP:
            case MotionEvent.ACTION_CANCEL:
                boolean released = beingDragged && ev.getActionMasked() == MotionEvent.ACTION_UP;
                beingDragged = false;
                if (released && offset >= threshold) {
                    setRefreshing(true, true);
                } else {
                    setOffset(0);
                }
                break;
        }
        return true;
    }
}
