/*
 * Binds the three views that AppSubEditActivity marks with @InjectView. inject looks up each id in
 * the given source, casts the view to the field's type and assigns it. reset sets the same fields
 * back to null, so the activity no longer holds its views.
 */
package com.lanneria.athit.ui;

import android.view.View;

import butterknife.ButterKnife.Finder;
import butterknife.ButterKnife.Injector;

import com.lanneria.athit.R;

public class AppSubEditActivity$$ViewInjector implements Injector<AppSubEditActivity> {
  @Override public void inject(Finder finder, final AppSubEditActivity target, Object source) {
    View view;
    // findRequiredView fails when the id is absent from the source, and the quoted field name
    // labels that failure.
    view = finder.findRequiredView(source, R.id.class_layout_content, "field 'appListView'");
    target.appListView = finder.castView(view, R.id.class_layout_content, "field 'appListView'");
    view = finder.findRequiredView(source, R.id.class_layout_back, "field 'back'");
    target.back = finder.castView(view, R.id.class_layout_back, "field 'back'");
    view = finder.findRequiredView(source, R.id.subs_title, "field 'subs_title'");
    target.subs_title = finder.castView(view, R.id.subs_title, "field 'subs_title'");
  }

  @Override public void reset(AppSubEditActivity target) {
    target.appListView = null;
    target.back = null;
    target.subs_title = null;
  }
}
