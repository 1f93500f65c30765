/*
 * Binds ColumnActivity's news list and title bar from the source by id, casting each view to its
 * field's type; reset clears both fields to null.
 */
package com.lanneria.athit.ui;

import android.view.View;

import butterknife.ButterKnife.Finder;
import butterknife.ButterKnife.Injector;

import com.lanneria.athit.R;

public class ColumnActivity$$ViewInjector implements Injector<ColumnActivity> {
  @Override public void inject(Finder finder, final ColumnActivity target, Object source) {
    View view;
    // A missing id makes findRequiredView fail, and the quoted field name labels the failure.
    view = finder.findRequiredView(source, R.id.news_listView, "field 'newsListView'");
    target.newsListView = finder.castView(view, R.id.news_listView, "field 'newsListView'");
    view = finder.findRequiredView(source, R.id.column_title, "field 'column_title'");
    target.column_title = finder.castView(view, R.id.column_title, "field 'column_title'");
  }

  @Override public void reset(ColumnActivity target) {
    target.newsListView = null;
    target.column_title = null;
  }
}
