/*
 * Shows a news article in a WebView with like, dislike, favor, comment and share controls, inside
 * an activity that can be closed by swiping from the left edge. onCreate reads the article id,
 * column, URL and date from the starting intent, sets the layout and binds views through
 * ButterKnife. It then runs initViews, configureWebView and loadArticle in that order, because
 * each step uses what the one before created. The article area stays hidden behind a loading view
 * at first. Loading, attitude and comment work run on background threads started from loadArticle
 * and onClick. A single onClick serves both the page buttons and the share dialog's options,
 * choosing by view id.
 */
package com.lanneria.athit.ui;

import android.annotation.SuppressLint;
import android.annotation.TargetApi;
import android.app.AlertDialog;
import android.content.ClipboardManager;
import android.content.Context;
import android.content.Intent;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.support.v4.app.FragmentManager;
import android.view.GestureDetector;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.view.inputmethod.InputMethodManager;
import android.webkit.WebSettings;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.ScrollView;
import android.widget.TextView;

import butterknife.ButterKnife;
import butterknife.InjectView;

import com.lanneria.athit.R;
import com.lanneria.athit.core.manager.DataManager;
import com.lanneria.athit.data.config.AppConfig;
import com.lanneria.athit.ui.widget.ArticleWebView;
import com.lanneria.athit.ui.widget.CommentsListView;
import com.lanneria.athit.ui.widget.IconFontTextView;
import com.lanneria.athit.ui.widget.KeyboardLayout;
import com.lanneria.athit.util.PageParser;
import com.lanneria.athit.util.ScrollHelper;
import com.lanneria.athit.util.ShareHelper;
import com.lsjwzh.widget.materialloadingprogressbar.CircleProgressBar;

import java.util.ArrayList;

import me.imid.swipebacklayout.lib.SwipeBackLayout;
import me.imid.swipebacklayout.lib.app.SwipeBackActivity;

public class NewsWebViewActivity extends SwipeBackActivity implements View.OnClickListener {

    private LayoutInflater layoutInflater;


    // UI components
    @InjectView(R.id.webView_layout) RelativeLayout webView_layout;
    /**
     * Holds the ArticleWebView. It is found in the inflated content layout under the same
     * webView_layout id as the injected outer RelativeLayout, but it is a different view.
     */
    private LinearLayout webViewContainer;
    LinearLayout likeDislikeLayout;
    LinearLayout bottomSpacing;

    /**
     * Assigned by NewsWebViewActivity$$ViewInjector when ButterKnife.inject runs in onCreate.
     * These fields are null before that call and cannot be private, because the injector writes
     * them directly.
     */
    @InjectView(R.id.comment_list_num) TextView comments_count_view;
    @InjectView(R.id.column) TextView column_view;
    @InjectView(R.id.webView_favor) IconFontTextView favor_img;
    @InjectView(R.id.webView_share) IconFontTextView share_img;
    @InjectView(R.id.webView_back) IconFontTextView back_icon;
    @InjectView(R.id.comment_edit) EditText comment_edit;
    @InjectView(R.id.interact_layout) RelativeLayout interact_layout;
    @InjectView(R.id.comment_edit_show) EditText comment_edit_show;
    @InjectView(R.id.comment_edit_show_layout) RelativeLayout comment_edit_show_layout;
    @InjectView(R.id.comment_edit_send) TextView comment_edit_send;
    @InjectView(R.id.comment_progress) CircleProgressBar comment_progress;
    @InjectView(R.id.comment_list_layout) RelativeLayout comment_list_layout;
    /**
     * Created in initViews with the application context and destroyed in onDestroy.
     */
    ArticleWebView articleWebView;
    AlertDialog shareDialog;
    CommentsListView commentsListView;
    com.lanneria.athit.ui.adapter.CommentAdapter commentAdapter;
    private RelativeLayout likeLayout;
    private RelativeLayout dislikeLayout;
    RelativeLayout commentTopLayout;
    ScrollView scrollView;
    InputMethodManager inputMethodManager;
    private KeyboardLayout keyboardLayout;
    com.lanneria.athit.ui.widget.ToastHelper toastHelper;


    // URLs and IDs and dates
    String shareTitleText;
    /**
     * Holds the last value computed by resolveShareText; it starts as the empty string.
     */
    private String shareText = "";
    String articleUrl;
    String articleId;
    String articleColumn;
    String articleTitle;
    String articleDate;
    String pageSubtitle;


