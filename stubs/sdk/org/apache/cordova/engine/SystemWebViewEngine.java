// Stand-in for Apache Cordova's SystemWebViewEngine: the android.webkit engine of a CordovaWebView.
package org.apache.cordova.engine;

import android.annotation.SuppressLint;
import android.view.View;

import org.apache.cordova.CordovaWebView;
import org.apache.cordova.CordovaWebViewEngine;

public class SystemWebViewEngine implements CordovaWebViewEngine {
    /** Name of the bridge object the page's cordova.exec calls. */
    public static final String BRIDGE_NAME = "_cordovaNative";

    protected final SystemWebView webView;
    protected CordovaWebView parentWebView;

    public SystemWebViewEngine(SystemWebView webView) {
        this.webView = webView;
    }

    @SuppressLint({"SetJavaScriptEnabled", "AddJavascriptInterface"})
    @Override
    public void init(CordovaWebView parentWebView) {
        this.parentWebView = parentWebView;
        webView.getSettings().setJavaScriptEnabled(true);
        webView.setWebViewClient(new SystemWebViewClient(this));
        webView.setWebChromeClient(new SystemWebChromeClient(this, webView.getSettings()));
        // Cordova exposes a separate bridge object here, not the web view.
        webView.addJavascriptInterface(parentWebView, BRIDGE_NAME);
    }

    @Override
    public View getView() {
        return webView;
    }

    @Override
    public void loadUrl(String url) {
        webView.loadUrl(url);
    }

    @Override
    public void evaluateJavascript(final String js) {
        // Posts the script and drops its result; Cordova's engine evaluates at once, passing the
        // caller's callback.
        webView.post(new Runnable() {
            @Override
            public void run() {
                webView.evaluateJavascript(js, null);
            }
        });
    }

    @Override
    public boolean canGoBack() {
        return webView.canGoBack();
    }

    @Override
    public boolean goBack() {
        if (!webView.canGoBack()) {
            return false;
        }
        webView.goBack();
        return true;
    }
}
