/*
 * Shows a web page in its own plain WebView under a tinted translucent status bar, using the link
 * and title passed as intent extras. onCreate sets up the view, then after 200 ms sets the stored
 * session cookie for campus hosts and loads the link. Links to the two campus hosts stay in the
 * view and other links go to an external app. A JavaScript bridge named certifylistener lets the
 * page report a successful verification, which triggers a profile refresh and closes the activity.
 * All cookies are removed when the activity is destroyed.
 */
package com.lanneria.athit.ui.activity;

import android.annotation.SuppressLint;
import android.annotation.TargetApi;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.net.Uri;
import android.net.http.SslError;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.support.v4.app.FragmentActivity;
import android.view.KeyEvent;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.webkit.CookieManager;
import android.webkit.JavascriptInterface;
import android.webkit.SslErrorHandler;
import android.webkit.WebChromeClient;
import android.webkit.WebSettings;
import android.webkit.WebStorage;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.TextView;
import android.widget.Toast;

import com.lanneria.athit.R;
import com.lanneria.athit.evtdroid.event.Event;
import com.lanneria.athit.evtdroid.eventmanager.SingletonEventManager;
import com.lanneria.athit.model.AppPreferences;
import com.lanneria.athit.model.account.UserSession;
import com.lanneria.athit.ui.widget.ColorToast;
import com.lanneria.athit.ui.widget.IconFontTextView;
import com.lanneria.athit.ui.widget.LoadingDialog;
import com.lanneria.athit.util.StatusBarHelper;
import com.lanneria.athit.util.logger.LoggerFacade;
import com.lsjwzh.widget.materialloadingprogressbar.CircleProgressBar;

import java.net.URLDecoder;

public class WebViewNoNavigationBarActivity extends FragmentActivity{
	private LoadingDialog loadingDialog;
	private CircleProgressBar progressBar;
	private TextView progressBar_tv;
	private WebSettings webSettings;
	private WebView webView;
	private AppPreferences sharedConfig;
	private TextView textView;
	private IconFontTextView webView_back;
	private ColorToast toast;
	private String url,name;
	private String databasePath, cachePath;
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		toast = new ColorToast(this);
		Intent intent = getIntent();
		url = intent.getStringExtra("link");
		name = intent.getStringExtra("name");
		setContentView(R.layout.webview_no_navi);

		// The translucent status flag exists from KitKat on; the tint helper then colours the area
		// behind the status bar.
		if(Build.VERSION.SDK_INT >= Build.VERSION_CODES.KITKAT) {
			setTranslucentStatus(true);
		}
		StatusBarHelper statusBarHelper = new StatusBarHelper(this);
		statusBarHelper.setStatusBarTintEnabled(true);
		statusBarHelper.setStatusBarTintDrawable(getResources().getDrawable(R.drawable.status_background));

