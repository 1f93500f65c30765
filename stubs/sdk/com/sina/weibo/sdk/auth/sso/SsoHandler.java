// Stand-in for the Weibo SDK (com.sina.weibo.sdk.auth.sso.SsoHandler). authorize answers the
// listener on the main looper with the values of the system properties stub.weibo.token,
// stub.weibo.uid, stub.weibo.expires_in and stub.weibo.refresh_token (those that are set), as
// access_token, uid, expires_in and refresh_token; without stub.weibo.token it reports a
// WeiboException.
package com.sina.weibo.sdk.auth.sso;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;

import com.sina.weibo.sdk.auth.AuthInfo;
import com.sina.weibo.sdk.auth.WeiboAuthListener;
import com.sina.weibo.sdk.exception.WeiboException;

public class SsoHandler {

    public SsoHandler(Activity activity, AuthInfo authInfo) {
    }

    public void authorize(final WeiboAuthListener listener) {
        final Bundle values = new Bundle();
        putIfSet(values, "access_token", "stub.weibo.token");
        putIfSet(values, "uid", "stub.weibo.uid");
        putIfSet(values, "expires_in", "stub.weibo.expires_in");
        putIfSet(values, "refresh_token", "stub.weibo.refresh_token");
        new Handler(Looper.getMainLooper()).post(new Runnable() {
            @Override
            public void run() {
                if (values.getString("access_token") == null) {
                    listener.onWeiboException(new WeiboException("no Weibo account configured"));
                } else {
                    listener.onComplete(values);
                }
            }
        });
    }

    /** authorize answers directly, so there is no activity result to hand on. */
    public void authorizeCallBack(int requestCode, int resultCode, Intent data) {
    }

    private static void putIfSet(Bundle values, String key, String property) {
        String value = System.getProperty(property);
        if (value != null) {
            values.putString(key, value);
        }
    }
}
