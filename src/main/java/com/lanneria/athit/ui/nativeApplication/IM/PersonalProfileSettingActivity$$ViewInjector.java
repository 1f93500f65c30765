/*
 * Binds the nineteen widgets of the profile settings screen to the matching fields of
 * PersonalProfileSettingActivity, and later clears them. ButterKnife calls inject after the
 * activity's layout is set, passing a Finder that looks each id up in source; reset drops every
 * reference again. Each field assigned in inject has a twin line in reset and an @InjectView field
 * in the activity, so adding, renaming or removing a bound view means editing all three places
 * together.
 */
package com.lanneria.athit.ui.nativeApplication.IM;

import android.view.View;
import android.widget.CheckBox;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import butterknife.ButterKnife;

import com.lanneria.athit.R;

/**
 * The type bound lets one injector fill the package-private fields of
 * PersonalProfileSettingActivity or any subclass of it.
 */
public class PersonalProfileSettingActivity$$ViewInjector<T extends PersonalProfileSettingActivity> implements ButterKnife.Injector<T> {
  /**
   * Every lookup is required. findRequiredView throws, naming the quoted field, when the id is
   * absent from source. castView throws the same way when the found view is not the field's
   * declared type. So a layout change that drops or retypes one of these ids fails here at
   * injection instead of later as a null field.
   */
  @Override public void inject(ButterKnife.Finder finder, final T target, Object source) {
    View view;
    // The single view local is reused for each lookup. The quoted string in each call only feeds
    // the error message, and the lookups are independent of one another.
    view = finder.findRequiredView(source, R.id.my_avatar_layout, "field 'avatar_layout'");
    target.avatar_layout = finder.castView(view, R.id.my_avatar_layout, "field 'avatar_layout'");
    view = finder.findRequiredView(source, R.id.my_avatar, "field 'avatar_img'");
    target.avatar_img = finder.castView(view, R.id.my_avatar, "field 'avatar_img'");
    view = finder.findRequiredView(source, R.id.my_username_layout, "field 'username_layout'");
    target.username_layout = finder.castView(view, R.id.my_username_layout, "field 'username_layout'");
    view = finder.findRequiredView(source, R.id.my_username, "field 'username_txt'");
    target.username_txt = finder.castView(view, R.id.my_username, "field 'username_txt'");
    view = finder.findRequiredView(source, R.id.back, "field 'back'");
    target.back = finder.castView(view, R.id.back, "field 'back'");
    view = finder.findRequiredView(source, R.id.title_text, "field 'title_text'");
    target.title_text = finder.castView(view, R.id.title_text, "field 'title_text'");
    view = finder.findRequiredView(source, R.id.my_sex, "field 'sex_text'");
    target.sex_text = finder.castView(view, R.id.my_sex, "field 'sex_text'");
    view = finder.findRequiredView(source, R.id.my_sex_layout, "field 'my_sex_layout'");
    target.my_sex_layout = finder.castView(view, R.id.my_sex_layout, "field 'my_sex_layout'");
    view = finder.findRequiredView(source, R.id.message_push_setting, "field 'message_push_setting'");
    target.message_push_setting = finder.castView(view, R.id.message_push_setting, "field 'message_push_setting'");
    view = finder.findRequiredView(source, R.id.message_vibrate_setting, "field 'message_vibrate_setting'");
    target.message_vibrate_setting = finder.castView(view, R.id.message_vibrate_setting, "field 'message_vibrate_setting'");
    view = finder.findRequiredView(source, R.id.message_sound_setting, "field 'message_sound_setting'");
    target.message_sound_setting = finder.castView(view, R.id.message_sound_setting, "field 'message_sound_setting'");
    view = finder.findRequiredView(source, R.id.personal_article_show, "field 'article_show'");
    target.article_show = finder.castView(view, R.id.personal_article_show, "field 'article_show'");
    view = finder.findRequiredView(source, R.id.personal_comment_show, "field 'comment_show'");
    target.comment_show = finder.castView(view, R.id.personal_comment_show, "field 'comment_show'");
    view = finder.findRequiredView(source, R.id.message_push_setting_wrapper, "field 'message_push_setting_wrapper'");
    target.message_push_setting_wrapper = finder.castView(view, R.id.message_push_setting_wrapper, "field 'message_push_setting_wrapper'");
    view = finder.findRequiredView(source, R.id.message_vibrate_setting_wrapper, "field 'message_vibrate_setting_wrapper'");
    target.message_vibrate_setting_wrapper = finder.castView(view, R.id.message_vibrate_setting_wrapper, "field 'message_vibrate_setting_wrapper'");
    view = finder.findRequiredView(source, R.id.message_sound_setting_wrapper, "field 'message_sound_setting_wrapper'");
    target.message_sound_setting_wrapper = finder.castView(view, R.id.message_sound_setting_wrapper, "field 'message_sound_setting_wrapper'");
    view = finder.findRequiredView(source, R.id.personal_comment_show_wrapper, "field 'personal_comment_show_wrapper'");
    target.personal_comment_show_wrapper = finder.castView(view, R.id.personal_comment_show_wrapper, "field 'personal_comment_show_wrapper'");
    view = finder.findRequiredView(source, R.id.personal_article_show_wrapper, "field 'personal_article_show_wrapper'");
    target.personal_article_show_wrapper = finder.castView(view, R.id.personal_article_show_wrapper, "field 'personal_article_show_wrapper'");
    view = finder.findRequiredView(source, R.id.clear_cache_layout, "field 'clear_cache_layout'");
    target.clear_cache_layout = finder.castView(view, R.id.clear_cache_layout, "field 'clear_cache_layout'");
  }

  /**
   * Sets all nineteen injected fields back to null, so the target holds no view references
   * afterwards. Code in the target must not read these fields after reset.
   */
  @Override public void reset(T target) {
    target.avatar_layout = null;
    target.avatar_img = null;
    target.username_layout = null;
    target.username_txt = null;
    target.back = null;
    target.title_text = null;
    target.sex_text = null;
    target.my_sex_layout = null;
    target.message_push_setting = null;
    target.message_vibrate_setting = null;
    target.message_sound_setting = null;
    target.article_show = null;
    target.comment_show = null;
    target.message_push_setting_wrapper = null;
    target.message_vibrate_setting_wrapper = null;
    target.message_sound_setting_wrapper = null;
    target.personal_comment_show_wrapper = null;
    target.personal_article_show_wrapper = null;
    target.clear_cache_layout = null;
  }
}
