/*
 * Shows one column as a header above a paged list of its news. The header holds the column's name,
 * description, cover image, subscriber count and a subscribe button. onCreate reads the column id
 * and name from the launching intent, prepares the window, binds the views and calls initHeader,
 * which inflates the header, starts ColumnInfoLoader and ColumnHeaderLoader on separate threads
 * and wires the list. Paging compares currentPage with totalPages in the LoadMoreListener
 * callbacks, and each further page is loaded by ColumnNewsLoader on its own thread. Tapping the
 * title posts a refresh event and closes the screen; tapping subscribe runs ColumnSubscribeTask.
 */
package com.lanneria.athit.ui;

import android.annotation.TargetApi;
import android.content.Intent;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.view.LayoutInflater;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import butterknife.ButterKnife;
import butterknife.InjectView;

import com.lanneria.athit.R;
import com.lanneria.athit.event.model.Event;
import com.lanneria.athit.event.bus.EventBus;
import com.lanneria.athit.data.ApiClient;
import com.lanneria.athit.data.cache.ColumnCache;
import com.lanneria.athit.ui.adapter.ColumnNewsAdapter;
import com.lanneria.athit.ui.widget.ColumnNewsListView;
import com.lanneria.athit.ui.widget.LoadMoreListener;
import com.lanneria.athit.ui.widget.ToastHelper;
import com.lanneria.athit.util.StatusBarHelper;

import java.util.ArrayList;

/**
 * App分类内容页面
 */
public class ColumnActivity extends BaseActivity implements View.OnClickListener, LoadMoreListener {

    @InjectView(R.id.column_title)
    RelativeLayout column_title;

    @InjectView(R.id.news_listView)
    ColumnNewsListView newsListView;

    RelativeLayout columnLayout;

    View headerView;

    TextView columnNameView;

    TextView columnDescView;

    TextView columnSubsCount;

    TextView subscribeTips;

    LinearLayout subscribeBtn;

    ImageView columnImg;

    ImageView subscribeImg;

    ColumnNewsAdapter newsAdapter;

    ArrayList newsList = new ArrayList<>();

    ToastHelper toastHelper;

    ApiClient statsHelper;

    boolean isLoading = false;

    private void initHeader() {
        headerView = LayoutInflater.from(this).inflate(R.layout.column_header, null);
        columnLayout = (RelativeLayout) headerView.findViewById(R.id.column_layout);
        columnNameView = (TextView) headerView.findViewById(R.id.column_name);
        columnDescView = (TextView) headerView.findViewById(R.id.column_description);
        columnSubsCount = (TextView) headerView.findViewById(R.id.column_subs_count);
        subscribeBtn = (LinearLayout) headerView.findViewById(R.id.subscribe_btn);
        subscribeImg = (ImageView) headerView.findViewById(R.id.subscribe_img);
        columnImg = (ImageView) headerView.findViewById(R.id.column_img);
        subscribeTips = (TextView) headerView.findViewById(R.id.subscribe_tips);

        subscribeBtn.setOnClickListener(this);
        // The listener is set, but the button starts unclickable, so taps do nothing until
        // setClickable(true) is called.
        subscribeBtn.setClickable(false);
        // Both loaders run at the same time on their own threads, so the order in which they
        // finish is not fixed.
        Thread task = new Thread(new ColumnInfoLoader(this));
        task.start();
        Thread thread = new Thread(new ColumnHeaderLoader(this));
        thread.start();
        newsListView.setLoadState(1);

        newsAdapter = new ColumnNewsAdapter(newsList, this);
        newsListView.setAdapter(newsAdapter);
        newsListView.setOnRefreshListener(this);
        // The header is added as non-selectable. It takes list position 0, so the positions passed
        // to the item click listener count the header.
        newsListView.addHeaderView(headerView, null, false);
        column_title.setOnClickListener(this);

        newsListView.setOnItemClickListener(new ColumnItemClickListener(this));
    }

    int subscribeIdExtra;

    String subscribeName;

    ColumnCache columnCache;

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

    String loadState;
    String columnDescription;
    String columnCover;
    String columnTitle;
    String columnName;

    Handler handler = new ColumnHandler(this);

    int pageSize;

    int offset = 0;

    int totalPages;

    int currentPage;

    /**
     * Loads the next page only while currentPage < totalPages. With currentPage 2 and totalPages
     * 3, it moves to page 3 and starts ColumnNewsLoader; the next call finds 3 == 3 and sets load
     * state 2 instead.
     */
    @Override
    public void onLoadMore() {
        if (currentPage < totalPages) {
            currentPage++;
            Thread task = new Thread(new ColumnNewsLoader(this));
            task.start();
        } else {
            newsListView.setLoadState(2);
        }
    }

    String columnDesc;

    /**
     * Same paging step as onLoadMore, but when no page is left it also shows a last-page toast.
     */
    @Override
    public void onNoMoreData() {
        if (currentPage < totalPages) {
            currentPage++;
            Thread task = new Thread(new ColumnNewsLoader(this));
            task.start();
        } else {
            newsListView.setLoadState(2);
            toastHelper.show(this, toastHelper, "已经是最后一页了", 0);
        }
    }

    @Override
    public void onClick(View view) {
        switch (view.getId()) {
            case R.id.column_title:
                EventBus.getInstance().post(new Event("subscribe_trigger_refresh"));
                finish();
                break;
            case R.id.subscribe_btn:
                // Each tap starts a new thread, so repeated taps run ColumnSubscribeTask more than
                // once.
                Thread thread = new Thread(new ColumnSubscribeTask(this));
                thread.start();
                break;
        }

    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        statsHelper = new ApiClient(this);
        toastHelper = new ToastHelper(this);
        Intent intent = getIntent();
        // Falls back to 1 when the intent has no "subscribe_id"; columnName is null if
        // "subscribe_name" is missing.
        subscribeIdExtra = intent.getIntExtra("subscribe_id", 1);
        columnName = intent.getStringExtra("subscribe_name");
        setContentView(R.layout.activity_column_layout);
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.KITKAT) {
            setTranslucentStatus(true);
        }
        StatusBarHelper tintManager = new StatusBarHelper(this);
        tintManager.setTintEnabled(true);
        tintManager.setTintDrawable(getResources().getDrawable(R.drawable.status_background));
        // The views must be injected before initHeader, which uses newsListView and column_title.
        ButterKnife.inject(this);
        initHeader();
    }
}
