// Stand-in for the Tencent MTA statistics SDK (com.tencent.stat.StatConfig): settings are accepted
// and have no effect.
package com.tencent.stat;

import android.content.Context;

public class StatConfig {

    public static void setAutoExceptionCaught(boolean enable) {
    }

    public static void setDebugEnable(boolean enable) {
    }

    public static void setEnableStatService(boolean enable) {
    }

    public static void setEnableConcurrentProcess(boolean enable) {
    }

    public static void setStatSendStrategy(StatReportStrategy strategy) {
    }

    /** No channel is configured in this build. */
    public static String getInstallChannel(Context context) {
        return null;
    }
}
