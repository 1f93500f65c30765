/*
 * GridView that measures its height as tall as its content needs, so that every row shows when it
 * sits inside another scrolling container.
 */
package com.lanneria.athit.ui.widget;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.GridView;

/**
 * 自定义GridView，将其高度写到无限大
 */
public class MyGridView extends GridView{
	
	public MyGridView(Context context, AttributeSet attrs, int defStyle)
	{
		super(context, attrs, defStyle);
	}
	
	public MyGridView(Context context)
	{
		super(context);
		
	}
	
	public MyGridView(Context context,AttributeSet attrs)
	{
		super(context,attrs);
	}
	
    @Override  
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec)  
    {
        // Integer.MAX_VALUE >> 2 still fits in the size bits of a MeasureSpec, and with AT_MOST
        // the grid takes its full content height up to that bound.
        int expandSpec = MeasureSpec  
                .makeMeasureSpec(Integer.MAX_VALUE >> 2,  
                        MeasureSpec.AT_MOST);  
        super.onMeasure(widthMeasureSpec, expandSpec);  
  
    }  
}
