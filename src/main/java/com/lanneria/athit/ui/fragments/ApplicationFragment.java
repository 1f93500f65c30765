/*
 * Shows the user's subscribed applications in a grid and opens the tapped one, either as a web
 * page in WebAppActivity or, for one native app, its own login screen. The list lives in
 * UserSession, and onResume fills it from the session first, then from the CacheStore entry named
 * "application", then from the network. Network fetches run on worker threads. One of them posts
 * its raw response to the handler, which rebuilds the list, rewrites the cache and refreshes the
 * grid. An app_subscribe_trigger_refresh event starts a new fetch, and a tips panel that leads to
 * AppSubEditActivity replaces the grid when the list is empty.
 */
package com.lanneria.athit.ui.fragments;

import android.content.Intent;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.support.annotation.Nullable;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.GridView;
import android.widget.RelativeLayout;
import android.widget.Toast;

import com.lanneria.athit.R;
import com.lanneria.athit.evtdroid.eventmanager.EventInterface;
import com.lanneria.athit.evtdroid.eventmanager.ListenerInterface;
import com.lanneria.athit.evtdroid.eventmanager.SingletonEventManager;
import com.lanneria.athit.model.CacheStore;
import com.lanneria.athit.model.AppPreferences;
import com.lanneria.athit.model.account.UserSession;
import com.lanneria.athit.model.entity.SubscribeItem;
import com.lanneria.athit.ui.activity.AppSubEditActivity;
import com.lanneria.athit.ui.activity.WebAppActivity;
import com.lanneria.athit.ui.adapter.AppFragmentGridViewAdapter;
import com.lanneria.athit.ui.nativeApplication.checkMarkApp.CheckMarkLoginActivity;
import com.lanneria.athit.ui.widget.ColorToast;
import com.lanneria.athit.util.ApiClient;
import com.tencent.stat.StatService;

import java.io.UnsupportedEncodingException;
import java.net.URLEncoder;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * 应用Tab界面
 */
public class ApplicationFragment extends BaseFragment {

