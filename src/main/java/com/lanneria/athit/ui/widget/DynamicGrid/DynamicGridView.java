package com.lanneria.athit.ui.widget.DynamicGrid;

import android.content.Context;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.widget.GridView;
import android.widget.ListAdapter;

/**
 * GridView whose cells can be dragged to a new place. startEditMode(position) (called from a long
 * press) enters edit mode and picks up that cell; in edit mode a press picks up the cell under the
 * finger. While the finger moves, each time it is over another cell the adapter's items are
 * reordered and the OnDragListener is told the old and new positions. stopEditMode leaves edit
 * mode.
 */
public class DynamicGridView extends GridView {

    private boolean mIsEditMode = false;
    private int mDragPosition = INVALID_POSITION;
    private boolean mMoved = false;
    private OnDragListener mDragListener;

    public DynamicGridView(Context context) {
        super(context);
    }

    public DynamicGridView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public DynamicGridView(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
    }

    public void setOnDragListener(OnDragListener dragListener) {
        mDragListener = dragListener;
    }

    public boolean isEditMode() {
        return mIsEditMode;
    }

    public void startEditMode(int position) {
        mIsEditMode = true;
        requestDisallowInterceptTouchEvent(true);
        startDrag(position);
    }

    public void stopEditMode() {
        mIsEditMode = false;
        mDragPosition = INVALID_POSITION;
        requestDisallowInterceptTouchEvent(false);
    }

    private void startDrag(int position) {
        if (position == INVALID_POSITION) return;
        mDragPosition = position;
        mMoved = false;
        if (mDragListener != null) mDragListener.onDragStarted(position);
    }

    private BaseDynamicGridAdapter getDynamicAdapter() {
        ListAdapter adapter = getAdapter();
        return adapter instanceof BaseDynamicGridAdapter ? (BaseDynamicGridAdapter) adapter : null;
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        switch (event.getAction() & MotionEvent.ACTION_MASK) {
            case MotionEvent.ACTION_DOWN:
                if (mIsEditMode && isEnabled()) {
                    startDrag(pointToPosition((int) event.getX(), (int) event.getY()));
                }
                break;
            case MotionEvent.ACTION_MOVE:
                if (mDragPosition != INVALID_POSITION) {
                    int target = pointToPosition((int) event.getX(), (int) event.getY());
                    BaseDynamicGridAdapter adapter = getDynamicAdapter();
                    if (target != INVALID_POSITION && target != mDragPosition && adapter != null) {
                        int from = mDragPosition;
                        adapter.reorderItems(from, target);
                        mDragPosition = target;
                        mMoved = true;
                        if (mDragListener != null) mDragListener.onDragPositionsChanged(from, target);
                    }
                    return true;
                }
                break;
            case MotionEvent.ACTION_UP:
            case MotionEvent.ACTION_CANCEL:
                // a press that moved no cell stays a click
                boolean moved = mMoved;
                mDragPosition = INVALID_POSITION;
                mMoved = false;
                if (moved) {
                    MotionEvent cancel = MotionEvent.obtain(event);
                    cancel.setAction(MotionEvent.ACTION_CANCEL);
                    super.onTouchEvent(cancel);
                    cancel.recycle();
                    return true;
                }
                break;
        }
        return super.onTouchEvent(event);
    }

    public interface OnDragListener {
        void onDragStarted(int position);

        void onDragPositionsChanged(int oldPosition, int newPosition);
    }
}
