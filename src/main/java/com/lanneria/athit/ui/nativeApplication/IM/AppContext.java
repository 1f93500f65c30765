package com.lanneria.athit.ui.nativeApplication.IM;

import com.lanneria.athit.evtdroid.event.Event;
import com.lanneria.athit.evtdroid.eventmanager.SingletonEventManager;
import android.app.Application;

import com.alibaba.mobileim.YWAPI;
import com.alibaba.mobileim.YWIMCore;
import com.alibaba.mobileim.YWIMKit;
import com.alibaba.mobileim.channel.event.IWxCallback;
import com.alibaba.mobileim.login.YWLoginParam;
import com.lanneria.athit.util.logger.LoggerFacade;

/**
 * Holds the IM kit of the signed-in account: initIMKit makes it, login/logout sign that account in
 * and out. getIMKit() is null until initIMKit has run, and again after logout.
 */
public class AppContext {

    private static final AppContext instance = new AppContext();

    private YWIMKit mIMKit;

    public static AppContext getInstance() {
        return instance;
    }

    public void init(Application application) {
        YWAPI.init(application, "YOUR_IM_APP_KEY");
    }

    public void initIMKit(String userId, String appKey) {
        mIMKit = YWAPI.getIMKitInstance(userId, appKey);
    }

    public YWIMKit getIMKit() {
        return mIMKit;
    }

    public YWIMCore getIMCore() {
        return mIMKit == null ? null : mIMKit.getIMCore();
    }

    public void login(String userId, String password, String appKey, IWxCallback callback) {
        initIMKit(userId, appKey);
        mIMKit.getLoginService().login(YWLoginParam.createLoginParam(userId, password), callback);
    }

    /** Logs out of IM, then tells the personal tab (trigger_switch_after_logout) to log out of the app. */
    public void logout() {
        if (mIMKit == null) {
            SingletonEventManager.getInstance().trigger(new Event("trigger_switch_after_logout"));
            return;
        }
        mIMKit.getLoginService().logout(new IWxCallback() {
            @Override
            public void onSuccess(Object... result) {
                LoggerFacade.info("IM logout");
                SingletonEventManager.getInstance().trigger(new Event("trigger_switch_after_logout"));
            }

            @Override
            public void onError(int code, String info) {
                LoggerFacade.info("IM logout error " + code + " " + info);
                SingletonEventManager.getInstance().trigger(new Event("trigger_switch_after_logout"));
            }

            @Override
            public void onProgress(int progress) {
            }
        });
        mIMKit = null;
    }
}
