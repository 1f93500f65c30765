/*
 * Shows the comment thread for one article and lets the user post a new comment. onCreate reads
 * the article id, source and date from the launching intent and binds the views with ButterKnife.
 * It then wires the click, EventBus and scroll listeners and calls loadComments, which either
 * shows a network-settings dialog or starts LoadCommentsTask on a new thread. showHeader and
 * addCommentItem each inflate a view and hand it to comment_scrollview.setView. Sending reads
 * comment_edit and runs SendCommentTask on its own thread while a progress spinner replaces the
 * send label.
 */
package com.lanneria.athit.ui;

import android.annotation.SuppressLint;
import android.annotation.TargetApi;
import android.app.AlertDialog;
import android.content.Context;
import android.graphics.Color;
import android.os.Bundle;
import android.os.Handler;
import android.view.Gravity;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.view.WindowManager;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.view.inputmethod.InputMethodManager;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import butterknife.ButterKnife;
import butterknife.InjectView;

import com.lanneria.athit.R;
import com.lanneria.athit.common.event.EventBus;
import com.lanneria.athit.data.ApiClient;
import com.lanneria.athit.data.model.CommentItem;
import com.lanneria.athit.data.model.CommentItemList;
import com.lanneria.athit.ui.widget.CommentLike;
import com.lanneria.athit.ui.widget.FloorView;
import com.lanneria.athit.ui.widget.FloorViewFactory;
import com.lanneria.athit.ui.widget.IconFontTextView;
import com.lanneria.athit.ui.widget.LoadingHelper;
import com.lanneria.athit.ui.widget.ToastHelper;
import com.lanneria.athit.ui.widget.XScrollView;
import com.lanneria.athit.util.AvatarOptions;
import com.lanneria.athit.util.DateUtils;
import com.lanneria.athit.util.NetworkUtil;
import com.lanneria.athit.util.StatusBarHelper;
import com.d.a.b.g_2;
import com.lsjwzh.widget.materialloadingprogressbar.CircleProgressBar;

import java.text.DateFormat;
import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.List;

import org.json.JSONException;
import org.json.JSONObject;

public class CommentListActivity extends BaseActivity implements View.OnClickListener {
    @InjectView(R.id.comment_back)
    IconFontTextView back;
    @InjectView(R.id.comment_scrollview)
    XScrollView comment_scrollview;
    @InjectView(R.id.comment_edit)
    EditText comment_edit;
    @InjectView(R.id.comment_edit_send)
    TextView comment_send;
    @InjectView(R.id.comment_progress)
    CircleProgressBar comment_progress;
    @InjectView(R.id.comment_edit_layout)
    LinearLayout comment_edit_layout;
    String article_id;
    private String article_source, article_date;
    String comment_date;
    String paper_title;
    String comment_url;
    ApiClient apiClient;
    private LayoutInflater inflater;
    ToastHelper toastHelper;
    String comment_count;
    private ViewGroup comment_item;
    private ImageView imgview_headpic;
    private Animation comment_zan;
    /**
     * A raw List of CommentItem objects, rebuilt as a new list for each row that has parent
     * comments and then handed to that row's FloorView.
     */
    private List comments;
    /**
     * Header kinds switched on in showHeader: 0 shows only an empty-state notice, 1 the
     * hot-comments heading, and 2 the latest-comments heading with the count.
     */
    private final int display_empty = 0;
    private final int display_hot = 1;
    private final int display_latest = 2;
    private int display_type = 0;
    LoadingHelper loadingHelper;
    /**
     * Overwritten by every addCommentItem call, so after a batch it holds the id of the last
     * comment added, as a decimal string. It stays empty until the first item is added.
     */
    String last_comment_id = "";
    boolean is_latest = false;
    private EditTextListener editTextListener;
    String etContent = "";
    /**
     * Reused as the parse target for each comment's time; when parsing fails it keeps the previous
     * comment's value.
     */
    Date dt = new Date();

    InputMethodManager inputMethodManager;
    /**
     * Matches create_time text only after addCommentItem has replaced its T separator with a
     * space.
     */
    DateFormat dateFormat = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss");
    EventBus eventCenter = EventBus.getInstance();
    Handler handler = new CommentHandler(this);