    // Web view common settings
    private WebSettings webSettings;
    private ScrollHelper webViewHelper;

    private SwipeBackLayout swipeBackLayout;
    private Animation likeAnimation;
    String shareLink;
    String shareDesc;
    int likeCount;
    int dislikeCount;
    int commentCount;
    int favorState;
    int attitudeState;
    int shareState;
    TextView likeNumView;
    TextView dislikeNumView;
    IconFontTextView likeIcon;
    IconFontTextView dislikeIcon;
    /**
     * Records which action the latest like, dislike or favor click chose: "like", "dislike" or
     * "favor". onClick sets it just before starting an AttitudeTask thread.
     */
    String attitude;
    /**
     * Holds the WeChat scene string of the most recent WeChat share. The other share paths leave
     * it unchanged.
     */
    private String shareChannel;
    int commentPage;
    int commentsLoaded;

    GestureDetector gestureDetector;
    private GestureListener gestureListener;

    // loading
    com.lanneria.athit.ui.widget.LoadingHelper loadingView;

    /**
     * Static, so a single value is shared by every instance of this activity; each onCreate
     * replaces it.
     */
    private static com.tencent.tauth.c tencentAuth;

    // Misc
    com.lanneria.athit.data.ApiClient preferenceStore;
    private ShareHelper shareHelper;
    /**
     * Written only by checkNetwork. loadArticle reads it right after calling checkNetwork.
     */
    private boolean networkAvailable;
    private com.sina.weibo.sdk.api.a.d weiboShareApi = null;
    private int qzoneShareType = 1;
    /**
     * Passed unchanged to both the QQ and the Qzone share calls.
     */
    private int shareType = 1;
    private int loadState = 0;

    // Page mode
    int pageMode = 1;

    // List of comments
    ArrayList commentList = new ArrayList();

    // Article images for share
    ArrayList shareImages = new ArrayList();

    private FragmentManager fragmentManager = getSupportFragmentManager();
    DataManager dataManager = DataManager.getInstance();
    /**
     * Both handlers receive this activity when the instance is constructed, before onCreate runs.
     */
    @SuppressLint("HandlerLeak")
    Handler uiHandler = new UiHandler(this);
    Handler loadHandler = new LoadHandler(this);
    PageParser pageParser = new PageParser();

    /**
     * Requires setContentView, ButterKnife.inject and the keyboardLayout lookup to have run first.
     * It uses injected fields such as webView_layout and favor_img, and it registers a listener on
     * keyboardLayout.
     */
    private void initViews() {
        swipeBackLayout = getSwipeBackLayout();
        swipeBackLayout.setEdgeTrackingEnabled(SwipeBackLayout.EDGE_LEFT);

        webViewHelper = new ScrollHelper();
        layoutInflater = LayoutInflater.from(this);
        // Inflated without a parent, so the lookups below search this detached tree. It joins the
        // window only when it is added to webView_layout.
        View view = layoutInflater.inflate(R.layout.news_webview_content_layout, null);

        webViewContainer = (LinearLayout)view.findViewById(R.id.webView_layout);
        // Built with the application context rather than the activity and added to the container
        // in code, not declared in the layout.
        articleWebView = new ArticleWebView(getApplicationContext());
        webViewContainer.addView(articleWebView);

        likeDislikeLayout = (LinearLayout)view.findViewById(R.id.like_dislike);
        likeLayout = (RelativeLayout)view.findViewById(R.id.webView_like_layout);
        dislikeLayout = (RelativeLayout)view.findViewById(R.id.webView_dislike_layout);
        likeNumView = (TextView)view.findViewById(R.id.webView_like_num);
        dislikeNumView = (TextView)view.findViewById(R.id.webView_dislike_num);
        likeIcon = (IconFontTextView)view.findViewById(R.id.webView_like);
        dislikeIcon = (IconFontTextView)view.findViewById(R.id.webView_dislike);
        commentTopLayout = (RelativeLayout)view.findViewById(R.id.comment_top);
        bottomSpacing = (LinearLayout)view.findViewById(R.id.bottom_spacing);
        commentsListView = (CommentsListView) view.findViewById(R.id.comment_content_list);
        scrollView = (ScrollView)view.findViewById(R.id.web_scrollview);
        webView_layout.addView(view);
        likeAnimation = AnimationUtils.loadAnimation(this, R.anim.like_dislike_animation);
        loadingView = new com.lanneria.athit.ui.widget.LoadingHelper(NewsWebViewActivity.this);
        // Starts in the loading state. The loading view is shown while the article area, comment
        // list and like/dislike row are INVISIBLE. The comment header and bottom spacing use GONE,
        // so they take up no space either.
        loadingView.show();
        webView_layout.setVisibility(View.INVISIBLE);
        commentsListView.setVisibility(View.INVISIBLE);
        likeDislikeLayout.setVisibility(View.INVISIBLE);
        commentTopLayout.setVisibility(View.GONE);
        bottomSpacing.setVisibility(View.GONE);
        likeLayout.setOnClickListener(this);
        dislikeLayout.setOnClickListener(this);

        favor_img.setOnClickListener(this);
        back_icon.setOnClickListener(this);
        share_img.setOnClickListener(this);
        comment_list_layout.setOnClickListener(this);
        comment_edit.setOnClickListener(this);
        // The expanded comment input reports focus changes to FocusListener instead of registering
        // clicks.
        comment_edit_show.setOnFocusChangeListener(new FocusListener(this));
        comment_edit_send.setOnClickListener(this);
        commentsListView = (CommentsListView) view.findViewById(R.id.comment_content_list);
        commentAdapter = new com.lanneria.athit.ui.adapter.CommentAdapter(commentList, this);
        // Load to view
        commentsListView.setAdapter(commentAdapter);
        commentsListView.setOnItemClickListener(new ItemClickListener(this));
        gestureListener = new GestureListener(this);
        gestureDetector = new GestureDetector(gestureListener);
        // touchListener is a field set when the activity was constructed, so it is already
        // non-null here.
        articleWebView.setOnTouchListener(touchListener);
        // Depends on keyboardLayout, which onCreate looks up just before calling initViews.
        keyboardLayout.setOnkbdStateListener(new KeyboardStateListener(this));
    }

