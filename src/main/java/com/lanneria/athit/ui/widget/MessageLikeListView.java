/*
 * A ListView whose measured height covers all of its rows, rather than being limited to the height
 * offered by its parent.
 */
package com.lanneria.athit.ui.widget;

import android.content.Context;
import android.util.AttributeSet;
import android.view.View;
import android.widget.ListView;

public class MessageLikeListView extends ListView {
    public MessageLikeListView(Context context) {
        super(context);
    }

    public MessageLikeListView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public MessageLikeListView(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
    }

    // Measure with the largest height so every row is laid out
    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        // Integer.MAX_VALUE >> 2 fits within the size bits of a MeasureSpec. With AT_MOST,
        // ListView sums its rows' heights up to that bound.
        int expandSpec = View.MeasureSpec.makeMeasureSpec(
                Integer.MAX_VALUE >> 2, View.MeasureSpec.AT_MOST);
        super.onMeasure(widthMeasureSpec, expandSpec);
    }


}
