/*
 * Base for Weibo API requests. Subclasses hold a context and tokens and call sendRequest, which
 * adds the access token to the parameters and runs the request asynchronously through the SDK's
 * runner.
 */
package com.lanneria.athit.util;

import android.content.Context;
import android.text.TextUtils;

import com.sina.weibo.sdk.net.RequestListener;
import com.sina.weibo.sdk.net.AsyncWeiboRunner;

abstract public class WeiboRequestBase {
    private static final String TAG = WeiboRequestBase.class.getName();

    protected Context context;
    protected com.sina.weibo.sdk.auth.Oauth2AccessToken authInfo;
    protected String accessToken;


    public WeiboRequestBase(Context ctx, String accessToken, com.sina.weibo.sdk.auth.Oauth2AccessToken authInfo) {
        this.context = ctx;
        this.accessToken = accessToken;
        this.authInfo = authInfo;
    }

    protected void sendRequest(String url, com.sina.weibo.sdk.net.WeiboParameters params, String httpMethod, RequestListener listener) {
        // If authInfo, url, params, httpMethod or listener is null or empty, the request is only
        // logged and the listener is never called.
        if (null != authInfo && (!TextUtils.isEmpty(url)) && null != params && (!TextUtils.isEmpty(httpMethod)) && null != listener) {

            // The token comes from authInfo; the accessToken field is not read here.
            params.put("access_token", authInfo.getToken());
            new AsyncWeiboRunner(context).requestAsync(url, params, httpMethod, listener);
        } else {
            com.sina.weibo.sdk.utils.LogUtil.e(TAG, "Argument error!");
        }
    }
}
