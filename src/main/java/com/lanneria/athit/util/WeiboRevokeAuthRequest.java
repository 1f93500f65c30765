/*
 * Sends a POST that revokes the Weibo OAuth2 authorisation held by the given access token, through
 * the request machinery of WeiboRequestBase. The outcome reaches the RequestListener passed to
 * revokeAuth.
 */
package com.lanneria.athit.util;

import android.content.Context;

import com.sina.weibo.sdk.auth.Oauth2AccessToken;
import com.sina.weibo.sdk.net.RequestListener;
import com.sina.weibo.sdk.net.WeiboParameters;

public class WeiboRevokeAuthRequest extends WeiboRequestBase {

    public WeiboRevokeAuthRequest(Context context, String appKey, Oauth2AccessToken accessToken) {
        super(context, appKey, accessToken);
    }

    public void revokeAuth(RequestListener listener) {
        sendRequest("https://api.weibo.com/oauth2/revokeoauth2",
                new WeiboParameters(this.accessToken), "POST", listener);
    }
}
