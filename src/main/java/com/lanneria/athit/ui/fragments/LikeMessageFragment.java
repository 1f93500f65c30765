/*
 * Shows a paged list of "like" notifications: a background task fetches a page over HTTP and posts
 * the raw response to a Handler, which parses it into ArticleInfo rows, appends them to the list
 * the adapter shows, and hides the loading indicators. The id of the last message parsed is kept
 * in from_id and sent with the next request, so each scroll-to-bottom load continues after the
 * rows already shown. Tapping a row opens the liked article in NewsWebViewActivity.
 */
package com.lanneria.athit.ui.fragments;

import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.support.annotation.Nullable;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.Toast;

import com.lanneria.athit.R;
import com.lanneria.athit.evtdroid.event.Event;
import com.lanneria.athit.evtdroid.eventmanager.SingletonEventManager;
import com.lanneria.athit.model.AppPreferences;
import com.lanneria.athit.model.account.UserSession;
import com.lanneria.athit.model.entity.ArticleInfo;
import com.lanneria.athit.ui.activity.NewsWebViewActivity;
import com.lanneria.athit.ui.adapter.MessageLikeAdapter;
import com.lanneria.athit.ui.widget.ColorToast;
import com.lanneria.athit.ui.widget.LoadingDialog;
import com.lanneria.athit.ui.widget.MessageLikeListView;
import com.lanneria.athit.ui.widget.XScrollView;
import com.lanneria.athit.util.ApiClient;

