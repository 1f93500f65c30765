/*
 * The main screen has a bottom FragmentTabHost with three tabs (read, application, personal) and a
 * title bar. The title bar holds two headings (unite and recommend) plus edit, search and add
 * buttons. onCreate creates prefs and the toaster first, then builds the views, checks the network
 * and stores the app version in UserSession. Clicking a heading highlights it and sends a
 * "trigger_viewPager_change_item" event with its position. The add button's action depends on
 * tabType, which TabChangeListener keeps in step with the selected tab. NewMessageListener,
 * attached for "has_new_message" and detached in onDestroy, updates the unread badge on the
 * personal tab. The back key exits only when pressed twice within two seconds.
 */
package com.lanneria.athit.ui.activity;

import android.annotation.TargetApi;
import android.content.Intent;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.os.Build;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentTabHost;
import android.support.v7.app.AppCompatActivity;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import butterknife.ButterKnife;
import butterknife.InjectView;

import com.lanneria.athit.R;
import com.lanneria.athit.evtdroid.event.Event;
import com.lanneria.athit.evtdroid.eventmanager.EventInterface;
import com.lanneria.athit.evtdroid.eventmanager.ListenerInterface;
import com.lanneria.athit.evtdroid.eventmanager.SingletonEventManager;
import com.lanneria.athit.model.AppPreferences;
import com.lanneria.athit.model.account.UserSession;
import com.lanneria.athit.ui.fragments.ApplicationFragment;
import com.lanneria.athit.ui.fragments.PersonalFragment;
import com.lanneria.athit.ui.fragments.ReadingFragmentContainer;
import com.lanneria.athit.ui.widget.ColorToast;
import com.lanneria.athit.util.NetworkStateChecker;
import com.lanneria.athit.util.StatusBarHelper;

import java.util.HashMap;

public class MainActivity extends AppCompatActivity implements View.OnClickListener {

    /**
     * Null until initViews sets it up; TabChangeListener reads it in its constructor.
     */
    FragmentTabHost tabHost = null;
    SingletonEventManager eventBus = SingletonEventManager.getInstance();
    /**
     * Both views come from the personal tab's indicator, not from the main layout, and are written
     * by NewMessageListener.
     */
    View messageNoticePoint;
    TextView messageCount;
    private LayoutInflater inflater;
    /**
     * Reused for each tab indicator; after initViews it holds the personal tab's indicator.
     */
    private View tabView = null;
    private NewMessageListener messageListener;
    private ColorToast toaster;
    private AppPreferences prefs;
    /**
     * These fields are bound by ButterKnife.inject(this, rootView) in initViews, against the
     * inflated root rather than the activity.
     */
    @InjectView(R.id.homePage_title)
    LinearLayout home_page_title;
    @InjectView(R.id.title_content)
    LinearLayout title_content;
    @InjectView(R.id.title_content_text)
    TextView title_content_text;
    @InjectView(R.id.recommend_text)
    TextView recommendText;
    @InjectView(R.id.unite_text)
    TextView uniteText;
    @InjectView(R.id.recommend_text_bg)
    LinearLayout recommentText_bg;
    @InjectView(R.id.unite_text_bg)
    LinearLayout uniteText_bg;
    @InjectView(R.id.edit_btn)
    LinearLayout edit_btn;
    @InjectView(R.id.search_btn)
    LinearLayout search_btn;
    @InjectView(R.id.add_btn)
    LinearLayout add_btn;
    /**
     * 1 on the read tab, 2 on the application tab, 0 otherwise; onClick reads it for add_btn.
     */
    int tabType;

    PersonalFragment personalFragment = new PersonalFragment();

    /**
     * Inflates with no parent, giving a detached view to use as a tab indicator.
     */
    private View inflateView(int resId) {
        return getLayoutInflater().inflate(resId, null);
    }

    /** The bottom tab host; UniteFragmentContainer switches tabs through it. */
    public FragmentTabHost getFragmentTabHost() {
        return tabHost;
    }

    /**
     * 0 selects the unite heading and 1 the recommend heading, matching the "position" onClick
     * sends; any other id changes nothing.
     */
    private void highlightTab(int id) {

        switch (id) {
            case 0:
                uniteText_bg.setBackgroundColor(getResources().getColor(
                        R.color.btn_boarder));
                uniteText.setTextColor(getResources().getColor(
                        R.color.primary_blue));
                recommentText_bg.setBackgroundColor(getResources().getColor(
                        android.R.color.transparent));
                recommendText.setTextColor(getResources().getColor(
                        R.color.white));
                break;

            case 1:
                recommentText_bg.setBackgroundColor(getResources().getColor(
                        R.color.btn_boarder));
                recommendText.setTextColor(getResources().getColor(
                        R.color.primary_blue));
                uniteText_bg.setBackgroundColor(getResources().getColor(
                        android.R.color.transparent));
                uniteText.setTextColor(getResources().getColor(R.color.white));
                break;
        }
    }

