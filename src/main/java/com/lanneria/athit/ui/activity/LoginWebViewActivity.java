/*
 * On each resume, replaces the web view's page-finished listener with one that stores the cookies
 * for the loaded URL in the shared config and ends any pull-to-refresh animation.
 */
package com.lanneria.athit.ui.activity;

import android.webkit.CookieManager;

import com.lanneria.athit.ui.activity.base.BaseCircleWebViewActivity;

import org.apache.cordova.engine.SystemWebView;

public class LoginWebViewActivity extends BaseCircleWebViewActivity {

    private SystemWebView.OnPageFinishedListener finishedListener = null;

    @Override
    protected void onResume() {
        super.onResume();
        finishedListener = new SystemWebView.OnPageFinishedListener() {
            @Override
            public void finished(String url) {
                // Reads the cookies the web view holds for the URL that just finished loading.
                String cookies = CookieManager.getInstance().getCookie(url);
                mShareConfig.setCookie(cookies);
                // 本监听取代了基类停止下拉刷新的监听，这里同样停止
                if (mRefreshLayout.isRefreshing()) {
                    mRefreshLayout.setRefreshing(false);
                }
            }
        };
        mWebView.setFinishedListener(finishedListener);
    }

}
