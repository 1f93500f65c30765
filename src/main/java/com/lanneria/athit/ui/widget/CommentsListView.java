/*
 * A ListView that measures the full height of its content instead of a scrolling window onto it.
 */
package com.lanneria.athit.ui.widget;

import android.content.Context;
import android.util.AttributeSet;
import android.view.ViewGroup;
import android.widget.ListView;

/**
 * 评论对应的listView
 */
public class CommentsListView extends ListView {

	private ViewGroup.LayoutParams params;
	private int old_count = 0;
	
	public CommentsListView(Context context) {
		super(context);
	}
	
	public CommentsListView(Context context, AttributeSet attrs) {
		super(context, attrs);
	}
	public CommentsListView(Context context, AttributeSet attrs, int defStyle) {
		super(context, attrs, defStyle);
	}
	

	@Override
	protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
	    // 不限制高度，显示全部条目
	    heightMeasureSpec = MeasureSpec.makeMeasureSpec(Integer.MAX_VALUE >> 2, MeasureSpec.AT_MOST);
	    super.onMeasure(widthMeasureSpec, heightMeasureSpec);
	}
	
}