    @Override
    protected void onCreate(final Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // The content view must be set before ButterKnife.inject below, since injection finds
        // every annotated view in this layout and fails if any is missing.
        setContentView(R.layout.activity_commentlist);
        // FLAG_TRANSLUCENT_STATUS exists from API 19, so older versions skip this call and keep
        // the opaque status bar.
        if (android.os.Build.VERSION.SDK_INT >= 19) {
            setStatusBarTranslucent(true);
        }
        StatusBarHelper statusBarHelper = new StatusBarHelper(this);
        statusBarHelper.setStatusBarTintEnabled(true);
        statusBarHelper.setStatusBarTintDrawable(getResources().getDrawable(R.drawable.status_background));
        apiClient = new ApiClient(this);
        toastHelper = new ToastHelper(this);
        ButterKnife.inject(this);//初始化ButterKnife
        inflater = LayoutInflater.from(this);
        comment_zan = AnimationUtils.loadAnimation(this, R.anim.comment_zan);

        article_id = getIntent().getStringExtra("article_id");
        article_source = getIntent().getStringExtra("article_source");
        article_date = getIntent().getStringExtra("article_date");
        loadingHelper = new LoadingHelper(this);
        loadingHelper.show();


        back.setOnClickListener(this);
        comment_edit.setOnClickListener(this);
        comment_send.setOnClickListener(this);
        //监听EditText内容改变
        editTextListener = new EditTextListener(this);
        // Registered under a string key; onDestroy unregisters by the same key, so the two
        // spellings must match exactly.
        eventCenter.register("edit_text_listerer", editTextListener);
        inputMethodManager = (InputMethodManager) getSystemService(Context.INPUT_METHOD_SERVICE);
        comment_scrollview.setPullLoadEnable(true);
        comment_scrollview.setAutoLoadEnable(true);
        comment_scrollview.setIXScrollViewListener(new ScrollViewListener(this));// 重写自定义滚动监听
        loadComments();
    }

