/*
 * A TextView that draws its text with the iconfont.ttf asset typeface and anti-aliased paint, set
 * through initTextView from every constructor.
 */
package com.lanneria.athit.ui.widget;

import android.content.Context;
import android.graphics.Typeface;
import android.util.AttributeSet;
import android.widget.TextView;

public class IconFontTextView extends TextView {

    public IconFontTextView(Context context) {
        super(context);
        initTextView(context);
    }

    public IconFontTextView(Context context, AttributeSet attrs) {
        super(context, attrs);
        initTextView(context);
    }

    public IconFontTextView(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
        initTextView(context);
    }


    /**
     * Loads the typeface from assets again on each construction. Subclasses override this to
     * choose another font file.
     */
    protected void initTextView(Context context) {
        Typeface iconFont = Typeface.createFromAsset(context.getAssets(), "iconfont.ttf");
        setTypeface(iconFont);
        getPaint().setAntiAlias(true);
    }
}
