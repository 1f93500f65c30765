/*
 * ListView with a footer that loads more items, either when the user scrolls to the end or taps
 * the footer text. A three-state machine (normal, loading, over) decides whether a request may
 * start and what the footer shows. Both triggers move the state to loading before calling the
 * listener, so repeated scroll callbacks start only one request. The host then calls
 * onLoadMoreComplete with NORMAL to re-arm loading or OVER to stop it.
 */
package com.lanneria.athit.ui.widget;

import android.content.Context;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.AbsListView;
import android.widget.ListView;
import android.widget.TextView;

import com.lanneria.athit.R;

/**
 *栏目资讯列表，实现上拉加载更多
 */

public class ColumnNewsListView extends ListView implements View.OnClickListener, AbsListView.OnScrollListener {
    /**
     * Values the host passes to onLoadMoreComplete; each maps to one DListViewLoadingMore state,
     * and any other value leaves the state unchanged.
     */
    static int                  NORMAL   = 0;       // 普通模式
    static int                  LOADING  = 1;       // 加载中
    static int                  OVER     = 2;       // 搜索完后，不可以继续搜索了
    private TextView            mLoadMoreTextView;  // 加载更多标题
    private View                mLoadingView;       // 加载更多进度条
    View                        mLoadMoreView;      // 加载更多控件
    View                        mFootView;
    private int                 mFirstItemIndex = -1; // 第一个可见总流view位置

    /**
     * Only LV_NORMAL lets a new load start, so this field is the guard against duplicate requests.
     */
    private DListViewLoadingMore loadingMoreState = DListViewLoadingMore.LV_NORMAL;// 上拉加载更多状态

    private Context context;
    private int     mFirstItem = 0;    // 最顶端的item position
    private int     mFirstItemTop = 0; // 最顶端的item的offset值
    // 是否是在LISTITEM里左环右环
    private boolean isLTRD = true;


    private OnRefreshLoadingMoreListener onRefreshLoadingMoreListener;

    public ColumnNewsListView(Context context) {
        super(context);
        initNewsListView(context);
    }

    public ColumnNewsListView(Context context, AttributeSet attrs) {
        super(context, attrs);
        initNewsListView(context);
    }

    public ColumnNewsListView(Context context, AttributeSet attrs,
                              int defStyle) {
        super(context, attrs, defStyle);
        initNewsListView(context);
    }


    public void setOnRefreshListener(OnRefreshLoadingMoreListener onRefreshLoadingMoreListener) {
        this.onRefreshLoadingMoreListener = onRefreshLoadingMoreListener;
    }

    public void initNewsListView(Context context) {
        initLoadMoreView(context);
        setOnScrollListener(this);// 设置滚动事件监听
    }

    private void initLoadMoreView(Context context) {
        // 加载更多view
        mFootView = LayoutInflater.from(context).inflate(R.layout.footer_layout, null);
        mLoadMoreView = mFootView.findViewById(R.id.load_more_view);
        mLoadMoreTextView = (TextView) mFootView.findViewById(R.id.load_more_tv);
        mLoadingView = mFootView.findViewById(R.id.loading_layout);
        // 加载更多事件
        mLoadMoreTextView.setOnClickListener(this);

        // Added as not selectable (third argument false) with null data; as a footer it counts
        // toward totalItemCount in onScroll.
        addFooterView(mFootView, null, false);
    }

    public void onLoadMoreComplete(int resultTag) {
        if (resultTag == NORMAL) {
            updateLoadMoreViewState(DListViewLoadingMore.LV_NORMAL);
        } else if (resultTag == LOADING) {
            updateLoadMoreViewState(DListViewLoadingMore.LV_LOADING);
        } else if (resultTag == OVER) {
            updateLoadMoreViewState(DListViewLoadingMore.LV_OVER);
        }
    }

    private void updateLoadMoreViewState(DListViewLoadingMore state) {
        switch (state) {
            case LV_NORMAL:
                mLoadingView.setVisibility(View.GONE);
                mLoadMoreView.setVisibility(View.VISIBLE);
                mLoadMoreTextView.setVisibility(View.VISIBLE);
                mLoadMoreTextView.setText("查看更多");
                break;
            case LV_LOADING:
                mLoadingView.setVisibility(View.VISIBLE);
                mLoadMoreTextView.setVisibility(View.GONE);
                break;
            case LV_OVER:
                mLoadingView.setVisibility(View.GONE);
                // OVER also hides mLoadMoreView, and LV_NORMAL shows it again.
                mLoadMoreView.setVisibility(View.GONE);
                mLoadMoreTextView.setVisibility(View.GONE);
                break;

            default:
                break;

        }

        // Stored after the views change, including for states set through onLoadMoreComplete, so
        // the guards in onScroll and onClick see the state that is currently displayed.
        loadingMoreState = state;
    }

    @Override
    public void onScrollStateChanged(AbsListView view, int scrollState) {
    }

    @Override
    public void onScroll(AbsListView view, int firstVisibleItem,
                         int visibleItemCount, int totalItemCount) {

        mFirstItemIndex = firstVisibleItem;

        // The footer is one of the items, so a list holding only the footer has totalItemCount 1
        // and does not trigger. With 10 rows plus the footer (11 items), first visible 4 and 7
        // visible give 4 + 7 = 11, which starts a load.
        if (firstVisibleItem + visibleItemCount == totalItemCount
                && totalItemCount > 1 // 防止刚刚初始化的时候
                && onRefreshLoadingMoreListener != null) {
            //当上拉加载更多view显示最后一条的时候
            if (loadingMoreState == DListViewLoadingMore.LV_NORMAL) {
                // The state is switched before the callback so that the next onScroll during the
                // same fling finds LV_LOADING and does nothing.
                updateLoadMoreViewState(DListViewLoadingMore.LV_LOADING);

                onRefreshLoadingMoreListener.onLoadMore();
            }
        }


    }

    @Override
    public void onClick(View v) {
        // Only the footer text view has this listener, and that view is hidden in the loading and
        // over states.
        if (onRefreshLoadingMoreListener != null) {
            if (loadingMoreState == DListViewLoadingMore.LV_NORMAL) {
                updateLoadMoreViewState(DListViewLoadingMore.LV_LOADING);

                onRefreshLoadingMoreListener.onClickLoadMore();
            }
        }
    }


    /**
     * onLoadMore comes from scrolling and onClickLoadMore from a tap; after either, the footer
     * stays in the loading state until the host calls onLoadMoreComplete.
     */
    public static interface OnRefreshLoadingMoreListener {
        /**
         * 点击加载更多
         */
        public void onClickLoadMore();

        /**
         * 滑动加载更多
         */
        public void onLoadMore();
    }

    private enum DListViewLoadingMore {
        LV_NORMAL,  // 普通模式
        LV_LOADING, // 加载中
        LV_OVER     // 搜索完后，不可以继续搜索了
    }
}
