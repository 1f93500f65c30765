/*
 * Shows a grid of recommended users fetched from the server and opens a profile screen when one is
 * tapped. getRecommendUser sends a cookie-authenticated OkHttp request, and its background
 * callback forwards the body or a failure as a Message to handler. The handler parses the JSON,
 * refills the shared list in place and tells the adapter to redraw. The fetch runs once when the
 * view is first built and again on each swipe-to-refresh.
 */
package com.lanneria.athit.ui.nativeApplication.IM;

import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.support.v4.app.Fragment;
import android.support.v4.widget.SwipeRefreshLayout;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.GridView;
import android.widget.Toast;

import butterknife.ButterKnife;
import butterknife.InjectView;

import com.lanneria.athit.R;
import com.lanneria.athit.model.AppPreferences;
import com.lanneria.athit.model.account.UserSession;
import com.lanneria.athit.model.entity.ShareInfo;
import com.lanneria.athit.ui.widget.ColorToast;
import com.lanneria.athit.ui.widget.LoadingDialog;
import com.lanneria.athit.util.OkHttpHelper;
import com.squareup.okhttp.Callback;
import com.squareup.okhttp.Request;
import com.squareup.okhttp.Response;

import java.io.IOException;
import java.util.ArrayList;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class FriendsRecommendFragment extends Fragment {

    @InjectView(R.id.refresh_layout) SwipeRefreshLayout refreshLayout;
    @InjectView(R.id.friend_recommend_gridview) GridView gridView;
    View view;
    ColorToast colorToast;
    LoadingDialog loadingDialog;
    ChattingUserRecommendAdapter adapter;
    AppPreferences sharedConfig;
    /**
     * The adapter is given this same instance, so updates must clear and refill it rather than
     * replace it.
     */
    ArrayList<ShareInfo> list = new ArrayList<>();

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        sharedConfig = new AppPreferences(getActivity());
        colorToast = new ColorToast(getActivity());
        loadingDialog = new LoadingDialog(getActivity());
        adapter = new ChattingUserRecommendAdapter(getActivity(), list);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // A view kept from an earlier call is detached from its old parent first, since a view can
        // have only one parent. Injection, listeners and the first fetch therefore happen only on
        // the first inflate.
        if (view != null) {
            ViewGroup parent = (ViewGroup) view.getParent();
            if (parent != null) {
                parent.removeView(view);
            }
        } else {
            view = inflater.inflate(R.layout.fragment_conversation, container, false);
            ButterKnife.inject(this, view);
            initView();
        }
        return view;
    }

    private void initView() {
        gridView.setAdapter(adapter);
        refreshLayout.setOnRefreshListener(new SwipeRefreshLayout.OnRefreshListener() {
            @Override
            public void onRefresh() {
                getRecommendUser();
            }
        });

        gridView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                // Passes the tapped user's unionid and sex as extras to the profile screen.
                ShareInfo item = adapter.getList().get(position);
                int sex = item.getSex();
                String unionId = item.getUnionId();
                Intent intent = new Intent(getActivity(), UserProfileActivity.class);
                intent.putExtra("unionid",unionId);
                intent.putExtra("sex",sex);
                startActivity(intent);
            }
        });

        getRecommendUser();
    }

    private void getRecommendUser() {
        // Uses the in-memory session cookie when it is non-null and not blank; otherwise it falls
        // back to the cookie saved in preferences.
        String cookies = UserSession.getSessionCookie() != null && UserSession.getSessionCookie().trim
                ().length() > 0 ? UserSession.getSessionCookie() : sharedConfig.getCookie();
        OkHttpHelper.enqueueRequest(new Request.Builder().url("http://app.example/v1/openconnected/recommend-users")
                .addHeader("cookie", cookies).build(), new Callback() {
            @Override
            public void onFailure(Request request, IOException e) {
                // A network failure posts what 2, which shows an error toast and stops the refresh
                // spinner.
                handler.obtainMessage(2).sendToTarget();
            }

            @Override
            public void onResponse(Response response) throws IOException {
                Message message = handler.obtainMessage();
                message.what = 1;
                // The body is read here on the callback thread, because string() blocks on I/O;
                // only the resulting text goes to the handler as what 1.
                message.obj = response.body().string();
                message.sendToTarget();
            }
        });
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
    }

    /**
     * Runs on the Looper of the thread that created the fragment, which is where the list, the
     * adapter and the views are updated.
     */
    private Handler handler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            super.handleMessage(msg);
            switch (msg.what) {
                case 1:
                    try {
                        JSONObject object = new JSONObject(msg.obj.toString());
                        // Only success equal to 1 replaces the list; any other value keeps the
                        // previous users and shows the server's message. A missing success or
                        // users key throws JSONException before the list is cleared, and the
                        // generic error toast appears.
                        if (object.getInt("success") == 1) {
                            JSONArray jsonArray = object.getJSONArray("users");
                            list.clear();
                            for (int i = 0; i < jsonArray.length(); i++) {
                                ShareInfo shareInfo = new ShareInfo();
                                // optInt and optString return defaults for missing fields, so an
                                // incomplete entry is still added instead of aborting the whole
                                // list.
                                shareInfo.setCertificated(jsonArray.getJSONObject(i).optInt
                                        ("is_certificated"));
                                shareInfo.setSex(jsonArray.getJSONObject(i).optInt("sex"));
                                shareInfo.setUnionId(jsonArray.getJSONObject(i).optString("unionid"));
                                shareInfo.setAvatarUrl(jsonArray.getJSONObject(i).optString("avatar"));
                                shareInfo.setUserName(jsonArray.getJSONObject(i).optString("username"));
                                shareInfo.setInBlacklist(jsonArray.getJSONObject(i).optInt("is_in_blacklist"));
                                list.add(shareInfo);
                            }
                            adapter.notifyDataSetChanged();
                        } else {
                            colorToast.showWarningToast(getActivity(), colorToast, object.optString
                                    ("message"), Toast.LENGTH_SHORT);
                        }
                    } catch (JSONException e) {
                        e.printStackTrace();
                        colorToast.showWarningToast(getActivity(), colorToast, "数据请求错误", Toast.LENGTH_SHORT);
                    }
                    // Stops the spinner on every outcome of the parse.
                    refreshLayout.setRefreshing(false);
                    break;
                case 2:
                    colorToast.showWarningToast(getActivity(), colorToast, "数据请求错误", Toast.LENGTH_SHORT);
                    refreshLayout.setRefreshing(false);
                    break;
            }
        }
    };
}