    /**
     * Holds the app list that the adapter, the cache loader and the handler all read and rebuild
     * through getAppList().
     */
    UserSession session = UserSession.getInstance();
    private View applicationLayout;
    private GridView gridView;
    private ColorToast toast;
    private AppFragmentGridViewAdapter gridViewAdapter;
    /**
     * These three fields are overwritten on every tap and only carry the tapped item's values into
     * the intent and the statistics event.
     */
    private String app_link;
    private String app_name;
    private int app_id;
    private RelativeLayout tips_layout;
    /**
     * Created once in onCreate so that the same instance attached in onResume can be detached in
     * onDestroy.
     */
    private RefreshListener refreshApplicationData;
    private AppPreferences sharedConfig;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        sharedConfig = new AppPreferences(getActivity());
        toast = new ColorToast(getActivity());
        // The adapter is built once around the session's list. Later code changes that list
        // through session.getAppList() and calls notifyDataSetChanged instead of replacing the
        // adapter.
        gridViewAdapter = new AppFragmentGridViewAdapter(getActivity(), session.getAppList());
        refreshApplicationData = new RefreshListener();
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        // Stops refresh events from starting fetches once the fragment is destroyed.
        SingletonEventManager.getInstance().detach(refreshApplicationData);
    }

    @Nullable
    @Override
    public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {

        applicationLayout = inflater.inflate(R.layout.application_layout, container, false);
        gridView = (GridView) applicationLayout.findViewById(R.id.app_gridview);
        gridView.setAdapter(gridViewAdapter);
        gridView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> adapterView, View view, int i, long l) {
                // The link is the page WebAppActivity opens.
                app_link = ((SubscribeItem) gridViewAdapter.getList().get(i)).getLink();
                app_name = ((SubscribeItem) gridViewAdapter.getList().get(i)).getName();
                app_id = ((SubscribeItem) gridViewAdapter.getList().get(i)).getId();
                // nativeApp holds the server's is_native flag, so 1 means a
                // native screen. Only the one app whose name matches below opens anything; other
                // native apps do nothing on tap.
                if (((SubscribeItem) gridViewAdapter.getList().get(i)).getNativeApp() == 1) {
                    if (app_name.equals("\u672c\u79d1\u751f\u6210\u7ee9\u67e5\u8be2")) {
                        startActivity(new Intent(getActivity(), CheckMarkLoginActivity.class));
                        // The event id is built from the item id, so an item with id 7 is reported
                        // as Click_Application_7.
                        StatService.trackCustomEvent(getActivity(), "Click_Application_" + app_id, "\u70b9\u51fb\u4e86" + app_name + "\u5e94\u7528");
                    }
                } else {
                    Intent intent = new Intent(getActivity(), WebAppActivity.class);
                    Bundle bundle = new Bundle();
                    // WebAppActivity receives the page and title under the keys "link" and "name".
                    bundle.putString("link", app_link);
                    bundle.putString("name", app_name);
                    intent.putExtras(bundle);
                    startActivity(intent);
                    StatService.trackCustomEvent(getActivity(), "Click_Application_" + app_id, "\u70b9\u51fb\u4e86" + app_name + "\u5e94\u7528");
                }
            }
        });

        tips_layout = (RelativeLayout) applicationLayout.findViewById(R.id.tips_layout);
        // This panel is visible only when there is no list to show, and tapping it opens the
        // subscription editor.
        tips_layout.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Intent intent = new Intent(getActivity(), AppSubEditActivity.class);
                startActivity(intent);
            }
        });

        return applicationLayout;
    }

    @Override
    public void onStart() {
        super.onStart();
    }

    @Override
    public boolean hasCompleteView() {
        // Becomes true once onCreateView has inflated the layout, which is also when gridView and
        // tips_layout are assigned for onResume to use.
        return applicationLayout != null;
    }

    @Override
    public void onResume() {
        super.onResume();
        // Source order: a non-empty session list is shown as is; otherwise the cached response is
        // used, and the network is called only when the cache is missing, empty or unparseable.
        if (session.getAppList() == null || session.getAppList().size() == 0) {
            if (CacheStore.get(getActivity()).getAsJSONObject("application") != null) {
                JSONObject jsonObject = CacheStore.get(getActivity()).getAsJSONObject("application");
                try {
                    // A cached response with an empty applications array is treated like no cache:
                    // the tips panel is shown and a network load starts.
                    if (0 < jsonObject.getJSONArray("applications").length()) {
                        gridView.setVisibility(View.VISIBLE);
                        tips_layout.setVisibility(View.GONE);
                        session.getAppList().clear();
                        JSONArray jsonArray = jsonObject.getJSONArray("applications");
                        for (int j = 0; j < jsonArray.length(); j++) {
                            // Entries not marked supported are skipped. For example, is_support
                            // values 1, 0, 1 yield two grid items.
                            if (jsonArray.getJSONObject(j).getInt("is_support") != 1) {
                                continue;
                            }
                            SubscribeItem listItem = new SubscribeItem();
                            listItem.setImageUrl(jsonArray.getJSONObject(j).getString("images"));
                            listItem.setId(jsonArray.getJSONObject(j).getInt("id"));
                            listItem.setLink(jsonArray.getJSONObject(j).getString("link"));
                            listItem.setName(jsonArray.getJSONObject(j).getString("application_name"));
                            // The cache path applies the same is_support == 1 filter as the
                            // network response handler.
                            listItem.setNativeApp(jsonArray.getJSONObject(j).getInt("is_native"));
                            listItem.setSortOrder(1);
                            session.getAppList().add(listItem);
                        }
                        session.setAppList(session.getAppList());
                        // After the cached list is shown, this request only rewrites the cache and
                        // leaves the grid alone, so the newer data appears only the next time the
                        // list is rebuilt.
                        new Thread(new SaveApplicationsThread()).start();
                    } else {
                        gridView.setVisibility(View.GONE);
                        tips_layout.setVisibility(View.VISIBLE);
                        new Thread(new LoadApplicationsThread()).start();
                    }
                } catch (JSONException e) {
                    e.printStackTrace();
                    // A cached entry without a readable applications array falls back to a network
                    // load.
                    new Thread(new LoadApplicationsThread()).start();
                } catch (Exception e) {
                    e.printStackTrace();
                }
            } else {
                gridView.setVisibility(View.GONE);
                tips_layout.setVisibility(View.VISIBLE);
                new Thread(new LoadApplicationsThread()).start();
            }
        } else {
            gridView.setVisibility(View.VISIBLE);
            tips_layout.setVisibility(View.GONE);
            gridViewAdapter.notifyDataSetChanged();
        }
        gridViewAdapter.notifyDataSetChanged();
        // The listener is attached on each resume and detached only in onDestroy.
        SingletonEventManager.getInstance().attach("app_subscribe_trigger_refresh", refreshApplicationData);
    }

    /**
     * Used as the Runnable of a new Thread, so run executes off the main thread.
     */
    private class SaveApplicationsThread extends Thread {
        @Override
        public void run() {
            super.run();
            ApiClient client = new ApiClient(getActivity());
            // The brand is encoded with the one-argument URLEncoder.encode, which uses the
            // platform default charset.
            String api_url = "https://app.campus.example/v1/openconnected/user-applications_2" + "?uuid=" + sharedConfig.getUuid() + "&user_id=" + sharedConfig.getUserId() + "&platform=android&osVersion=" + android.os.Build.VERSION.RELEASE + "&appVersion=" + UserSession.getInstance().getAppVersion() + "&mobileBrand=" + URLEncoder.encode(android.os.Build.BRAND);
            String result = null;
            try {
                // The two-argument encode declares UnsupportedEncodingException, which is why this
                // step and the request sit inside the try.
                api_url = api_url + "&mobileModel=" + URLEncoder.encode(android.os.Build.MODEL, "UTF-8");
                result = client.httpGet(api_url);
            } catch (UnsupportedEncodingException e) {
                e.printStackTrace();
            }
            try {
                JSONObject jsonObject = new JSONObject(result);
                // org.json getString throws when the key is absent, so only a response that has an
                // applications key reaches the cache.
                if (jsonObject.getString("applications") != null) {
                    CacheStore.get(getActivity()).put("application", jsonObject, 259200);
                }
            } catch (JSONException e) {
                e.printStackTrace();
            }
        }
    }

    private class LoadApplicationsThread extends Thread {
        @Override
        public void run() {
            super.run();
            ApiClient client = new ApiClient(getActivity());
            String api_url = "https://app.campus.example/v1/openconnected/user-applications_2" + "?uuid=" + sharedConfig.getUuid() + "&user_id=" + sharedConfig.getUserId() + "&platform=android&osVersion=" + android.os.Build.VERSION.RELEASE + "&appVersion=" + UserSession.getInstance().getAppVersion() + "&mobileBrand=" + URLEncoder.encode(android.os.Build.BRAND);
            try {
                api_url = api_url + "&mobileModel=" + URLEncoder.encode(android.os.Build.MODEL, "UTF-8");
                String result = client.httpGet(api_url);
                // what = 1 is the only case the handler acts on, and the raw response string
                // travels in obj.
                Message message = handler.obtainMessage();
                message.what = 1;
                message.obj = result;
                message.sendToTarget();
            } catch (UnsupportedEncodingException e) {
                e.printStackTrace();
            }
        }
    }

    /**
     * A Handler built with no Looper argument binds to the Looper of the thread that creates the
     * fragment. View changes therefore happen here and not on the worker threads.
     */
    private Handler handler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            switch (msg.what) {
                case 1:
                    try {
                        JSONObject jsonObject = new JSONObject(msg.obj.toString());
                        if (jsonObject.getString("applications") != null) {
                            // The list is cleared before parsing. An empty array shows the tips
                            // panel but neither rewrites the cache nor refreshes the adapter.
                            session.getAppList().clear();
                            JSONArray jsonArray = jsonObject.getJSONArray("applications");
                            if (jsonArray.length() == 0) {
                                gridView.setVisibility(View.GONE);
                                tips_layout.setVisibility(View.VISIBLE);
                            } else {
                                gridView.setVisibility(View.VISIBLE);
                                tips_layout.setVisibility(View.GONE);
                                for (int j = 0; j < jsonArray.length(); j++) {
                                    SubscribeItem listItem = new SubscribeItem();
                                    // If every entry has is_support other than 1, the grid is made
                                    // visible but stays empty.
                                    if (jsonArray.getJSONObject(j).getInt("is_support") == 1) {
                                        listItem.setSortOrder(1);
                                        listItem.setImageUrl(jsonArray.getJSONObject(j).getString("images"));
                                        listItem.setId(jsonArray.getJSONObject(j).getInt("id"));
                                        listItem.setLink(jsonArray.getJSONObject(j).getString("link"));
                                        listItem.setName(jsonArray.getJSONObject(j).getString("application_name"));
                                        listItem.setNativeApp(jsonArray.getJSONObject(j).getInt("is_native"));
                                        session.getAppList().add(listItem);
                                    }
                                }
                                session.setAppList(session.getAppList());
                                // The whole response object is cached, with the same lifetime
                                // value that the save thread uses, so onResume can rebuild the
                                // list from it later.
                                CacheStore.get(getActivity()).put("application", jsonObject, 259200);
                                gridViewAdapter.notifyDataSetChanged();
                            }
                        }
                    } catch (JSONException e) {
                        e.printStackTrace();
                        // Any JSON failure, including an unparseable body or a missing
                        // applications key, shows the danger toast. Other exceptions are only
                        // printed.
                        toast.showDangerToast(getActivity(), toast, "数据请求错误", Toast.LENGTH_SHORT);
                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                    break;
            }
        }
    };

    private class RefreshListener implements ListenerInterface {
        @Override
        public void onEvent(EventInterface ei) {
            // Each event starts a separate fetch, and its result reaches the grid through the
            // handler.
            new Thread(new LoadApplicationsThread()).start();
        }
    }
}
