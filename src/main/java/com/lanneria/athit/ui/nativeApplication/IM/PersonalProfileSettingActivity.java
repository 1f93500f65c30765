/*
 * Shows and edits the signed-in user's profile and local settings: avatar, nickname, sex, article
 * and comment privacy, the three message notification switches, and cache clearing. Starting
 * values come from the launching intent and AppPreferences, and initView wires every control.
 * Profile changes go to the server as OkHttp requests that carry the session cookie. Their
 * callbacks run off the main thread, so each one posts a numbered Message to handler, which then
 * updates views, flags and preferences on the main thread. Successful avatar and nickname changes
 * are rebroadcast through SingletonEventManager as set_new_data events.
 */
package com.lanneria.athit.ui.nativeApplication.IM;

import android.app.Dialog;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.Gravity;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.widget.CheckBox;
import android.widget.CompoundButton;
import android.widget.ImageView;
import android.widget.RadioButton;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import butterknife.ButterKnife;
import butterknife.InjectView;

import com.bumptech.glide.Glide;
import com.lanneria.athit.R;
import com.lanneria.athit.evtdroid.event.Event;
import com.lanneria.athit.evtdroid.eventmanager.EventInterface;
import com.lanneria.athit.evtdroid.eventmanager.ListenerInterface;
import com.lanneria.athit.evtdroid.eventmanager.SingletonEventManager;
import com.lanneria.athit.model.AppPreferences;
import com.lanneria.athit.model.account.UserSession;
import com.lanneria.athit.ui.activity.SwipeBackActionbarActivity;
import com.lanneria.athit.ui.widget.ColorToast;
import com.lanneria.athit.ui.widget.LoadingDialog;
import com.lanneria.athit.util.CommonUtils;
import com.lanneria.athit.util.NativeImageUploader;
import com.lanneria.athit.util.OkHttpHelper;
import com.lanneria.athit.util.logger.LoggerFacade;
import com.squareup.okhttp.Callback;
import com.squareup.okhttp.Request;
import com.squareup.okhttp.Response;

import java.io.File;
import java.io.IOException;
import java.util.HashMap;

import org.json.JSONException;
import org.json.JSONObject;

import pl.aprilapps.easyphotopicker.EasyImage;

