/*
 * A ScrollView that intercepts touches only when its own logic and a gesture detector agree, and
 * the detector favors vertical scrolls. The constructor used for layout inflation also turns off
 * the fading edge.
 */
package com.lanneria.athit.ui.widget;

import android.content.Context;
import android.util.AttributeSet;
import android.view.GestureDetector;
import android.view.MotionEvent;
import android.widget.ScrollView;

public class CustomScrollView extends ScrollView
	
{
	private float xDistance;
	private float xLast;
	private float yDistance;
	private float yLast;
	/**
	 * Built in every constructor because onInterceptTouchEvent calls it without a null check.
	 */
	private GestureDetector mDetector;
	
	public CustomScrollView(Context context) {
		super(context);
		mDetector = new GestureDetector(context, new ScrollGestureListener());
		
	}
	
	public CustomScrollView(Context context, AttributeSet attrs) {
		super(context, attrs);		
		mDetector = new GestureDetector(context, new ScrollGestureListener());
        setFadingEdgeLength(0);
	}
	public CustomScrollView(Context context, AttributeSet attrs, int defStyle) {
		super(context, attrs, defStyle);
		mDetector = new GestureDetector(context, new ScrollGestureListener());
	}

	@Override
	public boolean onInterceptTouchEvent(MotionEvent ev) {
		// Because && short-circuits, the detector receives an event only when ScrollView already
		// wants to intercept it.
		return super.onInterceptTouchEvent(ev) && mDetector.onTouchEvent(ev);
	}
	
	 private class ScrollGestureListener extends GestureDetector.SimpleOnGestureListener {
	        @Override
	        public boolean onScroll(MotionEvent e1, MotionEvent e2, float distanceX,
	                float distanceY) {	        	
	            // For a scroll event the detector returns this value: distances (2, 10) give true,
	            // and (10, 2) give false.
	            return Math.abs(distanceY) > Math.abs(distanceX);
	        }
	    }
	
	

}
