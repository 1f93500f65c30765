/*
 * Shows a list of picture paths, passed as pic_list, in a three-column grid backed by
 * PicItemAdapter. ButterKnife.inject binds close and confirm through the generated injector. The
 * close and confirm listeners can therefore be attached only after that call. Each listener
 * receives this activity.
 */
package com.lanneria.athit.ui;

import android.annotation.TargetApi;
import android.os.Build;
import android.os.Bundle;
import android.view.Window;
import android.view.WindowManager;
import android.widget.GridView;

import butterknife.ButterKnife;
import butterknife.InjectView;

import com.lanneria.athit.R;
import com.lanneria.athit.ui.adapter.PicItemAdapter;
import com.lanneria.athit.ui.widget.IconFontTextView;
import com.lanneria.athit.util.ScrollHelper;
import com.lanneria.athit.util.StatusBarHelper;

import java.util.List;

public class PublishShowItemPicActivity extends BaseActivity {
    @InjectView(R.id.close_btn)
    IconFontTextView close;
    @InjectView(R.id.confirm_btn)
    IconFontTextView confirm;
    private GridView gridView;
    PicItemAdapter adapter;
    private List picPaths;
    ScrollHelper screenHelper = new ScrollHelper();
    private int columnWidth;

    /**
     * Sets or clears the translucent status bar flag on the window. Any exception is printed and
     * ignored.
     */
    @TargetApi(Build.VERSION_CODES.KITKAT)
    public void setTranslucentStatus(boolean on) {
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
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.publish_picitem);
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.KITKAT) {
            setTranslucentStatus(true);
        }
        StatusBarHelper statusBarHelper = new StatusBarHelper(this);
        statusBarHelper.setStatusBarTintEnabled(true);
        statusBarHelper.setStatusBarTintDrawable(getResources().getDrawable(R.drawable.status_background));
        // Must follow setContentView, because the injector looks the views up in the inflated
        // layout and fails if they are missing.
        ButterKnife.inject(this);
        gridView = (GridView) findViewById(R.id.publish_item_gridview);
        int padding = (int) (10 * getResources().getDisplayMetrics().density);
        // Screen width less 10 dp, split into three. For example, 720 px at density 2 gives (720 -
        // 20) / 3 = 233 px after integer division.
        columnWidth = (screenHelper.getScreenWidth(PublishShowItemPicActivity.this) - padding) / 3;
        gridView.setColumnWidth(columnWidth);
        // The adapter also receives the grid itself along with the path list.
        picPaths = getIntent().getStringArrayListExtra("pic_list");
        adapter = new PicItemAdapter(PublishShowItemPicActivity.this, picPaths, gridView);
        gridView.setAdapter(adapter);
        close.setOnClickListener(new ItemCloseClickListener(this));
        confirm.setOnClickListener(new ItemConfirmClickListener(this));
    }

    @Override
    public void onBackPressed() {
        super.onBackPressed();
    }
}
