/*
 * Displays an integer with a roll-up effect: the text changes at once, then the view slides up
 * into place.
 */
package com.lanneria.athit.ui.widget;

import android.content.Context;
import android.util.AttributeSet;
import android.view.animation.Animation;
import android.view.animation.TranslateAnimation;
import android.widget.TextView;

/**
 * TextView that shows a new value by rolling it up from below.
 */
public class RollUpDownTextView extends TextView {

    public RollUpDownTextView(Context context) {
        super(context);
    }

    public RollUpDownTextView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public RollUpDownTextView(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
    }

    public void rollWithAnimation(int value) {
        setText(String.valueOf(value));
        // Y starts one full view height below (1f relative to self) and ends at 0 over 500 ms
        // while X stays put, so a view 40 px tall travels up 40 px.
        Animation up = new TranslateAnimation(Animation.RELATIVE_TO_SELF, 0, Animation.RELATIVE_TO_SELF, 0,
                Animation.RELATIVE_TO_SELF, 1f, Animation.RELATIVE_TO_SELF, 0);
        up.setDuration(500);
        startAnimation(up);
    }
}
