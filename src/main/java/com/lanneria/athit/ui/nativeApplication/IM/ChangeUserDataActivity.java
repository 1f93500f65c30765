/*
 * Lets the user edit their nickname, sends it to the server, then applies the result locally.
 * onCreate binds the views and reads the current nickname from the launching intent. The save
 * button passes non-empty text to updateUsername, which sends a GET request with the stored cookie
 * and forwards the raw response body to handler as message 1. The handler parses it: on success it
 * stores the new name in preferences, broadcasts a set_newname event and closes the screen;
 * otherwise it shows the server's message.
 */
package com.lanneria.athit.ui.nativeApplication.IM;

import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import butterknife.ButterKnife;
import butterknife.InjectView;

import com.lanneria.athit.R;
import com.lanneria.athit.evtdroid.event.Event;
import com.lanneria.athit.evtdroid.eventmanager.SingletonEventManager;
import com.lanneria.athit.model.AppPreferences;
import com.lanneria.athit.ui.activity.SwipeBackActionbarActivity;
import com.lanneria.athit.ui.widget.ColorToast;
import com.lanneria.athit.util.OkHttpHelper;
import com.lanneria.athit.util.logger.LoggerFacade;
import com.squareup.okhttp.Callback;
import com.squareup.okhttp.Request;
import com.squareup.okhttp.Response;

import java.io.IOException;
import java.net.URLEncoder;
import java.util.HashMap;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * 【数据】修改个人信息Activity
 */
public class ChangeUserDataActivity extends SwipeBackActionbarActivity {

    AppPreferences sharedConfig;
    @InjectView(R.id.username_edit)
    EditText username_edit;
    @InjectView(R.id.back)
    RelativeLayout back;
    @InjectView(R.id.save_btn)
    Button save_btn;
    @InjectView(R.id.title_text)
    TextView title_text;

    ColorToast toast;

    /**
     * Nickname from the launching intent's nickname extra, used to prefill the edit field.
     */
    String username;

    /**
     * Created with the no-argument constructor, so it delivers messages on the looper of the
     * thread that builds the activity; the network callback posts here rather than touching views
     * itself.
     */
    private Handler handler = new Handler(){
        @Override
        public void handleMessage(Message msg) {
            super.handleMessage(msg);
            switch (msg.what){
//                更新用户名
                case 1:
                    try {
                        JSONObject jsonObject = new JSONObject(msg.obj.toString());
                        // success is compared as a string, so only the text 1 takes the success
                        // path; anything else shows the server's message as a warning toast.
                        if(jsonObject.getString("success").equals("1")){
                            String new_name = jsonObject.getString("new_name");
                            // The name echoed back by the server, not the typed text, is what gets
                            // stored under user_nickname and sent in the event map.
                            sharedConfig.putString("user_nickname", new_name);
                            HashMap<String, Object> map = new HashMap<String, Object>();
                            map.put("new_name", new_name);
                            SingletonEventManager.getInstance().trigger(new Event("set_newname",map));
                            ChangeUserDataActivity.this.finish();
                        }else {
                            toast.showWarningToast(ChangeUserDataActivity.this, toast, jsonObject.getString("message"),Toast.LENGTH_SHORT);
                        }
                    } catch (JSONException e) {
                        e.printStackTrace();
                    }
                    break;
            }
        }
    };


    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        toast = new ColorToast(this);
        setContentView(R.layout.activity_change_user);
        // Must follow setContentView, because injection looks the views up in the content view
        // just set.
        ButterKnife.inject(this);
        sharedConfig = new AppPreferences(this);

        username = getIntent().getStringExtra("nickname");

        back.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                onBackPressed();
            }
        });

        title_text.setText("设置昵称");
        username_edit.setOnFocusChangeListener(new View.OnFocusChangeListener() {
            @Override
            public void onFocusChange(View v, boolean hasFocus) {
                // Each time the field gains focus its text is reset to the original nickname with
                // the cursor at the end, so edits made before it lost focus are replaced.
                if(hasFocus == true){
                    username_edit.setText(username);
                    username_edit.setSelection(username.length());
                }
            }
        });

        save_btn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if(!username_edit.getText().toString().equals("")){
                    String user_nickname = username_edit.getText().toString();
                    if(user_nickname!=null){
                        updateUsername(user_nickname);
                    }
                }
            }
        });
    }

    /**
     *  更新用户呢称
     * @param username
     */
    private void updateUsername(String username) {
        // URL-encoded so spaces and non-ASCII characters survive as the new_name query parameter;
        // for example a space becomes +.
        String username_cn = URLEncoder.encode(username);
        String url =  "https://api.service.example/v1/openconnected/change-name?"+"new_name="+username_cn;
        String cookie = sharedConfig.getCookie();
        // The stored cookie is the request's only header. onFailure posts nothing to handler, so
        // only completed HTTP exchanges reach the parsing step.
        OkHttpHelper.enqueueRequest(new Request.Builder().url(url).addHeader("cookie",cookie).build(), new Callback() {
            @Override
            public void onFailure(Request request, IOException throwable) {
            }

            @Override
            public void onResponse(Response response) throws IOException {
                String resString = response.body().string();
                LoggerFacade.info(resString);
                Message msg = handler.obtainMessage();
                msg.what = 1;
                msg.obj = resString;
                msg.sendToTarget();
            }
        });
    }
}
