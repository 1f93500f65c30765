/*
 * Shows one news article in a WebView together with like, dislike, favourite, comment and share
 * controls. onCreate reads the article id and URL from the Intent, builds the views, configures
 * the WebView and calls loadWebView, which copies a session cookie, loads the page and starts a
 * background fetch of the article's metadata. The background threads do not update views
 * themselves; they post Messages whose what code, 1 to 4, selects a branch in the main-thread
 * handler, which updates shared fields such as the states, counts, share texts and comment list.
 * onPageFinished sets isOpened and posts code 3 to reveal the content, and from then on link taps
 * open new activities instead of loading in place. Share-dialog entries, two JavaScript bridges,
 * file-chooser results and a left fling all work from the same fields.
 */
package com.lanneria.athit.ui.activity;

import android.annotation.SuppressLint;
import android.annotation.TargetApi;
import android.app.AlertDialog;
import android.content.ClipboardManager;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Bitmap;
import android.net.Uri;
import android.net.http.SslError;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.provider.Settings;
import android.view.GestureDetector;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.view.inputmethod.InputMethodManager;
import android.webkit.CookieManager;
import android.webkit.CookieSyncManager;
import android.webkit.JavascriptInterface;
import android.webkit.SslErrorHandler;
import android.webkit.ValueCallback;
import android.webkit.WebChromeClient;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.AdapterView;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.ScrollView;
import android.widget.TextView;
import android.widget.Toast;

import butterknife.ButterKnife;
import butterknife.InjectView;

import com.lanneria.athit.R;
import com.lanneria.athit.evtdroid.eventmanager.SingletonEventManager;
import com.lanneria.athit.lib.SwipeLayoutLib.SwipeBackLayout;
import com.lanneria.athit.lib.SwipeLayoutLib.app.SwipeBackActivity;
import com.lanneria.athit.model.account.UserSession;
import com.lanneria.athit.model.AppPreferences;
import com.lanneria.athit.model.entity.ArticleInfo;
import com.lanneria.athit.ui.adapter.CommentListAdapter;
import com.lanneria.athit.ui.nativeApplication.IM.UserProfileActivity;
import com.lanneria.athit.ui.widget.ColorToast;
import com.lanneria.athit.ui.widget.CommentsListView;
import com.lanneria.athit.ui.widget.IconFontTextView;
import com.lanneria.athit.ui.widget.KeyboardLayout;
import com.lanneria.athit.ui.widget.LoadingDialog;
import com.lanneria.athit.util.ApiClient;
import com.lanneria.athit.util.CommonUtils;
import com.lanneria.athit.util.HtmlParser;
import com.lanneria.athit.util.NetworkStateChecker;
import com.lanneria.athit.util.RegexUtil;
import com.lanneria.athit.util.ShareHelper;
import com.lanneria.athit.util.StatusBarHelper;
import com.lanneria.athit.util.UriPathUtil;
import com.lanneria.athit.util.logger.LoggerFacade;
import com.lsjwzh.widget.materialloadingprogressbar.CircleProgressBar;
import com.sina.weibo.sdk.api.share.BaseResponse;
import com.sina.weibo.sdk.api.share.IWeiboHandler;
import com.tencent.stat.StatService;
import com.tencent.tauth.IUiListener;
import com.tencent.tauth.Tencent;
import com.tencent.tauth.UiError;

import java.io.File;
import java.lang.reflect.Field;
import java.net.URLEncoder;
import java.util.ArrayList;
import java.util.Collections;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * <p/>新闻详情
 * <br/>
 */

public class NewsWebViewActivity extends SwipeBackActivity implements View.OnClickListener, IWeiboHandler.Response {

    /**
     * Injected fields have no private modifier because the generated injector in the same package
     * assigns them directly; they stay null until ButterKnife.inject runs in onCreate.
     */
    @InjectView(R.id.webView_layout)
    RelativeLayout webView_layout;
    @InjectView(R.id.comment_list_num)
    TextView comments_count_view;
    @InjectView(R.id.column)
    TextView column_view;

    /**
     * Created in code in initView and placed inside the inflated content layout; onDestroy removes
     * and destroys it.
     */
    private WebView webView_content;
    private RelativeLayout webView_like_layout;
    private RelativeLayout webView_dislike_layout;
    private TextView like_count_view;
    private TextView dislike_count_view;
    /**
     * Counts shown in the like, dislike and comment labels. The code-1 message seeds them, and the
     * code-2 branch increments them locally before the report to the server is sent.
     */
    private int like_count;
    private int dislike_count;
    private int comments_count;
    private LinearLayout like_dislike_layout;
    /**
     * Scrolls the WebView together with the like bar and the inline comments below it; the code-3
     * branch scrolls it back to the top when the content is revealed.
     */
    private ScrollView web_scrollview;

    private IconFontTextView like_img;
    private IconFontTextView dislike_img;

    /**
     * One animation shared by the favourite, share, like and dislike taps, loaded once in
     * initView.
     */
    private Animation animation;

    private WebSettings webSettings;

    /**
     * Shown in initView and dismissed by the code-3 message or by the 5001 error branch of the
     * code-1 message.
     */
    private LoadingDialog loadingDialog;

    private ColorToast toast;

    private LayoutInflater inflater;
    private LinearLayout webview_container;

    /**
     * Last tapped interaction kind, one of like, dislike or favor. onClick sets it just before
     * creating a StateUpdateThread, which copies it, and the code-2 branch sets it again from the
     * message.
     */
    private String type;
    /**
     * 1 to add an interaction and 0 to remove a favourite; InteractThread copies it together with
     * type when the thread object is created.
     */
    private int actions;

    /**
     * Per-user flags from the server, 1 when set and 0 otherwise. The code-2 branch flips them
     * with Math.abs(state - 1), so 0 becomes 1 and 1 becomes 0.
     */
    private int like_state;
    private int dislike_state;
    private int favor_state;

    //个性化屏蔽Html标签，提取文本内容以及获取图片地址
    private HtmlParser html2Text = new HtmlParser();
    /**
     * Normalised plain text of the HTML given to htmlHandler.showHtml.
     */
    private String img_count;
    /**
     * Article image URLs in server order. The first entry is the fallback share picture, and the
     * whole list goes to the QQ and Qzone share calls; showHtml replaces the list object outright.
     */
    private ArrayList<String> imgSrcList = new ArrayList<>();

    private CommonUtils baseTool;
    /**
     * URL loaded into the WebView. It stays null when the Intent has an article_source other than
     * from_webview, or from_webview without an id; loadWebView then skips the page but still
     * fetches metadata.
     */
    private String pageUrl;
    private String article_id;
    /**
     * Starts from the Intent and is overwritten by the name of the first subscribe entry in the
     * metadata; it is used as the article source when the comment list is opened.
     */
    private String article_column;
    @InjectView(R.id.comment_progress)
    CircleProgressBar comment_progress;

    @InjectView(R.id.comment_list_layout)
    RelativeLayout comment_list_layout;
    @InjectView(R.id.interact_layout)
    RelativeLayout interact_layout;

    /**
     * 1 enables the comment list, the inline editor and the fling gesture. The metadata overwrites
     * it, and any other value disables the compact comment editor.
     */
    int allow_comment = 1;

    /**
     * Starts from the Intent and is replaced by the date part of publish_time once the metadata
     * arrives.
     */
    private String article_date;

    /**
     * Written by isNetworkAvilable and read by loadWebView right after that call.
     */
    private boolean networkState;

    //判定WebView是否加载完毕
    boolean isOpened = false;

    /**
     * Spacer below the inline comments; hidden in initView and shown only when the metadata
     * carries at least one comment.
     */
    private LinearLayout bottom_spacing;

    private static final int REQ_CAMERA = 2;

    //存放评论列表
    private CommentListAdapter commentListAdapter;
    private com.lanneria.athit.ui.widget.CommentsListView commentListView;
    private RelativeLayout comments_top;
    /**
     * Backing list shared with commentListAdapter. The code-1 branch clears and refills this same
     * object, so the adapter never needs a new list, only notifyDataSetChanged.
     */
    private ArrayList<ArticleInfo> commentList = new ArrayList<>();

    /**
     * Created anew by each showShareDialog; the share entries in onClick cancel it after starting
     * their share.
     */
    AlertDialog shareDialog;

    /**
     * The gesture detector sees touches only through touchListener, which is attached to the
     * WebView.
     */
    private FlingListener flingListener;
    private GestureDetector gestureDetector;

