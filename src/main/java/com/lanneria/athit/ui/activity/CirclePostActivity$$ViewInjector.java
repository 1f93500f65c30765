/*
 * Binds the views of CirclePostActivity's layout to its annotated fields and clears them again,
 * using ButterKnife's Finder on whatever source object it is given. inject looks up each id,
 * requiring twelve of them and naming the field in the error text, and casts each view to the
 * field's declared type. reset nulls the same thirteen fields, so the activity holds no view
 * references afterwards.
 */
package com.lanneria.athit.ui.activity;

import android.view.View;
import android.widget.EditText;
import android.widget.RelativeLayout;
import android.widget.TextView;

import butterknife.ButterKnife;

import com.lanneria.athit.R;
import com.lanneria.athit.ui.widget.KeyboardLayout;
import com.lsjwzh.widget.materialloadingprogressbar.CircleProgressBar;

/**
 * Generic over T, so subclasses of CirclePostActivity reuse these bindings; fields are written
 * directly on the target, so they must stay non-private in the activity.
 */
public class CirclePostActivity$$ViewInjector<T extends CirclePostActivity> implements ButterKnife.Injector<T> {
  /**
   * Each required lookup is paired with castView using the same id and description, so an error
   * for a missing id or a mismatched view type names the field involved.
   */
  @Override public void inject(final ButterKnife.Finder finder, final T target, Object source) {
    View view;
    view = finder.findRequiredView(source, R.id.interact_layout, "field 'mInteractiveLayout'");
    target.mInteractiveLayout = finder.castView(view, R.id.interact_layout, "field 'mInteractiveLayout'");
    view = finder.findRequiredView(source, R.id.comment_edit, "field 'mCommentEdit'");
    target.mCommentEdit = finder.castView(view, R.id.comment_edit, "field 'mCommentEdit'");
    view = finder.findRequiredView(source, R.id.comment_edit_show, "field 'mCommentEditShow'");
    target.mCommentEditShow = finder.castView(view, R.id.comment_edit_show, "field 'mCommentEditShow'");
    view = finder.findRequiredView(source, R.id.comment_list_num, "field 'mCommentListNum'");
    target.mCommentListNum = finder.castView(view, R.id.comment_list_num, "field 'mCommentListNum'");
    view = finder.findRequiredView(source, R.id.comment_edit_show_layout, "field 'mCommentEditShowLayout'");
    target.mCommentEditShowLayout = finder.castView(view, R.id.comment_edit_show_layout, "field 'mCommentEditShowLayout'");
    view = finder.findRequiredView(source, R.id.keyboardlayout, "field 'mKeybordLayout'");
    target.mKeybordLayout = finder.castView(view, R.id.keyboardlayout, "field 'mKeybordLayout'");
    view = finder.findRequiredView(source, R.id.comment_list_layout, "field 'mCommentListLayout'");
    target.mCommentListLayout = finder.castView(view, R.id.comment_list_layout, "field 'mCommentListLayout'");
    view = finder.findRequiredView(source, R.id.comment_edit_send, "field 'mEditSend'");
    target.mEditSend = finder.castView(view, R.id.comment_edit_send, "field 'mEditSend'");
    view = finder.findRequiredView(source, R.id.comment_progress, "field 'mCommentProgress'");
    target.mCommentProgress = finder.castView(view, R.id.comment_progress, "field 'mCommentProgress'");
    view = finder.findRequiredView(source, R.id.webView_favor, "field 'mFavor'");
    target.mFavor = finder.castView(view, R.id.webView_favor, "field 'mFavor'");
    view = finder.findRequiredView(source, R.id.webView_share, "field 'mShare'");
    target.mShare = finder.castView(view, R.id.webView_share, "field 'mShare'");
    view = finder.findRequiredView(source, R.id.webview_title, "field 'mWebViewTitle'");
    target.mWebViewTitle = finder.castView(view, R.id.webview_title, "field 'mWebViewTitle'");
    // sort_order is optional: no description is passed and the raw View is stored without a cast,
    // so mSortOrder is null in layouts that lack this id.
    view = finder.findOptionalView(source, R.id.sort_order, null);
    target.mSortOrder = view;
  }

  /**
   * Clears exactly the fields inject assigns, the optional one included.
   */
  @Override public void reset(T target) {
    target.mInteractiveLayout = null;
    target.mCommentEdit = null;
    target.mCommentEditShow = null;
    target.mCommentListNum = null;
    target.mCommentEditShowLayout = null;
    target.mKeybordLayout = null;
    target.mCommentListLayout = null;
    target.mEditSend = null;
    target.mCommentProgress = null;
    target.mFavor = null;
    target.mShare = null;
    target.mWebViewTitle = null;
    target.mSortOrder = null;
  }
}
