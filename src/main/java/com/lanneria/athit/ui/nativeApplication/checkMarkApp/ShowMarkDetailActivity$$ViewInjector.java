/*
 * Binds the five views of the course detail screen into ShowMarkDetailActivity's fields, and nulls
 * them again in reset. Each view is looked up by id in the source and cast to the field's type. A
 * missing view raises an error that names the field by its quoted label.
 */
package com.lanneria.athit.ui.nativeApplication.checkMarkApp;

import android.view.View;
import android.widget.ListView;
import android.widget.TextView;

import butterknife.ButterKnife.Finder;
import butterknife.ButterKnife.Injector;

import com.lanneria.athit.R;
import com.lanneria.athit.ui.widget.IconFontTextView;

public class ShowMarkDetailActivity$$ViewInjector<T extends com.lanneria.athit.ui.nativeApplication.checkMarkApp.ShowMarkDetailActivity> implements Injector<T> {
    /**
     * Lookups run in order, so the first missing id stops the ones after it.
     */
    @Override public void inject(Finder finder, T target, Object source) {
        View view;
        view = finder.findRequiredView(source,R.id.back,"field 'back'");
        target.back = finder.castView(view,R.id.back,"field 'back'");
        view = finder.findRequiredView(source,R.id.course_name,"field 'course_name'");
        target.course_name = finder.castView(view,R.id.course_name,"field 'course_name'");
        view = finder.findRequiredView(source,R.id.total_score,"field 'total_score'");
        target.total_score = finder.castView(view,R.id.total_score,"field 'total_score'");
        view = finder.findRequiredView(source,R.id.listView,"field 'listView'");
        target.listView = finder.castView(view,R.id.listView,"field 'listView'");
        view = finder.findRequiredView(source,R.id.show_mark_detail_tips,"field 'show_mark_detail_tips'");
        target.show_mark_detail_tips = finder.castView(view,R.id.show_mark_detail_tips,"field 'show_mark_detail_tips'");
    }

    /**
     * Clears exactly the fields inject sets, so no view reference survives a reset.
     */
    @Override public void reset(T target) {
        target.back = null;
        target.course_name = null;
        target.total_score = null;
        target.listView = null;
        target.show_mark_detail_tips = null;
    }
}
