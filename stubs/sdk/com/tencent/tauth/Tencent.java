// Stand-in for the QQ open SDK (com.tencent.tauth.Tencent). Log-in answers through the given
// listener with the open id and token taken from the system properties stub.qq.openid,
// stub.qq.token and stub.qq.expires_in; shares are recorded in SHARED_TO_QQ / SHARED_TO_QZONE.
package com.tencent.tauth;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;

import org.json.JSONException;
import org.json.JSONObject;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

public class Tencent {

    /** Parameters of every shareToQQ / shareToQzone call, in order. */
    public static final List<Bundle> SHARED_TO_QQ = Collections.synchronizedList(new ArrayList<Bundle>());
    public static final List<Bundle> SHARED_TO_QZONE = Collections.synchronizedList(new ArrayList<Bundle>());

    private String accessToken;

    public static Tencent createInstance(String appId, Context context) {
        return new Tencent();
    }

    public boolean isSessionValid() {
        return accessToken != null;
    }

    /**
     * Answers on the main looper: onComplete with a JSONObject holding access_token, openid and
     * (when set) expires_in, or onError when no open id / token is configured.
     */
    public int login(Activity activity, String scope, final IUiListener listener) {
        final String openId = System.getProperty("stub.qq.openid");
        final String token = System.getProperty("stub.qq.token");
        final String expiresIn = System.getProperty("stub.qq.expires_in");
        new Handler(Looper.getMainLooper()).post(new Runnable() {
            @Override
            public void run() {
                if (openId == null || token == null) {
                    listener.onError(new UiError(-1, "no QQ account configured", null));
                    return;
                }
                JSONObject json = new JSONObject();
                try {
                    json.put("openid", openId);
                    json.put("access_token", token);
                    if (expiresIn != null) {
                        json.put("expires_in", expiresIn);
                    }
                } catch (JSONException e) {
                    listener.onError(new UiError(-1, e.getMessage(), null));
                    return;
                }
                accessToken = token;
                listener.onComplete(json);
            }
        });
        return 0;
    }

    public void logout(Context context) {
        accessToken = null;
    }

    /** Log-in answers directly, so there is no activity result to hand on. */
    public static boolean onActivityResultData(int requestCode, int resultCode, Intent data, IUiListener listener) {
        return false;
    }

    public void shareToQQ(Activity activity, Bundle params, IUiListener listener) {
        SHARED_TO_QQ.add(new Bundle(params));
    }

    public void shareToQzone(Activity activity, Bundle params, IUiListener listener) {
        SHARED_TO_QZONE.add(new Bundle(params));
    }
}