    /**
     * Must run after initViews, which creates articleWebView, and after onCreate creates
     * preferenceStore.
     */
    private void configureWebView() {
        articleWebView.clearCache(true);
        webSettings = articleWebView.getSettings();
        // Image loading follows the pic_mode preference, default "auto". "never" blocks images,
        // "always" allows them, and "auto" decides by network_state, default "mobile". For
        // example, "auto" with "mobile" gives setLoadsImagesAutomatically(false) and
        // setBlockNetworkImage(true), while any other network_state loads images. A pic_mode
        // outside these three values leaves both settings untouched.
        if (preferenceStore.getString("pic_mode", "auto").equals("never")) {
            webSettings.setLoadsImagesAutomatically(false);
            webSettings.setBlockNetworkImage(true);
        } else if (preferenceStore.getString("pic_mode", "auto").equals("always")) {
            webSettings.setLoadsImagesAutomatically(true);
            webSettings.setBlockNetworkImage(false);
        } else if (preferenceStore.getString("pic_mode", "auto").equals("auto")) {
            if (preferenceStore.getString("network_state", "mobile").equals("mobile")) {
                webSettings.setLoadsImagesAutomatically(false);
                webSettings.setBlockNetworkImage(true);
            } else {
                webSettings.setLoadsImagesAutomatically(true);
                webSettings.setBlockNetworkImage(false);
            }
        }

        // Serves cached content even when it is stale, and goes to the network only when nothing
        // is cached.
        webSettings.setCacheMode(WebSettings.LOAD_CACHE_ELSE_NETWORK);
        webSettings.setDomStorageEnabled(true);
        webSettings.setDatabaseEnabled(true);
        webSettings.setRenderPriority(WebSettings.RenderPriority.HIGH);
        webSettings.setJavaScriptEnabled(true);
        webSettings.setAllowFileAccess(true);
        // The user agent becomes the WebView's default string followed by a space, "athit/" and
        // the app's version name.
        String ua = webSettings.getUserAgentString().toString() + " athit/" + AppConfig.getInstance().getVersionName();
        webSettings.setUserAgentString(ua);

        // Both listeners receive this activity.
        articleWebView.setDf(new WebDfListener(this));
        articleWebView.setWebViewClient(new WebClientListener(this));
    }

