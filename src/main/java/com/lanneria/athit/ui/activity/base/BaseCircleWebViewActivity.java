/*
 * Base screen for Cordova-hosted web pages. onCreate registers the activity on ActivityStack,
 * subscribes a refresh trigger to the event bus, reads the URL, JSON argument, refresh flag and
 * title bar options from the intent, and inflates the layout. initWebViewSettings, an override
 * from the Cordova base, configures the SystemWebView and wires its page-finished and scroll
 * callbacks into the SwipeRefreshLayout. onStart creates the web view on first start and adds it
 * to mMainContent. injectCookie supplies a login cookie for matching pages, and back presses
 * either walk page history or tear the page down through finishActivity.
 */
package com.lanneria.athit.ui.activity.base;

import android.annotation.SuppressLint;
import android.annotation.TargetApi;
import android.graphics.Color;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.support.v4.widget.SwipeRefreshLayout;
import android.view.KeyEvent;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.webkit.CookieManager;
import android.webkit.CookieSyncManager;
import android.webkit.WebSettings;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import butterknife.ButterKnife;

import com.lanneria.athit.R;
import com.lanneria.athit.app.ActivityStack;
import com.lanneria.athit.evtdroid.eventmanager.EventInterface;
import com.lanneria.athit.evtdroid.eventmanager.ListenerInterface;
import com.lanneria.athit.evtdroid.eventmanager.SingletonEventManager;
import com.lanneria.athit.model.AppPreferences;
import com.lanneria.athit.model.account.UserSession;
import com.lanneria.athit.ui.widget.ColorToast;
import com.lanneria.athit.util.RegexUtil;
import com.lanneria.athit.util.StatusBarHelper;
import com.lanneria.athit.util.logger.LoggerFacade;
import com.github.fenlaza.util.ViewFinder;

import org.apache.cordova.CordovaWebViewEngine;
import org.apache.cordova.engine.SystemWebView;

public class BaseCircleWebViewActivity extends BaseCordovaActivity {

	protected RelativeLayout mTitleBar;
	protected LinearLayout mMainContent;
	protected SwipeRefreshLayout mRefreshLayout;

	/**
	 * Listener registered on the event manager in onCreate and detached in onDestroy; each event
	 * reloads mLoadUrl.
	 */
	private RefreshTrigger mTriggerForBaseWebViewRefresh;
	protected ColorToast mColorToast = null;

	protected AppPreferences mShareConfig = null;

	protected TextView mWebViewBack;
	protected TextView mWebViewTitle;

	protected boolean mShowTitleBar = true;

	/**
	 * Default title bar color, used when the intent passes an empty "titlebar_color".
	 */
	protected String mTitleBarColor = "#23264b";
	protected String mLoadUrl = null;
	protected String mTitle = "";

	protected String mJsonArgs = null;

	/**
	 * Value returned by getJsonArgs; onCreate copies it from the "json" extra.
	 */
	protected String mJson = "";

	// 当页面高度不够时，是否可以刷新
	private boolean canRefresh = true;

	/**
	 * Captured in initWebViewSettings; onKeyDown uses it for history navigation, so that method
	 * must have run before a back key arrives.
	 */
	private CordovaWebViewEngine mEngine = null;

