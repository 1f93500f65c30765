/*
 * Binds the refresh layout and grid view of a FriendsRecommendFragment. inject looks up each view
 * by id as a required view, which fails with the quoted field name if the view is absent, and
 * casts it into the target's field. reset clears both fields.
 */
package com.lanneria.athit.ui.nativeApplication.IM;

import android.view.View;

import butterknife.ButterKnife;

import com.lanneria.athit.R;

public class FriendsRecommendFragment$$ViewInjector<T extends com.lanneria.athit.ui.nativeApplication.IM.FriendsRecommendFragment>
        implements ButterKnife.Injector<T> {

    @Override
    public void inject(final ButterKnife.Finder finder, final T target, Object source) {
        View view;
        view = (View) finder.findRequiredView(source, R.id.refresh_layout, "field 'refreshLayout'");
        target.refreshLayout = finder.castView(view, R.id.refresh_layout, "field 'refreshLayout'");
        view = (View) finder.findRequiredView(source, R.id.friend_recommend_gridview, "field 'gridView'");
        target.gridView = finder.castView(view, R.id.friend_recommend_gridview, "field 'gridView'");
    }

    @Override
    public void reset(T target) {
        target.refreshLayout = null;
        target.gridView = null;
    }

}