    /**
     * Share texts filled from the metadata. They stay null until the code-1 message arrives, and
     * the share entries and the comment-list launch read them as they are at that moment.
     */
    private String share_url;
    private String description;
    private String page_title;

    //分享图片优先标题图片
    private String title_image;

    //用于发送评论内容
    @InjectView(R.id.comment_edit)
    EditText comment_edit;
    @InjectView(R.id.comment_edit_show)
    EditText comment_edit_show;
    @InjectView(R.id.comment_edit_show_layout)
    RelativeLayout comment_edit_show_layout;
    @InjectView(R.id.comment_edit_send)
    TextView comment_edit_send;

    /**
     * Id of the last tapped comment in the inline list, set by the item click listener in
     * initView.
     */
    private int comment_id;

    //用于软键盘收起
    InputMethodManager inputMethodManager;
    @InjectView(R.id.webView_favor)
    IconFontTextView favor_img;
    @InjectView(R.id.webView_share)
    IconFontTextView share_img;
    @InjectView(R.id.webView_back)
    IconFontTextView back_icon;
    /**
     * Scene name passed to the WeChat share helper; the two WeChat entries set it just before
     * sharing.
     */
    private String share_type;

    //用于加载图片优先级处理
    private AppPreferences sharedConfig;

    private SwipeBackLayout swipeBackLayout;

    private KeyboardLayout keyboardLayout;


