/*
 * ListView that is measured tall enough to show every item rather than a scrolling window.
 */
package com.github.fenlaza.util;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.ListView;

/**
 * 用来完全展开子项的ListView
 * 
 */
public class NestedListView extends ListView {
	public NestedListView(Context context, AttributeSet attrs) {
		super(context, attrs);
	}

	public NestedListView(Context context) {
		super(context);
	}

	public NestedListView(Context context, AttributeSet attrs, int defStyle) {
		super(context, attrs, defStyle);
	}

	@Override
	public void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
		// A huge AT_MOST limit lets every row be measured; shifting by two keeps it inside the
		// spec's size bits.
		int expandSpec = MeasureSpec.makeMeasureSpec(
				Integer.MAX_VALUE >> 2, MeasureSpec.AT_MOST);
		super.onMeasure(widthMeasureSpec, expandSpec);
	}
}