public class PersonalProfileSettingActivity extends SwipeBackActionbarActivity {
    @InjectView(R.id.my_avatar_layout)
    RelativeLayout avatar_layout;
    @InjectView(R.id.my_avatar)
    ImageView avatar_img;
    @InjectView(R.id.my_username_layout)
    RelativeLayout username_layout;
    @InjectView(R.id.my_username)
    TextView username_txt;
    @InjectView(R.id.back)
    RelativeLayout back;
    @InjectView(R.id.title_text)
    TextView title_text;
    @InjectView(R.id.my_sex)
    TextView sex_text;
    @InjectView(R.id.my_sex_layout)
    RelativeLayout my_sex_layout;
    @InjectView(R.id.message_push_setting)
    CheckBox message_push_setting;
    @InjectView(R.id.message_vibrate_setting)
    CheckBox message_vibrate_setting;
    @InjectView(R.id.message_sound_setting)
    CheckBox message_sound_setting;
    @InjectView(R.id.personal_article_show)
    CheckBox article_show;
    @InjectView(R.id.personal_comment_show)
    CheckBox comment_show;
    @InjectView(R.id.message_push_setting_wrapper)
    RelativeLayout message_push_setting_wrapper;
    @InjectView(R.id.message_vibrate_setting_wrapper)
    RelativeLayout message_vibrate_setting_wrapper;
    @InjectView(R.id.message_sound_setting_wrapper)
    RelativeLayout message_sound_setting_wrapper;
    @InjectView(R.id.personal_comment_show_wrapper)
    RelativeLayout personal_comment_show_wrapper;
    @InjectView(R.id.personal_article_show_wrapper)
    RelativeLayout personal_article_show_wrapper;
    @InjectView(R.id.clear_cache_layout)
    RelativeLayout clear_cache_layout;
    /**
     * Listener attached under the set_newname key in onCreate and detached by that key in
     * onDestroy.
     */
    NewNameListener triggerSetNewname = new NewNameListener();
    String avatar_url;
    String nickname;
    /**
     * Sex code taken from the intent: 0 is unset, and 1 and 2 map to the two labels set in
     * initView and in handler case 4.
     */
    int sex;
    /**
     * Privacy state last confirmed by the server or loaded from preferences. The checkbox
     * listeners compare against these flags to tell a user toggle from a programmatic one. Only
     * handler case 3 changes them.
     */
    Boolean article_privacy_flag;
    Boolean comment_privacy_flag;
    LoadingDialog dialog;
    AppPreferences sharedConfig;
    String set_privacy_type;
    Dialog sexSettingDialog;
    ColorToast colorToast;
    /**
     * Set in onDestroy so that a late avatar reply in handler case 1 skips the Glide load into
     * avatar_img.
     */
    private boolean activityDestroyed;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_personal_profile_setting);
        // Must come after setContentView so the views exist, and before initView, which uses every
        // injected field.
        ButterKnife.inject(this);
        dialog = new LoadingDialog(PersonalProfileSettingActivity.this);
        colorToast = new ColorToast(PersonalProfileSettingActivity.this);
        // sharedConfig must exist before the privacy flags below are read and before initView and
        // initDialog read the notification and sex preferences.
        sharedConfig = new AppPreferences(PersonalProfileSettingActivity.this);
        avatar_url = getIntent().getStringExtra("avatar_url");
        nickname = getIntent().getStringExtra("nickname");
        // A missing extra yields 0, which initView shows as an empty sex label.
        sex = getIntent().getIntExtra("user_sex", 0);
        article_privacy_flag = sharedConfig.getBooleanOrDefault("article_privacy_flag", false);
        comment_privacy_flag = sharedConfig.getBooleanOrDefault("comment_privacy_flag", false);
        initView();
        initEventListener();
    }

    /**
     * Fills the views from the loaded state and attaches every listener. Each control's state is
     * set before its listener is attached, so loading the screen sends no requests and writes no
     * preferences.
     */
    private void initView() {
        Glide.with(PersonalProfileSettingActivity.this)
                .load(avatar_url)
                .error(R.drawable.img_load_fail)
                .centerCrop()
                .into(avatar_img);
        username_txt.setText(nickname);
        title_text.setText("用户设置");
        // Codes other than 0, 1 and 2 leave sex_text as the layout defines it.
        if (sex == 0) {
            sex_text.setText("");
        } else if (sex == 1) {
            sex_text.setText("男");
        } else if (sex == 2) {
            sex_text.setText("女");
        }

        avatar_layout.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                EasyImage.openGallery(PersonalProfileSettingActivity.this);
            }
        });
        username_layout.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                Intent changeDataIntent = new Intent(PersonalProfileSettingActivity.this, ChangeUserDataActivity.class);
                changeDataIntent.putExtra("nickname", nickname);
                startActivity(changeDataIntent);
            }
        });
        // Builds the sex dialog before the row's click listener is attached, so the null check in
        // that listener normally passes.
        initDialog();
        my_sex_layout.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                if (sexSettingDialog != null) {
                    sexSettingDialog.show();
                }
            }
        });
        back.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                onBackPressed();
            }
        });
        // The boxes start from the confirmed flags. Because this happens before the listeners are
        // attached, it triggers no set-privacy request.
        if (article_privacy_flag) {
            article_show.setChecked(true);
        } else {
            article_show.setChecked(false);
        }
        if (comment_privacy_flag) {
            comment_show.setChecked(true);
        } else {
            comment_show.setChecked(false);
        }
        article_show.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(CompoundButton compoundButton, boolean b) {
                // A request goes out only when the new state differs from the confirmed flag.
                // Example: the flag is false and the user checks the box, so b is true and
                // set-privacy is sent with type article. When handler case 3 or
                // revertPrivacyCheckbox later sets the box to match the flag, b equals the flag
                // and nothing is sent.
                if (b != article_privacy_flag) {
                    setPersonalPrivacy("article");
                }
            }
        });
        comment_show.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(CompoundButton compoundButton, boolean b) {
                if (b != comment_privacy_flag) {
                    setPersonalPrivacy("comment");
                }
            }
        });
        clear_cache_layout.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // The success toast follows the call directly; clearCache returns no result to
                // check.
                CommonUtils.clearCache(getApplicationContext());
                colorToast.showSuccessToast(PersonalProfileSettingActivity.this, colorToast, "缓存清除完成", Toast.LENGTH_SHORT);
            }
        });
        // Defaults for keys never written are push on, sound off and vibrate on.
        boolean message_push_flag = sharedConfig.getBooleanOrDefault("IM_message_notification_open", true);
        boolean message_sound_flag = sharedConfig.getBooleanOrDefault("IM_message_sound_open", false);
        boolean message_vibrate_flag = sharedConfig.getBooleanOrDefault("IM_message_vibrate_open", true);
        message_push_setting.setChecked(message_push_flag);
        message_sound_setting.setChecked(message_sound_flag);
        message_vibrate_setting.setChecked(message_vibrate_flag);
        // Each notification switch writes its preference and pushes the same value into
        // NotificationInitHelper, keeping the two in step. Push is stored as is but passed
        // inverted as the quiet flag: unchecking stores false for IM_message_notification_open and
        // calls setNeedQuiet(true).
        message_push_setting.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(CompoundButton compoundButton, boolean b) {
                if (b) {
                    // Repeats the state the box already has. CompoundButton ignores a setChecked
                    // call that does not change the state, so the listener does not fire again.
                    message_push_setting.setChecked(true);
                    sharedConfig.putBoolean("IM_message_notification_open", true);
                    NotificationInitHelper.setNeedQuiet(false);
                } else {
                    message_push_setting.setChecked(false);
                    sharedConfig.putBoolean("IM_message_notification_open", false);
                    NotificationInitHelper.setNeedQuiet(true);
                }
            }
        });
        message_sound_setting.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(CompoundButton compoundButton, boolean b) {
                // Same pattern as push but not inverted: the sound flag goes to both the
                // preference and setNeedSound unchanged.
                if (b == false) {
                    message_sound_setting.setChecked(false);
                    sharedConfig.putBoolean("IM_message_sound_open", false);
                    NotificationInitHelper.setNeedSound(false);
                } else {
                    message_sound_setting.setChecked(true);
                    sharedConfig.putBoolean("IM_message_sound_open", true);
                    NotificationInitHelper.setNeedSound(true);
                }
            }
        });
        message_vibrate_setting.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(CompoundButton compoundButton, boolean b) {
                // Same pattern again: the vibrate flag goes to both the preference and
                // setNeedVibrator unchanged.
                if (b == false) {
                    message_vibrate_setting.setChecked(false);
                    sharedConfig.putBoolean("IM_message_vibrate_open", false);
                    NotificationInitHelper.setNeedVibrator(false);
                } else {
                    message_vibrate_setting.setChecked(true);
                    sharedConfig.putBoolean("IM_message_vibrate_open", true);
                    NotificationInitHelper.setNeedVibrator(true);
                }
            }
        });
    }

    /**
     * The key must match the one detached in onDestroy.
     */
    private void initEventListener() {
        SingletonEventManager.getInstance().attach("set_newname", triggerSetNewname);
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Hands every activity result to EasyImage, which reports a picked gallery image through
        // the callbacks below. Picker errors and cancellations do nothing, and the loading dialog
        // is opened only after a successful pick, so no dialog is left open on those paths.
        EasyImage.handleActivityResult(requestCode, resultCode, data, PersonalProfileSettingActivity.this, new EasyImage.Callbacks() {
            @Override
            public void onImagePicked(File imageFile, EasyImage.ImageSource source) {
                // The dialog cannot be dismissed by the user. It closes only in handler case 1 or
                // case 2, and every outcome of this upload chain posts one of those two codes.
                dialog.setLoadingText("正在上传");
                dialog.setCancelable(false);
                dialog.showDialog();
                NativeImageUploader.init(PersonalProfileSettingActivity.this);
                NativeImageUploader.uploadAvatar(imageFile, new NativeImageUploader.UpdateAvatarCallback() {
                    @Override
                    public void updateCallback(HashMap<String, Object> result_map) {
                        // The uploader reports through a map: a Boolean under success and, on
                        // success, the hosted image address under result. That address then goes
                        // to the server in a second request.
                        boolean isSuccess = (boolean) result_map.get("success");
                        if (isSuccess) {
                            String avatar_url = (String) result_map.get("result");
                            updateAvatarToServer(avatar_url);
                        } else {
                            handler.obtainMessage(2).sendToTarget();
                        }
                    }
                });
            }

            @Override
            public void onImagePickerError(Exception e, EasyImage.ImageSource source) {
            }

            @Override
            public void onCanceled(EasyImage.ImageSource source) {
            }
        });
    }

    /**
     * Second step of the avatar change: tells the server the uploaded image's address. On a reply
     * it posts what 1 with the raw body, and on a network failure it posts what 2.
     */
    private void updateAvatarToServer(String avatar_url) {
        String new_avatar_url = "http://app.portal.example/v1/openconnected/change-avatar?new_avatar=" +
                avatar_url;
        // The cookie comes from AppPreferences here, while setPersonalPrivacy takes it from
        // UserSession.
        String cookie = sharedConfig.getCookie();
        OkHttpHelper.enqueueRequest(new Request.Builder()
                .addHeader("cookie", cookie)
                .url(new_avatar_url)
                .build(), new Callback() {
            @Override
            public void onFailure(Request request, IOException e) {
                handler.obtainMessage(2).sendToTarget();
            }

            @Override
            public void onResponse(Response response) throws IOException {
                // Reads the whole reply on the OkHttp thread, so only the text crosses to the
                // handler.
                String result = response.body().string();
                LoggerFacade.info(result);
                Message message = handler.obtainMessage();
                message.what = 1;
                message.obj = result;
                message.sendToTarget();
            }
        });
    }

    /**
     * Asks the server to toggle one privacy setting. The request names only the type, not the
     * wanted value, and handler case 3 flips the local flag when the server reports success.
     */
    private void setPersonalPrivacy(final String set_privacy_type) {
        this.set_privacy_type = set_privacy_type;
        String privacy_url = "http://app.portal.example/v1/openconnected/set-privacy?type=" + set_privacy_type;
        String cookie = UserSession.getSessionCookie();
        OkHttpHelper.enqueueRequest(new Request.Builder()
                .addHeader("cookie", cookie)
                .url(privacy_url)
                .build(), new Callback() {
            @Override
            public void onFailure(Request request, IOException e) {
                // The type travels in arg1, with 1 for comment and 0 for article, rather than in
                // the shared field. That way two quick toggles of different boxes each report
                // their own type.
                handler.obtainMessage(5, "comment".equals(set_privacy_type) ? 1 : 0, 0).sendToTarget();
            }

            @Override
            public void onResponse(Response response) throws IOException {
                String result = response.body().string();
                Message message = handler.obtainMessage();
                message.what = 3;
                // Same arg1 encoding as the failure path, which handler case 3 decodes back into a
                // type string.
                message.arg1 = "comment".equals(set_privacy_type) ? 1 : 0;
                message.obj = result;
                message.sendToTarget();
            }
        });
    }

    /**
     * Puts a checkbox back to its confirmed flag. The change event this fires carries a value
     * equal to the flag, so the listener sends nothing. Types other than comment and article are
     * ignored.
     */
    private void revertPrivacyCheckbox(String privacy_type) {
        if (privacy_type.equals("comment")) {
            comment_show.setChecked(comment_privacy_flag);
        } else if (privacy_type.equals("article")) {
            article_show.setChecked(article_privacy_flag);
        }
    }

    private void initDialog() {
        // Builds the sex picker once and keeps it in sexSettingDialog. Its radios start from the
        // user_sex preference, not from the intent's code: a stored 1 or 2 checks the matching
        // radio, and any other value leaves both unchecked.
        sexSettingDialog = new Dialog(this, R.style.SettingDialog);
        Window window = sexSettingDialog.getWindow();
        window.setContentView(R.layout.dialog_personal_sex_setting);
        window.setLayout(WindowManager.LayoutParams.WRAP_CONTENT, WindowManager.LayoutParams.WRAP_CONTENT);
        window.setGravity(Gravity.CENTER);
        RelativeLayout man = (RelativeLayout) window.findViewById(R.id.sex_setting_man);
        RelativeLayout woman = (RelativeLayout) window.findViewById(R.id.sex_setting_woman);
        final RadioButton manRadio = (RadioButton) window.findViewById(R.id.sex_setting_man_radio);
        final RadioButton womanRadio = (RadioButton) window.findViewById(R.id.sex_setting_woman_btn);
        if (sharedConfig.getInt("user_sex") == 1) {
            manRadio.setChecked(true);
            womanRadio.setChecked(false);
        } else if (sharedConfig.getInt("user_sex") == 2) {
            manRadio.setChecked(false);
            womanRadio.setChecked(true);
        } else {
            manRadio.setChecked(false);
            womanRadio.setChecked(false);
        }
        man.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // Clicking the option that is already selected does nothing. Otherwise the radios
                // switch immediately and the request goes out; handler case 4 or case 6 settles
                // the result.
                if (!manRadio.isChecked()) {
                    manRadio.setChecked(true);
                    womanRadio.setChecked(false);
                    updateSexSetting(1);
                }
            }
        });
        woman.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                if (!womanRadio.isChecked()) {
                    manRadio.setChecked(false);
                    womanRadio.setChecked(true);
                    updateSexSetting(2);
                }
            }
        });
    }

    private void updateSexSetting(int sex) {
        // Sends the chosen code, 1 or 2. A reply posts what 4 with the body, and a network failure
        // posts what 6.
        String url = "http://app.portal.example/v1/openconnected/change-sex?new_sex=" + sex;
        String cookie = sharedConfig.getCookie();
        OkHttpHelper.enqueueRequest(new Request.Builder()
                .url(url)
                .addHeader("cookie", cookie)
                .build(), new Callback() {
            @Override
            public void onFailure(Request request, IOException e) {
                handler.obtainMessage(6).sendToTarget();
            }

            @Override
            public void onResponse(Response response) throws IOException {
                String result = response.body().string();
                Message message = handler.obtainMessage();
                message.what = 4;
                message.obj = result;
                message.sendToTarget();
            }
        });
    }

    // Server replies: 1 avatar change, 2 avatar upload failure, 3 privacy setting, 4 sex setting,
    // 5 privacy request failure, 6 sex request failure
    private Handler handler = new Handler() {
        // The no-argument Handler is bound to the Looper of the thread that built the activity,
        // the main thread. That is why the network callbacks post here rather than touching views
        // themselves.
        @Override
        public void handleMessage(Message msg) {
            super.handleMessage(msg);
            switch (msg.what) {
                case 1:
                    try {
                        JSONObject result_json = new JSONObject(msg.obj.toString());
                        // optInt yields 0 when success is absent, so a missing flag counts as
                        // failure. The server's message is then shown, or an empty string if it
                        // has none.
                        if (result_json.optInt("success") == 1) {
                            String avatar_url = result_json.getString("new_avatar");
                            // Glide is not asked to load into a destroyed activity. The dialog is
                            // still closed, and the preference is still saved.
                            if (!activityDestroyed) {
                                Glide.with(PersonalProfileSettingActivity.this)
                                        .load(avatar_url)
                                        .error(R.drawable.img_load_fail)
                                        .centerCrop()
                                        .into(avatar_img);
                            }
                            dialog.cancelDialog();
                            // Stores the new address and broadcasts it as set_new_data under
                            // new_avatar_url for any listener of that event.
                            sharedConfig.putString("login_avatar_url", avatar_url);
                            HashMap<String, Object> hashMap = new HashMap<>();
                            hashMap.put("new_avatar_url", avatar_url);
                            SingletonEventManager.getInstance().trigger(
                                    new Event("set_new_data", hashMap)
                            );
                        } else {
                            dialog.cancelDialog();
                            colorToast.showDangerToast(PersonalProfileSettingActivity.this, colorToast,
                                    result_json.optString("message"), Toast.LENGTH_SHORT);
                        }
                    } catch (JSONException e) {
                        e.printStackTrace();
                        dialog.cancelDialog();
                        colorToast.showDangerToast(PersonalProfileSettingActivity.this, colorToast, "解析失败", Toast.LENGTH_SHORT);
                    }
                    break;
                case 2:
                    colorToast.showWarningToast(PersonalProfileSettingActivity.this,
                            colorToast, "头像上传失败", Toast.LENGTH_SHORT);
                    dialog.cancelDialog();
                    break;
                case 3:
                    try {
                        JSONObject object = new JSONObject(msg.obj.toString());
                        // Decodes the type from arg1 as it was set in setPersonalPrivacy.
                        String set_privacy_type = msg.arg1 == 1 ? "comment" : "article";
                        if (object.optInt("success") == 1) {
                            // On success the confirmed flag flips, is saved, and the box is set to
                            // match. Example: comment flag true and the server reports success, so
                            // the box and the flag become false and false is stored under
                            // comment_privacy_flag.
                            if (set_privacy_type.equals("comment")) {
                                if (comment_privacy_flag) {
                                    comment_show.setChecked(false);
                                    comment_privacy_flag = false;
                                    sharedConfig.putBoolean("comment_privacy_flag", false);
                                } else {
                                    comment_show.setChecked(true);
                                    comment_privacy_flag = true;
                                    sharedConfig.putBoolean("comment_privacy_flag", true);
                                }
                            } else if (set_privacy_type.equals("article")) {
                                if (article_privacy_flag) {
                                    article_show.setChecked(false);
                                    article_privacy_flag = false;
                                    sharedConfig.putBoolean("article_privacy_flag", false);
                                } else {
                                    article_show.setChecked(true);
                                    article_privacy_flag = true;
                                    sharedConfig.putBoolean("article_privacy_flag", true);
                                }
                            }
                        } else {
                            // On refusal the server's message is shown and the box returns to the
                            // unchanged confirmed flag.
                            colorToast.showDangerToast(PersonalProfileSettingActivity.this, colorToast,
                                    object.optString("message"), Toast.LENGTH_SHORT);
                            revertPrivacyCheckbox(set_privacy_type);
                        }
                    } catch (JSONException e) {
                        e.printStackTrace();
                        // When the body cannot be parsed, only the warning is shown; neither the
                        // box nor the flag is touched.
                        colorToast.showWarningToast(PersonalProfileSettingActivity.this, colorToast, "请检查网络", Toast.LENGTH_SHORT);
                    }
                    break;
                case 4:
                    try {
                        JSONObject result = new JSONObject(msg.obj.toString());
                        // getInt throws when success or new_sex is missing. That lands in the
                        // catch below, which only prints the trace.
                        if (result.getInt("success") == 1) {
                            int new_sex = result.getInt("new_sex");
                            // The code echoed by the server, not the clicked one, is stored and
                            // shown. The dialog closes only on this success path.
                            sharedConfig.putInt("user_sex", new_sex);
                            if (new_sex == 0) {
                                sex_text.setText("");
                            } else if (new_sex == 1) {
                                sex_text.setText("男");
                            } else if (new_sex == 2) {
                                sex_text.setText("女");
                            }
                            if (sexSettingDialog.isShowing()) {
                                sexSettingDialog.cancel();
                            }
                        } else {
                            // On refusal the dialog stays open with the radios still on the
                            // clicked option.
                            colorToast.showWarningToast(PersonalProfileSettingActivity.this,
                                    colorToast, result.getString("message"), Toast.LENGTH_SHORT);
                        }
                    } catch (JSONException e) {
                        e.printStackTrace();
                    }
                    break;
                case 5:
                    // Network failure on a privacy request: the box returns to its confirmed flag,
                    // decoded from arg1 as in case 3.
                    revertPrivacyCheckbox(msg.arg1 == 1 ? "comment" : "article");
                    colorToast.showWarningToast(PersonalProfileSettingActivity.this, colorToast, "请检查网络", Toast.LENGTH_SHORT);
                    break;
                case 6: {
                    // Undoes the optimistic radio switch made in the dialog's click handlers by
                    // resetting both radios from the saved preference. Example: with saved_sex 0,
                    // both radios end up unchecked.
                    Window sexWindow = sexSettingDialog.getWindow();
                    RadioButton manRadio = (RadioButton) sexWindow.findViewById(R.id.sex_setting_man_radio);
                    RadioButton womanRadio = (RadioButton) sexWindow.findViewById(R.id.sex_setting_woman_btn);
                    int saved_sex = sharedConfig.getInt("user_sex");
                    manRadio.setChecked(saved_sex == 1);
                    womanRadio.setChecked(saved_sex == 2);
                    colorToast.showWarningToast(PersonalProfileSettingActivity.this, colorToast, "请检查网络", Toast.LENGTH_SHORT);
                    break;
                }
            }
        }
    };

    /**
     * Marks the activity destroyed so case 1 skips its image load, and detaches set_newname so
     * later name events no longer reach this instance.
     */
    @Override
    protected void onDestroy() {
        super.onDestroy();
        activityDestroyed = true;
        SingletonEventManager.getInstance().detach("set_newname");
    }

    /**
     * Applies a nickname change from a set_newname event. A non-null name updates the label and
     * the nickname field, which the next ChangeUserDataActivity launch receives. The name is then
     * rebroadcast as set_new_data under new_name, even when it is null.
     */
    private class NewNameListener implements ListenerInterface {
        @Override
        public void onEvent(EventInterface evt) {
            String new_name = (String) evt.getParam("new_name");
            if (new_name != null) {
                username_txt.setText(new_name);
                nickname = new_name;
            }
            HashMap<String, Object> map = new HashMap<>();
            map.put("new_name", new_name);
            SingletonEventManager.getInstance().trigger(
                    new Event("set_new_data", map));
        }
    }
}
