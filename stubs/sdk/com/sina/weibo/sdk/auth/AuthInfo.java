// Stand-in for the Weibo SDK (com.sina.weibo.sdk.auth.AuthInfo): the app's OAuth settings (app key,
// redirect URL, scope); the stand-in's log-in needs none of them.
package com.sina.weibo.sdk.auth;

import android.content.Context;

public class AuthInfo {

    public AuthInfo(Context context, String appKey, String redirectUrl, String scope) {
    }
}
