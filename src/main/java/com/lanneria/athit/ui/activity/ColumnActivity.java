/*
 * Shows one subscription column: a header with name, description, subscriber count, banner and a
 * subscribe toggle, above a paged list of articles. Four background threads each make one HTTP GET
 * and post the raw response string to handler, tagged with a what code from 1 to 4. The handler
 * parses the JSON on the main thread and updates the views and the fields it shares with the
 * threads: actions, current_page, page_count, newsList and subscriptionItem. The detail response
 * (code 1) must arrive before subscribing works, because it enables the button and builds the
 * Subscription that a successful subscribe adds to the session.
 */
package com.lanneria.athit.ui.activity;

import android.annotation.TargetApi;
import android.content.Intent;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.LayoutInflater;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.widget.AdapterView;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import butterknife.ButterKnife;
import butterknife.InjectView;

import com.bumptech.glide.Glide;
import com.lanneria.athit.R;
import com.lanneria.athit.evtdroid.event.Event;
import com.lanneria.athit.evtdroid.eventmanager.SingletonEventManager;
import com.lanneria.athit.model.AppPreferences;
import com.lanneria.athit.model.account.UserSession;
import com.lanneria.athit.model.entity.ArticleDraft;
import com.lanneria.athit.model.entity.Subscription;
import com.lanneria.athit.ui.adapter.NewsAdapter;
import com.lanneria.athit.ui.widget.ColorToast;
import com.lanneria.athit.ui.widget.ColumnNewsListView;
import com.lanneria.athit.util.ApiClient;
import com.lanneria.athit.util.StatusBarHelper;

