/*
 * A TextView drawn on a filled circle with a ring border and sized as a square. init reads the
 * border width, border color and fill color from the CertifyTextView styleable. onMeasure squares
 * the view to its larger measured side. draw paints the border disc, then a fill disc smaller by
 * the border width, then the text on top.
 */
package com.lanneria.athit.ui.widget;

import android.content.Context;
import android.content.res.TypedArray;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.PaintFlagsDrawFilter;
import android.util.AttributeSet;
import android.widget.TextView;

import com.lanneria.athit.R;

public class CertifyTextView extends TextView {
    
    private int mBorderColor;
    private int mBorderWidth;
    private int mBgColor;
    
    private Paint mBgPaint;
    private Paint mBorderPaint;
    
    /**
     * Adds bitmap filtering and anti-aliasing to the canvas; it is applied at the start of draw.
     */
    PaintFlagsDrawFilter mPFDF = new PaintFlagsDrawFilter(0,
            Paint.FILTER_BITMAP_FLAG | Paint.ANTI_ALIAS_FLAG);

    public CertifyTextView(Context context)
    {
        super(context);
        init(context, null);
    }

    public CertifyTextView(Context context, AttributeSet attrs)
    {
        super(context, attrs);
        init(context, attrs);
    }

    public CertifyTextView(Context context, AttributeSet attrs, int defStyleAttr)
    {
        super(context, attrs, defStyleAttr);
        init(context, attrs);
    }
    
    /**
     * 构造函数的具体实现
     */
    private void init(Context context, AttributeSet attrs)
    {
        // 通过obtainStyledAttributes()获取到我们需要的属性值

        TypedArray array = context.obtainStyledAttributes(attrs, R.styleable.CertifyTextView);
        // Attributes are read by index into the styleable array: 0 is the border width, 1 the
        // border color and 2 the fill color. Defaults are width 1, white border, and a fixed fill
        // color.
        mBorderColor = array.getColor(1,Color.WHITE);
        // Used directly as pixels, subtracted from the radius in draw.
        mBorderWidth = array.getInt(0, 1);
        mBgColor = array.getColor(2,Color.parseColor("#39B4F1"));
        array.recycle();
        //绘制背景圆形的画笔
        mBgPaint = new Paint();
        mBgPaint.setAntiAlias(true);
        mBgPaint.setColor(mBgColor);
        //绘制边框圆形的画笔
        mBorderPaint = new Paint();
        mBorderPaint.setAntiAlias(true);
        mBorderPaint.setColor(mBorderColor);
    }
    
    /**
     * 根据设置文字大小的情况，自动包裹内容
     */
    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec)
    {
        super.onMeasure(widthMeasureSpec, heightMeasureSpec);
        int width = getMeasuredWidth();
        int height = getMeasuredHeight();
        // Both sides take the larger measure; for example, 80x40 becomes 80x80, so the circle is
        // not clipped.
        int size = Math.max(width, height);
        setMeasuredDimension(size, size);
    }

    
    @Override
    public void draw(Canvas canvas)
    {
        canvas.setDrawFilter(mPFDF);
        canvas.drawCircle(getWidth() / 2, getHeight() / 2, Math.max(getWidth(), getHeight()) / 2,
                mBorderPaint);
        // The fill radius is the border radius minus mBorderWidth. For a width of 80 and a border
        // width of 1, the radii are 40 and 39, leaving a 1-pixel ring. Integer division drops odd
        // halves.
        canvas.drawCircle(getWidth() / 2, getHeight() / 2, Math.max(getWidth(), getHeight()) / 2
                - mBorderWidth, mBgPaint);
        // Called last, so the text is drawn over both circles.
        super.draw(canvas);
    }
}
