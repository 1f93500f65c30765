// Stand-in for Apache Cordova's SystemWebView, as patched by the app: page-finished and scroll
// listeners.
package org.apache.cordova.engine;

import android.content.Context;
import android.util.AttributeSet;
import android.webkit.WebView;

public class SystemWebView extends WebView {

    public interface OnPageFinishedListener {
        void finished(String url);
    }

    public interface OnScrollChangedCallback {
        /** dx, dy: the change since the last call; scrollY of scrollYMax: where the page now is. */
        void onScroll(int dx, int dy, int scrollY, int scrollYMax);
    }

    private OnPageFinishedListener finishedListener;
    private OnScrollChangedCallback scrollChangedCallback;

    public SystemWebView(Context context) {
        this(context, null);
    }

    public SystemWebView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public void setFinishedListener(OnPageFinishedListener listener) {
        finishedListener = listener;
    }

    public void setOnScrollChangedCallback(OnScrollChangedCallback callback) {
        scrollChangedCallback = callback;
    }

    /** Told by SystemWebViewClient.onPageFinished. */
    void pageFinished(String url) {
        if (finishedListener != null) {
            finishedListener.finished(url);
        }
    }

    @Override
    protected void onScrollChanged(int l, int t, int oldl, int oldt) {
        super.onScrollChanged(l, t, oldl, oldt);
        if (scrollChangedCallback != null) {
            scrollChangedCallback.onScroll(l - oldl, t - oldt, t, computeVerticalScrollRange() - getHeight());
        }
    }
}
