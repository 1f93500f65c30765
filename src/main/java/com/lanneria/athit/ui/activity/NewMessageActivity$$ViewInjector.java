/*
 * Binds six views of NewMessageActivity's layout to the activity's annotated fields and clears
 * them again. inject must run after the content view is set, and reset undoes it field by field.
 */
package com.lanneria.athit.ui.activity;

import android.support.v4.view.ViewPager;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.TextView;

import butterknife.ButterKnife;

import com.lanneria.athit.R;
import com.lanneria.athit.ui.widget.IconFontTextView;

/**
 * Compile-time binding of views.
 */
public class NewMessageActivity$$ViewInjector<T extends NewMessageActivity> implements ButterKnife.Injector<T> {
  /**
   * For each id, findRequiredView fails with the given field description if the view is absent,
   * and castView casts it to the field's declared type.
   */
  @Override public void inject(ButterKnife.Finder finder, final T target, Object source) {
    View view;
    view = finder.findRequiredView(source, R.id.fragment_content, "field 'viewPager'");
    target.viewPager = finder.castView(view, R.id.fragment_content, "field 'viewPager'");
    view = finder.findRequiredView(source, R.id.comment_text_bg, "field 'comment_text_bg'");
    target.comment_text_bg = finder.castView(view, R.id.comment_text_bg, "field 'comment_text_bg'");
    view = finder.findRequiredView(source, R.id.like_text_bg, "field 'like_text_bg'");
    target.like_text_bg = finder.castView(view, R.id.like_text_bg, "field 'like_text_bg'");
    view = finder.findRequiredView(source, R.id.comment_text, "field 'comment_text'");
    target.comment_text = finder.castView(view, R.id.comment_text, "field 'comment_text'");
    view = finder.findRequiredView(source, R.id.like_text, "field 'like_text'");
    target.like_text = finder.castView(view, R.id.like_text, "field 'like_text'");
    view = finder.findRequiredView(source, R.id.article_layout_back, "field 'back'");
    target.back = finder.castView(view, R.id.article_layout_back, "field 'back'");
  }

  /**
   * Drops every bound view reference so the views are not held after unbinding.
   */
  @Override public void reset(T target) {
    target.viewPager = null;
    target.comment_text_bg = null;
    target.like_text_bg = null;
    target.comment_text = null;
    target.like_text = null;
    target.back = null;
  }
}
