/*
 * Shows the user's subscribed applications in a list, reloads that list from the server each time
 * the screen resumes, and opens an item on tap. onCreate builds the adapter over the list taken
 * from UserSession and shows a loading dialog. onResume starts a background fetch, and the
 * response string reaches the handler on the main thread as a message. The handler parses the
 * JSON, keeps only supported entries, refills the list in place and closes the dialog.
 */
package com.lanneria.athit.ui.activity;

import android.annotation.TargetApi;
import android.content.Intent;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.widget.AdapterView;
import android.widget.ListView;
import android.widget.TextView;
import android.widget.Toast;

import butterknife.ButterKnife;
import butterknife.InjectView;

import com.lanneria.athit.R;
import com.lanneria.athit.model.AppPreferences;
import com.lanneria.athit.model.account.UserSession;
import com.lanneria.athit.model.entity.SubscribeItem;
import com.lanneria.athit.ui.adapter.AppSubscribeEditAdapter;
import com.lanneria.athit.ui.nativeApplication.checkMarkApp.CheckMarkLoginActivity;
import com.lanneria.athit.ui.widget.ColorToast;
import com.lanneria.athit.ui.widget.IconFontTextView;
import com.lanneria.athit.ui.widget.LoadingDialog;
import com.lanneria.athit.util.ApiClient;
import com.lanneria.athit.util.StatusBarHelper;
import com.lanneria.athit.util.logger.LoggerFacade;
import com.tencent.stat.StatService;

