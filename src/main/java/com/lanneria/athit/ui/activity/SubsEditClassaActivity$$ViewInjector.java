/*
 * Binds the activity's list view and back button from the inflated layout into its fields, and
 * nulls both again in reset.
 */
package com.lanneria.athit.ui.activity;

import android.view.View;
import android.widget.ListView;

import butterknife.ButterKnife;

import com.lanneria.athit.R;
import com.lanneria.athit.ui.widget.IconFontTextView;

public class SubsEditClassaActivity$$ViewInjector<T extends SubsEditClassaActivity> implements ButterKnife.Injector<T> {
  @Override public void inject(final ButterKnife.Finder finder, final T target, Object source) {
    View view;
    // findRequiredView fails if the id is absent and puts the quoted field name in that error;
    // castView then converts the view to the field's type.
    view = finder.findRequiredView(source, R.id.class_layout_content, "field 'columnListView'");
    target.columnListView = finder.castView(view, R.id.class_layout_content, "field 'columnListView'");
    view = finder.findRequiredView(source, R.id.class_layout_back, "field 'back'");
    target.back = finder.castView(view, R.id.class_layout_back, "field 'back'");
  }

  @Override public void reset(T target) {
    target.columnListView = null;
    target.back = null;
  }
}
