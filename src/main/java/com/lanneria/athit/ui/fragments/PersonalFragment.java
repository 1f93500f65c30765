/*
 * Runs the personal-account screen. When logged out, it shows login entries for Weibo, QQ, WeChat
 * and SSO. When logged in, it shows the user's nickname, avatar, level badge, certification and
 * today's experience score, and routes taps to settings pages, sharing, update checks and logout.
 * Network calls run on short-lived threads that fetch one URL each and post the raw body to a
 * single Handler keyed by message.what; the handler parses the JSON, writes AppPreferences and
 * changes views. SDK login callbacks fill shared token fields that the auth-login-check thread
 * then reads. Named events on the singleton event manager link this screen to login, logout,
 * profile and avatar changes, and onDestroy detaches the onCreate listeners and set_new_data.
 */
package com.lanneria.athit.ui.fragments;

import android.annotation.SuppressLint;
import android.app.AlertDialog;
import android.content.ClipboardManager;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.os.Bundle;
import android.os.Handler;
import android.support.annotation.Nullable;
import android.text.TextUtils;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.webkit.CookieManager;
import android.webkit.CookieSyncManager;
import android.widget.LinearLayout;
import android.widget.RadioButton;
import android.widget.RadioGroup;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import butterknife.ButterKnife;
import butterknife.InjectView;

import com.alibaba.mobileim.channel.event.IWxCallback;
import com.bumptech.glide.Glide;
import com.lanneria.athit.R;
import com.lanneria.athit.app.ActivityStack;
import com.lanneria.athit.evtdroid.event.Event;
import com.lanneria.athit.evtdroid.eventmanager.EventInterface;
import com.lanneria.athit.evtdroid.eventmanager.ListenerInterface;
import com.lanneria.athit.evtdroid.eventmanager.SingletonEventManager;
import com.lanneria.athit.model.AppPreferences;
import com.lanneria.athit.model.CacheStore;
import com.lanneria.athit.model.SessionStore;
import com.lanneria.athit.model.account.UserSession;
import com.lanneria.athit.ui.activity.ArticleActivity;
import com.lanneria.athit.ui.activity.FavorActivity;
import com.lanneria.athit.ui.activity.LoginActivity;
import com.lanneria.athit.ui.activity.LoginWebViewActivity;
import com.lanneria.athit.ui.activity.NewMessageActivity;
import com.lanneria.athit.ui.activity.WebViewNoNavigationBarActivity;
import com.lanneria.athit.ui.activity.base.BaseCircleWebViewActivity;
import com.lanneria.athit.ui.nativeApplication.IM.AppContext;
import com.lanneria.athit.ui.nativeApplication.IM.NotificationInitHelper;
import com.lanneria.athit.ui.nativeApplication.IM.PersonalProfileSettingActivity;
import com.lanneria.athit.ui.nativeApplication.IM.UserProfileActivity;
import com.lanneria.athit.ui.widget.CircleImageView;
import com.lanneria.athit.ui.widget.ColorToast;
import com.lanneria.athit.ui.widget.RollUpDownTextView;
import com.lanneria.athit.util.ApiClient;
import com.lanneria.athit.util.CommonUtils;
import com.lanneria.athit.util.ShareHelper;
import com.lanneria.athit.util.UpdateDialog;
import com.lanneria.athit.util.WeiboRevokeAuthRequest;
import com.lanneria.athit.util.logger.LoggerFacade;
import com.sina.weibo.sdk.auth.AuthInfo;
import com.sina.weibo.sdk.auth.Oauth2AccessToken;
import com.sina.weibo.sdk.auth.WeiboAuthListener;
import com.sina.weibo.sdk.auth.sso.SsoHandler;
import com.sina.weibo.sdk.exception.WeiboException;
import com.sina.weibo.sdk.net.RequestListener;
import com.tencent.mm.sdk.modelmsg.SendAuth;
import com.tencent.mm.sdk.openapi.IWXAPI;
import com.tencent.mm.sdk.openapi.WXAPIFactory;
import com.tencent.stat.StatService;
import com.tencent.tauth.IUiListener;
import com.tencent.tauth.Tencent;
import com.tencent.tauth.UiError;

import java.util.ArrayList;
import java.util.HashMap;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * Acts as the click listener for every view wired in initView and for the two buttons of the
 * logout confirmation dialog, so onClick dispatches on view id for all of them.
 */
public class PersonalFragment extends BaseFragment implements View.OnClickListener {

    /**
     * The same process-wide event manager that the rest of the class reaches through
     * SingletonEventManager.getInstance(); it is used here to attach and detach the WXCode and
     * get_user_profile listeners.
     */
    SingletonEventManager eventManager = SingletonEventManager.getInstance();
    @InjectView(R.id.weibo_login)
    LinearLayout weibo_login;
    @InjectView(R.id.wx_login)
    LinearLayout wx_login;
    @InjectView(R.id.qq_login)
    LinearLayout qq_login;
    @InjectView(R.id.sso_login)
    LinearLayout sso_login;
    @InjectView(R.id.logout_button)
    LinearLayout logout;
    @InjectView(R.id.feedback_layout)
    RelativeLayout feedback;
    @InjectView(R.id.join_us_layout)
    RelativeLayout join_us;
    @InjectView(R.id.declaration_layout)
    RelativeLayout declaration;
    @InjectView(R.id.identify_button)
    TextView identify_button;
    @InjectView(R.id.identified_textview)
    TextView identified_img;
    @InjectView(R.id.login_username_layout)
    RelativeLayout nickname_layout;
    @InjectView(R.id.update_layout)
    RelativeLayout update;
    @InjectView(R.id.collect_layout)
    LinearLayout collect;
    @InjectView(R.id.login_user_nickname)
    TextView nickName;
    @InjectView(R.id.message_layout)
    RelativeLayout message;
    @InjectView(R.id.my_article_layout)
    LinearLayout article;
    @InjectView(R.id.message_notice_point)
    View red_point;
    @InjectView(R.id.pic_loadmode_layout)
    LinearLayout pic_loadmode;
    @InjectView(R.id.share_app_layout)
    RelativeLayout share_app;
    @InjectView(R.id.user_level_name)
    TextView user_level_name_tv;
    @InjectView(R.id.login_source)
    TextView login_source;
    /**
     * Animated by handler case 9 to today's score. It is hidden for logged-out users and shown
     * again on any successful login path.
     */
    @InjectView(R.id.experience_value_value)
    RollUpDownTextView experience_value_value;
    @InjectView(R.id.experience_value_wrapper)
    LinearLayout experience_value_wrapper;
    @InjectView(R.id.chat_setting_layout)
    LinearLayout chat_setting_layout;

    /**
     * Helper used for the round default-avatar bitmap in initView and for the dp-to-pixel width of
     * the picture-mode dialog.
     */
    private CommonUtils baseTool;
    /**
     * Cached root view, kept across onCreateView calls so inflation, injection and initView happen
     * once per fragment instance.
     */
    private View view;
    private AlertDialog logoutDialog;
    private AlertDialog picModeDialog;
    private AlertDialog shareAppDialog;
    private ColorToast toast;
    private CircleImageView mHeadPic;
    /**
     * Rounded copy of the default avatar drawable, built once in initView and reused by handler
     * case 2 to reset the head image after logout.
     */
    private Bitmap bitmap;
    private AppPreferences sharedConfig;
    private AuthInfo mAuthInfo;
    /**
     * Static so a handler created by a Weibo tap outlives this instance; onActivityResult passes
     * every result to it once it is non-null.
     */
    private static SsoHandler mSsoHandler;
    private Oauth2AccessToken mAccessToken;
    /**
     * wxCode, type, uid, access_token, refresh_token and expire_in are written by the Weibo, QQ
     * and WeChat callbacks and read by AuthLoginCheckThread when it builds its query. Each login
     * path must set all of them before starting that thread, or values left over from an earlier
     * attempt are sent.
     */
    private String wxCode;
    private String type;
    private String uid;
    private String access_token;
    private String refresh_token;
    private String expire_in;
    /**
     * Holds the most recent avatar URL, from stored preferences in initView or from the server in
     * handler case 1; case 8 copies it into the provider-specific avatar key.
     */
    private String avatar_url;
    /**
     * Created in onCreate; the QQ login tap creates and uses its own local Tencent instance
     * instead.
     */
    private static Tencent mTencent;
    private String title;
    private String desc;
    private String url;
    private ShareHelper shareMessage;
    /**
     * Share target picked in the share dialog. It is read later by handler case 6 when the
     * share-info response arrives, and compared against the constants below.
     */
    private int share_type;
    public IWXAPI iwxapi;

    /**
     * Codes 0 to 6 are the exact values the share-dialog listeners assign to share_type, and
     * handler case 6 branches on them in the same order.
     */
    private static final int wechatShare = 0;
    private static final int wechatMomentsShare = 1;
    private static final int weiboShare = 2;
    private static final int qqShare = 3;
    private static final int qzoneShare = 4;
    private static final int moreShare = 5;
    private static final int clipShareLink = 6;
    /**
     * Raw user_login_type string from the server, mapped in handler cases 1 and 8 to the display
     * text stored under login_type.
     */
    private String login_type;
    /**
     * Counts IM login retries in loginYM. It is incremented on each error and reset to 0 only when
     * the user confirms the relogin dialog.
     */
    private int reloginCount = 0;

    /**
     * Receives the Weibo revoke-auth response started from LogoutListener and clears SessionStore
     * when the result is true.
     */
    private LogoutRequestListener logOutRequestListener = new LogoutRequestListener();

