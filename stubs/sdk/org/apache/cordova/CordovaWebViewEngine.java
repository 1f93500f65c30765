// Stand-in for Apache Cordova's CordovaWebViewEngine: the native web view behind a CordovaWebView.
package org.apache.cordova;

import android.view.View;

public interface CordovaWebViewEngine {
    /** Links the engine to its CordovaWebView and exposes the page bridge. */
    void init(CordovaWebView parentWebView);

    View getView();

    void loadUrl(String url);

    /** Runs script in the page (on the view's thread). */
    void evaluateJavascript(String js);

    boolean canGoBack();

    boolean goBack();
}
