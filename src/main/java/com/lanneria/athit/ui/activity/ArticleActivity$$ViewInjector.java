/*
 * Binds the seven views of the article screen to ArticleActivity fields: the pager, the two tab
 * backgrounds and their labels, the edit icon and the back icon. ButterKnife.inject in onCreate
 * reaches inject. inject finds each view by id and casts it to the field's type. If a view is
 * missing or has another type, it raises an error that quotes the field name. reset sets all seven
 * fields to null.
 */
package com.lanneria.athit.ui.activity;

import android.view.View;

import butterknife.ButterKnife;

import com.lanneria.athit.R;

public class ArticleActivity$$ViewInjector<T extends com.lanneria.athit.ui.activity.ArticleActivity> implements ButterKnife.Injector<T> {
  @Override public void inject(ButterKnife.Finder finder, T target, Object source) {
    View view;
    view = (View) finder.findRequiredView(source, R.id.fragment_content, "field 'viewPager'");
    target.viewPager = (android.support.v4.view.ViewPager)finder.castView(view, R.id.fragment_content, "field 'viewPager'");
    // The tab backgrounds are bound from article_post_text_bg and article_edit_text_bg.
    // ArticleActivity.onClick switches on these same ids to move between pages.
    view = (View) finder.findRequiredView(source, R.id.article_post_text_bg, "field 'title_post'");
    target.title_post = (android.widget.LinearLayout)finder.castView(view, R.id.article_post_text_bg, "field 'title_post'");
    view = (View) finder.findRequiredView(source, R.id.article_edit_text_bg, "field 'title_edit'");
    target.title_edit = (android.widget.LinearLayout)finder.castView(view, R.id.article_edit_text_bg, "field 'title_edit'");
    view = (View) finder.findRequiredView(source, R.id.article_post_text, "field 'title_post_text'");
    target.title_post_text = (android.widget.TextView)finder.castView(view, R.id.article_post_text, "field 'title_post_text'");
    view = (View) finder.findRequiredView(source, R.id.article_edit_text, "field 'title_edit_text'");
    target.title_edit_text = (android.widget.TextView)finder.castView(view, R.id.article_edit_text, "field 'title_edit_text'");
    view = (View) finder.findRequiredView(source, R.id.article_edit, "field 'edit'");
    target.edit = (com.lanneria.athit.ui.widget.IconFontTextView)finder.castView(view, R.id.article_edit, "field 'edit'");
    view = (View) finder.findRequiredView(source, R.id.article_layout_back, "field 'back'");
    target.back = (com.lanneria.athit.ui.widget.IconFontTextView)finder.castView(view, R.id.article_layout_back, "field 'back'");
  }

  @Override public void reset(T target) {
    target.viewPager = null;
    target.title_post = null;
    target.title_edit = null;
    target.title_post_text = null;
    target.title_edit_text = null;
    target.edit = null;
    target.back = null;
  }
}
