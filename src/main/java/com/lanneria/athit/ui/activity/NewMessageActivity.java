/*
 * Shows a two-tab message screen where a ViewPager holds a comment fragment at index 0 and a like
 * fragment at index 1. Tab highlighting is kept in step with the pager from both directions: a tab
 * tap moves the pager, and a swipe fires onPageSelected; both paths call selectTab with the same
 * index. ButterKnife fills the view fields in onCreate, and every later use depends on that
 * binding.
 */
package com.lanneria.athit.ui.activity;

import android.annotation.TargetApi;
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
import com.lanneria.athit.ui.fragments.CommentMessageFragment;
import com.lanneria.athit.ui.fragments.LikeMessageFragment;
import com.lanneria.athit.ui.widget.IconFontTextView;
import com.lanneria.athit.util.StatusBarHelper;

import java.util.ArrayList;

public class NewMessageActivity extends SwipeBackActionbarActivity implements View.OnClickListener {
    @InjectView(R.id.fragment_content)
    ViewPager viewPager;
    @InjectView(R.id.comment_text_bg)
    LinearLayout comment_text_bg;
    @InjectView(R.id.like_text_bg)
    LinearLayout like_text_bg;
    @InjectView(R.id.comment_text)
    TextView comment_text;
    @InjectView(R.id.like_text)
    TextView like_text;
    @InjectView(R.id.article_layout_back)
    IconFontTextView back;
    /**
     * Order matters: index 0 must be the comment fragment and index 1 the like fragment to match
     * selectTab and onClick.
     */
    private ArrayList<Fragment> fragments = new ArrayList<Fragment>();

    @Override
    protected void onCreate(Bundle baseBundle) {
        super.onCreate(baseBundle);
        setContentView(R.layout.activity_message);
        if(Build.VERSION.SDK_INT>=19){
            setTranslucentStatus(true);
        }

        StatusBarHelper helper = new StatusBarHelper(this);
        helper.setStatusBarTintEnabled(true);
        helper.setStatusBarTintDrawable(getResources().getDrawable(R.drawable.status_background));
        // Must come after setContentView and before selectTab, which reads the injected tab views.
        ButterKnife.inject(this);
        // Highlights the comment tab to match the pager's initial page 0.
        selectTab(0);
        // Fills the fragment list before the adapter is built from it.
        initFragment();
        viewPager.setAdapter(new FragmentAdapter(getSupportFragmentManager(),fragments));
        viewPager.setOnPageChangeListener(new ViewPager.OnPageChangeListener() {
            @Override
            public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {

            }

            @Override
            public void onPageSelected(int i) {
                // The page is already selected here, so this repeats the current index; selectTab
                // then recolors the tabs for a swipe.
                viewPager.setCurrentItem(i);
                selectTab(i);
            }

            @Override
            public void onPageScrollStateChanged(int i) {

            }
        });

        back.setOnClickListener(this);
        comment_text_bg.setOnClickListener(this);
        like_text_bg.setOnClickListener(this);
    }

    private void initFragment(){
        CommentMessageFragment commentFragment = new CommentMessageFragment();
        // Each fragment has onAttach called directly with this activity before it is added to the
        // list.
        commentFragment.onAttach(this);
        fragments.add(commentFragment);
        LikeMessageFragment likeFragment = new LikeMessageFragment();
        likeFragment.onAttach(this);
        fragments.add(likeFragment);
    }

    /**
     * Index 0 gives the comment tab a white background with blue text and makes the like tab
     * transparent with white text; index 1 does the reverse, and any other index leaves both
     * unchanged.
     */
    private void selectTab(int selectId){
        switch (selectId){
            case 0:
                comment_text_bg.setBackgroundColor(getResources().getColor(R.color.white));
                comment_text.setTextColor(getResources().getColor(R.color.primary_blue));
                like_text_bg.setBackgroundColor(getResources().getColor(android.R.color.transparent));
                like_text.setTextColor(getResources().getColor(R.color.white));
                break;
            case 1:
                like_text_bg.setBackgroundColor(getResources().getColor(R.color.white));
                like_text.setTextColor(getResources().getColor(R.color.primary_blue));
                comment_text_bg.setBackgroundColor(getResources().getColor(android.R.color.transparent));
                comment_text.setTextColor(getResources().getColor(R.color.white));
                break;
            default:
                break;
        }
    }


    @Override
    public void onClick(View view) {
        // Tab taps move the pager and recolor at once; the back icon closes the screen.
        switch (view.getId()){
            case R.id.comment_text_bg:
                viewPager.setCurrentItem(0);
                selectTab(0);
                break;
            case R.id.like_text_bg:
                viewPager.setCurrentItem(1);
                selectTab(1);
                break;
            case R.id.article_layout_back:
                this.finish();
                break;
        }
    }
    @Override
    @TargetApi(Build.VERSION_CODES.KITKAT)
    public void setTranslucentStatus(boolean on) {
        try {
            Window win = getWindow();
            WindowManager.LayoutParams winParams = win.getAttributes();
            final int bits = WindowManager.LayoutParams.FLAG_TRANSLUCENT_STATUS;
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