    /**
     * Passed unchanged as the share-type argument to both ShareHelper.shareToQQ and shareToQzone.
     */
    private int Qq_shareType = 1;
    private int mExtraFlag = 0x00;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        mTencent = Tencent.createInstance("YOUR_QQ_APP_ID", getActivity());
        //注册登录、登出事件监听
        mTriggerSwitchAfterLogout = new LogoutListener();
        mTriggerAfterLogin = new AfterLoginListener();
        // The listener instances are kept in fields so onDestroy can detach exactly these objects.
        // Their field declarations further down start as null, but field initialisers run during
        // construction, long before onCreate, so these assignments are not undone.
        SingletonEventManager.getInstance().attach("trigger_switch_after_logout", mTriggerSwitchAfterLogout);
        SingletonEventManager.getInstance().attach("trigger_after_login", mTriggerAfterLogin);
        mTriggerUnificationLoginRefresh = new LoginCallbackListener();
        // Stores the user data carried by trigger_for_unification_login_refresh and, if not yet
        // logged in, asks the server to confirm the login.
        SingletonEventManager.getInstance().attach("trigger_for_unification_login_refresh", mTriggerUnificationLoginRefresh);
        // AppPreferences is the persistent store for login state, profile, tokens and the
        // picture-load mode that the rest of this class reads and writes.
        sharedConfig = new AppPreferences(getActivity());
        baseTool = new CommonUtils();
        toast = new ColorToast(getActivity());
    }

    @Override
    public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        // When the fragment's view is recreated, the cached root is detached from its previous
        // parent and returned again; a view cannot be added to a second parent while it still has
        // one.
        if (view != null) {
            ViewGroup parent = (ViewGroup) view.getParent();
            if (parent != null) {
                parent.removeView(view);
            }
        } else {
            view = inflater.inflate(R.layout.personal, container, false);
            // Injection must come before initView, since initView calls setOnClickListener and
            // setVisibility on the injected fields.
            ButterKnife.inject(this, view);
            initView();
        }
        return view;
    }

    /**
     * Wires click handling and paints the first screen state from stored preferences alone, with
     * no network call; server data replaces it later through the handler.
     */
    private void initView() {
        // The head image is looked up by id rather than injected, so it is also set here before
        // the listeners and Glide use it.
        mHeadPic = (CircleImageView) view.findViewById(R.id.personal_headimg);
        mHeadPic.setOnClickListener(this);
        wx_login.setOnClickListener(this);
        weibo_login.setOnClickListener(this);
        qq_login.setOnClickListener(this);
        sso_login.setOnClickListener(this);
        feedback.setOnClickListener(this);
        logout.setOnClickListener(this);
        declaration.setOnClickListener(this);
        update.setOnClickListener(this);
        collect.setOnClickListener(this);
        identify_button.setOnClickListener(this);
        message.setOnClickListener(this);
        article.setOnClickListener(this);
        share_app.setOnClickListener(this);
        pic_loadmode.setOnClickListener(this);
        experience_value_wrapper.setOnClickListener(this);
        join_us.setOnClickListener(this);
        chat_setting_layout.setOnClickListener(this);
        bitmap = baseTool.toRoundBitmap(BitmapFactory.decodeResource(getActivity().getResources(), R.drawable.unlogin_avatar));
        // Restores any saved Weibo token into mAccessToken; the field is overwritten again on the
        // next Weibo login.
        mAccessToken = SessionStore.getAccessToken(getActivity());

        // Logged-in state needs both a non-blank stored user id and the is_login flag; if either
        // is missing, the logged-out layout with all four login entries is shown.
        if (!sharedConfig.getUserId().trim().equals("") && sharedConfig.getBoolean("is_login")) {
            String nickname = sharedConfig.getStringOrDefault("user_nickname", "");
            String loginSource = sharedConfig.getStringOrDefault("login_type", "");
            nickName.setText(nickname);
            login_source.setText(loginSource);
            weibo_login.setVisibility(View.GONE);
            wx_login.setVisibility(View.GONE);
            qq_login.setVisibility(View.GONE);
            sso_login.setVisibility(View.GONE);
            logout.setVisibility(View.VISIBLE);
            nickname_layout.setVisibility(View.VISIBLE);
            experience_value_value.setVisibility(View.VISIBLE);
            avatar_url = sharedConfig.getStringOrDefault("login_avatar_url", "");
            user_level_name_tv.setText(sharedConfig.getString("user_level_name"));
            // With no stored level code the default 1 is used, which picks the low badge
            // background.
            int userLevelCode = sharedConfig.getIntOrDefault("user_level_code", 1);
            // Badge colour bands: codes 1 to 5 get the low background, 6 to 8 medium, 9 and above
            // high. For example, code 7 fails the first test (7 < 6 is false) and passes 7 >= 6 &&
            // 7 < 9, so it gets medium. Code 0 or a negative code matches no band and keeps
            // whatever background the view already has. The same bands are repeated in handler
            // cases 1 and 8 and in AfterLoginListener.
            if (userLevelCode > 0 && userLevelCode < 6) {
                user_level_name_tv.setBackgroundResource(R.drawable.user_level_low_bg);
            } else if (userLevelCode >= 6 && userLevelCode < 9) {
                user_level_name_tv.setBackgroundResource(R.drawable.user_level_medium_bg);
            } else if (userLevelCode >= 9) {
                user_level_name_tv.setBackgroundResource(R.drawable.user_level_high_bg);
            }
            // Only a non-blank URL triggers a Glide load; a failed load falls back to
            // unlogin_avatar. With a blank URL the head image keeps its layout default.
            if (avatar_url != null && avatar_url.trim().length() > 0) {
                Glide.with(getActivity())
                        .load(avatar_url)
                        .error(R.drawable.unlogin_avatar)
                        .centerCrop()
                        .into(mHeadPic);
            }

            // The certified label and the identify button are shown in opposite states, based on
            // the stored is_certificated flag.
            if (sharedConfig.getBoolean("is_certificated")) {
                identified_img.setVisibility(View.VISIBLE);
                identify_button.setVisibility(View.GONE);
            } else {
                identified_img.setVisibility(View.GONE);
                identify_button.setVisibility(View.VISIBLE);
            }
        } else {
            // Logged-out layout. Logout button and nickname row visibility are not set in this
            // branch, so they keep their layout state.
            weibo_login.setVisibility(View.VISIBLE);
            wx_login.setVisibility(View.VISIBLE);
            qq_login.setVisibility(View.VISIBLE);
            sso_login.setVisibility(View.VISIBLE);
            mHeadPic.setImageBitmap(bitmap);
            experience_value_value.setVisibility(View.GONE);
        }
        // The red dot is only ever turned on here, from the in-memory unread count; it is hidden
        // when the message page is opened or on logout.
        if (UserSession.getInstance().getUnreadCount() > 0) {
            red_point.setVisibility(View.VISIBLE);
        }
    }

    @Override
    public void onViewCreated(View view, @Nullable Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        // On every view creation, a logged-in user's score is refetched; the response reaches
        // handler case 9.
        if (sharedConfig.getBooleanOrDefault("is_login", false)) {
            new Thread(new ScoreTaskThread()).start();
            LoggerFacade.info("post for experience");
        }
    }

    private void showShareDialog() {
        // The dialog is shown first and its window content is then replaced with
        // share_dialog_layout. That is why the option views are looked up through the window and
        // not an inflated view.
        shareAppDialog = new AlertDialog.Builder(getActivity()).create();
        shareAppDialog.show();
        Window window = shareAppDialog.getWindow();
        window.setContentView(R.layout.share_dialog_layout);
        LinearLayout wxShareLayout = (LinearLayout) window.findViewById(R.id.wx_share);
        LinearLayout wxTimelineLayout = (LinearLayout) window.findViewById(R.id.wx_share_timeline);
        LinearLayout weiboShareLayout = (LinearLayout) window.findViewById(R.id.weibo_share);
        LinearLayout qzoneShareLayout = (LinearLayout) window.findViewById(R.id.qzone_share);
        LinearLayout qqShareLayout = (LinearLayout) window.findViewById(R.id.qq_share);
        LinearLayout moreShareLayout = (LinearLayout) window.findViewById(R.id.more_share);
        LinearLayout copyLinkLayout = (LinearLayout) window.findViewById(R.id.copy_article_link);

        // Each option sets share_type before starting ShareInfoThread, because handler case 6
        // reads the field only when the response arrives. If two fetches overlap, both use
        // whichever option was tapped last.
        wxShareLayout.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                share_type = 0;
                new Thread(new ShareInfoThread()).start();
                shareAppDialog.cancel();
            }
        });

        wxTimelineLayout.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                share_type = 1;
                new Thread(new ShareInfoThread()).start();
                shareAppDialog.cancel();
            }
        });

        weiboShareLayout.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                share_type = 2;
                new Thread(new ShareInfoThread()).start();
                shareAppDialog.cancel();
            }
        });

        qzoneShareLayout.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                share_type = 4;
                new Thread(new ShareInfoThread()).start();
                shareAppDialog.cancel();
            }
        });

        qqShareLayout.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                share_type = 3;
                new Thread(new ShareInfoThread()).start();
                shareAppDialog.dismiss();
            }
        });

        // The more-share and copy-link options dismiss the dialog before starting the fetch; the
        // result is the same either way, since the thread does not touch the dialog.
        moreShareLayout.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                share_type = 5;
                shareAppDialog.dismiss();
                new Thread(new ShareInfoThread()).start();
                StatService.trackCustomEvent(getActivity(), "Share_App_By_MoreShare", "点击了更多分享");
            }
        });

        copyLinkLayout.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                share_type = 6;
                shareAppDialog.dismiss();
                new Thread(new ShareInfoThread()).start();
            }
        });
    }

    @Override
    public void onClick(View v) {
        // Handles all views registered in initView plus cancel_btn and confirm_btn from the logout
        // dialog; any other id falls through to default.
        switch (v.getId()) {
            case R.id.weibo_login:
                toast.showPrimaryToast(getActivity(), toast, "正在拉取登录页面，请稍后...", Toast.LENGTH_SHORT);
                // Builds the Weibo auth request from app key, redirect URL and the listed scopes;
                // the result arrives in WeiboLoginListener.
                mAuthInfo = new AuthInfo(getActivity(), "YOUR_WEIBO_APP_KEY", "https://api.weibo.com/oauth2/default.html", "email,direct_messages_read,direct_messages_write,friendships_groups_read,friendships_groups_write,statuses_to_me_read,follow_app_official_microblog," + "invitation_write");
                // Stored in the static field so onActivityResult can pass the SSO activity result
                // back to this handler.
                mSsoHandler = new SsoHandler(getActivity(), mAuthInfo);
                mSsoHandler.authorize(new WeiboLoginListener());
                StatService.trackCustomEvent(getActivity(), "Click_Weibo_Login", "微博登陆");
                break;
            case R.id.qq_login:
                toast.showPrimaryToast(getActivity(), toast, "正在拉取登录页面，请稍后...", Toast.LENGTH_SHORT);
                Tencent tencent = Tencent.createInstance("YOUR_QQ_APP_ID", getActivity());
                // With no valid QQ session this starts login and the result comes back through
                // qqLoginListener. With a valid session the tap logs that session out instead, and
                // no login is started.
                if (!tencent.isSessionValid()) {
                    tencent.login(getActivity(), "all", qqLoginListener);
                } else {
                    tencent.logout(getActivity());
                }
                StatService.trackCustomEvent(getActivity(), "Click_Qq_Login", "QQ登陆");
                break;
            case R.id.cancel_btn:
                // Cancel button of the logout confirmation dialog built by
                // showLogoutConfirmDialog.
                logoutDialog.cancel();
                break;
            case R.id.confirm_btn:
                //退出
                AppContext.getInstance().logout();
                break;
            case R.id.personal_headimg:
                // A logged-in user with a stored unionid opens their profile. A logged-in user
                // without one gets no action, and a logged-out user is sent to LoginActivity.
                if (sharedConfig.getBoolean("is_login")) {
                    if (!sharedConfig.getString("unionid").equals("")) {
                        Intent ProfileIntent = new Intent(getActivity(), UserProfileActivity.class);
                        ProfileIntent.putExtra("unionid", sharedConfig.getString("unionid"));
                        startActivity(ProfileIntent);
                    }
                } else {
                    toast.showPrimaryToast(getActivity(), toast, "请先登录", Toast.LENGTH_SHORT);
                    Intent Login_in = new Intent(getActivity(), LoginActivity.class);
                    startActivity(Login_in);
                }
                break;
            case R.id.identify_button:
                // Opens the certification web page, then registers a listener so that a later
                // get_user_profile event refetches the profile into handler case 5.
                Intent identifyIntent = new Intent(getActivity(), WebViewNoNavigationBarActivity.class);
                Bundle identifyBundle = new Bundle();
                identifyBundle.putString("link", "http://app.campusapp.example/v1/openconnected/certify");
                identifyBundle.putString("name", "实名认证");
                identifyIntent.putExtras(identifyBundle);
                startActivity(identifyIntent);
                ProfileRequestListener loginListener = new ProfileRequestListener();
                // A new ProfileRequestListener is attached on every tap and is not detached in
                // this class.
                eventManager.attach("get_user_profile", loginListener);
                StatService.trackCustomEvent(getActivity(), "Click_Identify", "点击实名认证");
                break;
            case R.id.wx_login:
                toast.showPrimaryToast(getActivity(), toast, "正在拉取登录页面，请稍后...", Toast.LENGTH_SHORT);
                // The WeChat auth code comes back as a WXCode event, so the listener is attached
                // before the request is sent; it detaches itself after the first code.
                WxCodeListener wxCodeListener = new WxCodeListener();
                eventManager.attach("WXCode", wxCodeListener);
                //建立微信的缓存
                CacheStore.get(getActivity()).put("WX_type", "auth", 5 * 60);
                // regToWx always creates and registers a fresh IWXAPI, so iwxapi is non-null by
                // the check below.
                regToWx();
                if (iwxapi == null) {
                    iwxapi = WXAPIFactory.createWXAPI(getActivity(), "YOUR_WECHAT_APP_ID");
                }
                // Returning here skips the request and the tracking call; the WXCode listener and
                // the cache entry set above stay in place.
                if (!iwxapi.isWXAppInstalled()) {
                    toast.showPrimaryToast(getActivity(), toast, "未安装微信", Toast.LENGTH_SHORT);
                    return;
                }
                // Asks for snsapi_userinfo scope with a fixed state string; the code is delivered
                // outside this class and arrives as a WXCode event.
                SendAuth.Req req = new SendAuth.Req();
                req.scope = "snsapi_userinfo";
                req.state = "@hit";
                iwxapi.sendReq(req);
                StatService.trackCustomEvent(getActivity(), "Click_Wechat_Login", "微信登陆");
                break;
            case R.id.sso_login:
                //统一身份认证登录页面
                Intent loginWebViewIntent = new Intent(getActivity(), LoginWebViewActivity.class);
                loginWebViewIntent.putExtra("load_url", "http://app.campusapp.example/v3/api/sso-login");
                loginWebViewIntent.putExtra("show_titlebar", true);
                loginWebViewIntent.putExtra("title", "统一身份认证");
                loginWebViewIntent.putExtra("titlebar_color", "");
                startActivity(loginWebViewIntent);
                break;
            case R.id.collect_layout:
                Intent collectList = new Intent(getActivity(), FavorActivity.class);
                startActivity(collectList);
                StatService.trackCustomEvent(getActivity(), "Click_MyCollection", "点击我的收藏");
                break;
            case R.id.message_layout:
                if (sharedConfig.getBoolean("is_login")) {
                    // The red dot is hidden before the message page opens, which only happens when
                    // logged in.
                    red_point.setVisibility(View.INVISIBLE);
                    Intent messageActivity = new Intent(getActivity(), NewMessageActivity.class);
                    startActivity(messageActivity);
                } else {
                    toast.showPrimaryToast(getActivity(), toast, "请先登录", Toast.LENGTH_SHORT);
                    Intent Login_in = new Intent(getActivity(), LoginActivity.class);
                    startActivity(Login_in);
                }
                StatService.trackCustomEvent(getActivity(), "Click_MyMessage", "点击我的消息");
                break;
            case R.id.my_article_layout:
                if (sharedConfig.getBoolean("is_login")) {
                    Intent articleIntent = new Intent(getActivity(), ArticleActivity.class);
                    startActivity(articleIntent);
                } else {
                    toast.showPrimaryToast(getActivity(), toast, "请先登录", Toast.LENGTH_SHORT);
                    Intent Login_in = new Intent(getActivity(), LoginActivity.class);
                    startActivity(Login_in);
                }
                StatService.trackCustomEvent(getActivity(), "Click_MyArticle", "点击我的文章");
                break;
            case R.id.pic_loadmode_layout:
                showPicModeDialog();
                StatService.trackCustomEvent(getActivity(), "Click_Picture_LoadMode", "点击图片加载方式");
                break;
            case R.id.chat_setting_layout:
                if (sharedConfig.getBoolean("is_login")) {
                    // Attaches a fresh AvatarNameUpdateListener under set_new_data on each tap, so
                    // a later avatar or name change updates this screen. onDestroy detaches
                    // everything under that name.
                    SingletonEventManager.getInstance().attach("set_new_data", new AvatarNameUpdateListener());
                    Intent chatSettingIntent = new Intent(getActivity(), PersonalProfileSettingActivity.class);
                    String avatarUrl = sharedConfig.getStringOrDefault("login_avatar_url", "");
                    String nickname = sharedConfig.getStringOrDefault("user_nickname", "");
                    // Avatar, nickname and sex are read from stored preferences and passed as
                    // extras for the settings page to start from.
                    int sex = sharedConfig.getInt("user_sex");
                    chatSettingIntent.putExtra("avatar_url", avatarUrl);
                    chatSettingIntent.putExtra("nickname", nickname);
                    chatSettingIntent.putExtra("user_sex", sex);
                    startActivity(chatSettingIntent);
                } else {
                    toast.showPrimaryToast(getActivity(), toast, "请先登录", Toast.LENGTH_SHORT);
                    Intent Login_in = new Intent(getActivity(), LoginActivity.class);
                    startActivity(Login_in);
                }
                break;
            case R.id.experience_value_wrapper:
                //个人积分以及积分规则
                Intent scoreWebView = new Intent(getActivity(), BaseCircleWebViewActivity.class);
                scoreWebView.putExtra("load_url", "http://app.campusapp.example/statics/circle/score.html");
                scoreWebView.putExtra("show_titlebar", true);
                scoreWebView.putExtra("titlebar_color", "");
                scoreWebView.putExtra("title", "经验值");
                scoreWebView.putExtra("json", "");
                scoreWebView.putExtra("canRefresh", true);
                startActivity(scoreWebView);
                break;
            case R.id.share_app_layout:
                showShareDialog();
                StatService.trackCustomEvent(getActivity(), "Click_Share_App", "点击分享App");
                break;
            case R.id.feedback_layout:
                Intent feedBackIntent = new Intent(getActivity(), WebViewNoNavigationBarActivity.class);
                Bundle feedbackBundle = new Bundle();
                feedbackBundle.putString("link", "http://app.campusapp.example/advice");
                feedbackBundle.putString("name", "反馈");
                feedBackIntent.putExtras(feedbackBundle);
                startActivity(feedBackIntent);
                StatService.trackCustomEvent(getActivity(), "Click_Feedback", "点击反馈");
                break;
            case R.id.update_layout:
                // The update check runs off the main thread; handler case 4 compares versions and
                // shows either the update dialog or a toast.
                new Thread(new UpdateCheckThread()).start();
                StatService.trackCustomEvent(getActivity(), "Click_Update", "主动检查更新");
                break;
            case R.id.join_us_layout:
                Intent joinUsIntent = new Intent(getActivity(), WebViewNoNavigationBarActivity.class);
                Bundle joinUsBundle = new Bundle();
                joinUsBundle.putString("link", "http://appjoin.campusapp.example/");
                joinUsBundle.putString("name", "加入我们");
                joinUsIntent.putExtras(joinUsBundle);
                startActivity(joinUsIntent);
                StatService.trackCustomEvent(getActivity(), "Click_Identify", "加入我们");
                break;
            case R.id.declaration_layout:
                Intent decIntent = new Intent(getActivity(), WebViewNoNavigationBarActivity.class);
                Bundle decBundle = new Bundle();
                decBundle.putString("link", "http://app.campusapp.example/disclaimer");
                decBundle.putString("name", "使用条款及隐私保护");
                decIntent.putExtras(decBundle);
                startActivity(decIntent);
                StatService.trackCustomEvent(getActivity(), "Click_Declaration", "点击声明");
                break;
            case R.id.logout_button:
                // Only shows the confirmation dialog; the dialog's buttons come back into this
                // onClick as cancel_btn and confirm_btn.
                showLogoutConfirmDialog();
                break;
            default:
                break;
        }

    }

    /**
     * qq登录回调监听
     */
    IUiListener qqLoginListener = new IUiListener() {
        @Override
        public void onComplete(Object o) {

            // The QQ SDK result is cast to JSONObject; access_token, openid and expires_in fill
            // access_token, uid and expire_in for the server check.
            JSONObject response = (JSONObject) o;
            try {
                //解析qq返回的json
                access_token = response.getString("access_token");
                uid = response.getString("openid");
                expire_in = response.getString("expires_in");
            } catch (JSONException e) {
                e.printStackTrace();
            } finally {
                type = "QQ";
                wxCode = "";
                refresh_token = "";

            }
            new Thread(new AuthLoginCheckThread()).start();

        }

        @Override
        public void onError(UiError uiError) {
            toast.showDangerToast(getActivity(), toast, "登录失败", Toast.LENGTH_SHORT);
        }

        @Override
        public void onCancel() {
            toast.showWarningToast(getActivity(), toast, "取消登录", Toast.LENGTH_SHORT);
        }
    };

    /**
     * Logs into the IM service with the stored unionid and yun_psw, retrying on error until
     * reloginCount reaches 5 and then offering a manual retry dialog.
     */
    private void loginYM() {
        //登录IM，失败时最多重试5次
        if (!sharedConfig.getString("unionid").equals("") && !sharedConfig.getString("yun_psw").equals("")) {
            final String unionid = sharedConfig.getStringOrDefault("unionid", "");
            final String yun_psw = sharedConfig.getStringOrDefault("yun_psw", "");
            // The IM kit and notifications are initialised with the same unionid and key before
            // every login attempt, including each retry.
            init(unionid, "YOUR_IM_APP_KEY");
            AppContext.getInstance().login(unionid, yun_psw, "YOUR_IM_APP_KEY", new IWxCallback() {
                @Override
                public void onSuccess(Object... arg0) {
                    LoggerFacade.info("success");
                    // Records IM login success in preferences under ym_login.
                    sharedConfig.putBoolean("ym_login", true);
                }

                @Override
                public void onProgress(int arg0) {
                }

                @Override
                public void onError(int arg0, String arg1) {
                    // Retry trace from reloginCount 0: errors 1 to 5 raise it to 1, 2, 3, 4 and 5
                    // and each triggers another loginYM. The sixth error finds the count at 5 and
                    // shows the dialog. That is six attempts in all before the user is asked.
                    if (reloginCount < 5) {
                        reloginCount++;
                        loginYM();
                    } else {
                        showYmLoginFailDialog();
                    }
                    LoggerFacade.info("error\n" + "i=" + arg0 + "\ns=" + arg1);
                }
            });
        }
    }

    /**
     * Shared IM setup for loginYM: starts the kit for this user and configures notifications using
     * the application context.
     */
    private void init(String my_unionid, String app_key) {
        AppContext.getInstance().initIMKit(my_unionid, app_key);
        NotificationInitHelper.init();
        NotificationInitHelper.initNotificationSetting(getActivity().getApplicationContext());
    }

    /**
     * 有新消息时显示红点
     */
    private void checkForNewMessage() {
        if (UserSession.getInstance().getUnreadCount() > 0) {
            red_point.setVisibility(View.VISIBLE);
        }
    }

    /**
     * Builds the logout confirmation dialog with a 0.2 dim amount and a centred custom layout;
     * both buttons use this fragment as listener. The dialog is stored in logoutDialog so onClick
     * and LogoutListener can cancel it.
     */
    private void showLogoutConfirmDialog() {
        //加载布局
        View view = View.inflate(getActivity(), R.layout.logout_dialog, null);
        logoutDialog = new AlertDialog.Builder(getActivity()).create();
        logoutDialog.show();
        // getWindow is called after show, so the dim amount and content apply to the window that
        // is already showing.
        logoutDialog.getWindow().setDimAmount(0.2f);//设置背景变暗程度
        Window window = logoutDialog.getWindow();
        window.setContentView(view);
        window.setGravity(Gravity.CENTER);

        TextView cancel_btn = (TextView) view.findViewById(R.id.cancel_btn);
        TextView confirm_btn = (TextView) view.findViewById(R.id.confirm_btn);
        cancel_btn.setOnClickListener(this);
        confirm_btn.setOnClickListener(this);
    }

    /**
     * Shown after the IM login has failed six times in a row; it lets the user restart the retry
     * cycle.
     */
    private void showYmLoginFailDialog() {
        //加载布局
        View view = View.inflate(getActivity(), R.layout.ym_relogin_dialog, null);
        AlertDialog dialog = new AlertDialog.Builder(getActivity()).create();
        dialog.show();
        dialog.getWindow().setDimAmount(0.2f);//设置背景变暗程度
        Window window = dialog.getWindow();
        window.setContentView(view);
        window.setGravity(Gravity.CENTER);

        TextView cancel_btn = (TextView) view.findViewById(R.id.cancel_btn);
        TextView confirm_btn = (TextView) view.findViewById(R.id.confirm_btn);
        // The cancel button has an empty listener, so pressing it does not dismiss the dialog or
        // change IM state.
        cancel_btn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {

            }
        });
        confirm_btn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Resetting the counter first gives the manual retry a full new budget of five
                // automatic retries.
                reloginCount = 0;
                loginYM();
            }
        });
    }

    /**
     * Lets the user pick the picture-load mode (auto, always or never), stored under pic_mode; the
     * dialog is 300dp wide, converted to pixels.
     */
    private void showPicModeDialog() {
        picModeDialog = new AlertDialog.Builder(getActivity()).create();
        picModeDialog.show();
        final Window window = picModeDialog.getWindow();
        window.setContentView(R.layout.choose_pic_mode);
        window.setLayout(baseTool.dpToPx(getActivity(), 300.0F), ViewGroup.LayoutParams.WRAP_CONTENT);
        window.setGravity(Gravity.CENTER);
        RadioGroup radioGroup = (RadioGroup) window.findViewById(R.id.pic_mode_radioGroup);
        RadioButton automatic_radioButton = (RadioButton) radioGroup.findViewById(R.id.automatic_mode);
        RadioButton always_radioButton = (RadioButton) radioGroup.findViewById(R.id.always_mode);
        RadioButton never_radioButton = (RadioButton) radioGroup.findViewById(R.id.never_mode);
        // An unset pic_mode counts as always. A stored value other than the three known ones
        // leaves every radio button unchecked.
        if (sharedConfig.getStringOrDefault("pic_mode", "always").equals("auto")) {
            automatic_radioButton.setChecked(true);
            always_radioButton.setChecked(false);
            never_radioButton.setChecked(false);
        } else if (sharedConfig.getStringOrDefault("pic_mode", "always").equals("always")) {
            automatic_radioButton.setChecked(false);
            always_radioButton.setChecked(true);
            never_radioButton.setChecked(false);
        } else if (sharedConfig.getStringOrDefault("pic_mode", "always").equals("never")) {
            automatic_radioButton.setChecked(false);
            always_radioButton.setChecked(false);
            never_radioButton.setChecked(true);
        }
        // The listener is added after the initial setChecked calls, so setting up the dialog does
        // not persist anything or fire the refresh event.
        radioGroup.setOnCheckedChangeListener(new RadioGroup.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(RadioGroup group, int checkedId) {
                RadioButton automatic_radioButton = (RadioButton) group.findViewById(R.id.automatic_mode);
                RadioButton always_radioButton = (RadioButton) group.findViewById(R.id.always_mode);
                RadioButton never_radioButton = (RadioButton) group.findViewById(R.id.never_mode);
                // The current choice is read from the buttons' checked states rather than from
                // checkedId; the first checked button among auto, always and never decides what is
                // stored.
                if (automatic_radioButton.isChecked()) {
                    //自动加载
                    toast.showPrimaryToast(getActivity(), toast, "智能加载模式", Toast.LENGTH_SHORT);
                    sharedConfig.putString("pic_mode", "auto");
                } else if (always_radioButton.isChecked()) {
                    toast.showPrimaryToast(getActivity(), toast, "总是加载图片", Toast.LENGTH_SHORT);
                    sharedConfig.putString("pic_mode", "always");

                } else if (never_radioButton.isChecked()) {
                    toast.showPrimaryToast(getActivity(), toast, "从不加载图片", Toast.LENGTH_SHORT);
                    sharedConfig.putString("pic_mode", "never");
                }
                // After saving, the dialog closes and unite_recommend_newslist is triggered so the
                // news list reloads with the new mode.
                picModeDialog.dismiss();
                //强制刷新资讯页面
                SingletonEventManager.getInstance().trigger(new Event("unite_recommend_newslist"));
            }
        });
    }


    // 将应用的appId注册到微信
    public void regToWx() {
        // 通过WXAPIFactory工厂，获取IWXAPI的实例
        iwxapi = WXAPIFactory.createWXAPI(getActivity(), "YOUR_WECHAT_APP_ID");
        // 将应用的appId注册到微信
        iwxapi.registerApp("YOUR_WECHAT_APP_ID");
    }

    @Override
    public void onResume() {
        super.onResume();
        if (isAdded()) {
        }
    }

    /**
     * Request code 11101 is forwarded to the Tencent SDK with qqLoginListener so the QQ login
     * result reaches it. Every result is then passed on to the Weibo SSO handler once one has been
     * created.
     */
    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        if (requestCode == 11101) {
            Tencent.onActivityResultData(requestCode, resultCode, data, qqLoginListener);
        }
        super.onActivityResult(requestCode, resultCode, data);
        if (mSsoHandler != null) {
            mSsoHandler.authorizeCallBack(requestCode, resultCode, data);
        }
    }

    @Override
    public boolean hasCompleteView() {
        return true;
    }

    /**
     * A Handler built with the no-argument constructor binds to the looper of the thread that
     * creates the fragment. The background threads below only fetch and post here, and all view
     * and preference updates for their results run in this handler.
     */
    @SuppressLint("HandlerLeak")
    private Handler handler = new Handler() {
        @Override
        public void handleMessage(android.os.Message msg) {
            JSONObject object;
            // Message codes: 1 auth-login check, 2 logout, 4 update check, 5 profile, 6 share
            // info, 7 unread counts, 8 initial login check, 9 daily score. No thread posts 3.
            switch (msg.what) {
                case 1:
                    try {
                        // Case 1 handles the auth-login-check response. success equal to 1 means
                        // the server accepted the third-party login, and the full profile is saved
                        // and shown.
                        object = new JSONObject(msg.obj.toString());
                        //状态码
                        int code = object.getInt("success");
                        if (code == 1) {
                            // Preferences are written field by field as they are read. If a later
                            // required key such as is_certificated or user_level is missing, the
                            // JSONException toast shows but the values already written stay saved.
                            sharedConfig.putInt("user_sex", object.getInt("sex"));
                            int user_id = object.getInt("user_id");
                            sharedConfig.setUserId(String.valueOf(user_id));
                            sharedConfig.putBoolean("is_login", true);
                            String unionid = object.getString("unionid");
                            sharedConfig.putString("unionid", unionid);
                            // The in-memory session is keyed by the unionid, not by the numeric
                            // user_id stored just above.
                            UserSession.setUserId(unionid);
                            String yun_psw = object.getString("yun_psw");
                            sharedConfig.putString("yun_psw", yun_psw);
                            avatar_url = object.getString("avatar");
                            sharedConfig.putString("login_avatar_url", avatar_url);

                            String nick_name = object.getString("screen_name");
                            sharedConfig.putString("user_nickname", nick_name);
                            nickName.setText(nick_name);
                            String token = object.getString("token");
                            sharedConfig.putString("token", token);
                            // Tokens use optString with empty defaults, so a response without them
                            // blanks these shared fields rather than failing.
                            access_token = object.optString("access_token","");
                            expire_in = object.optString("expire_in", "");
                            refresh_token = object.optString("refresh_token", "");

                            if(object.getInt("is_certificated")==1){
                                identified_img.setVisibility(View.VISIBLE);
                                identify_button.setVisibility(View.GONE);
                                sharedConfig.putBoolean("is_certificated",true);
                            }else {
                                sharedConfig.putBoolean("is_certificated",false);
                                identified_img.setVisibility(View.INVISIBLE);
                                identify_button.setVisibility(View.VISIBLE);
                            }

                            // Maps the server's login type to stored and shown display text. Weibo
                            // and WeChat logins also keep their avatar and token set under
                            // provider-specific keys, which WxCodeListener later reads back. An
                            // unknown type leaves the stored login_type text unchanged.
                            login_type = object.optString("user_login_type", "");
                            switch (login_type) {
                                case "weibo":
                                    sharedConfig.putString("wb_login_avatar_url", avatar_url);
                                    sharedConfig.putString("wb_access_token", access_token);
                                    sharedConfig.putString("wb_expire_in", expire_in);
                                    sharedConfig.putString("wb_refresh_token", refresh_token);
                                    sharedConfig.putString("login_type", "通过微博登录");
                                    login_source.setText("通过微博登录");
                                    break;
                                case "weixin":
                                    sharedConfig.putString("wx_login_avatar_url", avatar_url);
                                    sharedConfig.putString("wx_access_token", access_token);
                                    sharedConfig.putString("wx_expire_in", expire_in);
                                    sharedConfig.putString("wx_refresh_token", refresh_token);
                                    sharedConfig.putString("login_type", "通过微信登录");
                                    login_source.setText("通过微信登录");
                                    break;
                                case "sso":
                                    sharedConfig.putString("login_type", "通过统一身份认证登录");
                                    login_source.setText("通过统一身份认证登录");
                                    break;
                                case "qq":
                                    sharedConfig.putString("login_type", "通过QQ登录");
                                    login_source.setText("通过QQ登录");
                                    break;
                                case "local":
                                    sharedConfig.putString("login_type", "本地登录");
                                    login_source.setText("本地登录");
                                    break;
                                case "open_weixin":
                                    sharedConfig.putString("login_type", "通过微信公众号登录");
                                    login_source.setText("通过微信公众号登录");
                                    break;
                                default:
                                    break;
                            }

                            //用户等级，积分
                            JSONObject user_level = object.getJSONObject("user_level");
                            String user_level_name = user_level.getString("name");
                            int user_level_code = user_level.getInt("code");
                            sharedConfig.putString("user_level_name", user_level_name);
                            sharedConfig.putInt("user_level_code", user_level_code);

                            user_level_name_tv.setText(user_level_name);
                            if (user_level_code > 0 && user_level_code < 6) {
                                user_level_name_tv.setBackgroundResource(R.drawable.user_level_low_bg);
                            } else if (user_level_code >= 6 && user_level_code < 9) {
                                user_level_name_tv.setBackgroundResource(R.drawable.user_level_medium_bg);
                            } else if (user_level_code >= 9) {
                                user_level_name_tv.setBackgroundResource(R.drawable.user_level_high_bg);
                            }
                            // Switches the screen to the logged-in layout, the same visibility set
                            // initView uses for a stored session.
                            weibo_login.setVisibility(View.GONE);
                            wx_login.setVisibility(View.GONE);
                            qq_login.setVisibility(View.GONE);
                            sso_login.setVisibility(View.GONE);
                            logout.setVisibility(View.VISIBLE);
                            nickname_layout.setVisibility(View.VISIBLE);
                            experience_value_value.setVisibility(View.VISIBLE);

                            if (avatar_url != null && avatar_url.trim().length() > 0) {
                                Glide.with(getActivity())
                                        .load(avatar_url)
                                        .error(R.drawable.unlogin_avatar)
                                        .centerCrop()
                                        .into(mHeadPic);
                            }
                            toast.showSuccessToast(getActivity(), toast, getResources().getText(R.string.weibosdk_demo_toast_auth_success).toString(), Toast.LENGTH_SHORT);
                            //清楚未读消息
                            UserSession.getInstance().getMessageList().clear();
                            UserSession.getInstance().getLikeList().clear();
                            //清楚资讯缓存
                            CacheStore.get(getActivity()).remove("subscription");
                            CacheStore.get(getActivity()).remove("application");
                            //请求是否有新消息
                            new Thread(new HasMessageThread()).start();
                            //请求积分
                            new Thread(new ScoreTaskThread()).start();

                            //登录成功之后强制刷新订阅列表
                            SingletonEventManager.getInstance().trigger(new Event("app_subscribe_trigger_refresh"));
                            SingletonEventManager.getInstance().trigger(new Event("subscribe_trigger_refresh"));
                            //登录成功连接IM
                            SingletonEventManager.getInstance().trigger(new Event("trigger_ywlogin"));
                            //强制刷新热点
                            SingletonEventManager.getInstance().trigger(new Event("trigger_column_data_after_login"));
                            //刷新圈子信息
                            SingletonEventManager.getInstance().trigger(new Event("trigger_for_circle_fragment_refresh"));
                        } else {
                            //清空user_id
                            sharedConfig.setUserId("");
                            weibo_login.setVisibility(View.VISIBLE);
                            wx_login.setVisibility(View.VISIBLE);
                            qq_login.setVisibility(View.VISIBLE);
                            sso_login.setVisibility(View.VISIBLE);
                            toast.showDangerToast(getActivity(), toast, object.getString("message"), Toast.LENGTH_SHORT);
                            logout.setVisibility(View.GONE);

                        }


                        LoggerFacade.info("Json解析成功");

                    } catch (JSONException e) {
                        e.printStackTrace();
                        LoggerFacade.info("e.printStack:" + e.toString());
                        LoggerFacade.info("login message");
                        toast.showDangerToast(getActivity(), toast, "数据请求错误", Toast.LENGTH_SHORT);
                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                    break;
                // Case 2 handles the server logout response. Only a success value whose string
                // form is "1" clears local state; any other value leaves the user logged in
                // locally.
                case 2:
                    try {
                        object = new JSONObject(msg.obj.toString());
                        String success = object.getString("success");
                        if (success.equals("1")) {
                            // Every login-related preference is blanked, including both provider
                            // token sets and the level, which resets to 0. The unionid and yun_psw
                            // keys are not touched here.
                            sharedConfig.setUserId("");
                            sharedConfig.putString("login_avatar_url", "");
                            sharedConfig.putBoolean("is_login", false);
                            sharedConfig.putString("token", "");
                            sharedConfig.putString("wx_login_avatar_url", "");
                            sharedConfig.putString("wx_access_token", "");
                            sharedConfig.putString("wx_expire_in", "");
                            sharedConfig.putString("wx_refresh_token", "");
                            sharedConfig.putString("wb_login_avatar_url", "");
                            sharedConfig.putString("wb_access_token", "");
                            sharedConfig.putString("wb_expire_in", "");
                            sharedConfig.putString("wb_refresh_token", "");
                            sharedConfig.putString("login_type", "");
                            sharedConfig.putString("user_nickname", "");
                            sharedConfig.putBoolean("is_certificated",false);
                            sharedConfig.putString("user_level_name", "");
                            sharedConfig.putInt("user_level_code", 0);

                            // Returns to the logged-out layout, with the rounded default avatar
                            // and the certified label hidden.
                            logout.setVisibility(View.GONE);
                            nickname_layout.setVisibility(View.GONE);
                            weibo_login.setVisibility(View.VISIBLE);
                            wx_login.setVisibility(View.VISIBLE);
                            qq_login.setVisibility(View.VISIBLE);
                            sso_login.setVisibility(View.VISIBLE);
                            mHeadPic.setImageBitmap(bitmap);
                            experience_value_value.setVisibility(View.GONE);
                            identified_img.setVisibility(View.INVISIBLE);
                            toast.showSuccessToast(getActivity(), toast, "退出成功", Toast.LENGTH_SHORT);

                            //清除未读消息
                            UserSession.getInstance().getMessageList().clear();
                            UserSession.getInstance().getLikeList().clear();
                            // The unread count is zeroed together with the lists, so the red dot
                            // stays hidden until case 7 reports new messages.
                            UserSession.getInstance().setUnreadCount(0);
                            red_point.setVisibility(View.INVISIBLE);
                            //清楚资讯缓存
                            CacheStore.get(getActivity()).remove("subscription");
                            CacheStore.get(getActivity()).remove("application");
                            //删除cookie
                            CookieSyncManager.createInstance(getActivity().getApplicationContext());
                            CookieManager.getInstance().removeAllCookie();
                            CookieSyncManager.getInstance().sync();

                            //登出成功后刷新订阅列表
                            SingletonEventManager.getInstance().trigger(new Event("app_subscribe_trigger_refresh"));
                            SingletonEventManager.getInstance().trigger(new Event("subscribe_trigger_refresh"));
                            //强制刷新热点
                            SingletonEventManager.getInstance().trigger(new Event("trigger_column_data_after_login"));
                            //刷新圈子信息
                            SingletonEventManager.getInstance().trigger(new Event("trigger_for_circle_fragment_refresh"));
                        }
                    } catch (JSONException e) {
                        e.printStackTrace();
                        toast.showDangerToast(getActivity(), toast, "数据请求错误", Toast.LENGTH_SHORT);
                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                    break;
                // Case 4 compares the server's verCode with the installed versionCode. For
                // example, server 42 against local 40 shows UpdateDialog, while 40 against 40
                // shows the up-to-date toast. A missing verCode reads as 0 through optInt, so it
                // never counts as newer than a positive local version.
                case 4:
                    try {
                        object = new JSONObject(msg.obj.toString());
                        int verCode = object.optInt("verCode");//更新包的版本号
                        String verUrl = object.optString("download");//更新包的下载地址
                        String verName = object.optString("verName");//更新包的版本名称
                        String verlog = object.optString("description");//更新包的更新日志
                        int serverVersion = verCode;
                        int localVersion = getActivity().getPackageManager().getPackageInfo(getActivity().getPackageName(), 16384).versionCode;
                        if (serverVersion > localVersion) {
                            UpdateDialog updataDialog = new UpdateDialog(getActivity(), verUrl, verCode, verName, verlog);
                            updataDialog.show();
                        } else {
                            // The same package lookup flags as the versionCode read are used to
                            // get the version name for the toast.
                            String version_name = getActivity().getPackageManager().getPackageInfo(getActivity().getPackageName(), 16384).versionName;
                            toast.showPrimaryToast(getActivity(), toast, "目前版本号为" + version_name + ",是最新版本啦", Toast.LENGTH_SHORT);
                        }
                    } catch (JSONException e) {
                        e.printStackTrace();
                        toast.showDangerToast(getActivity(), toast, "数据请求错误", Toast.LENGTH_SHORT);
                    } catch (PackageManager.NameNotFoundException e) {
                        e.printStackTrace();
                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                    break;
                // Case 5 handles the profile refetch started by ProfileRequestListener.
                // Certification, once confirmed, updates the views and starts the IM login; a
                // non-certified answer only updates the stored flag.
                case 5:
                    try {
                        object = new JSONObject(msg.obj.toString());
                        if (object.getInt("is_certificated") == 1) {
                            identified_img.setVisibility(View.VISIBLE);
                            identify_button.setVisibility(View.GONE);
                            sharedConfig.putBoolean("is_certificated", true);
                            loginYM();
                        }else {
                            sharedConfig.putBoolean("is_certificated", false);
                        }
                    } catch (JSONException e) {
                        e.printStackTrace();
                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                    break;
                // Case 6 receives the share text, link and title, then dispatches on share_type as
                // set by the share dialog.
                case 6:
                    try {
                        object = new JSONObject(msg.obj.toString());
                        title = object.optString("title");
                        desc = object.optString("desc");
                        url = object.optString("url");
                        // A logged-in user's id is appended to the share link. For example, url
                        // "x?a=1" with user id 42 becomes "x?a=1&au=42". The server URL must
                        // already contain a query string for this to join correctly.
                        if(sharedConfig.getUserId()!=null && sharedConfig.getUserId().trim().length()>0){
                            url += "&au=" + sharedConfig.getUserId();
                        }

                        shareMessage = new ShareHelper();
                        // WeChat chat and Moments differ only in the scene string passed to
                        // ShareHelper.
                        if (share_type == wechatShare) {
                            shareMessage.shareToWeChat(getActivity(),url,desc,title,"WXSceneSession","");
                        } else if (share_type == wechatMomentsShare) {
                            shareMessage.shareToWeChat(getActivity(),url,desc,title,"WXSceneTimeline","");
                        } else if (share_type == weiboShare) {
                            shareMessage.shareToWeibo(getActivity(),url,desc,title);
                        } else if (share_type == qqShare) {
                            // QQ and Qzone shares send a single fixed logo image and report
                            // results to their own IUiListener.
                            ArrayList<String> picArray = new ArrayList<>();
                            picArray.add("http://cdn.campusapp.example/static/logo/logo_128.png");
                            shareMessage.shareToQQ(getActivity(), url, desc, title, Qq_shareType, picArray, qqShareListener);
                        } else if (share_type == qzoneShare) {
                            ArrayList<String> picArray = new ArrayList<>();
                            picArray.add("http://cdn.campusapp.example/static/logo/logo_128.png");
                            shareMessage.shareToQzone(getActivity(), url, desc, title, Qq_shareType, picArray, qZoneShareListener);
                        } else if(share_type==moreShare){
                            // The system share sheet gets plain text built as title, newline,
                            // desc, then url with no separator. For example, "T", "D" and "U" give
                            // "T\nDU".
                            Intent shareIntent = new Intent();
                            shareIntent.setAction(Intent.ACTION_SEND);
                            shareIntent.putExtra(Intent.EXTRA_TEXT,title+"\n"+desc+url);
                            shareIntent.setType("text/plain");
                            startActivity(shareIntent);
                        } else if(share_type==clipShareLink){
                            // Copies only the link, with the au parameter if one was added, to the
                            // clipboard.
                            ClipboardManager clipboardManager = (ClipboardManager) getActivity().getSystemService(Context.CLIPBOARD_SERVICE);
                            clipboardManager.setText(url);
                            toast.showSuccessToast(getActivity(),toast,"已复制到粘贴板",Toast.LENGTH_SHORT);
                        }
                    } catch (JSONException e) {
                        e.printStackTrace();
                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                    break;
                // Case 7 stores unread, comment and like counts when Code is 200 and may show the
                // red dot. Code 400 shows the server message, and any other code is ignored.
                case 7:
                    try {
                        JSONObject jsonObject = new JSONObject(msg.obj.toString());
                        if(jsonObject.optInt("Code")==200){
                            UserSession.getInstance().setUnreadCount(jsonObject.optInt("count"));
                            UserSession.getInstance().setCommentCount(jsonObject.optInt("comment_count"));
                            UserSession.getInstance().setLikeCount(jsonObject.optInt("like_count"));
                            checkForNewMessage();
                        }else if(jsonObject.optInt("Code")==400){
                            toast.showDangerToast(getActivity(),toast,jsonObject.getString("message"),Toast.LENGTH_SHORT);
                        }
                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                    break;
                // Case 8 handles the initial login check started by LoginCallbackListener. errcode
                // 5001 clears the stored token and uuid and asks the user to log in again.
                case 8:
                    try {
                        JSONObject jsonObject = new JSONObject(msg.obj.toString());
                        int code = jsonObject.optInt("errcode");
                        if(code==5001){
                            sharedConfig.putString("token", "");
                            sharedConfig.putString("uuid", "");
                            try {
                                // This sleep runs inside handleMessage, so it blocks the handler's
                                // thread for 300 ms before the toast.
                                Thread.sleep(300);
                            } catch (InterruptedException e) {
                                e.printStackTrace();
                            }
                            toast.showDangerToast(getActivity(), toast, "身份校验失败，请重新登录", Toast.LENGTH_LONG);
                        }else {
                            int is_login = jsonObject.optInt("is_login", 0);
                            String user_id = jsonObject.optString("user_id", "");
                            // A login is accepted only when is_login is 1 and user_id is
                            // non-blank; otherwise the stored id and is_login flag are cleared.
                            if (is_login == 1 && user_id.trim().length() > 0) {
                                sharedConfig.setUserId(user_id);
                                sharedConfig.putBoolean("is_login", true);
                                sharedConfig.putString("unionid", jsonObject.optString("unionid", ""));
                                login_type = jsonObject.optString("user_login_type", "");
                                switch (login_type) {
                                    case "weibo":
                                        // The Weibo and WeChat branches copy this fragment's
                                        // current avatar and token fields, not values from this
                                        // response, into the provider-specific keys.
                                        sharedConfig.putString("wb_login_avatar_url", avatar_url);
                                        sharedConfig.putString("wb_access_token", access_token);
                                        sharedConfig.putString("wb_expire_in", expire_in);
                                        sharedConfig.putString("wb_refresh_token", refresh_token);
                                        sharedConfig.putString("login_type", "通过微博登录");
                                        login_source.setText("通过微博登录");
                                        break;
                                    case "weixin":
                                        sharedConfig.putString("wx_login_avatar_url", avatar_url);
                                        sharedConfig.putString("wx_access_token", access_token);
                                        sharedConfig.putString("wx_expire_in", expire_in);
                                        sharedConfig.putString("wx_refresh_token", refresh_token);
                                        sharedConfig.putString("login_type", "通过微信登录");
                                        login_source.setText("通过微信登录");
                                        break;
                                    case "sso":
                                        sharedConfig.putString("login_type", "通过统一身份认证登录");
                                        login_source.setText("通过统一身份认证登录");
                                        break;
                                    case "qq":
                                        sharedConfig.putString("login_type", "通过QQ登录");
                                        login_source.setText("通过QQ登录");
                                        break;
                                    case "local":
                                        sharedConfig.putString("login_type", "本地登录");
                                        login_source.setText("本地登录");
                                        break;
                                    case "open_weixin":
                                        sharedConfig.putString("login_type", "通过微信公众号登录");
                                        login_source.setText("通过微信公众号登录");
                                        break;
                                    default:
                                        break;
                                }
                                UserSession.setUserId(jsonObject.optString("unionid", ""));
                                sharedConfig.putString("yun_psw", jsonObject.optString("yun_psw", ""));

                                //用户等级，积分
                                JSONObject user_level = jsonObject.getJSONObject("user_level");
                                String user_level_name = user_level.getString("name");
                                int user_level_code = user_level.getInt("code");
                                sharedConfig.putString("user_level_name", user_level_name);
                                sharedConfig.putInt("user_level_code", user_level_code);
                                user_level_name_tv.setText(user_level_name);
                                if (user_level_code > 0 && user_level_code < 6) {
                                    user_level_name_tv.setBackgroundResource(R.drawable.user_level_low_bg);
                                } else if (user_level_code >= 6 && user_level_code < 9) {
                                    user_level_name_tv.setBackgroundResource(R.drawable.user_level_medium_bg);
                                } else if (user_level_code >= 9) {
                                    user_level_name_tv.setBackgroundResource(R.drawable.user_level_high_bg);
                                }
                                experience_value_value.setVisibility(View.VISIBLE);

                                //触发登录事件
                                HashMap<String, Object> map = new HashMap<>();
                                map.put("userName", sharedConfig.getStringOrDefault("user_nickname", ""));
                                map.put("isCertificated", sharedConfig.getBooleanOrDefault("is_certificated", false));
                                // The loginType sent in the event is always the unified-identity
                                // text, whatever user_login_type was mapped above.
                                map.put("loginType", "通过统一身份认证登录");
                                map.put("userAvatar", sharedConfig.getStringOrDefault("login_avatar_url", ""));
                                map.put("user_level_name",user_level_name);
                                map.put("user_level_code",user_level_code);
                                // This fragment's own AfterLoginListener is attached to this event
                                // in onCreate, so the screen switches to the logged-in layout
                                // through that listener.
                                SingletonEventManager.getInstance().trigger(new Event("trigger_after_login", map));

                                //请求积分
                                new Thread(new ScoreTaskThread()).start();

                                //关闭栈顶页面
                                if (ActivityStack.getInstance().getTopActivity() != null) {
                                    ActivityStack.getInstance().finishTopActivity();
                                }

                                //登录成功连接IM
                                SingletonEventManager.getInstance().trigger(new Event("trigger_ywlogin"));

                                //登录成功之后强制刷新订阅列表
                                SingletonEventManager.getInstance().trigger(new Event("app_subscribe_trigger_refresh"));

                                SingletonEventManager.getInstance().trigger(new Event("subscribe_trigger_refresh"));

                                //强制刷新热点
                                SingletonEventManager.getInstance().trigger(new Event("trigger_column_data_after_login"));

                                //刷新圈子信息
                                SingletonEventManager.getInstance().trigger(new Event("trigger_for_circle_fragment_refresh"));
                            } else {
                                sharedConfig.setUserId("");
                                sharedConfig.putBoolean("is_login", false);
                                toast.showDangerToast(getActivity(), toast, "身份校验失败，请重新登录", Toast.LENGTH_LONG);
                            }
                        }
                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                    break;
                // Case 9 shows and animates the experience value to today_score when success is 1;
                // a missing today_score animates to 0.
                case 9:
                    try {
                        JSONObject scoreOb = new JSONObject(msg.obj.toString());
                        int success = scoreOb.optInt("success", 0);
                        if (success == 1) {
                            experience_value_value.setVisibility(View.VISIBLE);
                            experience_value_value.rollWithAnimation(scoreOb.optInt("today_score",0));
                        }
                    } catch (JSONException e) {
                        e.printStackTrace();
                    }
                    break;
                default:
                    break;
            }
        }
    };

    /**
     * Handles the Weibo SSO result: copies the tokens and uid into the shared fields, starts the
     * server check, and saves a valid token locally.
     */
    class WeiboLoginListener implements WeiboAuthListener {
        @Override
        public void onComplete(Bundle values) {
            // 从 Bundle 中读取授权信息
            access_token = values.getString("access_token");
            expire_in = values.getString("expires_in");
            refresh_token = values.getString("refresh_token");
            uid = values.getString("uid");
            wxCode = "";
            type = "Weibo";
            // The server check starts before the token is validated, so it runs even when the
            // branch below reports an auth failure.
            new Thread(new AuthLoginCheckThread()).start();
            mAccessToken = Oauth2AccessToken.parseAccessToken(values);
            if (mAccessToken.isSessionValid()) {
                // 保存 Token
                SessionStore.saveAccessToken(getActivity(), mAccessToken);
            } else {
                // When no valid session was parsed, the failure toast adds the returned code if
                // present.
                String code = values.getString("code");
                String message = getString(R.string.weibosdk_demo_toast_auth_failed);
                if (!TextUtils.isEmpty(code)) {
                    message = message + "\nObtained the code: " + code;
                }
                toast.showDangerToast(getActivity(), toast, message, Toast.LENGTH_SHORT);
            }
        }

        @Override
        public void onCancel() {
            toast.showWarningToast(getActivity(), toast, getResources().getText(R.string.weibosdk_demo_toast_auth_canceled).toString(), Toast.LENGTH_SHORT);
        }

        @Override
        public void onWeiboException(WeiboException e) {
            toast.showDangerToast(getActivity(), toast, "授权失败：" + e.getMessage(), Toast.LENGTH_SHORT);
        }
    }

    /**
     * Shared by the Weibo, QQ and WeChat paths. It reads the fields the calling callback set and
     * sends them, with the stored uuid, as query parameters; the response goes to handler case 1.
     */
    private class AuthLoginCheckThread extends Thread {
        @Override
        public void run() {
            super.run();
            // The check-done flag is set before the request; the 300 ms pause delays the request
            // slightly after the SDK callback.
            sharedConfig.setCheckDone(true);
            try {
                Thread.sleep(300);
            } catch (InterruptedException e) {
                e.printStackTrace();
            }
            String httpPostResult;
            // Parameters are appended in a fixed order: type, uuid, access_token, refresh_token,
            // expire_in, uid, code. Unset fields are added in their string form.
            httpPostResult = new ApiClient(getActivity()).httpGet("http://app.campusapp.example/v1/openconnected/auth-login-check"
                    + "?type=" + type
                    + "&uuid=" + sharedConfig.getUuid()
                    + "&access_token=" + access_token
                    + "&refresh_token=" + refresh_token
                    + "&expire_in=" + expire_in
                    + "&uid=" + uid
                    + "&code=" + wxCode);
            android.os.Message message = handler.obtainMessage();
            message.what = 1;
            message.obj = httpPostResult;
            message.sendToTarget();
        }
    }

    /**
     * Calls the server logout endpoint; handler case 2 clears local login state only when success
     * is 1.
     */
    private class LogoutThread extends Thread {
        @Override
        public void run() {
            super.run();
            String httpResult = new ApiClient(getActivity()).httpGet("http://app.campusapp.example/v1/openconnected/logout");
            android.os.Message message = handler.obtainMessage();
            message.what = 2;
            message.obj = httpResult;
            message.sendToTarget();
        }
    }

    /**
     * Fetches the update descriptor; handler case 4 compares its verCode with the installed
     * version.
     */
    public class UpdateCheckThread extends Thread {
        @Override
        public void run() {
            super.run();
            String httpPostResult;
            httpPostResult = new ApiClient(getActivity()).httpGet("http://s1.campusapp.example/apk/update.json");
            android.os.Message message = handler.obtainMessage();
            message.what = 4;
            message.obj = httpPostResult;
            message.sendToTarget();
        }
    }

    private LogoutListener mTriggerSwitchAfterLogout = null;
    /**
     * 登出事件
     */
    private class LogoutListener implements ListenerInterface {
        @Override
        public void onEvent(EventInterface event) {
            // 清空token，退出账号
            WeiboRevokeAuthRequest weiboRevokeAuthRequest = new WeiboRevokeAuthRequest(getActivity(), "YOUR_WEIBO_APP_KEY",
                    SessionStore.getAccessToken(getActivity()));
            // The revoke result goes to logOutRequestListener and is independent of the server
            // logout thread started next.
            weiboRevokeAuthRequest.revokeAuth(logOutRequestListener);
            new Thread(new LogoutThread()).start();
            // logoutDialog is assigned only in showLogoutConfirmDialog, so this listener expects
            // that dialog to have been shown before the event fires.
            logoutDialog.cancel();
            StatService.trackCustomEvent(getActivity(), "User_Logout", "用户退出");
        }
    }

    //本地登录回调

    private class LoginCallbackListener implements ListenerInterface {
        @Override
        public void onEvent(EventInterface event) {
            JSONObject loginData = (JSONObject) event.getParams().get("data");
            if (loginData == null) {
                // The event must carry a data JSONObject; without one this listener throws instead
                // of storing an empty user.
                throw new RuntimeException("login callback data can't be null!");
            }
            // A missing user_id is stored as "0", and missing strings fall back to the optString
            // defaults.
            int user_id = loginData.optInt("user_id", 0);
            String token = loginData.optString("token");
            int sex = loginData.optInt("sex", 0);
            String screen_name = loginData.optString("screen_name");
            int is_certificated = loginData.optInt("is_certificated", 0);
            String avatar_url = loginData.optString("avatar", "");
            sharedConfig.setUserId(String.valueOf(user_id));
            sharedConfig.putString("token", token);
            sharedConfig.putInt("user_sex", sex);
            sharedConfig.putBoolean("is_certificated", is_certificated == 1);
            sharedConfig.putString("login_avatar_url", avatar_url);
            sharedConfig.putString("user_nickname", screen_name);
            // The check runs only when not yet logged in; on success, handler case 8 sets
            // is_login, which stops later events from repeating the check.
            if(!sharedConfig.getBooleanOrDefault("is_login",false)){
                new Thread(new CheckLoginThread()).start();
            }
        }
    }

    private AfterLoginListener mTriggerAfterLogin = null;
    private LoginCallbackListener mTriggerUnificationLoginRefresh = null;

    /**
     * Handles trigger_after_login, fired by handler case 8 or elsewhere. It refreshes unread
     * counts, updates the header views from the event map, and requests the score when logged in.
     */
    private class AfterLoginListener implements ListenerInterface {
        @Override
        public void onEvent(EventInterface event) {
            //请求是否有新消息
            new Thread(new HasMessageThread()).start();
            HashMap<String, Object> params = event.getParams();
            final String userName = (String) params.get("userName");
            final String userAvatar = (String) params.get("userAvatar");
            final String loginType = (String) params.get("loginType");
            // The map must contain user_level_code and isCertificated; casting a missing entry to
            // Integer or Boolean and unboxing it throws.
            int userLevelCode = (Integer) params.get("user_level_code");
            final String user_level_name = (String) params.get("user_level_name");
            if (userLevelCode > 0 && userLevelCode < 6) {
                user_level_name_tv.setBackgroundResource(R.drawable.user_level_low_bg);
            } else if (userLevelCode >= 6 && userLevelCode < 9) {
                user_level_name_tv.setBackgroundResource(R.drawable.user_level_medium_bg);
            } else if (userLevelCode >= 9) {
                user_level_name_tv.setBackgroundResource(R.drawable.user_level_high_bg);
            }

            final boolean isCertificated = (Boolean) params.get("isCertificated");
            // The header text, avatar, certification state and login-entry visibility are updated
            // inside runOnUiThread, so the event may arrive on any thread.
            getActivity().runOnUiThread(new Runnable() {
                @Override
                public void run() {
                    login_source.setText(loginType);
                    if (userAvatar != null && userAvatar.trim().length() > 0) {
                        Glide.with(getActivity())
                                .load(userAvatar)
                                .error(R.drawable.unlogin_avatar)
                                .centerCrop()
                                .into(mHeadPic);
                    }
                    nickName.setText(userName);
                    user_level_name_tv.setText(user_level_name);
                    if (isCertificated) {
                        identified_img.setVisibility(View.VISIBLE);
                        identify_button.setVisibility(View.GONE);
                    } else {
                        identified_img.setVisibility(View.INVISIBLE);
                        identify_button.setVisibility(View.VISIBLE);
                    }
                    wx_login.setVisibility(View.GONE);
                    weibo_login.setVisibility(View.GONE);
                    qq_login.setVisibility(View.GONE);
                    sso_login.setVisibility(View.GONE);
                    logout.setVisibility(View.VISIBLE);
                    nickname_layout.setVisibility(View.VISIBLE);
                }
            });
            //请求积分
            if (sharedConfig.getBooleanOrDefault("is_login", false)) {
                new Thread(new ScoreTaskThread()).start();
                LoggerFacade.info("post for experience");
            }
        }
    }


    /**
     * 向服务器校验本地登录状态
     */
    private class CheckLoginThread extends Thread {
        @Override
        public void run() {
            super.run();
            String token = sharedConfig.getStringOrDefault("token", "");
            sharedConfig.setCheckDone(true);
            try {
                Thread.sleep(300);
            } catch (InterruptedException e) {
                e.printStackTrace();
            }
            String httpPostResult;
            httpPostResult = new ApiClient(getActivity()).httpGet("http://app.campusapp.example/v3/api/initial-check-login?uuid=" + sharedConfig.getUuid() + "&user_id=" + sharedConfig.getUserId() + "&token=" + token);
            android.os.Message message = handler.obtainMessage();
            message.what = 8;
            message.obj = httpPostResult;
            message.sendToTarget();
        }
    }

    /**
     * 向服务器查询是否有消息
     */
    private class HasMessageThread extends Thread {
        @Override
        public void run() {
            super.run();
            String httpResult;
            httpResult = new ApiClient(getActivity()).httpGet("http://app.campusapp.example/v1/openconnected/has-message" + "?user_id=" + sharedConfig.getUserId() + "&uuid=" + sharedConfig.getUuid());
            android.os.Message message = handler.obtainMessage();
            message.what = 7;
            message.obj = httpResult;
            message.sendToTarget();
        }
    }

    /**
     * Fetches the share title, description and link; handler case 6 sends them to the target
     * chosen in share_type.
     */
    private class ShareInfoThread extends Thread {
        @Override
        public void run() {
            super.run();
            String httpResult;
            httpResult = new ApiClient(getActivity()).httpGet("http://s1.campusapp.example/static/app/share-to-friends.json");
            android.os.Message message = handler.obtainMessage();
            message.what = 6;
            message.obj = httpResult;
            message.sendToTarget();
        }
    }

    /**
     * Refetches the profile for the stored uuid and user id; handler case 5 updates certification
     * and starts the IM login when certified.
     */
    private class ProfileThread extends Thread {
        @Override
        public void run() {
            super.run();
            String httpResult;
            httpResult = new ApiClient(getActivity()).httpGet("http://app.campusapp.example/v1/openconnected/profile" + "?uuid=" + sharedConfig.getUuid() + "&user_id=" + sharedConfig.getUserId());
            android.os.Message message = handler.obtainMessage();
            message.what = 5;
            message.obj = httpResult;
            message.sendToTarget();
        }
    }

    //实名认证后重新获取用户资料
    class ProfileRequestListener implements ListenerInterface {
        @Override
        public void onEvent(EventInterface event) {
            new Thread(new ProfileThread()).start();
        }
    }

    //微信
    class WxCodeListener implements ListenerInterface {
        @Override
        public void onEvent(EventInterface event) {
            wxCode = (String) event.getParam("code");
            type = "Weixin";
            // With no stored WeChat tokens at all, the stored user id is cleared and empty tokens
            // are sent with the code. If any of the three is set, the stored token set is sent.
            // uid is empty in both cases.
            if (sharedConfig.getStringOrDefault("wx_access_token", "").trim().equals("") && sharedConfig.getStringOrDefault("wx_expire_in", "").trim().equals("") && sharedConfig.getStringOrDefault("wx_refresh_token", "").trim().equals("")) {
                sharedConfig.setUserId("");
                uid = "";
                access_token = "";
                expire_in = "";
                refresh_token = "";
            } else {
                uid = "";
                access_token = sharedConfig.getStringOrDefault("wx_access_token", "");
                expire_in = sharedConfig.getStringOrDefault("wx_expire_in", "");
                refresh_token = sharedConfig.getStringOrDefault("wx_refresh_token", "");
            }
            new Thread(new AuthLoginCheckThread()).start();
            eventManager.detach("WXCode");
        }
    }

    /**
     * Requests today's score task result; handler case 9 animates the experience value when
     * success is 1.
     */
    private class ScoreTaskThread extends Thread {
        @Override
        public void run() {
            super.run();
            String httpPostResult = new ApiClient(getActivity()).httpGet("http://app.campusapp.example/v3/api/score-task");
            android.os.Message message = handler.obtainMessage();
            message.what = 9;
            message.obj = httpPostResult;
            message.sendToTarget();
        }
    }

    /**
     * Parses the Weibo revoke response; SessionStore is cleared only when result equals "true",
     * ignoring case. Empty responses, unparsable JSON and SDK exceptions leave the saved token in
     * place.
     */
    private class LogoutRequestListener implements RequestListener {

        @Override
        public void onComplete(String response) {
            if (!TextUtils.isEmpty(response)) {
                try {
                    JSONObject obj = new JSONObject(response);
                    String value = obj.getString("result");
                    if ("true".equalsIgnoreCase(value)) {
                        SessionStore.clear(getActivity());
                    }
                } catch (JSONException e) {
                    e.printStackTrace();
                }
            }
        }

        @Override
        public void onWeiboException(WeiboException e) {

        }
    }

    /**
     * Handles set_new_data from the profile settings page. A non-blank avatar URL reloads the head
     * image, and any non-null name replaces the shown nickname; the stored preferences are not
     * touched.
     */
    private class AvatarNameUpdateListener implements ListenerInterface {

        @Override
        public void onEvent(EventInterface event) {
            String new_avatar_url = (String) event.getParam("new_avatar_url");
            String new_name = (String) event.getParam("new_name");
            if (new_avatar_url != null && new_avatar_url.trim().length() > 0) {
                Glide.with(getActivity())
                        .load(new_avatar_url)
                        .error(R.drawable.unlogin_avatar)
                        .centerCrop()
                        .into(mHeadPic);
            }
            if (new_name != null) {
                nickName.setText(new_name);
            }
        }
    }


    /**
     * Result listener for QQ friend shares, passed through ShareHelper in handler case 6; errors
     * are also counted with StatService.
     */
    IUiListener qqShareListener = new IUiListener() {
        @Override
        public void onComplete(Object o) {
            toast.showSuccessToast(getActivity(), toast, "分享成功!", Toast.LENGTH_SHORT);
        }

        @Override
        public void onError(UiError uiError) {
            toast.showDangerToast(getActivity(), toast, "分享失败", Toast.LENGTH_SHORT);
            StatService.trackCustomEvent(getActivity(), "QQ_Share_Error", "qq好友分享失败");
        }

        @Override
        public void onCancel() {
            toast.showWarningToast(getActivity(), toast, "取消分享", Toast.LENGTH_SHORT);
        }
    };

    /**
     * Result listener for Qzone shares; it behaves like the QQ listener apart from its tracking
     * event name.
     */
    IUiListener qZoneShareListener = new IUiListener() {
        @Override
        public void onComplete(Object o) {
            toast.showSuccessToast(getActivity(), toast, "分享成功!", Toast.LENGTH_SHORT);
        }

        @Override
        public void onError(UiError uiError) {
            toast.showDangerToast(getActivity(), toast, "分享失败", Toast.LENGTH_SHORT);
            StatService.trackCustomEvent(getActivity(), "Qzone_Share_Error", "qq空间分享失败");
        }

        @Override
        public void onCancel() {
            toast.showWarningToast(getActivity(), toast, "取消分享", Toast.LENGTH_SHORT);
        }
    };

    @Override
    public void onDestroy() {
        super.onDestroy();
        // set_new_data is detached by name, removing every AvatarNameUpdateListener attached by
        // chat-setting taps. The three onCreate listeners are detached by instance.
        SingletonEventManager.getInstance().detach("set_new_data");
        SingletonEventManager.getInstance().detach(mTriggerSwitchAfterLogout);
        SingletonEventManager.getInstance().detach(mTriggerAfterLogin);
        SingletonEventManager.getInstance().detach(mTriggerUnificationLoginRefresh);
    }
}
