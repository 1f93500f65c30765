/*
 * Binds MessageActivity's view fields to the views with matching ids in the given source, and
 * clears them again. inject looks up each view through the Finder and casts it to the field's
 * declared type. The two red-point fields are plain View, so they take the found view without a
 * cast. reset sets the same eight fields back to null. The string passed with each lookup names
 * the field for the Finder.
 */
package com.lanneria.athit.ui;

import android.view.View;

import butterknife.ButterKnife;

import com.lanneria.athit.R;

public class MessageActivity$$ViewInjector implements ButterKnife.Injector<com.lanneria.athit.ui.MessageActivity>{
    /**
     * Each field is set by a lookup followed by a cast to the field's type. The fields are
     * package-private, so this class in the same package can assign them directly.
     */
    @Override public void inject(ButterKnife.Finder finder, com.lanneria.athit.ui.MessageActivity target, Object source) {
      View view;
      view = finder.findRequiredView(source, R.id.fragment_container, "field 'fragment_container'");
      target.fragment_container = finder.castView(view, R.id.fragment_container, "field 'fragment_container'");
      view = finder.findRequiredView(source, R.id.message_layout_back, "field 'back'");
      target.back = finder.castView(view, R.id.message_layout_back, "field 'back'");
      view = finder.findRequiredView(source, R.id.message_layout_comment, "field 'comment_fragment'");
      target.comment_fragment = finder.castView(view, R.id.message_layout_comment, "field 'comment_fragment'");
      view = finder.findRequiredView(source, R.id.message_layout_like, "field 'like_fragment'");
      target.like_fragment = finder.castView(view, R.id.message_layout_like, "field 'like_fragment'");
      view = finder.findRequiredView(source, R.id.message_layout_comment_text, "field 'comment_title'");
      target.comment_title = finder.castView(view, R.id.message_layout_comment_text, "field 'comment_title'");
      view = finder.findRequiredView(source, R.id.message_layout_like_text, "field 'like_title'");
      target.like_title = finder.castView(view, R.id.message_layout_like_text, "field 'like_title'");
      view = finder.findRequiredView(source, R.id.comment_message_notice_point, "field 'comment_red_point'");
      // comment_red_point is declared as View, so the found view is assigned as is, with no cast.
      target.comment_red_point = view;
      view = finder.findRequiredView(source, R.id.like_message_notice_point, "field 'like_red_point'");
      target.like_red_point = view;
    }
    /**
     * Nulls exactly the fields that inject set, so the activity holds no views after reset.
     */
    @Override public void reset(com.lanneria.athit.ui.MessageActivity target) {
      target.fragment_container = null;
      target.back = null;
      target.comment_fragment = null;
      target.like_fragment = null;
      target.comment_title = null;
      target.like_title = null;
      target.comment_red_point = null;
      target.like_red_point = null;
    }
  }
