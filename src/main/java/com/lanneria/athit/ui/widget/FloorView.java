package com.lanneria.athit.ui.widget;

import android.content.Context;
import android.graphics.drawable.Drawable;
import android.util.AttributeSet;
import android.view.View;
import android.widget.LinearLayout;

import com.lanneria.athit.model.entity.ArticleList;

/**
 * The earlier replies a comment quotes, one floor each, stacked in the order of the list. Set the
 * comments, the factory and the bound drawable (the frame drawn around each floor), then init().
 */
public class FloorView extends LinearLayout {

    private ArticleList comments;
    private CommentSubfloorViewFactory factory;
    private Drawable boundDrawer;

    public FloorView(Context context) {
        super(context);
        setOrientation(VERTICAL);
    }

    public FloorView(Context context, AttributeSet attrs) {
        super(context, attrs);
        setOrientation(VERTICAL);
    }

    public void setComments(ArticleList comments) {
        this.comments = comments;
    }

    public void setFactory(CommentSubfloorViewFactory factory) {
        this.factory = factory;
    }

    public void setBoundDrawer(Drawable boundDrawer) {
        this.boundDrawer = boundDrawer;
    }

    /** Builds one floor per comment, replacing any floors built before. */
    public void init() {
        removeAllViews();
        for (int i = 0; i < comments.size(); i++) {
            View floor = factory.buildSubFloor(comments.get(i), this);
            if (boundDrawer != null) {
                LinearLayout bound = new LinearLayout(getContext());
                bound.setBackgroundDrawable(boundDrawer.getConstantState().newDrawable());
                bound.setPadding(1, 1, 1, 1);
                bound.addView(floor);
                floor = bound;
            }
            addView(floor);
        }
    }
}
