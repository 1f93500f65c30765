/*
 * Answers two page queries, the device uuid and the user's union id, using values read from app
 * preferences once, when the plugin initialises. Any other action returns false, so Cordova
 * reports it as not handled.
 */
package com.lanneria.athit.plugins;

import com.lanneria.athit.app.CrashApplication;
import com.lanneria.athit.model.AppPreferences;

import org.apache.cordova.CallbackContext;
import org.apache.cordova.CordovaInterface;
import org.apache.cordova.CordovaWebView;
import org.json.JSONArray;
import org.json.JSONException;

/**
 *
 * Cordova 设备插件
 */
public class DevicePlugin extends BasePlugin {

  private final String uuidAction = "getUuid";
  private final String unionIdAction = "getUnionId";

  private String uuid;
  private String unionId;

  @Override
  public void initialize(CordovaInterface cordova, CordovaWebView webView) {
    super.initialize(cordova, webView);

    // Cached here, so a union id stored after initialisation is not seen until the plugin is
    // created again.
    uuid = readUuid();
    unionId = readUnionId();
  }

  @Override
  public boolean execute(String action, JSONArray args, CallbackContext cbc) throws JSONException {
    boolean status = true;
    switch (action) {
      case uuidAction:
        cbc.success(uuid);
        break;
      case unionIdAction:
        cbc.success(unionId);
        break;
      default:
        status = false;
        break;
    }

    return status;
  }

  /**
   * 获取 Uuid
   *
   * @return uuid
   */
  private String readUuid() {
    return new AppPreferences(CrashApplication.getContext()).getUuid();
  }

  /**
   * 读取 UnionId
   *
   * @return unionId
   */
  private String readUnionId() {
    // Gives an empty string when no union id is stored.
    return new AppPreferences(CrashApplication.getContext()).getStringOrDefault("unionid", "");
  }
}
