/*
 * Binds the three views of a CheckMarkSemesterFragment from an inflated layout and clears them
 * again. inject looks up each id in the source through the Finder, casts the found view to its
 * field's type and stores it in the target's package-visible field; reset puts the same three
 * fields back to null so the fragment holds no old view references.
 */
package com.lanneria.athit.ui.nativeApplication.checkMarkApp;

import android.view.View;
import android.widget.ListView;
import android.widget.ProgressBar;
import android.widget.TextView;

import butterknife.ButterKnife;

import com.lanneria.athit.R;

public class CheckMarkSemesterFragment$$ViewInjector<T extends CheckMarkSemesterFragment> implements ButterKnife.Injector<T> {
  @Override public void inject(final ButterKnife.Finder finder, final T target, Object source) {
    View view;
    view = finder.findRequiredView(source, R.id.listView, "field 'listView'");
    target.listView = finder.castView(view, R.id.listView, "field 'listView'");
    view = finder.findRequiredView(source, R.id.show_mark_tips, "field 'show_mark_tips'");
    target.show_mark_tips = finder.castView(view, R.id.show_mark_tips, "field 'show_mark_tips'");
    view = finder.findRequiredView(source, R.id.show_mark_progress, "field 'show_mark_progress'");
    target.show_mark_progress = finder.castView(view, R.id.show_mark_progress, "field 'show_mark_progress'");
  }

  @Override public void reset(T target) {
    target.listView = null;
    target.show_mark_tips = null;
    target.show_mark_progress = null;
  }
}
