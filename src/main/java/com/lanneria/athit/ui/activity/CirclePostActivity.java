/*
 * Shows a circle article in the inherited web view and adds a bottom bar for commenting on it,
 * favoriting it and sharing it. The article id and starting comment count come from the mJsonArgs
 * JSON, and onCreate then fetches the article's share data on a worker thread. Each network call
 * (abstract fetch, favor toggle, comment post) runs on its own thread and posts the raw response
 * text to the one handler, keyed by what 1, 2 or 3; the handler parses it and updates the views.
 * Fields such as mArticleId, mReCommentId, is_favor, action and share_url are shared between these
 * threads, the click handler and the share dialog, which sends its option clicks back to onClick.
 */
package com.lanneria.athit.ui.activity;

import android.annotation.SuppressLint;
import android.app.AlertDialog;
import android.content.ClipboardManager;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.View;
import android.view.Window;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.view.inputmethod.InputMethodManager;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import butterknife.InjectView;
import butterknife.Optional;

import com.lanneria.athit.R;
import com.lanneria.athit.model.AppPreferences;
import com.lanneria.athit.ui.activity.base.BaseCircleWebViewActivity;
import com.lanneria.athit.ui.widget.ColorToast;
import com.lanneria.athit.ui.widget.KeyboardLayout;
import com.lanneria.athit.util.ApiClient;
import com.lanneria.athit.util.ShareHelper;
import com.lsjwzh.widget.materialloadingprogressbar.CircleProgressBar;
import com.tencent.tauth.IUiListener;
import com.tencent.tauth.UiError;

import java.net.URLEncoder;
import java.util.ArrayList;

import org.json.JSONException;
import org.json.JSONObject;

public class CirclePostActivity extends BaseCircleWebViewActivity implements View.OnClickListener {

    /**
     * Sent with every abstract, favor and comment request. It is set from mJsonArgs by
     * parseArticleId and overwritten by callCommentBox, and stays 0 if the arguments cannot be
     * parsed.
     */
    protected int mArticleId = 0;
    /**
     * Comment being replied to; 0 means a top-level comment, for which CommentThread sends an
     * empty re_comment_id.
     */
    private int mReCommentId = 0;
    /**
     * Seeded by getCommentCount and then incremented locally after each successful post; it is not
     * re-read from the server.
     */
    protected int mCommentCount;

    private String page_title;
    private String description;
    private String share_url;
    private String title_image;
    /**
     * 1 when the server reports the article as favorited. FavorThread derives the requested action
     * from it, and a successful favor response copies action back into it.
     */
    private int is_favor;
    /**
     * Requested favor state. It is written on the FavorThread worker and read when the what 3
     * response arrives to pick the new color and toast.
     */
    private int action;
    /**
     * Sent as the controller parameter of the favor request; onClick sets it just before
     * FavorThread starts.
     */
    private String controller = "";
    private Animation animation;
    private ShareHelper shareMessage;
    private String WechatShareImage;
    private String type;
    private String share_type;
    private ColorToast toast;
    private AppPreferences sharedConfig;
    private AlertDialog shareDialog;
    /**
     * Counts failed abstract responses; the fetch is restarted only while this stays below 3.
     */
    private int retryTimes = 0;
    /**
     * 1 allows commenting. It is replaced by the server's allow_comment flag, and callCommentBox
     * does nothing while it holds any other value.
     */
    private int mCanComment = 1;
    /**
     * Passed unchanged as the share type to the shareToQQ and shareToQzone helpers.
     */
    private int Qq_shareType = 1;
    /**
     * getwechatShareImage falls back to its first entry when title_image is blank, and it is
     * passed as-is to the QQ and Qzone helpers.
     */
    private ArrayList<String> imgSrcList;

