/*
 * Hosts a growing list of views in a ScrollView and asks a listener for more when the user reaches
 * the end. A vertical wrapper holds the content layout and a footer TextView. Three triggers call
 * startLoadMore: a footer tap, a touch lifted at the bottom with pull load on, and scrolling down
 * to the bottom with auto load on. Its mPullLoading flag lets one request run at a time until
 * stopLoadMore clears it.
 */
package com.lanneria.athit.ui.widget;

import android.content.Context;
import android.util.AttributeSet;
import android.view.Gravity;
import android.view.MotionEvent;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.ScrollView;
import android.widget.TextView;

/**
 * ScrollView whose content is a vertical list of views added with setView, followed by a
 * "load more" footer. Pulling up at the bottom, tapping the footer or (with auto load) scrolling
 * to the bottom asks the listener for more; stopLoadMore ends the loading state.
 */
public class XScrollView extends ScrollView {

    /**
     * The ScrollView's single child; its height is the full scrollable length that isBottom
     * compares against.
     */
    private LinearLayout mLayout;
    private LinearLayout mContentLayout;
    private TextView mFooterView;

    private IXScrollViewListener mListener;
    private boolean mEnablePullLoad = false;
    private boolean mEnableAutoLoad = false;
    /**
     * True from startLoadMore until stopLoadMore; while it is set, further triggers are ignored
     * and the footer shows the loading text.
     */
    private boolean mPullLoading = false;

    public XScrollView(Context context) {
        super(context);
        initWithContext(context);
    }

    public XScrollView(Context context, AttributeSet attrs) {
        super(context, attrs);
        initWithContext(context);
    }

    public XScrollView(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
        initWithContext(context);
    }

    private void initWithContext(Context context) {
        mLayout = new LinearLayout(context);
        mLayout.setOrientation(LinearLayout.VERTICAL);
        mContentLayout = new LinearLayout(context);
        mContentLayout.setOrientation(LinearLayout.VERTICAL);
        mFooterView = new TextView(context);
        mFooterView.setGravity(Gravity.CENTER);
        // Ten density-independent pixels: 10 px at density 1, 30 px at density 3.
        int pad = (int) (10 * context.getResources().getDisplayMetrics().density);
        mFooterView.setPadding(pad, pad, pad, pad);
        mFooterView.setText("查看更多");
        // Hidden until setPullLoadEnable(true); with only auto load on, the footer stays hidden
        // but scrolling still triggers loads.
        mFooterView.setVisibility(View.GONE);
        mFooterView.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                startLoadMore();
            }
        });
        mLayout.addView(mContentLayout, new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT,
                LinearLayout.LayoutParams.WRAP_CONTENT));
        mLayout.addView(mFooterView, new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT,
                LinearLayout.LayoutParams.WRAP_CONTENT));
        // ScrollView takes one direct child, so content and footer share this wrapper.
        addView(mLayout);
    }

    /** Appends a view to the content. */
    public void setView(View content) {
        mContentLayout.addView(content);
    }

    /** Removes every view added with setView. */
    public void clearView() {
        mContentLayout.removeAllViews();
    }

    public void setPullLoadEnable(boolean enable) {
        mEnablePullLoad = enable;
        mFooterView.setVisibility(enable ? View.VISIBLE : View.GONE);
    }

    public void setAutoLoadEnable(boolean enable) {
        mEnableAutoLoad = enable;
    }

    public void setIXScrollViewListener(IXScrollViewListener l) {
        mListener = l;
    }

    public void stopLoadMore() {
        if (mPullLoading) {
            mPullLoading = false;
            mFooterView.setText("查看更多");
        }
    }

    private boolean isBottom() {
        // Bottom when the visible window's lower edge reaches the wrapper's end: scrollY 600 plus
        // height 800 against a 1400-high layout gives true.
        return getScrollY() + getHeight() >= mLayout.getHeight();
    }

    private void startLoadMore() {
        if (mPullLoading) return;
        mPullLoading = true;
        mFooterView.setText("加载中…");
        if (mListener != null) {
            mListener.onLoadMore();
        }
    }

    @Override
    protected void onScrollChanged(int l, int t, int oldl, int oldt) {
        super.onScrollChanged(l, t, oldl, oldt);
        // Only scrolling toward the end counts, so a position that merely rests at the bottom does
        // not trigger a load.
        if (mEnableAutoLoad && t > oldt && isBottom()) {
            startLoadMore();
        }
    }

    @Override
    public boolean onTouchEvent(MotionEvent ev) {
        // a pull up that ends at the bottom loads more
        if (ev.getAction() == MotionEvent.ACTION_UP && mEnablePullLoad && isBottom()) {
            startLoadMore();
        }
        return super.onTouchEvent(ev);
    }

    public interface IXScrollViewListener {
        void onLoadMore();
    }
}