    /**
     * checkNetwork both refreshes networkAvailable and, when offline, shows the network settings
     * dialog. In that case this method also shows an error toast and finishes the activity.
     */
    private void loadArticle() {
        checkNetwork();
        if (networkAvailable) {
            // The page load and LoadTask proceed at the same time: the WebView loads
            // asynchronously while LoadTask runs on its own thread.
            articleWebView.loadUrl(articleUrl);
            new Thread(new LoadTask(this)).start();
        } else {
            toastHelper.showError(NewsWebViewActivity.this, toastHelper, "网络不可用", 0);
            finish();
        }
    }

    /**
     * Chooses the share text in this order: the trimmed shareTitleText if it is non-blank, else
     * the first shareImages entry trimmed, else "". For example, shareTitleText "  " with
     * shareImages ["a.jpg "] gives "a.jpg". The result is also stored in shareText, and a first
     * entry that is not a String throws ClassCastException.
     */
    private String resolveShareText() {
        if (shareTitleText != null && shareTitleText.trim().length() > 0) {
            shareText = shareTitleText.trim();
        } else if (shareImages != null && shareImages.size() > 0){
            shareText = ((String) shareImages.get(0)).trim();
        } else {
            shareText = "";
        }
        return shareText;
    }

    private void showShareDialog() {
        // show() must come before setContentView on the window. AlertDialog builds its own layout
        // when first shown, which would replace content set earlier.
        shareDialog = new AlertDialog.Builder(this).create();
        shareDialog.show();
        Window window = shareDialog.getWindow();
        // Set content
        window.setContentView(R.layout.share_dialog_layout);
        // View
        LinearLayout wxShare = (LinearLayout) window.findViewById(R.id.wx_share);
        LinearLayout wxShareTimeline = (LinearLayout) window.findViewById(R.id.wx_share_timeline);
        LinearLayout weiboShare = (LinearLayout) window.findViewById(R.id.weibo_share);
        LinearLayout qzoneShare = (LinearLayout) window.findViewById(R.id.qzone_share);
        LinearLayout qqShare = (LinearLayout) window.findViewById(R.id.qq_share);
        LinearLayout moreShare = (LinearLayout) window.findViewById(R.id.more_share);
        LinearLayout copyLink = (LinearLayout) window.findViewById(R.id.copy_article_link);
        // All seven options route to this activity's onClick, and each of those cases cancels this
        // dialog after acting.
        wxShare.setOnClickListener(this);
        wxShareTimeline.setOnClickListener(this);
        weiboShare.setOnClickListener(this);
        qzoneShare.setOnClickListener(this);
        qqShare.setOnClickListener(this);
        moreShare.setOnClickListener(this);
        copyLink.setOnClickListener(this);
    }

    // To hide input keyboard
    final void hideKeyboard() {
        // Does nothing while inputMethodManager is unset (it is assigned at the end of onCreate)
        // or when no view has focus. Otherwise it hides the keyboard and clears focus from
        // comment_edit_show, which onKeyDown treats as the comment input being closed.
        if (inputMethodManager != null) {
            View v = getCurrentFocus();
            if (v == null) {
                return;
            } else {
                inputMethodManager.hideSoftInputFromWindow(v.getWindowToken(),
                        InputMethodManager.HIDE_NOT_ALWAYS);
                comment_edit_show.clearFocus();
            }
        }
    }