	protected SystemWebView mWebView = null;

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);

		ActivityStack.getInstance().push(this);

		mTriggerForBaseWebViewRefresh = new RefreshTrigger();
		// Subscribes under a fixed event name, so any sender of that event reloads this page; the
		// matching detach is in onDestroy.
		SingletonEventManager.getInstance().attach("trigger_for_circle_webview_refresh", mTriggerForBaseWebViewRefresh);

		mColorToast = new ColorToast(this);
		mShareConfig = new AppPreferences(this);

		mLoadUrl = getIntent().getStringExtra("load_url");
		mJsonArgs = getIntent().getStringExtra("json");
		canRefresh = getIntent().getBooleanExtra("canRefresh", true);
		LoggerFacade.info("canRefresh->" + canRefresh);
		mJson = mJsonArgs;

		// A missing or blank URL (for example "   ", which trims to length 0) shows a toast and
		// finishes the screen after 1500 ms, while the rest of onCreate still runs in the
		// meantime.
		if (mLoadUrl == null || mLoadUrl.trim().length() < 1) {
			mColorToast.showDangerToast(BaseCircleWebViewActivity.this, mColorToast, "请传入正确的网页地址", Toast.LENGTH_SHORT);

			new Handler().postDelayed(new Runnable() {
				@Override
				public void run() {
					BaseCircleWebViewActivity.this.finish();
				}
			}, 1500);

		}

		mShowTitleBar = getIntent().getBooleanExtra("show_titlebar", true);

		if (mShowTitleBar) {
			String mColor = getIntent().getStringExtra("titlebar_color");
			// An empty color string keeps the default; any other string is parsed later, inside a
			// try block.
			mTitleBarColor = mColor.equals("") ? mTitleBarColor : mColor;
			mTitle = getIntent().getStringExtra("title");
		}

		View root = View.inflate(this, getContentViewLayout(), null);
		setContentView(root);
		mTitleBar = (RelativeLayout) ViewFinder.findView(root, R.id.webview_titlebar);
		mWebViewBack = (TextView) ViewFinder.findView(root, R.id.webview_back);
		mMainContent = (LinearLayout) ViewFinder.findView(root, R.id.main_content);
		mRefreshLayout = (SwipeRefreshLayout) ViewFinder.findView(root, R.id.refresh_layout);
		// Sets the starting state from the intent flag; the scroll callback keeps adjusting it
		// afterwards.
		mRefreshLayout.setEnabled(canRefresh);

		mWebViewTitle = (TextView) ViewFinder.findView(root, R.id.webview_title);
		ButterKnife.inject(this, root);

		// KitKat is API 19, the level named by TargetApi on setTranslucentStatus.
		if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.KITKAT) {
			setTranslucentStatus(true);
		}

		StatusBarHelper helper = new StatusBarHelper(this);
		helper.setStatusBarTintEnabled(true);
		helper.setStatusBarTintDrawable(getResources().getDrawable(R.drawable.status_background));

		if (!mShowTitleBar) {
			//如果不显示定制的标题栏，就隐藏定制的标题栏
			mTitleBar.setVisibility(View.GONE);
		} else {
			//显示定制标题栏
			try {
				// The title is set before the color is parsed, so a bad color string still leaves
				// the title shown and only the background unchanged.
				mWebViewTitle.setText(mTitle);
				mTitleBar.setBackgroundColor(Color.parseColor(mTitleBarColor));
			} catch (Exception e) {
				LoggerFacade.info("颜色转换出错");
			}

		}
		mWebViewBack.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				onBackPressed();
			}
		});

	}

	/**
	 * Subclasses override this to supply their own layout, which must still contain the view ids
	 * looked up in onCreate.
	 */
	protected int getContentViewLayout() {
		return R.layout.activity_circle_base;
	}

	@Override
	public void injectCookie(final String url) {

		// 先判断是否是在线相关页面
		if (RegexUtil.matches("^https?://(web.campus.example)/.*?$", url)) {
			// For URLs matching the pattern, the live session cookie is preferred and the one
			// stored in preferences is the fallback; the sync below runs for every URL, matched or
			// not.
			if (UserSession.getSessionCookie() == null) {
				String cookie = mShareConfig.getCookie();
				if (cookie != null) {
					CookieManager.getInstance().setAcceptCookie(true);
					CookieManager.getInstance().setCookie("http://web.campus.example", cookie);
				}
			} else {
				String cookie = UserSession.getSessionCookie();
				if (cookie != null) {
					CookieManager.getInstance().setAcceptCookie(true);
					CookieManager.getInstance().setCookie("http://web.campus.example", cookie);
				}
			}
		}
		CookieSyncManager.getInstance().sync();
	}

	@Override
	@SuppressLint("SetJavaScriptEnabled")
	public void initWebViewSettings() {
		mEngine = appView.getEngine();
		mWebView = (SystemWebView) appView.getView();
		WebSettings mSettings = mWebView.getSettings();
		mSettings.setCacheMode(WebSettings.LOAD_NO_CACHE);
		String userAgent = mSettings.getUserAgentString();
		if (!userAgent.contains("athit")) {
			String appVersion = UserSession.getInstance().getAppVersion();
			userAgent += " athit/" + appVersion;
		}
		mSettings.setUserAgentString(userAgent);
		mSettings.setJavaScriptCanOpenWindowsAutomatically(true);
		// 支持缩放
		mSettings.setBuiltInZoomControls(false);
		mSettings.setLoadWithOverviewMode(true);
		mSettings.setSupportZoom(true);
		mSettings.setGeolocationEnabled(true);
		// 按图片模式和网络状态决定是否加载图片
		if (mShareConfig.getStringOrDefault("pic_mode", "auto").equals("never")) {
			// Image loading follows "pic_mode", which defaults to "auto": "never" blocks images,
			// "always" loads them, and any other value leaves the WebView defaults.
			mSettings.setLoadsImagesAutomatically(false);
			mSettings.setBlockNetworkImage(true);
		} else if (mShareConfig.getStringOrDefault("pic_mode", "auto").equals("always")) {
			mSettings.setLoadsImagesAutomatically(true);
			mSettings.setBlockNetworkImage(false);
		} else if (mShareConfig.getStringOrDefault("pic_mode", "auto").equals("auto")) {
			// In auto mode images are blocked while the stored network state is "mobile" (also the
			// default); for example, with "wifi" they load.
			if (mShareConfig.getStringOrDefault("network_state", "mobile").equals("mobile")) {
				mSettings.setLoadsImagesAutomatically(false);
				mSettings.setBlockNetworkImage(true);
			} else {
				mSettings.setLoadsImagesAutomatically(true);
				mSettings.setBlockNetworkImage(false);
			}
		}
		// DOM storage, databases, JavaScript and file access are turned on for every page this
		// screen loads.
		mSettings.setDomStorageEnabled(true);
		mSettings.setDatabaseEnabled(true);
		mSettings.setJavaScriptEnabled(true);
		mSettings.setAllowFileAccess(true);
		mWebView.setFinishedListener(new SystemWebView.OnPageFinishedListener() {

			@Override
			public void finished(String url) {
				// Stops the refresh spinner once a page finishes, but only when refreshing is
				// allowed for this screen.
				if (canRefresh) {
					if (mRefreshLayout.isRefreshing())
						mRefreshLayout.setRefreshing(false);

				}

			}
		});
		mWebView.setOnScrollChangedCallback(new SystemWebView.OnScrollChangedCallback() {
			@Override
			public void onScroll(int dx, int dy, int scrollY, int scrollYMax) {

				if (canRefresh) {
					// Pull-to-refresh is enabled only while dy is below 1 (for example 0); when
					// canRefresh is false it stays disabled whatever the scroll.
					if (dy < 1) {
						mRefreshLayout.setEnabled(true);
					} else {
						mRefreshLayout.setEnabled(false);
					}
				} else {
					mRefreshLayout.setEnabled(false);
				}

			}
		});
	}

	@Override
	protected void onRestart() {
		super.onRestart();
	}

	@Override
	protected void onDestroy() {
		super.onDestroy();
		SingletonEventManager.getInstance().detach(mTriggerForBaseWebViewRefresh);
	}

	@Override
	protected void onStart() {
		super.onStart();
		// On the first start appView is null; after loadUrl its view is added to mMainContent, and
		// later starts skip this block so the view is added only once.
		if (appView == null) {
			loadUrl(mLoadUrl);
			mMainContent.addView(appView.getView());
		}
		if (canRefresh) {
			// The listener is set again on every start; each pull reloads mLoadUrl and then runs
			// the subclass hook.
			mRefreshLayout.setOnRefreshListener(new SwipeRefreshLayout.OnRefreshListener() {
				@Override
				public void onRefresh() {
					loadUrl(mLoadUrl);
					refreshOperate();
				}
			});
		}
	}

	/**
	 * Empty hook that subclasses override to add their own work after a pull-to-refresh reload.
	 */
	protected void refreshOperate() {

	}

	@Override
	public void onBackPressed() {
		// The web view is torn down and the top of ActivityStack finished before the default back
		// handling runs.
		finishActivity();
		super.onBackPressed();
	}

	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {

		// Handles only the key-down event: it goes back in page history when possible, otherwise
		// tears the screen down, and consumes the key either way.
		if (keyCode == KeyEvent.KEYCODE_BACK && event.getAction() == KeyEvent.ACTION_DOWN) {
			if (mEngine.canGoBack()) {
				mEngine.goBack();
			} else {
				finishActivity();
			}
			return true;
		}

		return super.onKeyDown(keyCode, event);
	}

	private void finishActivity() {
		// Loading is stopped and history and SSL choices cleared before destroy, because the
		// WebView cannot be used after destroy.
		if (mWebView != null) {
			mWebView.stopLoading();
			mWebView.clearHistory();
			mWebView.clearSslPreferences();
			mWebView.destroy();
		}
		ActivityStack.getInstance().finishTopActivity();
	}

	public void refreshWebView() {

		// Posting to the UI thread lets event callbacks from any thread trigger the reload.
		this.runOnUiThread(new Runnable() {
			@Override
			public void run() {
				loadUrl(mLoadUrl);
			}
		});
	}

	/**
	 * Bridges the event manager to refreshWebView, so each received event reloads mLoadUrl.
	 */
	private class RefreshTrigger implements ListenerInterface {
		@Override
		public void onEvent(EventInterface ei) {
			refreshWebView();
		}
	}

	public String getJsonArgs() {
		return mJson;
	}

	@TargetApi(19)
	public void setTranslucentStatus(boolean on) {
		try {
			Window win = getWindow();
			WindowManager.LayoutParams winParams = win.getAttributes();
			// The translucent-status bit is ORed in to turn it on and masked out with its
			// complement to turn it off, leaving the other window flags unchanged.
			final int bits = WindowManager.LayoutParams.FLAG_TRANSLUCENT_STATUS;
			if (on) {
				winParams.flags |= bits;
			} else {
				winParams.flags &= ~bits;
			}
			win.setAttributes(winParams);
		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	/**
	 * Returns the "title" extra, or "" when the title bar is hidden, because onCreate reads the
	 * title only when the bar is shown.
	 */
	public String getWebViewTitle(){

		return mTitle;
	}


}
