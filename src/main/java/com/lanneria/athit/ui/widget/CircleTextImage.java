/*
 * Draws a filled circle behind ordinary TextView text and sizes the view to a square on its larger
 * side, so the circle fits. The colour comes from setId, which maps an integer onto one of sixteen
 * fixed flat colours and redraws, so the same id always gets the same colour.
 */
package com.lanneria.athit.ui.widget;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.PaintFlagsDrawFilter;
import android.util.AttributeSet;
import android.widget.TextView;

public class CircleTextImage extends TextView {
	private int mId = 0;
	private int randColor;
	/**
	 * Sixteen entries, matching the modulus in setId; adding or removing a colour means changing
	 * that 16 as well.
	 */
	private static final String[] mFlatColors = {"#1ABC9C", "#E57368", "#3498DB",
			"#9B59B6", "#34495E", "#F1C40F", "#E67E22", "#E74C3C", "#95A5A6", "#77A7FB", "#2ECC71", "#FBCB43", "#A76531", "#8E8882", "#6441A5", "#DC8574"};

	private Paint mBgPaint = new Paint();
	/**
	 * Clears no flags and sets anti-alias and bitmap filtering on whichever canvas it is installed
	 * on, so the circle's edge is smoothed.
	 */
	PaintFlagsDrawFilter mPFDF = new PaintFlagsDrawFilter(0, Paint.ANTI_ALIAS_FLAG | Paint.FILTER_BITMAP_FLAG);

	public CircleTextImage(Context context) {
		this(context, null);
	}

	public CircleTextImage(Context context, AttributeSet attrs) {
		super(context, attrs);
		init();
	}

	public CircleTextImage(Context context, AttributeSet attrs, int defStyle) {
		super(context, attrs, defStyle);
		init();
	}

	private void init() {
		mBgPaint.setAntiAlias(true);
	}

    // The id only picks the background colour; the view id itself is not set.
    @Override
    public void setId(int id) {
        this.mId = id;
        // For example, id 19 gives 19 % 16 = 3, the fourth colour; ids 3, 35 and 51 share that
        // colour.
        int position = mId % 16;
        randColor = Color.parseColor(mFlatColors[position]);
        mBgPaint.setColor(randColor);
        invalidate();
    }

	@Override
	protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
		super.onMeasure(widthMeasureSpec, heightMeasureSpec);
		int width = getMeasuredWidth();
		int height = getMeasuredHeight();
		int max = Math.max(height, width);
		// Forces a square of the larger measured side, so 40 x 60 becomes 60 x 60 and the circle
		// drawn in draw is not clipped on the short side.
		setMeasuredDimension(max, max);
	}

	@Override
	public void draw(Canvas canvas) {
		canvas.setDrawFilter(mPFDF);
		// The circle is painted before super.draw so the text lands on top of it; until setId
		// runs, mBgPaint keeps the default Paint colour.
		canvas.drawCircle(getWidth() / 2, getHeight() / 2, Math.max(getWidth(), getHeight()) / 2, mBgPaint);
		super.draw(canvas);
	}
}
