/*
 * Binds the views of a PersonalFragment layout to the fragment's fields by resource id and clears
 * those fields again. inject looks up each required view in source through ButterKnife's Finder
 * and casts it to the field's type; reset nulls the same set of fields. The quoted "field '...'"
 * strings name the target field and are used only in the error raised when a view is missing or
 * has the wrong type.
 */
package com.lanneria.athit.ui.fragments;

import android.view.View;

import butterknife.ButterKnife;

import com.lanneria.athit.R;

public class PersonalFragment$$ViewInjector<T extends com.lanneria.athit.ui.fragments.PersonalFragment> implements ButterKnife.Injector<T> {
  /**
   * Fails as soon as any listed id is absent from source, so every one of these ids must exist in
   * the layout before the fragment is bound.
   */
  @Override public void inject(ButterKnife.Finder finder, final T target, Object source) {
    View view;
    // Each lookup-then-cast pair reuses the single local view, and the cast type is taken from the
    // field the result is assigned to.
    view = finder.findRequiredView(source, R.id.wx_login, "field 'wx_login'");
    target.wx_login = finder.castView(view, R.id.wx_login, "field 'wx_login'");
    view = finder.findRequiredView(source, R.id.weibo_login, "field 'weibo_login'");
    target.weibo_login = finder.castView(view, R.id.weibo_login, "field 'weibo_login'");
    view = finder.findRequiredView(source, R.id.qq_login, "field 'qq_login'");
    target.qq_login = finder.castView(view, R.id.qq_login, "field 'qq_login'");
    view = finder.findRequiredView(source, R.id.sso_login, "field 'sso_login'");
    target.sso_login = finder.castView(view, R.id.sso_login, "field 'sso_login'");
    // Field and id names do not always match, here nickname_layout is bound to
    // login_username_layout; renaming either side means updating both the id and the description
    // string.
    view = finder.findRequiredView(source, R.id.login_username_layout, "field 'nickname_layout'");
    target.nickname_layout = finder.castView(view, R.id.login_username_layout, "field 'nickname_layout'");
    view = finder.findRequiredView(source, R.id.login_user_nickname, "field 'nickName'");
    target.nickName = finder.castView(view, R.id.login_user_nickname, "field 'nickName'");
    view = finder.findRequiredView(source, R.id.login_source, "field 'login_source'");
    target.login_source = finder.castView(view, R.id.login_source, "field 'login_source'");
    view = finder.findRequiredView(source, R.id.collect_layout, "field 'collect'");
    target.collect = finder.castView(view, R.id.collect_layout, "field 'collect'");
    view = finder.findRequiredView(source, R.id.identify_button, "field 'identify_button'");
    target.identify_button = finder.castView(view, R.id.identify_button, "field 'identify_button'");
    view = finder.findRequiredView(source, R.id.pic_loadmode_layout, "field 'pic_loadmode'");
    target.pic_loadmode = finder.castView(view, R.id.pic_loadmode_layout, "field 'pic_loadmode'");
    view = finder.findRequiredView(source, R.id.feedback_layout, "field 'feedback'");
    target.feedback = finder.castView(view, R.id.feedback_layout, "field 'feedback'");
    view = finder.findRequiredView(source, R.id.update_layout, "field 'update'");
    target.update = finder.castView(view, R.id.update_layout, "field 'update'");
    view = finder.findRequiredView(source, R.id.declaration_layout, "field 'declaration'");
    target.declaration = finder.castView(view, R.id.declaration_layout, "field 'declaration'");
    view = finder.findRequiredView(source, R.id.logout_button, "field 'logout'");
    target.logout = finder.castView(view, R.id.logout_button, "field 'logout'");
    view = finder.findRequiredView(source, R.id.message_layout, "field 'message'");
    target.message = finder.castView(view, R.id.message_layout, "field 'message'");
    view = finder.findRequiredView(source, R.id.my_article_layout, "field 'article'");
    target.article = finder.castView(view, R.id.my_article_layout, "field 'article'");
    // identified_img is bound to a view with a text-view id, so the field's declared type must fit
    // whatever that layout element is.
    view = finder.findRequiredView(source, R.id.identified_textview, "field 'identified_img'");
    target.identified_img = finder.castView(view, R.id.identified_textview, "field 'identified_img'");
    // red_point is assigned the found View directly with no cast, so its field can be declared as
    // a plain View.
    view = finder.findRequiredView(source, R.id.message_notice_point, "field 'red_point'");
    target.red_point = view;
    view = finder.findRequiredView(source, R.id.share_app_layout, "field 'share_app'");
    target.share_app = finder.castView(view, R.id.share_app_layout, "field 'share_app'");
    view = finder.findRequiredView(source, R.id.join_us_layout, "field 'join_us'");
    target.join_us = finder.castView(view, R.id.join_us_layout, "field 'join_us'");
    view = finder.findRequiredView(source, R.id.chat_setting_layout, "field 'chat_setting_layout'");
    target.chat_setting_layout = finder.castView(view, R.id.chat_setting_layout, "field 'chat_setting_layout'");
    view = finder.findRequiredView(source, R.id.user_level_name, "field 'user_level_name_tv'");
    target.user_level_name_tv = finder.castView(view, R.id.user_level_name, "field 'user_level_name_tv'");
    view = finder.findRequiredView(source, R.id.experience_value_value, "field 'experience_value_value'");
    target.experience_value_value = finder.castView(view, R.id.experience_value_value, "field 'experience_value_value'");
    view = finder.findRequiredView(source, R.id.experience_value_wrapper, "field 'experience_value_wrapper'");
    target.experience_value_wrapper = finder.castView(view, R.id.experience_value_wrapper, "field 'experience_value_wrapper'");
  }

  /**
   * Sets each field bound in inject back to null, so the fragment stops referencing the old views;
   * a field added to inject needs a matching line here.
   */
  @Override public void reset(T target) {
    target.wx_login = null;
    target.weibo_login = null;
    target.qq_login = null;
    target.sso_login = null;
    target.nickname_layout = null;
    target.nickName = null;
    target.login_source = null;
    target.collect = null;
    target.identify_button = null;
    target.pic_loadmode = null;
    target.feedback = null;
    target.update = null;
    target.declaration = null;
    target.logout = null;
    target.message = null;
    target.article = null;
    target.identified_img = null;
    target.red_point = null;
    target.share_app = null;
    target.join_us = null;
    target.chat_setting_layout = null;
    target.user_level_name_tv = null;
    target.experience_value_value = null;
    target.experience_value_wrapper = null;
  }
}
