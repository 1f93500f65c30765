/*
 * Base class for the app's Cordova plugins. Navigation, request, bridge-access and external-URL
 * checks are all answered by one URL pattern test, and URL overrides are always declined.
 */
package com.lanneria.athit.plugins;

import com.lanneria.athit.util.RegexUtil;

import org.apache.cordova.CordovaPlugin;

public class BasePlugin extends CordovaPlugin{

 @Override
 public boolean onOverrideUrlLoading(String url) {
  return false;
 }

 public Boolean shouldAllowNavigation(String url) {
  return isAllowedUrl(url);
 }

 public Boolean shouldAllowRequest(String url) {
  return isAllowedUrl(url);
 }

 public Boolean shouldAllowBridgeAccess(String url) {
  return isAllowedUrl(url);
 }

 public Boolean shouldOpenExternalUrl(String url) {
  return isAllowedUrl(url);
 }

 /**
  * 使用正则表达式控制允许跳转的链接
  * @param url   当前链接
  * @return      是否允许跳转
  */
 protected boolean isAllowedUrl(String url) {
  return RegexUtil.matches("^(blob:)?https?[(%3A),(:)]+//([A-Za-z0-9-]+\\.)+portal\\.example/.*?$", url)
          || RegexUtil.matches("^(blob:)?https?[(%3A),(:)]+//([A-Za-z0-9-]+\\.)+circle\\.example/.*?$", url);
 }
 
}
