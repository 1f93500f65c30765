/*
 * ButterKnife injector that binds the close and confirm views of PublishShowItemPicActivity by id
 * when ButterKnife.inject runs, and nulls them again in reset. findRequiredView throws if either
 * id is missing from the source.
 */
package com.lanneria.athit.ui;

import android.view.View;

import butterknife.ButterKnife.Finder;
import butterknife.ButterKnife.Injector;

import com.lanneria.athit.R;

public class PublishShowItemPicActivity$$ViewInjector
    implements Injector<PublishShowItemPicActivity> {
  @Override public void inject(Finder finder, final PublishShowItemPicActivity target, Object source) {
    View view;
    view = finder.findRequiredView(source, R.id.close_btn, "field 'close'");
    target.close = finder.castView(view, R.id.close_btn, "field 'close'");
    view = finder.findRequiredView(source, R.id.confirm_btn, "field 'confirm'");
    target.confirm = finder.castView(view, R.id.confirm_btn, "field 'confirm'");
  }

  @Override public void reset(PublishShowItemPicActivity target) {
    target.close = null;
    target.confirm = null;
  }
}
