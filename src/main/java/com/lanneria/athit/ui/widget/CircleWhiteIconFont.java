/*
 * Icon-font text view that paints a solid circle behind its glyph, with the circle colour read
 * from a styled attribute when the text view is initialised. Measuring makes the view square on
 * its larger side, and drawing centres the circle under the text with a radius of half that side.
 */
package com.lanneria.athit.ui.widget;

import android.content.Context;
import android.content.res.TypedArray;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.PaintFlagsDrawFilter;
import android.util.AttributeSet;

import com.lanneria.athit.R;

public class CircleWhiteIconFont extends IconFontTextViewV3 {

    /**
     * Kept so that initTextView can read the CircleWhiteIconFont attributes; the one-argument
     * constructor leaves it null.
     */
    private AttributeSet mAttrs;
    private Paint mBgPaint;

    public CircleWhiteIconFont(Context context) {
        super(context);
    }

    public CircleWhiteIconFont(Context context, AttributeSet attrs) {
        super(context, attrs);
        mAttrs = attrs;
    }

    public CircleWhiteIconFont(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
        mAttrs = attrs;
    }

    @Override
    protected void initTextView(Context context) {
        super.initTextView(context);

        TypedArray a = context.obtainStyledAttributes(mAttrs, R.styleable.CircleWhiteIconFont);

        // Index 0 is the first attribute of R.styleable.CircleWhiteIconFont. brand_danger is
        // used when that attribute is not set.
        int bgColor = a.getColor(0, getResources().getColor(R.color.brand_danger));
        // Recycling returns the TypedArray to the framework's pool, so the colour has to be read
        // before this line; the array must not be used afterwards.
        a.recycle();

        // mBgPaint has no initialiser and is only set here, so draw depends on initTextView having
        // run first.
        mBgPaint = new Paint();
        mBgPaint.setAntiAlias(true);
        mBgPaint.setColor(bgColor);
    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        super.onMeasure(widthMeasureSpec, heightMeasureSpec);
        int width = getMeasuredWidth();
        int height = getMeasuredHeight();
        int max = Math.max(height, width);
        // Same square rule as CircleTextImage: a 30 x 48 measurement becomes 48 x 48.
        setMeasuredDimension(max, max);
    }

    PaintFlagsDrawFilter mPFDF = new PaintFlagsDrawFilter(0, Paint.ANTI_ALIAS_FLAG | Paint.FILTER_BITMAP_FLAG);

    @Override
    public void draw(Canvas canvas) {
        canvas.setDrawFilter(mPFDF);
        // The disc is drawn first and the glyph comes after via super.draw, so the icon appears
        // over the coloured circle.
        canvas.drawCircle(getWidth() / 2, getHeight() / 2, Math.max(getWidth(), getHeight()) / 2, mBgPaint);
        super.draw(canvas);
    }
}
