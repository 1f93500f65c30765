/*
 * Binds CircleListActivity's write-article label, sort-order view and title view to its fields by
 * id, and reset clears them. Each lookup fails with the quoted field name when the view is
 * missing. The sort-order view needs no cast because its field is a plain View, while the other
 * two are cast to TextView.
 */
package com.lanneria.athit.ui.activity;

import android.view.View;

import butterknife.ButterKnife;

import com.lanneria.athit.R;

public class CircleListActivity$$ViewInjector<T extends com.lanneria.athit.ui.activity.CircleListActivity> implements ButterKnife.Injector<T> {
  @Override public void inject(ButterKnife.Finder finder, T target, Object source) {
    View view;
    view = (View) finder.findRequiredView(source, R.id.circle_write_article, "field 'mEditArticleIcon'");
    target.mEditArticleIcon = (android.widget.TextView)finder.castView(view, R.id.circle_write_article, "field 'mEditArticleIcon'");
    view = (View) finder.findRequiredView(source, R.id.sort_order, "field 'mSortOrder'");
    target.mSortOrder = view;
    view = (View) finder.findRequiredView(source, R.id.webview_title, "field 'mWebViewTitle'");
    target.mWebViewTitle = (android.widget.TextView)finder.castView(view, R.id.webview_title, "field 'mWebViewTitle'");
  }

  @Override public void reset(T target) {
    target.mEditArticleIcon = null;
    target.mSortOrder = null;
    target.mWebViewTitle = null;
  }
}
