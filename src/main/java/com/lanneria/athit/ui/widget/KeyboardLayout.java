/*
 * Turns changes in this layout's own height into keyboard-state callbacks. onSizeChanged compares
 * the new height with the old one and gives the single registered listener the show constant for
 * any drop and the hide constant for any rise.
 */
package com.lanneria.athit.ui.widget;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.RelativeLayout;

/**
 * Reports the soft keyboard through its own height changes: the layout shrinks when the keyboard
 * shows (KEYBOARD_STATE_SHOW) and grows back when it hides (KEYBOARD_STATE_HIDE).
 */
public class KeyboardLayout extends RelativeLayout {

    public static final int KEYBOARD_STATE_SHOW = -3;
    public static final int KEYBOARD_STATE_HIDE = -2;

    private onKybdsChangeListener mListener;

    public KeyboardLayout(Context context) {
        super(context);
    }

    public KeyboardLayout(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public KeyboardLayout(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
    }

    public void setOnkbdStateListener(onKybdsChangeListener listener) {
        mListener = listener;
    }

    @Override
    protected void onSizeChanged(int w, int h, int oldw, int oldh) {
        super.onSizeChanged(w, h, oldw, oldh);
        // The first layout reports oldh as 0, and width-only changes keep h equal, so neither
        // reaches the listener; with no listener set, nothing happens.
        if (mListener == null || oldh == 0 || h == oldh) return;
        mListener.onKeyBoardStateChange(h < oldh ? KEYBOARD_STATE_SHOW : KEYBOARD_STATE_HIDE);
    }

    public interface onKybdsChangeListener {
        void onKeyBoardStateChange(int state);
    }
}
