/*
 * Binds the activity's view fields to views in its inflated layout, and clears them again. inject
 * looks up each required view by resource id through the ButterKnife Finder, casts it to the
 * field's declared type and stores it straight on the target. reset nulls the same thirteen
 * fields. inject must run after the layout is set on the source, because every lookup is required
 * and the Finder rejects an id it cannot find.
 */
package com.lanneria.athit.ui.activity;

import android.view.View;
import android.widget.EditText;
import android.widget.RelativeLayout;
import android.widget.TextView;

import butterknife.ButterKnife;

import com.lanneria.athit.R;
import com.lanneria.athit.ui.widget.IconFontTextView;
import com.lsjwzh.widget.materialloadingprogressbar.CircleProgressBar;

public class NewsWebViewActivity$$ViewInjector<T extends NewsWebViewActivity> implements ButterKnife.Injector<T> {
    /**
     * The description passed with each lookup and cast names the target field, so a missing view
     * or a view of the wrong class is reported by field name. The one local view is reused for
     * every lookup.
     */
    @Override public void inject(ButterKnife.Finder finder, final T target, Object source) {
        View view;
        // Each pair of calls first finds the view and then casts it, so a layout whose view under
        // that id has another class fails at the cast, not later on first use.
        view = finder.findRequiredView(source, R.id.webView_layout, "field 'webView_layout'");
        target.webView_layout = (RelativeLayout) finder.castView(view, R.id.webView_layout, "field 'webView_layout'");
        view = finder.findRequiredView(source, R.id.comment_list_num, "field 'comments_count_view'");
        target.comments_count_view = (TextView) finder.castView(view, R.id.comment_list_num, "field 'comments_count_view'");
        view = finder.findRequiredView(source, R.id.column, "field 'column_view'");
        target.column_view = (TextView) finder.castView(view, R.id.column, "field 'column_view'");
        view = finder.findRequiredView(source, R.id.webView_favor, "field 'favor_img'");
        target.favor_img = (IconFontTextView) finder.castView(view, R.id.webView_favor, "field 'favor_img'");
        view = finder.findRequiredView(source, R.id.webView_share, "field 'share_img'");
        target.share_img = (IconFontTextView) finder.castView(view, R.id.webView_share, "field 'share_img'");
        view = finder.findRequiredView(source, R.id.webView_back, "field 'back_icon'");
        target.back_icon = (IconFontTextView) finder.castView(view, R.id.webView_back, "field 'back_icon'");
        view = finder.findRequiredView(source, R.id.comment_edit, "field 'comment_edit'");
        target.comment_edit = (EditText) finder.castView(view, R.id.comment_edit, "field 'comment_edit'");
        view = finder.findRequiredView(source, R.id.interact_layout, "field 'interact_layout'");
        target.interact_layout = (RelativeLayout) finder.castView(view, R.id.interact_layout, "field 'interact_layout'");
        view = finder.findRequiredView(source, R.id.comment_edit_show, "field 'comment_edit_show'");
        target.comment_edit_show = (EditText) finder.castView(view, R.id.comment_edit_show, "field 'comment_edit_show'");
        view = finder.findRequiredView(source, R.id.comment_edit_show_layout, "field 'comment_edit_show_layout'");
        target.comment_edit_show_layout = (RelativeLayout) finder.castView(view, R.id.comment_edit_show_layout, "field 'comment_edit_show_layout'");
        view = finder.findRequiredView(source, R.id.comment_edit_send, "field 'comment_edit_send'");
        target.comment_edit_send = (TextView) finder.castView(view, R.id.comment_edit_send, "field 'comment_edit_send'");
        view = finder.findRequiredView(source, R.id.comment_progress, "field 'comment_progress'");
        target.comment_progress = (CircleProgressBar) finder.castView(view, R.id.comment_progress, "field 'comment_progress'");
        view = finder.findRequiredView(source, R.id.comment_list_layout, "field 'comment_list_layout'");
        target.comment_list_layout = (RelativeLayout) finder.castView(view, R.id.comment_list_layout, "field 'comment_list_layout'");
    }

    /**
     * Nulls exactly the fields that inject set, in the same order, so the target keeps no view
     * references after it is reset.
     */
    @Override public void reset(T target) {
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
