/*
 * Binds ChattingFriendRecommendActivity's grid, back button, title and swipe-refresh layout to
 * their layout views by id during ButterKnife.inject, and nulls them in reset. Each view is looked
 * up as required, so a missing id fails at injection instead of leaving a null field.
 */
package com.lanneria.athit.ui.nativeApplication.IM;

import butterknife.ButterKnife;

import com.lanneria.athit.R;

public class ChattingFriendRecommendActivity$$ViewInjector<T extends ChattingFriendRecommendActivity> implements ButterKnife.Injector<T> {
  @Override public void inject(ButterKnife.Finder finder, final T target, Object source) {
    target.gridView = finder.castView(finder.findRequiredView(source, R.id.friend_recommend_gridview, "field 'gridView'"), R.id.friend_recommend_gridview, "field 'gridView'");
    target.back = finder.castView(finder.findRequiredView(source, R.id.back, "field 'back'"), R.id.back, "field 'back'");
    target.title_text = finder.castView(finder.findRequiredView(source, R.id.title_text, "field 'title_text'"), R.id.title_text, "field 'title_text'");
    target.refreshLayout = finder.castView(finder.findRequiredView(source, R.id.refresh_layout, "field 'refreshLayout'"), R.id.refresh_layout, "field 'refreshLayout'");
  }

  @Override public void reset(T target) {
    target.gridView = null;
    target.back = null;
    target.title_text = null;
    target.refreshLayout = null;
  }
}
