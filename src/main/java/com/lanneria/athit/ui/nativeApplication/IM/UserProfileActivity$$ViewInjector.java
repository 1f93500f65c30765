/*
 * Binds the profile screen's layout views to the activity's package-private fields, and later
 * clears them. ButterKnife.inject on the activity finds this injector by its class name and calls
 * inject with a finder and the view source. reset sets each field back to null. Both methods cover
 * the same twenty-one fields, so a view added to the activity needs a lookup in inject and a
 * matching null in reset.
 */
package com.lanneria.athit.ui.nativeApplication.IM;

import android.view.View;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import butterknife.ButterKnife;

import com.lanneria.athit.R;
import com.lanneria.athit.ui.widget.CircleImageView;
import com.lanneria.athit.ui.widget.IconFontTextView;

/**
 * The bound on T accepts the activity or any subclass of it, so these field assignments also serve
 * subclasses that inherit the fields.
 */
public class UserProfileActivity$$ViewInjector<T extends UserProfileActivity>
  implements ButterKnife.Injector<T>
{
  /**
   * Must run after the layout has been set on the source. Each lookup goes through
   * findRequiredView, which raises an error naming the field if the id is absent. It then goes
   * through castView, which raises an error naming the field if the view has a different type. The
   * quoted field description is used only in those error messages.
   */
  @Override
  public void inject(ButterKnife.Finder finder, T activity, Object source)
  {
    // Each assignment stands alone, so their order only matters on failure: the first failing
    // lookup stops injection and leaves every later field unset.
    activity.back = ((IconFontTextView)finder.castView((View)finder.findRequiredView(source, R.id.icon_back, "field 'back'"), R.id.icon_back, "field 'back'"));
    activity.avatar = ((CircleImageView)finder.castView((View)finder.findRequiredView(source, R.id.user_avatar, "field 'avatar'"), R.id.user_avatar, "field 'avatar'"));
    activity.name = ((TextView)finder.castView((View)finder.findRequiredView(source, R.id.user_name, "field 'name'"), R.id.user_name, "field 'name'"));
    activity.school_year = ((TextView)finder.castView((View)finder.findRequiredView(source, R.id.user_school_year, "field 'school_year'"), R.id.user_school_year, "field 'school_year'"));
    activity.user_sex = ((TextView)finder.castView((View)finder.findRequiredView(source, R.id.user_sex, "field 'user_sex'"), R.id.user_sex, "field 'user_sex'"));
    activity.login_type = ((TextView)finder.castView((View)finder.findRequiredView(source, R.id.user_login_type, "field 'login_type'"), R.id.user_login_type, "field 'login_type'"));
    activity.article_num = ((TextView)finder.castView((View)finder.findRequiredView(source, R.id.user_article_num, "field 'article_num'"), R.id.user_article_num, "field 'article_num'"));
    activity.comment_num = ((TextView)finder.castView((View)finder.findRequiredView(source, R.id.user_comment_num, "field 'comment_num'"), R.id.user_comment_num, "field 'comment_num'"));
    activity.user_login_data_layout = ((RelativeLayout)finder.castView((View)finder.findRequiredView(source, R.id.user_login_data, "field 'user_login_data_layout'"), R.id.user_login_data, "field 'user_login_data_layout'"));
    activity.conversation_layout = ((RelativeLayout)finder.castView((View)finder.findRequiredView(source, R.id.conversation_layout, "field 'conversation_layout'"), R.id.conversation_layout, "field 'conversation_layout'"));
    activity.conversation_btn = ((Button)finder.castView((View)finder.findRequiredView(source, R.id.conversation_btn, "field 'conversation_btn'"), R.id.conversation_btn, "field 'conversation_btn'"));
    activity.article_more = ((IconFontTextView)finder.castView((View)finder.findRequiredView(source, R.id.article_more, "field 'article_more'"), R.id.article_more, "field 'article_more'"));
    activity.comment_more = ((IconFontTextView)finder.castView((View)finder.findRequiredView(source, R.id.comment_more, "field 'comment_more'"), R.id.comment_more, "field 'comment_more'"));
    activity.user_profile_article = ((RelativeLayout)finder.castView((View)finder.findRequiredView(source, R.id.user_profile_article, "field 'user_profile_article'"), R.id.user_profile_article, "field 'user_profile_article'"));
    activity.user_profile_comment = ((RelativeLayout)finder.castView((View)finder.findRequiredView(source, R.id.user_profile_comment, "field 'user_profile_comment'"), R.id.user_profile_comment, "field 'user_profile_comment'"));
    activity.certificated_icon = ((ImageView)finder.castView((View)finder.findRequiredView(source, R.id.certificated_icon, "field 'certificated_icon'"), R.id.certificated_icon, "field 'certificated_icon'"));
    activity.title_text = ((TextView)finder.castView((View)finder.findRequiredView(source, R.id.title_text, "field 'title_text'"), R.id.title_text, "field 'title_text'"));
    activity.user_profile_layout = ((RelativeLayout)finder.castView((View)finder.findRequiredView(source, R.id.user_profile_layout, "field 'user_profile_layout'"), R.id.user_profile_layout, "field 'user_profile_layout'"));
    // The id is user_profile_childlayout in lower case while the field is
    // user_profile_childLayout. The id must match the layout resource, not the field name.
    activity.user_profile_childLayout = ((RelativeLayout)finder.castView((View)finder.findRequiredView(source, R.id.user_profile_childlayout, "field 'user_profile_childLayout'"), R.id.user_profile_childlayout, "field 'user_profile_childLayout'"));
    // No castView step here, because the field's type is plain View and any view found already has
    // that type.
    activity.divider = ((View)finder.findRequiredView(source, R.id.user_profile_divider, "field 'divider'"));
    activity.user_level_name_tv = ((TextView)finder.castView((View)finder.findRequiredView(source, R.id.user_level_name, "field 'user_level_name_tv'"), R.id.user_level_name, "field 'user_level_name_tv'"));
  }
  
  /**
   * Drops every view reference. Code that reads these fields after this call gets null.
   */
  @Override
  public void reset(T activity)
  {
    activity.back = null;
    activity.avatar = null;
    activity.name = null;
    activity.school_year = null;
    activity.user_sex = null;
    activity.login_type = null;
    activity.article_num = null;
    activity.comment_num = null;
    activity.user_login_data_layout = null;
    activity.conversation_layout = null;
    activity.conversation_btn = null;
    activity.article_more = null;
    activity.comment_more = null;
    activity.user_profile_article = null;
    activity.user_profile_comment = null;
    activity.certificated_icon = null;
    activity.title_text = null;
    activity.user_profile_layout = null;
    activity.user_profile_childLayout = null;
    activity.divider = null;
    activity.user_level_name_tv = null;
  }
}
