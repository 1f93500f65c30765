/*
 * Full-screen WebView page with only a back button and title, opening the "link" extra. onCreate
 * reads the extras, sets the layout and status bar, and configures the WebView for JavaScript and
 * a custom user agent. It accepts cookies but clears session cookies, then posts
 * DelayedLoadRunnable to run 100 ms later. Before that runnable can run, the back listener, a
 * JavaScript bridge named "certifylistener" and NoNavWebViewClient are in place. The back key
 * steps back in WebView history when it can and otherwise uses the default handling.
 */
package com.lanneria.athit.ui;

import android.annotation.TargetApi;
import android.content.Intent;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.support.v4.app.FragmentActivity;
import android.view.KeyEvent;
import android.view.Window;
import android.view.WindowManager;
import android.webkit.CookieManager;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.widget.TextView;

import com.lanneria.athit.R;
import com.lanneria.athit.data.ApiClient;
import com.lanneria.athit.data.config.AppConfig;
import com.lanneria.athit.ui.widget.IconFontTextView;
import com.lanneria.athit.ui.widget.LoadingHelper;
import com.lanneria.athit.ui.widget.ToastHelper;
import com.lanneria.athit.util.StatusBarHelper;

public class WebViewNoNavigationBarActivity extends FragmentActivity {

	WebView webView;
	/**
	 * AppName.
	 */
	private TextView titleView;
	/**
	 * WebView back button.
	 */
	private IconFontTextView backButton;
	/**
	 * WebView setting.
	 */
	private WebSettings webSettings;

	/**
	 * WebView link which is loaded when the activity starts.
	 */
	String webLink;
	/**
	 * The default title of WebView.
	 */
	private String title;
	/**
	 * cache path.
	 */
	private String cachePath;
	/**
	 * database path.
	 */
	private String databasePath;

	LoadingHelper progressHelper;

	ToastHelper toast;

	ApiClient dataHelper;

	/**
	 * Setup WebView and remove zoomcontrol.
	 */
	@SuppressWarnings("deprecation")
	private void setupWebView() {
		webSettings = webView.getSettings();
    	// getDir with mode 0 opens or creates a private app directory; only the paths are kept.
    	this.databasePath = getApplication().getDir("database", 0).getPath();
		this.cachePath = getApplication().getDir("cache", 0).getPath();
        webSettings.setJavaScriptEnabled(true);
        webSettings.setJavaScriptCanOpenWindowsAutomatically(true);
        webSettings.setLayoutAlgorithm(WebSettings.LayoutAlgorithm.NORMAL);
        webSettings.setBuiltInZoomControls(false);
        webSettings.setLoadWithOverviewMode(true);
    	// Appends " athit/" and the version name to the default agent, as the other WebView screen
    	// does.
    	String ua = webSettings.getUserAgentString().toString() + " athit/" + AppConfig.getInstance().getVersionName();
	    webSettings.setUserAgentString(ua);
    	webSettings.setSupportZoom(true);
    	webSettings.setGeolocationEnabled(true);
    	// Sets this screen's only chrome client.
    	webView.setWebChromeClient(new NoNavChromeClient(WebViewNoNavigationBarActivity.this));
	}

	@TargetApi(19)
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
		}
		catch (Exception e) {
				e.printStackTrace();
		}	
	}	

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		toast = new ToastHelper(this);
		Intent intent = getIntent();
		webLink = intent.getStringExtra("link");
		title = intent.getStringExtra("name");
		setContentView(R.layout.webview_no_navi);

		if (Build.VERSION.SDK_INT >= 19)  {
			setTranslucentStatus(true);
		}

		// 修改statusbar颜色
		StatusBarHelper tintManager = new StatusBarHelper(this);
		tintManager.setStatusBarTintEnabled(true);
		tintManager.setStatusBarTintDrawable(getResources().getDrawable(R.drawable.status_background));
		
		webView = (WebView) findViewById(R.id.webView);
        progressHelper = new LoadingHelper(this);
		progressHelper.show();
		backButton = (IconFontTextView) findViewById(R.id.webView_back);
		titleView = (TextView) findViewById(R.id.app_name);
		titleView.setText(title);
		// Runs after webView is found, since it reads the view's settings.
		setupWebView();
		dataHelper = new ApiClient(this);
		
		// Cookies are accepted, but session cookies from earlier pages are removed, so each
		// opening starts without them.
		CookieManager.getInstance().setAcceptCookie(true);
		CookieManager.getInstance().removeSessionCookie();
		
		// The Handler is made on the main thread, so the runnable runs there at least 100 ms
		// later, after the rest of onCreate has finished.
		new Handler().postDelayed(new DelayedLoadRunnable(this), 100);

		backButton.setOnClickListener(new NoNavBackClickListener(WebViewNoNavigationBarActivity.this));

		// Exposes the bridge object to page scripts under the name "certifylistener"; it works
		// because JavaScript was enabled in setupWebView.
		webView.addJavascriptInterface(new CertifyListenerBridge(this), "certifylistener");
	    webView.setWebViewClient(new NoNavWebViewClient(WebViewNoNavigationBarActivity.this));
	}

    @Override  
   	public boolean onKeyDown(int keyCode, KeyEvent event) {
   		// Back walks the WebView history while there is any; otherwise the key is passed to the
   		// default handler.
   		if ((keyCode == KeyEvent.KEYCODE_BACK) && webView.canGoBack()) {
   			webView.goBack();
   			return true;
   		}else{
   			return super.onKeyDown(keyCode, event);
   		}
   	}
}
