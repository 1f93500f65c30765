/*
 * Shows a forced re-login prompt when started with the yw_logout extra set to true; without it
 * only the layout appears. Relogin restarts the app at WelcomeActivity in a fresh task. Cancel
 * calls the logout endpoint on a background thread and passes the response to handler. When the
 * server reports success, the handler clears the stored login data, then restarts the app the same
 * way.
 */
package com.lanneria.athit.ui.nativeApplication.IM;

import android.app.AlertDialog;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.support.v7.app.AppCompatActivity;
import android.view.View;
import android.view.Window;
import android.widget.TextView;

import com.lanneria.athit.R;
import com.lanneria.athit.model.AppPreferences;
import com.lanneria.athit.ui.welcome.WelcomeActivity;
import com.lanneria.athit.ui.widget.LoadingDialog;
import com.lanneria.athit.util.ApiClient;

import org.json.JSONException;
import org.json.JSONObject;

public class ReloginActivity extends AppCompatActivity {
    AppPreferences sharedConfig;
    AlertDialog dialog;
    LoadingDialog loadingDialog;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_relogin);
        sharedConfig = new AppPreferences(this);
        loadingDialog = new LoadingDialog(this);
        Intent intent = getIntent();
        // A missing extra defaults to false, so no dialog appears.
        Boolean needLogout = intent.getBooleanExtra("yw_logout",false);
        if (needLogout){
            showReloginDialog();
        }
    }

    private void showReloginDialog() {
        dialog = new AlertDialog.Builder(ReloginActivity.this).create();
        dialog.show();
        // Back presses cannot close the dialog, leaving only its two buttons as exits.
        dialog.setCancelable(false);
        Window window = dialog.getWindow();
        window.setContentView(R.layout.dialog_relogin);
        TextView cancel_btn = (TextView) window.findViewById(R.id.cancel_btn);
        TextView relogin_btn = (TextView) window.findViewById(R.id.relogin_btn);

        cancel_btn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // httpGet returns its result synchronously, so it runs on a new thread because
                // network I/O is not allowed on the main thread. The loading dialog is cancelled
                // by the handler after a successful logout.
                new Thread(new LogoutThread()).start();
                loadingDialog.showDialog();
                dialog.cancel();
            }
        });

        relogin_btn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                recreateAppliaction();
            }
        });
    }

    private class LogoutThread extends Thread {

        @Override
        public void run() {
            super.run();
            ApiClient client = new ApiClient(ReloginActivity.this);
            String result = client.httpGet("http://app.example/v1/openconnected/logout");

            Message message = handler.obtainMessage();
            message.what = 1;
            message.obj = result;
            message.sendToTarget();
        }
    }

    private Handler handler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            super.handleMessage(msg);
            switch (msg.what) {
                // Carries the raw response text from LogoutThread.
                case 1:
                    try {
                        JSONObject jsonObject = new JSONObject(msg.obj.toString());
                        String success = jsonObject.getString("success");
                        // 清空所有登陆信息
                        if (success.equals("1")) {
                            sharedConfig.setUserId("");
                            sharedConfig.putString("login_avatar_url", "");
                            sharedConfig.putBoolean("is_login", false);
                            sharedConfig.putBoolean("is_certificated", false);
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
                            sharedConfig.putString("user_level_name", "");
                            sharedConfig.putInt("user_level_code", 1);
                            sharedConfig.putString("cookie", "");
                            loadingDialog.cancelDialog();
                        }
                    } catch (JSONException e) {
                        e.printStackTrace();
                    } catch (Exception e) {
                        e.printStackTrace();
                    } finally {
                        // The finally block restarts the app whether the server accepted the
                        // logout, refused it or sent an unparsable body, so each response ends by
                        // leaving this screen.
                        recreateAppliaction();
                    }
                    break;
            }
        }
    };

    private void recreateAppliaction(){
        Intent intent = new Intent();
        intent.setClass(ReloginActivity.this,WelcomeActivity.class);
        // NEW_TASK with CLEAR_TASK clears the existing task so WelcomeActivity starts alone, and
        // finish closes this activity.
        intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TASK);
        startActivity(intent);
        finish();
    }
}
