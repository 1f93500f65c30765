// Stand-in for Alibaba OpenIM's YWAPI: the SDK entry, one YWIMKit per account.
package com.alibaba.mobileim;

import android.app.Application;

import java.util.HashMap;
import java.util.Map;

public class YWAPI {
    private static Application application;
    private static final Map<String, YWIMKit> kits = new HashMap<>();

    public static void init(Application app, String appKey) {
        application = app;
    }

    /** The stand-in writes no SDK log, so the switch changes nothing. */
    public static void enableSDKLogOutput(boolean enable) {
    }

    public static Application getApplication() {
        return application;
    }

    public static synchronized YWIMKit getIMKitInstance(String userId, String appKey) {
        String key = appKey + "/" + userId;
        YWIMKit kit = kits.get(key);
        if (kit == null) {
            kit = new YWIMKit(userId, appKey);
            kits.put(key, kit);
        }
        return kit;
    }
}
