/*
 * ImageView that uses its width spec for both dimensions when measuring, and reports each measured
 * size to an optional OnMeasureListener.
 */
package com.lanneria.athit.ui.widget;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.ImageView;

/**
 * 自定义ImageView，矫正高宽比为1:1
 */
public class PublishImageView extends ImageView {

    private OnMeasureListener onMeasureListener;

    public PublishImageView(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
    }

    public PublishImageView(Context context) {
        super(context);

    }

    public PublishImageView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public void setOnMesureListener(OnMeasureListener onMesureListener) {
        this.onMeasureListener = onMesureListener;
    }

    /**
     * 设置图片的宽高相同
     */
    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        // Passing widthMeasureSpec as the height spec makes the height follow the width; with an
        // EXACTLY width of 300px, the view measures 300 by 300.
        super.onMeasure(widthMeasureSpec, widthMeasureSpec);
        if (onMeasureListener != null) {
            // This is called after every measure pass, so a listener may receive the same size
            // several times.
            onMeasureListener.onMeasureSize(getMeasuredWidth(), getMeasuredHeight());
        }
    }

    public interface OnMeasureListener {
        public void onMeasureSize(int width, int height);
    }
}
