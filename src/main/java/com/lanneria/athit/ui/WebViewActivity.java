/*
 * Hosts a WebView that opens the "link" extra under the "name" extra as its title. It sets a
 * no-cache, JavaScript-enabled WebView whose user agent gets " athit/" and the version name
 * appended. For one titled page it also sets a cookie saved in preferences before loading. The
 * interactive button opens a popup whose items get listener objects built with this activity. The
 * back key first closes that popup, then steps back in history, and otherwise finishes.
 * onActivityResult hands the result of request 1 to the pending uploadCallback exactly once and
 * clears it.
 */
package com.lanneria.athit.ui;

import android.annotation.TargetApi;
import android.content.Intent;
import android.content.res.Configuration;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.support.v4.app.FragmentActivity;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.view.WindowManager;
import android.webkit.CookieManager;
import android.webkit.ValueCallback;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.widget.LinearLayout;
import android.widget.PopupWindow;
import android.widget.TextView;
import android.widget.Toast;

import com.lanneria.athit.R;
import com.lanneria.athit.data.SharedPrefsManager;
import com.lanneria.athit.data.config.AppConfig;
import com.lanneria.athit.ui.widget.IconFontTextView;
import com.lanneria.athit.ui.widget.LoadingHelper;
import com.lanneria.athit.ui.widget.ToastHelper;
import com.lanneria.athit.util.FileUtils;
import com.lanneria.athit.util.StatusBarHelper;
import com.lanneria.athit.util.log.Logger;

import java.io.File;

public class WebViewActivity extends FragmentActivity {
	
	/**
	 * No exception handling here, so a failure while setting the flag reaches onCreate.
	 */
	@TargetApi(19)
	public void setTranslucentStatus(boolean on) {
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
	
	private LinearLayout goBackItem, goForwardItem, updateItem;
	
	ToastHelper toast;

	LoadingHelper progressHelper;

	/**
	 * Uri delivered to uploadCallback when a request-1 result comes back with no data intent; it
	 * is reset on each result that carries data.
	 */
	private Uri fileUri;
	
	/**
	 * AppName.
	 */
	private TextView titleView;
	/**
	 * WebView back button.
	 */
	private IconFontTextView backButton;
	/**
	 * WebView interactive button.
	 */
	private IconFontTextView interactiveButton;
	/**
	 * Popupmenu for interactive button.
	 */
	PopupWindow interactivePopup;

	WebView webView;
	
	/**
	 * Pending file-chooser callback; every path through onActivityResult calls it once and then
	 * nulls it, so a result is never delivered twice.
	 */
	ValueCallback uploadCallback;
	
	/**
	 * WebView setting.
	 */
	private WebSettings webSettings;
	/**
	 * WebView link which is loaded when the activity starts.
	 */
	private String webLink;
	/**
	 * The default title of WebView.
	 */
	String title;

	/**
	 * Setup WebView, remove zoomcontrol and set up cache mode.
	 */
	private void setupWebView() {
		webSettings = webView.getSettings();
		// Every load goes to the network instead of reusing cached pages.
		webSettings.setCacheMode(WebSettings.LOAD_NO_CACHE);
        webSettings.setJavaScriptEnabled(true);
	    // Appends " athit/" and the version name from AppConfig to the platform's default agent
	    // string.
	    String ua = webSettings.getUserAgentString().toString() + " athit/" + AppConfig.getInstance().getVersionName();
	    webSettings.setUserAgentString(ua);
		webSettings.setJavaScriptCanOpenWindowsAutomatically(true);
		webSettings.setLayoutAlgorithm(WebSettings.LayoutAlgorithm.NORMAL);
    	webSettings.setBuiltInZoomControls(false);
    	webSettings.setLoadWithOverviewMode(true);
    	webSettings.setSupportZoom(true);
    	webSettings.setGeolocationEnabled(true);
    	// This chrome client is replaced in onCreate by UploadChromeClient, since a WebView holds
    	// only one chrome client.
    	webView.setWebChromeClient(new WebSettingsChromeClient(WebViewActivity.this));
	}

    @Override  
   	public boolean onKeyDown(int keyCode, KeyEvent event) {
   		if (keyCode == KeyEvent.KEYCODE_BACK) {
   			// The popup is closed first, so one back press with the menu open never also
   			// navigates.
   			if (interactivePopup != null && interactivePopup.isShowing()) {
   				interactivePopup.dismiss();
   				// Nulled so the next back press does not test a dismissed popup.
   				interactivePopup = null;
   				return true;
   			}
   			if (webView.canGoBack()) {
   				webView.goBack();
   				return true;
   			}
   			// With no popup and no history left, the activity closes.
   			finish();
   		}
   		return super.onKeyDown(keyCode, event);
   	}

	final void showInteractivePopup() {
		LayoutInflater layoutInflater = (LayoutInflater) getSystemService(LAYOUT_INFLATER_SERVICE);
		View view = layoutInflater.inflate(R.layout.webview_interactive,null);
		// The focusable argument true is overridden by setFocusable(false) below, so the popup
		// ends up not focusable.
		interactivePopup = new PopupWindow(view, ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT, true);
		interactivePopup.setOutsideTouchable(true);
		interactivePopup.setTouchable(true);
		interactivePopup.setAnimationStyle(android.R.style.Animation_Dialog);
		interactivePopup.setFocusable(false);
        // Converts 8 dp to pixels; at density 2.0 this is 16, and the popup is drawn 16 px higher,
        // overlapping the button.
        int offY = (int) (8 * getResources().getDisplayMetrics().density);
		interactivePopup.showAsDropDown(interactiveButton, 0, -offY);
		interactivePopup.update();

		view.setOnTouchListener(new InteractiveTouchListener(WebViewActivity.this));
		
		// Items are looked up in the newly inflated popup view, so these fields point at the
		// current popup's items after each show.
		goBackItem = (LinearLayout) view.findViewById(R.id.webview_goback);
		goForwardItem = (LinearLayout) view.findViewById(R.id.webview_goforward);
		updateItem = (LinearLayout) view.findViewById(R.id.webview_update);

		goBackItem.setOnClickListener(new GoBackClickListener(WebViewActivity.this));
		goForwardItem.setOnClickListener(new GoForwardClickListener(WebViewActivity.this));
		updateItem.setOnClickListener(new UpdateClickListener(WebViewActivity.this));
	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        // Only request code 1 is handled, and only while a callback is waiting.
        if (requestCode == 1 && uploadCallback != null) {
            // With no data intent, a preset fileUri is delivered if there is one, otherwise null.
            if (data == null) {
                if (fileUri == null) {     
                    uploadCallback.onReceiveValue(null);  
                    uploadCallback = null; 
                }
                else {
                    uploadCallback.onReceiveValue(fileUri);  
                    uploadCallback = null; 
                }
                return;  
            }  
            else {
            	try {
                    // Resolves the returned Uri to a file path; a failure here, including a null
                    // path, goes to the catch, which shows a toast and answers the callback with
                    // null.
                    File temp = new File(FileUtils.getPath(WebViewActivity.this, data.getData()));  
                    fileUri = null;
                    // A Uri is produced only for RESULT_OK; any other result code delivers null.
                    if(data != null && resultCode == RESULT_OK) {
                    	fileUri = Uri.fromFile(temp);
                    }   
                    else {  
                    	fileUri = null;
                    }  
                    uploadCallback.onReceiveValue(fileUri);  
                    uploadCallback = null; 
            	}
            	catch (Exception e) {
					e.printStackTrace();
					// Tells the user the file could not be read before the callback gets null.
					toast.show(WebViewActivity.this, toast, "文件读取失败", Toast.LENGTH_SHORT);
					uploadCallback.onReceiveValue(null);
					uploadCallback = null;
				}
            }  
        } 
    }  
	
	@Override
	public void onConfigurationChanged(Configuration newConfig) {
	    // Only passes the change to the superclass; nothing in this activity reacts to it.
	    super.onConfigurationChanged(newConfig);
	}
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);

