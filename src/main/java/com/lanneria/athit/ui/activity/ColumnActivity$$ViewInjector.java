/*
 * Binds the two views that ColumnActivity needs. inject looks up each view by id in source through
 * the finder, casts it and assigns it to the target's field. reset sets both fields back to null.
 */
package com.lanneria.athit.ui.activity;

import android.view.View;
import android.widget.RelativeLayout;

import butterknife.ButterKnife;

import com.lanneria.athit.R;
import com.lanneria.athit.ui.widget.ColumnNewsListView;

public class ColumnActivity$$ViewInjector<T extends ColumnActivity> implements ButterKnife.Injector<T> {
  @Override public void inject(ButterKnife.Finder finder, final T target, Object source) {
    View view;
    // findRequiredView fails instead of returning null when the id is absent, and the quoted field
    // name goes into that failure message.
    view = finder.findRequiredView(source, R.id.news_listView, "field 'newsListView'");
    target.newsListView = (ColumnNewsListView) finder.castView(view, R.id.news_listView, "field 'newsListView'");
    view = finder.findRequiredView(source, R.id.column_title, "field 'column_title'");
    target.column_title = (RelativeLayout) finder.castView(view, R.id.column_title, "field 'column_title'");
  }

  @Override public void reset(T target) {
    target.newsListView = null;
    target.column_title = null;
  }
}
