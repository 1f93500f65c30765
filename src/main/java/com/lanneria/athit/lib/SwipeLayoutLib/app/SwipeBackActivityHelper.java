package com.lanneria.athit.lib.SwipeLayoutLib.app;

import android.app.Activity;
import android.view.View;

import com.lanneria.athit.lib.SwipeLayoutLib.SwipeBackLayout;

/**
 * Gives an activity a SwipeBackLayout: create it in onCreate (onActivityCreate), wrap the content
 * in onPostCreate, once the content view exists.
 */
public class SwipeBackActivityHelper {

    private final Activity mActivity;
    private SwipeBackLayout mSwipeBackLayout;

    public SwipeBackActivityHelper(Activity activity) {
        mActivity = activity;
    }

    public void onActivityCreate() {
        mSwipeBackLayout = new SwipeBackLayout(mActivity);
    }

    public void onPostCreate() {
        mSwipeBackLayout.attachToActivity(mActivity);
    }

    public View findViewById(int id) {
        if (mSwipeBackLayout != null) {
            return mSwipeBackLayout.findViewById(id);
        }
        return null;
    }

    public SwipeBackLayout getSwipeBackLayout() {
        return mSwipeBackLayout;
    }
}
