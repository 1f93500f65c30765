/*
 * Shows a paged list of one user's articles. onCreate reads the user's union_id and sex from the
 * intent, then initView sets the title, places a list inside the pull-to-load scroll view and
 * fetches page 1. getUserArticle sends an HTTP GET through OkHttpHelper, and the response body
 * travels as a message to handler. handler parses it, appends ArticleDraft entries to list and
 * refreshes the adapter. list is shared by handler and adapter, and current_page ties each
 * load-more request to the page the server last reported.
 */
package com.lanneria.athit.ui.nativeApplication.IM;

import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.view.View;
import android.widget.AdapterView;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import butterknife.ButterKnife;
import butterknife.InjectView;

import com.lanneria.athit.R;
import com.lanneria.athit.model.AppPreferences;
import com.lanneria.athit.model.entity.ArticleDraft;
import com.lanneria.athit.ui.activity.NewsWebViewActivity;
import com.lanneria.athit.ui.activity.SwipeBackActionbarActivity;
import com.lanneria.athit.ui.widget.ColorToast;
import com.lanneria.athit.ui.widget.LoadingDialog;
import com.lanneria.athit.ui.widget.MessageLikeListView;
import com.lanneria.athit.ui.widget.XScrollView;
import com.lanneria.athit.util.OkHttpHelper;
import com.squareup.okhttp.Callback;
import com.squareup.okhttp.Request;
import com.squareup.okhttp.Response;