import java.util.ArrayList;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class ColumnActivity extends SwipeBackActionbarActivity implements View.OnClickListener, ColumnNewsListView.OnRefreshLoadingMoreListener {
    @InjectView(R.id.news_listView)
    ColumnNewsListView newsListView;
    @InjectView(R.id.column_title)
    RelativeLayout column_title;
    /**
     * Next subscribe action to send as the actions query parameter: 1 subscribes, 0 unsubscribes.
     * The detail response sets it, and each successful toggle flips it.
     */
    int actions = 0;
    /**
     * 1 when the detail response reports that the user already subscribes to this column.
     */
    int subscribed;
    String name_str;
    String description_str;
    String count_str;
    String image_url;
    int subscribe_id;
    String subscribe_name;

    TextView column_name;
    TextView description;
    TextView subscribe_tips;
    TextView count;
    LinearLayout subscribe_btn;
    RelativeLayout column_layout;
    ImageView subscribe_img;
    ImageView column_img;
    private Subscription subscriptionItem;
    /**
     * Column header, inflated separately and added to the list, so it takes list position 0.
     */
    View header;
    private ColorToast toast;
    private AppPreferences sharedConfig;

    private String news_id;
    private String news_url;
    /**
     * page_count and current_page come from the first-page response. current_page is still 0 when
     * onCreate starts the first request, so that request asks for page=0.
     */
    private int page_count;
    private int current_page;
    private NewsAdapter newsAdapter;
    /**
     * Backs newsAdapter. Code 3 clears and refills it, and code 4 appends to it;
     * notifyDataSetChanged is called only after a whole page has been parsed.
     */
    private ArrayList<ArticleDraft> newsList = new ArrayList<ArticleDraft>();
    boolean isRefreshing = false;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        sharedConfig = new AppPreferences(this);
        toast = new ColorToast(this);
        Intent intent = getIntent();
        // Falls back to column 1 when the intent has no subscribe_id.
        subscribe_id = intent.getIntExtra("subscribe_id", 1);
        subscribe_name = intent.getStringExtra("subscribe_name");
        setContentView(R.layout.activity_column_layout);

        // FLAG_TRANSLUCENT_STATUS exists only from API 19, so the call is skipped on older
        // devices.
        if (Build.VERSION.SDK_INT >= 19) {
            setTranslucentStatus(true);
        }
        StatusBarHelper tintManager = new StatusBarHelper(this);
        tintManager.setStatusBarTintEnabled(true);
        tintManager.setStatusBarTintDrawable(getResources().getDrawable(R.drawable.status_background));
        // Must run after setContentView, because it looks up news_listView and column_title in the
        // inflated layout; initView then uses both.
        ButterKnife.inject(this);
        initView();
    }

    private void initView() {

        // The header is inflated without a parent, so its child views are found through header
        // itself and not through the activity.
        header = LayoutInflater.from(this).inflate(R.layout.column_header, null);
        column_layout = (RelativeLayout) header.findViewById(R.id.column_layout);
        column_name = (TextView) header.findViewById(R.id.column_name);
        description = (TextView) header.findViewById(R.id.column_description);
        count = (TextView) header.findViewById(R.id.column_subs_count);
        subscribe_btn = (LinearLayout) header.findViewById(R.id.subscribe_btn);
        subscribe_img = (ImageView) header.findViewById(R.id.subscribe_img);
        column_img = (ImageView) header.findViewById(R.id.column_img);
        subscribe_tips = (TextView) header.findViewById(R.id.subscribe_tips);
        subscribe_btn.setOnClickListener(this);
        // Stays disabled until the detail response sets actions and builds subscriptionItem. A tap
        // before then would send actions=0, and a success reply would then act on a null
        // subscriptionItem.
        subscribe_btn.setClickable(false);

        // Each Runnable is wrapped in a new Thread and run there. Both requests run at the same
        // time and their replies may reach the handler in either order; codes 1 and 3 touch
        // separate state.
        new Thread(new DetailFetchThread()).start();
        new Thread(new NewsFirstPageThread()).start();
        // The list receives three codes in this class: 1 here while the first page loads, 0 after
        // a page response, and 2 when no further page exists.
        newsListView.onLoadMoreComplete(1);

        newsAdapter = new NewsAdapter(newsList, this);
        newsListView.setAdapter(newsAdapter);
        newsListView.setOnRefreshListener(this);
        newsListView.addHeaderView(header, null, false);

        column_title.setOnClickListener(this);

        newsListView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                // For example, a click at list position 3 reads newsList entry 2.
                if (position != 0) {
                    // position 0 is the column header
                    position = position - 1;
                    news_id = newsAdapter.getNewslist().get(position).getId();
                    news_url = newsAdapter.getNewslist().get(position).getUrl();
                    String news_time = newsAdapter.getNewslist().get(position).getPublishTime();
                    // The part before the first "T" is passed on as article_date. A time without
                    // "T" is passed whole.
                    String[] time_array = news_time.split("T");
                    // Adds the id to the session's read set before the article opens.
                    UserSession.getInstance().getReadNewsIds().add(news_id);
                    NewsAdapter.NewsItemHolder holder = (NewsAdapter.NewsItemHolder) view.getTag();
                    // Recolours the clicked row's title at once, without waiting for the adapter
                    // to redraw.
                    if (id == newsAdapter.getItemId(position)) {
                        holder.title.setTextColor(getResources().getColor(R.color.news_source_text_color));
                    }
                    Intent viewArticle = new Intent(ColumnActivity.this, NewsWebViewActivity.class);
                    Bundle bundle = new Bundle();
                    bundle.putString("article_id", news_id);
                    bundle.putString("article_url", news_url);
                    bundle.putString("article_column", subscribe_name);
                    bundle.putString("article_date", time_array[0]);
                    viewArticle.putExtras(bundle);
                    startActivity(viewArticle);
                }
            }
        });
    }

    @Override
    public void onClick(View view) {
        switch (view.getId()) {
            case R.id.column_title:
                // The event is triggered before finish, so it fires each time the title bar closes
                // the screen.
                SingletonEventManager.getInstance().trigger(new Event("subscribe_trigger_refresh"));
                finish();
                break;
            case R.id.subscribe_btn:
                // Disabled until the code 2 reply re-enables it, so only one toggle request is in
                // flight and actions cannot change while it is pending.
                subscribe_btn.setClickable(false);
                new Thread(new SubscribeThread()).start();
                break;
            default:
                break;
        }
    }

    @Override
    public void onLoadMore() {
        // current_page is advanced before the thread starts, because LoadMoreNewsThread reads it
        // to build the page URL; a failed code 4 reply decrements it again. For example, with
        // page_count 3 and current_page 3, no request is made and the list gets code 2.
        if (current_page < page_count) {
            current_page++;
            new Thread(new LoadMoreNewsThread()).start();
        } else {
            newsListView.onLoadMoreComplete(2);
        }
    }

    @Override
    public void onClickLoadMore() {
        if (current_page < page_count) {
            current_page++;
            new Thread(new LoadMoreNewsThread()).start();
        } else {
            newsListView.onLoadMoreComplete(2);
            toast.showPrimaryToast(this, toast, "已经是最后一页了", Toast.LENGTH_SHORT);
        }
    }

    /**
     * Created without a Looper argument while the activity is being constructed, so it binds to
     * the main thread's looper. That is why the threads can hand results here and the views can be
     * touched safely.
     */
    private Handler handler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            super.handleMessage(msg);
            // 1 is column detail, 2 is the subscribe toggle result, 3 is the first page of
            // articles and 4 is a further page.
            switch (msg.what) {
                case 1:
                    try {
                        // A null response makes msg.obj.toString() throw a NullPointerException,
                        // which the generic catch absorbs. The header then stays empty and the
                        // subscribe button stays unclickable.
                        JSONObject object = new JSONObject(msg.obj.toString());
                        name_str = object.getString("subscribe_name");
                        description_str = object.getString("description");
                        count_str = object.getString("subscribed_count");
                        subscribed = object.getInt("subscribed");
                        // optString yields "" for the missing image and colour keys. The getString
                        // and getInt calls above throw instead, which skips the rest of this
                        // update.
                        image_url = object.optString("banner_image");
                        String background_images = object.optString("background_images");
                        String background_colour = object.optString("background_colour");

                        column_name.setText(name_str);
                        description.setText(description_str);
                        count.setText(count_str + "人订阅");
                        // Glide shows column_bg_img when the banner fails to load.
                        Glide.with(ColumnActivity.this).load(image_url).error(R.drawable.column_bg_img).centerCrop().into(column_img);

                        if (subscribed == 1) {
                            subscribe_img.setImageResource(R.drawable.subs_activity_cancel);
                            subscribe_tips.setText("移出我的栏目");
                        } else {
                            subscribe_img.setImageResource(R.drawable.subs_activity_add);
                            subscribe_tips.setText("加入我的栏目");
                        }

                        subscribe_btn.setVisibility(View.VISIBLE);
                        // 1 asks the server to subscribe, 0 to unsubscribe
                        actions = Math.abs(subscribed - 1);
                        subscribe_btn.setClickable(true);

                        // Kept so that a later successful subscribe can add it to the session. Its
                        // image comes from background_images, not from banner_image.
                        subscriptionItem = new Subscription();
                        subscriptionItem.setId(subscribe_id);
                        subscriptionItem.setName(name_str);
                        subscriptionItem.setColumn_description(description_str);
                        subscriptionItem.setColumn_img_url(background_images);
                        subscriptionItem.setBackground_color(background_colour);
                    } catch (JSONException e) {
                        e.printStackTrace();
                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                    break;
                case 2:
                    try {
                        JSONObject object = new JSONObject(msg.obj.toString());
                        // Android's getString also turns a numeric 1 into "1". actions still holds
                        // the value sent with the request, because the button was disabled in the
                        // meantime.
                        if (object.getString("success").equals("1") && actions == 1) {
                            // Flipped so the next tap asks to unsubscribe.
                            actions = 0;
                            toast.showSuccessToast(ColumnActivity.this, toast, "订阅成功", Toast.LENGTH_SHORT);
                            subscribe_img.setImageResource(R.drawable.subs_activity_cancel);
                            subscribe_tips.setText("移出我的栏目");
                            UserSession.getInstance().addSubscription(subscriptionItem);
                            SingletonEventManager.getInstance().trigger(new Event("trigger_column_data_after_login"));
                        } else if (object.getString("success").equals("1") && actions == 0) {
                            // Flipped so the next tap asks to subscribe again.
                            actions = 1;
                            toast.showSuccessToast(ColumnActivity.this, toast, "取消订阅成功", Toast.LENGTH_SHORT);
                            subscribe_tips.setText("加入我的栏目");
                            subscribe_img.setImageResource(R.drawable.subs_activity_add);
                            // The session entry is removed by the column's subscribe_id.
                            int index = subscribe_id;
                            UserSession.getInstance().removeSubscription(index);
                            SingletonEventManager.getInstance().trigger(new Event("trigger_column_data_after_login"));
                        } else {
                            // Any other success value leaves actions and the button's icon and
                            // text unchanged.
                            toast.showPrimaryToast(ColumnActivity.this, toast, "订阅失败，再点点看吧", Toast.LENGTH_SHORT);
                        }
                    } catch (JSONException e) {
                        e.printStackTrace();
                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                    // Re-enabled after every reply, including parse failures and null responses.
                    subscribe_btn.setClickable(true);
                    break;
                case 3:
                    try {
                        JSONObject newsObject = new JSONObject(msg.obj.toString());
                        int code = newsObject.getInt("Code");
                        if (code == 200) {
                            // Cleared only on code 200, so the first page replaces whatever the
                            // list held.
                            newsList.clear();
                            JSONArray newsArray = newsObject.getJSONArray("articles");
                            // Taken from the server, so load-more requests continue from the page
                            // the server reports.
                            page_count = newsObject.getInt("page_count");
                            current_page = newsObject.getInt("current_page");

                            for (int i = 0; i < newsArray.length(); i++) {
                                ArticleDraft article = new ArticleDraft();
                                article.setId(newsArray.getJSONObject(i).getString("id"));
                                article.setTitle(newsArray.getJSONObject(i).getString("title"));
                                article.setUrl(newsArray.getJSONObject(i).getString("url"));
                                article.setLink(newsArray.getJSONObject(i).getString("title_image"));
                                // A missing is_local reads as 0, so the author falls back to
                                // department.
                                if (newsArray.getJSONObject(i).optInt("is_local") == 1) {
                                    article.setAuthor(newsArray.getJSONObject(i).getString("author"));
                                } else {
                                    article.setAuthor(newsArray.getJSONObject(i).getString("department"));
                                }
                                article.setPublishTime(newsArray.getJSONObject(i).getString("publish_time"));
                                // The counts are optional, and a missing one becomes "".
                                article.setClickCount(newsArray.getJSONObject(i).optString("click_count"));
                                article.setLikeCount(newsArray.getJSONObject(i).optString("like_count"));
                                article.setCommentsCount(newsArray.getJSONObject(i).optString("comments_count"));
                                // Images are set only when the array exists and is non-empty;
                                // otherwise ArticleDraft keeps its own default.
                                JSONArray array = newsArray.optJSONObject(i).optJSONArray("images");
                                if (array != null && array.length() > 0) {
                                    int img_nums = newsArray.getJSONObject(i).getJSONArray("images").length();
                                    String[] imgArray = new String[img_nums];
                                    for (int a = 0; a < img_nums; a++) {
                                        imgArray[a] = array.getString(a);
                                    }
                                    article.setImages(imgArray);
                                }
                                newsList.add(article);
                            }
                            newsAdapter.notifyDataSetChanged();
                        } else if (code == 400) {
                            toast.showPrimaryToast(ColumnActivity.this, toast, "该栏目下暂时还没有文章", Toast.LENGTH_SHORT);
                        }
                        // Resets the list's loading state for any Code value, not only 200 and
                        // 400.
                        newsListView.onLoadMoreComplete(0);
                        isRefreshing = false;
                    } catch (JSONException e) {
                        // A malformed body or missing required key still resets the loading state
                        // and shows an error toast. Articles parsed before the failure stay in
                        // newsList without a redraw.
                        e.printStackTrace();
                        newsListView.onLoadMoreComplete(0);
                        toast.showDangerToast(ColumnActivity.this, toast, "数据请求错误", Toast.LENGTH_SHORT);
                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                    break;
                case 4:
                    try {
                        JSONObject newsObject = new JSONObject(msg.obj.toString());
                        int code = newsObject.getInt("Code");
                        // Appends without clearing. page_count and current_page are not read from
                        // this reply.
                        if (code == 200) {
                            JSONArray newsArray = newsObject.getJSONArray("articles");
                            for (int i = 0; i < newsArray.length(); i++) {
                                ArticleDraft article = new ArticleDraft();
                                article.setId(newsArray.getJSONObject(i).getString("id"));
                                article.setTitle(newsArray.getJSONObject(i).getString("title"));
                                article.setUrl(newsArray.getJSONObject(i).getString("url"));
                                article.setLink(newsArray.getJSONObject(i).getString("title_image"));
                                if (newsArray.getJSONObject(i).optInt("is_local") == 1) {
                                    article.setAuthor(newsArray.getJSONObject(i).getString("author"));
                                } else {
                                    article.setAuthor(newsArray.getJSONObject(i).getString("department"));
                                }
                                // Here source_site_name is required, unlike on the first page. If
                                // it is missing, a JSONException is thrown and the page request is
                                // rolled back.
                                article.setSourceSiteName(newsArray.getJSONObject(i).getString("source_site_name"));
                                article.setPublishTime(newsArray.getJSONObject(i).getString("publish_time"));
                                article.setClickCount(newsArray.getJSONObject(i).optString("click_count"));
                                article.setLikeCount(newsArray.getJSONObject(i).optString("like_count"));
                                article.setCommentsCount(newsArray.getJSONObject(i).optString("comments_count"));
                                article.setSourceSiteName(newsArray.getJSONObject(i).getString("source_site_name"));
                                JSONArray array = newsArray.optJSONObject(i).optJSONArray("images");
                                if (array != null && array.length() > 0) {
                                    int img_nums = newsArray.getJSONObject(i).getJSONArray("images").length();
                                    String[] imgArray = new String[img_nums];
                                    for (int a = 0; a < img_nums; a++) {
                                        imgArray[a] = array.getString(a);
                                    }
                                    article.setImages(imgArray);
                                }
                                newsList.add(article);
                            }
                            newsAdapter.notifyDataSetChanged();
                        } else if (code == 400) {
                            // Shows the server's message, or "" when it has none.
                            String error_info = newsObject.optString("message");
                            toast.showDangerToast(ColumnActivity.this, toast, error_info, Toast.LENGTH_SHORT);
                        }
                        newsListView.onLoadMoreComplete(0);
                    } catch (JSONException e) {
                        e.printStackTrace();
                        // Undoes the increment made by onLoadMore or onClickLoadMore, so the same
                        // page is asked for next time.
                        current_page--;
                        newsListView.onLoadMoreComplete(0);
                        toast.showDangerToast(ColumnActivity.this, toast, "数据请求错误", Toast.LENGTH_SHORT);
                    } catch (Exception e) {
                        e.printStackTrace();
                        current_page--;
                        newsListView.onLoadMoreComplete(0);
                    }
                    break;
            }
        }
    };

    private class DetailFetchThread extends Thread {
        @Override
        public void run() {
            super.run();
            String url;
            // The query carries the uuid, the user id and the column id. The fields are read on
            // this background thread when it runs.
            url = "http://app.columns.example/v1/openconnected/subscribeDetail?uuid=" + sharedConfig.getUuid() + "&user_id=" + sharedConfig.getUserId()+ "&subscribe_id=" + subscribe_id;
            String subscribeDetail = new ApiClient(ColumnActivity.this).httpGet(url);
            Message msg = handler.obtainMessage();
            msg.what = 1;
            msg.obj = subscribeDetail;
            msg.sendToTarget();
        }
    }

    private class SubscribeThread extends Thread {
        @Override
        public void run() {
            super.run();
            String url;
            // actions is read when the thread runs. The handler flips it only after a successful
            // reply.
            url = "http://app.columns.example/v1/openconnected/subscribe?subscribe_id=" + subscribe_id + "&uuid=" + sharedConfig.getUuid() + "&user_id=" + sharedConfig.getUserId() + "&actions=" + actions;
            String Subscribe = new ApiClient(ColumnActivity.this).httpGet(url);
            Message msg = handler.obtainMessage();
            msg.what = 2;
            msg.obj = Subscribe;
            msg.sendToTarget();
        }
    }

    private class NewsFirstPageThread extends Thread {
        @Override
        public void run() {
            super.run();
            String url;
            // Same URL as LoadMoreNewsThread; only the what code differs, and it decides whether
            // the handler replaces the list or appends to it.
            url = "http://app.columns.example/v1/openconnected/subscribe_2/" + subscribe_id + "/?page=" + current_page;
            String news = new ApiClient(ColumnActivity.this).httpGet(url);
            Message msg = handler.obtainMessage();
            msg.what = 3;
            msg.obj = news;
            msg.sendToTarget();
        }
    }

    private class LoadMoreNewsThread extends Thread {
        @Override
        public void run() {
            super.run();
            String url;
            // current_page has already been incremented by the caller.
            url = "http://app.columns.example/v1/openconnected/subscribe_2/" + subscribe_id + "/?page=" + current_page;
            String news = new ApiClient(ColumnActivity.this).httpGet(url);
            Message msg = handler.obtainMessage();
            msg.what = 4;
            msg.obj = news;
            msg.sendToTarget();
        }
    }


    @Override
    @TargetApi(19)
    public void setTranslucentStatus(boolean on) {
        try {
            Window win = getWindow();
            WindowManager.LayoutParams winParams = win.getAttributes();
            final int bits = WindowManager.LayoutParams.FLAG_TRANSLUCENT_STATUS;
            if (on) {
                winParams.flags |= bits;
            } else {
                winParams.flags &= ~bits;
            }
            win.setAttributes(winParams);
        } catch (Exception ex) {
            ex.printStackTrace();
        }
    }
}
