/*
 * Shows the subscribed items in an editable ListView. onCreate prepares the window and helpers,
 * binds the views with ButterKnife, wraps the subscribe list from the AppConfig singleton in an
 * AppListAdapter and shows a loading dialog. onResume then starts an AppSubEditLoader on a new
 * thread. Item clicks go to AppSubEditTask and the back icon to BackClickListener, and each of
 * these is built with this activity as its argument.
 */
package com.lanneria.athit.ui;

import android.annotation.TargetApi;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.view.Window;
import android.view.WindowManager;
import android.widget.AdapterView;
import android.widget.ListView;
import android.widget.TextView;

import butterknife.ButterKnife;
import butterknife.InjectView;

import com.lanneria.athit.R;
import com.lanneria.athit.data.ApiClient;
import com.lanneria.athit.data.config.AppConfig;
import com.lanneria.athit.ui.adapter.AppListAdapter;
import com.lanneria.athit.ui.widget.IconFontTextView;
import com.lanneria.athit.ui.widget.LoadingHelper;
import com.lanneria.athit.ui.widget.ToastHelper;
import com.lanneria.athit.util.StatusBarHelper;

import java.util.ArrayList;

public class AppSubEditActivity extends BaseActivity {

    @InjectView(R.id.subs_title)
    TextView subs_title;

    @InjectView(R.id.class_layout_back)
    IconFontTextView back;

    @InjectView(R.id.class_layout_content)
    ListView appListView;

    ToastHelper toastHelper;

    ApiClient statsHelper;

    LoadingHelper loadingDialog;

    /**
     * Read from the AppConfig singleton when the activity object is constructed, before onCreate
     * runs, and handed to the adapter in onCreate.
     */
    ArrayList subscribeList = AppConfig.getInstance().getSubscribeList();

    AppListAdapter appAdapter;

    /**
     * Sets or clears only the translucent-status bit, leaving every other window flag as it was:
     * OR adds the bit and AND with its complement removes it. Any exception is printed and
     * swallowed.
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

    private AdapterView.OnItemClickListener itemClickListener = new AppSubEditTask(this);

    Handler handler = new AppSubEditHandler(this);

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        statsHelper = new ApiClient(this);
        toastHelper = new ToastHelper(this);
        setContentView(R.layout.app_edit_layout);
        // FLAG_TRANSLUCENT_STATUS exists from KitKat on, so older releases skip this call.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.KITKAT) {
            setTranslucentStatus(true);
        }
        StatusBarHelper tintManager = new StatusBarHelper(this);
        tintManager.setTintEnabled(true);
        tintManager.setTintDrawable(getResources().getDrawable(R.drawable.status_background));
        // Must follow setContentView, because the injector looks the views up in the inflated
        // layout. appListView and back stay null until this line runs.
        ButterKnife.inject(this);

        appAdapter = new AppListAdapter(subscribeList, this);
        appListView.setAdapter(appAdapter);
        appListView.setOnItemClickListener(itemClickListener);
        back.setOnClickListener(new BackClickListener(this));
        loadingDialog = new LoadingHelper(this);
        loadingDialog.show();
    }

    @Override
    protected void onResume() {
        super.onResume();
        // A new loader thread starts on every resume, so each return to this screen starts another
        // load.
        Thread thread = new Thread(new AppSubEditLoader(this));
        thread.start();
    }

}
