/*
 * Hosts a comment list and a like list in one fragment container, under two header tabs and a back
 * button. onCreate sets the layout and turns on a translucent status bar from API 19. It then
 * tints the status bar, binds the views with ButterKnife, starts with commentFragment as
 * currentFragment and wires the click listeners. The new-comment and new-like counts in AppConfig
 * each light a red point when nonzero and are then reset to zero. switchFragment keeps
 * currentFragment so that selecting the fragment already shown does nothing.
 */
package com.lanneria.athit.ui;

import android.annotation.TargetApi;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentTransaction;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.widget.FrameLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import butterknife.ButterKnife;
import butterknife.InjectView;

import com.lanneria.athit.R;
import com.lanneria.athit.data.config.AppConfig;
import com.lanneria.athit.ui.fragments.CommentFragment;
import com.lanneria.athit.ui.fragments.LikeFragment;
import com.lanneria.athit.ui.widget.IconFontTextView;
import com.lanneria.athit.util.StatusBarHelper;

public class MessageActivity extends BaseActivity {

    /**
     * Injected fields are package-private, not private, because MessageActivity$$ViewInjector
     * assigns them directly.
     */
    @InjectView(R.id.message_layout_comment)
    RelativeLayout comment_fragment;

    @InjectView(R.id.message_layout_like)
    RelativeLayout like_fragment;

    @InjectView(R.id.message_layout_comment_text)
    TextView comment_title;

    @InjectView(R.id.message_layout_like_text)
    TextView like_title;

    @InjectView(R.id.message_layout_back)
    IconFontTextView back;

    @InjectView(R.id.like_message_notice_point)
    View like_red_point;

    @InjectView(R.id.comment_message_notice_point)
    View comment_red_point;

    @InjectView(R.id.fragment_container)
    FrameLayout fragment_container;

    /**
     * The fragment last passed to switchFragment; switchFragment compares against it to skip a
     * repeated selection.
     */
    Fragment currentFragment;

    /**
     * Both fragments are created once with the activity and reused on every switch.
     */
    CommentFragment commentFragment = new CommentFragment();
    LikeFragment likeFragment = new LikeFragment();

    /**
     * Only to is compared with currentFragment; from is used as the caller passes it.
     */
    public void switchFragment(Fragment from, Fragment to) {
        FragmentTransaction transaction = f()
                .a();

        if (currentFragment != to) {
            currentFragment = to;
            // The chain depends on to.f(): one form passes the container id together with to, the
            // other passes to alone.
            if (!to.f()) {
                transaction.b(from).a(R.id.fragment_container, to)
                        .b();
            } else {
                transaction.b(from).c(to).b();
            }
        }

    }

    /**
     * Sets or clears FLAG_TRANSLUCENT_STATUS in the window attributes and writes them back; any
     * exception is only printed.
     */
    @TargetApi(19)
    public void setTranslucentStatus(boolean on) {
        try {

            Window win = getWindow();
            WindowManager.LayoutParams winParams = win.getAttributes();
            final int bits = WindowManager.LayoutParams.FLAG_TRANSLUCENT_STATUS;
            // OR adds just this bit and AND with its complement removes just it, so other window
            // flags are kept either way.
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
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_my_message);
        // 打开透明状态栏
        if (Build.VERSION.SDK_INT >= 19) {
            setTranslucentStatus(true);
        }
        StatusBarHelper statusBarHelper = new StatusBarHelper(this);
        statusBarHelper.setTintEnabled(true);
        statusBarHelper.setTintDrawable(getResources().getDrawable(R.drawable.status_background));
        // Binding follows setContentView because the views are found in the activity's content;
        // the listeners set below need these fields non-null.
        ButterKnife.inject(this);
        // Starting here with commentFragment means a first switchFragment to commentFragment is
        // skipped.
        currentFragment = commentFragment;
        FragmentTransaction fragmentTransaction = f()
                .a();
        fragmentTransaction.b(R.id.fragment_container, commentFragment);
        fragmentTransaction.b();

        back.setOnClickListener(new BackClickListener3(this));

        // The count is reset to zero right after the point is shown, so the same count lights the
        // point once only.
        if (AppConfig.getInstance().getNewCommentCount() > 0) {
            comment_red_point.setVisibility(View.VISIBLE);
            AppConfig.getInstance().setNewCommentCount(0);
            // Only the comment branch schedules a RedPointClearTask, 1500 ms later, on a Handler
            // of the thread running onCreate.
            new Handler().postDelayed(new RedPointClearTask(this), 1500);
        }

        if (AppConfig.getInstance().getNewLikeCount() > 0) {
            like_red_point.setVisibility(View.VISIBLE);
            AppConfig.getInstance().setNewLikeCount(0);
        }

        comment_fragment.setOnClickListener(new CommentClickListener(this));
        like_fragment.setOnClickListener(new LikeClickListener(this));
    }

}