import java.net.URLEncoder;
import java.util.ArrayList;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class AppSubEditActivity extends SwipeBackActionbarActivity {

    /**
     * This is the object UserSession returns. The handler clears and refills this same object, so
     * anything else holding the reference sees the new contents too.
     */
    private ArrayList<SubscribeItem> arrayList = UserSession.getInstance().getSubscribeList();
    private AppSubscribeEditAdapter appEditAdapter;
    private View view;
    private AppPreferences sharedConfig;
    private ColorToast toast;

    /**
     * Shown once in onCreate. The handler cancels it after a response that parses, or that fails
     * with a JSONException.
     */
    private LoadingDialog loadingDialog;

    @InjectView(R.id.class_layout_content)
    ListView appListView;
    @InjectView(R.id.class_layout_back)
    IconFontTextView back;

    @InjectView(R.id.subs_title)
    TextView subs_title;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        sharedConfig = new AppPreferences(this);
        toast = new ColorToast(this);
        setContentView(R.layout.app_edit_layout);
        // FLAG_TRANSLUCENT_STATUS exists only from API 19, hence the version check. The
        // StatusBarHelper tint then paints the status bar area.
        if (Build.VERSION.SDK_INT >= 19) {
            setTranslucentStatus(true);
        }
        StatusBarHelper helper = new StatusBarHelper(this);
        helper.setStatusBarTintEnabled(true);
        helper.setStatusBarTintDrawable(this.getResources().getDrawable(R.drawable.status_background));
        ButterKnife.inject(this);

        appEditAdapter = new AppSubscribeEditAdapter(arrayList,this);
        appListView.setAdapter(appEditAdapter);
        appListView.setOnItemClickListener(itemClickListener);

        back.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                finish();
            }
        });
        loadingDialog = new LoadingDialog(this);
        // onCreate runs before the first onResume, so the dialog is already showing when the first
        // fetch starts.
        loadingDialog.showDialog();
    }

    @Override
    protected void onResume() {
        super.onResume();
        // Runs on every resume, so coming back from an opened application fetches the list again.
        // The network call stays off the main thread.
        new Thread(new ApplicationsFetchThread()).start();
    }
    private AdapterView.OnItemClickListener itemClickListener = new AdapterView.OnItemClickListener() {
        @Override
        public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
            // nativeApp holds the server's is_native value (see the handler), so only 1 marks a
            // native app.
            String name = appEditAdapter.getList().get(position).getName();
            int app_id = appEditAdapter.getList().get(position).getId();
            // Non-native applications are opened in a web view
            if (appEditAdapter.getList().get(position).getNativeApp()!=1){
                String url = appEditAdapter.getList().get(position).getLink();
                Intent intent = new Intent(AppSubEditActivity.this, WebAppActivity.class);
                Bundle bundle = new Bundle();
                bundle.putString("name", name);
                bundle.putString("link", url);
                intent.putExtras(bundle);
                startActivity(intent);
                // Both branches record the same custom event keyed by the application id, for
                // example Click_Application_7 for id 7.
                StatService.trackCustomEvent(AppSubEditActivity.this, "Click_Application_"+app_id , "点击了"+name+"应用");
            }else {
                // A native item starts an activity only when its name equals this literal. Any
                // other native item starts nothing on tap.
                if (name.equals("本科生成绩查询")){
                    Intent intent = new Intent(AppSubEditActivity.this, CheckMarkLoginActivity.class);
                    startActivity(intent);
                    StatService.trackCustomEvent(AppSubEditActivity.this, "Click_Application_"+app_id , "点击了"+name+"应用");
                }
            }

        }
    };

    /**
     * Created on the main thread while the activity's fields are initialised, so it is bound to
     * the main looper. That lets handleMessage touch the adapter, dialog and toast.
     */
    private Handler handler = new Handler(){
        @Override
        public void handleMessage(Message msg) {
            switch (msg.what){
                case 1:
                    try {
                        JSONObject jsonObject = new JSONObject(msg.obj.toString());
                        // An empty applications array leaves the list untouched and shows a toast.
                        // A missing applications key throws a JSONException instead.
                        if (jsonObject.getJSONArray("applications").length()>0){
                            ArrayList<SubscribeItem> fetched = new ArrayList<SubscribeItem>();
                            JSONArray jsonArray = jsonObject.getJSONArray("applications");
                            for (int i = 0; i < jsonArray.length(); i++){
                                SubscribeItem item = new SubscribeItem();
                                // Only entries whose is_support is 1 are kept. With is_support
                                // values 1, 0, 1, the list ends up with two items: the first and
                                // third, in server order.
                                if ( jsonArray.getJSONObject(i).getInt("is_support") == 1){
                                    item.setSortOrder(1);
                                    item.setId(jsonArray.getJSONObject(i).optInt("id"));
                                    item.setName(jsonArray.getJSONObject(i).optString("application_name"));
                                    item.setDescription(jsonArray.getJSONObject(i).optString("description"));
                                    item.setImageUrl(jsonArray.getJSONObject(i).optString("images"));
                                    // getInt and getString throw when is_support, is_native or
                                    // link is missing. That abandons the loop and leaves the
                                    // current list as it is.
                                    item.setNativeApp(jsonArray.getJSONObject(i).getInt("is_native"));
                                    item.setLink(jsonArray.getJSONObject(i).getString("link"));
                                    item.setSubscribeState(jsonArray.getJSONObject(i).optInt("subscribed"));
                                    fetched.add(item);
                                }

                            }
                            // Clearing waits until the loop has finished, so the list never holds
                            // a partly parsed response. If every entry is unsupported, the list
                            // ends up empty.
                            arrayList.clear();
                            arrayList.addAll(fetched);
                        }else {
                            toast.showPrimaryToast(AppSubEditActivity.this,toast,"暂时还没有应用",Toast.LENGTH_SHORT);
                        }

                        appEditAdapter.notifyDataSetChanged();
                        loadingDialog.cancelDialog();
                    }catch (JSONException e){
                        e.printStackTrace();
                        loadingDialog.cancelDialog();
                        toast.showDangerToast(AppSubEditActivity.this,toast,"数据请求错误",Toast.LENGTH_SHORT);
                        LoggerFacade.info("AppSubEditActivity:" + msg.obj.toString());
                    }catch (Exception e){
                        e.printStackTrace();
                    }
                    break;
            }
        }
    };

    @Override
    @TargetApi(19)
    public void setTranslucentStatus(boolean on) {
        try {
            Window win = getWindow();
            WindowManager.LayoutParams winParams = win.getAttributes();
            final int bits = WindowManager.LayoutParams.FLAG_TRANSLUCENT_STATUS;
            // true ORs the flag bit into the window flags, and false clears only that bit with AND
            // NOT. Every other flag keeps its value.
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

    // Loads the application list in the background and passes the response to the handler
    private class ApplicationsFetchThread extends Thread{
        @Override
        public void run() {
            ApiClient apiClient = new ApiClient(AppSubEditActivity.this);
            // Builds the query from the stored uuid and user id, the OS and app versions, and the
            // device brand and model. Only brand and model pass through URLEncoder; the other
            // values are appended as they are.
            String url = "https://api.campus.example/v1/openconnected/get-applications_2?"+"uuid="+sharedConfig.getUuid()
                    +"&user_id="+sharedConfig.getUserId()+"&platform="+"android"+"&osVersion="+
                    Build.VERSION.RELEASE+"&appVersion="+ UserSession.getInstance().getAppVersion() + "&mobileBrand="+
                    URLEncoder.encode(Build.BRAND)+"&mobileModel="+URLEncoder.encode(Build.MODEL);
            String result = apiClient.httpGet(url);
            // obtainMessage ties the message to handler, so sendToTarget delivers it on the main
            // thread. what 1 is the only case the handler processes.
            Message msg = handler.obtainMessage();
            msg.what = 1;
            msg.obj = result;
            msg.sendToTarget();
        }
    }
}
