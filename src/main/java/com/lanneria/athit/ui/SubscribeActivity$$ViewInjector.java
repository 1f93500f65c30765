/*
 * ButterKnife binding for SubscribeActivity. inject stores the back icon and the finish text view
 * found by id on the target, and reset nulls both fields.
 */
package com.lanneria.athit.ui;

import android.view.View;
import android.widget.TextView;

import butterknife.ButterKnife.Finder;
import butterknife.ButterKnife.Injector;

import com.lanneria.athit.R;
import com.lanneria.athit.ui.widget.IconFontTextView;

public class SubscribeActivity$$ViewInjector<T extends SubscribeActivity> implements Injector<T> {
  @Override public void inject(Finder finder, final T target, Object source) {
    View view;
    view = (View) finder.findRequiredView(source, R.id.publish_subscribe_back, "field 'back'");
    target.back = (IconFontTextView) finder.castView(view, R.id.publish_subscribe_back, "field 'back'");

    // A layout without publish_subscribe_finish makes injection fail with 'finish' in the message.
    view = (View) finder.findRequiredView(source, R.id.publish_subscribe_finish, "field 'finish'");
    target.finish = (TextView) finder.castView(view, R.id.publish_subscribe_finish, "field 'finish'");
  }

  @Override public void reset(T target) {
    target.back = null;
    target.finish = null;
  }
}