		toast = new ToastHelper(this);

		Intent intent = getIntent();
		// The link is loaded as given and the name becomes the header text.
		webLink = intent.getStringExtra("link");
		title = intent.getStringExtra("name");

		LayoutInflater inflater = LayoutInflater.from(this);
		// The layout is inflated into v so the views below can be found on it directly.
		final View v = inflater.inflate(R.layout.webview, null);//load layout file
		setContentView(v);
		
		if (Build.VERSION.SDK_INT >= 19)  {
			// The translucent-status flag exists only from API 19, so older versions skip it.
			setTranslucentStatus(true);
		}

		// 修改statusbar颜色
		StatusBarHelper tintManager = new StatusBarHelper(this);
		tintManager.setStatusBarTintEnabled(true);
		tintManager.setStatusBarTintDrawable(getResources().getDrawable(R.drawable.status_background));
		
		webView = (WebView) v.findViewById(R.id.webView);
		
		setupWebView();
		
		// Only the page with this exact title gets the stored cookie; a missing "name" extra makes
		// this call throw.
		if (title.equals("图书续借")) {
			if (SharedPrefsManager.getInstance(getApplicationContext()).getString("book_renew_cookie") != null) {
				String value = SharedPrefsManager.getInstance(getApplicationContext()).getString("book_renew_cookie");
				CookieManager cookieManager = CookieManager.getInstance();  
				// The cookie from preferences is bound to the link's URL before loadUrl, so the
				// first request already sends it.
				cookieManager.setCookie(webLink, value);  
				Logger.log("saveCookie");
			}
		}
		webView.loadUrl(webLink);
		Logger.log("loadUrl");
	    // Replaces the chrome client set in setupWebView, so UploadChromeClient is the one in
	    // effect.
	    webView.setWebChromeClient(new UploadChromeClient(WebViewActivity.this)); 
	    
		backButton = (IconFontTextView) v.findViewById(R.id.webView_back);
		
        progressHelper = new LoadingHelper(this);
		// Shown right after the load starts; this method does not hide it.
		progressHelper.show();
        
		titleView = (TextView) v.findViewById(R.id.app_name);
		titleView.setText(title);
		backButton.setOnClickListener(new WebViewBackClickListener(WebViewActivity.this));

		interactiveButton = (IconFontTextView) v.findViewById(R.id.webView_interactive);
		interactiveButton.setOnClickListener(new InteractiveClickListener(WebViewActivity.this));

	    // The WebViewClient is installed last, after loadUrl has been called.
	    webView.setWebViewClient(new WebViewClientImpl(WebViewActivity.this));
	}
}
