/*
 * Hands the page the json extra its hosting web-view activity was opened with. Unknown actions get
 * an error callback and return false.
 */
package com.lanneria.athit.plugins;

import com.lanneria.athit.ui.activity.base.BaseCircleWebViewActivity;

import org.apache.cordova.CallbackContext;
import org.json.JSONArray;
import org.json.JSONException;

/**
 *
 * Cordova WebView Json 数据接收插件
 */
public class WebViewJsonPlugin extends BasePlugin {

  private final String jsonAction = "getJson";

  @Override
  public boolean execute(String action, JSONArray args, CallbackContext cbc) throws JSONException {
    boolean status = true;
    if (jsonAction.equals(action)) {
      // The cast throws ClassCastException when the host is another activity type; the null check
      // only covers a missing activity.
      BaseCircleWebViewActivity activity = (BaseCircleWebViewActivity) this.cordova.getActivity();
      if (null == activity) {
        cbc.error("no such json");
        return status;
      }
      cbc.success(activity.getJsonArgs());
    } else {
      status = false;
      cbc.error("Invalid call"); // 错误参数，action 在js中传输进来的值
    }
    return status;
  }
}