    // Toggle translucent status bar, only works with Android >= 4.4
    @TargetApi(Build.VERSION_CODES.KITKAT)
    public void setTranslucentStatus(boolean on) {
        // Sets or clears only the FLAG_TRANSLUCENT_STATUS bit, leaving the other flags as they
        // are: on=true ORs the bit in, on=false ANDs with its complement. Any exception is only
        // printed, so a failure leaves the window attributes unchanged.
        try {
            Window win = getWindow();
            WindowManager.LayoutParams winParams = win.getAttributes();
            final int bit = WindowManager.LayoutParams.FLAG_TRANSLUCENT_STATUS;
            if (on) {
                winParams.flags |= bit;
            } else {
                winParams.flags &= ~bit;
            }
            win.setAttributes(winParams);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }



    /**
     * The dialog does not block, so this returns before the user answers it. Callers act on
     * networkAvailable immediately.
     */
    public void checkNetwork() {
        networkAvailable = com.lanneria.athit.util.NetworkUtil.isNetworkAvailable(NewsWebViewActivity.this);
        if (!networkAvailable) {
            final AlertDialog.Builder builder = new AlertDialog.Builder(this);
            builder.setTitle(R.string.wifi_unavailable)
                    .setMessage(getString(R.string.wifi_setting))
                    .setPositiveButton("确定", new NetworkDialogPositiveListener(this))
                    .setNegativeButton("取消", new NetworkDialogNegativeListener(this))
                    .show();
        }
    }


    /**
     * Created with this activity at construction time and attached to the WebView in initViews.
     */
    public View.OnTouchListener touchListener = new WebTouchListener(this);



    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.webView_like_layout:
                // attitude is written before the AttitudeTask thread starts. The button animation
                // plays alongside the request.
                attitude = "like";
                new Thread(new AttitudeTask(this)).start();
                likeLayout.startAnimation(likeAnimation);
                break;
            case R.id.webView_dislike_layout:
                attitude = "dislike";
                new Thread(new AttitudeTask(this)).start();
                dislikeLayout.startAnimation(likeAnimation);
                break;
            case R.id.comment_list_layout:
                // Opens the comment list for this article. The column value is sent under the key
                // "article_source".
                Intent commentIntent = new Intent(this, CommentListActivity.class);
                Bundle bundle = new Bundle();
                bundle.putString("article_id", articleId);
                bundle.putString("article_title", articleTitle);
                bundle.putString("article_source", articleColumn);
                bundle.putString("article_date", articleDate);
                commentIntent.putExtras(bundle);
                startActivity(commentIntent);
                // Passes an event name and a text label to com.tencent.c.j.a, as the share and
                // back cases also do.
                com.tencent.c.j.a(this, "Click_Comment_List", new String[]{"浏览新闻时点击了进入右上角评论"});
                break;
            case R.id.webView_favor:
                attitude = "favor";
                new Thread(new AttitudeTask(this)).start();
                favor_img.startAnimation(likeAnimation);
                break;
            case R.id.webView_share:
                showShareDialog();
                share_img.startAnimation(likeAnimation);
                com.tencent.c.j.a(this, "Click_Share_InWebview", new String[]{"浏览新闻时点击了分享"});
                break;
            case R.id.webView_back:
                com.tencent.c.j.a(this, "Click_Webview_Back", new String[]{"浏览新闻时点击了返回"});
                finish();
                break;
            case R.id.comment_edit:
                // Swaps the collapsed bar for the full comment input: interact_layout is hidden
                // and made unclickable, the input layout is shown and focused, and the keyboard is
                // requested. onKeyDown reverses the layout part of this swap.
                interact_layout.setClickable(false);
                interact_layout.setVisibility(View.GONE);
                comment_edit_show_layout.setVisibility(View.VISIBLE);
                comment_edit_show.requestFocus();
                InputMethodManager inputManager =
                        (InputMethodManager)comment_edit_show.getContext().getSystemService(Context.INPUT_METHOD_SERVICE);
                inputManager.showSoftInput(comment_edit_show, 0);
                break;
            case R.id.comment_edit_send:
                // Whitespace-only text counts as empty: "   " trims to length 0 and only shows an
                // error toast. Otherwise CommentTask starts on its own thread and the send button
                // is replaced by the progress spinner.
                if (comment_edit_show.getText().toString().trim().length() == 0) {
                    toastHelper.showError(NewsWebViewActivity.this, toastHelper, "评论不能为空哦", 0);
                } else {
                    // Start thread to send comment
                    new Thread(new CommentTask(this)).start();
                    comment_edit_send.setVisibility(View.GONE);
                    comment_progress.setVisibility(View.VISIBLE);
                }
                break;
            case R.id.wx_share:
                shareChannel = "WXSceneSession";
                // The scene string is both recorded in shareChannel and passed to the helper.
                // resolveShareText runs at click time, so it uses the current title and images.
                shareHelper.shareToWeChat(this, shareLink, shareDesc, articleTitle, "WXSceneSession", resolveShareText());
                shareDialog.cancel();
                break;
            case R.id.wx_share_timeline:
                shareChannel = "WXSceneTimeline";
                shareHelper.shareToWeChat(this, shareLink, shareDesc, articleTitle, "WXSceneTimeline", resolveShareText());
                shareDialog.cancel();
                break;
            case R.id.weibo_share:
                shareHelper.shareToWeibo(this, shareLink, shareDesc, articleTitle);
                shareDialog.cancel();
                break;
            case R.id.qzone_share:
                // QQ and Qzone shares also take shareType, the image list and a result listener
                // created with this activity.
                shareHelper.shareToQzone(this, shareLink, shareDesc, articleTitle, shareType, shareImages, qzoneListener);
                shareDialog.cancel();
                break;
            case R.id.qq_share:
                shareHelper.shareToQQ(this, shareLink, shareDesc, articleTitle, shareType, shareImages, qqListener);
                shareDialog.cancel();
                break;
            case R.id.more_share:
                Intent shareIntent = new Intent();
                shareIntent.setAction(Intent.ACTION_SEND);
                // The text is the title, a newline, then the description directly followed by the
                // link with no separator. For title "T", description "D" and link "L" it is
                // "T\nDL".
                shareIntent.putExtra(Intent.EXTRA_TEXT, articleTitle + "\n" + shareDesc + shareLink);
                shareIntent.setType("text/plain");
                startActivity(shareIntent);
                shareDialog.cancel();
                break;
            case R.id.copy_article_link:
            {
                // android.content.ClipboardManager.setText puts the link on the clipboard as plain
                // text.
                ClipboardManager clipboardManager = (ClipboardManager)getSystemService(CLIPBOARD_SERVICE);
                clipboardManager.setText(shareLink);
                toastHelper.showSuccess(NewsWebViewActivity.this, toastHelper, "链接已复制到粘贴板", 0);
                shareDialog.cancel();
            }
        }
    }

    // Qzone Listener
    com.tencent.tauth.b qzoneListener = new QzoneShareListener(this);




    // QQ Listener
    com.tencent.tauth.b qqListener = new QqShareListener(this);

    /**
     * The order here matters. toastHelper, preferenceStore and shareHelper must exist before the
     * later steps, and ButterKnife.inject needs the layout from setContentView. keyboardLayout
     * must be found before initViews, and initViews, configureWebView and loadArticle must run in
     * that order.
     */
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        toastHelper = new com.lanneria.athit.ui.widget.ToastHelper(this);

        preferenceStore = new com.lanneria.athit.data.ApiClient(this);

        shareHelper = new ShareHelper();

        // Get article info from the intent
        Intent webViewIntent = getIntent();
        // getStringExtra yields null for any extra the starting intent omitted.
        articleId = webViewIntent.getStringExtra("article_id");
        articleColumn = webViewIntent.getStringExtra("article_column");
        articleUrl = webViewIntent.getStringExtra("article_url");

        articleDate = webViewIntent.getStringExtra("article_date");

        View rootView = LayoutInflater.from(this)
                .inflate(R.layout.news_webview_layout, null);
        setContentView(rootView);

        // If Android version is Kitkat or above change status bar
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.KITKAT) {
            setTranslucentStatus(true);
        }
        // Tints the status bar area with the status_background drawable.
        com.lanneria.athit.util.StatusBarHelper statusBarHelper = new com.lanneria.athit.util.StatusBarHelper(this);
        statusBarHelper.setStatusBarTintEnabled(true);
        statusBarHelper.setStatusBarTintDrawable(getResources().getDrawable(R.drawable.status_background));

        ButterKnife.inject(this);
        keyboardLayout = (KeyboardLayout)findViewById(R.id.keyboardlayout);

        // Tencent SDK initialization
        tencentAuth = com.tencent.tauth.c.a("YOUR_QQ_APP_ID", this);

        // Initialization
        initViews();
        configureWebView();
        // loadArticle may call finish() when offline, but onCreate keeps running and still sets
        // inputMethodManager.
        loadArticle();

        // Assigned last, so hideKeyboard does nothing if it is called before this point.
        inputMethodManager = (InputMethodManager)getSystemService(Context.INPUT_METHOD_SERVICE);
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // Removing the inflated content detaches the WebView from the window before destroy() is
        // called on it.
        webView_layout.removeAllViews();
        articleWebView.destroy();
    }


    /**
     * When comment input is visible and user presses the back key,
     * should dismiss the input edit view instead of backing out (finishing) current activity.
     */
    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        // Back key-down events return true on both paths. With the comment input focused, they
        // hide the input layout and restore the bar; otherwise they finish the activity. Every
        // other key event goes to the default handling.
        boolean handled = true;

        if (keyCode == KeyEvent.KEYCODE_BACK && event.getAction() == KeyEvent.ACTION_DOWN) {
            if (comment_edit_show.isFocused()) {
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
}
