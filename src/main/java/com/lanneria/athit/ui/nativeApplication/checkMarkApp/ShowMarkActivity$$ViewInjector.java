/*
 * Binds the seven views of the mark overview screen into ShowMarkActivity's fields, and clears
 * them again. inject looks up each view by resource id in the given source, stops with an error if
 * one is absent, and casts it to the field's type. The quoted label names the field in any error
 * message. reset nulls the same fields so the activity no longer holds the views.
 */
package com.lanneria.athit.ui.nativeApplication.checkMarkApp;

import android.support.v4.view.ViewPager;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import butterknife.ButterKnife.Finder;
import butterknife.ButterKnife.Injector;

import com.lanneria.athit.R;
import com.lanneria.athit.ui.widget.IconFontTextView;
import com.ogaclejapan.smarttablayout.SmartTabLayout;

public class ShowMarkActivity$$ViewInjector<T extends com.lanneria.athit.ui.nativeApplication.checkMarkApp.ShowMarkActivity> implements Injector<T> {
    /**
     * Lookups run in order, so a missing id stops the ones after it and leaves those fields unset.
     */
    @Override public void inject(Finder finder, T target, Object source) {
        View view;
        view = finder.findRequiredView(source,R.id.viewpagertab,"field 'tabLayout'");
        target.tabLayout = finder.castView(view,R.id.viewpagertab,"field 'tabLayout'");
        view = finder.findRequiredView(source,R.id.fragment_content,"field 'viewPager'");
        target.viewPager = finder.castView(view,R.id.fragment_content,"field 'viewPager'");
        view = finder.findRequiredView(source,R.id.student_name,"field 'student_name'");
        target.student_name = finder.castView(view,R.id.student_name,"field 'student_name'");
        view = finder.findRequiredView(source,R.id.student_avatar,"field 'student_avatar'");
        target.student_avatar = finder.castView(view,R.id.student_avatar,"field 'student_avatar'");
        view = finder.findRequiredView(source,R.id.student_credit_score,"field 'credit_score'");
        target.credit_score = finder.castView(view,R.id.student_credit_score,"field 'credit_score'");
        view = finder.findRequiredView(source,R.id.student_rank,"field 'student_rank'");
        target.student_rank = finder.castView(view,R.id.student_rank,"field 'student_rank'");
        view = finder.findRequiredView(source,R.id.back,"field 'back'");
        target.back = finder.castView(view,R.id.back,"field 'back'");
    }

    /**
     * Must null every field that inject sets, so that no view is still held after a reset.
     */
    @Override public void reset(T target) {
        target.tabLayout = null;
        target.viewPager = null;
        target.student_name = null;
        target.student_avatar = null;
        target.credit_score = null;
        target.student_rank = null;
        target.back = null;
    }
}
