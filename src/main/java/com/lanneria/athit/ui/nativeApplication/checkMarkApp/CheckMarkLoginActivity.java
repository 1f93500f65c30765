/*
 * Login screen that takes a student account and password, can keep them encrypted in the
 * activity's preferences, and fetches the account's term list before it opens ShowMarkActivity.
 * Background threads do all preference and network work and report back to the one handler with a
 * message code; the handler runs each next step. At start, the preference thread's code 9 fires
 * the init event, whose listener closes the loading dialog and restores saved state, while the
 * IP-check result (code 8) sets isCampus and canOutLogin. With isCampus 1, login scrapes the
 * authentication form, posts it (adding a captcha when asked) and parses terms from the marks page
 * (codes 12, 13, 14); otherwise it calls a grade endpoint, then a student-info endpoint, and
 * computes terms from the entry grade (codes 10, 11). Both paths write their results into the
 * shared UserSession instance.
 */
package com.lanneria.athit.ui.nativeApplication.checkMarkApp;

import android.app.AlertDialog;
import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.net.Uri;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.text.Editable;
import android.text.TextWatcher;
import android.text.format.Time;
import android.view.View;
import android.view.Window;
import android.view.inputmethod.InputMethodManager;
import android.webkit.WebView;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import butterknife.ButterKnife;
import butterknife.InjectView;

import com.bumptech.glide.Glide;
import com.bumptech.glide.load.model.GlideUrl;
import com.bumptech.glide.load.model.LazyHeaders;
import com.lanneria.athit.R;
import com.lanneria.athit.evtdroid.event.Event;
import com.lanneria.athit.evtdroid.eventmanager.EventInterface;
import com.lanneria.athit.evtdroid.eventmanager.ListenerInterface;
import com.lanneria.athit.evtdroid.eventmanager.SingletonEventManager;
import com.lanneria.athit.model.AppPreferences;
import com.lanneria.athit.model.CacheStore;
import com.lanneria.athit.model.account.UserSession;
import com.lanneria.athit.ui.activity.SwipeBackActionbarActivity;
import com.lanneria.athit.ui.widget.ColorToast;
import com.lanneria.athit.ui.widget.IconFontTextView;
import com.lanneria.athit.ui.widget.LoadingDialog;
import com.lanneria.athit.util.ApiClient;
import com.lanneria.athit.util.HttpHelper;
import com.lanneria.athit.util.logger.LoggerFacade;
import com.lanneria.athit.util.throttle.TaskQueueInstance;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * The view fields are filled by ButterKnife.inject in onCreate. prefs stays null until
 * PrefsInitThread assigns it, so any code that reads prefs depends on the init event having fired
 * first.
 */
