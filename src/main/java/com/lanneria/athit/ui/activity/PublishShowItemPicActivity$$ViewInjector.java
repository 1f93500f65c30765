/*
 * ButterKnife injector that binds PublishShowItemPicActivity's close and confirm fields to the
 * close_btn and confirm_btn views.
 */
package com.lanneria.athit.ui.activity;

import android.view.View;

import butterknife.ButterKnife;

import com.lanneria.athit.R;
import com.lanneria.athit.ui.widget.IconFontTextView;

public class PublishShowItemPicActivity$$ViewInjector<T extends PublishShowItemPicActivity> implements ButterKnife.Injector<T> {
  @Override public void inject(final ButterKnife.Finder finder, final T target, Object source) {
    View view;
    // findRequiredView fails with the given field description when the view is missing from
    // source.
    view = finder.findRequiredView(source, R.id.close_btn, "field 'close'");
    target.close = finder.castView(view, R.id.close_btn, "field 'close'");
    view = finder.findRequiredView(source, R.id.confirm_btn, "field 'confirm'");
    target.confirm = finder.castView(view, R.id.confirm_btn, "field 'confirm'");
  }

  @Override public void reset(T target) {
    // Clearing both fields drops the view references.
    target.close = null;
    target.confirm = null;
  }
}
