/*
 * Binds the four view fields of ChangeUserDataActivity to their layout views by id when
 * ButterKnife.inject runs, and clears them again in reset. Each lookup is a required one, so a
 * layout missing any of these ids fails at injection instead of leaving a null field.
 */
package com.lanneria.athit.ui.nativeApplication.IM;

import butterknife.ButterKnife;

import com.lanneria.athit.R;

public class ChangeUserDataActivity$$ViewInjector<T extends ChangeUserDataActivity> implements ButterKnife.Injector<T> {
  @Override public void inject(ButterKnife.Finder finder, final T target, Object source) {
    target.username_edit = finder.castView(finder.findRequiredView(source, R.id.username_edit, "field 'username_edit'"), R.id.username_edit, "field 'username_edit'");
    target.back = finder.castView(finder.findRequiredView(source, R.id.back, "field 'back'"), R.id.back, "field 'back'");
    target.save_btn = finder.castView(finder.findRequiredView(source, R.id.save_btn, "field 'save_btn'"), R.id.save_btn, "field 'save_btn'");
    target.title_text = finder.castView(finder.findRequiredView(source, R.id.title_text, "field 'title_text'"), R.id.title_text, "field 'title_text'");
  }

  @Override public void reset(T target) {
    target.username_edit = null;
    target.back = null;
    target.save_btn = null;
    target.title_text = null;
  }
}
