package com.lanneria.athit.ui.widget;

import android.content.Context;
import android.util.AttributeSet;

/**
 * The search screen's list: a NewsListView (load-more footer) with its own listener name.
 */
public class SearchListView extends NewsListView {

    public SearchListView(Context context) {
        super(context);
    }

    public SearchListView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public interface OnRefreshLoadingMoreListener extends NewsListView.OnRefreshLoadingMoreListener {
    }
}
