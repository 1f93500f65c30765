/*
 * Shows the pictures on external storage in a three-column grid from which the user picks images.
 * loadAllPictures starts LoadAllPicTask on a background thread behind a loading indicator, and
 * that task and AllPicHandler both receive this activity. Confirm passes the adapter's selection
 * to PublishActivity's static addImages and reopens that screen. Close opens the folder screen
 * with selectedPaths.
 */
package com.lanneria.athit.ui;

import android.annotation.TargetApi;
import android.content.Intent;
import android.os.Build;
import android.os.Bundle;
import android.os.Environment;
import android.os.Handler;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.widget.GridView;

import com.lanneria.athit.R;
import com.lanneria.athit.ui.adapter.AllPicAdapter;
import com.lanneria.athit.ui.widget.IconFontTextView;
import com.lanneria.athit.ui.widget.LoadingHelper;
import com.lanneria.athit.ui.widget.ToastHelper;
import com.lanneria.athit.util.ScrollHelper;
import com.lanneria.athit.util.StatusBarHelper;

import java.util.ArrayList;
import java.util.List;

public class PublishShowAllPicActivity extends BaseActivity implements View.OnClickListener {
    GridView gridView;
    private IconFontTextView closeButton, confirmButton;
    /**
     * Passed to the folder screen as all_pic_list through an ArrayList<String> cast, so it must
     * hold String paths.
     */
    List selectedPaths = new ArrayList();
    List folders = new ArrayList();
    LoadingHelper loadingHelper;
    AllPicAdapter adapter;
    Handler handler = new AllPicHandler(this);
    private ToastHelper messageHelper;
    private ScrollHelper screenHelper = new ScrollHelper();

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

    /**
     * When external storage is not mounted, only a toast is shown and no loading starts.
     */
    private void loadAllPictures() {
        if (!Environment.getExternalStorageState().equals(android.os.Environment.MEDIA_MOUNTED)) {
            messageHelper.showToast(this, messageHelper, "暂无外部存储", 0);
        } else {
            loadingHelper = new LoadingHelper(this);
            loadingHelper.show();
            Thread thread = new Thread(new LoadAllPicTask(this));
            thread.start();
        }
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.publish_show_all_pic);
        messageHelper = new ToastHelper(this);
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.KITKAT) {
            setTranslucentStatus(true);
        }
        StatusBarHelper statusBarHelper = new StatusBarHelper(this);
        statusBarHelper.setStatusBarTintEnabled(true);
        statusBarHelper.setStatusBarTintDrawable(getResources().getDrawable(R.drawable.status_background));
        gridView = (GridView) findViewById(R.id.publish_all_gridview);
        closeButton = (IconFontTextView) findViewById(R.id.publish_all_close_btn);
        confirmButton = (IconFontTextView) findViewById(R.id.publish_all_confirm_btn);
        closeButton.setOnClickListener(this);
        confirmButton.setOnClickListener(this);
        // The column width is the screen width less 10 dp of padding, split into three. For
        // example, 1080 px at density 3 gives (1080 - 30) / 3 = 350 px.
        int padding = (int) (10 * getResources().getDisplayMetrics().density);
        int columnWidth = (screenHelper.getScreenWidth(this) - padding) / 3;
        gridView.setColumnWidth(columnWidth);
        loadAllPictures();
    }


    @Override
    public void onClick(View view) {
        switch (view.getId()) {
            case R.id.publish_all_confirm_btn:
                if (adapter != null) {
                    PublishActivity.addImages(adapter.getSelectedImages());
                }
                Intent intent = new Intent();
                intent.setClass(this, PublishActivity.class);
                startActivity(intent);
                finish();
                break;
            case R.id.publish_all_close_btn:
                intent = new Intent();
                intent.putStringArrayListExtra("all_pic_list", (ArrayList<String>) selectedPaths);
                intent.setClass(this, PublishShowAllPicFolderActivity.class);
                startActivity(intent);
                finish();
        }
    }
}
