/*
 * Binds the back icon and the finish label of SubscribeActivity to their layout views by id, and
 * clears both fields again in reset. findRequiredView fails when a view is missing, and castView
 * converts the found view to the field's type.
 */
package com.lanneria.athit.ui.activity;

import android.view.View;
import android.widget.TextView;

import butterknife.ButterKnife;

import com.lanneria.athit.R;
import com.lanneria.athit.ui.widget.IconFontTextView;

public class SubscribeActivity$$ViewInjector<T extends SubscribeActivity> implements ButterKnife.Injector<T> {
    @Override public void inject(ButterKnife.Finder finder, final T target, Object source) {
      View view;
      view = finder.findRequiredView(source, R.id.publish_subscribe_back, "field 'back'");
      target.back = finder.castView(view, R.id.publish_subscribe_back, "field 'back'");
      view = finder.findRequiredView(source, R.id.publish_subscribe_finish, "field 'finish'");
      target.finish = finder.castView(view, R.id.publish_subscribe_finish, "field 'finish'");
    }

    /**
     * Clearing both fields means the activity no longer holds any of the bound views.
     */
    @Override public void reset(T target) {
      target.back = null;
      target.finish = null;
    }
}
