/*
 * Binds the six views of the comment screen's layout to the matching fields of a
 * CommentListActivity, then clears them on reset. inject looks up each view by resource id through
 * ButterKnife's Finder and casts it to the field's type, passing the quoted field description for
 * error reporting. reset nulls the same six fields so the activity no longer holds those views.
 */
package com.lanneria.athit.ui.activity;

import android.view.View;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import butterknife.ButterKnife;

import com.lanneria.athit.R;
import com.lanneria.athit.ui.widget.IconFontTextView;
import com.lanneria.athit.ui.widget.XScrollView;

public class CommentListActivity$$ViewInjector<T extends CommentListActivity> implements ButterKnife.Injector<T> {
  /**
   * Every lookup is required, so a layout missing any of these ids stops injection at that view.
   * The cast step reports the same field description if the view's class does not match the field.
   */
  @Override public void inject(ButterKnife.Finder finder, final T target, Object source) {
    View view;
    view = (View) finder.findRequiredView(source, R.id.comment_back, "field 'back'");
    target.back = (IconFontTextView) finder.castView(view, R.id.comment_back, "field 'back'");
    view = (View) finder.findRequiredView(source, R.id.comment_edit, "field 'comment_edit'");
    target.comment_edit = (EditText) finder.castView(view, R.id.comment_edit, "field 'comment_edit'");
    view = (View) finder.findRequiredView(source, R.id.comment_edit_send, "field 'comment_send'");
    target.comment_send = (TextView) finder.castView(view, R.id.comment_edit_send, "field 'comment_send'");
    view = (View) finder.findRequiredView(source, R.id.comment_progress_area, "field 'comment_progress_area'");
    target.comment_progress_area = (RelativeLayout) finder.castView(view, R.id.comment_progress_area, "field 'comment_progress_area'");
    view = (View) finder.findRequiredView(source, R.id.comment_edit_layout, "field 'comment_edit_layout'");
    target.comment_edit_layout = (LinearLayout) finder.castView(view, R.id.comment_edit_layout, "field 'comment_edit_layout'");
    view = (View) finder.findRequiredView(source, R.id.comment_scrollview, "field 'comment_scrollview'");
    target.comment_scrollview = (XScrollView) finder.castView(view, R.id.comment_scrollview, "field 'comment_scrollview'");
  }

  /**
   * This must clear exactly the fields that inject assigns. A field added to inject without a
   * matching line here stays referenced after reset.
   */
  @Override public void reset(T target) {
    target.back = null;
    target.comment_edit = null;
    target.comment_send = null;
    target.comment_progress_area = null;
    target.comment_edit_layout = null;
    target.comment_scrollview = null;
  }
}
