/*
 * Makes the status bar translucent and tints it for activities that extend this class, primary
 * blue by default. onCreate applies the default right after super.onCreate. A subclass can call
 * setImmerseStateBar again with another colour; the argument is a resource id resolved through
 * getResources().getColor, not an ARGB value. On API levels below 19 nothing changes.
 */
package com.lanneria.athit.ui.activity;

import android.os.Build;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.support.v7.app.AppCompatActivity;
import android.view.Window;
import android.view.WindowManager;

import com.lanneria.athit.R;
import com.lanneria.athit.util.StatusBarHelper;

public class BaseAppCompatActivity extends AppCompatActivity {

    @Override
    protected void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setImmerseStateBar(R.color.primary_blue);
    }

    protected void setImmerseStateBar(int color){
        if (Build.VERSION.SDK_INT >= 19) {
            Window window = getWindow();
            WindowManager.LayoutParams winParams = window.getAttributes();
            final int bits = WindowManager.LayoutParams.FLAG_TRANSLUCENT_STATUS;
            winParams.flags |= bits;
            window.setAttributes(winParams);
            StatusBarHelper helper = new StatusBarHelper(this);
            helper.setStatusBarTintEnabled(true);
            helper.setStatusBarTintColor(getResources().getColor(color));
        }
    }
}
