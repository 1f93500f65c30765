/*
 * Hosts a two-page ViewPager of post and draft fragments beneath a tab bar. onCreate prepares the
 * window, binds the views, highlights tab 0, builds the fragment list and attaches it through
 * ArticlePagerAdapter. It then routes clicks on both tabs, the edit icon and the back icon to
 * onClick. A tab click moves the pager and recolours the tabs, and the edit icon opens
 * PublishActivity.
 */
package com.lanneria.athit.ui;

import android.annotation.TargetApi;
import android.content.Intent;
import android.os.Build;
import android.os.Bundle;
import android.support.v4.view.ViewPager;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.widget.LinearLayout;
import android.widget.TextView;

import butterknife.ButterKnife;
import butterknife.InjectView;

import com.lanneria.athit.R;
import com.lanneria.athit.ui.adapter.ArticlePagerAdapter;
import com.lanneria.athit.ui.fragments.DraftFragment;
import com.lanneria.athit.ui.fragments.PostFragment;
import com.lanneria.athit.ui.widget.IconFontTextView;
import com.lanneria.athit.util.StatusBarHelper;

import java.util.ArrayList;

public class ArticleActivity extends BaseActivity implements View.OnClickListener {
    @InjectView(R.id.fragment_content)
    ViewPager viewPager;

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

    @InjectView(R.id.article_layout_back)
    IconFontTextView back;

    /**
     * Filled by initFragments and handed to the pager adapter; each fragment's index is its page
     * number.
     */
    private ArrayList fragments = new ArrayList<>();


    /**
     * The selected tab gets a white background and blue text, and the other tab a transparent
     * background and white text. For example, position 1 whitens title_edit and clears title_post.
     * Positions other than 0 and 1 change nothing. Only position 1 also makes the extra call
     * tagged "Click_Draft".
     */
    private void updateTabs(int position) {
        switch (position) {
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
                com.tencent.c.j.a(this, "Click_Draft", new String[]{"点击了草稿箱"});
                break;
        }
    }

    /**
     * Page order matches the tabs: PostFragment is page 0 and DraftFragment is page 1.
     */
    private void initFragments() {

        // The draft fragment is added first and the post fragment is then inserted at index 0,
        // which shifts the draft fragment to index 1.
        DraftFragment draftFragment = new DraftFragment();
        draftFragment.setActivity(this);
        fragments.add(draftFragment);

        PostFragment postFragment = new PostFragment();
        postFragment.setActivity(this);
        fragments.add(0, postFragment);

    }

    /**
     * Sets or clears only the translucent-status bit and leaves the other window flags untouched.
     * Any exception is printed and swallowed.
     */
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

    @Override
    public void onClick(View view) {
        switch (view.getId()) {
            case R.id.article_layout_back:
                finish();
                break;

            // A tab click sets the page and recolours the tabs in the same step, so the highlight
            // matches the page shown.
            case R.id.article_post_text_bg:
                viewPager.setCurrentItem(0);
                updateTabs(0);
                break;
            case R.id.article_edit_text_bg:
                viewPager.setCurrentItem(1);
                updateTabs(1);
                break;
            case R.id.article_edit:
                startActivity(new Intent(this, PublishActivity.class));
                break;
        }
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_article);
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.KITKAT) {
            setTranslucentStatus(true);
        }
        StatusBarHelper tintManager = new StatusBarHelper(this);
        tintManager.setTintEnabled(true);
        tintManager.setTintDrawable(getResources().getDrawable(R.drawable.status_background));
        // Injection must come before updateTabs, which reads the injected tab views.
        ButterKnife.inject(this);
        updateTabs(0);
        initFragments();
        // initFragments must run before this line, or the adapter would receive an empty list.
        viewPager.setAdapter(new ArticlePagerAdapter(f(), fragments));
        viewPager.setOnPageChangeListener(new ArticlePageChangeListener(this));
        edit.setOnClickListener(this);
        back.setOnClickListener(this);
        title_post.setOnClickListener(this);
        title_edit.setOnClickListener(this);
    }
}
