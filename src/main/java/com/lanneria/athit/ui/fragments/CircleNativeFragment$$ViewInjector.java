/*
 * Binds a CircleNativeFragment's two RecyclerView fields to the views with the matching ids in the
 * given source, casting each to the field's type, and clears both fields again on reset.
 */
package com.lanneria.athit.ui.fragments;

import android.support.v7.widget.RecyclerView;
import android.view.View;

import butterknife.ButterKnife;

import com.lanneria.athit.R;

public class CircleNativeFragment$$ViewInjector<T extends CircleNativeFragment> implements ButterKnife.Injector<T> {
  @Override public void inject(final ButterKnife.Finder finder, final T target, Object source) {
    View view;
    view = finder.findRequiredView(source, R.id.rv_circle_group, "field 'mRVCircleGroup'");
    target.mRVCircleGroup = finder.castView(view, R.id.rv_circle_group, "field 'mRVCircleGroup'");
    view = finder.findRequiredView(source, R.id.rv_circle, "field 'mRVCircle'");
    target.mRVCircle = finder.castView(view, R.id.rv_circle, "field 'mRVCircle'");
  }

  /**
   * Nulls both bound fields so the fragment keeps no view references; inject must run again before
   * they are used.
   */
  @Override public void reset(T target) {
    target.mRVCircleGroup = null;
    target.mRVCircle = null;
  }
}
