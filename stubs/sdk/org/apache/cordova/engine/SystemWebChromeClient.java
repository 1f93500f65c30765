// Stand-in for Apache Cordova's SystemWebChromeClient, in the app's patched two-argument form
// (engine, the web view's settings).
package org.apache.cordova.engine;

import android.webkit.WebChromeClient;
import android.webkit.WebSettings;

public class SystemWebChromeClient extends WebChromeClient {
    protected final SystemWebViewEngine parentEngine;
    protected final WebSettings settings;

    public SystemWebChromeClient(SystemWebViewEngine parentEngine, WebSettings settings) {
        this.parentEngine = parentEngine;
        this.settings = settings;
    }
}