    /**
     * Stores versionName in UserSession; if the package lookup fails, the error is printed and no
     * version is stored.
     */
    private void reportVersion() {
        PackageManager manager = this.getPackageManager();
        PackageInfo info = null;
        try {
            info = manager.getPackageInfo(this.getPackageName(), 0);
            String version = info.versionName;
            UserSession.getInstance().setAppVersion(version);
        } catch (PackageManager.NameNotFoundException e) {
            e.printStackTrace();
        }
    }

    /**
     * The root is inflated and injected before setContentView so the annotated fields are bound
     * from it. setup must come before the first addTab.
     */
    private void initViews() {
        inflater = LayoutInflater.from(this);
        View rootView = inflater.inflate(R.layout.activity_main, null);
        ButterKnife.inject(this, rootView);
        setContentView(rootView);
        // 打开透明状态栏
        if (Build.VERSION.SDK_INT >= 19) {
            setTranslucentStatus(true);
        }
        // Applies the status_background drawable as the status bar tint.
        StatusBarHelper statusBarHelper = new StatusBarHelper(this);
        statusBarHelper.setStatusBarTintEnabled(true);
        statusBarHelper.setStatusBarTintDrawable(getResources().getDrawable(R.drawable.status_background));

        recommentText_bg.setOnClickListener(this);
        uniteText_bg.setOnClickListener(this);
        edit_btn.setOnClickListener(this);
        search_btn.setOnClickListener(this);
        add_btn.setOnClickListener(this);
        // The first heading highlighted is unite, the one for position 0.
        highlightTab(0);
        tabHost = (FragmentTabHost) rootView.findViewById(R.id.tabhost);
        // Tabs and their fragments use the support fragment manager, shown in real_tabcontent.
        tabHost.setup(this, getSupportFragmentManager(), R.id.real_tabcontent);
        tabView = inflateView(R.layout.tab_content_read);
        // 阅读界面
        tabHost.addTab(tabHost.newTabSpec("read").setIndicator(tabView),
                ReadingFragmentContainer.class, null);

        // 应用界面
        tabView = inflateView(R.layout.tab_content_application);
        tabHost.addTab(tabHost.newTabSpec("application").setIndicator(tabView),
                ApplicationFragment.class, null);


        // 个人界面
        tabView = inflateView(R.layout.tab_content_personal);
        tabHost.addTab(tabHost.newTabSpec("personal").setIndicator(tabView),
                PersonalFragment.class, null);

        // Looked up here because tabView was last set to the personal indicator.
        messageNoticePoint = tabView.findViewById(R.id.message_notice_point);
        messageCount = (TextView) tabView.findViewById(R.id.message_count);
        messageListener = new NewMessageListener(this);
        // Detached again in onDestroy.
        eventBus.attach("has_new_message", messageListener);
        tabHost.setCurrentTab(0);
        // Attached after setCurrentTab(0), so that selection reaches tabType only through the
        // listener's constructor.
        tabHost.setOnTabChangedListener(new TabChangeListener(this));

    }

    /**
     * Same flag logic as in MessageActivity: OR sets the bit, AND with its complement clears it,
     * and any exception is only printed.
     */
    @TargetApi(19)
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
     * Uses toaster, so it must run after onCreate creates it.
     */
    public void checkNetwork() {
        if (!NetworkStateChecker.isNetworkAvailable(this)) {
            toaster.showDangerToast(this, toaster, "当前网络无法连接，请重试", Toast.LENGTH_SHORT);
        }
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // The tab host attaches its own PersonalFragment, so the result goes to that one.
        Fragment personal = getSupportFragmentManager().findFragmentByTag("personal");
        // findFragmentByTag returns null until a fragment with that tag is added, and then the
        // result is dropped.
        if (personal != null) {
            personal.onActivityResult(requestCode, resultCode, data);
        }

    }

