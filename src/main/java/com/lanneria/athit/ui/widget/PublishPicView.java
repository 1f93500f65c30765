/*
 * RelativeLayout that carries a PublishPicAreaEntity for the picture it shows;
 * PublishImageAreaView reads this entity to store remark text and to hand entities back to
 * callers. It measures to zero size while it has no children and otherwise lays out as a normal
 * RelativeLayout.
 */
package com.lanneria.athit.ui.widget;

import android.content.Context;
import android.graphics.Canvas;
import android.util.AttributeSet;
import android.widget.RelativeLayout;

import com.lanneria.athit.model.entity.PublishPicAreaEntity;

public class PublishPicView extends RelativeLayout {

    /**
     * This is null until setPicAreaEntity is called. getPicAreaEntity returns this same object, so
     * edits made through it change the stored entity.
     */
    private PublishPicAreaEntity picAreaEntity;

    public PublishPicView(Context context) {
        super(context);


    }

    public PublishPicView(Context context, AttributeSet attrs) {
        super(context, attrs);

    }

    public PublishPicView(Context context, AttributeSet attrs, int defStyle) {

        super(context, attrs, defStyle);

    }

    @Override

    protected void dispatchDraw(Canvas canvas) {
        if (this.getChildCount() > 0) {

        }
        super.dispatchDraw(canvas);
    }
    @Override
    protected void onLayout(boolean changed, int l, int t, int r, int b) {
        super.onLayout(changed, l, t, r, b);

    }

    @Override

    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        if (this.getChildCount() <= 0) {
            this.setMeasuredDimension(0, 0);
        } else {
            super.onMeasure(widthMeasureSpec, heightMeasureSpec);
        }

    }

    private void deletePicView() {

    }

    private String toJsonData() {
        return "";
    }

    private void toDraft() {


    }

    public PublishPicAreaEntity getPicAreaEntity() {
        return picAreaEntity;
    }

    public void setPicAreaEntity(PublishPicAreaEntity picAreaEntity) {
        this.picAreaEntity = picAreaEntity;
    }
}
