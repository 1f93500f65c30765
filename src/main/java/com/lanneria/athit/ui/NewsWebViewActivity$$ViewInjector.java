/*
 * Binds the views of NewsWebViewActivity's layout to its fields and clears them again. inject
 * looks up each view by id in source, casts it to the field's type and stores it in the activity's
 * field; reset sets the same thirteen fields back to null. Several ids differ from the field they
 * fill: comment_list_num fills comments_count_view, webView_favor fills favor_img, and the quoted
 * description always names the field, not the id.
 */
package com.lanneria.athit.ui;

import android.view.View;
import android.widget.EditText;
import android.widget.RelativeLayout;
import android.widget.TextView;

import butterknife.ButterKnife.Finder;
import butterknife.ButterKnife.Injector;

import com.lanneria.athit.R;
import com.lanneria.athit.ui.widget.IconFontTextView;
import com.lsjwzh.widget.materialloadingprogressbar.CircleProgressBar;

public class NewsWebViewActivity$$ViewInjector implements Injector<com.lanneria.athit.ui.NewsWebViewActivity> {
  /**
   * Every binding here is required. findRequiredView fails with an error quoting the given field
   * description when the id is absent from source, and castView fails the same way when the view
   * found is not of the expected type. A layout change that drops or retypes one of these ids
   * therefore breaks inject instead of leaving a null field behind.
   */
  @Override public void inject(Finder finder, final com.lanneria.athit.ui.NewsWebViewActivity target, Object source) {
    View view;
    // The lookup searches the source's view tree. NewsWebViewActivity adds a second view with the
    // id webView_layout only later, in initViews, so when inject runs from onCreate this finds the
    // RelativeLayout in the activity's own layout.
    view = finder.findRequiredView(source, R.id.webView_layout, "field 'webView_layout'");
    target.webView_layout = finder.<RelativeLayout>castView(view, R.id.webView_layout, "field 'webView_layout'");
    view = finder.findRequiredView(source, R.id.comment_list_num, "field 'comments_count_view'");
    target.comments_count_view = finder.<TextView>castView(view, R.id.comment_list_num, "field 'comments_count_view'");
    view = finder.findRequiredView(source, R.id.column, "field 'column_view'");
    target.column_view = finder.<TextView>castView(view, R.id.column, "field 'column_view'");
    view = finder.findRequiredView(source, R.id.webView_favor, "field 'favor_img'");
    target.favor_img = finder.<IconFontTextView>castView(view, R.id.webView_favor, "field 'favor_img'");
    view = finder.findRequiredView(source, R.id.webView_share, "field 'share_img'");
    target.share_img = finder.<IconFontTextView>castView(view, R.id.webView_share, "field 'share_img'");
    view = finder.findRequiredView(source, R.id.webView_back, "field 'back_icon'");
    target.back_icon = finder.<IconFontTextView>castView(view, R.id.webView_back, "field 'back_icon'");
    view = finder.findRequiredView(source, R.id.comment_edit, "field 'comment_edit'");
    target.comment_edit = finder.<EditText>castView(view, R.id.comment_edit, "field 'comment_edit'");
    view = finder.findRequiredView(source, R.id.interact_layout, "field 'interact_layout'");
    target.interact_layout = finder.<RelativeLayout>castView(view, R.id.interact_layout, "field 'interact_layout'");
    view = finder.findRequiredView(source, R.id.comment_edit_show, "field 'comment_edit_show'");
    target.comment_edit_show = finder.<EditText>castView(view, R.id.comment_edit_show, "field 'comment_edit_show'");
    view = finder.findRequiredView(source, R.id.comment_edit_show_layout, "field 'comment_edit_show_layout'");
    target.comment_edit_show_layout = finder.<RelativeLayout>castView(view, R.id.comment_edit_show_layout, "field 'comment_edit_show_layout'");
    view = finder.findRequiredView(source, R.id.comment_edit_send, "field 'comment_edit_send'");
    target.comment_edit_send = finder.<TextView>castView(view, R.id.comment_edit_send, "field 'comment_edit_send'");
    view = finder.findRequiredView(source, R.id.comment_progress, "field 'comment_progress'");
    target.comment_progress = finder.<CircleProgressBar>castView(view, R.id.comment_progress, "field 'comment_progress'");
    view = finder.findRequiredView(source, R.id.comment_list_layout, "field 'comment_list_layout'");
    target.comment_list_layout = finder.<RelativeLayout>castView(view, R.id.comment_list_layout, "field 'comment_list_layout'");
  }

  /**
   * Drops the activity's references to every view bound by inject. After this call those fields
   * are null until inject runs again.
   */
  @Override public void reset(com.lanneria.athit.ui.NewsWebViewActivity target) {
    target.webView_layout = null;
    target.comments_count_view = null;
    target.column_view = null;
    target.favor_img = null;
    target.share_img = null;
    target.back_icon = null;
    target.comment_edit = null;
    target.interact_layout = null;
    target.comment_edit_show = null;
    target.comment_edit_show_layout = null;
    target.comment_edit_send = null;
    target.comment_progress = null;
    target.comment_list_layout = null;
  }
}
