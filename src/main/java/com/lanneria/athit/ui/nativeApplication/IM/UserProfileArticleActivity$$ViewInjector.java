/*
 * Wires the three views of UserProfileArticleActivity into its fields: inject looks up each
 * required view by id in the source and casts it to the field's type, and reset sets the same
 * fields back to null.
 */
package com.lanneria.athit.ui.nativeApplication.IM;

import android.view.View;
import android.widget.RelativeLayout;
import android.widget.TextView;

import butterknife.ButterKnife;

import com.lanneria.athit.R;
import com.lanneria.athit.ui.widget.XScrollView;

public class UserProfileArticleActivity$$ViewInjector<T extends UserProfileArticleActivity> implements ButterKnife.Injector<T> {
    @Override public void inject(ButterKnife.Finder finder, final T target, Object source) {
        View view;
        // The description string names the field in the error ButterKnife raises when the view is
        // missing.
        view = finder.findRequiredView(source, R.id.scroll_view, "field 'scrollView'");
        target.scrollView = finder.castView(view, R.id.scroll_view, "field 'scrollView'");
        view = finder.findRequiredView(source, R.id.back, "field 'back'");
        target.back = finder.castView(view, R.id.back, "field 'back'");
        view = finder.findRequiredView(source, R.id.title_text, "field 'title_text'");
        target.title_text = finder.castView(view, R.id.title_text, "field 'title_text'");
    }

    @Override public void reset(T target) {
        target.scrollView = null;
        target.back = null;
        target.title_text = null;
    }
}
