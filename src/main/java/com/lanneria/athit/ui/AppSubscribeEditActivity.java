/*
 * Lets the user edit subscriptions through two grids. The upper grid shows the cached grid items
 * from AppConfig, and the lower footer grid shows subscribedList, which starts empty. onCreate
 * prepares the window and helpers, then initViews finds the views by id, attaches adapters and
 * click listeners, shows a loading dialog and starts SubscribeDataLoader on a background thread.
 * The loader, the click listeners and the handler are each built with this activity as their
 * argument.
 */
package com.lanneria.athit.ui;

import android.annotation.TargetApi;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.view.KeyEvent;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.lanneria.athit.R;
import com.lanneria.athit.event.bus.EventBus;
import com.lanneria.athit.data.ApiClient;
import com.lanneria.athit.data.config.AppConfig;
import com.lanneria.athit.ui.adapter.SubscribeFooterAdapter;
import com.lanneria.athit.ui.adapter.SubscribeGridAdapter;
import com.lanneria.athit.ui.widget.LoadingHelper;
import com.lanneria.athit.ui.widget.MyGridView;
import com.lanneria.athit.ui.widget.ToastHelper;
import com.lanneria.athit.util.StatusBarHelper;
import com.lanneria.athit.util.SubscribeLoader;

import java.util.ArrayList;

/**
 * App分类编辑页面
 */
public class AppSubscribeEditActivity extends BaseActivity {

    LoadingHelper loadingDialog;

    ToastHelper toastHelper;

    ApiClient statsHelper;

    TextView tipsView;

    private RelativeLayout backLayout;

    SubscribeFooterAdapter footerAdapter;

    SubscribeGridAdapter subscribeGridAdapter;

    MyGridView subscribeGrid;

    MyGridView footerGrid;


    /**
     * Starts empty; initViews builds the footer adapter on this list.
     */
    ArrayList subscribedList = new ArrayList();

    private ArrayList pendingList = new ArrayList();

    EventBus eventBus = EventBus.getInstance();

    /**
     * Singleton fetched once at construction; its grid items feed the upper grid.
     */
    AppConfig subscribeCache = AppConfig.getInstance();

    LinearLayout dividerView;

    int subscribeCount;

    int footerCount;

    SubscribeLoader subscribeLoader;

    /**
     * Uses plain findViewById rather than injection, so it must run after setContentView, as
     * onCreate arranges. The data loader thread starts last, once both grids have their adapters
     * and listeners.
     */
    private void initViews() {
        loadingDialog = new LoadingHelper(this);
        loadingDialog.show();
        backLayout = (RelativeLayout) findViewById(R.id.app_subscribe_back);
        tipsView = (TextView) findViewById(R.id.subscribe_tips);
        backLayout.setOnClickListener(new SubscribeBackListener(this));
        dividerView = (LinearLayout) findViewById(R.id.divider);
        // INVISIBLE rather than GONE, so the divider keeps its space in the layout while hidden.
        dividerView.setVisibility(View.INVISIBLE);
        subscribeGrid = (MyGridView) findViewById(R.id.app_subscribe_activity_gridview);
        subscribeGridAdapter = new SubscribeGridAdapter(this, subscribeCache.getGridItems());
        subscribeGrid.setAdapter(subscribeGridAdapter);
        footerGrid = (MyGridView) findViewById(R.id.app_subscribe_activity_gridview_footer);
        footerAdapter = new SubscribeFooterAdapter(this, subscribedList);
        footerGrid.setAdapter(footerAdapter);
        subscribeGrid.setOnItemClickListener(new SubscribeGridItemListener(this));
        footerGrid.setOnItemClickListener(new SubscribeFooterItemListener(this));

        Thread thread = new Thread(new SubscribeDataLoader(this));
        thread.start();
    }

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

    Handler handler = new AppSubscribeEditHandler(this);

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // The layout must be set before initViews, or its findViewById calls would return null.
        setContentView(R.layout.app_subscribe_edit_activity_layout);
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.KITKAT) {
            setTranslucentStatus(true);
        }
        StatusBarHelper tintManager = new StatusBarHelper(this);
        tintManager.setTintEnabled(true);
        tintManager.setTintDrawable(getResources().getDrawable(R.drawable.status_background));
        statsHelper = new ApiClient(this);
        toastHelper = new ToastHelper(this);
        initViews();
        subscribeLoader = new SubscribeLoader(this);
    }


    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {

        // On the back key, finish() is called and the event is still passed to super; any other
        // key goes only to super.
        if ((keyCode == KeyEvent.KEYCODE_BACK)) { // 按下的如果是BACK
            finish();
        }

        return super.onKeyDown(keyCode, event);
    }
}
