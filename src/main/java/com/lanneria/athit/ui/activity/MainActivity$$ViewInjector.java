/*
 * Binds MainActivity's ten annotated view fields from a view tree and later clears them.
 * MainActivity.initViews calls ButterKnife.inject with the inflated activity_main root, which
 * reaches inject here with that root as source. Listeners can be set on the fields only after
 * this. reset sets the same ten fields back to null.
 */
package com.lanneria.athit.ui.activity;

import android.view.View;

import butterknife.ButterKnife;

import com.lanneria.athit.R;

public class MainActivity$$ViewInjector implements ButterKnife.Injector<com.lanneria.athit.ui.activity.MainActivity>{
    /**
     * Each field takes two steps. findRequiredView looks up the id in source and fails with an
     * error naming the quoted field if it is absent. castView then converts the view to the
     * field's declared type, such as LinearLayout for edit_btn.
     */
    @Override public void inject(ButterKnife.Finder finder, com.lanneria.athit.ui.activity.MainActivity target, Object source) {
      // One local is reused for every lookup, and only the field assignment keeps each view.
      View view;
      view = finder.findRequiredView(source, R.id.recommend_text, "field 'recommendText'");
      target.recommendText = finder.castView(view, R.id.recommend_text, "field 'recommendText'");
      view = finder.findRequiredView(source, R.id.unite_text, "field 'uniteText'");
      target.uniteText = finder.castView(view, R.id.unite_text, "field 'uniteText'");
      view = finder.findRequiredView(source, R.id.title_content_text, "field 'title_content_text'");
      target.title_content_text = finder.castView(view, R.id.title_content_text, "field 'title_content_text'");
      view = finder.findRequiredView(source, R.id.recommend_text_bg, "field 'recommentText_bg'");
      target.recommentText_bg = finder.castView(view, R.id.recommend_text_bg, "field 'recommentText_bg'");
      view = finder.findRequiredView(source, R.id.unite_text_bg, "field 'uniteText_bg'");
      target.uniteText_bg = finder.castView(view, R.id.unite_text_bg, "field 'uniteText_bg'");
      view = finder.findRequiredView(source, R.id.edit_btn, "field 'edit_btn'");
      target.edit_btn = finder.castView(view, R.id.edit_btn, "field 'edit_btn'");
      view = finder.findRequiredView(source, R.id.search_btn, "field 'search_btn'");
      target.search_btn = finder.castView(view, R.id.search_btn, "field 'search_btn'");
      view = finder.findRequiredView(source, R.id.add_btn, "field 'add_btn'");
      target.add_btn = finder.castView(view, R.id.add_btn, "field 'add_btn'");
      // The field name differs from the id here, and the quoted text names the field.
      view = finder.findRequiredView(source, R.id.homePage_title, "field 'home_page_title'");
      target.home_page_title = finder.castView(view, R.id.homePage_title, "field 'home_page_title'");
      view = finder.findRequiredView(source, R.id.title_content, "field 'title_content'");
      target.title_content = finder.castView(view, R.id.title_content, "field 'title_content'");
    }
    /**
     * Clears exactly the fields inject assigned, so the activity no longer holds these views
     * afterwards.
     */
    @Override public void reset(com.lanneria.athit.ui.activity.MainActivity target) {
      target.recommendText = null;
      target.uniteText = null;
      target.title_content_text = null;
      target.recommentText_bg = null;
      target.uniteText_bg = null;
      target.edit_btn = null;
      target.search_btn = null;
      target.add_btn = null;
      target.home_page_title = null;
      target.title_content = null;
    }
  }