import java.util.ArrayList;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class LikeMessageFragment extends Fragment{
    private View view;
    private AppPreferences sharedConfig;
    XScrollView scrollView;
    /**
     * The same list instance is handed to the adapter in onCreate, so the Handler only appends
     * here and calls notifyDataSetChanged; nothing ever clears it.
     */
    ArrayList<ArticleInfo> list = new ArrayList<>();
    MessageLikeAdapter adapter;
    LoadingDialog loadingDialog;
    private ColorToast toast;
    /**
     * Paging cursor: empty for the first request, then the message_id of the last message in the
     * most recent page.
     */
    String from_id = "";
    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        sharedConfig = new AppPreferences(getActivity());
        toast = new ColorToast(getActivity());
        adapter = new MessageLikeAdapter(list, getActivity());
    }

    @Override
    public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        // The view is built once and reused; on a later call it is detached from its old parent
        // first, because a View with a parent cannot be added to another container.
        if (view != null){
            ViewGroup groupView = (ViewGroup) view.getParent();
            if (groupView != null){
                groupView.removeView(view);
            }
        }else{
            view = inflater.inflate(R.layout.like_message_layout, container, false);
            scrollView = (XScrollView) view.findViewById(R.id.scroll_view);
            // Runs only on the first inflation, so the list, its listeners and the first fetch are
            // set up once per fragment instance.
            initView();
        }
        return view;
    }
    @Override
    public void onResume() {
        super.onResume();
    }
    private void initView(){
        MessageLikeListView listView = new MessageLikeListView(getActivity());
        scrollView.setView(listView);
        listView.setAdapter(adapter);
        listView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                String articleUrl = ((ArticleInfo) adapter.getList().get(position)).getArticleUrl();
                String articleId = String.valueOf(((ArticleInfo) adapter.getList().get(position)).getArticleId());
                // The stored date already ends before any "T"; this also drops anything after the
                // first space, so "abc def" becomes "abc".
                String articleDate = ((ArticleInfo) adapter.getList().get(position)).getArticleDate().split(" ")[0];

                Intent intent = new Intent(getActivity(), NewsWebViewActivity.class);
                Bundle bundle = new Bundle();
                bundle.putString("article_id", articleId);
                bundle.putString("article_url", articleUrl);
                bundle.putString("article_date", articleDate);
                intent.putExtras(bundle);
                startActivity(intent);
            }
        });

        scrollView.setPullLoadEnable(true);
        scrollView.setAutoLoadEnable(true);
        // Each load-more request starts a new fetch thread; the request reads from_id at that
        // moment to pick the next page.
        scrollView.setIXScrollViewListener(new XScrollView.IXScrollViewListener() {
            @Override
            public void onLoadMore() {
                new Thread(new MessageFetchTask()).start();
            }
        });
        // The first page is fetched here, and the dialog shown below is cancelled by the Handler
        // once the response arrives.
        new Thread(new MessageFetchTask()).start();
        loadingDialog = new LoadingDialog(getActivity());
        loadingDialog.showDialog();
        // Opening this list clears the session's unread count and fires "has_new_message" so
        // subscribers of that event can react to the change.
        if (UserSession.getInstance().getUnreadCount() > 0){
            UserSession.getInstance().setUnreadCount(0);
            SingletonEventManager.getInstance().trigger(new Event("has_new_message"));
        }
    }
    /**
     * The no-argument Handler posts to the Looper of the thread that constructs the fragment, so
     * handleMessage can touch views even though the fetch ran on a worker thread.
     */
    Handler handler = new Handler(){
        @Override
        public void handleMessage(Message msg) {
            super.handleMessage(msg);
            switch (msg.what){
                case 1:
                    try {

                        JSONObject mJsonObject = new JSONObject(msg.obj.toString());
                        // 200 appends a page and 400 shows the server's message as a toast; any
                        // other code changes nothing, but the dialog is still cancelled below.
                        if (mJsonObject.getInt("Code") == 200){
                            JSONArray jsonArray = mJsonObject.getJSONArray("messages");
                            if (jsonArray.length() > 0){
                                for (int i = 0; i < jsonArray.length(); i++){
                                    ArticleInfo info = new ArticleInfo();
                                    // getJSONObject and getString throw JSONException when
                                    // from_user, content, avatar, username or type is missing,
                                    // aborting the rest of the page; the opt* reads fall back to
                                    // defaults instead.
                                    info.setAvatarUrl(jsonArray.getJSONObject(i).getJSONObject("from_user").getString("avatar"));
                                    info.setUserName(jsonArray.getJSONObject(i).getJSONObject("from_user").getString("username"));
                                    info.setPublishTime(jsonArray.getJSONObject(i).optLong("create_time"));
                                    info.setMessageType(jsonArray.getJSONObject(i).getString("type"));
                                    info.setArticleUrl(jsonArray.getJSONObject(i).getJSONObject("content").optString("article_url"));
                                    info.setArticleId(jsonArray.getJSONObject(i).getJSONObject("content").optInt("article_id"));
                                    // Keeps only the part before the first "T", so "abcTdef" is
                                    // stored as "abc".
                                    info.setArticleDate(jsonArray.getJSONObject(i).getJSONObject("content").optString("article_publish_time").split("T")[0]);
                                    info.setNameColor(jsonArray.getJSONObject(i).getJSONObject("from_user").optString("color"));
                                    info.setCertificated(jsonArray.getJSONObject(i).getJSONObject("from_user").optInt("is_certificated"));
                                    info.setUnionId(jsonArray.getJSONObject(i).getJSONObject("from_user").optString("unionid"));
                                // Only "comment_like" and "article_like" set the row text; any
                                // other type leaves it unset.
                                if (jsonArray.getJSONObject(i).getString("type").equals("comment_like")){
                                    info.setText(jsonArray.getJSONObject(i).getJSONObject("content").getString("to_message"));
                                }else if(jsonArray.getJSONObject(i).getString("type").equals("article_like")){
                                    info.setText(jsonArray.getJSONObject(i).getJSONObject("content").getString("article_title"));
                                }
                                    // Overwritten on every row, so after the loop it holds the
                                    // last row's id, which becomes the cursor for the next load.
                                    from_id = String.valueOf(jsonArray.getJSONObject(i).optInt("message_id"));
                                    list.add(info);
                                }
                            }
                            adapter.notifyDataSetChanged();

                        }else if (mJsonObject.getInt("Code") == 400){
                            toast.showDangerToast(getActivity(), toast, mJsonObject.optString("message"), Toast.LENGTH_SHORT);
                        }
                        loadingDialog.cancelDialog();
                        // On success, load-more is stopped after 500 ms; the error paths below
                        // stop it at once.
                        scrollView.postDelayed(new Runnable() {
                            @Override
                            public void run() {
                                scrollView.stopLoadMore();
                            }
                        }, 500);
                    }catch (JSONException e1) {
                        // A parse failure keeps any rows added before the failing one, but they
                        // are not displayed until the next notifyDataSetChanged.
                        e1.printStackTrace();
                        loadingDialog.cancelDialog();
                        scrollView.stopLoadMore();
                        toast.showDangerToast(getActivity(), toast, "数据请求错误", Toast.LENGTH_SHORT);
                    }catch (Exception e2){
                        // Catches anything else, such as a null response making msg.obj.toString()
                        // throw, and only resets the loading state.
                        e2.printStackTrace();
                        loadingDialog.cancelDialog();
                        scrollView.stopLoadMore();
                    }
                    break;
            }
        }
    };
    /**
     * Used as the Runnable of a new Thread, so only this run method executes; it does the blocking
     * HTTP call off the UI thread.
     */
    private class MessageFetchTask extends Thread{
        @Override
        public void run() {
            super.run();
            ApiClient apiClient = new ApiClient(getActivity());
            // user_id and uuid come from stored preferences; from_id is empty on the first call
            // and holds the cursor after that.
            String params = "http://app.campus-news.example/v1/openconnected/my-messages?user_id="+sharedConfig.getUserId()+"&type=like"+"&uuid="+sharedConfig.getUuid()+"&from_id="+from_id;
            String response = apiClient.httpGet(params);
            // The response string goes to the Handler as msg.obj with what = 1, the only case
            // handleMessage reacts to.
            Message message = handler.obtainMessage();
            message.what = 1;
            message.obj = response;
            message.sendToTarget();
        }
    }
}
