/*
 * Application subclass that, once per process, initialises the shared instance held in imageLoader
 * and the crash handler, both with the application context.
 */
package com.lanneria.athit.util;

import android.app.Application;

import com.d.a.b.g_2;

/**
 * 应用统一管理，在onCreate初始化对于统一管理的资源。
 */
public class CrashApplication extends Application {

    /**
     * 图片加载，第一次使用ImageLoad，需要初始化
     */
    public g_2 imageLoader = g_2.a();

    /**
     * Android runs this before any activity, service or receiver is created.
     */
    @Override
    public void onCreate() {
        super.onCreate();
        //图片加载工具初始化
        imageLoader.a(com.d.a.b.h.a(getApplicationContext()));
        //初始化日志工具
        CrashHandler.getInstance().init(getApplicationContext());
    }
}
