/*
 * Binds the six view fields of CheckMarkLoginActivity to views found by layout id through
 * ButterKnife, and clears them again in reset.
 */
package com.lanneria.athit.ui.nativeApplication.checkMarkApp;

import android.view.View;
import android.widget.EditText;
import android.widget.RelativeLayout;
import android.widget.TextView;

import butterknife.ButterKnife;

import com.lanneria.athit.R;
import com.lanneria.athit.ui.widget.IconFontTextView;

public class CheckMarkLoginActivity$$ViewInjector<T extends CheckMarkLoginActivity> implements ButterKnife.Injector<T> {
    /**
     * Each id is looked up as a required view, so a layout that lacks any of the six fails here
     * with the quoted field name in the message. The view is then cast to the field's declared
     * type and stored straight into the activity's package-private field. The fields are usable
     * only after this returns.
     */
    @Override public void inject(final ButterKnife.Finder finder, T target, Object source) {
        View view;
        view = finder.findRequiredView(source, R.id.login_btn, "field 'loginBtn'");
        target.loginBtn = finder.castView(view, R.id.login_btn, "field 'loginBtn'");
        view = finder.findRequiredView(source, R.id.user_edit_text, "field 'userEditText'");
        target.userEditText = finder.castView(view, R.id.user_edit_text, "field 'userEditText'");
        view = finder.findRequiredView(source, R.id.password_edit_text, "field 'passwordEditText'");
        target.passwordEditText = finder.castView(view, R.id.password_edit_text, "field 'passwordEditText'");
        view = finder.findRequiredView(source, R.id.webView_back, "field 'back'");
        target.back = finder.castView(view, R.id.webView_back, "field 'back'");
        view = finder.findRequiredView(source, R.id.check_remember_layout, "field 'remember'");
        target.remember = finder.castView(view, R.id.check_remember_layout, "field 'remember'");
        view = finder.findRequiredView(source, R.id.check_icon, "field 'check_icon'");
        target.check_icon = finder.castView(view, R.id.check_icon, "field 'check_icon'");
    }

    /**
     * Sets every bound field back to null, so the activity stops holding references to the views.
     */
    @Override public void reset(T target) {
        target.loginBtn = null;
        target.userEditText = null;
        target.passwordEditText = null;
        target.back = null;
        target.remember = null;
        target.check_icon = null;
    }
}
