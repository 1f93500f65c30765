/*
 * Starts instant messaging by binding the SDK advices, initialising the shared AppContext with the
 * application, then turning off SDK log output.
 */
package com.lanneria.athit.ui.nativeApplication.IM;

import android.app.Application;

import com.alibaba.mobileim.YWAPI;

public class IMInitializer {

    /**
     * 初始化IM相关
     */
    public static void initIM(Application application) {
        IMAdviceBinder.bindAdvices();
        //初始化IM
        AppContext.getInstance().init(application);
        YWAPI.enableSDKLogOutput(false);

    }
}
