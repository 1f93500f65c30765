/*
 * A login screen that offers WeChat, Weibo, QQ and unified-identity sign-in. Each social path
 * writes its credentials into shared fields (type, access_token, refresh_token, expire_in, uid,
 * wxCode) and starts AuthLoginCheckThread, which sends them to the server as GET query parameters
 * and posts the reply to handler as message 1. The unified path opens a web view, and its outcome
 * arrives as the "trigger_for_unification_login_refresh" event; UnificationLoginListener stores
 * the user data and may start InitialCheckThread, whose reply returns as message 3. On success,
 * handler writes the profile into AppPreferences, fires refresh events through
 * SingletonEventManager, and closes the screen.
 */
package com.lanneria.athit.ui.activity;

import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.text.TextUtils;
import android.view.KeyEvent;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import butterknife.ButterKnife;
import butterknife.InjectView;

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
import com.lanneria.athit.ui.activity.base.BaseCircleWebViewActivity;
import com.lanneria.athit.ui.activity.base.BaseSwipeActivity;
import com.lanneria.athit.ui.widget.ColorToast;
import com.lanneria.athit.util.ApiClient;
import com.lanneria.athit.util.logger.LoggerFacade;
import com.sina.weibo.sdk.auth.AuthInfo;
import com.sina.weibo.sdk.auth.Oauth2AccessToken;
import com.sina.weibo.sdk.auth.WeiboAuthListener;
import com.sina.weibo.sdk.auth.sso.SsoHandler;
import com.sina.weibo.sdk.exception.WeiboException;
import com.tencent.mm.sdk.modelmsg.SendAuth;
import com.tencent.mm.sdk.openapi.IWXAPI;
import com.tencent.mm.sdk.openapi.WXAPIFactory;
import com.tencent.stat.StatService;
import com.tencent.tauth.IUiListener;
import com.tencent.tauth.Tencent;
import com.tencent.tauth.UiError;

import java.util.HashMap;

import org.json.JSONException;
import org.json.JSONObject;

public class LoginActivity extends BaseSwipeActivity implements View.OnClickListener {

    /**
     * Replaced by regToWx on every WeChat click, before it is used to check for the app and to
     * send the auth request.
     */
    public IWXAPI iwxapi;

    @InjectView(R.id.weixin_login)
    LinearLayout mLayoutWeixinLogin;

    @InjectView(R.id.weibo_login)
    LinearLayout mLayoutWeiboLogin;

    @InjectView(R.id.qq_login)
    LinearLayout mLayoutQqLogin;

    @InjectView(R.id.authentication)
    TextView mLayoutAuthentication;

    @InjectView(R.id.webview_back)
    TextView mBack;

    /**
     * Kept as a field so that onKeyDown and onBackPressed can detach this same instance from
     * SingletonEventManager.
     */
    private UnificationLoginListener triggerForUnificationLogin;

    private ColorToast mColorToast;

    /**
     * Created in onCreate and then read and written by the click handlers, the listeners, both
     * worker threads and handler, so it must exist before any login path starts.
     */
    private AppPreferences sharedConfig;

    /**
     * Static, so it outlives this activity instance; onActivityResult forwards results to
     * whichever handler the most recent Weibo click created.
     */
    private static SsoHandler mSsoHandler;

    /**
     * 微博认证授权类
     */
    private AuthInfo mAuthInfo;


    /**
     * Current token from weibo authorize.
     */
    private Oauth2AccessToken mAccessToken;

    /**
     * The credential fields are written by the login callbacks and read by AuthLoginCheckThread
     * when it builds its URL. After a successful check, handler overwrites access_token, expire_in
     * and refresh_token with the server's values.
     */
    private String access_token;

    private String refresh_token;

    private String expire_in;

    private String uid;

    /**
     * A real value is set only on the WeChat path; QQ and Weibo set it to an empty string, so
     * their request carries an empty code parameter.
     */
    private String wxCode;

