package com.lanneria.athit.util;

import android.view.MotionEvent;

/**
 * Wraps a touch event; this base gives the first pointer's coordinates, subclasses give each
 * pointer's.
 */
public class MotionEventBase {

    protected MotionEvent event;

    protected MotionEventBase(MotionEvent event) {
        this.event = event;
    }

    public float getX(int pointerIndex) {
        return event.getX();
    }

    public float getY(int pointerIndex) {
        return event.getY();
    }
}