    //存放Handler传递过来的消息
    @SuppressLint("HandlerLeak")
    private Handler handler = new Handler() {

        // Runs on the main thread because the Handler is created with the activity there. Each
        // what code has one source: 1 is article metadata from ArticleLoadThread, 2 an interaction
        // kind from StateUpdateThread, 3 page-finished from the WebViewClient and 4 the comment
        // post result from CommentPostThread.
        @SuppressWarnings("deprecation")
        @Override
        public void handleMessage(final Message msg) {
            switch (msg.what) {
                case 1:
                    try {
                        // The message body is JSON text. A non-blank url field marks a real
                        // article; otherwise the object is treated as an error payload. A null
                        // body makes toString throw, and the catch below turns that into the
                        // generic error toast.
                        JSONObject mObject = new JSONObject(msg.obj.toString());
                        if (mObject.optString("url").trim().length() > 0) {
                            // getString and getInt throw when a key is missing, which abandons the
                            // rest of this update midway and shows the error toast; the opt calls
                            // fall back to an empty string or 0 instead.
                            page_title = mObject.getString("title");
                            description = mObject.getString("description");
                            share_url = mObject.getString("share_url");
                            title_image = mObject.optString("title_image", "");

                            //判定是否允许评论
                            allow_comment = mObject.getInt("allow_comment");

                            String date_time = mObject.getString("publish_time");
                            // For a value written as date, T, time, index 0 is the part before the
                            // first T; a value with no T is kept whole.
                            String[] date_string = date_time.split("T");
                            article_date = date_string[0];

                            //获取发布号相关的信息
                            if (mObject.optJSONArray("subscribe") != null && mObject.optJSONArray("subscribe").optJSONObject(0) != null) {
                                // Only the first subscribe entry is used. optString returns an
                                // empty string rather than null for a missing name, so the label
                                // can end up empty.
                                article_column = mObject.optJSONArray("subscribe").optJSONObject(0).optString("subscribe_name");
                                if (article_column != null) {
                                    column_view.setText(article_column);
                                }
                            }

                            //如果允许评论,则显示评论列表
                            if (allow_comment == 1) {
                                comment_list_layout.setVisibility(View.VISIBLE);
                                interact_layout.setVisibility(View.VISIBLE);
                            } else {
                                //隐藏一开始的xx条回复
                                comment_list_layout.setVisibility(View.GONE);
                                // The interaction bar stays visible in both cases, so like,
                                // dislike, favourite and share still work when comments are off;
                                // only the comment editor is disabled and relabelled.
                                interact_layout.setVisibility(View.VISIBLE);
                                comment_edit.setEnabled(false);
                                comment_edit.setHint("该文章不支持评论");
                            }

                            //获取文章图片列表
                            JSONArray array = mObject.getJSONArray("images");
                            // Each img_url is inserted at its own index, so the server's order
                            // ends up at the front of imgSrcList.
                            if (array.length() > 0) {
                                for (int i = 0; i < array.length(); i++) {
                                    imgSrcList.add(i, array.getJSONObject(i).getString("img_url"));
                                }
                            }

                            // These three flags are read with getInt, so a reply without them
                            // fails here, after the labels above have already been set.
                            like_state = mObject.getInt("like");
                            dislike_state = mObject.getInt("dislike");
                            favor_state = mObject.getInt("favor");

                            // Counts default to 0 when absent, so the labels show 0 rather than
                            // failing.
                            like_count = mObject.optInt("like_count");
                            dislike_count = mObject.optInt("dislike_count");
                            comments_count = mObject.optInt("comments_count");

                            // Appending an empty string turns the int into label text, e.g. 12
                            // becomes "12".
                            comments_count_view.setText(comments_count + "");
                            like_count_view.setText(like_count + "");
                            dislike_count_view.setText(dislike_count + "");


                            // The icon colour is the only visual record of the state: red or blue
                            // when set, grey otherwise. The code-2 branch repaints it the same
                            // way.
                            if (like_state == 1) {
                                like_img.setTextColor(getResources().getColor(R.color.like_red));
                            } else {
                                like_img.setTextColor(getResources().getColor(R.color.like_grey));
                            }

                            if (dislike_state == 1) {
                                dislike_img.setTextColor(getResources().getColor(R.color.dislike_blue));
                            } else {
                                dislike_img
                                        .setTextColor(getResources().getColor(R.color.dislike_grey));
                            }

                            if (favor_state == 1) {
                                favor_img.setTextColor(getResources().getColor(R.color.like_red));
                            } else {
                                favor_img.setTextColor(getResources().getColor(R.color.like_grey));
                            }

                            //获取文章评论
                            JSONArray comment_array = mObject.getJSONArray("comments");
                            // An empty comments array leaves the header hidden and the previous
                            // list contents untouched.
                            if (comment_array.length() != 0) {

                                // Reveals the comments header and bottom spacer that initView
                                // hides.
                                if (comment_array.length() >= 1) {
                                    comments_top.setVisibility(View.VISIBLE);
                                    bottom_spacing.setVisibility(View.VISIBLE);
                                }

                                // Cleared before refilling so that a repeated metadata message
                                // does not stack duplicate comments.
                                commentList.clear();
                                for (int i = 0; i < comment_array.length(); i++) {

                                    ArticleInfo commentInfo = new ArticleInfo();
                                    // id, avatar, content, create_time, like, like_count and user
                                    // are required and throw when missing, while is_certificated
                                    // and color default to 0 and an empty string.
                                    commentInfo.setCommentId(comment_array.getJSONObject(i).getInt("id"));
                                    commentInfo.setAvatarUrl(comment_array.getJSONObject(i).getString("avatar"));
                                    commentInfo.setText(comment_array.getJSONObject(i)
                                            .getString("content"));
                                    commentInfo.setCommentTime(comment_array.getJSONObject(i)
                                            .getString("create_time"));
                                    commentInfo.setLiked(comment_array.getJSONObject(i)
                                            .getInt("like"));
                                    commentInfo.setLikeCount(comment_array.getJSONObject(i)
                                            .getInt("like_count"));
                                    commentInfo.setUserName(comment_array.getJSONObject(i)
                                            .getString("user"));
                                    commentInfo.setCertificated(comment_array.getJSONObject(i).optInt("is_certificated"));
                                    commentInfo.setNameColor(comment_array.getJSONObject(i).optString("color"));
                                    commentList.add(commentInfo);
                                }

                                // Tells the adapter that the shared list changed so the inline
                                // list redraws.
                                commentListAdapter.notifyDataSetChanged();
                            }
                        } else {
                            // 5001 is the only error code handled: it shows the server's message
                            // and dismisses the loading dialog. Other error payloads leave the
                            // dialog for the page-finished message to dismiss.
                            if (mObject.optInt("JsonError") == 5001) {
                                toast.showDangerToast(NewsWebViewActivity.this, toast, mObject.optString("message"), Toast.LENGTH_SHORT);
                                loadingDialog.cancelDialog();
                            }
                        }
                    } catch (Exception e) {
                        e.printStackTrace();
                        toast.showDangerToast(NewsWebViewActivity.this, toast, "数据请求错误", Toast.LENGTH_SHORT);
                    }
                    break;
                // Applies a like, dislike or favourite tap locally and then reports it. Like and
                // dislike exclude each other and can only be added here, while favourite toggles.
                case 2:
                    try {
                        type = (String) msg.obj;
                        switch (type) {
                            case "like":
                                // A like is refused while the article is disliked. With like_state
                                // 0, Math.abs(0 - 1) is 1, so the tap sets the state to 1,
                                // increments the count and reports actions 1. With like_state 1
                                // the result is 0, and only the already-liked toast is shown.
                                if (dislike_state == 0) {
                                    if (Math.abs(like_state - 1) == 1) {
                                        like_img.setTextColor(getResources().getColor(
                                                R.color.like_red));
                                        like_state = Math.abs(like_state - 1);
                                        actions = 1;
                                        like_count++;
                                        like_count_view.setText(like_count + "");
                                        // InteractThread copies type and actions when it is
                                        // constructed here on the main thread, so a later tap
                                        // cannot change what this report sends.
                                        new Thread(new InteractThread()).start();

                                    } else {
                                        //防止用户重复点赞
                                        toast.showPrimaryToast(NewsWebViewActivity.this, toast, "亲，你已经赞过了", Toast.LENGTH_SHORT);
                                    }
                                } else {
                                    toast.showPrimaryToast(NewsWebViewActivity.this, toast, "亲，踩过就不能赞咯", Toast.LENGTH_SHORT);
                                }
                                break;
                            case "dislike":
                                // Mirror of the like case: refused while liked, added once from 0
                                // to 1 with the count incremented, and reported with actions 1.
                                if (like_state == 0) {
                                    if (Math.abs(dislike_state - 1) == 1) {
                                        dislike_img.setTextColor(getResources().getColor(
                                                R.color.dislike_blue));
                                        dislike_state = Math.abs(dislike_state - 1);
                                        actions = 1;
                                        dislike_count++;
                                        dislike_count_view.setText(dislike_count + "");

                                        new Thread(new InteractThread()).start();
                                    } else {
                                        toast.showPrimaryToast(NewsWebViewActivity.this, toast, "亲，你已经踩过了", Toast.LENGTH_SHORT);
                                    }
                                } else {
                                    toast.showPrimaryToast(NewsWebViewActivity.this, toast, "亲，赞过就不能踩咯", Toast.LENGTH_SHORT);
                                }
                                break;
                            case "favor":
                                // From 0 the star turns red, becomes 1 and reports actions 1; from
                                // 1 it turns grey, becomes 0 and reports actions 0. Unlike like
                                // and dislike, the report runs in both cases.
                                if (Math.abs(favor_state - 1) == 1) {
                                    favor_img.setTextColor(getResources().getColor(
                                            R.color.like_red));
                                    favor_state = Math.abs(favor_state - 1);
                                    actions = 1;
                                    toast.showSuccessToast(NewsWebViewActivity.this, toast, "收藏成功", Toast.LENGTH_SHORT);
                                    StatService.trackCustomEvent(NewsWebViewActivity.this, "Click_Like_InWebview",
                                            "点击了收藏");
                                } else {
                                    favor_img.setTextColor(getResources().getColor(
                                            R.color.like_grey));
                                    favor_state = Math.abs(favor_state - 1);
                                    actions = 0;
                                    toast.showSuccessToast(NewsWebViewActivity.this, toast, "取消收藏成功", Toast.LENGTH_SHORT);
                                }

                                new Thread(new InteractThread()).start();
                                break;
                        }
                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                    break;
                // Page finished: dismisses the loading dialog and reveals the content and controls
                // hidden in initView, scrolling to the top so the article head shows first.
                case 3:
                    loadingDialog.cancelDialog();

                    webView_layout.setVisibility(View.VISIBLE);
                    web_scrollview.scrollTo(0, 0);
                    commentListView.setVisibility(View.VISIBLE);
                    like_dislike_layout.setVisibility(View.VISIBLE);
                    break;
                case 4:
                    //处理评论返回的结果
                    try {
                        // success is compared as text, so the reply must hold 1 there; org.json
                        // getString also turns a numeric 1 into "1".
                        JSONObject commentResult = new JSONObject(msg.obj.toString());
                        if (commentResult.getString("success").equals("1")) {
                            // On success the spinner is swapped back for the send button, the text
                            // is cleared and the keyboard is hidden. The editor overlay is then
                            // hidden, and clearing its focus brings the interaction bar back
                            // through the focus listener.
                            comment_progress.setVisibility(View.GONE);
                            comment_edit_send.setVisibility(View.VISIBLE);
                            comment_edit_show.getText().clear();

                            hideSoftInput();

                            comment_edit_show_layout.setVisibility(View.INVISIBLE);
                            toast.showSuccessToast(NewsWebViewActivity.this, toast, "评论成功", Toast.LENGTH_SHORT);
                        } else {
                            // On a rejected post the editor stays open with the text kept for a
                            // retry, and the compact bar underneath stays hidden; the server's
                            // message is shown.
                            comment_progress.setVisibility(View.GONE);
                            comment_edit_send.setVisibility(View.VISIBLE);
                            comment_edit_show_layout.setVisibility(View.VISIBLE);
                            interact_layout.setVisibility(View.GONE);

                            toast.showDangerToast(NewsWebViewActivity.this, toast, commentResult.getString("message"), Toast.LENGTH_SHORT);
                        }
                    } catch (JSONException e) {
                        // Unparseable JSON, or a reply without success or message, restores the
                        // send button and shows a failure toast.
                        e.printStackTrace();
                        comment_progress.setVisibility(View.GONE);
                        comment_edit_send.setVisibility(View.VISIBLE);
                        toast.showDangerToast(NewsWebViewActivity.this, toast, "评论失败", Toast.LENGTH_SHORT);
                    } catch (Exception e) {
                        e.printStackTrace();
                    }

                    break;
            }
        }
    };


    /**
     * Plain Handler that carries a showHtml method marked as a JavaScript interface. showHtml
     * stores normalised plain text from the given HTML in img_count and replaces imgSrcList with
     * the image sources that HtmlParser extracts.
     */
    Handler htmlHandler = new Handler() {
        @JavascriptInterface
        public void showHtml(String html) {
            img_count = html2Text.toPlainText(html);
            img_count = html2Text.normalizeText(img_count);

            imgSrcList = new ArrayList<>();
            imgSrcList = (ArrayList<String>) html2Text.extractImageSrcs(html);
        }
    };


    //存放用于分享到QQ空间的listener
    IUiListener qZoneShareListener = new IUiListener() {
        // Reports the outcome of the Qzone share started from onClick with a toast; no state
        // changes.
        @Override
        public void onComplete(Object o) {
            toast.showSuccessToast(NewsWebViewActivity.this, toast, "分享成功！", Toast.LENGTH_SHORT);
        }

        @Override
        public void onError(UiError uiError) {
            toast.showDangerToast(NewsWebViewActivity.this, toast, "分享失败！", Toast.LENGTH_SHORT);
        }

        @Override
        public void onCancel() {
            toast.showPrimaryToast(NewsWebViewActivity.this, toast, "取消分享！", Toast.LENGTH_SHORT);
        }
    };

    //存放用于分享到QQ好友的listener
    IUiListener qqShareListener = new IUiListener() {
        // Reports the outcome of the QQ friend share started from onClick with a toast.
        @Override
        public void onComplete(Object o) {
            toast.showSuccessToast(NewsWebViewActivity.this, toast, "分享成功！", Toast.LENGTH_SHORT);
        }

        @Override
        public void onError(UiError uiError) {
            toast.showDangerToast(NewsWebViewActivity.this, toast, "分享失败！", Toast.LENGTH_SHORT);
        }

        @Override
        public void onCancel() {
            toast.showPrimaryToast(NewsWebViewActivity.this, toast, "取消分享！", Toast.LENGTH_SHORT);
        }
    };


    /**
     * Order matters: toast, preferences and the share helper come first because later steps and
     * callbacks use them. ButterKnife.inject must follow setContentView so the injected fields
     * exist before initView, initWebViewSettings reads sharedConfig, and loadWebView needs both
     * the WebView and pageUrl.
     */
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        toast = new ColorToast(this);
        sharedConfig = new AppPreferences(this);
        shareMessage = new ShareHelper();

        Intent intent = getIntent();
        article_id = intent.getStringExtra("article_id");
        article_column = intent.getStringExtra("article_column");
        String article_source = intent.getStringExtra("article_source");
        // With no article_source the Intent's article_url is used as given. With from_webview,
        // which this activity sets when it opens itself for an in-article link, the URL is rebuilt
        // from article_id on the app's own host.
        if (article_source == null) {
            pageUrl = intent.getStringExtra("article_url");
        } else {
            if (article_source != null && article_source.equals("from_webview")) {
                if (article_id != null) {
                    pageUrl = "http://app.campusnews.example/articles/article/" + article_id;
                }
            }
        }

        LoggerFacade.info("load page url -> " + pageUrl);

        //获取 文章发布期号
        article_date = intent.getStringExtra("article_date");

        View view = LayoutInflater.from(this).inflate(R.layout.news_webview_layout, null);
        setContentView(view);

        // The translucent status flag exists only from API 19; StatusBarHelper then tints the area
        // behind the status bar with the drawable.
        if (Build.VERSION.SDK_INT >= 19) {
            setTranslucentStatus(true);
        }

        StatusBarHelper statusBarHelper = new StatusBarHelper(this);
        statusBarHelper.setStatusBarTintEnabled(true);
        statusBarHelper
                .setStatusBarTintDrawable(getResources().getDrawable(R.drawable.status_background));

        // Fills every @InjectView field from the content just set; initView dereferences several
        // of them right away.
        ButterKnife.inject(this);

        keyboardLayout = (KeyboardLayout) findViewById(R.id.keyboardlayout);

        // Creates the QQ SDK instance and keeps it in the static mTencent field.
        mTencent = Tencent.createInstance("YOUR_QQ_APP_ID", this);

        initView();
        initWebViewSettings();
        loadWebView();

        // Fetched after loadWebView; hideSoftInput checks it for null before use.
        inputMethodManager = (InputMethodManager) getSystemService(INPUT_METHOD_SERVICE);

    }