    private void loadComments(){
        // Without a network, only the dialog is shown and no load starts; what happens next is up
        // to the two button listeners.
        if(!NetworkUtil.isNetworkAvailable(this)){
            new AlertDialog.Builder(this).setTitle(R.string.wifi_setting)
                    .setMessage(getString(R.string.wifi_setting))
                    .setPositiveButton("确定", new PositiveClickListener2(this))
                    .setNegativeButton("取消", new NegativeClickListener2(this)).show();
        }else{
            // Each call starts a fresh thread, so the request does not block the UI thread.
            new Thread(new LoadCommentsTask(this)).start();
        }
    }
    @Override
    protected void onDestroy() {
        super.onDestroy();
        // Removes both keys from the shared EventBus singleton, so it stops holding listeners
        // built around this finished activity.
        EventBus.getInstance().unregister("edit_text_listerer");
        EventBus.getInstance().unregister("trigger_comment_copy");
    }

    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        // The first back press while the edit box has focus only clears that focus; the next press
        // finishes the activity. Returning true suppresses the default back handling in both
        // cases.
        if (keyCode == KeyEvent.KEYCODE_BACK && event.getAction() == KeyEvent.ACTION_DOWN) {//是否触发按键为back键
            if (comment_edit.isFocused()) {
                comment_edit.clearFocus();
            } else
                finish();
            return true;
        } else {
            return super.onKeyDown(keyCode, event);
        }
    }

    @Override
    protected void onStart() {
        super.onStart();
    }

    /**
     * 隐藏软件盘
     */
    final void hideKeyboard() {
        // Does nothing if the manager was never obtained or no view has focus. Otherwise it hides
        // the keyboard for the focused window and drops focus from the edit box.
        if (inputMethodManager != null) {
            // 隐藏软键盘
            View view = getCurrentFocus();
            if (view != null) {
                inputMethodManager.hideSoftInputFromWindow(view.getWindowToken(), InputMethodManager.HIDE_NOT_ALWAYS);
                comment_edit.clearFocus();
            }
        }
    }

    @Override
    protected void onResume() {
        super.onResume();
    }

    public void showHeader(int type) {
        // Each call inflates a fresh header and passes it to setView; the type argument decides
        // which parts are filled or hidden.
        LinearLayout head = (LinearLayout) inflater.inflate(R.layout.comment_first_floor, null);
        TextView comment_title = (TextView) head.findViewById(R.id.comment_paper_title);
        TextView comment_paper_source = (TextView) head.findViewById(R.id.comment_paper_source);
        TextView comment_paper_date = (TextView) head.findViewById(R.id.comment_paper_date);
        TextView comment_type = (TextView) head.findViewById(R.id.comment_type);
        // A null source hides the source line for every type. In the hot and latest cases its text
        // is still set but stays hidden.
        if (article_source == null) {
            comment_paper_source.setVisibility(View.GONE);
        }
        switch (type) {
            case display_empty:
                comment_title.setText("暂无评论");
                comment_title.setTextColor(getResources().getColor(R.color.no_comment_text_grey));
                comment_title.setGravity(Gravity.CENTER_HORIZONTAL);
                comment_scrollview.setView(head);
                comment_paper_source.setVisibility(View.GONE);
                comment_paper_date.setVisibility(View.GONE);
                comment_type.setVisibility(View.GONE);
                break;
            case display_hot:
                comment_title.setText(paper_title);
                comment_paper_source.setText(article_source);
                comment_paper_date.setText(article_date);
                comment_type.setText("热门评论");
                comment_scrollview.setView(head);
                break;
            case display_latest:
                // When is_latest is true, only the section label with the count stays visible;
                // otherwise the article title, source and date are repeated above it. With
                // comment_count "12" the label reads 最新评论(12).
                if (is_latest) {
                    comment_title.setVisibility(View.GONE);
                    comment_paper_source.setVisibility(View.GONE);
                    comment_paper_date.setVisibility(View.GONE);
                    comment_type.setText("最新评论(" + comment_count + ")");
                } else {
                    comment_title.setText(paper_title);
                    comment_paper_source.setText(article_source);
                    comment_paper_date.setText(article_date);
                    comment_type.setText("最新评论(" + comment_count + ")");
                }
                comment_scrollview.setView(head);
                break;
        }
    }

    @SuppressLint("NewApi")
    public void addCommentItem(JSONObject json_commentitem) throws JSONException {
        // comment_item and imgview_headpic are fields but are reassigned on every call, so they
        // only refer to the most recently built row.
        comment_item = (ViewGroup) inflater.inflate(R.layout.comment_list_item, null);
        imgview_headpic = (ImageView) comment_item.findViewById(R.id.comment_HeadPic);
        TextView comment_item_username = (TextView) comment_item.findViewById(R.id.comment_username);
        TextView comment_item_date = (TextView) comment_item.findViewById(R.id.comment_date);
        TextView comment_item_comment_content = (TextView) comment_item.findViewById(R.id.comment_content);
        RelativeLayout comment_item_showall = (RelativeLayout) comment_item.findViewById(R.id.comment_showAll_layout);
        final ImageView identified_img = (ImageView) comment_item.findViewById(R.id.identified_img);
        final CommentLike comment_like_item = (CommentLike) comment_item.findViewById(R.id.comment_like_item);
        // optInt yields 0 for a missing or non-numeric key, so a comment without an id gets id 0
        // and sets last_comment_id to "0".
        comment_like_item.setComment_id(json_commentitem.optInt("id"));
        last_comment_id = String.valueOf(json_commentitem.optInt("id"));
        comment_like_item.setComment_like_count(json_commentitem.optInt("like_count"));
        comment_like_item.setLike(json_commentitem.optInt("like"));
        // A like value of 1 switches the widget to its liked appearance; any other value keeps the
        // default.
        if (json_commentitem.optInt("like") == 1) {
            comment_like_item.showLiked();
        }
        if (json_commentitem.optInt("is_certificated") == 1) {
            identified_img.setVisibility(View.VISIBLE);
        }
        comment_item_username.setText(json_commentitem.optString("user"));
        // The colour is applied only when the text is non-blank. Color.parseColor throws
        // IllegalArgumentException for text it cannot read, and this method does not catch that.
        if (json_commentitem.optString("color").trim().length() > 0) {
            comment_item_username.setTextColor(Color.parseColor(json_commentitem.optString("color")));
        }
        // Replacing T lets ISO-style text match dateFormat. Comments older than 86,400,000 ms (24
        // h) show month, day and minute. For example, "YYYY-MM-DD HH:mm:ss" splits on ':' into
        // "YYYY-MM-DD HH" and "mm", which gives "YYYY-MM-DD HH:mm", and its '-' parts yield "MM-DD
        // HH:mm". Newer comments use DateUtils.formatTime instead.
        String create_time = json_commentitem.optString("create_time").replace("T", " ");
        try {
            dt = dateFormat.parse(create_time);
            long comment_show_time = System.currentTimeMillis() - dt.getTime();
            if (comment_show_time > 24 * 60 * 60 * 1000) {
                String date = create_time.split(":")[0] + ":" + create_time.split(":")[1];
                comment_item_date.setText(date.split("-")[1] + "-" + date.split("-")[2]);
            } else {
                comment_item_date.setText(DateUtils.formatTime(dt));
            }
        } catch (ParseException e) {
            e.printStackTrace();
        }
        comment_item_comment_content.setText(json_commentitem.optString("content"));
        // Posting defers PostLayoutTask so it runs later on the UI thread rather than now. It
        // receives the content view and the show-all row it controls.
        comment_item_comment_content.post(new PostLayoutTask(this, comment_item_comment_content, comment_item_showall));
        comment_item_showall.setOnClickListener(new ShowAllClickListener(this, comment_item_showall, comment_item_comment_content, json_commentitem));
        g_2.a().a(json_commentitem.optString("avatar"), imgview_headpic, AvatarOptions.getAvatarOptions());
        // getJSONArray throws JSONException when parent_comments is absent, and that exception
        // propagates to the caller. An empty array skips the floor view entirely.
        if (json_commentitem.getJSONArray("parent_comments").length() > 0) {
            comments = new ArrayList();
            FloorView ll_firstfloor = (FloorView) comment_item.findViewById(R.id.comment_floorview);
            // order counts down from the array size, so the first parent gets the highest number:
            // with three parents the items get orders 3, 2 and 1. getInt and getString throw if a
            // parent lacks id, user, content or create_time.
            int order = json_commentitem.getJSONArray("parent_comments").length();
            for (int i = 1; i <= json_commentitem.getJSONArray("parent_comments").length(); i++) {
                JSONObject json_comment_parent = json_commentitem.getJSONArray("parent_comments").getJSONObject(i - 1);
                CommentItem subcomment = new CommentItem(json_comment_parent.getInt("id"), json_commentitem.getInt("id"), json_comment_parent.getString("user"), json_comment_parent.getString("content"), json_comment_parent.getString("user"), json_comment_parent.getString("create_time"), order);
                order--;
                comments.add(subcomment);
            }
            // The floor view receives its list, factory and bound drawable before init() is
            // called.
            ll_firstfloor.setComments(new CommentItemList(comments));
            ll_firstfloor.setFactory(new FloorViewFactory());
            ll_firstfloor.setBoundDrawer(getResources().getDrawable(R.drawable.bound));

            ll_firstfloor.init();
        }
        // A click anywhere on the row hands the username view and the raw JSON of this comment to
        // CommentItemClickListener.
        comment_item.setOnClickListener(new CommentItemClickListener(this, comment_item_username, json_commentitem));
        comment_scrollview.setView(comment_item);
    }

    @TargetApi(19)
    public void setStatusBarTranslucent(boolean on) {
        // 切换状态栏半透明标志
        Window window = getWindow();
        WindowManager.LayoutParams winParams = window.getAttributes();
        // Sets or clears only the translucent-status bit, keeps the other window flags as they
        // were, and reapplies the attributes.
        final int bits = WindowManager.LayoutParams.FLAG_TRANSLUCENT_STATUS;
        if (on) {
            winParams.flags |= bits;
        } else {
            winParams.flags &= ~bits;
        }
        window.setAttributes(winParams);
    }

    @Override
    public void onClick(final View v) {
        switch (v.getId()) {
            case R.id.comment_back:
                finish();
                break;
            case R.id.comment_edit:
                comment_edit.requestFocus();
                break;
            case R.id.comment_edit_send:
                // Input that is empty or only whitespace counts as empty and shows a toast instead
                // of sending.
                if (comment_edit.getText().toString().trim().length() == 0) {//注意空字符串用“==”判断
                    toastHelper.showToast(this, toastHelper, "评论不能为空", 0);
                } else {
                    // The send thread is started and the label is swapped for the spinner within
                    // the same click, so the spinner is visible while the request runs.
                    new Thread(new SendCommentTask(this)).start();
                    //隐藏“发表评论”文字，显示comment_progress
                    comment_send.setVisibility(View.GONE);
                    comment_progress.setVisibility(View.VISIBLE);
                }
                break;
        }
    }
}
