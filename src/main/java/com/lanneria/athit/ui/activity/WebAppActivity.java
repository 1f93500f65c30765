/*
 * Hosts a web page in a Cordova web view, using the link and title passed as intent extras, and
 * fills the browser's cookie store before and during navigation. onCreate builds the toolbar and
 * shows a loading dialog, and loads the link when no web view exists yet. initWebViewSettings sets
 * up the view and injectCookie prepares cookies for the target URL. The nested page client sets
 * cookies again on each in-page navigation and closes the loading dialog when a page finishes. It
 * also copies the page's cookies into HttpHelper's cookie manager so native requests carry the
 * same session. The back key and a popup menu move through the web history.
 */
package com.lanneria.athit.ui.activity;

import android.annotation.SuppressLint;
import android.content.Context;
import android.content.Intent;
import android.content.res.Configuration;
import android.graphics.Bitmap;
import android.net.Uri;
import android.net.http.SslError;
import android.os.Build;
import android.os.Bundle;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.CookieManager;
import android.webkit.CookieSyncManager;
import android.webkit.SslErrorHandler;
import android.webkit.ValueCallback;
import android.webkit.WebSettings;
import android.webkit.WebStorage;
import android.webkit.WebView;
import android.widget.LinearLayout;
import android.widget.PopupWindow;
import android.widget.TextView;
import android.widget.Toast;

import com.lanneria.athit.R;
import com.lanneria.athit.model.CacheStore;
import com.lanneria.athit.model.AppPreferences;
import com.lanneria.athit.model.account.UserSession;
import com.lanneria.athit.ui.activity.base.BaseCordovaActivity;
import com.lanneria.athit.ui.widget.ColorToast;
import com.lanneria.athit.ui.widget.IconFontTextView;
import com.lanneria.athit.ui.widget.LoadingDialog;
import com.lanneria.athit.util.HttpHelper;
import com.lanneria.athit.util.UriPathUtil;
import com.lanneria.athit.util.RegexUtil;
import com.lanneria.athit.util.logger.LoggerFacade;

import java.io.File;
import java.io.IOException;
import java.net.URI;
import java.net.URISyntaxException;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

import org.apache.cordova.engine.SystemWebChromeClient;
import org.apache.cordova.engine.SystemWebView;
import org.apache.cordova.engine.SystemWebViewClient;
import org.apache.cordova.engine.SystemWebViewEngine;

public class WebAppActivity extends BaseCordovaActivity{

