/*
 * Binds the activity's list view, back button and title text view from the inflated layout into
 * its fields, and nulls all three in reset.
 */
package com.lanneria.athit.ui.activity;

import android.view.View;
import android.widget.ListView;
import android.widget.TextView;

import butterknife.ButterKnife;

import com.lanneria.athit.R;
import com.lanneria.athit.ui.widget.IconFontTextView;

public class SubsEditClassbActivity$$ViewInjector<T extends SubsEditClassbActivity> implements ButterKnife.Injector<T> {
  @Override public void inject(final ButterKnife.Finder finder, final T target, Object source) {
    View view;
    // Each lookup is required: a layout without one of these ids fails during inject, with the
    // quoted field name in the message. castView then converts the found view to the field's type.
    view = finder.findRequiredView(source, R.id.class_layout_content, "field 'columnListView'");
    target.columnListView = finder.castView(view, R.id.class_layout_content, "field 'columnListView'");
    view = finder.findRequiredView(source, R.id.class_layout_back, "field 'back'");
    target.back = finder.castView(view, R.id.class_layout_back, "field 'back'");
    view = finder.findRequiredView(source, R.id.subs_title, "field 'subs_title'");
    target.subs_title = finder.castView(view, R.id.subs_title, "field 'subs_title'");
  }

  @Override public void reset(T target) {
    target.columnListView = null;
    target.back = null;
    target.subs_title = null;
  }
}
