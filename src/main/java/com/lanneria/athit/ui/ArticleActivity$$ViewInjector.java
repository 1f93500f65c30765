/*
 * Binds the seven views that ArticleActivity marks with @InjectView: the pager, the two tab
 * backgrounds and their labels, the edit icon and the back icon. inject finds each id in the
 * source, casts the view to the field's type and assigns it. reset sets all seven fields back to
 * null.
 */
package com.lanneria.athit.ui;

import android.view.View;

import butterknife.ButterKnife.Finder;
import butterknife.ButterKnife.Injector;

import com.lanneria.athit.R;

public class ArticleActivity$$ViewInjector implements Injector<ArticleActivity> {
  @Override public void inject(Finder finder, final ArticleActivity target, Object source) {
    View view;
    // findRequiredView fails when the id is missing from the source layout, and the quoted field
    // name appears in that failure. A renamed id or field therefore has to change here and in the
    // activity together.
    view = finder.findRequiredView(source, R.id.fragment_content, "field 'viewPager'");
    target.viewPager = finder.castView(view, R.id.fragment_content, "field 'viewPager'");
    view = finder.findRequiredView(source, R.id.article_post_text_bg, "field 'title_post'");
    target.title_post = finder.castView(view, R.id.article_post_text_bg, "field 'title_post'");
    view = finder.findRequiredView(source, R.id.article_edit_text_bg, "field 'title_edit'");
    target.title_edit = finder.castView(view, R.id.article_edit_text_bg, "field 'title_edit'");
    view = finder.findRequiredView(source, R.id.article_post_text, "field 'title_post_text'");
    target.title_post_text = finder.castView(view, R.id.article_post_text, "field 'title_post_text'");
    view = finder.findRequiredView(source, R.id.article_edit_text, "field 'title_edit_text'");
    target.title_edit_text = finder.castView(view, R.id.article_edit_text, "field 'title_edit_text'");
    view = finder.findRequiredView(source, R.id.article_edit, "field 'edit'");
    target.edit = finder.castView(view, R.id.article_edit, "field 'edit'");
    view = finder.findRequiredView(source, R.id.article_layout_back, "field 'back'");
    target.back = finder.castView(view, R.id.article_layout_back, "field 'back'");
  }

  @Override public void reset(ArticleActivity target) {
    target.viewPager = null;
    target.title_post = null;
    target.title_edit = null;
    target.title_post_text = null;
    target.title_edit_text = null;
    target.edit = null;
    target.back = null;
  }
}
