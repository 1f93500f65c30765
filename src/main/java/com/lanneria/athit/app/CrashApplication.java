/*
 * Application entry point that installs the crash handler and sets up the SysUtil application.
 * Outside the TCMS service process, it also stores the static context and initializes IM.
 * getContext therefore returns null in that service process.
 */
package com.lanneria.athit.app;

import android.app.Application;
import android.content.Context;
import android.support.multidex.MultiDex;

import com.alibaba.wxlib.util.SysUtil;
import com.bumptech.glide.request.target.ViewTarget;
import com.lanneria.athit.R;
import com.lanneria.athit.ui.nativeApplication.IM.IMInitializer;

/**
 * @description: 自定义Application
 */
public class CrashApplication extends Application {

    private static Context mContext;

    @Override
    public void onCreate() {
        super.onCreate();
        ViewTarget.setTagId(R.id.glide_tag);

        CrashHandler.getInstance().init(getApplicationContext());
        SysUtil.setApplication(this);
        if (!SysUtil.isTCMSServiceProcess(this)) {
            mContext = this;
            IMInitializer.initIM(this);
        }
    }

    public static Context getContext() {
        return mContext;
    }

    @Override
    protected void attachBaseContext(Context base) {
        super.attachBaseContext(base);
        // MultiDex has to be installed here, before onCreate and before any class from a secondary
        // dex is loaded.
        MultiDex.install(this);
    }

    /** 是否调试模式 */
    public final static boolean APP_DEBUG = false;
}
