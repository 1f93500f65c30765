/*
 * ListView with a load-more footer whose look follows three states: normal, loading and over.
 * Scrolling to the bottom, or tapping the footer, moves the state to loading and asks the
 * OnRefreshLoadingMoreListener for more, but only when the current state is over. The caller
 * reports results back through onLoadMoreComplete.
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

public class NewsListView extends ListView implements View.OnClickListener,AbsListView.OnScrollListener{
	
	private int mHeadViewWidth;
	private int mHeadViewHeight;
	
	private int mFirstItemIndex = -1;
	View mLoadMoreView;
	View mFootView;
	private TextView mLoadMoreTextView;
	private View mLoadingView;
	/**
	 * These are the integer codes accepted by onLoadMoreComplete: 0 for normal, 1 for loading and
	 * 2 for over.
	 */
	static int NORMAL 	= 0;
	static int LOADING 	= 1;
	static int OVER 	= 2;
	private	Context			context;

	/**
	 * The state starts as LV_NORMAL, so no load-more request fires until the caller first reports
	 * OVER.
	 */
	private DListViewLoadingMore loadingMoreState = DListViewLoadingMore.LV_NORMAL;

	private OnRefreshLoadingMoreListener onRefreshLoadingMoreListener;
	public void setOnRefreshListener(OnRefreshLoadingMoreListener l) {
		onRefreshLoadingMoreListener = l;
	}
	
	public NewsListView(Context context, AttributeSet attrs, int defStyle)
	{
		super(context, attrs, defStyle);
		initNewsListView(context);
	}
	
	public NewsListView(Context context)
	{
		super(context);
		initNewsListView(context);
		
	}
	
	public NewsListView(Context context,AttributeSet attrs)
	{
		super(context,attrs);
		initNewsListView(context);	
	}
	
	public void initNewsListView(Context context)
	{
		this.setOnScrollListener(new OnScrollListener() {
			
			@Override
			public void onScrollStateChanged(AbsListView view, int scrollState) {
				if (scrollState == OnScrollListener.SCROLL_STATE_IDLE) {
					mFirstItem = view.getFirstVisiblePosition();
					mFirstItemTop = view.getChildAt(0).getTop();
				}
			}
			
			@Override
			public void onScroll(AbsListView view, int firstVisibleItem,
					int visibleItemCount, int totalItemCount) {
				
			}
		});
		
		initLoadMoreView(context);
		this.setOnScrollListener(this);
	}
	
	/**
	 * The footer becomes the last list item, so totalItemCount in onScroll includes it.
	 */
	private void initLoadMoreView(Context context) {
		mFootView  = LayoutInflater.from(context).inflate(R.layout.footer_layout, null);
		mLoadMoreView = mFootView.findViewById(R.id.load_more_view);
		mLoadMoreTextView = (TextView)mFootView.findViewById(R.id.load_more_tv);
		mLoadingView = mFootView.findViewById(R.id.loading_layout);
		mLoadMoreView.setOnClickListener(this);
		addFooterView(mFootView);
	}
	
	/**
	 * 底部加载更多、点击加载更多
	 * @param state
	 */
	public void onLoadMoreComplete(int state) {
		if (state == NORMAL) {
			updateLoadMoreViewState(DListViewLoadingMore.LV_NORMAL);
		} else if (state == LOADING) {
			updateLoadMoreViewState(DListViewLoadingMore.LV_LOADING);
		} else if (state == OVER) {
			updateLoadMoreViewState(DListViewLoadingMore.LV_OVER);
		}
	}
	
	/** 更新底部FooterView显示 */
	private void updateLoadMoreViewState(DListViewLoadingMore state) {
		// When the footer views are missing, this returns before the state is recorded, so
		// loadingMoreState keeps its old value.
		if (mLoadMoreView == null || mLoadingView == null || mLoadMoreTextView == null) {
			return;
		}
		
		switch (state) {
		
			// LV_NORMAL shows an empty text and hides the spinner but leaves mLoadMoreView's own
			// visibility alone, so after LV_OVER the container stays hidden until LV_LOADING shows
			// it again.
			case LV_NORMAL:
				mLoadingView.setVisibility(View.GONE);
				mLoadMoreTextView.setVisibility(View.VISIBLE);
				mLoadMoreTextView.setText("");
				break;
			case LV_LOADING:
				mLoadMoreView.setVisibility(View.VISIBLE);
				mLoadMoreTextView.setVisibility(View.GONE);
				mLoadingView.setVisibility(View.VISIBLE);
				break;
			case LV_OVER:
				mLoadingView.setVisibility(View.GONE);
				mLoadMoreView.setVisibility(View.GONE);
				mLoadMoreTextView.setVisibility(View.GONE);
				break;
			default:
				break;
		}
		loadingMoreState = state;
	}
	
	private int mFirstItem = 0;
	private int mFirstItemTop = 0;
	
	public interface OnRefreshLoadingMoreListener {
		public void onLoadMore();
		public void onClickLoadMore();
	}
	
	private enum DListViewLoadingMore {LV_NORMAL,LV_LOADING,LV_OVER};
	
	private boolean isLTRD = true;
	
	@Override
	public void onScrollStateChanged(AbsListView view, int scrollState) {

	}

	@Override
	public void onScroll(AbsListView view, int firstVisibleItem,
			int visibleItemCount, int totalItemCount) {
		// This is true when the last item, the footer included, is on screen; for example, first 8
		// plus visible 5 equals total 13. The totalItemCount > 1 check skips a list that holds
		// only the footer.
		if (firstVisibleItem + visibleItemCount == totalItemCount && totalItemCount > 1) {
			if (onRefreshLoadingMoreListener != null && loadingMoreState == DListViewLoadingMore.LV_OVER) {
				// Switching to LV_LOADING before calling the listener stops later scroll events
				// from firing onLoadMore again until the caller reports OVER.
				updateLoadMoreViewState(DListViewLoadingMore.LV_LOADING);
				onRefreshLoadingMoreListener.onLoadMore();
			}
		}
	}

	@Override
	public void onClick(View v) {
		// This uses the same gate as onScroll but calls onClickLoadMore, so the listener can tell
		// a tap from a scroll.
		if (onRefreshLoadingMoreListener != null && loadingMoreState == DListViewLoadingMore.LV_OVER) {
			updateLoadMoreViewState(DListViewLoadingMore.LV_LOADING);
			onRefreshLoadingMoreListener.onClickLoadMore();
		}
	}
}
