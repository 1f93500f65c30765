/*
 * Copies views from a layout source into the six view fields of a CommentListActivity, and clears
 * them again. inject looks up each view by its resource id through the Finder and casts it to the
 * field's type. reset nulls the same six fields, so the two methods must always list the same
 * fields.
 */
package com.lanneria.athit.ui;

import android.view.View;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.TextView;

import butterknife.ButterKnife.Finder;
import butterknife.ButterKnife.Injector;

import com.lanneria.athit.R;
import com.lanneria.athit.ui.widget.IconFontTextView;
import com.lanneria.athit.ui.widget.XScrollView;
import com.lsjwzh.widget.materialloadingprogressbar.CircleProgressBar;

public class CommentListActivity$$ViewInjector implements Injector<CommentListActivity> {
  /**
   * findRequiredView fails with an error that names the quoted field when the id is absent from
   * source, so every one of these six ids must exist in the layout. castView reports a type
   * mismatch under that same name.
   */
  @Override public void inject(Finder finder, final CommentListActivity target, Object source) {
    View view;
    view = finder.findRequiredView(source, R.id.comment_back, "field 'back'");
    target.back = (IconFontTextView) finder.castView(view, R.id.comment_back, "field 'back'");
    view = finder.findRequiredView(source, R.id.comment_edit, "field 'comment_edit'");
    target.comment_edit = (EditText) finder.castView(view, R.id.comment_edit, "field 'comment_edit'");
    view = finder.findRequiredView(source, R.id.comment_edit_send, "field 'comment_send'");
    target.comment_send = (TextView) finder.castView(view, R.id.comment_edit_send, "field 'comment_send'");
    view = finder.findRequiredView(source, R.id.comment_progress, "field 'comment_progress'");
    target.comment_progress = (CircleProgressBar) finder.castView(view, R.id.comment_progress, "field 'comment_progress'");
    view = finder.findRequiredView(source, R.id.comment_edit_layout, "field 'comment_edit_layout'");
    target.comment_edit_layout = (LinearLayout) finder.castView(view, R.id.comment_edit_layout, "field 'comment_edit_layout'");
    view = finder.findRequiredView(source, R.id.comment_scrollview, "field 'comment_scrollview'");
    target.comment_scrollview = (XScrollView) finder.castView(view, R.id.comment_scrollview, "field 'comment_scrollview'");
  }

  /**
   * Sets every field filled by inject back to null, so the activity no longer holds references to
   * those views.
   */
  @Override public void reset(CommentListActivity target) {
    target.back = null;
    target.comment_edit = null;
    target.comment_send = null;
    target.comment_progress = null;
    target.comment_edit_layout = null;
    target.comment_scrollview = null;
  }
}
