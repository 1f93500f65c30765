/*
 * Shows another user's profile, fetched by the unionid passed in the starting intent, and offers a
 * private-chat entry point. onCreate starts an HTTP request and then inflates and injects the
 * layout. The network callback hands the response body to a main-thread Handler, which parses the
 * JSON and fills the views. Whether the profile is the viewer's own is decided by comparing its
 * unionid with the one stored in preferences. That comparison removes the chat row and switches
 * the article and comment rows between plain counts and clickable links. The chat button either
 * opens a chat through the shared IM kit or first logs into IM through loginYM and init.
 */
package com.lanneria.athit.ui.nativeApplication.IM;

import android.app.ProgressDialog;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.View;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import butterknife.ButterKnife;
import butterknife.InjectView;

import com.alibaba.mobileim.channel.event.IWxCallback;
import com.bumptech.glide.Glide;
import com.lanneria.athit.R;
import com.lanneria.athit.model.AppPreferences;
import com.lanneria.athit.model.account.UserSession;
import com.lanneria.athit.ui.activity.SwipeBackActionbarActivity;
import com.lanneria.athit.ui.widget.CircleImageView;
import com.lanneria.athit.ui.widget.ColorToast;
import com.lanneria.athit.ui.widget.IconFontTextView;
import com.lanneria.athit.ui.widget.LoadingDialog;
import com.lanneria.athit.util.DateUtils;
import com.lanneria.athit.util.OkHttpHelper;
import com.lanneria.athit.util.logger.LoggerFacade;
import com.squareup.okhttp.Callback;
import com.squareup.okhttp.Request;
import com.squareup.okhttp.Response;

import java.io.IOException;
import java.util.Date;

import org.json.JSONException;
import org.json.JSONObject;

public class UserProfileActivity extends SwipeBackActionbarActivity {
    /**
     * Each field below is filled by the matching ButterKnife injector when initView calls
     * ButterKnife.inject. They stay null until then.
     */
    @InjectView(R.id.icon_back)
    IconFontTextView back;
    @InjectView(R.id.user_avatar)
    CircleImageView avatar;
    @InjectView(R.id.user_name)
    TextView name;
    @InjectView(R.id.user_school_year)
    TextView school_year;
    @InjectView(R.id.user_sex)
    TextView user_sex;
    @InjectView(R.id.user_login_type)
    TextView login_type;
    @InjectView(R.id.user_article_num)
    TextView article_num;
    @InjectView(R.id.user_comment_num)
    TextView comment_num;
    @InjectView(R.id.user_login_data)
    RelativeLayout user_login_data_layout;
    @InjectView(R.id.conversation_layout)
    RelativeLayout conversation_layout;
    @InjectView(R.id.conversation_btn)
    Button conversation_btn;
    @InjectView(R.id.article_more)
    IconFontTextView article_more;
    @InjectView(R.id.comment_more)
    IconFontTextView comment_more;
    @InjectView(R.id.user_profile_article)
    RelativeLayout user_profile_article;
    @InjectView(R.id.user_profile_comment)
    RelativeLayout user_profile_comment;
    @InjectView(R.id.certificated_icon)
    ImageView certificated_icon;
    @InjectView(R.id.title_text)
    TextView title_text;
    @InjectView(R.id.user_profile_layout)
    RelativeLayout user_profile_layout;
    @InjectView(R.id.user_profile_childlayout)
    RelativeLayout user_profile_childLayout;
    @InjectView(R.id.user_profile_divider)
    View divider;
    @InjectView(R.id.user_level_name)
    TextView user_level_name_tv;
    /**
     * Shown in initView. It is cancelled on network failure, on a parsed response with either
     * success value, and on a JSON error.
     */
    LoadingDialog loadingDialog;
    /**
     * Shown only when the chat button has to log into IM first. It is cancelled in the login
     * success callback.
     */
    ProgressDialog progressDialog;
    ColorToast colorToast;
    /**
     * Supplies the viewer's stored unionid, login and certification flags and the IM password. It
     * also receives ym_login and login_type.
     */
    AppPreferences sharedConfig;
    /**
     * Obtained once, when the activity is constructed. loginYM uses it to log in and to get the IM
     * kit that builds the chat intent.
     */
    AppContext loginHelper = AppContext.getInstance();

