/*
 * Persists a Weibo access token as four fields in its own preferences file and rebuilds the token
 * on demand. Saves and clears use apply, so they reach disk asynchronously while later reads in
 * the process already see them.
 */
package com.lanneria.athit.model;

import android.content.Context;
import android.content.SharedPreferences;

import com.sina.weibo.sdk.auth.Oauth2AccessToken;

/**
 * 保存微博授权得到的 Oauth2AccessToken，供分享和退出登录时使用。
 */
public class SessionStore {
    private static final String PREFERENCES_NAME = "weibo_session";

    private static final String KEY_UID = "uid";
    private static final String KEY_ACCESS_TOKEN = "access_token";
    private static final String KEY_REFRESH_TOKEN = "refresh_token";
    private static final String KEY_EXPIRES_TIME = "expires_time";

    public static void saveAccessToken(Context context, Oauth2AccessToken token) {
        // All four fields go into one edit, so they are stored together.
        prefs(context).edit()
                .putString(KEY_UID, token.getUid())
                .putString(KEY_ACCESS_TOKEN, token.getToken())
                .putString(KEY_REFRESH_TOKEN, token.getRefreshToken())
                .putLong(KEY_EXPIRES_TIME, token.getExpiresTime())
                .apply();
    }

    /**
     * @return 保存的 token；从未保存或已清除时为 null
     */
    public static Oauth2AccessToken getAccessToken(Context context) {
        SharedPreferences pref = prefs(context);
        // Only the presence of the access-token key decides; a missing uid or refresh token comes
        // back as an empty string and a missing expiry as 0.
        if (!pref.contains(KEY_ACCESS_TOKEN)) {
            return null;
        }
        Oauth2AccessToken token = new Oauth2AccessToken();
        token.setUid(pref.getString(KEY_UID, ""));
        token.setToken(pref.getString(KEY_ACCESS_TOKEN, ""));
        token.setRefreshToken(pref.getString(KEY_REFRESH_TOKEN, ""));
        token.setExpiresTime(pref.getLong(KEY_EXPIRES_TIME, 0));
        return token;
    }

    public static void clear(Context context) {
        // Removes every key, so getAccessToken returns null afterwards.
        prefs(context).edit().clear().apply();
    }

    private static SharedPreferences prefs(Context context) {
        return context.getSharedPreferences(PREFERENCES_NAME, Context.MODE_PRIVATE);
    }
}