    /**
     * Builds the scrolling article view by inflating a content layout, placing a WebView created
     * in code inside its container and adding the whole tree to the injected webView_layout. All
     * of it starts hidden behind the loading dialog until the page-finished message. It also wires
     * the click, focus, item, gesture and keyboard listeners.
     */
    @SuppressWarnings("deprecation")
    @SuppressLint("InflateParams")
    private void initView() {
        //开启滑动返回功能
        swipeBackLayout = getSwipeBackLayout();
        swipeBackLayout.setEdgeTrackingEnabled(1);

        baseTool = new CommonUtils();
        inflater = LayoutInflater.from(this);

        View webContentView = inflater.inflate(R.layout.news_webview_content_layout, null);

        webview_container = (LinearLayout) webContentView.findViewById(R.id.webView_layout);

        // Sized to fill its container; onDestroy removes this WebView from the layout and destroys
        // it.
        webView_content = new WebView(this);
        webView_content.setLayoutParams(new LinearLayout.LayoutParams(
                LinearLayout.LayoutParams.MATCH_PARENT, LinearLayout.LayoutParams.MATCH_PARENT));
        webview_container.addView(webView_content);


        //控件绑定
        like_dislike_layout = (LinearLayout) webContentView.findViewById(R.id.like_dislike);

        webView_like_layout = (RelativeLayout) webContentView
                .findViewById(R.id.webView_like_layout);
        webView_dislike_layout = (RelativeLayout) webContentView
                .findViewById(R.id.webView_dislike_layout);
        like_count_view = (TextView) webContentView.findViewById(R.id.webView_like_num);
        dislike_count_view = (TextView) webContentView.findViewById(R.id.webView_dislike_num);

        like_img = (IconFontTextView) webContentView.findViewById(R.id.webView_like);
        dislike_img = (IconFontTextView) webContentView.findViewById(R.id.webView_dislike);

        comments_top = (RelativeLayout) webContentView.findViewById(R.id.comment_top);
        bottom_spacing = (LinearLayout) webContentView.findViewById(R.id.bottom_spacing);

        commentListView = (com.lanneria.athit.ui.widget.CommentsListView) webContentView
                .findViewById(R.id.comment_content_list);
        web_scrollview = (ScrollView) webContentView.findViewById(R.id.web_scrollview);

        // The inflated tree becomes the only content of webView_layout, which is why onDestroy can
        // clear that layout with removeAllViews.
        webView_layout.addView(webContentView);

        animation = AnimationUtils.loadAnimation(this, R.anim.like_dislike_animation);

        loadingDialog = new LoadingDialog(this);
        // The dialog and the hidden views below stay that way until the code-3 message arrives.
        loadingDialog.showDialog();

        webView_layout.setVisibility(View.INVISIBLE);

        commentListView.setVisibility(View.INVISIBLE);
        like_dislike_layout.setVisibility(View.INVISIBLE);
        comments_top.setVisibility(View.GONE);
        bottom_spacing.setVisibility(View.GONE);

        //点击事件绑定
        webView_like_layout.setOnClickListener(this);
        webView_dislike_layout.setOnClickListener(this);
        favor_img.setOnClickListener(this);
        back_icon.setOnClickListener(this);
        share_img.setOnClickListener(this);
        comment_list_layout.setOnClickListener(this);
        comment_edit.setOnClickListener(this);

        // When the full comment editor loses focus, its overlay is hidden and made non-clickable
        // and the compact interaction bar comes back. hideSoftInput reaches this path after a
        // successful post by clearing the focus.
        comment_edit_show.setOnFocusChangeListener(new View.OnFocusChangeListener() {
            @Override
            public void onFocusChange(View v, boolean hasFocus) {
                if (hasFocus == false) {
                    comment_edit_show_layout.setVisibility(View.INVISIBLE);
                    comment_edit_show_layout.setClickable(false);

                    interact_layout.setVisibility(View.VISIBLE);
                }
            }
        });

        comment_edit_send.setOnClickListener(this);

        commentListView = (com.lanneria.athit.ui.widget.CommentsListView) webContentView
                .findViewById(R.id.comment_content_list);
        // The adapter holds the same commentList object that the code-1 branch refills.
        commentListAdapter = new CommentListAdapter(commentList, NewsWebViewActivity.this);
        commentListView.setAdapter(commentListAdapter);

        commentListView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                // position indexes commentList directly, which matches the adapter's order because
                // both share one list.
                comment_id = commentList.get(position).getCommentId();
            }
        });

        // 初始化手势识别类
        flingListener = new FlingListener();
        // The detector reaches onFling only through touchListener, which forwards WebView touches
        // to it.
        gestureDetector = new GestureDetector(flingListener);

        // 监听WebView触摸事件以识别滑动
        webView_content.setOnTouchListener(touchListener);

        //监听软键盘状态
        keyboardLayout.setOnkbdStateListener(new KeyboardLayout.onKybdsChangeListener() {
            @Override
            public void onKeyBoardStateChange(int state) {
                // -2 is the only state handled; it restores the compact bar and hides the editor
                // overlay, and other states leave the views as they are.
                switch (state) {
                    case -2: //软键盘收起
                        comment_edit_show_layout.setVisibility(View.GONE);
                        interact_layout.setVisibility(View.VISIBLE);
                        interact_layout.setClickable(true);
                        break;
                }
            }
        });

    }

    /**
     * Configures the WebView before its first load: no cache, a user agent carrying the app
     * version, JavaScript, DOM storage and database on, image loading chosen from preferences,
     * plus the two clients and the two JavaScript bridges.
     */
    @SuppressLint({"AddJavascriptInterface", "SetJavaScriptEnabled"})
    private void initWebViewSettings() {

        webSettings = webView_content.getSettings();

        // LOAD_NO_CACHE makes every open fetch the page from the network instead of the WebView
        // cache.
        webSettings.setCacheMode(WebSettings.LOAD_NO_CACHE);

        String ua = webSettings.getUserAgentString();
        // Appends a space, athit/ and the app version to the system agent string, so every request
        // from this WebView carries the version.
        ua = ua + " athit/" + UserSession.getInstance().getAppVersion();
        webSettings.setUserAgentString(ua);
        //允许JavaScript弹出新窗口
        webSettings.setJavaScriptCanOpenWindowsAutomatically(true);
        // 不显示内置缩放控件
        webSettings.setBuiltInZoomControls(false);
        //大视图模式
        webSettings.setLoadWithOverviewMode(true);

        webSettings.setSupportZoom(true);
        //开启定位
        webSettings.setGeolocationEnabled(true);

        //图片加载优先级
        if (sharedConfig.getStringOrDefault("pic_mode", "auto").equals("never")) {
            // pic_mode never blocks network images and always allows them. auto, the default when
            // unset, blocks them only when the stored network_state is mobile, which is also its
            // default. Any other pic_mode leaves the WebView defaults.
            webSettings.setLoadsImagesAutomatically(false);
            webSettings.setBlockNetworkImage(true);
        } else if (sharedConfig.getStringOrDefault("pic_mode", "auto").equals("always")) {
            webSettings.setLoadsImagesAutomatically(true);
            webSettings.setBlockNetworkImage(false);
        } else if (sharedConfig.getStringOrDefault("pic_mode", "auto").equals("auto")) {
            if (sharedConfig.getStringOrDefault("network_state", "mobile").equals("mobile")) {
                webSettings.setLoadsImagesAutomatically(false);
                webSettings.setBlockNetworkImage(true);
            } else {
                webSettings.setLoadsImagesAutomatically(true);
                webSettings.setBlockNetworkImage(false);
            }
        }

        webSettings.setDomStorageEnabled(true);
        webSettings.setDatabaseEnabled(true);
        webSettings.setJavaScriptEnabled(true);
        webSettings.setAllowFileAccess(true);

        webView_content.setWebChromeClient(webChromeClient);
        webView_content.setWebViewClient(webViewClient);

        // Page JavaScript calls listener.getProfile and imagelistener.openImage. Only methods
        // marked @JavascriptInterface are reachable, and the WebView runs them on its own
        // background thread, not the main thread.
        webView_content.addJavascriptInterface(new ProfileBridge(), "listener");
        webView_content.addJavascriptInterface(new ImageBridge(this), "imagelistener");
    }

    //图片上传所需
    private ValueCallback<Uri> mUploadMessage;
    /**
     * Pending chooser callbacks: the single-Uri one from the openFileChooser overloads and the
     * array one from onShowFileChooser. Each must be answered with onReceiveValue and then nulled,
     * or the page's file input keeps waiting.
     */
    private ValueCallback<Uri[]> mFilePathCallback;

    /**
     * The request codes select the branch in onActivityResult that answers the matching callback.
     */
    private static final int FILECHOOSER_RESULTCODE = 1;
    // 选择文件上传图片
    private static final int INPUT_FILE_REQUEST_CODE = 3;

    /**
     * Last Uri delivered to mUploadMessage; it is sent again when a later result comes back OK
     * with no Intent.
     */
    private Uri image_path;

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent intent) {

        // Single-Uri chooser: nothing to do when no callback is waiting. A null Intent sends
        // image_path when the result is OK and image_path is set, and null otherwise; a returned
        // Intent has its content Uri resolved to a file.
        if (requestCode == FILECHOOSER_RESULTCODE) {
            if (null == mUploadMessage) {
                return;
            }
            if (intent == null) {
                if (image_path == null || resultCode != RESULT_OK) {
                    mUploadMessage.onReceiveValue(null);
                    mUploadMessage = null;
                } else {
                    mUploadMessage.onReceiveValue(image_path);
                    mUploadMessage = null;
                }
            } else {
                try {
                    // UriPathUtil turns the content Uri into a path. Any failure there, including
                    // a null data Uri, answers the callback with null and shows a read-failure
                    // toast, so the page is not left waiting.
                    File cropFile = new File(UriPathUtil.getPath(this, (intent.getData())));
                    Uri croppedFileUri = null;
                    if (intent != null && resultCode == RESULT_OK) {
                        croppedFileUri = Uri.fromFile(cropFile);//获取图片路径
                    }
                    image_path = croppedFileUri;
                    mUploadMessage.onReceiveValue(croppedFileUri);
                    mUploadMessage = null;

                } catch (Exception e) {
                    e.printStackTrace();
                    mUploadMessage.onReceiveValue(null);
                    mUploadMessage = null;
                    toast.showDangerToast(NewsWebViewActivity.this, toast, "文件读取失败", Toast.LENGTH_SHORT);
                }

            }

        } else if (requestCode == INPUT_FILE_REQUEST_CODE) {
            // Array chooser: results stays null unless the result is OK and carries a data string,
            // so a cancelled pick still calls back, with null.
            Uri[] results = null;

            // Check that the response is a good one
            if (resultCode == RESULT_OK) {
                if (intent == null) {
                    mFilePathCallback.onReceiveValue(null);
                    mFilePathCallback = null;
                    return;
                }
                String dataString = intent.getDataString();
                if (dataString != null) {
                    results = new Uri[]{Uri.parse(dataString)};
                }
            }
            if (results != null) {
                LoggerFacade.info("Receive file chooser URL: " + results[0].toString());
            }
            mFilePathCallback.onReceiveValue(results);
            mFilePathCallback = null;
        }
    }


    /**
     * The openFileChooser overloads are not overrides; older WebViews look them up by name. From
     * API 21 onShowFileChooser is used instead, and each path starts a content picker with its own
     * request code.
     */
    WebChromeClient webChromeClient = new WebChromeClient() {

        public void openFileChooser(ValueCallback<Uri> uploadMsg) {
            mUploadMessage = uploadMsg;
            Intent i = new Intent(Intent.ACTION_GET_CONTENT);
            i.addCategory(Intent.CATEGORY_OPENABLE);
            i.setType("image/*");
            startActivityForResult(Intent.createChooser(i, "File Chooser"), FILECHOOSER_RESULTCODE);
        }

        // 已有未完成的选择时忽略
        public void openFileChooser(ValueCallback<Uri> uploadMsg, String acceptType) {
            if (mUploadMessage != null) return;
            mUploadMessage = uploadMsg;
            Intent i = new Intent(Intent.ACTION_GET_CONTENT);
            i.addCategory(Intent.CATEGORY_OPENABLE);
            // This overload accepts any file type; the other two restrict the picker to images.
            i.setType("*/*");
            startActivityForResult(
                    Intent.createChooser(i, "File Browser"),
                    FILECHOOSER_RESULTCODE);
        }

        // Unlike the two-argument overload, this one replaces any waiting callback without
        // answering it.
        public void openFileChooser(ValueCallback<Uri> uploadMsg, String acceptType, String capture) {
            mUploadMessage = uploadMsg;
            Intent i = new Intent(Intent.ACTION_GET_CONTENT);
            i.addCategory(Intent.CATEGORY_OPENABLE);
            i.setType("image/*");
            startActivityForResult(
                    Intent.createChooser(i, "File Chooser"),
                    FILECHOOSER_RESULTCODE);
        }

        @TargetApi(Build.VERSION_CODES.LOLLIPOP)
        @Override
        public boolean onShowFileChooser(WebView webView, ValueCallback<Uri[]> filePathCallback, FileChooserParams fileChooserParams) {
            // A callback still waiting is answered with null before it is replaced, which closes
            // the earlier request.
            if (mFilePathCallback != null) {
                mFilePathCallback.onReceiveValue(null);
            }

            mFilePathCallback = filePathCallback;

            LoggerFacade.info("file path - >" + mFilePathCallback.toString());

            Intent contentSelectionIntent = new Intent(Intent.ACTION_GET_CONTENT);
            contentSelectionIntent.addCategory(Intent.CATEGORY_OPENABLE);
            contentSelectionIntent.setType("image/*");

            // An empty array means the chooser offers only the content picker, with no extra
            // capture intents.
            Intent[] intentArray = new Intent[0];

            Intent chooserIntent = new Intent(Intent.ACTION_CHOOSER);
            chooserIntent.putExtra(Intent.EXTRA_INTENT, contentSelectionIntent);
            chooserIntent.putExtra(Intent.EXTRA_TITLE, "Image Chooser");
            chooserIntent.putExtra(Intent.EXTRA_INITIAL_INTENTS, intentArray);

            startActivityForResult(chooserIntent, INPUT_FILE_REQUEST_CODE);

            // Returning true tells the WebView that the callback will be answered later through
            // onActivityResult.
            return true;
        }
    };

    WebViewClient webViewClient = new WebViewClient() {
        @Override
        public void onPageStarted(WebView view, String url, Bitmap favicon) {
            super.onPageStarted(view, url, favicon);
        }

        @Override
        public void onPageFinished(WebView view, String url) {
            // 页面加载完毕时，显示文字内容
            super.onPageFinished(view, url);

            // Marks the first load as done so that later navigations are intercepted by
            // shouldOverrideUrlLoading.
            isOpened = true;

            Message message = handler.obtainMessage();
            message.what = 3;
            message.sendToTarget();

        }


        // Before the first page finishes, returning false lets the WebView follow URLs itself, for
        // example redirects during the first load. Afterwards every navigation returns true and
        // opens elsewhere: an article of the app's own site opens a new NewsWebViewActivity with
        // its id, and anything else goes to WebviewBrowserActivity.
        @Override
        public boolean shouldOverrideUrlLoading(WebView view, String url) {
            boolean localOpen = true;

            if (isOpened) {
                LoggerFacade.info("正在打开 url" + url);

                // Group 2 is the numeric id, group 1 is the optional weixin segment, and a
                // following non-digit or the end closes the id. For example, a path ending in
                // article/123?x gives 123 and article/weixin/45 gives 45.
                String matchedId = urlRegMatcher("^http://app.campusnews.example/articles/article(/weixin)?/(\\d+)(\\D|$)", url);
                if (!matchedId.equals("")) {
                    Intent localIntent = new Intent(NewsWebViewActivity.this,
                            NewsWebViewActivity.class);
                    localIntent.putExtra("article_id", matchedId);
                    localIntent.putExtra("article_url", url);
                    localIntent.putExtra("article_source", "from_webview");
                    startActivity(localIntent);
                } else {
                    LoggerFacade.info("用athit内置浏览器打开中");
                    Intent localIntent = new Intent(NewsWebViewActivity.this, WebviewBrowserActivity.class);
                    localIntent.putExtra("url", url);
                    startActivity(localIntent);
                }
            } else {
                localOpen = false;
            }

            return localOpen;
        }

        @Override
        public void onReceivedSslError(WebView view, SslErrorHandler handler, SslError error) {
            super.onReceivedSslError(view, handler, error);
        }

        @Override
        public void onReceivedError(WebView view, int errorCode, String description, String failingUrl) {
            super.onReceivedError(view, errorCode, description, failingUrl);
            // Replaces the failed page's body with a centred failure notice through a javascript:
            // URL instead of leaving the WebView's own error page.
            view.loadUrl("javascript:document.body.innerHTML=\"" +
                    "<div style='text-align:center;font-size:1.5em;margin-top:3em;'>无法加载网页！</div>" +
                    "\"");
        }
    };

    /**
     * 匹配上的文章ID
     *
     * @param regString 需要匹配的正则
     * @param matched   需要进行匹配的字符串
     * @return 匹配到的第二个分组，如果没有返回为空字符串
     */
    private String urlRegMatcher(String regString, String matched) {
        // The pattern is compiled on each call. find() searches anywhere, but the caller's leading
        // ^ limits a match to the start, and a match without group 2 still returns the initial
        // value.
        String matchedResult = "";
        //判定是否为内嵌文章页面
        Pattern r = Pattern.compile(regString);
        Matcher m = r.matcher(matched);

        if (m.find()) {
            if (m.group(2) != null) {
                matchedResult = m.group(2);
            }
        }

        return matchedResult;
    }


    /**
     * Back is consumed in every case: with the comment editor focused it only closes the editor
     * and restores the interaction bar, and otherwise it finishes the activity. Other keys go to
     * the superclass.
     */
    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        boolean handled = true;

        //判定回退按钮
        if (keyCode == KeyEvent.KEYCODE_BACK
                && event.getAction() == KeyEvent.ACTION_DOWN) {

            //如果评论框不隐藏
            if (comment_edit_show.isFocused()) {
                //隐藏评论框
                comment_edit_show_layout.setVisibility(View.INVISIBLE);
                interact_layout.setClickable(true);
                interact_layout.setVisibility(View.VISIBLE);

            } else {
                finish();
            }
        } else {
            handled = super.onKeyDown(keyCode, event);
        }

        return handled;
    }


    /**
     * isNetworkAvilable sets networkState and, when offline, shows a dialog whose buttons both
     * finish the activity. When online with an http or https pageUrl, a session cookie is copied
     * for the app's own host before the page loads. The metadata thread starts even when pageUrl
     * is unusable.
     */
    private void loadWebView() {

        //判定网络状态
        isNetworkAvilable();
        if (networkState) {
            if (pageUrl != null && isWebUrl(pageUrl)) {
                String sessionId = null;

                //同步登录Cookie
                if (RegexUtil.matches("^https?://(app\\.campusnews\\.example)/.*?$", pageUrl)) {
                    // The in-memory session cookie takes priority over the one saved in
                    // preferences; with neither, no cookie is set and the page loads as anonymous.
                    if (UserSession.getSessionCookie() != null) {
                        sessionId = UserSession.getSessionCookie();
                    } else {
                        sessionId = sharedConfig.getCookie();
                    }

                    if (sessionId != null) {
                        CookieManager.getInstance().setAcceptCookie(true);
                        CookieManager.getInstance().setCookie("http://app.campusnews.example", sessionId);
                    }
                }
                // Pushes the cookie into the WebView cookie store before loadUrl so the first
                // request can carry it.
                CookieSyncManager.getInstance().sync();

                webView_content.loadUrl(pageUrl);
            }
            new Thread(new ArticleLoadThread()).start();
        } else {
            toast.showDangerToast(NewsWebViewActivity.this, toast, "网络不可用", Toast.LENGTH_SHORT);
        }

    }

    private boolean isWebUrl(String url) {
        // The scheme check ignores case, so HTTPS passes. A string with no scheme gives null, and
        // file or javascript schemes fail both comparisons.
        String scheme = Uri.parse(url).getScheme();
        return "http".equalsIgnoreCase(scheme) || "https".equalsIgnoreCase(scheme);
    }

    /**
     * One handler for the activity's buttons and for the share dialog's entries, chosen by view
     * id.
     */
    @Override
    public void onClick(View v) {
        Intent intent;
        Bundle bundle;

        switch (v.getId()) {
            case R.id.webView_back:
                StatService.trackCustomEvent(NewsWebViewActivity.this, "Click_Webview_Back",
                        "浏览新闻时点击了返回");

                finish();
                break;
            // The comment list opens only once the metadata has filled page_title and the column
            // and date are known; before that the tap does nothing.
            case R.id.comment_list_layout:
                intent = new Intent(NewsWebViewActivity.this, CommentListActivity.class);
                bundle = new Bundle();

                if (article_id != null && page_title != null && article_column != null
                        && article_date != null) {
                    bundle.putString("article_id", article_id);
                    bundle.putString("article_title", page_title);
                    bundle.putString("article_source", article_column);
                    bundle.putString("article_date", article_date);

                    intent.putExtras(bundle);
                    startActivity(intent);

                    StatService.trackCustomEvent(NewsWebViewActivity.this, "Click_Comment_List",
                            "浏览新闻时点击了进入右上角评论");
                }
                break;
            case R.id.comment_edit:
                //过滤未登录评论
                if (sharedConfig.getBooleanOrDefault("is_login", false)) {
                    //点击评论框弹出评论对话框并收起下面的输入栏目
                    interact_layout.setClickable(false);
                    interact_layout.setVisibility(View.GONE);

                    comment_edit_show_layout.setVisibility(View.VISIBLE);
                    comment_edit_show.requestFocus();

                    InputMethodManager imm =
                            (InputMethodManager) comment_edit_show.getContext().getSystemService(
                                    Context.INPUT_METHOD_SERVICE);
                    // Asks the soft keyboard to show for the full editor that was just focused;
                    // hiding the compact bar keeps the two editors from showing together.
                    imm.showSoftInput(comment_edit_show, 0);
                } else {
                    toast.showPrimaryToast(NewsWebViewActivity.this, toast, "请先登录", Toast.LENGTH_SHORT);
                    Intent intent2 = new Intent(NewsWebViewActivity.this, LoginActivity.class);
                    startActivity(intent2);
                }
                break;
            case R.id.webView_favor:
                // like, dislike and favourite set type before creating StateUpdateThread, which
                // copies it. The thread only posts it back as a code-2 message, so the state
                // change itself runs on the main thread.
                type = "favor";
                new Thread(new StateUpdateThread()).start();
                favor_img.startAnimation(animation);
                break;
            case R.id.webView_share:

                showShareDialog();
                share_img.startAnimation(animation);

                StatService.trackCustomEvent(NewsWebViewActivity.this, "Click_Share_InWebview",
                        "浏览新闻时点击了分享");

                break;
            case R.id.comment_edit_send:
                // Blank or whitespace-only text is refused. Otherwise the send button is swapped
                // for the spinner until the code-4 message swaps them back.
                if (comment_edit_show.getText().toString().trim().length() == 0) {
                    toast.showDangerToast(this, toast, "评论不能为空哦", Toast.LENGTH_SHORT);
                } else {
                    new Thread(new CommentPostThread()).start();

                    comment_edit_send.setVisibility(View.GONE);
                    comment_progress.setVisibility(View.VISIBLE);
                }

                break;
            case R.id.webView_dislike_layout:
                type = "dislike";
                new Thread(new StateUpdateThread()).start();
                webView_dislike_layout.startAnimation(animation);
                break;
            case R.id.webView_like_layout:
                type = "like";
                new Thread(new StateUpdateThread()).start();
                webView_like_layout.startAnimation(animation);
                break;
            // The two WeChat entries differ only in share_type. Both take the picture from
            // getwechatShareImage, which prefers title_image over the first article image.
            case R.id.wx_share:
                share_type = "WXSceneSession";

                shareMessage.shareToWeChat(this, share_url, description, page_title, share_type, getwechatShareImage());
                shareDialog.cancel();
                break;
            case R.id.qzone_share:
                // QQ and Qzone receive the whole image list and their own result listeners, which
                // report the outcome with toasts.
                shareMessage.shareToQzone(NewsWebViewActivity.this, share_url, description, page_title, Qq_shareType, imgSrcList, qZoneShareListener);
                shareDialog.cancel();
                break;
            case R.id.wx_share_timeline:
                share_type = "WXSceneTimeline";

                shareMessage.shareToWeChat(this, share_url, description, page_title, share_type, getwechatShareImage());
                shareDialog.cancel();
                break;
            case R.id.more_share:
                Intent intent3 = new Intent();
                intent3.setAction(Intent.ACTION_SEND);
                // Generic share text is the title, a newline, then description and URL joined with
                // no separator.
                intent3.putExtra(Intent.EXTRA_TEXT, page_title + "\n" + description + share_url);
                intent3.setType("text/plain");
                startActivity(intent3);

                shareDialog.cancel();
                break;
            case R.id.weibo_share:
                shareMessage.shareToWeibo(this, share_url, description, page_title);
                shareDialog.cancel();
                break;
            case R.id.copy_article_link:
                // Copies only share_url, which is null until the metadata arrives.
                ClipboardManager cmb = (ClipboardManager) getSystemService(Context.CLIPBOARD_SERVICE);
                cmb.setText(share_url);

                toast.showSuccessToast(NewsWebViewActivity.this, toast, "链接已复制到粘贴板", Toast.LENGTH_SHORT);
                shareDialog.cancel();

                break;
            case R.id.qq_share:
                shareMessage.shareToQQ(NewsWebViewActivity.this, share_url, description, page_title, Qq_shareType, imgSrcList, qqShareListener);
                shareDialog.cancel();
                break;
            default:
                break;
        }
    }

    //根据不同的操作,设置不同的状态
    private class StateUpdateThread extends Thread {
        /**
         * The object serves only as a Runnable for a new Thread. This initialiser copies type when
         * the object is created on the main thread, so the value posted matches the tap that
         * created it.
         */
        private final String mType = type;

        @Override
        public void run() {
            super.run();
            Message message = handler.obtainMessage();
            message.what = 2;
            message.obj = mType;
            message.sendToTarget();
        }
    }

    //将操作反馈到服务器
    private class InteractThread extends Thread {
        /**
         * Both values are copied when the object is created, so a later tap cannot alter a report
         * already queued.
         */
        private final String mType = type;
        private final int mActions = actions;

        @Override
        public void run() {
            super.run();
            StringBuilder urlString = new StringBuilder();

            // Reports the interaction with a GET whose query carries uuid, article id, user id,
            // type and actions. The response is not read, so the local counts and colours stay
            // changed whatever the server answers.
            String path = "http://app.campusnews.example/v1/openconnected/article-interact?";
            urlString.append("uuid=").append(sharedConfig.getUuid()).append("&article_id=")
                    .append(article_id).append("&user_id=").append(sharedConfig.getUserId())
                    .append("&type=").append(mType).append("&actions=").append(mActions);

            new ApiClient(NewsWebViewActivity.this).httpGet(path + urlString.toString());
        }
    }


    //生成带时间戳的事务标识
    private String buildTransaction(final String type) {
        // Appends the current time in milliseconds to type, or uses the time alone when type is
        // null; for example, img at 1000 ms gives img1000.
        return (type == null) ? String.valueOf(System.currentTimeMillis()) : type
                + System.currentTimeMillis();
    }

    /**
     * Weibo share result: errCode 0, 1 and 2 show the success, cancel and failure toasts, and
     * other codes show nothing.
     */
    @Override
    public void onResponse(BaseResponse response) {
        String message;

        switch (response.errCode) {
            //分享成功
            case 0:
                message = getResources().getText(R.string.toast_share_success).toString();
                toast.showSuccessToast(this, toast, message, Toast.LENGTH_SHORT);
                break;
            //取消分享
            case 1:
                message = getResources().getText(R.string.toast_share_cancel).toString();
                toast.showDangerToast(this, toast, message, Toast.LENGTH_SHORT);
                break;
            //分享失败
            case 2:
                message = getResources().getText(R.string.toast_share_fail).toString();
                toast.showDangerToast(this, toast, message, Toast.LENGTH_SHORT);
                break;
        }
    }


    //获取文章内容
    private class ArticleLoadThread extends Thread {
        //重写run方法，在里面实现具体的下载任务
        @Override
        public void run() {
            // Builds the metadata request from article_id, uuid and user id and passes whatever
            // httpGet returns to the code-1 branch, which parses it on the main thread.
            super.run();
            StringBuilder urlString = new StringBuilder();

            String path = "http://app.campusnews.example/v1/openconnected/article/";
            urlString.append(article_id).append("/?uuid=").append(sharedConfig.getUuid())
                    .append("&user_id=").append(sharedConfig.getUserId());

            String finalUrl = path + urlString.toString();

            String result = new ApiClient(NewsWebViewActivity.this).httpGet(finalUrl);

            Message message = handler.obtainMessage();
            message.what = 1;
            message.obj = result;
            //发送消息到主线程
            message.sendToTarget();
        }
    }

    //发送评论线程
    private class CommentPostThread extends Thread {
        @Override
        public void run() {
            // Reads the editor text on this background thread and sends it URL-encoded in a GET
            // query with an empty re_comment_id; the one-argument URLEncoder.encode uses the
            // platform default charset.
            super.run();
            StringBuilder urlString = new StringBuilder();

            String path = "http://app.campusnews.example/v3/api/circle-article-comment?";
            urlString.append("article_id=").append(article_id).append("&uuid=")
                    .append(sharedConfig.getUuid()).append("&").append("re_comment_id=")
                    .append("&content=").append(URLEncoder.encode(comment_edit_show.getText().toString()));

            String comment_result = new ApiClient(NewsWebViewActivity.this)
                    .httpGet(path + urlString.toString());

            Message message = handler.obtainMessage();
            message.what = 4;
            message.obj = comment_result;

            //发送消息到主线程
            message.sendToTarget();
        }
    }


    /**
     * 识别向左滑动手势，进入评论列表
     */
    public class FlingListener implements
            android.view.GestureDetector.OnGestureListener {

        @Override
        public boolean onDown(MotionEvent e) {
            // The other callbacks return false or do nothing; only onFling acts.
            return false;
        }

        @Override
        public void onShowPress(MotionEvent e) {
        }

        @Override
        public void onLongPress(MotionEvent e) {
        }

        @Override
        public boolean onSingleTapUp(MotionEvent e) {
            return false;
        }

        // 手指在屏幕上滑动时
        @Override
        public boolean onScroll(MotionEvent e1, MotionEvent e2, float distanceX,
                                float distanceY) {
            return false;
        }

        @Override
        public boolean onFling(MotionEvent e1, MotionEvent e2, float velocityX,
                               float velocityY) {
            // e1：第1个ACTION_DOWN MotionEvent
            // e2：最后一个ACTION_MOVE MotionEvent
            // velocityX：X轴上的移动速度，像素／秒
            // velocityY：Y轴上的移动速度，像素／秒

            if (allow_comment == 1) {
                // A fling counts when the finger ends more than 150 pixels left of where it began;
                // for example, from x 400 to 200 the difference is 200. It then opens the comment
                // list only when comments are allowed and the metadata fields are present.
                if (e1.getX() - e2.getX() > 150) {
                    Intent intent = new Intent(NewsWebViewActivity.this, CommentListActivity.class);
                    Bundle bundle = new Bundle();

                    if (article_id != null && page_title != null && article_column != null && article_date != null) {
                        bundle.putString("article_id", article_id);
                        bundle.putString("article_title", page_title);
                        bundle.putString("article_source", article_column);
                        bundle.putString("article_date", article_date);

                        intent.putExtras(bundle);
                        startActivity(intent);
                    }
                }
            }
            // This return value is ignored, because touchListener discards the detector's result.
            return true;
        }
    }

    //QQ分享实例
    private static Tencent mTencent;
    /**
     * Share type passed unchanged to the QQ and Qzone share calls.
     */
    private int Qq_shareType = 1;

    private ShareHelper shareMessage;
    SingletonEventManager em = SingletonEventManager.getInstance();
    /**
     * Holds the last picture chosen by getwechatShareImage.
     */
    private String WechatShareImage = "";


    /**
     * Feeds every WebView touch to the gesture detector and returns false, so the WebView still
     * scrolls and handles taps itself.
     */
    public View.OnTouchListener touchListener = new View.OnTouchListener() {
        @Override
        public boolean onTouch(View view, MotionEvent event) {
            gestureDetector.onTouchEvent(event);
            return false;
        }
    };


    /**
     * Exposed to page JavaScript as listener. getProfile opens UserProfileActivity with the given
     * unionid when the is_login preference is set, and otherwise shows a login toast and opens
     * LoginActivity.
     */
    class ProfileBridge {

        public ProfileBridge() {
        }

        @JavascriptInterface
        public void getProfile(String str) {
            if (sharedConfig.getBoolean("is_login")) {
                try {
                    Intent intent = new Intent(NewsWebViewActivity.this, UserProfileActivity.class);
                    intent.putExtra("unionid", str);
                    startActivity(intent);
                } catch (Exception e) {
                    e.printStackTrace();
                }
            } else {
                toast.showPrimaryToast(NewsWebViewActivity.this, toast, "请先登录", Toast.LENGTH_SHORT);
                startActivity(new Intent(NewsWebViewActivity.this, LoginActivity.class));
            }
        }
    }

    /**
     * Exposed to page JavaScript as imagelistener. openImage parses the tapped index and passes
     * it, with the article id, the title and both arrays, to ShowWebImageActivity. A non-numeric
     * index or a null array throws and is only logged, so nothing opens.
     */
    class ImageBridge {
        private Context context;

        private ImageBridge(Context context) {
            this.context = context;
        }

        @JavascriptInterface
        public void openImage(String str, String[] strArray_img, String[] strArray_des) {
            try {
                int index = Integer.parseInt(str);
                ArrayList<String> img_url = new ArrayList<>();
                Collections.addAll(img_url, strArray_img);

                Intent intent = new Intent();
                intent.putExtra("position", index);
                intent.putExtra("article_id", article_id);
                intent.putExtra("article_title", page_title);
                intent.putStringArrayListExtra("imgUrlsList", img_url);

                ArrayList<String> des_text = new ArrayList<>();
                Collections.addAll(des_text, strArray_des);
                intent.putStringArrayListExtra("descriptionList", des_text);
                intent.setClass(context, ShowWebImageActivity.class);
                context.startActivity(intent);

            } catch (Exception e) {
                e.printStackTrace();
            }
        }
    }


    //隐藏键盘
    private void hideSoftInput() {
        // Hides the keyboard for whichever view holds focus, then clears the editor's focus, which
        // fires its focus listener and hides the editor overlay. With no focused view, nothing
        // happens.
        if (inputMethodManager != null) {
            View v = getCurrentFocus();
            if (v != null) {
                inputMethodManager.hideSoftInputFromWindow(v.getWindowToken(), InputMethodManager.HIDE_NOT_ALWAYS);
                comment_edit_show.clearFocus();
            }
        }
    }

    //判定网络状态
    public void isNetworkAvilable() {
        // Both dialog buttons finish the activity, and the positive one also opens the wireless
        // settings. The dialog does not block, so loadWebView goes on reading networkState right
        // after this returns.
        networkState = NetworkStateChecker.isNetworkAvailable(this);
        //当网络不可用时，提示设置网络
        if (networkState == false) {
            new AlertDialog.Builder(NewsWebViewActivity.this)
                    .setTitle(R.string.wifi_unavailable)
                    .setMessage(getString(R.string.wifi_setting))
                    .setPositiveButton("确定", new DialogInterface.OnClickListener() {
                        @Override
                        public void onClick(DialogInterface dialog, int which) {
                            NewsWebViewActivity.this.finish();
                            startActivity(new Intent(Settings.ACTION_WIRELESS_SETTINGS));
                        }
                    }).setNegativeButton("取消", new DialogInterface.OnClickListener() {
                @Override
                public void onClick(DialogInterface dialog, int which) {
                    NewsWebViewActivity.this.finish();
                }
            }).show();
        }
    }

    //获取微信好友分享的图片
    private String getwechatShareImage() {
        // Picks the share picture: the trimmed title_image when not blank, else the trimmed first
        // article image, else an empty string. The choice is also stored in WechatShareImage.
        if (title_image != null && title_image.trim().length() > 0) {
            WechatShareImage = title_image.trim();
        } else if (imgSrcList != null && imgSrcList.size() > 0) {
            WechatShareImage = imgSrcList.get(0).trim();
        } else {
            WechatShareImage = "";
        }

        return WechatShareImage;
    }

    private void showShareDialog() {
        // A fresh dialog is built on each tap. Its custom layout is set on the window after
        // show(), so the layout replaces the dialog's default content, and each entry routes its
        // click to onClick.
        shareDialog = new AlertDialog.Builder(NewsWebViewActivity.this).create();
        shareDialog.show();

        Window window = shareDialog.getWindow();
        window.setContentView(R.layout.share_dialog_layout);

        LinearLayout wx_share = (LinearLayout) window.findViewById(R.id.wx_share);
        LinearLayout wx_share_timeline = (LinearLayout) window.findViewById(R.id.wx_share_timeline);
        LinearLayout weibo_share = (LinearLayout) window.findViewById(R.id.weibo_share);
        LinearLayout qzone_share = (LinearLayout) window.findViewById(R.id.qzone_share);
        LinearLayout qq_share = (LinearLayout) window.findViewById(R.id.qq_share);
        LinearLayout more_share = (LinearLayout) window.findViewById(R.id.more_share);
        LinearLayout copy_link = (LinearLayout) window.findViewById(R.id.copy_article_link);

        wx_share.setOnClickListener(this);
        wx_share_timeline.setOnClickListener(this);
        weibo_share.setOnClickListener(this);
        qzone_share.setOnClickListener(this);
        qq_share.setOnClickListener(this);
        more_share.setOnClickListener(this);
        copy_link.setOnClickListener(this);
    }


    @Override
    protected void onDestroy() {
        super.onDestroy();
        // Detaches the inflated content, and the WebView inside it, from webView_layout before
        // destroying the WebView.
        if (webView_layout != null && webView_content != null) {
            webView_layout.removeAllViews();
            webView_content.destroy();
        }
    }


    //设置状态栏透明
    @TargetApi(Build.VERSION_CODES.KITKAT)
    public void setTranslucentStatus(boolean on) {
        // Sets or clears only the translucent status bit and leaves the other window flags as they
        // were: on ORs the bit in, and off ANDs the flags with its complement.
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

    /**
     * 获取状态栏高度
     */
    public int getStatusHeight() {
        // Reads the platform's internal status_bar_height dimension id by reflection and converts
        // it to pixels for this display. Any failed step is logged and the method returns 0.
        int statusHeight = 0;
        try {
            Class<?> c = Class.forName("com.android.internal.R$dimen");
            Object obj = c.newInstance();
            Field field = c.getField("status_bar_height");
            int x = Integer.parseInt(field.get(obj).toString());
            statusHeight = getResources().getDimensionPixelSize(x);
        } catch (Exception e) {
            e.printStackTrace();
        }
        return statusHeight;
    }
}
