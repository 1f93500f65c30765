/*
 * Shows a paged list of items loaded by LoadFavorsTask, with pull-to-refresh and a long-press
 * dialog. onCreate creates the API and toast helpers and calls initView. initView builds the
 * layout, starts the first load on a new thread, attaches FavorAdapter over favorItems and shows a
 * loading indicator. Further pages come through onLoadMore, which advances currentPage up to
 * maxPage and runs LoadMoreTask. A long press stores the row position in selectedPosition for the
 * cancel dialog.
 */
package com.lanneria.athit.ui;

import android.annotation.TargetApi;
import android.app.AlertDialog;
import android.os.Bundle;
import android.os.Handler;
import android.support.v4.widget.SwipeRefreshLayout;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.widget.AdapterView;
import android.widget.TextView;

import com.lanneria.athit.R;
import com.lanneria.athit.data.ApiClient;
import com.lanneria.athit.data.store.AppConfig;
import com.lanneria.athit.ui.widget.IconFontTextView;
import com.lanneria.athit.ui.widget.LoadingHelper;
import com.lanneria.athit.ui.widget.NewsListView;
import com.lanneria.athit.ui.widget.OnLoadMoreListener;
import com.lanneria.athit.ui.widget.ToastHelper;
import com.lanneria.athit.util.ScrollHelper;
import com.lanneria.athit.util.StatusBarHelper;
import com.yalantis.phoenix.PullToRefreshView;

import java.util.ArrayList;

public class FavorActivity extends BaseActivity implements View.OnTouchListener, AdapterView.OnItemLongClickListener, OnLoadMoreListener {
    /**
     * This same list object is handed to FavorAdapter in initView.
     */
    ArrayList favorItems = new ArrayList();
    FavorAdapter favorAdapter;
    SwipeRefreshLayout refreshLayout;
    private ScrollHelper scrollHelper = new ScrollHelper();
    /**
     * currentPage starts at 1 in initView. maxPage keeps its default of 0 until assigned, and
     * while it is not above currentPage, onLoadMore loads nothing.
     */
    int currentPage, maxPage;
    AppConfig favorManager = AppConfig.getInstance();
    NewsListView newsListView;
    LayoutInflater inflater;
    ToastHelper toastHelper;

    ApiClient apiClient;
    int totalCount, selectedPosition;
    AlertDialog cancelDialog;
    LoadingHelper loadingHelper;
    private IconFontTextView backButton;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        apiClient = new ApiClient(this);
        toastHelper = new ToastHelper(this);
        initView();
    }


    private void showCancelDialog() {
        // The dialog is shown first and its window content replaced afterwards, so the custom
        // layout goes into an already created window. Only the cancel button gets a listener here.
        cancelDialog = new AlertDialog.Builder(this).create();
        cancelDialog.show();
        Window window = cancelDialog.getWindow();
        window.setContentView(R.layout.favor_activity_cancel_dialog);
        TextView cancelBtn = (TextView) window.findViewById(R.id.cancel_btn);
        cancelBtn.setOnClickListener(new CancelClickListener(this));
    }

    @TargetApi(19)
    public void setStatusBarTranslucent(boolean on) {
        // Any failure while changing the flag is printed and ignored, which leaves the status bar
        // as it was.
        try {
            // 切换状态栏半透明标志
            Window window = getWindow();
            WindowManager.LayoutParams winParams = window.getAttributes();
            final int bits = WindowManager.LayoutParams.FLAG_TRANSLUCENT_STATUS;
            if (on) {
                winParams.flags |= bits;
            } else {
                winParams.flags &= ~bits;
            }
            window.setAttributes(winParams);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    public void initView() {
        currentPage = 1;

        inflater = LayoutInflater.from(this);
        // The layout is inflated by hand so its views can be looked up and wired before being
        // passed to setContentView.
        View view = inflater.inflate(R.layout.activity_favor, null);
        newsListView = (NewsListView) view.findViewById(R.id.favor_listView);//newsListView是FavorActivity中的ListView成员
        backButton = (IconFontTextView) view.findViewById(R.id.favor_back);

        refreshLayout = (SwipeRefreshLayout) view.findViewById(R.id.favorList_ptrLayout);
        refreshLayout.setOnRefreshListener(new RefreshListener(this));
        refreshLayout.setColorSchemeResources(android.R.color.holo_red_dark, android.R.color.holo_blue_dark,
                android.R.color.holo_orange_dark);
        newsListView.setOnTouchListener(this);
        setContentView(view);
        if (android.os.Build.VERSION.SDK_INT >= 19) {
            setStatusBarTranslucent(true);
        }
        StatusBarHelper statusBarHelper = new StatusBarHelper(this);
        statusBarHelper.setStatusBarTintEnabled(true);
        statusBarHelper.setStatusBarTintDrawable(getResources().getDrawable(R.drawable.status_background));

        backButton.setOnClickListener(new BackClickListener2(this));
        // The load thread is started before favorAdapter is created and attached a few lines
        // below.
        new Thread(new LoadFavorsTask(this)).start();
        favorAdapter = new FavorAdapter(this, favorItems);
        newsListView.setAdapter(favorAdapter);//新建一个listview渲染适配器
        newsListView.setOnItemClickListener(itemClickListener);//给newsListview设置点击监听器
        newsListView.setOnRefreshListener(this);//设置加载更多监听器
        newsListView.setOnItemLongClickListener(this);//给listview设置长按监听器
        //显示加载动画
        loadingHelper = new LoadingHelper(this);
        loadingHelper.show();
        // Footer state 2 is the same state onLoadMore sets once no pages remain.
        newsListView.setFooterState(2);

    }

    /**
     * Field initialisers run while the activity is constructed, so itemClickListener and handler
     * already exist when onCreate calls initView, even though they are declared below it.
     */
    public AdapterView.OnItemClickListener itemClickListener = new FavorItemClickListener(this);

    Handler handler = new FavorHandler(this);

    @Override
    public boolean onItemLongClick(AdapterView<?> parent, View view, int position, long id) {
        // Remembered for the cancel dialog. Returning true reports the long press as consumed.
        selectedPosition = position;//取出listItem到selectedPosition
        showCancelDialog();
        return true;
    }

    @Override
    public void onLoadMore() {
        // For example, with currentPage 1 and maxPage 3, the next two calls load pages 2 and 3;
        // later calls only reset the footer.
        if (currentPage < maxPage) {
            currentPage = currentPage + 1;
            new Thread(new LoadMoreTask(this)).start();
        } else {
            newsListView.setFooterState(2);
        }
    }

    @Override
    public void onRefreshEnd() {
    }

    @Override
    public boolean onTouch(View view, MotionEvent motionEvent) {
        // The refresh animation is stopped only while PullToRefreshView.a is true, followed by a
        // zero-distance scroll of the list. Returning false leaves the move event to the list's
        // own handling.
        if (motionEvent.getAction() == MotionEvent.ACTION_MOVE) {// 当监听到newListview滑动了，就结束它的刷新动画
            if (PullToRefreshView.a) {
                refreshLayout.setRefreshing(false);
                newsListView.smoothScrollBy(0, 0);
            }
        }
        return false;
    }
}
