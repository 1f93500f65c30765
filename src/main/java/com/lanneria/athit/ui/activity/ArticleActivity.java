/*
 * Shows the ArticlePostFragment and DraftsFragment pages in a ViewPager under a two-tab header,
 * with buttons to go back and to open PublishActivity. The header's colours follow the page.
 * Swiping calls selectTab from the page listener, and tapping a tab moves the pager, which lands
 * in the same listener. Fragment order in the list matches the tab positions: 0 for
 * ArticlePostFragment and 1 for DraftsFragment.
 */
package com.lanneria.athit.ui.activity;

import android.annotation.TargetApi;
import android.content.Intent;
import android.os.Build;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.view.ViewPager;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.widget.LinearLayout;
import android.widget.TextView;

import butterknife.ButterKnife;
import butterknife.InjectView;

import com.lanneria.athit.R;
import com.lanneria.athit.ui.adapter.FragmentAdapter;
import com.lanneria.athit.ui.fragments.ArticlePostFragment;
import com.lanneria.athit.ui.fragments.DraftsFragment;
import com.lanneria.athit.ui.widget.IconFontTextView;
import com.lanneria.athit.util.StatusBarHelper;
import com.tencent.stat.StatService;

import java.util.ArrayList;

public class ArticleActivity extends SwipeBackActionbarActivity implements View.OnClickListener {

    @InjectView(R.id.article_layout_back)
    IconFontTextView back;
    @InjectView(R.id.article_post_text_bg)
    LinearLayout title_post;
    @InjectView(R.id.article_edit_text_bg)
    LinearLayout title_edit;
    @InjectView(R.id.article_post_text)
    TextView title_post_text;
    @InjectView(R.id.article_edit_text)
    TextView title_edit_text;
    @InjectView(R.id.article_edit)
    IconFontTextView edit;
    @InjectView(R.id.fragment_content)
    ViewPager viewPager;
    private ArrayList<Fragment> fragments = new ArrayList<>();
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_article);
        if (Build.VERSION.SDK_INT >= 19) {
            setTranslucentStatus(true);
        }
        StatusBarHelper helper = new StatusBarHelper(this);
        helper.setStatusBarTintEnabled(true);
        helper.setStatusBarTintDrawable(this.getResources().getDrawable(R.drawable.status_background));
        // Injection must precede selectTab(0), which styles the injected header views.
        ButterKnife.inject(this);

        // Styles the header for the pager's first page. The page listener fires only on later page
        // changes.
        selectTab(0);
        initFragment();
        // The adapter gets the list after initFragment has filled it, so both pages are in place
        // when the pager first asks for them.
        viewPager.setAdapter(new FragmentAdapter(getSupportFragmentManager(),fragments));
        viewPager.setOnPageChangeListener(new ViewPager.OnPageChangeListener() {
            @Override
            public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {

            }

            @Override
            public void onPageSelected(int position) {
                viewPager.setCurrentItem(position);
                selectTab(position);
            }

            @Override
            public void onPageScrollStateChanged(int state) {

            }
        });

        edit.setOnClickListener(this);
        back.setOnClickListener(this);
        title_post.setOnClickListener(this);
        title_edit.setOnClickListener(this);
    }

    private void initFragment(){
        ArticlePostFragment articlePostFragment = new ArticlePostFragment();
        articlePostFragment.onAttach(ArticleActivity.this);
        fragments.add(articlePostFragment);

        DraftsFragment draftsFragment = new DraftsFragment();
        draftsFragment.onAttach(ArticleActivity.this);
        fragments.add(draftsFragment);
    }

    /**
     * Only positions 0 and 1 change anything. The selected tab gets a white background with
     * primary blue text, and the other tab a transparent background with white text. Each
     * selection of page 1 also records the Click_Draft event.
     */
    private void selectTab(int position){
        switch (position){
            case 0:
                title_post.setBackgroundColor(getResources().getColor(R.color.white));
                title_post_text.setTextColor(getResources().getColor(R.color.primary_blue));
                title_edit.setBackgroundColor(getResources().getColor(android.R.color.transparent));
                title_edit_text.setTextColor(getResources().getColor(R.color.white));
                break;
            case 1:
                title_edit.setBackgroundColor(getResources().getColor(R.color.white));
                title_edit_text.setTextColor(getResources().getColor(R.color.primary_blue));
                title_post.setBackgroundColor(getResources().getColor(android.R.color.transparent));
                title_post_text.setTextColor(getResources().getColor(R.color.white));
                StatService.trackCustomEvent(this, "Click_Draft" , "点击了草稿箱");
                break;
        }
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()){
            case R.id.article_layout_back:
                finish();
                break;
            case R.id.article_post_text_bg:
                // Styles the tab directly as well. When the pager was on page 1, the listener
                // calls selectTab(0) a second time, which only repeats the same colours.
                viewPager.setCurrentItem(0);
                selectTab(0);
                break;
            case R.id.article_edit_text_bg:
                // Setting the page already shown does not fire onPageSelected, so the tab is
                // styled directly here. Otherwise, moving to page 1 fires the listener, which
                // calls selectTab(1) once.
                if (viewPager.getCurrentItem() == 1) {
                    selectTab(1);
                } else {
                    viewPager.setCurrentItem(1);
                }
                break;
            case R.id.article_edit:
                Intent intent = new Intent(this,PublishActivity.class);
                startActivity(intent);
                break;
        }

    }

    @Override
    @TargetApi(19)
    public void setTranslucentStatus(boolean on) {
        try {
            Window win = getWindow();
            WindowManager.LayoutParams winParams = win.getAttributes();

            final int bits = WindowManager.LayoutParams.FLAG_TRANSLUCENT_STATUS;
            // true ORs FLAG_TRANSLUCENT_STATUS into the window flags, and false clears just that
            // bit. Every other flag is kept.
            if (on) {
                winParams.flags |= bits;
            } else {
                winParams.flags &= ~bits;
            }

            win.setAttributes(winParams);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }
}
