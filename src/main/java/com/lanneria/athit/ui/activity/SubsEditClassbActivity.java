/*
 * Lists the subscriptions in one group and opens a column screen for the tapped one. onCreate
 * reads the group name and id sent by SubsEditClassaActivity, binds the views, sets the title and
 * shows a loading dialog. Each onResume starts a background GET for that group's subscriptions,
 * keyed by the stored uuid and user id. The thread posts the raw response to the handler, which on
 * the main thread parses it into arrayList, refreshes the adapter and dismisses the dialog.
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
import com.lanneria.athit.model.entity.Subscription;
import com.lanneria.athit.ui.adapter.SubsEditClassbAdapter;
import com.lanneria.athit.ui.widget.ColorToast;
import com.lanneria.athit.ui.widget.IconFontTextView;
import com.lanneria.athit.ui.widget.LoadingDialog;
import com.lanneria.athit.util.ApiClient;
import com.lanneria.athit.util.StatusBarHelper;
import com.lanneria.athit.util.logger.LoggerFacade;

import java.util.ArrayList;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class SubsEditClassbActivity extends SwipeBackActionbarActivity {

    @InjectView(R.id.class_layout_content)
    ListView columnListView;
    @InjectView(R.id.class_layout_back)
    IconFontTextView back;
    @InjectView(R.id.subs_title)
    TextView subs_title;

    private View view;
    private LoadingDialog loadingDialog;

    /**
     * List handed to the adapter; the handler is the only place that changes it.
     */
    private ArrayList<Subscription> arrayList = new ArrayList<Subscription>();
    private SubsEditClassbAdapter editClassbAdapter;
    private String column_title;
    private AppPreferences sharedConfig;
    private ColorToast toast;
    /**
     * Id of the group whose subscriptions are fetched, read from the launching intent.
     */
    private int group_id;
    private int subscribe_id;
    private int actions;


    private AdapterView.OnItemClickListener itemClickListener = new AdapterView.OnItemClickListener() {
        @Override
        public void onItemClick(AdapterView<?> parent, View view, int position, long column_id) {
            // The tapped entry is read from the adapter's own list. Its id and name go to
            // ColumnActivity as subscribe_id and subscribe_name.
            int subscribe_id = editClassbAdapter.getList().get(position).getId();
            String column_name = editClassbAdapter.getList().get(position).getName();

            Intent intent = new Intent(SubsEditClassbActivity.this, ColumnActivity.class);
            Bundle bundle = new Bundle();
            bundle.putInt("subscribe_id", subscribe_id);
            bundle.putString("subscribe_name", column_name);
            intent.putExtras(bundle);
            startActivity(intent);

        }
    };

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        sharedConfig = new AppPreferences(this);
        toast = new ColorToast(this);
        Intent intent = getIntent();
        column_title = intent.getStringExtra("group_name");
        // The default passed is the field's current value, still 0 here, so an intent without
        // group_id requests id 0.
        group_id = intent.getIntExtra("group_id", group_id);

        setContentView(R.layout.subs_edit_class_layout);

        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.KITKAT) {
            setTranslucentStatus(true);
        }


        StatusBarHelper helper = new StatusBarHelper(this);
        helper.setStatusBarTintEnabled(true);
        helper.setStatusBarTintDrawable(getResources().getDrawable(R.drawable.status_background));

        // Runs after setContentView so the three ids resolve, and before the list, back button and
        // title are configured below.
        ButterKnife.inject(this);
        editClassbAdapter = new SubsEditClassbAdapter(arrayList, this);

        columnListView.setAdapter(editClassbAdapter);
        columnListView.setOnItemClickListener(itemClickListener);
        back.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                finish();
            }
        });

        subs_title.setText(column_title);
        loadingDialog = new LoadingDialog(this);
        // Shown once here and cancelled by the handler when a response is processed.
        loadingDialog.showDialog();

    }

    @Override
    protected void onResume() {
        super.onResume();

        // Fetching in onResume rather than onCreate reloads the list on every return to the
        // foreground, for example after backing out of ColumnActivity.
        new Thread(new FetchSubscribesThread()).start();
    }

    @Override
    @TargetApi(19)
    public void setTranslucentStatus(boolean on) {

        try {
            Window win = getWindow();
            WindowManager.LayoutParams winParams = win.getAttributes();
            final int bits = WindowManager.LayoutParams.FLAG_TRANSLUCENT_STATUS;
            // OR sets and AND-NOT clears only the translucent-status bit; other window flags stay
            // unchanged.
            if (on) {
                winParams.flags |= bits;
            } else {
                winParams.flags &= ~bits;
            }
            win.setAttributes(winParams);
        } catch (Exception exception) {
            exception.printStackTrace();
        }
    }

    private class FetchSubscribesThread extends Thread {
        @Override
        public void run() {
            super.run();

            ApiClient apiClient = new ApiClient(SubsEditClassbActivity.this);
            // The query string is built from the stored uuid and user id and the current group_id.
            String strUrl = "https://app.campus.example/v1/openconnected/get-subscribes-in-group?"
                    + "uuid=" + sharedConfig.getUuid()
                    + "&user_id=" + sharedConfig.getUserId()
                    + "&id=" + group_id;
            String result = apiClient.httpGet(strUrl);
            // The message is bound to handler, so sendToTarget hands the response string to
            // handleMessage on the main thread.
            Message message = handler.obtainMessage();
            message.what = 1;
            message.obj = result;
            message.sendToTarget();
        }

    }

    private Handler handler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            switch (msg.what) {
                case 1:
                    try {
                        JSONObject jsonObject = new JSONObject(msg.obj.toString());
                        // getJSONArray throws JSONException if "subscribes" is absent. An empty
                        // array keeps arrayList as it was and shows an informational toast
                        // instead.
                        if(jsonObject.getJSONArray("subscribes").length() > 0){
                            arrayList.clear();
                            JSONArray jsonArray = jsonObject.getJSONArray("subscribes");
                            for (int i = 0; i < jsonArray.length(); i++) {
                                Subscription subscription = new Subscription();
                                subscription.setId(jsonArray.getJSONObject(i).optInt("id"));
                                subscription.setName(jsonArray.getJSONObject(i).optString("subscribe_name"));
                                subscription.setColumn_description(jsonArray.getJSONObject(i).optString("description"));
                                subscription.setColumn_img_url(jsonArray.getJSONObject(i).optString("background_images"));
                                // Subscribed state, background colour and title image are read
                                // here in addition to the fields the group list uses. optInt and
                                // optString give 0 or an empty string for missing keys.
                                subscription.setSubscribed(jsonArray.getJSONObject(i).optInt("subscribed"));
                                subscription.setBackground_color(jsonArray.getJSONObject(i).optString("background_colour"));
                                subscription.setTitle_img_url(jsonArray.getJSONObject(i).optString("title_image"));
                                arrayList.add(subscription);
                            }
                        } else{
                            toast.showPrimaryToast(SubsEditClassbActivity.this, toast, "暂时还没有栏目", Toast.LENGTH_SHORT);
                        }

                        // Runs for both the filled and the empty branch, so the dialog is
                        // dismissed either way.
                        editClassbAdapter.notifyDataSetChanged();
                        loadingDialog.cancelDialog();
                    } catch (JSONException e) {
                        e.printStackTrace();
                        loadingDialog.cancelDialog();
                        toast.showDangerToast(SubsEditClassbActivity.this, toast, "数据请求错误", Toast.LENGTH_SHORT);
                        // Logs the raw response text that failed to parse.
                        LoggerFacade.info("SubscribeEditClass_B_Activity:" + msg.obj.toString());
                    } catch (Exception e) {
                        // Other exceptions are only printed, leaving the loading dialog shown.
                        e.printStackTrace();
                    }
                    break;
            }
        }
    };

}
