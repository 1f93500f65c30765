/*
 * Base activity that adds swipe-back behaviour through SwipeBackActivityHelper and, by default, a
 * translucent tinted status bar. onCreate builds the helper and calls its create hook, and
 * onPostCreate calls its post-create hook. The SwipeBackActivityBase methods forward to the
 * helper's SwipeBackLayout. Subclasses override applyImmerseBar and applyImmerseColor to turn off
 * or recolour the status bar tint.
 */
package com.lanneria.athit.ui.activity;

import android.annotation.TargetApi;
import android.os.Bundle;
import android.support.v7.app.ActionBarActivity;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;

import com.lanneria.athit.R;
import com.lanneria.athit.lib.SwipeLayoutLib.SwipeBackLayout;
import com.lanneria.athit.lib.SwipeLayoutLib.app.SwipeBackActivityBase;
import com.lanneria.athit.lib.SwipeLayoutLib.app.SwipeBackActivityHelper;
import com.lanneria.athit.util.StatusBarHelper;

public class SwipeBackActionbarActivity extends ActionBarActivity implements SwipeBackActivityBase {
    /**
     * Null until onCreate runs; findViewById checks for that before using it.
     */
    private SwipeBackActivityHelper mHelper;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        mHelper = new SwipeBackActivityHelper(this);
        mHelper.onActivityCreate();
        // The KITKAT check guards setTranslucentStatus, whose flag needs API 19, while the tint
        // helper is set up on every version.
        if (applyImmerseBar()) {
          /*for immerse bar */
          if (android.os.Build.VERSION.SDK_INT >= android.os.Build.VERSION_CODES.KITKAT) {
            setTranslucentStatus(true);
          }
          StatusBarHelper helper = new StatusBarHelper(this);
          helper.setStatusBarTintEnabled(true);
          helper.setStatusBarTintColor(applyImmerseColor());
        }
    }

    /**
     * Hook: returning false skips translucency and tinting in onCreate.
     */
    protected boolean applyImmerseBar() {
      return true;
    }

    /**
     * Hook for the tint colour, read only when applyImmerseBar returns true.
     */
    protected int applyImmerseColor() {
      return getResources().getColor(R.color.primary_blue);
    }

    @Override
    protected void onPostCreate(Bundle savedInstanceState) {
        super.onPostCreate(savedInstanceState);
        mHelper.onPostCreate();
    }

    @Override
    public View findViewById(int id) {
        // If the normal lookup finds nothing and the helper exists, the helper's own findViewById
        // is asked instead.
        View v = super.findViewById(id);
        if (v == null && mHelper != null)
            return mHelper.findViewById(id);
        return v;
    }

    @Override
    public SwipeBackLayout getSwipeBackLayout() {
        return mHelper.getSwipeBackLayout();
    }

    @Override
    public void setSwipeBackEnable(boolean enable) {
        getSwipeBackLayout().setEnableGesture(enable);
    }

    @Override
    public void scrollToFinishActivity() {
        getSwipeBackLayout().scrollToFinishActivity();
    }

    /**
     *
     * 使状态栏透明
     * <p/>
     */
    @TargetApi(19)
    public void setTranslucentStatus(boolean on) {
        // Sets or clears FLAG_TRANSLUCENT_STATUS on the window attributes and writes them back;
        // failures are only printed.
        try {
            Window win = getWindow();
            WindowManager.LayoutParams winParams = win.getAttributes();
            final int bits = WindowManager.LayoutParams.FLAG_TRANSLUCENT_STATUS;
            if (on) {
                winParams.flags |= bits;
            } else {
                winParams.flags &= ~bits;
            }
            win.setAttributes(winParams);
        }catch(Exception e) {
           e.printStackTrace();
        }
    }
}