	private LoadingDialog loadingDialog;
	private WebSettings webSettings;
	private WebView webView;
	private PopupWindow popupWindow;
	private AppPreferences sharedConfig;
	private TextView textView;
	private IconFontTextView webview_interactive ,back;
	private LinearLayout webview_goback, webview_goforward, webview_update,mMainContent;
	private ColorToast toast;
	private String url, name;
	private ValueCallback<Uri> mUploadMessage; // 实现文件上传的接口ValueCallback
	private static final int FILE_CHOOSER_RESULT_CODE = 1; // 文件选择请求码
	private static final int REQ_CAMERA = 2;//拍照请求码
	private static final int REQ_CHOOSE = 3;//相册选择请求码
	/**
	 * Last file URI handed to the upload callback; it is sent again when a chooser result arrives
	 * without an intent.
	 */
	private Uri image_path;

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		toast = new ColorToast(this);
		Intent intent = getIntent();
		url = intent.getStringExtra("link");
		name = intent.getStringExtra("name");
		View view = LayoutInflater.from(this).inflate(R.layout.webview, null);
		setContentView(view);
		sharedConfig = new AppPreferences(this);
		back = (IconFontTextView) view.findViewById(R.id.webView_back);
		loadingDialog = new LoadingDialog(this);
		// Shown before loading starts; PageWebViewClient.onPageFinished cancels it.
		loadingDialog.showDialog();
		textView = (TextView) view.findViewById(R.id.app_name);
		textView.setText(name);
		back.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				finish();
			}
		});
		mMainContent = (LinearLayout) view.findViewById(R.id.main_content);
		webview_interactive = (IconFontTextView) view.findViewById(R.id.webView_interactive);
		webview_interactive.setOnClickListener(new View.OnClickListener() {
			@SuppressLint("NewApi")
			@Override
			public void onClick(View arg0) {
				showPopupWindow();
			}
		});
		// Loads the link and attaches the view only when the base activity has no web view yet, so
		// the view is added to the layout once.
		if (this.appView == null) {
			loadUrl(url);
			this.mMainContent.addView(appView.getView());
		}
		LoggerFacade.info("loadUrl");
		// Depends on webView already having been assigned in initWebViewSettings; the replacement
		// client gets the same engine that appView uses.
		this.webView.setWebViewClient(new PageWebViewClient( (SystemWebViewEngine) this.appView.getEngine()));
	}

	/**
	 * Clears every cookie in the shared store, then adds back only the cookies this page needs: a
	 * cached cookie for one specific title, and the session cookie for the campus host. Clearing
	 * comes first so cookies left by earlier pages are not sent with this load; the final sync
	 * flushes the changes.
	 */
	@Override
	public void injectCookie(String url){
		// Accepting third-party cookies is a per-WebView setting that exists from Lollipop on.
		if(Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP){
			CookieManager.getInstance().setAcceptThirdPartyCookies(webView, true);
		}
		CookieSyncManager.createInstance(this);
		CookieManager cookieManager = CookieManager.getInstance();
		cookieManager.removeAllCookie();
		String oldCookie = "";
		// Only a page opened with this exact title reuses the cookie saved under the
		// book_renew_cookie cache key, and it is set for the page URL itself.
		if (name.equals("图书续借") && CacheStore.get(getApplicationContext()).getAsString("book_renew_cookie") != null){
			oldCookie = CacheStore.get(getApplicationContext()).getAsString("book_renew_cookie");
			CookieManager.getInstance().setAcceptCookie(true);
			CookieManager.getInstance().setCookie(url, oldCookie);
			LoggerFacade.info("saveCookie");
		}
		// The session cookie comes from the in-memory session first and falls back to the one in
		// preferences; when both are null nothing is set. It is written for the plain http host
		// root even when url uses https.
		if (RegexUtil.matches("^https?://(web.campus.example)/.*?$", url)) {
			String cookie = "";
			if(UserSession.getSessionCookie() != null) {
				cookie = UserSession.getSessionCookie();
			}else{
				cookie = sharedConfig.getCookie();
			}
			if (cookie != null){
				CookieManager.getInstance().setAcceptCookie(true);
				CookieManager.getInstance().setCookie("http://web.campus.example", cookie);
				LoggerFacade.info("setCookie");
			}
		}
		CookieSyncManager.getInstance().sync();
	}

	/**
	 * Hands the chosen file back to the page through mUploadMessage, which is cleared after each
	 * answer so a callback is answered once; other request codes are ignored. With no result
	 * intent, the earlier image_path is sent again if there is one, else null. With an intent, uri
	 * stays null unless resultCode is RESULT_OK, so a cancelled pick sends null and also clears
	 * image_path. If resolving the path throws, an error toast is shown and mUploadMessage stays
	 * set.
	 */
	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent intent) {
		Uri uri = null;
		if (requestCode == FILE_CHOOSER_RESULT_CODE) {
			if (null == mUploadMessage) {
				return;
			}
			if (intent == null) {
				if (image_path != null) {
					mUploadMessage.onReceiveValue(image_path);
					mUploadMessage = null;
				} else {
					mUploadMessage.onReceiveValue(null);
					mUploadMessage = null;
				}
			} else {
				try {
					File file = new File(UriPathUtil.getPath(this, intent.getData()));
					if (intent != null && resultCode == RESULT_OK){
						uri = Uri.fromFile(file);
					}
					image_path = uri;
					mUploadMessage.onReceiveValue(uri);
					mUploadMessage = null;
				} catch (Exception e) {
					e.printStackTrace();
					toast.showDangerToast(this, toast, "文件读取失败", Toast.LENGTH_SHORT);
				}
			}
		}

	}

	@Override
	public void onConfigurationChanged (Configuration newConfig){
		super.onConfigurationChanged(newConfig);
	}


	/**
	 * Back closes an open popup first, then steps back in the web history, and finishes the
	 * activity only when no history is left; other keys go to the default handling.
	 */
	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		if ((keyCode == KeyEvent.KEYCODE_BACK)) {
			if (popupWindow != null && popupWindow.isShowing()) {
				popupWindow.dismiss();
				popupWindow = null;
				return true;
			}
			if (webView.canGoBack()) {
				webView.goBack();
				return true;
			} else {
				finish();
			}
		}
		return super.onKeyDown(keyCode, event);
	}

	private class PageWebViewClient extends SystemWebViewClient{
		public PageWebViewClient(SystemWebViewEngine parentEngine) {
			super(parentEngine);
		}

		/**
		 * Takes over every navigation: cookies are set for the new URL, then the view loads it
		 * itself and true is returned so the WebView does not load it again. Unlike injectCookie,
		 * the campus session cookie here comes only from UserSession, with no preferences
		 * fallback, and is set for the exact URL.
		 */
		@Override
		public boolean shouldOverrideUrlLoading(WebView view, String url) {
			String oldCookie = "";
			if (name.equals("图书续借") && CacheStore.get(getApplicationContext()).getAsString("book_renew_cookie") != null){
				oldCookie = CacheStore.get(getApplicationContext()).getAsString("book_renew_cookie");
				CookieManager.getInstance().setCookie(url, oldCookie);
				LoggerFacade.info("oldCookie");
			}
			if (RegexUtil.matches("^https?://(web.campus.example)/.*?$", url)) {
				String cookie = UserSession.getSessionCookie();
				if(cookie != null) {
					CookieManager.getInstance().setCookie(url, cookie);
					LoggerFacade.info("setCookie");
				}
			}
			view.loadUrl(url);
			LoggerFacade.info("override url:"+url);
			return true;
		}

		@Override
		public void onPageStarted(WebView view, String url, Bitmap favicon) {
			super.onPageStarted(view, url, favicon);
		}

		/**
		 * Turns the WebView's cookie header for the finished URL into a Set-Cookie entry stored in
		 * HttpHelper's cookie manager under that URI. For example, "a=1; b=2" is split on ';' and
		 * trimmed into [a=1, b=2]; with no cookies an empty list is stored. A malformed URL or a
		 * store failure is only logged, and the loading dialog has already been cancelled by then.
		 */
		@Override
			public void onPageFinished(WebView view, String url) {
				super.onPageFinished(view, url);
				loadingDialog.cancelDialog();
				String cookies = CookieManager.getInstance().getCookie(url);
				try {
					URI uri = new URI(url);
					HashMap<String, List<String>> map = new HashMap<String, List<String>>();
					List<String> list = new ArrayList<String>();
					if (cookies != null) {
						for (String c : cookies.split(";")) {
							list.add(c.trim());
						}
					}
					map.put("Set-Cookie", list);
					HttpHelper.getInstance().getCookieManager().put(uri, map);
				} catch (URISyntaxException e) {
					e.printStackTrace();
				} catch (IOException e) {
					e.printStackTrace();
				}
			}

		@Override
		public void onReceivedSslError(WebView view, SslErrorHandler handler, SslError error) {
			super.onReceivedSslError(view, handler, error);
		}

		/**
		 * On a load error the view blanks the page, goes back one step if it can, then shows a
		 * connection-error toast.
		 */
		@Override
		public void onReceivedError(WebView view, int errorCode, String description, String failingUrl) {
			super.onReceivedError(view, errorCode, description, failingUrl);

			view.loadUrl("about:blank");
			if (view.canGoBack()) {
				view.goBack();
			}

			toast.showDangerToast(WebAppActivity.this, toast, "无法连接到服务器", Toast.LENGTH_SHORT);
		}
	}

	/**
	 * Assigns webView from the Cordova view, which onCreate and the key handlers rely on. The
	 * contains check appends " athit/<version>" to the user agent only once, even if this runs
	 * again.
	 */
	@SuppressLint({ "SetJavaScriptEnabled", "NewApi" })
	@Override
	public void initWebViewSettings(){
		webView = (SystemWebView) this.appView.getView();
		webSettings = webView.getSettings();
		webSettings.setCacheMode(WebSettings.LOAD_DEFAULT);
		webSettings.setJavaScriptEnabled(true);
		String userAgent = webSettings.getUserAgentString();
		if (!userAgent.contains("athit")){
			userAgent = userAgent + " athit/"+UserSession.getInstance().getAppVersion();
		}
		webSettings.setUserAgentString(userAgent);
		webSettings.setJavaScriptCanOpenWindowsAutomatically(true);
		webSettings.setLayoutAlgorithm(WebSettings.LayoutAlgorithm.NORMAL);
		webSettings.setBuiltInZoomControls(false);
		webSettings.setLoadWithOverviewMode(true);
		webSettings.setSupportZoom(true);
		webSettings.setGeolocationEnabled(true);
		webView.setWebChromeClient(new SystemWebChromeClient((SystemWebViewEngine) this.appView.getEngine(), webSettings) {
			@Override
			public void onExceededDatabaseQuota(String url, String databaseIdentifier, long currentQuota, long estimatedSize, long totalQuota, WebStorage.QuotaUpdater quotaUpdater) {
				// Every quota request gets a fixed 1024 * 1024 * 10 = 10,485,760 bytes, whatever
				// size was estimated.
				quotaUpdater.updateQuota(1024 * 1024 * 10);
			}
		});
	}

	/**
	 * Builds a new popup on each call, anchored below the menu icon and pulled up by 8dp; at
	 * density 3.0, popY = 24, so the offset is -24 px. A touch on the popup's root dismisses it
	 * and clears the field so onKeyDown sees no popup. Back and forward dismiss it only when the
	 * move is possible, while reload always dismisses it.
	 */
	@SuppressLint("InflateParams")
	private void showPopupWindow() {
		LayoutInflater inflater = (LayoutInflater) getSystemService(Context.LAYOUT_INFLATER_SERVICE);
		View view = inflater.inflate(R.layout.webview_interactive, null);
		this.popupWindow = new PopupWindow(view, ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT,
				true);
		this.popupWindow.setOutsideTouchable(true);
		this.popupWindow.setTouchable(true);
		this.popupWindow.setAnimationStyle(android.R.style.Animation_Dialog);
		this.popupWindow.setFocusable(false);
		int popY = (int) (8 * getResources().getDisplayMetrics().density);
		this.popupWindow.showAsDropDown(this.webview_interactive, 0, -1 * popY);
		this.popupWindow.update();
		view.setOnTouchListener(new View.OnTouchListener() {
			@Override
			public boolean onTouch(View arg0, MotionEvent arg1) {
				if (popupWindow != null && popupWindow.isShowing()) {
					popupWindow.dismiss();
					popupWindow = null;
				}
				return true;
			}
		});
		this.webview_goback = (LinearLayout) view.findViewById(R.id.webview_goback);
		this.webview_goforward = (LinearLayout) view.findViewById(R.id.webview_goforward);
		this.webview_update = (LinearLayout) view.findViewById(R.id.webview_update);
		this.webview_goback.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				if (webView.canGoBack()) {
					webView.goBack();
					popupWindow.dismiss();
				}
			}
		});

		this.webview_goforward.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				if (webView.canGoForward()) {
					webView.goForward();
					popupWindow.dismiss();
				}
			}
		});

		this.webview_update.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				webView.reload();
				popupWindow.dismiss();
			}
		});
	}

	/**
	 * Dismisses the loading dialog if it is still showing, then destroys the web view after the
	 * base class teardown.
	 */
	@Override
	public void onDestroy() {
		super.onDestroy();
		if (this.loadingDialog != null && this.loadingDialog.isShowing()) {
			this.loadingDialog.dismiss();
			this.loadingDialog = null;
		}
		webView.destroy();
	}
}
