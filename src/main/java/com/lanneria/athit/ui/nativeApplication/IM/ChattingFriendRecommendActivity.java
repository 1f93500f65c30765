/*
 * Shows a grid of recommended users that can be refreshed by swiping and opened into a profile
 * screen. onCreate binds the views and builds the adapter over the shared list, then initView
 * wires the listeners and triggers the first load. getRecommendUser sends an authenticated GET and
 * posts the outcome to handler. Message 1 carries the response body, which is parsed into
 * ShareInfo items that replace the list contents. Message 2 signals a network failure. Both paths
 * stop the refresh spinner.
 */
package com.lanneria.athit.ui.nativeApplication.IM;

import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.support.v4.widget.SwipeRefreshLayout;
import android.view.View;
import android.widget.AdapterView;
import android.widget.GridView;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import butterknife.ButterKnife;
import butterknife.InjectView;

import com.lanneria.athit.R;
import com.lanneria.athit.model.AppPreferences;
import com.lanneria.athit.model.account.UserSession;
import com.lanneria.athit.model.entity.ShareInfo;
import com.lanneria.athit.ui.activity.SwipeBackActionbarActivity;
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

/**
 *  【好友】好友推荐
 */
public class ChattingFriendRecommendActivity extends SwipeBackActionbarActivity {

    /* 显示好友数据 */
    @InjectView(R.id.friend_recommend_gridview)
    GridView gridView;
    /* 返回按钮 */
    @InjectView(R.id.back)
    RelativeLayout back;
    /* 显示标题 */
    @InjectView(R.id.title_text)
    TextView title_text;
    /* 刷新数据 */
    @InjectView(R.id.refresh_layout)
    SwipeRefreshLayout refreshLayout;

    /* 好友推荐显示数据 */
    ArrayList<ShareInfo> list = new ArrayList<>();
    /**
     * Built in onCreate over list; the item click handler reads entries back through getList(), so
     * grid positions index that list.
     */
    ChattingUserRecommendAdapter adapter ;
    AppPreferences sharedConfig;
    LoadingDialog loadingDialog;
    ColorToast colorToast;


    /**
     * Runs on the looper of the thread that creates the activity, so the grid and refresh layout
     * are updated here rather than in the network callback.
     */
    private Handler handler = new Handler(){
        @Override
        public void handleMessage(Message msg) {
            super.handleMessage(msg);
            switch (msg.what){
                case 1:
//                    好友推荐
                    try{
                        JSONObject responseJson = new JSONObject(msg.obj.toString());
                        // success is read as an int, so only a value equal to 1 takes the success
                        // path; other values show the server's message.
                        if(responseJson.getInt("success") == 1){
                            JSONArray jsonArray = responseJson.getJSONArray("users");
                            // Cleared and refilled in place, keeping the same object the adapter
                            // was constructed with; a refresh therefore replaces the previous
                            // results instead of appending to them.
                            list.clear();
                            for(int i=0; i<jsonArray.length(); i++){
                                ShareInfo user = new ShareInfo();
                                // Each field uses opt*, so a user entry missing a key is still
                                // added with 0 or an empty string; the catch below handles an
                                // unparsable body or a missing success or users key.
                                int is_certificated = jsonArray.getJSONObject(i).optInt("is_certificated");
                                int sex = jsonArray.getJSONObject(i).optInt("sex" );
                                String unionId = jsonArray.getJSONObject(i).optString("unionid");
                                String picUrl = jsonArray.getJSONObject(i).optString("avatar");
                                String username = jsonArray.getJSONObject(i).optString("username");
                                int inBlackList = jsonArray.getJSONObject(i).optInt("is_in_blacklist");
                                user.setInBlacklist(inBlackList);
                                user.setCertificated(is_certificated);
                                user.setUnionId(unionId);
                                user.setSex(sex);
                                user.setAvatarUrl(picUrl);
                                user.setUserName(username);
                                list.add(user);
                            }
                            adapter.notifyDataSetChanged();

                        }else {
                            colorToast.showWarningToast(ChattingFriendRecommendActivity.this, colorToast, responseJson.optString("message"),Toast.LENGTH_SHORT);
                        }
                    }catch (JSONException e){
                        e.printStackTrace();
                        colorToast.showWarningToast(ChattingFriendRecommendActivity.this, colorToast, "数据请求错误",Toast.LENGTH_SHORT);
                    }
                    // Reached after both the success and the error branches, so the spinner stops
                    // whatever the response contained.
                    refreshLayout.setRefreshing(false);
                    break;
                case 2:
//                    请求失败
                    colorToast.showWarningToast(ChattingFriendRecommendActivity.this, colorToast, "数据请求错误",Toast.LENGTH_SHORT);
                    refreshLayout.setRefreshing(false);
                    break;
            }
        }
    };

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_chatting_friend_recommend);
        ButterKnife.inject(this);
        adapter = new ChattingUserRecommendAdapter(this, list);
        sharedConfig = new AppPreferences(this);
        loadingDialog = new LoadingDialog(this);
        colorToast = new ColorToast(this);

        initView();
    }

    private void initView(){
        title_text.setText("好友推荐");
        back.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                onBackPressed();
            }
        });
        gridView.setAdapter(adapter);
        // The first load is started directly, without showing the refresh spinner; later loads
        // come from the swipe gesture.
        getRecommendUser();
        refreshLayout.setOnRefreshListener(new SwipeRefreshLayout.OnRefreshListener() {
            @Override
            public void onRefresh() {
                getRecommendUser();
            }
        });
        gridView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                // position indexes the adapter's list, and the unionid and sex extras are what
                // UserProfileActivity receives for the chosen user.
                ShareInfo data = (ShareInfo) adapter.getList().get(position);
                int sex = data.getSex();
                String unionId = data.getUnionId();
                Intent userProfileIntent = new Intent(ChattingFriendRecommendActivity.this, UserProfileActivity.class);
                userProfileIntent.putExtra("unionid", unionId);
                userProfileIntent.putExtra("sex", sex);
                startActivity(userProfileIntent);
            }
        });
    }

    /**
     * 获取推荐用户数据
     */
    private void getRecommendUser() {
        String cookie ;
        // The in-memory session cookie is preferred; when it is null, empty or only whitespace,
        // the cookie saved in preferences is used instead.
        if(UserSession.getSessionCookie() == null || UserSession.getSessionCookie().trim().length()<=0 ){
            cookie = sharedConfig.getCookie();
        }else {
            cookie = UserSession.getSessionCookie();
        }
        String url = "https://api.service.example/v1/openconnected/recommend-users";

        OkHttpHelper.enqueueRequest(new Request.Builder().addHeader("cookie",cookie).url(url).build(), new Callback() {
            @Override
            public void onFailure(Request request, IOException e) {
                // Message 2 only triggers the generic error toast; the exception is not passed
                // along.
                handler.sendEmptyMessage(2);
            }

            @Override
            public void onResponse(Response response) throws IOException {
                Message msg = handler.obtainMessage();
                msg.what = 1;
                // The body is read in the callback before posting, so the handler only deals with
                // a string.
                msg.obj = response.body().string();
                msg.sendToTarget();
            }
        });
    }

}
