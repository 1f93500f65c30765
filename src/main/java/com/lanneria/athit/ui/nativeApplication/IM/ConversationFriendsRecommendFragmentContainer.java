/*
 * Hosts the messaging tab. Once the app preference says the user is logged in, it initialises the
 * IM kit and fills the fragment_content slot with either the kit's conversation list or a
 * FriendsRecommendFragment. That choice is made in replaceFragment. It runs directly when the IM
 * core already reports login state value 3, or after loginYM succeeds. A failed login is retried
 * five times before a dialog offers a manual retry. The trigger_ywlogin event also starts a login,
 * and its listener is attached in onCreate and detached in onDestroy.
 */
package com.lanneria.athit.ui.nativeApplication.IM;

import android.app.AlertDialog;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.widget.TextView;

import com.alibaba.mobileim.channel.event.IWxCallback;
import com.alibaba.mobileim.conversation.IYWConversationService;
import com.lanneria.athit.R;
import com.lanneria.athit.evtdroid.eventmanager.EventInterface;
import com.lanneria.athit.evtdroid.eventmanager.ListenerInterface;
import com.lanneria.athit.evtdroid.eventmanager.SingletonEventManager;
import com.lanneria.athit.model.AppPreferences;
import com.lanneria.athit.ui.fragments.BaseFragment;
import com.lanneria.athit.ui.widget.ColorToast;
import com.lanneria.athit.util.logger.LoggerFacade;

