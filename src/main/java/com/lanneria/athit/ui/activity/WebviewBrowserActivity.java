/*
 * Hosts an in-app browser: onCreate reads the "url" extra, shows a loading dialog, configures the
 * WebView through initWebViewSettings and attaches the two clients held in fields before loading
 * the page. The WebViewClient logs navigation, closes the dialog when a page finishes and replaces
 * the page body with an error message when loading fails. The WebChromeClient opens system pickers
 * for page file inputs and stores the page's callback in a field. onActivityResult routes each
 * picker result by request code to that pending callback, answers it once and clears the field.
 * Toolbar buttons and the hardware back key move through the WebView history.
 */
package com.lanneria.athit.ui.activity;

import android.annotation.SuppressLint;
import android.content.Intent;
import android.graphics.Bitmap;
import android.net.Uri;
import android.net.http.SslError;
import android.os.Bundle;
import android.view.KeyEvent;
import android.view.View;
import android.webkit.SslErrorHandler;
import android.webkit.ValueCallback;
import android.webkit.WebChromeClient;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.RelativeLayout;
import android.widget.Toast;

import com.lanneria.athit.R;
import com.lanneria.athit.model.account.UserSession;
import com.lanneria.athit.ui.widget.ColorToast;
import com.lanneria.athit.ui.widget.IconFontTextView;
import com.lanneria.athit.ui.widget.LoadingDialog;
import com.lanneria.athit.util.logger.LoggerFacade;
import com.lanneria.athit.util.UriPathUtil;

import java.io.File;

public class WebviewBrowserActivity extends SwipeBackActionbarActivity {

	private WebView webview;
	private RelativeLayout back;
	private IconFontTextView goForward, goBackward, refresh;
	private WebSettings webSettings;
	private LoadingDialog loadingDialog;
	private ColorToast toast;

	// 文件上传
	private ValueCallback<Uri> mUploadMessage;
	/**
	 * Pending callback for the multi-file path: onShowFileChooser sets it, and onActivityResult
	 * answers it and sets it back to null under INPUT_FILE_REQUEST_CODE.
	 */
	private ValueCallback<Uri[]> mFilePathCallback;
	/**
	 * Holds the last Uri delivered on the single-Uri path; a later OK result that arrives without
	 * an intent delivers this stored Uri again.
	 */
	private Uri image_path;

	// 拍照
	private String mCameraPhotoPath;
	/**
	 * Request codes that onActivityResult uses to tell the two picker paths apart, so the values
	 * must stay distinct.
	 */
	private static final int INPUT_FILE_REQUEST_CODE = 3;

	private final static int FILECHOOSER_RESULTCODE = 1;
	private static final int REQ_CAMERA = 2;

	/**
	 * Bound to the back layout; it calls onBackPressed directly, so a tap leaves the screen even
	 * when the WebView has history, unlike the hardware key handled in onKeyDown.
	 */
	View.OnClickListener clickListener = new View.OnClickListener() {

		@Override
		public void onClick(View v) {
			onBackPressed();
		}
	};

	WebViewClient webViewClient = new WebViewClient() {
		@Override
		public void onPageStarted(WebView view, String url, Bitmap favicon) {
			super.onPageStarted(view, url, favicon);
			LoggerFacade.info("started\n" + url);
		}

		@Override
		public void onPageFinished(WebView view, String url) {
			super.onPageFinished(view, url);
			// Closes the dialog shown in onCreate; this runs for every finished page, not only the
			// first.
			loadingDialog.cancelDialog();
			LoggerFacade.info("finished\n" + url);
		}

		@Override
		public boolean shouldOverrideUrlLoading(WebView view, String url) {
			LoggerFacade.info("override\n" + url);
			// Returning false lets the WebView load the link itself inside this screen instead of
			// handing it to another app.
			return false;
		}

		@Override
		public void onReceivedSslError(WebView view, SslErrorHandler handler, SslError error) {
			// Delegating to the superclass keeps the default WebViewClient behaviour, which
			// cancels the load on a certificate error.
			super.onReceivedSslError(view, handler, error);
		}

		@Override
		public void onReceivedError(WebView view, int errorCode, String description, String failingUrl) {
			super.onReceivedError(view, errorCode, description, failingUrl);
			String errorHtml = "<div style='text-align:center;font-size:1.5em;margin-top:3em;'>无法加载网页！</div>";
			// Rewrites the body through a javascript: URL, which only works because
			// initWebViewSettings turns JavaScript on.
			view.loadUrl("javascript:document.body.innerHTML=\"" + errorHtml + "\"");
		}
	};

