package com.lanneria.athit.lib.SwipeLayoutLib.app;

import com.lanneria.athit.lib.SwipeLayoutLib.SwipeBackLayout;

/**
 * What a swipe-back activity offers its subclasses.
 */
public interface SwipeBackActivityBase {

    SwipeBackLayout getSwipeBackLayout();

    void setSwipeBackEnable(boolean enable);

    /** Slides the screen out and finishes the activity. */
    void scrollToFinishActivity();
}
