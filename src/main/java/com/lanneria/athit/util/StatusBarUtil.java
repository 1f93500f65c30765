/*
 * Tints the status bar on Android 4.4 and later, first darkening the given color toward black by
 * an alpha amount. From API 21 the window paints the bar itself. On API 19 and 20 the bar is made
 * translucent and a plain View of status-bar height in that color is added to the decor view, and
 * the content's root is set to fit system windows so it is not drawn under the bar. Older versions
 * are left unchanged.
 */
package com.lanneria.athit.util;

import android.app.Activity;
import android.content.Context;
import android.os.Build;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.widget.LinearLayout;

/**
 *  状态栏颜色设置
 */
public class StatusBarUtil {
    public static void setStatusBarColor2(Activity activity, int color) {
        // 112 darkens each channel by about 44%, so pure red 0xFFFF0000 becomes 0xFF8F0000.
        setStatusBarColorWithAlpha(activity, color, 112);
    }

    public static void setStatusBarColorWithAlpha(Activity activity, int color, int alpah) {
        if (Build.VERSION.SDK_INT >= 21) {
            // Both flags must be set this way for setStatusBarColor to take effect.
            activity.getWindow().addFlags(WindowManager.LayoutParams.FLAG_DRAWS_SYSTEM_BAR_BACKGROUNDS);
            activity.getWindow().clearFlags(WindowManager.LayoutParams.FLAG_TRANSLUCENT_STATUS);
            activity.getWindow().setStatusBarColor(blendColorWithAlpha(color, alpah));
        } else if (Build.VERSION.SDK_INT >= 19) {
            activity.getWindow().addFlags(WindowManager.LayoutParams.FLAG_TRANSLUCENT_STATUS);
            View statusBarView = createStatusBarView(activity, color, alpah);
            ViewGroup decorView = (ViewGroup) activity.getWindow().getDecorView();
            // Each call on these versions adds one more view to the decor view.
            decorView.addView(statusBarView);
            adjustContentPadding(activity);
        }
    }

    public static void setStatusBarFullColor(Activity activity, int color) {
        // Alpha 0 keeps every channel of the color unchanged.
        setStatusBarColorWithAlpha(activity, color, 0);
    }

    private static View createStatusBarView(Activity activity, int color, int alpha) {
        View viewStatusBar = new View(activity);
        LinearLayout.LayoutParams params = new LinearLayout.LayoutParams(
                ViewGroup.LayoutParams.MATCH_PARENT, getStatusBarHeight(activity));
        viewStatusBar.setLayoutParams(params);
        viewStatusBar.setBackgroundColor(blendColorWithAlpha(color, alpha));
        return viewStatusBar;
    }

    private static void adjustContentPadding(Activity activity) {
        // Must run after setContentView, since it reads the first child of the content frame;
        // fitsSystemWindows pads that child below the translucent bar.
        ViewGroup content = (ViewGroup) activity.findViewById(android.R.id.content);
        ViewGroup contentViewGroup = (ViewGroup) content.getChildAt(0);
        contentViewGroup.setFitsSystemWindows(true);
        contentViewGroup.setClipToPadding(true);
    }

    private static int getStatusBarHeight(Context context) {
        // The height comes from the platform dimen resource, looked up by name in the "android"
        // package.
        int resId = context.getResources().getIdentifier("status_bar_height", "dimen", "android");
        return context.getResources().getDimensionPixelSize(resId);
    }

    private static int blendColorWithAlpha(int color, int alpha) {
        // k is the share of each channel kept: alpha 0 keeps it whole and 255 turns it black.
        // Blue, green and red are scaled and rounded with +0.5, the input's alpha byte is dropped,
        // and the result is always opaque. With alpha 112, k ≈ 0.5608 and 255 × k + 0.5 ≈ 143.5,
        // truncated to 143 (0x8F).
        float k = 1f - (alpha / 255f);
        int b = (int)((color & 0xFF) * k + 0.5);
        int g = (int)(((color >> 8) & 0xFF) * k + 0.5);
        int r = (int)(((color >> 16) & 0xFF) * k + 0.5);
        return 0xff000000 | (r << 16) | (g << 8) | b;
    }
}