    @InjectView(R.id.interact_layout) RelativeLayout mInteractiveLayout;
    @InjectView(R.id.comment_edit) EditText mCommentEdit;
    @InjectView(R.id.comment_edit_show) EditText mCommentEditShow;
    @InjectView(R.id.comment_list_num) TextView mCommentListNum;
    @InjectView(R.id.comment_edit_show_layout) RelativeLayout mCommentEditShowLayout;
    @InjectView(R.id.keyboardlayout) KeyboardLayout mKeybordLayout;
    @InjectView(R.id.comment_list_layout) RelativeLayout mCommentListLayout;
    @InjectView(R.id.comment_edit_send) TextView mEditSend;
    @InjectView(R.id.comment_progress) CircleProgressBar mCommentProgress;
    @InjectView(R.id.webView_favor) TextView mFavor;
    @InjectView(R.id.webView_share) TextView mShare;
    @InjectView(R.id.webview_title) TextView mWebViewTitle;
    @Optional @InjectView(R.id.sort_order) View mSortOrder;

    @SuppressLint("SetTextI18n")
    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        
        toast = new ColorToast(this);
        sharedConfig = new AppPreferences(this);
        // Must run before the first request thread starts, because every request reads mArticleId.
        parseArticleId();
        animation = AnimationUtils.loadAnimation(this, R.anim.like_dislike_animation);
        shareMessage = new ShareHelper();
        // getCommentCount both sets mCommentCount and returns it, so later increments in the
        // handler start from this value; appending the empty string turns the int into text.
        mCommentListNum.setText(getCommentCount() + "");
        // The response arrives on the handler as what 2.
        new Thread(new ArticleAbstractThread()).start();

        mCommentListLayout.setOnClickListener(this);
        // A clickable bar consumes taps on itself while shown; callCommentBox turns this off when
        // the input box replaces the bar.
        mInteractiveLayout.setClickable(true);
        mCommentEdit.setOnClickListener(this);
        mEditSend.setOnClickListener(this);
        mFavor.setOnClickListener(this);
        mShare.setOnClickListener(this);
        mSortOrder.setOnClickListener(this);
        mWebViewTitle.setOnClickListener(this);
        