	WebChromeClient webChromeClient = new WebChromeClient() {
		public void openFileChooser(ValueCallback<Uri> uploadMsg, String acceptType) {
			// This overload starts a picker only when no request is pending and accepts any type;
			// the other two overloads replace any pending callback and limit the picker to images.
			if (mUploadMessage == null) {
				mUploadMessage = uploadMsg;
				Intent i = new Intent(Intent.ACTION_GET_CONTENT);
				i.addCategory(Intent.CATEGORY_OPENABLE);
				i.setType("*/*");
				startActivityForResult(Intent.createChooser(i, "File Browser"), FILECHOOSER_RESULTCODE);
			}
		}

		public void openFileChooser(ValueCallback<Uri> uploadMsg) {
			mUploadMessage = uploadMsg;
			Intent i = new Intent(Intent.ACTION_GET_CONTENT);
			i.addCategory(Intent.CATEGORY_OPENABLE);
			i.setType("image/*");
			startActivityForResult(Intent.createChooser(i, "File Chooser"), FILECHOOSER_RESULTCODE);
		}

		public void openFileChooser(ValueCallback<Uri> uploadMsg, String acceptType, String capture) {
			mUploadMessage = uploadMsg;
			Intent i = new Intent(Intent.ACTION_GET_CONTENT);
			i.addCategory(Intent.CATEGORY_OPENABLE);
			i.setType("image/*");
			startActivityForResult(Intent.createChooser(i, "File Chooser"), FILECHOOSER_RESULTCODE);
		}

		@Override
		public boolean onShowFileChooser(WebView webView, ValueCallback<Uri[]> filePathCallback, FileChooserParams fileChooserParams) {
			// A request that is still pending is answered with null before it is replaced, so the
			// earlier page request is not left without a reply.
			if (mFilePathCallback != null) {
				mFilePathCallback.onReceiveValue(null);
			}
			mFilePathCallback = filePathCallback;

			Intent contentSelectionIntent = new Intent(Intent.ACTION_GET_CONTENT);
			contentSelectionIntent.addCategory(Intent.CATEGORY_OPENABLE);
			contentSelectionIntent.setType("image/*");

			// An empty initial-intents array means the chooser offers only apps that handle the
			// image content intent.
			Intent[] intentArray = new Intent[0];

			Intent chooserIntent = new Intent(Intent.ACTION_CHOOSER);
			chooserIntent.putExtra(Intent.EXTRA_INTENT, contentSelectionIntent);
			chooserIntent.putExtra(Intent.EXTRA_TITLE, "Image Chooser");
			chooserIntent.putExtra(Intent.EXTRA_INITIAL_INTENTS, intentArray);

			startActivityForResult(chooserIntent, INPUT_FILE_REQUEST_CODE);

			// Returning true tells the WebView the app owns the request and will answer
			// filePathCallback later in onActivityResult.
			return true;
		}

	};