import java.io.IOException;
import java.util.ArrayList;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class UserProfileArticleActivity extends SwipeBackActionbarActivity{

    int sex;//0：未设置，1：男性，其他：女性
    /**
     * Page to request next: it starts at 1, is incremented on load-more, and is then overwritten
     * by the current_page the server returns.
     */
    int current_page = 1;
    int page_count;
    /**
     * Backing list for articleAdapter; handler only appends to it, so each loaded page is added
     * below the previous ones.
     */
    ArrayList<ArticleDraft> list = new ArrayList<ArticleDraft>();
    UserArticleAdapter articleAdapter;
    String union_id;
    AppPreferences sharedConfig;
    ColorToast colorToast;

    @InjectView(R.id.scroll_view) XScrollView scrollView;
    @InjectView(R.id.back) RelativeLayout back;
    @InjectView(R.id.title_text) TextView title_text;
    
    LoadingDialog dialog;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        setContentView(R.layout.activity_user_profile_article);
        ButterKnife.inject(this);

        // Both extras come from the launching intent, and sex defaults to 0, the unset case, when
        // it is absent.
        union_id=getIntent().getStringExtra("union_id");
        sex = getIntent().getIntExtra("sex", 0);
        dialog = new LoadingDialog(this);
        colorToast=new ColorToast(this);
        sharedConfig = new AppPreferences(this);
        initView();

    }

    private void initView() {

        if (sex == 0) {
            title_text.setText("TA的文章");
        }else if (sex == 1) {
            title_text.setText("他的文章");
        }else {
            title_text.setText("她的文章");
        }

        // The list view is created in code and placed inside the scroll view, which supplies
        // pull-to-load and auto-load.
        MessageLikeListView lv = new MessageLikeListView(this);
        scrollView.setView(lv);
        scrollView.setPullLoadEnable(true);
        scrollView.setAutoLoadEnable(true);
        scrollView.setIXScrollViewListener(new XScrollView.IXScrollViewListener() {
            @Override
            public void onLoadMore() {
                // Advances the page before requesting it, so after page 2 has loaded the next load
                // asks for page 3.
                current_page += 1;
                getUserArticle(union_id,current_page);
            }
        });

        articleAdapter = new UserArticleAdapter(list, this);
        lv.setAdapter(articleAdapter);

        lv.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {

                // position indexes straight into the adapter's list, which is the same list that
                // handler fills.
                String Url = articleAdapter.getlist().get(position).getUrl();
                String id_articles = String.valueOf(articleAdapter.getlist().get(position).getId());
                // publish_time is split on the space so that only the date part goes to the web
                // view; yyyy-MM-dd HH:mm:ss gives yyyy-MM-dd.
                String[] time = articleAdapter.getlist().get(position).getPublishTime().split(" ");
                Intent i = new Intent(UserProfileArticleActivity.this, NewsWebViewActivity.class);
                Bundle extras = new Bundle();
                extras.putString("article_id", id_articles);
                extras.putString("article_url", Url);
                extras.putString("article_date", time[0]);
                i.putExtras(extras);
                startActivity(i);

            }
        });

        back.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                onBackPressed();
            }
        });

        // The request can be sent before the dialog is shown because both callbacks reach the UI
        // through handler's queue, so the dismissal always runs after this method returns.
        getUserArticle(union_id,current_page);
        dialog.showDialog();
    }

    /**
     * Created with the activity on the main thread, so its messages run on the UI thread; what 1
     * carries a raw response body string.
     */
    private Handler handler = new Handler() {
        @Override
        public void handleMessage(android.os.Message msg) {
            super.handleMessage(msg);
            switch (msg.what) {
                case 1:
                    try {
                        JSONObject jsObject = new JSONObject(msg.obj.toString());
                        if (jsObject.optInt("Code") == 200) {
                            JSONArray array = jsObject.getJSONArray("articles");
                            // Server values replace the local page counters, so the next load-more
                            // continues from the page the server reports.
                            current_page = jsObject.optInt("current_page");
                            page_count = jsObject.optInt("page_count");
                            for (int i = 0; i < array.length(); i++) {
                                ArticleDraft articleDraft = new ArticleDraft();
                                articleDraft.setId(array.getJSONObject(i).getString("id"));
                                articleDraft.setTitle(array.getJSONObject(i).getString("title"));
                                articleDraft.setUrl(array.getJSONObject(i).getString("url"));
                                articleDraft.setAuthor(array.getJSONObject(i).getString("author"));
                                articleDraft.setPublishTime(array.getJSONObject(i).getString("publish_time"));
                                // Counts, flags and status use opt getters and fall back to empty
                                // or 0 when absent. id, title, url, author and publish_time use
                                // get and throw JSONException, which skips the rest of the page
                                // and the adapter refresh, while items parsed before it stay in
                                // list.
                                articleDraft.setClickCount(array.getJSONObject(i).optString("click_count"));
                                articleDraft.setLikeCount(array.getJSONObject(i).optString("like_count"));
                                articleDraft.setCommentsCount(array.getJSONObject(i).optString("comments_count"));
                                articleDraft.setChecked(array.getJSONObject(i).optInt("is_checked"));
                                articleDraft.setStatus(array.getJSONObject(i).optString("status"));
                                // Each subscribe_name is passed to setSubscribeNames in order;
                                // entries without a subscribes array skip this step.
                                if (array.optJSONObject(i).optJSONArray("subscribes") != null) {
                                    JSONArray array_subscribes = array.optJSONObject(i).optJSONArray("subscribes");
                                    for (int j = 0; j < array_subscribes.length(); j++) {
                                        articleDraft.setSubscribeNames(array_subscribes.getJSONObject(j).optString("subscribe_name"));
                                    }
                                }
                                list.add(articleDraft);
                            }
                            articleAdapter.notifyDataSetChanged();

                        } else if (jsObject.optInt("Code") == 400) {
                            // Code 400 carries a message that is shown to the user.
                            colorToast.showSuccessToast(UserProfileArticleActivity.this, colorToast, jsObject.optString("message"), Toast.LENGTH_SHORT);
                        } else if (jsObject.optInt("JsonError") == 5004) {
                            colorToast.showWarningToast(UserProfileArticleActivity.this, colorToast, jsObject.getString("message"), Toast.LENGTH_SHORT);
                        }
                        // Every path without an exception dismisses the dialog and stops the
                        // load-more footer after a 500 ms delay; other codes add nothing.
                        dialog.cancelDialog();
                        scrollView.postDelayed(new Runnable() {
                            @Override
                            public void run() {
                                scrollView.stopLoadMore();
                            }
                        }, 500);
                    } catch (JSONException e) {
                        e.printStackTrace();
                        // Malformed JSON shows an error toast and stops load-more at once.
                        colorToast.showDangerToast(UserProfileArticleActivity.this, colorToast, "数据请求错误", Toast.LENGTH_SHORT);
                        dialog.cancelDialog();
                        scrollView.stopLoadMore();
                    }
                    break;
            }
        }
    };

    private void getUserArticle(String union_id,int current_page) {
        // The page number goes into the query next to the user's unionid.
        String mGetUserArticleUrl = "http://app.campus-news.example/v1/openconnected/user-articles?unionid=" + union_id + "&page=" + current_page;
        String cookie = sharedConfig.getCookie();
        // The stored session cookie is sent as a header with each request.
        Request getUserArticleRequest = new Request.Builder().addHeader("cookie", cookie).url(mGetUserArticleUrl).build();
        OkHttpHelper.enqueueRequest(getUserArticleRequest, new Callback() {
            @Override
            public void onFailure(Request request, IOException e) {
                // Failures are posted to handler so that the dialog and the scroll view are
                // touched on the UI thread; no message is shown.
                handler.post(new Runnable() {
                    @Override
                    public void run() {
                        dialog.cancelDialog();
                        scrollView.stopLoadMore();
                    }
                });
            }

            @Override
            public void onResponse(Response response) throws IOException {
                // The body is read here, then sent as message what 1 so that parsing and view
                // updates happen in handleMessage.
                String res = response.body().string();
                android.os.Message message = handler.obtainMessage();
                message.what = 1;
                message.obj = res;
                message.sendToTarget();
            }
        });
    }
    
}
