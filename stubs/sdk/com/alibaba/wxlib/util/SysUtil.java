// Stand-in for Alibaba OpenIM's com.alibaba.wxlib.util.SysUtil (process helpers of the IM SDK).
package com.alibaba.wxlib.util;

import android.app.Application;
import android.content.Context;

public class SysUtil {
    private static Application application;

    public static void setApplication(Application app) {
        application = app;
    }

    /** The stand-in runs no TCMS push service, so no process is one. */
    public static boolean isTCMSServiceProcess(Context context) {
        return false;
    }
}
