// Stand-in for Apache Cordova's CallbackContext: answers one exec call of the page.
package org.apache.cordova;

import org.json.JSONObject;

/**
 * Unlike Cordova's, this sends every result; Cordova drops those after the first.
 */
public class CallbackContext {
    private final String callbackId;
    private final CordovaWebView webView;

    public CallbackContext(String callbackId, CordovaWebView webView) {
        this.callbackId = callbackId;
        this.webView = webView;
    }

    public void success(String message) {
        webView.sendPluginResult(new PluginResult(PluginResult.Status.OK, message), callbackId);
    }

    public void success(JSONObject message) {
        webView.sendPluginResult(new PluginResult(PluginResult.Status.OK, message), callbackId);
    }

    public void error(String message) {
        webView.sendPluginResult(new PluginResult(PluginResult.Status.ERROR, message), callbackId);
    }
}
