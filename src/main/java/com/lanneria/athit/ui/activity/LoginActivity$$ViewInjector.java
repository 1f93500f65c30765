/*
 * Binds the five clickable views of the login layout to LoginActivity's package-private fields.
 * inject looks up each view by resource id in the source and casts it to the field's type, and
 * reset sets the same fields back to null so the activity no longer holds the views.
 */
package com.lanneria.athit.ui.activity;

import android.view.View;
import android.widget.LinearLayout;
import android.widget.TextView;

import butterknife.ButterKnife;

import com.lanneria.athit.R;

public class LoginActivity$$ViewInjector<T extends com.lanneria.athit.ui.activity.LoginActivity> implements ButterKnife.Injector<T> {
  /**
   * ButterKnife's findRequiredView throws instead of returning null when an id is absent, so a
   * layout missing any of these ids makes inject fail. The quoted description names the affected
   * field in that error.
   */
  @Override public void inject(final ButterKnife.Finder finder, final T target, Object source) {
    View view;
    view = finder.findRequiredView(source, R.id.weixin_login, "field 'mLayoutWeixinLogin'");
    target.mLayoutWeixinLogin = finder.castView(view, R.id.weixin_login, "field 'mLayoutWeixinLogin'");
    view = finder.findRequiredView(source, R.id.weibo_login, "field 'mLayoutWeiboLogin'");
    target.mLayoutWeiboLogin = finder.castView(view, R.id.weibo_login, "field 'mLayoutWeiboLogin'");
    view = finder.findRequiredView(source, R.id.qq_login, "field 'mLayoutQqLogin'");
    target.mLayoutQqLogin = finder.castView(view, R.id.qq_login, "field 'mLayoutQqLogin'");
    view = finder.findRequiredView(source, R.id.authentication, "field 'mLayoutAuthentication'");
    target.mLayoutAuthentication = finder.castView(view, R.id.authentication, "field 'mLayoutAuthentication'");
    view = finder.findRequiredView(source, R.id.webview_back, "field 'mBack'");
    target.mBack = finder.castView(view, R.id.webview_back, "field 'mBack'");
  }

  /**
   * Clears exactly the fields that inject set, in the same order.
   */
  @Override public void reset(T target) {
    target.mLayoutWeixinLogin = null;
    target.mLayoutWeiboLogin = null;
    target.mLayoutQqLogin = null;
    target.mLayoutAuthentication = null;
    target.mBack = null;
  }
}
