/*
 * Shows one web page in a WebView with JavaScript on. Both the on-screen back control and the
 * system back key lead to gotoMainActivity; the back key first steps back through the page
 * history.
 */
package com.lanneria.athit.ui.welcome;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.webkit.WebView;
import android.webkit.WebViewClient;

import com.lanneria.athit.R;
import com.lanneria.athit.ui.activity.MainActivity;

/**
 * 启动广告的链接页。Shows the ad's "link" extra; WelcomeActivity has finished by then, so
 * leaving this page goes on to MainActivity.
 */
public class AdsWebviewActivity extends Activity {
    private WebView webView;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_ads_webview);
        webView = (WebView) findViewById(R.id.ads_webview);
        webView.getSettings().setJavaScriptEnabled(true);
        // A plain WebViewClient keeps links the page opens inside this WebView instead of handing
        // them to another app.
        webView.setWebViewClient(new WebViewClient());
        webView.loadUrl(getIntent().getStringExtra("link"));
        findViewById(R.id.ads_webview_back).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                gotoMainActivity();
            }
        });
    }

    @Override
    public void onBackPressed() {
        // Steps back through page history first; only when there is none does back leave the page.
        if (webView.canGoBack()) {
            webView.goBack();
        } else {
            gotoMainActivity();
        }
    }

    /**
     * Starts MainActivity, then finishes this page so back from MainActivity does not return here.
     */
    private void gotoMainActivity() {
        startActivity(new Intent(this, MainActivity.class));
        finish();
        // Called right after startActivity and finish so the custom slide replaces the default
        // transition.
        overridePendingTransition(R.anim.into_from_right, R.anim.out_to_left);
    }
}
