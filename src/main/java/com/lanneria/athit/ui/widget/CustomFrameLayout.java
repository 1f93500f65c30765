/*
 * A FrameLayout that stops intercepting touches once a drag has moved more horizontally than
 * vertically, which leaves that gesture to its children.
 */
package com.lanneria.athit.ui.widget;

import android.content.Context;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.widget.FrameLayout;

public class CustomFrameLayout extends FrameLayout {

	/**
	 * Total absolute travel on each axis since the last ACTION_DOWN, plus the previous pointer
	 * position.
	 */
	private float xDistance, yDistance, xLast, yLast;
	
	public CustomFrameLayout(Context context) {
		super(context);
	}
	
	public CustomFrameLayout(Context context, AttributeSet attrs) {
		super(context, attrs);
	}

	public CustomFrameLayout(Context context, AttributeSet attrs, int defStyle) {
		super(context, attrs, defStyle);
	}

	public boolean onInterceptTouchEvent(MotionEvent ev) {
		switch (ev.getAction()) {  
        case MotionEvent.ACTION_DOWN:  
            xDistance = yDistance = 0f;  
            xLast = ev.getX();  
            yLast = ev.getY();  
            break;  
        case MotionEvent.ACTION_MOVE:  
            final float curX = ev.getX();  
            final float curY = ev.getY();  
            xDistance += Math.abs(curX - xLast);  
            yDistance += Math.abs(curY - yLast);  
            xLast = curX;  
            yLast = curY;  

            // Example: moves of (10, 3) then (8, 4) sum to x 18 and y 7, so interception is
            // refused. Otherwise the FrameLayout default decides.
            if (xDistance > yDistance) {  
                return false;  
            }   
	        break;
		}
		return super.onInterceptTouchEvent(ev);
	}
	
	
}
