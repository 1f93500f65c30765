/*
 * ButterKnife binding for SubsEditClassbActivity. inject finds the list, back button and title
 * views by id, casts them and stores them on the target, and reset nulls all three.
 */
package com.lanneria.athit.ui;

import android.view.View;
import android.widget.ListView;
import android.widget.TextView;

import butterknife.ButterKnife.Finder;
import butterknife.ButterKnife.Injector;

import com.lanneria.athit.R;
import com.lanneria.athit.ui.widget.IconFontTextView;

public class SubsEditClassbActivity$$ViewInjector<T extends SubsEditClassbActivity> implements Injector<T> {
  @Override public void inject(Finder finder, final T target, Object source) {
    View view;
    view = (View) finder.findRequiredView(source, R.id.class_layout_content, "field 'columnListView'");
    target.columnListView = (ListView) finder.castView(view, R.id.class_layout_content, "field 'columnListView'");

    view = (View) finder.findRequiredView(source, R.id.class_layout_back, "field 'back'");
    target.back = (IconFontTextView) finder.castView(view, R.id.class_layout_back, "field 'back'");

    // The title view is required too, so a layout without subs_title makes injection fail, naming
    // field 'subs_title'.
    view = (View) finder.findRequiredView(source, R.id.subs_title, "field 'subs_title'");
    target.subs_title = (TextView) finder.castView(view, R.id.subs_title, "field 'subs_title'");
  }

  @Override public void reset(T target) {
    target.columnListView = null;
    target.back = null;
    target.subs_title = null;
  }
}