		webView = (WebView) findViewById(R.id.webView);
		loadingDialog = new LoadingDialog(this);
		loadingDialog.showDialog();
		webView_back = (IconFontTextView) findViewById(R.id.webView_back);
		textView = (TextView) findViewById(R.id.app_name);
		textView.setText(name);
		// Must run after webView is found, since every setting is applied to it.
		initWebViewSettings();
		sharedConfig = new AppPreferences(this);
		LoggerFacade.info("start");
		CookieManager.getInstance().setAcceptCookie(true);
		// Runs after 200 ms and reads sharedConfig, which is assigned above; the preference cookie
		// is set only when the link's host is one of the two campus hosts.
		new Handler().postDelayed(new Runnable() {
			@Override
			public void run() {
				if (isCampusHost(url)) {
					String cookie = sharedConfig.getCookie();
					CookieManager.getInstance().setCookie(url, cookie);
				}
				webView.loadUrl(url);
			}
		}, 200);
		webView_back.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				finish();
			}
		});
		// Exposes CertifyBridge to page scripts as the global object certifylistener.
		webView.addJavascriptInterface(new WebViewNoNavigationBarActivity.CertifyBridge(), "certifylistener");
		webView.setWebViewClient(new WebViewClient() {
			@Override
			public boolean shouldOverrideUrlLoading(WebView view, String url) {
				try {
					String decodedUrl = URLDecoder.decode(url);
					if (!decodedUrl.startsWith("tel:") && !decodedUrl.startsWith("mailto:")) {
						String[] arr = url.split("//");
						if (arr.length > 1) {
							String[] arr1 = arr[1].split("/");
							if (arr1.length > 0) {
								if (arr1[0].equals("web.campus-alt.example") || arr1[0].equals("web.campus.example")) {
									view.loadUrl(url);
								} else {
									Uri uri = Uri.parse(url);
									Intent intent = new Intent("android.intent.action.VIEW", uri);
									intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
									startActivity(intent);
								}
							} else {
								Uri uri = Uri.parse(url);
								Intent intent = new Intent("android.intent.action.VIEW", uri);
								intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
								startActivity(intent);
							}
						}
					}
				} catch (Exception e) {
					e.printStackTrace();
				}
				return true;
			}

			@Override
			public void onPageStarted(WebView view, String url, Bitmap favicon) {
				super.onPageStarted(view, url, favicon);
			}

			@Override
			public void onPageFinished(WebView view, String url) {
				super.onPageFinished(view, url);
				loadingDialog.cancelDialog();
				LoggerFacade.info("onPageFinished");
			}

			@Override
			public void onReceivedSslError(WebView view, SslErrorHandler handler, SslError error) {
				super.onReceivedSslError(view, handler, error);
			}

			// On a load error the view blanks the page, goes back one step if it can, then shows a
			// connection-error toast.
			@Override
			public void onReceivedError(WebView view, int errorCode, String description, String failingUrl) {
				super.onReceivedError(view, errorCode, description, failingUrl);

				view.loadUrl("about:blank");
				if (view.canGoBack()) {
					view.goBack();
				}

				toast.showDangerToast(WebViewNoNavigationBarActivity.this, toast, "无法连接到服务器", Toast.LENGTH_SHORT);
			}
		});
	}

	/**
	 * Back steps through the web history while it can; otherwise the key goes to the default
	 * handling.
	 */
	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
			if ((keyCode == KeyEvent.KEYCODE_BACK) && webView.canGoBack()) {
				webView.goBack();
				return true;
			} else {
				return super.onKeyDown(keyCode, event);
			}
	}

	@SuppressLint({ "SetJavaScriptEnabled", "NewApi" })
	private void initWebViewSettings(){
		webSettings = webView.getSettings();
		databasePath = getApplication().getDir("database", Context.MODE_PRIVATE).getPath();
		cachePath = getApplication().getDir("cache", Context.MODE_PRIVATE).getPath();
		webSettings.setJavaScriptEnabled(true);
		webSettings.setJavaScriptCanOpenWindowsAutomatically(true);
		webSettings.setLayoutAlgorithm(WebSettings.LayoutAlgorithm.NORMAL);
		webSettings.setBuiltInZoomControls(false);
		webSettings.setLoadWithOverviewMode(true);
		String user_Agent = webSettings.getUserAgentString().toString();
		if (!user_Agent.contains("athit")){
			user_Agent = user_Agent + " athit/"+ UserSession.getInstance().getAppVersion();
		}
		webSettings.setUserAgentString(user_Agent);
		webSettings.setSupportZoom(true);
		webSettings.setGeolocationEnabled(true);

		webView.setWebChromeClient(new WebChromeClient() {
			@Override
			public void onExceededDatabaseQuota(String url, String databaseIdentifier, long currentQuota, long estimatedSize, long totalQuota, WebStorage.QuotaUpdater quotaUpdater) {
				quotaUpdater.updateQuota(1024 * 1024 * 10);
			}
		});
	}

	/**
	 * Compares the parsed host without regard to case; a null link or a URL with no host gives
	 * false.
	 */
	private boolean isCampusHost(String link) {
		if (link == null) {
			return false;
		}
		String host = Uri.parse(link).getHost();
		return "web.campus.example".equalsIgnoreCase(host) || "web.campus-alt.example".equalsIgnoreCase(host);
	}

	@TargetApi(Build.VERSION_CODES.KITKAT)
	public void setTranslucentStatus(boolean on) {
		try {
			Window win = getWindow();
			WindowManager.LayoutParams winParams = win.getAttributes();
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

	@Override
	protected void onDestroy() {
		super.onDestroy();
		//清除所有cookie记录
		LoggerFacade.info("beforeRemoveAllCookie");
		CookieManager.getInstance().removeAllCookie();

		LoggerFacade.info("onDestroy");
	}

	/**
	 * Page scripts call this bridge off the UI thread, so the work is posted to it. Code 1 fires
	 * the get_user_profile event, shows a success toast and finishes; code 0 and any other value
	 * do nothing.
	 */
	class CertifyBridge{
		@JavascriptInterface
		public void AuthCertify(final int code) {
			runOnUiThread(new Runnable() {
				@Override
				public void run() {
					if (code==1){
						SingletonEventManager.getInstance().trigger(new Event("get_user_profile"));
						toast.showSuccessToast(WebViewNoNavigationBarActivity.this, toast, "验证成功", Toast.LENGTH_SHORT);
						finish();
					}else if (code==0){

					}
				}
			});
		}
	}
}
