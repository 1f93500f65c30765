// Stand-in for Apache Cordova's CordovaWebView (with its PluginManager): a web view whose page
// reaches the plugins listed in res/xml/config.xml through exec(service, action, callbackId, args).
package org.apache.cordova;

import android.content.res.XmlResourceParser;
import android.util.Log;
import android.view.View;
import android.webkit.JavascriptInterface;

import org.json.JSONArray;
import org.json.JSONException;

import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.Map;

public class CordovaWebView {
    private static final String TAG = "CordovaWebView";

    private final CordovaInterface cordova;
    private final CordovaWebViewEngine engine;
    private final Map<String, CordovaPlugin> plugins = new LinkedHashMap<>();
    private final Map<String, PluginResult> lastResults = new HashMap<>();

    /** Creates the plugins named in res/xml/config.xml and initializes them for this page. */
    public CordovaWebView(CordovaInterface cordova, CordovaWebViewEngine engine) {
        this.cordova = cordova;
        this.engine = engine;
        engine.init(this);
        for (Map.Entry<String, String> feature : readFeatures().entrySet()) {
            try {
                CordovaPlugin plugin = (CordovaPlugin) Class.forName(feature.getValue()).newInstance();
                plugins.put(feature.getKey(), plugin);
            } catch (Exception e) {
                Log.w(TAG, "plugin " + feature.getKey() + " not loaded", e);
            }
        }
        for (CordovaPlugin plugin : plugins.values()) {
            plugin.initialize(cordova, this);
        }
    }

    /** feature name → android-package class, in file order. */
    private Map<String, String> readFeatures() {
        Map<String, String> features = new LinkedHashMap<>();
        int id = cordova.getActivity().getResources()
                .getIdentifier("config", "xml", cordova.getActivity().getPackageName());
        if (id == 0) {
            return features;
        }
        XmlResourceParser parser = cordova.getActivity().getResources().getXml(id);
        try {
            String service = null;
            for (int type = parser.getEventType(); type != XmlResourceParser.END_DOCUMENT; type = parser.next()) {
                if (type != XmlResourceParser.START_TAG) {
                    continue;
                }
                if ("feature".equals(parser.getName())) {
                    service = parser.getAttributeValue(null, "name");
                } else if ("param".equals(parser.getName()) && service != null
                        && "android-package".equals(parser.getAttributeValue(null, "name"))) {
                    features.put(service, parser.getAttributeValue(null, "value"));
                }
            }
        } catch (Exception e) {
            Log.w(TAG, "config.xml unreadable", e);
        } finally {
            parser.close();
        }
        return features;
    }

    public View getView() {
        return engine.getView();
    }

    public CordovaWebViewEngine getEngine() {
        return engine;
    }

    public void loadUrl(String url) {
        engine.loadUrl(url);
    }

    public CordovaPlugin getPlugin(String service) {
        return plugins.get(service);
    }

    /**
     * The page's bridge (cordova.exec). It runs the plugin on the UI thread: at once when called
     * there (as from Java), else posted. argsJson is a JSON array.
     */
    @JavascriptInterface
    public void exec(final String service, final String action, final String callbackId, final String argsJson) {
        cordova.getActivity().runOnUiThread(new Runnable() {
            @Override
            public void run() {
                CallbackContext callbackContext = new CallbackContext(callbackId, CordovaWebView.this);
                CordovaPlugin plugin = plugins.get(service);
                if (plugin == null) {
                    callbackContext.error("Class not found: " + service);
                    return;
                }
                try {
                    JSONArray args = new JSONArray(argsJson == null ? "[]" : argsJson);
                    if (!plugin.execute(action, args, callbackContext)) {
                        callbackContext.error("Invalid action: " + action);
                    }
                } catch (JSONException e) {
                    callbackContext.error("JSON error: " + e.getMessage());
                } catch (RuntimeException e) {
                    callbackContext.error(String.valueOf(e.getMessage()));
                }
            }
        });
    }

    /** Keeps the result for callbackId and hands it to the page's cordova.callbackFromNative. */
    public void sendPluginResult(PluginResult result, String callbackId) {
        lastResults.put(callbackId, result);
        boolean ok = result.getStatus() == PluginResult.Status.OK;
        engine.evaluateJavascript("cordova.callbackFromNative(" + org.json.JSONObject.quote(callbackId) + ","
                + ok + "," + result.getStatus().code + ",[" + result.getMessage() + "],false);");
    }

    /** The last result sent for callbackId, or null. */
    public PluginResult getLastResult(String callbackId) {
        return lastResults.get(callbackId);
    }

    /** true when a plugin takes the navigation over, so the web view must not load it. */
    public boolean onOverrideUrlLoading(String url) {
        for (CordovaPlugin plugin : plugins.values()) {
            if (plugin.onOverrideUrlLoading(url)) {
                return true;
            }
        }
        return false;
    }
}
