/*
 * Binds the three views of the application edit screen to AppSubEditActivity fields, and clears
 * them again. ButterKnife.inject in the activity's onCreate reaches inject. inject finds each view
 * by id, casts it to the field's type and assigns it. If a view is missing or has another type, it
 * raises an error that quotes the field name. reset sets the same three fields back to null.
 */
package com.lanneria.athit.ui.activity;

import android.view.View;

import butterknife.ButterKnife;

import com.lanneria.athit.R;

public class AppSubEditActivity$$ViewInjector<T extends com.lanneria.athit.ui.activity.AppSubEditActivity> implements ButterKnife.Injector<T> {
    @Override public void inject(ButterKnife.Finder finder, T target, Object source) {
        View view;
        view = (View) finder.findRequiredView(source, R.id.class_layout_content, "field 'appListView'");
        target.appListView = (android.widget.ListView)finder.castView(view, R.id.class_layout_content, "field 'appListView'");
        view = (View) finder.findRequiredView(source, R.id.class_layout_back, "field 'back'");
        target.back = (com.lanneria.athit.ui.widget.IconFontTextView)finder.castView(view, R.id.class_layout_back, "field 'back'");
        view = (View) finder.findRequiredView(source, R.id.subs_title, "field 'subs_title'");
        target.subs_title = (android.widget.TextView)finder.castView(view, R.id.subs_title, "field 'subs_title'");
    }

    @Override public void reset(T target) {
        target.appListView = null;
        target.back = null;
        target.subs_title = null;
    }
}