        // Restores the bar whenever the keyboard closes, so dismissing the keyboard by any means
        // also abandons the input box, though the typed text is kept. Other states are ignored.
        mKeybordLayout.setOnkbdStateListener(new KeyboardLayout.onKybdsChangeListener() {
            
            @Override
            public void onKeyBoardStateChange(int state) {
                switch (state) {
                // keyboard hidden
                case -2:
                    mCommentEditShowLayout.setVisibility(View.GONE);
                    mInteractiveLayout.setVisibility(View.VISIBLE);
                    mInteractiveLayout.setClickable(true);
                    
                    break;
                }
            }
        });
        
    }

    /**
     * optInt gives 0 when articleId is absent or not numeric. Only input that is not a JSON object
     * at all reaches the catch, which leaves mArticleId at its previous value.
     */
    private void parseArticleId() {
        try {
            mArticleId = new JSONObject(mJsonArgs).optInt("articleId",0);
        } catch (JSONException e) {
            e.printStackTrace();
        }
    }

    @Override
    protected int getContentViewLayout() {
        return R.layout.activity_circle_post;
    }

    @Override
    protected void onResume() {
        super.onResume();
    }

    /**
     * Created while the activity is constructed, so it is tied to that thread's looper and
     * handleMessage runs there, where views may be touched; worker threads only post raw response
     * text.
     */
    private Handler handler = new Handler() {
        public void handleMessage(Message msg) {
            switch (msg.what) {
                // Comment post result. On success the input box gives way to the bar, and the text
                // and keyboard are cleared. On failure or unparsable text only the send button
                // returns, so the user can retry with the text still in place; the failure toast
                // shows the server's errmsg, which is empty if absent.
                case 1:
                        try {
                            JSONObject comments = new JSONObject(msg.obj.toString());
                            String status = comments.optString("errmsg", "");
                            if (comments.optInt("success",0) == 1) {
                                mInteractiveLayout.setVisibility(View.VISIBLE);
                                mCommentEditShowLayout.setVisibility(View.GONE);
                                mEditSend.setVisibility(View.VISIBLE);
                                mCommentProgress.setVisibility(View.GONE);
                                mCommentEditShow.getText().clear();
                                hideSoftInput();
                                // Pre-increment, so a count of 4 shows 5 right after the post.
                                mCommentListNum.setText((++mCommentCount) + "");
                                mColorToast.showSuccessToast(CirclePostActivity.this, mColorToast, "评论成功", Toast.LENGTH_SHORT);
                            } else {
                                mCommentProgress.setVisibility(View.GONE);
                                mEditSend.setVisibility(View.VISIBLE);
                                mColorToast.showDangerToast(CirclePostActivity.this, mColorToast, status, Toast.LENGTH_SHORT);
                            }
                        } catch (JSONException e) {
                            e.printStackTrace();
                            mCommentProgress.setVisibility(View.GONE);
                            mEditSend.setVisibility(View.VISIBLE);
                            mColorToast.showDangerToast(CirclePostActivity.this, mColorToast, "评论失败", Toast.LENGTH_SHORT);
                        }
                    break;
                // Abstract result: fills the fields used by the share actions and sets the favor
                // color and comment hint.
                case 2:
                        try {
                            JSONObject comments = new JSONObject(msg.obj.toString());
                            if (comments.optInt("success",0) == 1) {
                                page_title = comments.optString("title", "");
                                description = comments.optString("desc", "");
                                // A millisecond timestamp is appended as st, so each fetch gives a
                                // distinct link; an absent share_url still becomes "&st=" followed
                                // by the time.
                                share_url = comments.optString("share_url", "") + "&st=" + System.currentTimeMillis();
                                title_image = comments.optString("title_image", "");
                                is_favor = comments.optInt("is_favor", 0);
                                mCanComment = comments.optInt("allow_comment", 1);

                                // Only the hint changes here; the actual block is the mCanComment
                                // check in callCommentBox.
                                if (mCanComment == 0) {
                                    mCommentEdit.setHint("该文章禁止评论");
                                }

                                // Only the favorited state sets a color here; the layout's own
                                // color stands for not favorited.
                                if (is_favor == 1) {
                                    mFavor.setTextColor(getResources().getColor(R.color.like_red));
                                }
                            } else {
                                // With three failures in a row the counter goes 1, 2, 3 and the
                                // fetch restarts after the first two, so at most three requests
                                // are made. A JSONException does not trigger a retry.
                                retryTimes++;
                                if (retryTimes < 3) {
                                    new Thread(new ArticleAbstractThread()).start();
                                }
                            }
                        } catch (JSONException e) {
                            e.printStackTrace();
                        }
                    break;
                // Favor toggle result: is_favor takes the requested action only on success, so a
                // failed request leaves the old state and color.
                case 3:
                        try {
                            JSONObject comments = new JSONObject(msg.obj.toString());
                            if (comments.optInt("success",0) == 1) {
                                is_favor = action;
                                if (is_favor == 1) {
                                    mFavor.setTextColor(getResources().getColor(R.color.like_red));
                                }
                                else {
                                    mFavor.setTextColor(getResources().getColor(R.color.like_grey));
                                }

                                if (action == 1) {
                                    mColorToast.showSuccessToast(CirclePostActivity.this, mColorToast, "收藏成功", Toast.LENGTH_SHORT);
                                }
                                else {
                                    mColorToast.showSuccessToast(CirclePostActivity.this, mColorToast, "取消收藏成功", Toast.LENGTH_SHORT);
                                    
                                }
                            } else {
                                // Uses the server's errmsg, or the default text when the response
                                // has none.
                                mColorToast.showDangerToast(CirclePostActivity.this, mColorToast, comments.optString("errmsg", "收藏失败"), Toast.LENGTH_SHORT);
                            }
                        } catch (JSONException e) {
                            e.printStackTrace();
                        }
                    break;
            }
        }
    };

    /**
     * Runs the blocking GET off the UI thread and hands the returned text to the handler as what 2
     * without inspecting it.
     */
    private class ArticleAbstractThread extends Thread {
        public void run() {
            super.run();
            ApiClient apiClient = new ApiClient(CirclePostActivity.this);
            // The user is identified by the uuid from mShareConfig and the article by mArticleId
            // as it stands when the thread runs.
            String contents = apiClient.httpGet("http://app.example/v3/api/circle-article-detail-abstract?"+"uuid="+mShareConfig.getUuid()+"&"+"article_id="+mArticleId);
            Message msg = handler.obtainMessage();
            msg.what = 2;
            msg.obj = contents;
            msg.sendToTarget();
        }
    }

    private class FavorThread extends Thread {
        public void run() {
            super.run();
            ApiClient apiClient = new ApiClient(CirclePostActivity.this);

            // Flips the current state: is_favor 1 gives |0| = 0, so action 0; is_favor 0 gives
            // |-1| = 1, so action 1. Any other value also gives 1.
            action = (Math.abs(is_favor - 1) == 0 ? 0 : 1);
            String contents = apiClient.httpGet("http://app.example/v3/api/circle-article-action?" + "uuid=" + mShareConfig.getUuid() +
                    "&" + "article_id=" + mArticleId + "&" + "controller=" + controller + "&" + "action=" + action);
            Message msg = handler.obtainMessage();
            msg.what = 3;
            msg.obj = contents;
            msg.sendToTarget();
        }
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.webview_title:
            case R.id.sort_order:
                // Both the title and the sort control call the page's topMove function through the
                // web view.
                appView.loadUrl("javascript:topMove()");
                break;
            case R.id.comment_list_layout:
                responseCommentCountEvent();
                break;
            case R.id.comment_edit:
                    // Login is checked here and again in callCommentBox; passing 0 as the reply id
                    // makes the new comment top-level.
                    if(sharedConfig.getBoolean("is_login")) {
                        callCommentBox(mArticleId, 0);
                    } else {
                        toast.showPrimaryToast(CirclePostActivity.this, toast, "请先登录", Toast.LENGTH_SHORT);
                        startActivity(new Intent(this, LoginActivity.class));
                    }
                break;
            case R.id.comment_edit_send:
                    // Blank or whitespace-only input stops here, before any thread starts, and the
                    // send button stays visible.
                    if (mCommentEditShow.getText().toString().trim().length() < 1) {
                        mColorToast.showDangerToast(CirclePostActivity.this, mColorToast, "评论不能为空哦", Toast.LENGTH_SHORT);
                        return;
                    }
                    new Thread(new CommentThread()).start();
                    // Hiding the send button while the request runs blocks a second send; handler
                    // case 1 shows it again on success, on failure and on a parse error.
                    mEditSend.setVisibility(View.GONE);
                    mCommentProgress.setVisibility(View.VISIBLE);
                break;
            case R.id.webView_favor:
                    mFavor.startAnimation(animation);
                    // Must be set before the thread starts, because FavorThread reads controller
                    // when it builds the URL.
                    controller = "favor";
                    new Thread(new FavorThread()).start();
                break;
            case R.id.webView_share:
                    mShare.startAnimation(animation);
                    showShareDialog();
                break;
            case R.id.wx_share:
                // Session and timeline sharing differ only in the scene string; the image comes
                // from getwechatShareImage.
                share_type = "WXSceneSession";
                shareMessage.shareToWeChat(this, share_url, description, page_title, share_type, getwechatShareImage());
                shareDialog.cancel();
                break;
            case R.id.wx_share_timeline:
                share_type = "WXSceneTimeline";
                shareMessage.shareToWeChat(this, share_url, description, page_title, share_type, getwechatShareImage());
                shareDialog.cancel();
                break;
            case R.id.qq_share:
                shareMessage.shareToQQ(this, share_url, description, page_title, Qq_shareType, imgSrcList, qqShareListener);
                shareDialog.cancel();
                break;
            case R.id.qzone_share:
                shareMessage.shareToQzone(this, share_url, description, page_title, Qq_shareType, imgSrcList, qZoneShareListener);
                shareDialog.cancel();
                break;
            case R.id.weibo_share:
                shareMessage.shareToWeibo(this, share_url, description, page_title);
                shareDialog.cancel();
                break;
            case R.id.more_share:
                Intent intent = new Intent();
                intent.setAction(Intent.ACTION_SEND);
                // The description is followed directly by the link with no separator: title A,
                // description B and link L give "A\nBL".
                intent.putExtra(Intent.EXTRA_TEXT, page_title + "\n" + description + share_url);
                intent.setType("text/plain");
                startActivity(intent);
                shareDialog.cancel();
                break;
            case R.id.copy_article_link:
                // The android.content ClipboardManager is used here, whose setText takes a plain
                // string.
                ClipboardManager cmb = (ClipboardManager) getSystemService(Context.CLIPBOARD_SERVICE);
                cmb.setText(share_url);
                mColorToast.showSuccessToast(CirclePostActivity.this, mColorToast, "链接已复制到粘贴板", Toast.LENGTH_SHORT);
                shareDialog.cancel();
                break;
        }
    }

    /**
     * Protected so subclasses can override what a tap on the comment count does; here it calls the
     * page's guideToComment function.
     */
    protected void responseCommentCountEvent(){
        appView.loadUrl("javascript:guideToComment();");
    }

    /**
     * Opens the comment input for an article, with mReCommentId 0 for a top-level comment or a
     * comment id for a reply; both ids are stored in the fields that CommentThread reads later.
     * When the user is not logged in it shows a toast and opens LoginActivity. When logged in but
     * commenting is disallowed it returns with no feedback. View changes go through runOnUiThread,
     * so it may be called from any thread.
     */
    public void callCommentBox(final int mArticleId, final int mReCommentId) {
        if (sharedConfig.getBoolean("is_login")) {
            if (mCanComment == 1) {
                this.mArticleId = mArticleId;
                this.mReCommentId = mReCommentId;
                runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        mInteractiveLayout.setVisibility(View.GONE);
                        mInteractiveLayout.setClickable(false);
                        mCommentEditShowLayout.setVisibility(View.VISIBLE);
                        mCommentEditShow.setVisibility(View.VISIBLE);
                        mCommentEditShow.setFocusable(true);
                        mCommentEditShow.setFocusableInTouchMode(true);
                        mCommentEditShow.requestFocus();
                        InputMethodManager imm = (InputMethodManager) mCommentEditShow.getContext().getSystemService(Context.INPUT_METHOD_SERVICE);
                        imm.showSoftInput(mCommentEditShow,0);
                    }
                });
            }
        } else {
            toast.showPrimaryToast(CirclePostActivity.this, toast, "请先登录", Toast.LENGTH_SHORT);
            startActivity(new Intent(this, LoginActivity.class));
        }
    }

    /**
     * Hides the keyboard via the window token of the currently focused view and then clears the
     * input box's focus; with no focused view or no input manager nothing happens. HIDE_NOT_ALWAYS
     * leaves a keyboard that was forced open.
     */
    private void hideSoftInput() {
        InputMethodManager imm = (InputMethodManager) this.getSystemService(Context.INPUT_METHOD_SERVICE);
        if (imm != null) {
            View view = this.getCurrentFocus();
            if (view != null) {
                imm.hideSoftInputFromWindow(view.getWindowToken(), InputMethodManager.HIDE_NOT_ALWAYS);
                mCommentEditShow.clearFocus();
            }
        }
    }

    /**
     * Sends the comment as GET parameters and hands the response to the handler as what 1.
     */
    private class CommentThread extends Thread {
        public void run() {
            super.run();
            ApiClient apiClient = new ApiClient(CirclePostActivity.this);
            // Stays empty for a top-level comment; a reply to comment 57 sends re_comment_id=57.
            String parent_comment_id = "";
            if (mReCommentId != 0) {
                parent_comment_id += mReCommentId;
            }
            // Only the content is URL-encoded, using the one-argument URLEncoder.encode, which
            // relies on the platform's default charset; the ids are ints and go in as decimal
            // digits.
            String contents = apiClient.httpGet("http://app.example/v3/api/circle-article-comment?" + "article_id=" + mArticleId + "&" + "uuid=" + mShareConfig.getUuid() + "&" + "re_comment_id=" + parent_comment_id + "&" + "content=" + URLEncoder.encode(mCommentEditShow.getText().toString()));
            Message msg = handler.obtainMessage();
            msg.what = 1;
            msg.obj = contents;
            msg.sendToTarget();
        }
    }
    
    /**
     * Builds a fresh dialog on each call and stores it in shareDialog, which onClick cancels after
     * any option. The layout is set on the window after show(), because AlertDialog installs its
     * own content when first shown and would replace a layout set earlier. Every option routes its
     * clicks to this activity's onClick.
     */
    private void showShareDialog(){
        shareDialog = new AlertDialog.Builder(this).create();
        shareDialog.show();
        Window window = shareDialog.getWindow();
        window.setContentView(R.layout.share_dialog_layout);

        LinearLayout wxShareLayout = (LinearLayout)window.findViewById(R.id.wx_share);
        LinearLayout wxTimelineLayout = (LinearLayout)window.findViewById(R.id.wx_share_timeline);
        LinearLayout weiboLayout = (LinearLayout)window.findViewById(R.id.weibo_share);
        LinearLayout qzoneLayout = (LinearLayout)window.findViewById(R.id.qzone_share);
        LinearLayout qqLayout = (LinearLayout)window.findViewById(R.id.qq_share);
        LinearLayout moreLayout = (LinearLayout)window.findViewById(R.id.more_share);
        LinearLayout copyLinkLayout = (LinearLayout)window.findViewById(R.id.copy_article_link);

        wxShareLayout.setOnClickListener(this);
        wxTimelineLayout.setOnClickListener(this);
        weiboLayout.setOnClickListener(this);
        qzoneLayout.setOnClickListener(this);
        qqLayout.setOnClickListener(this);
        moreLayout.setOnClickListener(this);
        copyLinkLayout.setOnClickListener(this);
    }

    /**
     * Picks the share image in this order: trimmed title_image if it is non-blank, else the
     * trimmed first entry of imgSrcList, else an empty string. The choice is also stored in
     * WechatShareImage.
     */
    private String getwechatShareImage() {
        if (title_image != null && title_image.trim().length() > 0) {
            WechatShareImage = title_image.trim();
        }
        else {
            if (imgSrcList != null && imgSrcList.size() > 0){
                WechatShareImage = imgSrcList.get(0).trim();
            } else {
                WechatShareImage = "";
            }
        }
        return WechatShareImage;
    }

    /**
     * Unlike parseArticleId this uses getInt, so a missing or non-numeric commentCount also lands
     * in the catch and resets the count to 0.
     */
    private int getCommentCount() {
        try {
            mCommentCount = new JSONObject(mJsonArgs).getInt("commentCount");
        } catch (JSONException e) {
            e.printStackTrace();
            mCommentCount = 0;
        }
        return mCommentCount;
    }

    /**
     * Reports the outcome of a Qzone share with a toast; the response object and error details are
     * not inspected.
     */
    IUiListener qZoneShareListener = new IUiListener() {
        @Override
        public void onCancel() {
            mColorToast.showPrimaryToast(CirclePostActivity.this, mColorToast, "取消分享！", Toast.LENGTH_SHORT);
        }
        @Override
        public void onComplete(Object response) {
            mColorToast.showSuccessToast(CirclePostActivity.this, mColorToast, "分享成功！", Toast.LENGTH_SHORT);
        }

        @Override
        public void onError(UiError e) {
            mColorToast.showDangerToast(CirclePostActivity.this, mColorToast, "分享失败！", Toast.LENGTH_SHORT);

        }
    };

    /**
     * Gives the same toasts for QQ shares and is passed to shareToQQ in onClick.
     */
    IUiListener qqShareListener = new IUiListener() {
        @Override
        public void onCancel() {
            mColorToast.showPrimaryToast(CirclePostActivity.this, mColorToast, "取消分享！", Toast.LENGTH_SHORT);

        }
        @Override
        public void onComplete(Object response) {
            mColorToast.showSuccessToast(CirclePostActivity.this, mColorToast, "分享成功！", Toast.LENGTH_SHORT);
        }
        @Override
        public void onError(UiError e) {
            mColorToast.showDangerToast(CirclePostActivity.this, mColorToast, "分享失败！", Toast.LENGTH_SHORT);
        }
    };
    
    /**
     * Posted to the UI thread, so it can be called from any thread.
     */
    public void changeWebViewTitle(final String title){
        runOnUiThread(new Runnable() {
            @Override
            public void run() {
                mWebViewTitle.setText(title);
            }
        });
    }
    
    /**
     * Overrides the base activity's hook to copy its mTitle into the bar's title view.
     */
    @Override
    protected void refreshOperate() {
        changeWebViewTitle(mTitle);
    }
}
