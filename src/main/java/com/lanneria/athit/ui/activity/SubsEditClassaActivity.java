/*
 * Shows a list of subscription groups and opens the second-level screen for the group the user
 * taps. onCreate binds the views, attaches an adapter over arrayList, shows a loading dialog and
 * starts a background fetch. The fetch thread does an HTTP GET and posts the raw response to the
 * handler. On the main thread, the handler parses the groups into arrayList, refreshes the adapter
 * and dismisses the dialog.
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
import android.widget.Toast;

import butterknife.ButterKnife;
import butterknife.InjectView;

import com.lanneria.athit.R;
import com.lanneria.athit.model.entity.Subscription;
import com.lanneria.athit.ui.adapter.SubsEditClassaAdapter;
import com.lanneria.athit.ui.widget.ColorToast;
import com.lanneria.athit.ui.widget.IconFontTextView;
import com.lanneria.athit.ui.widget.LoadingDialog;
import com.lanneria.athit.util.ApiClient;
import com.lanneria.athit.util.StatusBarHelper;

import java.util.ArrayList;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class SubsEditClassaActivity extends SwipeBackActionbarActivity {

    @InjectView(R.id.class_layout_content)
    ListView columnListView;
    @InjectView(R.id.class_layout_back)
    IconFontTextView back;
    private View view;
    private LoadingDialog loadingDialog;

    private ArrayList<Subscription> arrayList = new ArrayList<Subscription>();
    private SubsEditClassaAdapter editClassaAdapter;
    private ColorToast toast;

    private AdapterView.OnItemClickListener itemClickListener = new AdapterView.OnItemClickListener() {
        @Override
        public void onItemClick(AdapterView<?> parent, View view, int position, long id) {

            // position is used as an index into arrayList, the list handed to the adapter in
            // onCreate.
            int subscribe_id = arrayList.get(position).getId();
            String column_name = arrayList.get(position).getName();

            Intent intent = new Intent(SubsEditClassaActivity.this, SubsEditClassbActivity.class);
            Bundle bundle = new Bundle();
            // SubsEditClassbActivity.onCreate reads these extras back as its title and as the
            // group id for its request.
            bundle.putString("group_name", column_name);
            bundle.putInt("group_id", subscribe_id);
            intent.putExtras(bundle);
            startActivity(intent);
        }
    };

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.subs_edit_class_layout);


        // FLAG_TRANSLUCENT_STATUS exists only from KitKat (API 19), so the call is guarded; the
        // helper below then sets the status bar tint from status_background.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.KITKAT) {
            setTranslucentStatus(true);
        }

        StatusBarHelper helper = new StatusBarHelper(this);
        helper.setStatusBarTintEnabled(true);
        helper.setStatusBarTintDrawable(getResources().getDrawable(R.drawable.status_background));
        toast = new ColorToast(this);

        // Must run after setContentView so the ids resolve, and before columnListView and back are
        // used on the next lines.
        ButterKnife.inject(this);
        editClassaAdapter = new SubsEditClassaAdapter(arrayList, this);
        columnListView.setAdapter(editClassaAdapter);

        back.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                finish();
            }
        });

        loadingDialog = new LoadingDialog(this);
        loadingDialog.showDialog();

        // The network call runs off the main thread; FetchGroupsThread serves only as the Runnable
        // of the new Thread.
        new Thread(new FetchGroupsThread()).start();
        columnListView.setOnItemClickListener(itemClickListener);
    }

    @Override
    @TargetApi(19)
    public void setTranslucentStatus(boolean on) {

        try {
            Window win = getWindow();
            WindowManager.LayoutParams winParams = win.getAttributes();
            final int bits = WindowManager.LayoutParams.FLAG_TRANSLUCENT_STATUS;
            // OR sets and AND-NOT clears just this flag, leaving the window's other flags as they
            // were; setAttributes applies the change.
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

    private class FetchGroupsThread extends Thread {
        @Override
        public void run() {
            super.run();
            ApiClient apiClient = new ApiClient(SubsEditClassaActivity.this);
            String strUrl = "https://app.campus.example/v1/openconnected/get-subscribe-groups";
            String result = apiClient.httpGet(strUrl);
            // obtainMessage binds the message to handler, so sendToTarget delivers the response
            // string to handleMessage on the main thread.
            Message message = handler.obtainMessage();
            message.what = 1;
            message.obj = result;
            message.sendToTarget();
        }
    }

    private Handler handler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            // Only what == 1, the fetch result, is handled; other messages are ignored.
            switch (msg.what) {
                case 1:
                    try {
                        JSONObject jsonObject = new JSONObject(msg.obj.toString());
                        // getJSONArray throws JSONException when "groups" is missing or is not an
                        // array, which lands in the catch below with a danger toast.
                        if (jsonObject.getJSONArray("groups") != null) {
                            // Cleared only once a groups array is found, so a failed parse leaves
                            // the previous list showing.
                            arrayList.clear();
                            JSONArray jsonArray = jsonObject.getJSONArray("groups");
                            for (int i = 0; i < jsonArray.length(); i++) {
                                Subscription subscription = new Subscription();
                                // optInt and optString fall back to 0 and an empty string for
                                // absent keys, so an incomplete entry still becomes a row.
                                subscription.setId(jsonArray.getJSONObject(i).optInt("id"));
                                subscription.setName(jsonArray.getJSONObject(i).optString("group_name"));
                                subscription.setColumn_description(jsonArray.getJSONObject(i).optString("description"));
                                subscription.setColumn_img_url(jsonArray.getJSONObject(i).optString("background_images"));
                                arrayList.add(subscription);
                            }
                        }

                        editClassaAdapter.notifyDataSetChanged();
                        loadingDialog.cancelDialog();
                    } catch (JSONException e) {
                        e.printStackTrace();
                        loadingDialog.cancelDialog();
                        toast.showDangerToast(SubsEditClassaActivity.this, toast, "数据请求错误", Toast.LENGTH_SHORT);
                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                    break;
            }
        }
    };

}