public class CheckMarkLoginActivity extends SwipeBackActionbarActivity {
    @InjectView(R.id.login_btn)
    TextView loginBtn;
    @InjectView(R.id.user_edit_text)
    EditText userEditText;
    @InjectView(R.id.password_edit_text)
    EditText passwordEditText;
    @InjectView(R.id.webView_back)
    IconFontTextView back;
    @InjectView(R.id.check_remember_layout)
    RelativeLayout remember;
    @InjectView(R.id.check_icon)
    IconFontTextView check_icon;
    /**
     * Message codes for button states and errors. Their values match case labels 1 to 5 and 7 in
     * handleMessage, while the worker threads send codes 8 to 14 as plain literals.
     */
    private static int CheckMark_NORMAL = 1, CheckMark_Retry = 2, CheckMark_User_Error = 3, CheckMark_Server_Error = 4, CheckMark_Relogin = 5, CheckMark_Overdue = 7;
    /**
     * isSavePassword and isAuthor hold "0" or "1" as read from preferences. checkCoding is the
     * captcha text the user typed and is null when no captcha is pending; case 12 picks the submit
     * constructor by whether it is null.
     */
    String user, password, checkCoding = null, isSavePassword, isAuthor;
    long workTime;
    AesUtil aes = new AesUtil();
    SharedPreferences prefs;
    LoadingDialog loadingDialog;
    private InitEventListener initEventListener;
    List<Map.Entry<String, String>> semesterList;
    UserSession userData = UserSession.getInstance();
    private AppPreferences sharedConfig;
    ColorToast toast;
    /**
     * onCreate sets these to 1 and 0, so a login started before the IP check answers takes the
     * isCampus path.
     */
    int isCampus, canOutLogin;
    /**
     * Any edit of either input field drops the cached ticket, both in CacheStore and in the
     * session. Code that later reads the ticket therefore finds none once the credentials have
     * changed.
     */
    private TextWatcher textWatcher = new TextWatcher() {
        @Override
        public void beforeTextChanged(CharSequence s, int start, int count, int after) {
            // do nothing
        }

        @Override
        public void onTextChanged(CharSequence s, int start, int before, int count) {
            // do nothing
        }

        @Override
        public void afterTextChanged(Editable s) {
            CacheStore.get(getApplicationContext()).remove("ticket");
            userData.setTicket(null);
        }
    };

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_check_mark_login);
        // Injection must come before any listener is set, because the view fields are null until
        // then.
        ButterKnife.inject(this);
        initEventListener = new InitEventListener();
        // The listener must be attached before PrefsInitThread's code 9 triggers the init event,
        // or initCheckMarkUtil never runs.
        SingletonEventManager.getInstance().attach("check_mark_login_init", initEventListener);
        new Thread(new PrefsInitThread()).start();
        new Thread(new IpCheckThread()).start();
        isCampus = 1;
        canOutLogin = 0;
        sharedConfig = new AppPreferences(CheckMarkLoginActivity.this);
        toast = new ColorToast(this);
        loadingDialog = new LoadingDialog(CheckMarkLoginActivity.this);
        // A dialog that cannot be cancelled blocks input until the init listener closes it. By
        // that time prefs has been assigned.
        loadingDialog.setDialogCancelable(false);
        loadingDialog.showDialog();

        remember.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Turning remember on saves "1" and writes the encrypted current user and
                // password. Turning it off removes both stored credentials, keeps check_mark_key,
                // and saves "0".
                SharedPreferences.Editor editor = prefs.edit();
                if (isSavePassword.equals("0")) {
                    check_icon.setBackgroundDrawable(getResources().getDrawable(R.drawable.check_mark_remember_pressed));
                    isSavePassword = "1";
                    editor.putString("is_save_password", "1");
                    editor.commit();
                    // Stored encrypted with its key, as decrypt() reads it back.
                    encrypt(user, password);
                } else {
                    check_icon.setBackgroundDrawable(getResources().getDrawable(R.drawable.check_mark_remember));
                    isSavePassword = "0";
                    editor.remove("check_mark_user");
                    editor.remove("check_mark_password");
                    editor.putString("is_save_password", "0");
                    editor.commit();
                }
            }
        });
        back.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                onBackPressed();
            }
        });
        loginBtn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Both fields must be non-blank after trimming. Otherwise the tap only shows a
                // warning toast.
                if (userEditText.getText().toString().trim().isEmpty() || passwordEditText.getText().toString().trim().isEmpty()) {
                    toast.showWarningToast(CheckMarkLoginActivity.this, toast, "\u767b\u5f55\u4fe1\u606f\u4e0d\u80fd\u4e3a\u7a7a", Toast.LENGTH_SHORT);
                } else {
                    user = userEditText.getText().toString().trim();
                    password = passwordEditText.getText().toString().trim();
                    // Until the terms dialog has been confirmed once (is_author "1"), a tap only
                    // opens that dialog. The keyboard is hidden from the tapped view's window.
                    if (isAuthor.equals("0")) {
                        showConfirmDialog();
                        InputMethodManager imm = (InputMethodManager) getSystemService(INPUT_METHOD_SERVICE);
                        imm.hideSoftInputFromWindow(v.getWindowToken(),
                                InputMethodManager.HIDE_NOT_ALWAYS);
                    } else {
                        // Off campus (isCampus 0), login is refused unless the IP check allowed
                        // outside login (canOutLogin not 0).
                        if (isCampus == 0 && canOutLogin == 0) {
                            toast.showWarningToast(CheckMarkLoginActivity.this, toast, "\u53ea\u80fd\u901a\u8fc7\u6821\u5185\u7f51\u67e5\u8be2\u6210\u7ee9", Toast.LENGTH_LONG);
                        } else {
                            doLogin();
                        }
                    }
                }
            }
        });
        userEditText.addTextChangedListener(textWatcher);
        passwordEditText.addTextChangedListener(textWatcher);
    }

    @Override
    protected boolean applyImmerseBar() {
        return false;
    }

    /**
     * Builds a key from user+password, encrypts each string with aes, and stores both ciphertexts
     * as Base64 together with the key under check_mark_user, check_mark_password and
     * check_mark_key.
     */
    public void encrypt(String user, String password) {
        // Null input, for example toggling remember before any login has set user and password,
        // writes nothing.
        if (user == null || password == null) {
            return;
        }
        String userEncrypt, passwordEncrypt, key;

        try {
            // generateKey takes a Base64 seed.
            key = aes.generateKey(aes.encodeBase64((user + password).getBytes()));
        } catch (Exception e) {
            /** 生成key出错，使用默认key */
            key = "YOUR_WECHAT_APP_ID";
            e.printStackTrace();
        }
        byte[] u = user.getBytes();
        byte[] p = password.getBytes();
        try {
            // If either encryption throws, the catch skips every put and the commit, so no
            // half-written pair is stored.
            u = aes.encrypt(u, key);
            p = aes.encrypt(p, key);
            userEncrypt = aes.encodeBase64(u);
            passwordEncrypt = aes.encodeBase64(p);
            SharedPreferences.Editor editor = prefs.edit();
            editor.putString("check_mark_user", userEncrypt);
            editor.putString("check_mark_password", passwordEncrypt);
            editor.putString("check_mark_key", key);
            editor.commit();
            LoggerFacade.info("userEncrypt=" + userEncrypt);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Reverses encrypt: it reads the three stored strings, Base64-decodes both ciphertexts,
     * decrypts them with the stored key and fills the two fields. An empty value for any of the
     * three means nothing was saved.
     */
    public void decrypt() {
        String key = prefs.getString("check_mark_key", ""), userEncrypt = prefs.getString("check_mark_user", ""),
                passwordEncrypt = prefs.getString("check_mark_password", "");
        if (key.equals("") || userEncrypt.equals("") || passwordEncrypt.equals("")) {
            return;
        }
        try {
            byte[] u = aes.decodeBase64(userEncrypt);
            byte[] p = aes.decodeBase64(passwordEncrypt);
            u = aes.decrypt(u, key);
            p = aes.decrypt(p, key);
            // user and password are assigned only after both decryptions succeed, so a failure
            // leaves them and the fields as they were.
            user = new String(u);
            password = new String(p);
            // Setting the text fires the text watcher, which also drops any cached ticket.
            showUserLoginData(user, password);
            LoggerFacade.info("user=" + user);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    public void showUserLoginData(String user, String password) {
        userEditText.setText(user);
        passwordEditText.setText(password);
    }

    /**
     * Called once from the init listener, after prefs has been assigned.
     */
    private void initCheckMarkUtil() {
        /** 下面的代码有三个功能：
         初始化是否需要勾选记住密码控件
         如果用户之前有记住用户名和密码，就解密， 并显示到文本框中
         */
        if (prefs != null) {
            // A missing is_save_password counts as "1", so remember starts checked on a first run.
            isSavePassword = prefs.getString("is_save_password", "1");
            if (isSavePassword.equals("0")) {
                check_icon.setBackgroundDrawable(getResources().getDrawable(R.drawable.check_mark_remember));
            } else {
                check_icon.setBackgroundDrawable(getResources().getDrawable(R.drawable.check_mark_remember_pressed));
            }
            // A missing is_author counts as "0", so the first login tap shows the terms dialog.
            isAuthor = prefs.getString("is_author", "0");
        }
        // Saved credentials are restored only when both are stored and remember is on.
        if (prefs != null && !prefs.getString("check_mark_user", "").equals("") && !prefs.getString("check_mark_password", "").equals("") && isSavePassword != null && isSavePassword.equals("1")) {
            decrypt();
        }
        LoggerFacade.info("init:" + isSavePassword);
    }

    /**
     * Disables the button (alpha 100 of 255) until a handler case re-enables it, updates the
     * stored credentials by the remember flag, then queues the path chosen by isCampus on
     * TaskQueueInstance.
     */
    private void doLogin() {
        loginBtn.getBackground().setAlpha(100);
        loginBtn.setText("\u6b63\u5728\u767b\u5f55");
        loginBtn.setClickable(false);
        SharedPreferences.Editor editor = prefs.edit();
        if (isSavePassword.equals("1")) {
            editor.putString("is_save_password", "1");
            encrypt(user, password);
        } else {
            // With remember off, the stored credentials are removed on every login.
            editor.putString("is_save_password", "0");
            editor.remove("check_mark_user");
            editor.remove("check_mark_password");
            editor.commit();
        }
        // The semester pages query the same way: 1 = jwts (CAS), 0 = MobileApp.
        userData.setQueryMode(isCampus);
        if (isCampus == 1) {
            workTime = System.currentTimeMillis();
            // Cookies from any earlier attempt are cleared before the login form is fetched, so
            // the form and the submit share one new cookie set.
            HttpHelper.clearCookies();
            LoggerFacade.info("\u7528\u6237\u540d\u5bc6\u7801\u767b\u5f55");
            TaskQueueInstance.getInstance().execute(new LoginPageThread());
        } else {
            TaskQueueInstance.getInstance().execute(new GradeFetchThread());
        }
    }

    private void ClearCookie() {
    }

	/* 绑定获取成绩的信息 */

    private HttpHelper.NameValuePair[] QueryFinalMarkPostData(String semester) {
        HttpHelper.NameValuePair[] pairs = new HttpHelper.NameValuePair[]{
                new HttpHelper.NameValuePair("pageXnxq", semester), new HttpHelper.NameValuePair("pageBkcxbj", ""),
                new HttpHelper.NameValuePair("pageSfjg", ""), new HttpHelper.NameValuePair("pageKcmc", "")
        };
        return pairs;
    }


    private String replaceBlank(String str) {
        String dest = "";
        if (str != null) {
            Pattern p = Pattern.compile("\\s*|\t|\r|\n");
            Matcher m = p.matcher(str);
            dest = m.replaceAll("");
        }
        return dest;
    }

    /**
     * Returns capture group 1 of the first match, or "" when nothing matches; callers treat "" as
     * not found.
     */
    private String regSearch(String regex, String html) {
        Pattern pattern = Pattern.compile(regex);
        Matcher matcher = pattern.matcher(html);
        if (matcher.find()) {
            return matcher.group(1);
        }
        return "";
    }

    /**
     * Shows the captcha image and an input box. checkCoding holds the four hidden form values and
     * the cookie parsed from the response that asked for a captcha.
     */
    private void showCheckCodeDialog(String checkCodeUrl, final HashMap checkCoding) {
        final Dialog dialog = new Dialog(CheckMarkLoginActivity.this);
        dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
        dialog.show();
        Window window = dialog.getWindow();
        window.setBackgroundDrawableResource(android.R.color.transparent); //设置窗口背景为透明
        window.setContentView(R.layout.check_mark_dialog);
        ImageView checkCodeImg = (ImageView) window.findViewById(R.id.check_code_img);
        TextView check_mark_tips = (TextView) window.findViewById(R.id.check_mark_tips);
        final EditText codeInput = (EditText) window.findViewById(R.id.check_code_input);
        TextView confirm_btn = (TextView) window.findViewById(R.id.confirm_btn);
        TextView cancel_btn = (TextView) window.findViewById(R.id.cancel_btn);
        // The image request sends the cookie from that login response, so it is made in the same
        // session as the submit that follows.
        GlideUrl glideUrl = new GlideUrl(checkCodeUrl, new LazyHeaders.Builder().addHeader("Cookie", (String) checkCoding.get("cookie")).build());
        Glide.with(CheckMarkLoginActivity.this).load(glideUrl).error(R.drawable.img_load_fail).centerCrop().into(checkCodeImg);
        dialog.setCanceledOnTouchOutside(false);
        final String lt = (String) checkCoding.get("lt");
        final String execution = (String) checkCoding.get("execution");
        final String _eventId = (String) checkCoding.get("_eventId");
        final String rmShown = (String) checkCoding.get("rmShown");
        confirm_btn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Blank input is refused, and so is any length other than 4 after trimming.
                if (codeInput.getText().toString().trim().length() == 0) {
                    toast.showWarningToast(CheckMarkLoginActivity.this, toast, "\u9a8c\u8bc1\u7801\u4e0d\u80fd\u4e3a\u7a7a", Toast.LENGTH_SHORT);
                } else if (codeInput.getText().toString().trim().length() == 4) {
                    loginBtn.getBackground().setAlpha(100);
                    loginBtn.setText("\u6b63\u5728\u767b\u5f55");
                    loginBtn.setClickable(false);
                    // The captcha is submitted with the form values from the rejected response,
                    // not from a newly fetched form, and is also kept in checkCoding for a later
                    // case 12.
                    CheckMarkLoginActivity.this.checkCoding = codeInput.getText().toString();
                    TaskQueueInstance.getInstance().execute(new LoginSubmitThread(lt,
                            execution,
                            _eventId,
                            rmShown,
                            CheckMarkLoginActivity.this.checkCoding));
                    dialog.cancel();
                } else {
                    toast.showWarningToast(CheckMarkLoginActivity.this, toast, "\u8bf7\u68c0\u67e5\u9a8c\u8bc1\u7801\u8f93\u5165\u662f\u5426\u5b8c\u6574", Toast.LENGTH_SHORT);
                }
            }
        });

        // Cancel re-enables the button and clears checkCoding, so the next case 12 submits without
        // a captcha.
        cancel_btn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                loginBtn.setText("\u6388\u6743\u767b\u5f55");
                loginBtn.getBackground().setAlpha(255);
                loginBtn.setClickable(true);
                CheckMarkLoginActivity.this.checkCoding = null;
                if (dialog != null && dialog.isShowing()) {
                    dialog.cancel();
                }
            }
        });
    }

    /**
     * Shows the terms page in a WebView. Confirm saves is_author "1" and calls doLogin directly,
     * skipping the campus check in the login tap. Cancel saves "0", so the next tap shows this
     * dialog again.
     */
    private void showConfirmDialog() {
        final AlertDialog dialog = new AlertDialog.Builder(this).create();
        dialog.show();
        Window window = dialog.getWindow();
        window.setBackgroundDrawableResource(android.R.color.transparent); //设置窗口背景为透明
        window.setContentView(R.layout.check_mark_confirm_dialog);
        TextView confirmBtn = (TextView) window.findViewById(R.id.confirm_btn);
        TextView cancelBtn = (TextView) window.findViewById(R.id.cancel_btn);
        WebView webView = (WebView) window.findViewById(R.id.check_mark_webview);
        webView.loadUrl("http://cdn.campus-app.example/static/app/terms/jiaowu/index.html");
        final SharedPreferences.Editor editor = prefs.edit();
        confirmBtn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                isAuthor = "1";
                editor.putString("is_author", "1");
                editor.commit();
                if (dialog.isShowing()) {
                    dialog.cancel();
                }
                doLogin();
            }
        });
        cancelBtn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                isAuthor = "0";
                editor.putString("is_author", "0");
                editor.commit();
                if (dialog.isShowing()) {
                    dialog.cancel();
                }
            }
        });
    }

    private void showSaveUserAndPasswordDialog() {
        final AlertDialog dialog = new AlertDialog.Builder(this).create();
        dialog.show();
        Window window = dialog.getWindow();
        window.setBackgroundDrawableResource(android.R.color.transparent); //设置窗口背景为透明
        window.setContentView(R.layout.confirm_dialog);
        TextView tips = (TextView) window.findViewById(R.id.tips);
        tips.setText("\u8981\u8bb0\u4f4f\u7528\u6237\u540d\u548c\u5bc6\u7801\u5417\uff1f");
        TextView confirmBtn = (TextView) window.findViewById(R.id.confirm_btn);
        confirmBtn.setText("\u8bb0\u4f4f");
        TextView cancelBtn = (TextView) window.findViewById(R.id.cancel_btn);
        cancelBtn.setText("\u4e0d\u8bb0\u4f4f");
        final SharedPreferences.Editor editor = prefs.edit();
        confirmBtn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                isSavePassword = "1";
                editor.putString("is_save_password", "1");
                editor.putString("check_mark_user", user);
                editor.putString("check_mark_password", password);
                editor.commit();
                if (dialog.isShowing()) {
                    dialog.cancel();
                }
                doLogin();
            }
        });
        cancelBtn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (dialog.isShowing()) {
                    dialog.cancel();
                }
                doLogin();
            }
        });
    }


    @Override
    protected void onPause() {
        // Code 1 re-enables the login button, so leaving the screen does not leave it disabled
        // from a login still in progress.
        Message msg = handler.obtainMessage();
        msg.what = CheckMark_NORMAL;
        msg.sendToTarget();
        super.onPause();
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // Detaching stops the singleton event manager from holding this listener once the activity
        // is gone.
        SingletonEventManager.getInstance().detach(initEventListener);
    }

    /**
     * 设置初始化监听器
     */
    private class InitEventListener implements ListenerInterface {
        @Override
        public void onEvent(final EventInterface t) {
            // Runs when code 9 triggers check_mark_login_init, so the loading dialog closes only
            // once prefs is ready.
            loadingDialog.cancelDialog();
            initCheckMarkUtil();
        }
    }


    /**
     * Sends the IP-check response body to case 8, which parses it as JSON.
     */
    private class IpCheckThread extends Thread {
        @Override
        public void run() {
            super.run();
            ApiClient apiClient = new ApiClient(CheckMarkLoginActivity.this);
            String res = apiClient.httpGet("http://app.campus-app.example/v1/openconnected/ip");
            Message msg = handler.obtainMessage();
            msg.what = 8;
            msg.obj = res;
            msg.sendToTarget();
        }
    }

    /**
     * getPreferences runs off the main thread. Code 9 tells the handler that prefs is now set.
     */
    private class PrefsInitThread extends Thread {
        @Override
        public void run() {
            super.run();
            Long initTimeStart = System.currentTimeMillis();
            prefs = getPreferences(Context.MODE_PRIVATE);
            LoggerFacade.info("initTime = " + (System.currentTimeMillis() - initTimeStart));
            Message msg = handler.obtainMessage();
            msg.what = 9;
            msg.sendToTarget();
        }
    }

    /**
     * Path for isCampus 0: user and password go URL-encoded as query parameters, and the body is
     * sent on as code 10.
     */
    private class GradeFetchThread extends Thread {
        @Override
        public void run() {
            super.run();
            ApiClient apiClient = new ApiClient(CheckMarkLoginActivity.this);
            String res = apiClient.httpGet("http://203.0.113.5:6060/MobileApp/undergraduateCj?username=" + Uri.encode(user) + "&password=" + Uri.encode(password));
            Message msg = handler.obtainMessage();
            msg.what = 10;
            msg.obj = res;
            msg.sendToTarget();
        }
    }

    /**
     * Started only after a grade response with at least two array elements. The uuid comes from
     * AppPreferences, and the body is sent on as code 11.
     */
    private class StudentInfoThread extends Thread {
        @Override
        public void run() {
            super.run();
            ApiClient apiClient = new ApiClient(CheckMarkLoginActivity.this);
            String res = apiClient.httpGet("http://app.campus-app.example/v1/openconnected/stu-info?s_id=" + user + "&uuid=" + sharedConfig.getUuid());
            Message msg = handler.obtainMessage();
            msg.what = 11;
            msg.obj = res;
            msg.sendToTarget();
        }
    }

    /** 提交登录查询成绩 */
    private class LoginSubmitThread extends Thread {
        /**
         * The four hidden form values come from the login page. captchaResponse stays null when
         * the four-argument constructor is used.
         */
        String lt, execution, _eventId, rmShown, captchaResponse;

        public LoginSubmitThread(String _lt, String _execution, String _eventId, String _rmShown) {
            lt = _lt;
            execution = _execution;
            this._eventId = _eventId;
            rmShown = _rmShown;
        }

        public LoginSubmitThread(String _lt, String _execution, String _eventId, String _rmShown, String captcha) {
            lt = _lt;
            execution = _execution;
            this._eventId = _eventId;
            rmShown = _rmShown;
            captchaResponse = captcha;
        }

        @Override
        public void run() {
            super.run();
            try {
                HttpHelper.NameValuePair[] pairs;
                // Six pairs without a captcha and seven with one, so no null slot is posted.
                if (captchaResponse == null) {
                    pairs = new HttpHelper.NameValuePair[6];
                } else {
                    pairs = new HttpHelper.NameValuePair[7];
                }
                pairs[0] = new HttpHelper.NameValuePair("username", user);
                pairs[1] = new HttpHelper.NameValuePair("password", password);
                pairs[2] = new HttpHelper.NameValuePair("lt", lt);
                pairs[3] = new HttpHelper.NameValuePair("execution", execution);
                pairs[4] = new HttpHelper.NameValuePair("_eventId", _eventId);
                pairs[5] = new HttpHelper.NameValuePair("rmShown", rmShown);
                if (captchaResponse != null)
                    pairs[6] = new HttpHelper.NameValuePair("captchaResponse", captchaResponse);

                // Case 13 reads the returned map under "string" for the page body and "cookie" for
                // the cookies.
                HashMap map = HttpHelper.fetchBodyAndCookie("http://ids.hit.edu.cn/authserver/login?service=http://jwts.hit.edu.cn/loginCAS", pairs);
                Message msg = handler.obtainMessage();
                msg.obj = map;
                msg.what = 13;
                msg.sendToTarget();

            } catch (Exception e) {
                e.printStackTrace();
                // Any failure maps to code 4, which shows an error and offers a retry.
                handler.obtainMessage(CheckMark_Server_Error).sendToTarget();
            }
        }
    }

    private class FinalMarkThread extends Thread {
        @Override
        public void run() {
            super.run();
            try {
                // The request depends on the session cookies kept from the submit. Case 14 checks
                // the page for an expiry alert.
                String html = HttpHelper.fetchBody("http://jwts.hit.edu.cn/cjcx/queryQmcj");
                Message msg = handler.obtainMessage();
                msg.what = 14;
                msg.obj = html;
                msg.sendToTarget();
            } catch (Exception e) {
                e.printStackTrace();
                handler.obtainMessage(CheckMark_Server_Error).sendToTarget();
            }
        }
    }

    /**
     * 请求登录界面
     */
    private class LoginPageThread extends Thread {
        @Override
        public void run() {
            super.run();
            try {
                // The page goes to case 12, which scrapes its hidden inputs.
                String html = HttpHelper.fetchBody("http://ids.hit.edu.cn/authserver/login?service=http%3A%2F%2Fjwts.hit.edu.cn%2FloginCAS");
                Message msg = handler.obtainMessage();
                msg.what = 12;
                msg.obj = html;
                msg.sendToTarget();
            } catch (Exception e) {
                e.printStackTrace();
                handler.obtainMessage(CheckMark_Server_Error).sendToTarget();
            }
        }
    }

    /**
     * Created with no looper argument while the activity is built, so it runs on the main thread;
     * every view change the workers cause goes through here.
     */
    public Handler handler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            super.handleMessage(msg);
            switch (msg.what) {
                case 1:
                    // Cases 1 to 5 and 7 all re-enable the button. Only 2 and 4 change its label
                    // to the retry text.
                    loginBtn.setText("\u6388\u6743\u767b\u5f55");
                    loginBtn.getBackground().setAlpha(255);
                    loginBtn.setClickable(true);
                    break;
                case 2:
                    loginBtn.setText("\u91cd\u8bd5");
                    loginBtn.getBackground().setAlpha(255);
                    loginBtn.setClickable(true);
                    break;
                case 3:
                    loginBtn.setText("\u6388\u6743\u767b\u5f55");
                    loginBtn.getBackground().setAlpha(255);
                    loginBtn.setClickable(true);
                    // Wrong credentials remove the stored credentials and the remember flag.
                    // Because the flag is removed rather than set to "0", the next init reads
                    // remember as "1" again by default.
                    SharedPreferences.Editor editor = prefs.edit();
                    editor.remove("check_mark_user");
                    editor.remove("check_mark_password");
                    editor.remove("is_save_password");
                    editor.commit();
                    toast.showWarningToast(CheckMarkLoginActivity.this, toast, "\u7528\u6237\u540d\u6216\u8005\u5bc6\u7801\u6709\u8bef", Toast.LENGTH_SHORT);
                    break;
                case 4:  //服务器错误
                    loginBtn.setText("\u91cd\u8bd5");
                    loginBtn.getBackground().setAlpha(255);
                    loginBtn.setClickable(true);
                    toast.showWarningToast(CheckMarkLoginActivity.this, toast, "\u670d\u52a1\u5668\u9519\u8bef", Toast.LENGTH_SHORT);
                    break;
                case 5:
                    loginBtn.setText("\u6388\u6743\u767b\u5f55");
                    loginBtn.getBackground().setAlpha(255);
                    loginBtn.setClickable(true);
                    // Clearing the fields also fires the text watcher, which drops the cached
                    // ticket.
                    userEditText.getText().clear();
                    passwordEditText.getText().clear();
                    toast.showWarningToast(CheckMarkLoginActivity.this, toast, "\u8bf7\u91cd\u65b0\u767b\u5f55", Toast.LENGTH_SHORT);
                    break;
                case 7:
                    loginBtn.setText("\u6388\u6743\u767b\u5f55");
                    loginBtn.getBackground().setAlpha(255);
                    loginBtn.setClickable(true);
                    // Re-enables the button and logs in again right away with the user and
                    // password already held.
                    doLogin();
                    break;
                case 8:
                    try {
                        JSONObject jsonObject = new JSONObject(msg.obj.toString());
                        // optInt yields 0 for a missing key, so a response without is_campus
                        // counts as off campus and one without can_out counts as not allowed.
                        isCampus = jsonObject.optInt("is_campus");
                        canOutLogin = jsonObject.optInt("can_out");
                        userData.setQueryMode(isCampus);
                        if (isCampus == 0 && canOutLogin == 0) {
                            toast.showWarningToast(CheckMarkLoginActivity.this, toast, "\u53ea\u80fd\u901a\u8fc7\u6821\u5185\u7f51\u67e5\u8be2\u6210\u7ee9", Toast.LENGTH_LONG);
                        }
                    } catch (JSONException e) {
                        e.printStackTrace();
                        toast.showWarningToast(CheckMarkLoginActivity.this, toast, "\u670d\u52a1\u5668\u9519\u8bef", Toast.LENGTH_LONG);
                    }
                    break;
                case 9:
                    // Triggering here runs the init listener on the main thread, where it can
                    // touch views.
                    SingletonEventManager.getInstance().trigger(new Event("check_mark_login_init"));
                    break;
                case 10:
                    JSONArray jsonArray = null;
                    try {
                        jsonArray = new JSONArray(msg.obj.toString());
                        // A body that is not a JSON array, or an array with fewer than two
                        // elements, counts as bad credentials. Otherwise the student-info request
                        // follows.
                        if (jsonArray == null || jsonArray.length() < 2) {
                            toast.showWarningToast(CheckMarkLoginActivity.this, toast, "\u60a8\u63d0\u4f9b\u7684\u8d26\u53f7\u6216\u5bc6\u7801\u6709\u8bef", Toast.LENGTH_LONG);
                            loginBtn.setText("\u91cd\u8bd5");
                            loginBtn.getBackground().setAlpha(255);
                            loginBtn.setClickable(true);
                        } else {
                            TaskQueueInstance.getInstance().execute(new StudentInfoThread());
                        }
                    } catch (JSONException e) {
                        e.printStackTrace();
                        toast.showWarningToast(CheckMarkLoginActivity.this, toast, "\u60a8\u63d0\u4f9b\u7684\u8d26\u53f7\u6216\u5bc6\u7801\u6709\u8bef", Toast.LENGTH_LONG);
                        loginBtn.setText("\u91cd\u8bd5");
                        loginBtn.getBackground().setAlpha(255);
                        loginBtn.setClickable(true);
                    }
                    break;
                case 11:
                    try {
                        JSONObject jsonObject = new JSONObject(msg.obj.toString());
                        String name = jsonObject.optString("name");
                        userData.setName(name);
                        int grade = jsonObject.optInt("grade");
                        // The entry grade is kept in the session before it is turned into the
                        // first term code.
                        userData.setGrade(grade);
                        Time t = new Time("GMT+8");
                        t.setToNow();
                        // Term codes are year*10 plus a term digit, so grade G starts the list at
                        // (G+1)*10+1.
                        grade = (grade + 1) * 10 + 1;
                        int nowSemester = (t.year + 1) * 10, key;
                        LinkedHashMap<String, String> data = new LinkedHashMap();
                        // Last code to list for year N, using Time's 0-based month. Months 3 to 6
                        // give N*10+2, months 7 and 8 give N*10+3, months 0 to 2 give N*10+1, and
                        // 9 to 11 give (N+1)*10+1.
                        if (t.month > 2 && t.month < 7) nowSemester -= 8;
                        else if (t.month == 7 || t.month == 8) nowSemester -= 7;
                        else if (t.month < 3) nowSemester -= 9;
                        else nowSemester++;
                        // The loop is inclusive of nowSemester. Example: grade G above 2012 in
                        // month 9 of year N lists (G+1)*10+1, +2, +3, (G+2)*10+1 and so on through
                        // (N+1)*10+1.
                        while (grade <= nowSemester) {
                            key = grade / 10;
                            // Each key is "(year-1)-code". The label uses year-1 for digit 1 and
                            // year for digits 2 and 3, each followed by a fixed suffix.
                            String time = key - 1 + "-" + grade, keyShow = "";
                            if (grade % 10 == 1) keyShow = key - 1 + "\u79cb\u5b63";
                            else if (grade % 10 == 2) keyShow = key + "\u6625\u5b63";
                            else if (grade % 10 == 3) keyShow = key + "\u590f\u5b63";
                            data.put(time, keyShow);
                            // After digit 3 (digit 2 while the year part is 2013 or less), the
                            // code jumps to the next year's digit 1; otherwise it adds 1.
                            grade = (grade % 10 == (key > 2013 ? 3 : 2)) ? (++key) * 10 + 1 : grade + 1;
                        }
                        // LinkedHashMap keeps insertion order, so the session gets the terms
                        // oldest first.
                        userData.setSemesters(new ArrayList(data.entrySet()));
                        // Credentials go into the session only after this chain has succeeded.
                        userData.setUsername(user);
                        userData.setPassword(password);
                        loginBtn.setText("\u6388\u6743\u767b\u5f55");
                        loginBtn.getBackground().setAlpha(255);
                        loginBtn.setClickable(true);
                        Intent intent = new Intent(CheckMarkLoginActivity.this, ShowMarkActivity.class);
                        startActivity(intent);
                    } catch (JSONException e) {
                        e.printStackTrace();
                        handler.obtainMessage(CheckMark_Server_Error).sendToTarget();
                    }
                    break;
                case 12:
                    String html = (String) msg.obj;
                    // Each hidden input is found by regex. A missing one yields "", which is still
                    // posted.
                    String lt = regSearch("<input.*?name=\"lt\"\\s*value=\"(.*?)\".*?>", html);
                    String execution = regSearch("<input.*?name=\"execution\"\\s*value=\"(.*?)\".*?>", html);
                    String _eventId = regSearch("<input.*?name=\"_eventId\"\\s*value=\"(.*?)\".*?>", html);
                    String rmShown = regSearch("<input.*?name=\"rmShown\"\\s*value=\"(.*?)\".*?>", html);
                    // A captcha typed earlier, for example before a code 7 relogin or a retry, is
                    // sent again with the fresh form.
                    if (checkCoding == null) {
                        TaskQueueInstance.getInstance().execute(new LoginSubmitThread(lt, execution, _eventId, rmShown));
                    } else {
                        TaskQueueInstance.getInstance().execute(new LoginSubmitThread(lt, execution, _eventId, rmShown, checkCoding));
                    }
                    break;
                case 13:
                    HashMap loginRes = (HashMap) msg.obj;
                    String loginHtml = (String) loginRes.get("string");
                    // The text inside the msg div is the server's message. An empty result means
                    // no such div was found.
                    String errorMsg = regSearch("<div\\sid=\"msg\"[\\s\\S]*?>([\\s\\S]*?)</div>", loginHtml);
                    // A message that starts or ends with a fixed marker string opens the captcha
                    // dialog, using the hidden fields and cookie from this same response.
                    if (errorMsg.startsWith("\u9a8c\u8bc1\u7801") || errorMsg.endsWith("\u9a8c\u8bc1\u7801")) {
                        // Current millis mod 1000, so ts is always between 0 and 999.
                        String ts = "" + System.currentTimeMillis() % 1000;
                        String checkCodeUrl = "http://ids.hit.edu.cn/authserver/captcha.html?ts=" + ts;
                        String cookies = (String) loginRes.get("cookie");
                        String lts = regSearch("<input.*?name=\"lt\"\\s*value=\"(.*?)\".*?>", loginHtml);
                        String executions = regSearch("<input.*?name=\"execution\"\\s*value=\"(.*?)\".*?>", loginHtml);
                        String _eventIds = regSearch("<input.*?name=\"_eventId\"\\s*value=\"(.*?)\".*?>", loginHtml);
                        String rmShowns = regSearch("<input.*?name=\"rmShown\"\\s*value=\"(.*?)\".*?>", loginHtml);
                        HashMap checkCodding = new HashMap();
                        checkCodding.put("lt", lts);
                        checkCodding.put("execution", executions);
                        checkCodding.put("_eventId", _eventIds);
                        checkCodding.put("rmShown", rmShowns);
                        checkCodding.put("cookie", cookies);
                        showCheckCodeDialog(checkCodeUrl, checkCodding);
                    } else if (!errorMsg.equals("")) {
                        toast.showWarningToast(CheckMarkLoginActivity.this, toast, errorMsg, Toast.LENGTH_LONG);
                        loginBtn.setText("\u91cd\u8bd5");
                        loginBtn.getBackground().setAlpha(255);
                        loginBtn.setClickable(true);
                    } else {
                        // With no message, success depends on finding the greeting name in the
                        // page. An empty match counts as bad credentials.
                        String name = regSearch(" <p>\\s*?(\\S*?)\u540c\u5b66.*?<br/></p> ", loginHtml);
                        if (name.equals("")) {
                            toast.showWarningToast(CheckMarkLoginActivity.this, toast, "\u60a8\u63d0\u4f9b\u7684\u8d26\u53f7\u6216\u5bc6\u7801\u6709\u8bef", Toast.LENGTH_LONG);
                            loginBtn.setText("\u91cd\u8bd5");
                            loginBtn.getBackground().setAlpha(255);
                            loginBtn.setClickable(true);
                        } else {
                            // The scraped name goes into the session before the marks page is
                            // requested with the same cookies.
                            userData.setName(name);
                            TaskQueueInstance.getInstance().execute(new FinalMarkThread());
                        }
                    }
                    break;
                case 14:
                    loginHtml = (String) msg.obj;
                    // A page that contains the fixed expiry alert means the session ended. Cookies
                    // are cleared and code 4 offers a retry.
                    if (loginHtml.matches("[\\S\\s]*?alert\\(\"\u9875\u9762\u8fc7\u671f\uff0c\u8bf7\u91cd\u65b0\u767b\u5f55\"\\)[\\S\\s]*?")) {
                        HttpHelper.clearCookies();
                        Message message = handler.obtainMessage();
                        message.what = CheckMark_Server_Error;
                        message.sendToTarget();
                    } else {
                        // Only the options inside the pageXnxq select are scanned. Values of the
                        // form dddd-ddddd, for example "1234-12345", become keys, and the option
                        // text becomes the label.
                        String inputHtml = regSearch("<select.*?pageXnxq.*?>([\\s\\S]*?)</select>", loginHtml);
                        Pattern p = Pattern.compile("<option value=\"(\\d{4}-\\d{5})\".*?>(.*?)</option>");
                        Matcher m = p.matcher(inputHtml);
                        // The insertion order keeps the terms in the order the page lists them.
                        LinkedHashMap<String, String> data = new LinkedHashMap<>();
                        while (m.find()) {
                            String key = m.group(1);
                            String time = m.group(2);
                            data.put(key, time);
                        }
                        // checkCoding is cleared after success, so a later login does not send
                        // this captcha again.
                        checkCoding = null;
                        userData.setSemesters(new ArrayList<>(data.entrySet()));
                        Intent intent = new Intent(CheckMarkLoginActivity.this, ShowMarkActivity.class);
                        startActivity(intent);
                    }
                default:
                    break;
            }
        }
    };
}