    /**
     * Dialogs, toast and preferences are created before the request because the callbacks use
     * them. The request starts before initView, but handler messages run on the main thread only
     * after onCreate returns. By then the content view is set and the fields are injected.
     */
    @Override
    protected void onCreate(Bundle bundle) {
        super.onCreate(bundle);
        colorToast = new ColorToast(this);
        sharedConfig = new AppPreferences(this);
        progressDialog = new ProgressDialog(this);
        loadingDialog = new LoadingDialog(this);
        Intent intent = getIntent();
        String unionid = intent.getStringExtra("unionid");
        getUserProfile(unionid);
        initView();
    }

    /**
     * Hides the data sections with INVISIBLE, which keeps their layout space, so the screen does
     * not jump when the handler reveals them. It then shows the loading dialog until a response or
     * failure arrives.
     */
    private void initView(){
        setContentView(R.layout.user_profile);
        ButterKnife.inject(this);
        conversation_layout.setVisibility(View.INVISIBLE);
        user_profile_comment.setVisibility(View.INVISIBLE);
        user_profile_article.setVisibility(View.INVISIBLE);
        user_login_data_layout.setVisibility(View.INVISIBLE);
        divider.setVisibility(View.INVISIBLE);
        back.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                onBackPressed();
            }
        });
        // Sets the page title to the Chinese for "personal homepage".
        title_text.setText("个人主页");
        loadingDialog.showDialog();
    }
    /**
     * Sends a GET for the profile with the stored session cookie as a header. The callbacks never
     * touch views directly: failure posts a Runnable and success sends a message, both to the
     * main-thread handler.
     */
    private void getUserProfile(String unionid){
        final String url = "http://api.campus-app.example/v3/api/user-detail?unionid="+unionid;
        String cookie = UserSession.getSessionCookie();
        Request request = new Request.Builder().url(url).addHeader("cookie", cookie).build();
        OkHttpHelper.enqueueRequest(request, new Callback() {
            @Override
            public void onFailure(Request request, IOException e) {
                // The failure callback may run off the main thread, so cancelling the dialog and
                // showing the "check network" toast are posted to the handler.
                handler.post(new Runnable() {
                    @Override
                    public void run() {
                        loadingDialog.cancelDialog();
                        colorToast.showWarningToast(UserProfileActivity.this, colorToast, "请检查网络", Toast.LENGTH_SHORT);
                    }
                });
            }

            @Override
            public void onResponse(Response response) throws IOException {
                // Reads the whole body on the callback thread and sends it as a what=1 message.
                // The HTTP status is not checked, so any body goes on to JSON parsing.
                String body = response.body().string();
                Message msg = handler.obtainMessage();
                msg.what = 1;
                msg.obj = body;
                msg.sendToTarget();
            }
        });
    }
    /**
     * Created in a field initializer, so it binds to the looper of the thread constructing the
     * activity, which is the main thread. Only what==1 is handled; other codes fall through with
     * no effect.
     */
    private Handler handler = new Handler(){
        @Override
        public void handleMessage(Message msg) {
            super.handleMessage(msg);
            switch (msg.what){
                case 1:
                    try {
                        // The sections are revealed before parsing. They stay visible even when
                        // success is not 1 or parsing throws.
                        conversation_layout.setVisibility(View.VISIBLE);
                        user_profile_comment.setVisibility(View.VISIBLE);
                        user_profile_article.setVisibility(View.VISIBLE);
                        user_login_data_layout.setVisibility(View.VISIBLE);
                        divider.setVisibility(View.VISIBLE);
                        JSONObject json_result = new JSONObject(msg.obj.toString());
                        // getInt throws if success is missing or not numeric, which jumps to the
                        // catch block and only cancels the dialog. No toast is shown in that case.
                        int success = json_result.getInt("success");
                        if (success == 1){
                            loadingDialog.cancelDialog();
                            final String username = json_result.optString("username");
                            final String unionid = json_result.optString("unionid");
                            final String user_id = json_result.optString("user_id");
                            String avatar_url = json_result.optString("avatar");
                            String user_login_type = json_result.optString("user_login_type","");
                            final int sex = json_result.optInt("sex");
                            final int article_num = json_result.optInt("articles_count");
                            final int comment_num = json_result.optInt("comments_count");
                            int is_in_blacklist = json_result.optInt("is_in_blacklist");
                            int is_certificated = json_result.optInt("is_certificated");
                            String school_data = json_result.optString("registry_time");
                            // registry_time must be in yyyy-MM-dd form. The elapsed time since
                            // then becomes a Date that DateUtils turns into a count of months.
                            long registry_time = DateUtils.parseDate(school_data, "yyyy-MM-dd").getTime();
                            Date currentTime = DateUtils.toDate(System.currentTimeMillis() - registry_time);
                            int month = DateUtils.getMonths(currentTime);

                            // 在学年份
                            school_year.setText("学龄:"+ month + "月");
                            // If getMonths returns 13, the month text just set is replaced with
                            // the year count from getYears. A value of 12 or less keeps the month
                            // text.
                            if (month > 12){
                                int year = DateUtils.getYears(currentTime);
                                school_year.setText("学龄:" + year + "年");
                            }
                            school_year.setVisibility(View.VISIBLE);

                            if (is_certificated == 1)
                                certificated_icon.setVisibility(View.VISIBLE);
                            else certificated_icon.setVisibility(View.GONE);
                            name.setText(username);
                            Glide.with(UserProfileActivity.this)
                                    .load(avatar_url)
                                    .error(R.drawable.unlogin_avatar).centerCrop().into(avatar);
                            // 0 leaves the gender blank, 1 shows male, and any other value shows
                            // female. The pronoun in the count rows below uses "her" only for
                            // exactly 2 and "his" otherwise.
                            if (sex == 0)
                                user_sex.setText("");
                            else if(sex == 1)
                                user_sex.setText("男");
                            else user_sex.setText("女");
                            // Matching the stored unionid marks this as the viewer's own profile.
                            // Removing conversation_layout from its parent means setting its
                            // visibility later has no on-screen effect.
                            String u_unionid = sharedConfig.getString("unionid");
                            //隐藏私信按钮
                            if (u_unionid.equals(unionid)) {
                                user_profile_childLayout.removeView(conversation_layout);
                            }
                            //自己的主页只显示数量，别人的主页可以跳转到相应的文章和评论
                            if (sharedConfig.getBoolean("is_login") && !u_unionid.equals("")) {
                                if (u_unionid.equals(unionid)) {
                                    // On the viewer's own page a count of zero or more shows the
                                    // number and a negative count shows the privacy-protected
                                    // text. The more-arrow is hidden in both cases and no listener
                                    // is attached.
                                    if (article_num >= 0) {
                                        UserProfileActivity.this.article_num.setText("我的文章    " + article_num);
                                        article_more.setVisibility(View.INVISIBLE);
                                    } else {
                                        UserProfileActivity.this.article_num.setText("我的文章    隐私保护");
                                        article_more.setVisibility(View.INVISIBLE);
                                    }
                                    if (comment_num >= 0) {
                                        UserProfileActivity.this.comment_num.setText("我的评论    " + comment_num);
                                        comment_more.setVisibility(View.INVISIBLE);
                                    } else {
                                        UserProfileActivity.this.comment_num.setText("我的评论    隐私保护");
                                        comment_more.setVisibility(View.INVISIBLE);
                                    }
                                } else {
                                    // For another user, a negative count shows the
                                    // privacy-protected text. For example, 0 shows "0" with no
                                    // arrow or listener, while 5 shows "5", reveals the arrow and
                                    // makes the row open the article list.
                                    if (article_num >= 0) {
                                        if (sex == 2)
                                            UserProfileActivity.this.article_num.setText("她的文章    " + article_num);
                                        else UserProfileActivity.this.article_num.setText("他的文章    "+ article_num);
                                        if (article_num == 0) article_more.setVisibility(View.INVISIBLE);
                                        else {
                                            article_more.setVisibility(View.VISIBLE);
                                            user_profile_article.setOnClickListener(new View.OnClickListener() {
                                                @Override
                                                public void onClick(View v) {
                                                    Intent intent = new Intent(UserProfileActivity.this, UserProfileArticleActivity.class);
                                                    // The target activity receives the profile's unionid
                                                    // under union_id and the sex code, the latter
                                                    // presumably for its own pronoun choice.
                                                    intent.putExtra("union_id", unionid);
                                                    intent.putExtra("sex", sex);
                                                    startActivity(intent);
                                                }
                                            });
                                        }
                                    } else {
                                        if (sex == 2)
                                            UserProfileActivity.this.article_num.setText("她的文章    隐私保护");
                                        else UserProfileActivity.this.article_num.setText("他的文章    隐私保护");
                                        article_more.setVisibility(View.INVISIBLE);
                                    }
                                    if (comment_num >= 0) {
                                        if (sex == 2)
                                            UserProfileActivity.this.comment_num.setText("她的评论    " + comment_num);
                                        else UserProfileActivity.this.comment_num.setText("他的评论    " + comment_num);
                                        if (comment_num == 0) comment_more.setVisibility(View.INVISIBLE);
                                        else{
                                            comment_more.setVisibility(View.VISIBLE);
                                            user_profile_comment.setOnClickListener(new View.OnClickListener() {
                                                @Override
                                                public void onClick(View v) {
                                                    Intent intent = new Intent(UserProfileActivity.this, UserProfileCommentActivity.class);
                                                    intent.putExtra("union_id", unionid);
                                                    intent.putExtra("sex", sex);
                                                    startActivity(intent);
                                                }
                                            });
                                        }
                                    } else {
                                        if (sex == 2)
                                            UserProfileActivity.this.comment_num.setText("她的评论    隐私保护");
                                        else UserProfileActivity.this.comment_num.setText("他的评论    隐私保护");
                                        comment_more.setVisibility(View.INVISIBLE);
                                    }
                                }
                            }
                            // Maps each known login-type code to display text. An unknown or empty
                            // code leaves login_type's layout text unchanged.
                            switch (user_login_type){
                                case "weixin":
                                    login_type.setText("通过微信登录");
                                    break;
                                case "qq":
                                    login_type.setText("通过QQ登录");
                                    break;
                                case "weibo":
                                    login_type.setText("通过微博登录");
                                    break;
                                case "sso":
                                    login_type.setText("通过统一身份认证登录");
                                    break;
                                case "local":
                                    login_type.setText("本地登录");
                                    break;
                                case "open_weixin":
                                    // Only this case also saves its label to preferences under
                                    // login_type.
                                    sharedConfig.putString("login_type", "通过微信公众号登录");
                                    login_type.setText("通过微信公众号登录");
                                    break;
                            }
                            // getJSONObject and getString/getInt throw if user_level or its fields
                            // are missing. That skips the blacklist handling below, although the
                            // views set above keep their new values.
                            JSONObject user_level = json_result.getJSONObject("user_level");
                            String user_levlel_name = user_level.getString("name");
                            int user_level_code = user_level.getInt("code");
                            user_level_name_tv.setVisibility(View.VISIBLE);
                            user_level_name_tv.setText(user_levlel_name);
                            // For example, code 3 gets the low background, 7 the medium one and 10
                            // the high one. A code of 0 or below keeps the layout's default
                            // background.
                            if (user_level_code > 0 && user_level_code < 6){
                                user_level_name_tv.setBackgroundResource(R.drawable.user_level_low_bg);
                            }else if (user_level_code >= 6 && user_level_code < 9){
                                user_level_name_tv.setBackgroundResource(R.drawable.user_level_medium_bg);
                            }else if (user_level_code >= 9){
                                user_level_name_tv.setBackgroundResource(R.drawable.user_level_high_bg);
                            }

                            // 0 reveals the chat row and wires the button, and any other value
                            // hides it with GONE.
                            if (is_in_blacklist == 0) {
                                conversation_layout.setVisibility(View.VISIBLE);
                                conversation_btn.setOnClickListener(new View.OnClickListener() {
                                    @Override
                                    public void onClick(View v) {
                                        // Checks run in order: logged in, then certified, and only
                                        // then is the IM kit used. Each unmet check shows its own
                                        // toast and stops.
                                        if (sharedConfig.getBooleanOrDefault("is_login", false)) {
                                            if (sharedConfig.getBooleanOrDefault("is_certificated", false)) {
                                                // With an IM kit already present the chat opens
                                                // directly. Otherwise the progress dialog is shown
                                                // and loginYM logs in first, then opens the chat
                                                // from its success callback.
                                                if (AppContext.getInstance().getIMKit() != null){
                                                    Intent intent1 = AppContext.getInstance().getIMKit().getChattingActivityIntent(unionid);
                                                    startActivity(intent1);
                                                }else if (unionid != null){
                                                    progressDialog.show();
                                                    loginYM(unionid);
                                                }
                                            } else {
                                                colorToast.showWarningToast(UserProfileActivity.this, colorToast, "请先实名认证", Toast.LENGTH_SHORT);
                                            }
                                        } else {
                                            colorToast.showWarningToast(UserProfileActivity.this, colorToast, "请先登录", Toast.LENGTH_SHORT);
                                        }
                                    }
                                });
                            }else {
                                conversation_layout.setVisibility(View.GONE); //被拉黑了就隐藏掉私信功能
                            }
                        }else {
                            loadingDialog.cancelDialog();
                            colorToast.showWarningToast(UserProfileActivity.this, colorToast, json_result.getString("errmsg"), Toast.LENGTH_SHORT);
                        }
                    } catch (JSONException e) {
                        e.printStackTrace();
                        loadingDialog.cancelDialog();
                    }
                    break;
            }
        }
    };
    /**
     * Acts only when both the stored unionid and the stored IM password are non-empty. Otherwise
     * it returns without doing anything. userName is the profile's unionid, used as the chat
     * target.
     */
    private void loginYM(String userName){
        if(!sharedConfig.getString("unionid").equals("")&&!sharedConfig.getString("yun_psw").equals("")) {
            String userId = sharedConfig.getStringOrDefault("unionid", "");
            String password = sharedConfig.getStringOrDefault("yun_psw", "");
            final String targetId =userName;
            // The kit must be initialised with the viewer's id before logging in, since the
            // success callback reads getIMKit to build the chat intent. The same app key string
            // goes to both calls.
            init(userId, "YOUR_IM_APP_KEY");
            loginHelper.login(userId, password, "YOUR_IM_APP_KEY", new IWxCallback() {
                @Override
                public void onSuccess(Object... objects) {
                    // Records ym_login so the IM login state persists. It then opens the chat with
                    // the target and finally cancels the progress dialog.
                    LoggerFacade.info("success");
                    sharedConfig.putBoolean("ym_login", true);
                    Intent intent = loginHelper.getIMKit().getChattingActivityIntent(targetId);
                    startActivity(intent);
                    if(progressDialog!=null){
                        progressDialog.cancel();
                    }
                }

                @Override
                public void onError(int i, String s) {
                    // Only logs the error code and message. The progress dialog shown before the
                    // login is not touched here.
                    LoggerFacade.info("error\ni=" + i + "\ns=" + s);
                }

                @Override
                public void onProgress(int i) {
                    LoggerFacade.info("onProgress" + i);
                }
            });
        }

    }

    /**
     * Initialises the shared IM kit for this user and app key, then sets up IM notifications using
     * the application context.
     */
    private void init(String userId, String appkey) {
        // 初始化SDK，传入用户id和应用的appkey
        AppContext.getInstance().initIMKit(userId, appkey);
        //打开云旺通知功能
        NotificationInitHelper.init();
        NotificationInitHelper.initNotificationSetting(getApplicationContext());
    }
}
