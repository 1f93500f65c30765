/*
 * WebView that calls a registered DisplayFinish callback once: the first time it is invalidated
 * while its content height is above 1, which serves as the signal that the page has rendered.
 */
package com.lanneria.athit.ui.widget;

import android.content.Context;
import android.util.AttributeSet;
import android.webkit.WebView;

public class MyWebView extends WebView {
    /**
     * webView是否加载完毕的标志
     * */
    private int content_flag = 0;
    public static interface DisplayFinish {
        void After();
    }

    DisplayFinish displayFinish;

    public MyWebView(final Context context) {
        super(context);
    }

    public MyWebView(final Context context, final AttributeSet attrs) {
        super(context, attrs);
    }

    public void setDf(DisplayFinish displayFinish) {
        this.displayFinish = displayFinish;
    }

    @Override
    public void invalidate() {
        super.invalidate();
        // content_flag becomes 1 on that first qualifying invalidate even when no callback is set,
        // so a callback set afterwards is not fired. Until then, every invalidate prints the
        // content height.
        if (content_flag == 0) {
            System.out.println("content height -> " + getContentHeight());
            if (getContentHeight() > 1) {
                if (this.displayFinish != null) {
                    this.displayFinish.After();
                }
                content_flag = 1;
            }
        }
    }

    @Override
    public void destroy() {
        super.destroy();

        try {
            if (this.displayFinish != null) {
                this.setDf(null);
            }
        } catch (final Exception e) {
            throw new RuntimeException(e);
        }
    }

}