	@Override
	protected boolean applyImmerseBar() {
		return false;
	}

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);

		toast = new ColorToast(this);

		setContentView(com.lanneria.athit.R.layout.activity_inner_browser);
		String url = getIntent().getStringExtra("url");
		webview = (WebView) findViewById(com.lanneria.athit.R.id.webview);
		back = (RelativeLayout) findViewById(com.lanneria.athit.R.id.back);
		goForward = (IconFontTextView) findViewById(com.lanneria.athit.R.id.webview_goforward);
		goBackward = (IconFontTextView) findViewById(com.lanneria.athit.R.id.webview_goback);
		refresh = (IconFontTextView) findViewById(com.lanneria.athit.R.id.webview_refresh);

		loadingDialog = new LoadingDialog(this);
		// Shown before any load starts and dismissed in onPageFinished.
		loadingDialog.showDialog();

		initWebViewSettings();
		webview.setWebViewClient(new WebViewClient());
		// Both clients are installed before loadUrl so the first page's events already reach them.
		if (webview != null && webViewClient != null) {
			webview.setWebChromeClient(webChromeClient);
			webview.setWebViewClient(webViewClient);
			webview.loadUrl(url);
		}
		back.setOnClickListener(clickListener);

		goBackward.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				if (null != webview && webview.canGoBack()) {
					webview.goBack();
				}
			}
		});
		goForward.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				if (null != webview && webview.canGoForward()) {
					webview.goForward();
				}
			}
		});
		refresh.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				if (null != webview) {
					webview.reload();
				}
			}
		});
	}

	@SuppressLint({ "SetJavaScriptEnabled", "JavascriptInterface" })
	private void initWebViewSettings() {
		if (webview != null) {
			webSettings = webview.getSettings();
			// LOAD_NO_CACHE makes every load fetch from the network.
			webSettings.setCacheMode(WebSettings.LOAD_NO_CACHE);
			webSettings.setJavaScriptEnabled(true);

			String userAgent = webSettings.getUserAgentString();
			// The marker is appended once: for example, with app version 2.1 the agent gains "
			// athit/2.1", and the contains check stops a second append on a reused agent string.
			if (!userAgent.contains("athit")) {
				String appVersion = UserSession.getInstance().getAppVersion();
				userAgent += " athit/" + appVersion;
			}
			webSettings.setUserAgentString(userAgent);
			webSettings.setJavaScriptCanOpenWindowsAutomatically(true);

			// add webview layout
			webSettings.setLayoutAlgorithm(WebSettings.LayoutAlgorithm.NORMAL);

			// 支持缩放
			webSettings.setBuiltInZoomControls(false);
			webSettings.setLoadWithOverviewMode(true);
			webSettings.setSupportZoom(true);

			// 启用地理定位
			webSettings.setGeolocationEnabled(true);

		}

	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent intent) {
		// Single-Uri path: without a stored callback there is nothing to answer, so the result is
		// dropped.
		if (requestCode == FILECHOOSER_RESULTCODE) {
			if (null == mUploadMessage)
				return;
			if (intent == null) {
				// When no intent is returned, the page gets the stored image_path only if the
				// result was OK and a Uri was stored earlier; otherwise it gets null.
				if (image_path == null || resultCode != RESULT_OK) {
					mUploadMessage.onReceiveValue(null);
					mUploadMessage = null;
				} else {
					mUploadMessage.onReceiveValue(image_path);
					mUploadMessage = null;
				}
			} else {
				try {
					Uri uri = null;
					if (intent != null && resultCode == RESULT_OK && intent.getData() != null) {
						// Turns the picked content Uri into a file path and then into a file Uri;
						// if any step throws, the catch answers null and shows an error toast so
						// the page is not left waiting.
						File file = new File(UriPathUtil.getPath(this, intent.getData()));
						uri = Uri.fromFile(file);
					}
					image_path = uri;
					mUploadMessage.onReceiveValue(uri);
					mUploadMessage = null;
				} catch (Exception e) {
					e.printStackTrace();
					mUploadMessage.onReceiveValue(null);
					mUploadMessage = null;
					toast.showDangerToast(this, toast, "文件读取失败", Toast.LENGTH_SHORT);
				}
			}
		} else if (requestCode == INPUT_FILE_REQUEST_CODE) {
			// Stays null when the picker is cancelled or returns nothing, and null is what the
			// page receives in that case.
			Uri[] results = null;
			// Check that the response is a good one
			if (resultCode == RESULT_OK) {
				if (intent == null) {
					// If there is not data, then we may have taken a photo
					if (mCameraPhotoPath != null) {
						results = new Uri[] { Uri.parse(mCameraPhotoPath) };
					}
				} else {
					String dataString = intent.getDataString();
					if (dataString != null) {
						results = new Uri[] { Uri.parse(dataString) };
					}
				}
			}
			// The callback is answered and cleared on every result under this code, so the next
			// onShowFileChooser starts fresh.
			mFilePathCallback.onReceiveValue(results);
			mFilePathCallback = null;
		}

	}

	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		// Back steps through page history while there is any; only then does the key fall through
		// to the default handling.
		if (keyCode == KeyEvent.KEYCODE_BACK && webview.canGoBack()) {
			webview.goBack();
			return true;
		}
		return super.onKeyDown(keyCode, event);
	}

}
