// Stand-in for Alibaba OpenIM's AccountUtils (account id helpers).
package com.alibaba.mobileim.channel.util;

public class AccountUtils {
    /** Long ids carry an 8-letter site prefix ("cnhhupan", "cntaobao"…); the short id is the rest. */
    public static String getShortUserID(String longUserId) {
        if (longUserId != null && longUserId.length() > 8 && longUserId.startsWith("cn")) {
            return longUserId.substring(8);
        }
        return longUserId;
    }
}
