package com.lanneria.athit.model;

import android.content.Context;
import android.content.SharedPreferences;

/**
 * The app's persistent settings (log-in state, uuid, cookie, user data, ad settings...). Every
 * put is committed at once, so a chain of puts is kept even if the process ends right after.
 * A missing string reads as "", since callers call equals/trim on it.
 */
public class AppPreferences {
    private static final String PREFS_NAME = "athit_preferences";
    private final SharedPreferences prefs;

    public AppPreferences(Context context) {
        prefs = context.getSharedPreferences(PREFS_NAME, Context.MODE_PRIVATE);
    }

    public String getUuid() {
        return getString("uuid");
    }

    public void setUuid(String uuid) {
        putString("uuid", uuid);
    }

    /** The server's user_id (the unionid is kept apart under "unionid"). */
    public String getUserId() {
        return getString("user_id");
    }

    public void setUserId(String userId) {
        putString("user_id", userId);
    }

    public String getCookie() {
        return getString("cookie");
    }

    public void setCookie(String cookie) {
        putString("cookie", cookie);
    }

    /** Set after a log-in check; while set, ApiClient stores the next session cookie it gets. */
    public boolean isCheckDone() {
        return getBoolean("is_check_done");
    }

    public void setCheckDone(boolean checkDone) {
        putBoolean("is_check_done", checkDone);
    }

    public void putString(String key, String value) {
        prefs.edit().putString(key, value).commit();
    }

    public String getString(String key) {
        return getStringOrDefault(key, "");
    }

    public String getStringOrDefault(String key, String defaultValue) {
        return prefs.getString(key, defaultValue);
    }

    public void putInt(String key, int value) {
        prefs.edit().putInt(key, value).commit();
    }

    public int getInt(String key) {
        return getIntOrDefault(key, 0);
    }

    public int getIntOrDefault(String key, int defaultValue) {
        return prefs.getInt(key, defaultValue);
    }

    public void putLong(String key, long value) {
        prefs.edit().putLong(key, value).commit();
    }

    public long getLongOrDefault(String key, long defaultValue) {
        return prefs.getLong(key, defaultValue);
    }

    public void putBoolean(String key, boolean value) {
        prefs.edit().putBoolean(key, value).commit();
    }

    public boolean getBoolean(String key) {
        return getBooleanOrDefault(key, false);
    }

    public boolean getBooleanOrDefault(String key, boolean defaultValue) {
        return prefs.getBoolean(key, defaultValue);
    }

    public void clearAll() {
        prefs.edit().clear().commit();
    }
}
