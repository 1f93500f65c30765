package com.lanneria.athit.ui.activity.base;

import android.app.Activity;

import org.apache.cordova.CordovaInterface;
import org.apache.cordova.CordovaWebView;
import org.apache.cordova.engine.SystemWebView;
import org.apache.cordova.engine.SystemWebViewEngine;

/**
 * Base of the pages that run in a Cordova web view. The web view and its plugins (res/xml/config.xml)
 * are made on the first loadUrl; subclasses then add appView.getView() to their own layout.
 */
public abstract class BaseCordovaActivity extends Activity implements CordovaInterface {

	protected CordovaWebView appView;

	@Override
	public Activity getActivity() {
		return this;
	}

	/** Sets the web view up (hooks, cookies) and loads url in it. */
	public void loadUrl(String url) {
		if (appView == null) {
			appView = new CordovaWebView(this, new SystemWebViewEngine(new SystemWebView(this)));
		}
		initWebViewSettings();
		injectCookie(url);
		appView.loadUrl(url);
	}

	/** Called before each load, with appView already made. */
	public abstract void initWebViewSettings();

	/** Puts the cookies url needs into the web view's CookieManager, before it is loaded. */
	public abstract void injectCookie(String url);
}