public class ConversationFriendsRecommendFragmentContainer extends BaseFragment
        implements View.OnClickListener {
    Fragment conversationFragment;
    AppPreferences sharedConfig;
    private FriendsRecommendFragment recommendFragment;
    private View view;
    private ColorToast toast;
    private int reLoginCount = 0;
    private FragmentManager fragmentManager = null;
    private LoginEventListener loginEventListener;
    private AlertDialog ymLoginFailDialog;

    @Override
    public void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        sharedConfig = new AppPreferences(getContext());
        toast = new ColorToast(getContext());
        fragmentManager = getChildFragmentManager();
        loginEventListener = new LoginEventListener();
        // Lets other code ask this screen to log into the IM service again; see
        // LoginEventListener.
        SingletonEventManager.getInstance().attach("trigger_ywlogin", loginEventListener);
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        SingletonEventManager.getInstance().detach(loginEventListener);
    }

    @Nullable
    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // The inflated view is kept across onCreateView calls, but initView still runs each time
        // and decides again which child to show.
        if (null == view) {
            view = inflater.inflate(R.layout.fragment_container_wrapper_layout, container, false);
        }
        initView();
        return view;
    }

    private void initView() {
        // Nothing is placed in the slot unless is_login is true. The kit is initialised with the
        // stored unionid before its core is queried.
        if (sharedConfig.getBoolean("is_login")) {
            String id = sharedConfig.getStringOrDefault("unionid", "");
            init(id, "YOUR_IM_APP_KEY");
            if (AppContext.getInstance().getIMKit().getIMCore() != null) {
                // Only login state value 3 goes straight to choosing the child fragment; any other
                // value starts a login first.
                if (AppContext.getInstance().getIMKit().getIMCore().getLoginState().getValue() == 3) {
                    replaceFragment();
                } else {
                    loginYM();
                }
            }
        }
    }

    private void replaceFragment() {
        if (AppContext.getInstance().getIMKit() != null) {
            IYWConversationService conService = AppContext.getInstance().getIMCore().getConversationService();
            // A non-empty conversation list shows the kit's conversation fragment. An empty list
            // or a null service shows recommended users instead, so a user with zero conversations
            // sees people to chat with.
            if (conService != null && conService.getConversationList().size() > 0) {
                LoggerFacade.info("聊天列表");
                conversationFragment = AppContext.getInstance().getIMKit().getConversationFragment();
                // commitAllowingStateLoss is used because this also runs from the login callback,
                // which may arrive after the host has saved its state. A plain commit throws in
                // that case.
                fragmentManager.beginTransaction().replace(R.id.fragment_content,
                        conversationFragment).commitAllowingStateLoss();
            } else {
                LoggerFacade.info("空列表，推荐1");
                recommendFragment = new FriendsRecommendFragment();
                fragmentManager.beginTransaction().replace(R.id.fragment_content,
                        recommendFragment).commitAllowingStateLoss();
            }
        } else {
            LoggerFacade.info("空列表，推荐2");
            recommendFragment = new FriendsRecommendFragment();
            fragmentManager.beginTransaction().replace(R.id.fragment_content,
                    recommendFragment).commitAllowingStateLoss();
        }
    }

    private void loginYM() {
        // Login is attempted only when both stored unionid and yun_psw are non-empty. Otherwise
        // the call does nothing, and no retry or dialog follows.
        if (!sharedConfig.getString("unionid").equals("") && !sharedConfig.getString("yun_psw").equals("")) {
            String userName = sharedConfig.getStringOrDefault("unionid", "");
            String password = sharedConfig.getStringOrDefault("yun_psw", "");
            init(userName, "YOUR_IM_APP_KEY");
            AppContext.getInstance().login(userName, password, "YOUR_IM_APP_KEY",
                    new IWxCallback() {
                        @Override
                        public void onSuccess(Object... arg0) {
                            LoggerFacade.info("success");
                            sharedConfig.putBoolean("ym_login", true);
                            // 登录结果可能在页面移除后才返回
                            if (isAdded()) {
                                replaceFragment();
                            }
                        }

                        @Override
                        public void onProgress(int arg0) {
                            LoggerFacade.info("onProgress" + arg0);
                        }

                        @Override
                        public void onError(int i, String s) {
                            if (!isAdded()) {
                                return;
                            }
                            // Starting from 0, the first five errors each trigger another attempt,
                            // and the sixth error shows the dialog. The counter is reset only by
                            // the dialog's retry button.
                            if (reLoginCount < 5) {
                                reLoginCount++;
                                loginYM();
                            } else {
                                showYmLoginFailDialog();
                            }
                            LoggerFacade.info("error" + '\n' + "i=" + i + '\n' + "s=" + s);
                        }
                    });
        }
    }


    /**
     * Configures the kit for the account, then applies notification preferences. It reads
     * getActivity, so it needs the fragment to be attached.
     */
    private void init(String id, String appKey) {
        AppContext.getInstance().initIMKit(id, appKey);
        NotificationInitHelper.init();
        NotificationInitHelper.initNotificationSetting(getActivity().getApplicationContext());
    }

    @Override
    public boolean hasCompleteView() {
        // True once the layout has been inflated, since view is never cleared afterwards.
        return view != null;
    }

    private void showYmLoginFailDialog() {
        View view = View.inflate(getActivity(), R.layout.ym_relogin_dialog, null);
        AlertDialog dialog = new AlertDialog.Builder(getActivity()).create();
        // Kept in a field so onClick can dismiss it; both buttons below route to this fragment's
        // onClick.
        ymLoginFailDialog = dialog;
        dialog.show();
        dialog.getWindow().setDimAmount(0.2f);
        Window window = dialog.getWindow();
        window.setContentView(view);
        window.setGravity(Gravity.CENTER);

        TextView cancel_btn = (TextView) view.findViewById(R.id.cancel_btn);
        TextView confirm_btn = (TextView) view.findViewById(R.id.confirm_btn);
        cancel_btn.setOnClickListener(this);
        confirm_btn.setOnClickListener(this);
    }

    @Override
    public void onClick(View v) {
        // 取消与重试都关闭对话框
        ymLoginFailDialog.dismiss();
        // Only the confirm button logs in again, resetting the counter so a full run of five
        // retries is allowed; cancel just closes the dialog.
        switch (v.getId()) {
            case R.id.confirm_btn:
                reLoginCount = 0;
                loginYM();
                break;
        }
    }

    /**
     * Every delivered trigger_ywlogin event starts a login attempt, whatever the event carries.
     */
    private class LoginEventListener implements ListenerInterface {
        @Override
        public void onEvent(EventInterface ei) {
            loginYM();
        }
    }
}
