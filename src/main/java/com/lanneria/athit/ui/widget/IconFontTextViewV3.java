/*
 * The same icon text view as its parent, but drawn with the iconfont_v3.ttf asset typeface
 * instead.
 */
package com.lanneria.athit.ui.widget;

import android.content.Context;
import android.graphics.Typeface;
import android.util.AttributeSet;

public class IconFontTextViewV3 extends IconFontTextView {

    public IconFontTextViewV3(Context context) {
        super(context);
    }

    public IconFontTextViewV3(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public IconFontTextViewV3(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
    }

    /**
     * Runs from the parent constructors through super(...), and replaces the parent's setup, so
     * only the v3 font is loaded.
     */
    @Override
    protected void initTextView(Context context) {
        Typeface iconFont = Typeface.createFromAsset(context.getAssets(), "iconfont_v3.ttf");
        setTypeface(iconFont);
        getPaint().setAntiAlias(true);
    }
}
