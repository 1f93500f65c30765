/*
 * Vertical list of picture areas, one child view per entry of an insertion-ordered map, each built
 * by PublishPicAreaFactory. Each area gets a delete button that removes it and a remark field
 * whose text is written back into the PublishPicAreaEntity held by the area's PublishPicView, so
 * entities read through getEntityFromView carry the edited remarks. The view measures to zero size
 * while it has no children.
 */
package com.lanneria.athit.ui.widget;

import android.annotation.SuppressLint;
import android.content.Context;
import android.graphics.Canvas;
import android.text.Editable;
import android.text.TextWatcher;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;
import android.widget.EditText;
import android.widget.LinearLayout;

import com.lanneria.athit.R;
import com.lanneria.athit.model.entity.PublishPicAreaEntity;

import java.util.LinkedHashMap;
import java.util.Map;

@SuppressLint("NewApi")
public class PublishImageAreaView extends LinearLayout {

    private PublishPicAreaFactory factory = new PublishPicAreaFactory();


    public PublishImageAreaView(Context context) {
        super(context);
        setOrientation(LinearLayout.VERTICAL);
    }

    public PublishImageAreaView(Context context, AttributeSet attrs) {
        super(context, attrs);
        setOrientation(LinearLayout.VERTICAL);
    }

    public PublishImageAreaView(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
        setOrientation(LinearLayout.VERTICAL);
    }

    /**
     * One area is appended per entry, in map order. Children already present are kept, and a null
     * or empty map adds nothing.
     */
    public void initImgView(LinkedHashMap<String, PublishPicAreaEntity> imgMap){
        if(imgMap==null||imgMap.size()==0){
            return;
        }
        for(Map.Entry<String, PublishPicAreaEntity> entry:imgMap.entrySet()){
            PublishPicAreaEntity entity = entry.getValue();
            final View picArea = factory.createPicAreaView(entity,this);
            IconFontTextView deleteImg = (IconFontTextView) picArea.findViewById(R.id.publish_delete_picture);
            deleteImg.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // The index is looked up at click time rather than captured in the loop, so it
                    // stays correct after earlier areas have been removed.
                    PublishImageAreaView.this.deleteImgView(indexOfChild(picArea));
                }
            });
            final PublishPicView publishPicView = (PublishPicView) picArea.findViewById(R.id.publish_pic_view);
            final EditText text = (EditText) picArea.findViewById(R.id.publish_picture_remark);
            text.setOnTouchListener(new OnTouchListener() {
                @Override
                public boolean onTouch(View v, MotionEvent event) {
                    if(text.isFocused()){
                        // While the remark field has focus, this stops scrolling ancestors from
                        // taking the touch, so the field can scroll its own text. Returning false
                        // lets the EditText still handle the event.
                        v.getParent().requestDisallowInterceptTouchEvent(true);
                    }
                    return false;
                }
            });

            text.addTextChangedListener(new TextWatcher() {
                @Override
                public void onTextChanged(CharSequence s, int start, int before, int count) {
                }

                @Override
                public void beforeTextChanged(CharSequence s, int start, int count, int after) {
                }

                @Override
                public void afterTextChanged(Editable s) {
                    // The entity is updated on every edit, so it holds the current remark text.
                    publishPicView.getPicAreaEntity().setPic_remark(s.toString());
                }
            });

            this.addView(picArea);
        }
    }

    public void deleteImgView(int index){
        this.removeViewAt(index);
    }

    /**
     * The view passed in must contain a PublishPicView with id publish_pic_view; that view's
     * entity is returned as is.
     */
    public PublishPicAreaEntity getEntityFromView(View view){
        PublishPicView picView =(PublishPicView) view.findViewById(R.id.publish_pic_view);
        return picView.getPicAreaEntity();
    }

    @Override
    protected void dispatchDraw(Canvas canvas) {
        if(this.getChildCount()>0){
        }
        super.dispatchDraw(canvas);
    }

    @Override
    protected void onLayout(boolean changed, int l, int t, int r, int b) {
        super.onLayout(changed, l, t, r, b);
    }

    @Override 
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        // With no children, the view takes no space at all, whatever size the parent offers.
        if(this.getChildCount()<=0){
            this.setMeasuredDimension(0, 0);
        }else{
            super.onMeasure(widthMeasureSpec, heightMeasureSpec);
        }
    }
}