    /**
     * Holds "QQ", "Weibo" or "Weixin", and is sent as the type query parameter.
     */
    private String type;

    /**
     * 头像
     */
    private String avatar_url;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_login);

        // The listener has to be attached before the unified-identity page can report back. It
        // stays attached until the back key or onBackPressed detaches it.
        triggerForUnificationLogin = new UnificationLoginListener();
        SingletonEventManager.getInstance().attach("trigger_for_unification_login_refresh", triggerForUnificationLogin);


        // Injection must come before the setOnClickListener calls below, because those fields are
        // null until ButterKnife fills them.
        ButterKnife.inject(this);
        sharedConfig = new AppPreferences(this);

        mColorToast = new ColorToast(this);
        // Every button shares onClick, which dispatches on the clicked view's id.
        mLayoutWeixinLogin.setOnClickListener(LoginActivity.this);
        mLayoutWeiboLogin.setOnClickListener(LoginActivity.this);
        mLayoutQqLogin.setOnClickListener(LoginActivity.this);
        mLayoutAuthentication.setOnClickListener(LoginActivity.this);
        mBack.setOnClickListener(LoginActivity.this);
    }

    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.webview_back:
                onBackPressed();
                break;
            case R.id.weixin_login: {
                // 微信登录
                mColorToast.showPrimaryToast(LoginActivity.this, mColorToast, "正在拉取登录页面，请稍后...", Toast.LENGTH_SHORT);

                //监听微信获取code
                WxCodeListener wxCode = new WxCodeListener();
                // A new WxCodeListener is attached on each click, and each one detaches itself
                // after handling its first event.
                SingletonEventManager.getInstance().attach("WXCode", wxCode);
                //主动记录微信login_type
                CacheStore.get(LoginActivity.this).put("WX_type", "auth", 5 * 60);
                //注册微信API
                regToWx();

                // regToWx has just assigned iwxapi, so this branch only creates a client if that
                // assignment left the field null.
                if (iwxapi == null) {
                    iwxapi = WXAPIFactory.createWXAPI(this, "YOUR_WECHAT_APP_ID");
                }
                if (!iwxapi.isWXAppInstalled()) {
                    //未安装微信最好给予用户提示
                    mColorToast.showPrimaryToast(LoginActivity.this, mColorToast, "未安装微信", Toast.LENGTH_SHORT);
                } else {
                    // The listener attached above reads the code from the "code" parameter of a
                    // "WXCode" event. The statistics event below is recorded only when the request
                    // is actually sent.
                    final SendAuth.Req req = new SendAuth.Req();
                    req.scope = "snsapi_userinfo";
                    req.state = "@hit";
                    iwxapi.sendReq(req);
                    StatService.trackCustomEvent(LoginActivity.this, "Click_Wechat_Login", "微信登陆");
                }
                break;
            }
            case R.id.weibo_login: {
                // 微博登录
                mColorToast.showPrimaryToast(LoginActivity.this, mColorToast, "正在拉取登录页面，请稍后...", Toast.LENGTH_SHORT);
                // App key, redirect URL and requested scopes for Weibo authorization. The
                // SsoHandler built from them is kept statically so onActivityResult can hand it
                // the activity result.
                mAuthInfo = new AuthInfo(this, "YOUR_WEIBO_APP_KEY", "https://api.weibo.com/oauth2/default.html",
                        "email,direct_messages_read,direct_messages_write,friendships_groups_read,friendships_groups_write,statuses_to_me_read,follow_app_official_microblog,invitation_write");
                mSsoHandler = new SsoHandler(this, mAuthInfo);
                mSsoHandler.authorize(new WeiboAuthCallback());
                StatService.trackCustomEvent(LoginActivity.this, "Click_Weibo_Login", "微博登陆");
                break;
            }
            case R.id.qq_login: {
                // QQ登录
                mColorToast.showPrimaryToast(LoginActivity.this, mColorToast, "正在拉取登录页面，请稍后...", Toast.LENGTH_SHORT);
                Tencent tencent = Tencent.createInstance("YOUR_QQ_APP_ID", this);
                // When the SDK already holds a valid session, this click logs out instead of
                // logging in, so the user must click again to start a login.
                if (!tencent.isSessionValid()) {
                    tencent.login(this, "all", qqLoginListener);
                } else {
                    tencent.logout(this);
                }
                StatService.trackCustomEvent(LoginActivity.this, "Click_Qq_Login", "QQ登陆");
                break;
            }
            case R.id.authentication: {
                // 统一身份认证
                Intent intent = new Intent(LoginActivity.this, LoginWebViewActivity.class);
                // The page's result comes back through the "trigger_for_unification_login_refresh"
                // event, which UnificationLoginListener handles. An empty titlebar_color is passed
                // as is.
                intent.putExtra("load_url", "http://app.campus.example/v3/api/sso-login");
                intent.putExtra("show_titlebar", true);
                intent.putExtra("title", "统一身份认证");
                intent.putExtra("titlebar_color", "");
                startActivity(intent);
            }
            break;
        }
    }


    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        // Only request code 11101 is handed to the QQ SDK, which then reports to qqLoginListener.
        if (requestCode == 11101) {
            Tencent.onActivityResultData(requestCode, resultCode, data, qqLoginListener);
        }
        super.onActivityResult(requestCode, resultCode, data);


        // SSO 授权回调
        if (mSsoHandler != null) {
            // Once any Weibo login has been started, every later result, including QQ ones, is
            // also offered to the stored Weibo handler.
            mSsoHandler.authorizeCallBack(requestCode, resultCode, data);
        }
    }

    /**
     * Creates a fresh client and registers the app id on it. It is called on each WeChat click, so
     * the client is always registered before sendReq.
     */
    public void regToWx() {
        //通过WXAPIFactory工厂，获取IWXAPI的实例
        iwxapi = WXAPIFactory.createWXAPI(this, "YOUR_WECHAT_APP_ID");
        //将应用的appId注册到微信
        iwxapi.registerApp("YOUR_WECHAT_APP_ID");
    }

    /**
     * QQ监听器接口
     */
    IUiListener qqLoginListener = new IUiListener() {
        @Override
        public void onComplete(Object obj) {
            // The SDK's success object is cast directly to JSONObject; a different type would
            // throw ClassCastException here.
            JSONObject json = (JSONObject) obj;
            try {
                access_token = json.getString("access_token");
                uid = json.getString("openid");
                expire_in = json.getString("expires_in");

            } catch (JSONException e) {
                e.printStackTrace();
            } finally {
                //QQ
                type = "QQ";
                // The finally block runs even if a key is missing, so the check thread still
                // starts. For example, if "expires_in" is absent, access_token and uid hold the
                // new values while expire_in keeps whatever an earlier login left.
                wxCode = "";
                refresh_token = "";
            }

            // The network request runs off the UI thread, and its reply returns through handler as
            // message 1.
            new Thread(new AuthLoginCheckThread()).start();
        }

        @Override
        public void onError(UiError arg0) {
            mColorToast.showDangerToast(LoginActivity.this, mColorToast, "登录失败", Toast.LENGTH_SHORT);
        }

        @Override
        public void onCancel() {
            mColorToast.showWarningToast(LoginActivity.this, mColorToast, "取消登录", Toast.LENGTH_SHORT);
        }
    };

    /**
     * 微博认证授权回调类。 1. SSO 授权时，需要在 onActivityResult 中调用
     * {@link SsoHandler#authorizeCallBack} 回调到 SDK； 2. 非 SSO 授权时，当授权结束后，该回调就会被执行，
     * 显示授权结果；
     */
    class WeiboAuthCallback implements WeiboAuthListener {

        /**
         * Each value comes from its own bundle key. A missing key leaves that field null, and
         * string concatenation in AuthLoginCheckThread then sends the text "null" for it.
         */
        @Override
        public void onComplete(Bundle values) {
            // 从 Bundle 中解析 Token
            access_token = values.getString("access_token");
            expire_in = values.getString("expires_in");
            refresh_token = values.getString("refresh_token");
            uid = values.getString("uid");
            wxCode = "";
            type = "Weibo";
            // The server check starts before the token's validity is examined, so the request goes
            // out even when the failure toast below is shown.
            new Thread(new AuthLoginCheckThread()).start();

            // parseAccessToken builds the SDK token from the same bundle, and only a valid token
            // is saved through SessionStore.
            mAccessToken = Oauth2AccessToken.parseAccessToken(values);
            if (mAccessToken.isSessionValid()) {
                // 保存 Token
                SessionStore.saveAccessToken(LoginActivity.this, mAccessToken);
            } else {
                String code = values.getString("code");
                String message = getString(R.string.weibosdk_demo_toast_auth_failed);
                // An authorization code, if present, is appended to the failure message.
                if (!TextUtils.isEmpty(code)) {
                    message = message + "\nObtained the code: " + code;
                }
                mColorToast.showDangerToast(LoginActivity.this, mColorToast, message, Toast.LENGTH_SHORT);
            }
        }

        @Override
        public void onCancel() {
            mColorToast.showWarningToast(LoginActivity.this, mColorToast, getResources().getText(R.string.weibosdk_demo_toast_auth_canceled).toString(), Toast.LENGTH_SHORT);
        }

        @Override
        public void onWeiboException(WeiboException e) {
            mColorToast.showDangerToast(LoginActivity.this, mColorToast, "授权失败：" + e.getMessage(), Toast.LENGTH_SHORT);
        }
    }

    public boolean onKeyDown(int keyCode, KeyEvent event) {

        // Consumes the back key's down event, so onBackPressed is not reached from the hardware
        // key. Both paths detach the unified-login listener and finish.
        if (keyCode == KeyEvent.KEYCODE_BACK && event.getAction() == KeyEvent.ACTION_DOWN) {
            SingletonEventManager.getInstance().detach(triggerForUnificationLogin);
            finish();
            return true;
        }

        return super.onKeyDown(keyCode, event);
    }

    @Override
    public void onBackPressed() {
        SingletonEventManager.getInstance().detach(triggerForUnificationLogin);
        finish();
    }

    /**
     * Called only from message 3 after a positive initial check. It fires the same refresh events
     * as the social success path. If the top activity in ActivityStack is a circle web view titled
     * exactly "登录", that activity is finished too, before this one finishes.
     */
    private void checkUserIdentitySuccess() {
        //登陆成功 触发登陆
        SingletonEventManager.getInstance().trigger(new Event("trigger_ywlogin"));
        // 那么触发一次刷新订阅号列表
        SingletonEventManager.getInstance().trigger(new Event("app_subscribe_trigger_refresh"));

        SingletonEventManager.getInstance().trigger(new Event("subscribe_trigger_refresh"));

        SingletonEventManager.getInstance().trigger(new Event("trigger_column_data_after_login"));

        // 重启栏目的 fragment
        SingletonEventManager.getInstance().trigger(new Event("trigger_for_circle_fragment_refresh"));

        if (ActivityStack.getInstance().getTopActivity() != null) {
            if (ActivityStack.getInstance().getTopActivity() instanceof BaseCircleWebViewActivity) {
                if (((BaseCircleWebViewActivity) ActivityStack.getInstance().getTopActivity()).getWebViewTitle().equals("登录")) {
                    ActivityStack.getInstance().finishTopActivity();
                }
            }
        }


        finish();
    }

    /**
     * 微信code
     */
    class WxCodeListener implements ListenerInterface {
        @Override
        public void onEvent(EventInterface event) {
            // The event's "code" parameter must be a String, or the cast throws.
            wxCode = (String) event.getParam("code");
            type = "Weixin";

            // When all three saved WeChat values are blank after trimming, it clears the stored
            // user id and sends blank tokens. Otherwise it resends the tokens that handler saved
            // after an earlier "weixin" success. uid is blank in both cases.
            if ((sharedConfig.getStringOrDefault("wx_access_token", "")).trim().equals("") && (sharedConfig.getStringOrDefault("wx_expire_in", "")).trim().equals("") && (sharedConfig.getStringOrDefault("wx_refresh_token", "")).trim().equals("")) {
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

            //消除监听的微信code
            SingletonEventManager.getInstance().detach(this);
        }
    }

    private class UnificationLoginListener implements ListenerInterface {

        @Override
        public void onEvent(EventInterface event) {

            // Expects a JSONObject under "data"; a missing value throws and stops this handler.
            JSONObject dataMap = (JSONObject) event.getParams().get("data");

            if (dataMap == null) {
                throw new RuntimeException("login callback data can't be null!");
            }

            // The opt calls fall back to defaults, so a response without user_id stores "0" as the
            // user id (optInt gives 0, and String.valueOf(0) is "0"), and a missing token stores
            // an empty string.
            int userId = dataMap.optInt("user_id", 0);
            String token = dataMap.optString("token");
            int sex = dataMap.optInt("sex", 0);
            String nickname = dataMap.optString("screen_name");
            int isCertificated = dataMap.optInt("is_certificated", 0);
            String userAvatar = dataMap.optString("avatar", "");

            sharedConfig.setUserId(String.valueOf(userId));
            sharedConfig.putString("token", token);
            sharedConfig.putInt("user_sex", sex);
            sharedConfig.putBoolean("is_certificated", isCertificated == 1);
            sharedConfig.putString("login_avatar_url", userAvatar);
            sharedConfig.putString("user_nickname", nickname);

            // If is_login is already true, the stored values are refreshed but no server check
            // runs.
            if (!sharedConfig.getBooleanOrDefault("is_login", false)) {
                // 开启在后台登陆的线程
                new Thread(new InitialCheckThread()).start();
            }

        }


    }

    /**
     * 初始化登录判断
     */
    private class InitialCheckThread extends Thread {

        @Override
        public void run() {
            // The instance is started inside a new Thread, so it acts only as a Runnable;
            // super.run() here does nothing.
            super.run();

            String token = sharedConfig.getStringOrDefault("token", "");
            // The check-done flag is set before the request is even sent.
            sharedConfig.setCheckDone(true);

            // 第一次登录初始化
            try {
                Thread.currentThread().sleep(300);
            } catch (InterruptedException e) {
                e.printStackTrace();
            }

            // The user id and token are the values UnificationLoginListener just stored, and they
            // are concatenated into the URL as is.
            String url = "https://app.campus.example/v3/api/initial-check-login?uuid=" + sharedConfig.getUuid() + "&user_id=" + sharedConfig.getUserId() + "&token=" + token;

            ApiClient client = new ApiClient(LoginActivity.this);

            String result = client.httpGet(url);

            // The reply goes to the UI thread as message 3. If httpGet returns null, handler's
            // toString call throws and the catch-all there only prints the trace.
            Message msg = handler.obtainMessage();
            msg.what = 3;
            msg.obj = result;
            msg.sendToTarget();
        }
    }


    /**
     * 社交网络授权检查
     */
    private class AuthLoginCheckThread extends Thread {
        @Override
        public void run() {
            super.run();
            // As in InitialCheckThread, the check-done flag is set before the request and the
            // request is delayed by 300 ms.
            sharedConfig.setCheckDone(true);
            //第一次登录初始化
            try {
                Thread.currentThread().sleep(300);
            } catch (InterruptedException e) {
                e.printStackTrace();
            }

            /**
             * qq登陆 type=QQ
             * 微博登陆 type=Weibo
             * 微信登陆 type=Weixin
             */
            String url = "https://app.campus.example/v1/openconnected/auth-login-check?type=" + type + "&uuid=" + sharedConfig.getUuid() + "&access_token=" + access_token + "&refresh_token=" + refresh_token + "&expire_in=" + expire_in + "&uid=" + uid + "&code=" + wxCode;

            // The query carries each shared credential field as last written. The code parameter
            // is empty for QQ and Weibo, and uid is empty for WeChat.
            ApiClient client = new ApiClient(LoginActivity.this);
            String result = client.httpGet(url);
            // The reply returns as message 1 to handler.
            final Message msg = handler.obtainMessage();

            msg.what = 1;
            msg.obj = result;
            msg.sendToTarget();

        }
    }

    /**
     * 处理ui事件
     */
    private Handler handler = new Handler() {

        // The handler is built with the no-argument constructor during activity construction, so
        // it runs on the main looper. what 1 is the social check reply, 3 is the initial check
        // reply, and 2 carries unread counts.
        @Override
        public void handleMessage(Message msg) {
            switch (msg.what) {
                case 1: {
                    //三方登陆成功
                    try {
                        // Any missing required key read with getInt, getString or getJSONObject
                        // throws JSONException. That skips the rest of the success branch,
                        // including the cache clears and events, and shows the request-error toast
                        // instead.
                        JSONObject result = new JSONObject(msg.obj.toString());

                        if (result.getInt("success") == 1) {
                            //登录成功
                            sharedConfig.putInt("user_sex", result.getInt("sex"));
                            sharedConfig.setUserId(String.valueOf(result.getInt("user_id")));
                            sharedConfig.putBoolean("is_login", true);
                            sharedConfig.putString("unionid", result.getString("unionid"));
                            UserSession.setUserId(result.getString("unionid"));
                            sharedConfig.putString("yun_psw", result.getString("yun_psw"));

                            //用户头像
                            avatar_url = result.getString("avatar");
                            sharedConfig.putString("login_avatar_url", avatar_url);
                            //用户昵称
                            String user_nickname = result.getString("screen_name");
                            sharedConfig.putString("user_nickname", user_nickname);
                            String token = result.getString("token");
                            sharedConfig.putString("token", token);

                            // These lines overwrite the shared token fields with the server's
                            // values, or with empty strings, so the weixin and weibo cases below
                            // save the server's tokens rather than the ones that were sent.
                            access_token = result.optString("access_token", "");
                            expire_in = result.optString("expire_in", "");
                            refresh_token = result.optString("refresh_token", "");
                            //用户信息
                            int is_certificated = result.getInt("is_certificated");

                            // user_level itself is required, but within it the name defaults to
                            // empty and the code defaults to 1.
                            JSONObject obj = result.getJSONObject("user_level");

                            String user_level_name = obj.optString("name", "");
                            int user_level_code = obj.optInt("code", 1);
                            sharedConfig.putString("user_level_name", user_level_name);
                            sharedConfig.putInt("user_level_code", user_level_code);

                            if (result.getInt("is_certificated") == 1) {
                                sharedConfig.putBoolean("is_certificated", true);
                            } else {
                                sharedConfig.putBoolean("is_certificated", false);
                            }

                            // The value of user_login_type selects the label stored as login_type.
                            // Only weixin and weibo also save the avatar and tokens, and the saved
                            // WeChat values feed the next WxCodeListener request. An unknown type
                            // leaves the stored login_type unchanged and sends an empty label.
                            String user_login_type = result.optString("user_login_type", "");
                            // 登录方式的显示文字，未知方式时为空
                            String login_type = "";

                            switch (user_login_type) {
                                case "qq":
                                    sharedConfig.putString("login_type", "通过QQ登录");
                                    login_type = "通过QQ登录";
                                    break;
                                case "weixin":
                                    sharedConfig.putString("wx_login_avatar_url", avatar_url);
                                    sharedConfig.putString("wx_access_token", access_token);
                                    sharedConfig.putString("wx_expire_in", expire_in);
                                    sharedConfig.putString("wx_refresh_token", refresh_token);
                                    sharedConfig.putString("login_type", "通过微信登录");
                                    login_type = "通过微信登录";
                                    break;
                                case "open_weixin":
                                    sharedConfig.putString("login_type", "通过微信公众号登录");
                                    login_type = "通过微信公众号登录";
                                    break;
                                case "local":
                                    sharedConfig.putString("login_type", "本地登录");
                                    login_type = "本地登录";
                                    break;
                                case "weibo":
                                    sharedConfig.putString("wb_login_avatar_url", avatar_url);
                                    sharedConfig.putString("wb_access_token", access_token);
                                    sharedConfig.putString("wb_expire_in", expire_in);
                                    sharedConfig.putString("wb_refresh_token", refresh_token);
                                    sharedConfig.putString("login_type", "通过微博登录");
                                    login_type = "通过微博登录";
                                    break;
                                case "sso":
                                    sharedConfig.putString("login_type", "通过统一身份认证登录");
                                    login_type = "通过统一身份认证登录";
                                    break;
                                default:

                                    break;
                            }

                            // 这里是用户重新登陆之前清空过去的的订阅和应用也就是实现切换帐号的时候订阅和应用都要清空
                            UserSession.getSubscribed().clear();
                            // The lists and cache entries are cleared before the refresh events
                            // fire below, so the refreshed lists start empty.
                            UserSession.getInstance().getAppList().clear();
                            CacheStore.get(LoginActivity.this).remove("subscription");
                            CacheStore.get(LoginActivity.this).remove("application");

                            // 那么触发一次刷新订阅号列表
                            SingletonEventManager.getInstance().trigger(new Event("app_subscribe_trigger_refresh"));
                            // 那么触发一次刷新订阅号列表
                            SingletonEventManager.getInstance().trigger(new Event("subscribe_trigger_refresh"));

                            //三方登录成功
                            //触发登陆
                            SingletonEventManager.getInstance().trigger(new Event("trigger_ywlogin"));

                            SingletonEventManager.getInstance().trigger(new Event("trigger_column_data_after_login"));

                            // 重启栏目的 fragment
                            SingletonEventManager.getInstance().trigger(new Event("trigger_for_circle_fragment_refresh"));

                            // The event parameters are taken from this response, whereas message 3
                            // reads them back from preferences.
                            HashMap<String , Object> params = new HashMap<>();
                            params.put("userName", user_nickname);
                            params.put("isCertificated", is_certificated == 1);
                            params.put("loginType", login_type);
                            params.put("userAvatar", avatar_url);
                            params.put("user_level_code", user_level_code);
                            params.put("user_level_name", user_level_name);

                            SingletonEventManager.getInstance().trigger(new Event("trigger_after_login", params));

                            mColorToast.showSuccessToast(LoginActivity.this, mColorToast, "登录成功", Toast.LENGTH_SHORT);
                            // onBackPressed detaches the unified-login listener and finishes this
                            // activity.
                            onBackPressed();

                        } else {
                            //登录失败
                            sharedConfig.setUserId("");
                            // On failure only the user id is cleared; the other stored profile
                            // values stay as they were.
                            mColorToast.showDangerToast(LoginActivity.this, mColorToast, result.getString("message"), Toast.LENGTH_SHORT);
                        }

                    } catch (JSONException e) {
                        e.printStackTrace();
                        LoggerFacade.info("e.printStack:" + e.toString());
                        // 响应内容可能含有令牌，只记录长度
                        LoggerFacade.info("login message length:" + msg.obj.toString().length());
                        mColorToast.showDangerToast(LoginActivity.this, mColorToast, "数据请求错误", Toast.LENGTH_SHORT);

                    } catch (Exception e) {
                        // Any other exception, such as a null msg.obj, is only printed, with no
                        // toast.
                        e.printStackTrace();
                    }
                }
                break;
                case 2: {
                    //获取未读消息数
                    try {
                        JSONObject msgResult = new JSONObject(msg.obj.toString());
                        // Code 200 updates the three counters, with a missing value becoming 0.
                        // Code 400 shows the server's message, and any other code is ignored.
                        if (msgResult.optInt("Code") == 200) {
                            UserSession.getInstance().setUnreadCount(msgResult.optInt("count"));
                            UserSession.getInstance().setCommentCount(msgResult.optInt("comment_count"));
                            UserSession.getInstance().setLikeCount(msgResult.optInt("like_count"));
                        } else if (msgResult.optInt("Code") == 400) {
                            mColorToast.showDangerToast(LoginActivity.this, mColorToast, msgResult.getString("message"), Toast.LENGTH_SHORT);
                        }
                    } catch (JSONException e) {
                        e.printStackTrace();
                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                }
                break;
                case 3:
                    //初始化检测
                {
                    try {
                        JSONObject json = new JSONObject(msg.obj.toString());

                        // errcode 5001 blanks the stored token and uuid and returns right away,
                        // leaving the user id and is_login unchanged.
                        if (json.optInt("errcode") == 5001) {

                            sharedConfig.putString("token", "");
                            sharedConfig.putString("uuid", "");

                            try {
                                Thread.currentThread().sleep(300);
                            } catch (InterruptedException e) {
                                e.printStackTrace();
                            }

                            // 身份校验失败
                            mColorToast.showDangerToast(LoginActivity.this, mColorToast, "身份校验失败，请重新登录", Toast.LENGTH_LONG);

                            return;
                        }

                        int isLogin = json.optInt("is_login", 0);
                        String userId = json.optString("user_id", "");

                        // The user counts as logged in only when is_login is 1 and user_id is
                        // non-blank. For example, is_login 1 with user_id "  " trims to length 0
                        // and takes the not-logged-in branch.
                        if (isLogin != 1 || userId.trim().length() <= 0) {
                            // 没有登录
                            sharedConfig.setUserId("");
                            sharedConfig.putBoolean("is_login", false);
                            mColorToast.showDangerToast(LoginActivity.this, mColorToast, "身份校验失败，请重新登录", Toast.LENGTH_LONG);
                        } else {
                            // 已登录
                            sharedConfig.setUserId(userId);
                            sharedConfig.putBoolean("is_login", true);
                            // 这里保存unionid
                            sharedConfig.putString("unionid", json.optString("unionid", ""));
                            sharedConfig.putString("login_type", "通过统一身份认证登录");
                            //给UserSession里面unionID赋值
                            UserSession.setUserId(json.optString("unionid", ""));
                            sharedConfig.putString("yun_psw", json.optString("yun_psw", ""));

                            // Unlike message 1, here user_level, its name and its code are all
                            // required. If one is missing, the user id and is_login are already
                            // saved, but the event and checkUserIdentitySuccess are skipped by the
                            // catch below.
                            JSONObject object = json.getJSONObject("user_level");

                            String nickname = object.getString("name");
                            int userLevelCode = object.getInt("code");

                            sharedConfig.putString("user_level_name", nickname);
                            sharedConfig.putInt("user_level_code", userLevelCode);


                            // 触发登录状态更新
                            HashMap<String , Object> params = new HashMap<>();
                            // Name, certification and avatar come from what
                            // UnificationLoginListener stored earlier, not from this response.
                            params.put("userName", sharedConfig.getStringOrDefault("user_nickname", ""));
                            params.put("isCertificated", sharedConfig.getBooleanOrDefault("is_certificated", false));
                            params.put("loginType", "通过统一身份认证登录");
                            params.put("userAvatar", sharedConfig.getStringOrDefault("login_avatar_url", ""));
                            params.put("user_level_name", sharedConfig.getString("user_level_name"));
                            params.put("user_level_code", sharedConfig.getInt("user_level_code"));

                            SingletonEventManager.getInstance().trigger(new Event("trigger_after_login", params));

                            // Fires the shared refresh events and closes this screen, and the
                            // login web view too when it is on top.
                            checkUserIdentitySuccess();
                        }
                    } catch (Exception e) {
                        e.printStackTrace();
                    }

                    break;
                }
            }


        }

    };

}
