/*
 * Passes pointer coordinates straight through from the wrapped MotionEvent's getX and getY for the
 * given pointer index.
 */
package com.lanneria.athit.util;

import android.view.MotionEvent;

public class MotionEventWrapper extends MotionEventBase {

    protected MotionEventWrapper(MotionEvent event) {
        super(event);
    }

    @Override
    public float getX(int pointerIndex) {
        return event.getX(pointerIndex);
    }

    @Override
    public float getY(int pointerIndex) {
        return event.getY(pointerIndex);
    }
}