    @Override
    public void onClick(View v) {

        // Each case is one clickable view wired in initViews.
        switch (v.getId()) {

            case R.id.unite_text_bg:
                highlightTab(0);
                // Subscribers to the event read the target page from "position": 0 for unite, 1
                // for recommend.
                HashMap<String, Object> hashMap = new HashMap<>();
                hashMap.put("position", 0);
                SingletonEventManager.getInstance().trigger(
                        new Event("trigger_viewPager_change_item", hashMap));
                break;

            case R.id.recommend_text_bg:
                highlightTab(1);
                HashMap<String, Object> hashMap2 = new HashMap<>();
                hashMap2.put("position", 1);
                com.tencent.stat.StatService.trackCustomEvent(this, "Click_BestTen",
                        new String[]{"点击了十大（版本1.0）"});
                SingletonEventManager.getInstance().trigger(
                        new Event("trigger_viewPager_change_item", hashMap2));
                break;

            case R.id.edit_btn:
                // Login state comes from the "is_login" preference; without it only a toast is
                // shown.
                if (prefs.getBoolean("is_login")) {
                    Intent intent = new Intent(this, PublishActivity.class);
                    startActivity(intent);
                } else {
                    toaster.showPrimaryToast(this, toaster, "需要登录才能发表文章",
                            Toast.LENGTH_SHORT);
                }
                // The custom event is tracked whether or not the user is logged in.
                com.tencent.stat.StatService.trackCustomEvent(this, "Click_Edit_Article",
                        new String[]{"点击了发文"});
                break;

            case R.id.search_btn:
                com.tencent.stat.StatService.trackCustomEvent(this, "Click_Search", new String[]{"点击了搜索"});
                Intent intent1 = new Intent(this, SearchActivity.class);
                startActivity(intent1);
                break;

            case R.id.add_btn:
                // With tabType 0 (personal tab) neither branch runs and the button does nothing.
                if (tabType == 1) {
                    Intent intent2 = new Intent(this, SubsEditClassaActivity.class);
                    startActivity(intent2);
                    com.tencent.stat.StatService.trackCustomEvent(this, "Click_Add_Subscribe",
                            new String[]{"点击了添加订阅"});
                }
                if (tabType == 2) {
                    Intent intent2 = new Intent(this, AppSubEditActivity.class);
                    startActivity(intent2);
                    com.tencent.stat.StatService.trackCustomEvent(this, "Click_Add_Application",
                            new String[]{"点击了添加应用"});
                }
                break;

        }
    }


    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // prefs and toaster are created first because initViews and checkNetwork use them.
        prefs = new AppPreferences(this);
        toaster = new ColorToast(this);
        initViews();
        checkNetwork();
        new NetworkStateChecker(this).updateNetworkState();
        reportVersion();

    }

    @Override
    protected void onDestroy() {

        super.onDestroy();
        // Without the detach the singleton bus would keep the listener, and through it this
        // activity.
        eventBus.detach(messageListener);
    }

    /**
     * Starts at 0, so the first back press is always more than 2000 ms after it and only shows the
     * toast.
     */
    long lastBackPressTime = 0L;

    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        if (keyCode == KeyEvent.KEYCODE_BACK && event.getAction() == KeyEvent.ACTION_DOWN) {

            // Example: a press at time t shows the toast and records t. A second press at t+1500
            // exits; one at t+2500 shows the toast again and records the new time.
            if (System.currentTimeMillis() - lastBackPressTime > 2000L) {
                toaster.showPrimaryToast(this, toaster, "再按一次退出", Toast.LENGTH_SHORT);
                lastBackPressTime = System.currentTimeMillis();
            } else {
                finish();
                // finish alone would leave the process running; exit(0) ends it.
                System.exit(0);
            }
            // Returning true consumes the back key, so the default back handling never runs for
            // it.
            return true;

        }

        return super.onKeyDown(keyCode, event);
    }

    @Override
    protected void onPause() {
        super.onPause();
        // Paired with StatService.onResume below for session tracking.
        com.tencent.stat.StatService.onPause(this);
    }

    @Override
    protected void onResume() {
        super.onResume();
        com.tencent.stat.StatService.onResume(this);
    }

    @Override
    protected void onStop() {
        super.onStop();
    }

    /**
     * "has_new_message": shows the red point and the unread count on the personal tab, or hides
     * both when nothing is unread.
     */
    static class NewMessageListener implements ListenerInterface {
        private final MainActivity activity;

        NewMessageListener(MainActivity activity) {
            this.activity = activity;
        }

        @Override
        public void onEvent(EventInterface event) {
            // The count is read from UserSession, not from the event, so any "has_new_message"
            // event refreshes the badge.
            int count = UserSession.getInstance().getUnreadCount();
            if (count > 0) {
                activity.messageNoticePoint.setVisibility(View.VISIBLE);
                activity.messageCount.setText(String.valueOf(count));
                activity.messageCount.setVisibility(View.VISIBLE);
            } else {
                activity.messageNoticePoint.setVisibility(View.GONE);
                activity.messageCount.setVisibility(View.GONE);
            }
        }
    }

    /**
     * Keeps tabType in step with the selected tab: the read tab's add button edits subscriptions
     * (1), the application tab's edits applications (2), the personal tab has none (0).
     */
    static class TabChangeListener implements android.widget.TabHost.OnTabChangeListener {
        private final MainActivity activity;

        TabChangeListener(MainActivity activity) {
            this.activity = activity;
            // The first tab is selected before this listener is attached, so take it from here.
            onTabChanged(activity.tabHost.getCurrentTabTag());
        }

        @Override
        public void onTabChanged(String tabId) {
            // getCurrentTabTag may return null; calling equals on the constant sends null to the
            // else branch, giving 0.
            if ("read".equals(tabId)) {
                activity.tabType = 1;
            } else if ("application".equals(tabId)) {
                activity.tabType = 2;
            } else {
                activity.tabType = 0;
            }
        }
    }

}
