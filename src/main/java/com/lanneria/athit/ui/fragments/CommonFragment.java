/*
 * Shows a paged list of articles for one circle, with pull-to-refresh and load-more. The initial
 * load and each pull-to-refresh run RefreshThread through TaskQueueInstance to fetch page 1.
 * Load-more advances current_page and starts a LoadMoreThread. Both threads post the raw response
 * string to handler, which runs on the fragment's thread, parses the JSON into ArticleDraft
 * objects in newsList and notifies newsAdapter. page_count from each successful response limits
 * how far load-more goes. Tapping an item records its id as read in UserSession and opens
 * NewsWebViewActivity with the article's id, url, column and date.
 */
package com.lanneria.athit.ui.fragments;

import android.annotation.SuppressLint;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.support.annotation.Nullable;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.RelativeLayout;
import android.widget.Toast;

import com.lanneria.athit.R;
import com.lanneria.athit.evtdroid.event.Event;
import com.lanneria.athit.evtdroid.eventmanager.SingletonEventManager;
import com.lanneria.athit.model.AppPreferences;
import com.lanneria.athit.model.account.UserSession;
import com.lanneria.athit.model.entity.ArticleDraft;
import com.lanneria.athit.ui.activity.NewsWebViewActivity;
import com.lanneria.athit.ui.adapter.NewsAdapter;
import com.lanneria.athit.ui.widget.ColorToast;
import com.lanneria.athit.ui.widget.NewsListView;
import com.lanneria.athit.util.ApiClient;
import com.lanneria.athit.util.throttle.TaskQueueInstance;
import com.yalantis.phoenix.PullToRefreshView;

import java.util.ArrayList;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class CommonFragment extends Fragment implements View.OnTouchListener, NewsListView.OnRefreshLoadingMoreListener{

    /**
     * Set to null in onDestroy, so handler callbacks that arrive later skip their toasts through
     * the null checks.
     */
    private ColorToast toast;
    /**
     * Kept across onCreateView calls, so the list, adapter and loaded items survive when the
     * fragment's view is recreated.
     */
    private View view = null;
    /**
     * Comes from the "id" argument, or 99 when that key is absent, and is sent as circle_id in
     * both requests.
     */
    private int subscribe_id;
    /**
     * The 1-based page to request. The load-more thread reads it when it runs, not when it is
     * created.
     */
    private int current_page = 1;
    /**
     * Taken from the latest successful response; onLoadMore compares current_page against it
     * before requesting another page.
     */
    private int page_count;
    private String news_id;
    private String news_url;
    /**
     * The handler clears and fills this list and then calls notifyDataSetChanged on the adapter
     * built from it.
     */
    private ArrayList<ArticleDraft> newsList = new ArrayList<ArticleDraft>();
    private PullToRefreshView pullToRefreshView;
    private NewsListView newsListView;
    /**
     * Shown in place of the refresh layout when a refresh response does not report success.
     */
    private RelativeLayout tips_layout;
    private NewsAdapter newsAdapter;
    private AppPreferences sharedConfig;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        toast = new ColorToast(getActivity());
        sharedConfig = new AppPreferences(getActivity());
        // getArguments() must return a bundle here; creating the fragment without arguments makes
        // this call throw.
        subscribe_id = getArguments().getInt("id", 99);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        // Inflating and initView run only on the first call, so listeners are attached and the
        // initial load starts just once per fragment instance.
        if(view == null){
            view = inflater.inflate(R.layout.common_layout, container, false);
            initView();
        }
        // A cached view can still be attached to the container it was given before; it is detached
        // first so the caller can add it again without an exception.
        ViewGroup parent = (ViewGroup) view.getParent();
        if(parent != null){
            parent.removeView(view);
        }
        return view;
    }

    @Override
    public void onResume() {
        super.onResume();
    }

    private void initView() {
        if(view!=null){
            newsListView = (NewsListView) view.findViewById(R.id.news_listView);
            newsListView.onLoadMoreComplete(1);
            tips_layout = (RelativeLayout)view.findViewById(R.id.tips_layout);
            pullToRefreshView = (PullToRefreshView) view.findViewById(R.id.ptr_layout);
            newsAdapter = new NewsAdapter(newsList, this.getActivity());
            newsListView.setAdapter(newsAdapter);
            newsListView.setOnTouchListener(this);
            pullToRefreshView.setOnRefreshListener(new PullToRefreshView.OnRefreshListener() {
                @Override
                public void onRefresh() {
                    // Resetting the page makes the next load-more after a refresh ask for page 2.
                    current_page = 1;
                    TaskQueueInstance.getInstance().execute(new RefreshThread());
                    //5秒后终止刷新动画
                    new Handler().postDelayed(new Runnable() {
                        @Override
                        public void run() {
                            if(pullToRefreshView.isRefreshing()){
                                pullToRefreshView.setRefreshing(false);
                            }
                        }
                    },5000);
                }
            });

            newsListView.setOnRefreshListener(this);
            newsListView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
                @Override
                public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                    news_id = newsAdapter.getNewslist().get(position).getId();
                    news_url = newsAdapter.getNewslist().get(position).getUrl();
                    String news_column = newsAdapter.getNewslist().get(position).getColumnName();
                    String news_date = newsAdapter.getNewslist().get(position).getPublishTime();
                    // Keeps the part of publish_time before the first "T", the date part of a
                    // value like "dateTtime"; without a "T", result[0] is the whole string.
                    String[] result = news_date.split("T");
                    // Records the id in the shared session's read set before opening the article.
                    UserSession.getInstance().getReadNewsIds().add(news_id);
                    NewsAdapter.NewsItemHolder newsItemHolder = (NewsAdapter.NewsItemHolder) view.getTag();
                    // The title is recoloured at once only when the click's id matches the
                    // adapter's id for this position.
                    if (id == newsAdapter.getItemId(position)){
                        newsItemHolder.title.setTextColor(getActivity().getResources().getColor(R.color.news_source_text_color));
                    }
                    Intent intent = new Intent(getActivity(), NewsWebViewActivity.class);
                    Bundle bundle = new Bundle();
                    bundle.putString("article_id",news_id);
                    bundle.putString("article_url",news_url);
                    bundle.putString("article_column",news_column);
                    bundle.putString("article_date",result[0]);
                    intent.putExtras(bundle);
                    startActivity(intent);
                }
            });

            //初始加载
            TaskQueueInstance.getInstance().execute(new RefreshThread());
        }


    }

    @Override
    public boolean onTouch(View v, MotionEvent event) {
        // Only drag moves are checked, and returning false leaves the list's own scroll handling
        // untouched.
        if(event.getAction() == MotionEvent.ACTION_MOVE){
            //滑动时若正在刷新则停止刷新
            if(pullToRefreshView.isRefreshing()){
                pullToRefreshView.setRefreshing(false);
                newsListView.smoothScrollBy(0,0);
            }
        }
        return false;
    }

    @Override
    public void onClickLoadMore() {

    }

    @Override
    public void onLoadMore() {
        // With page_count 3 the calls go 1→2, then 2→3, and the third call takes the else branch
        // without a request.
        if(current_page < page_count){
            current_page += 1;
            // Unlike refresh this starts a plain thread, and the thread reads current_page only
            // when it runs.
            new LoadMoreThread().start();
        }else{
            newsListView.onLoadMoreComplete(2);
        }
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        // Listeners are cleared so the list and pull layout no longer call back into a destroyed
        // fragment.
        newsListView.setOnRefreshListener(null);
        newsListView.setOnItemClickListener(null);
        newsListView.setOnTouchListener(null);
        pullToRefreshView.setOnRefreshListener(null);
        toast = null;
    }

    /**
     *刷新
     *
     */
    private class RefreshThread extends Thread{
        /**
         * Fetches page 1 (for refresh and for the initial load) off the main
         * thread and hands the raw body to handler as what=1.
         */
        public void run(){
            super.run();
            ApiClient apiClient = new ApiClient(getActivity());
            String  result_json = apiClient.httpGet( "http://app.newsfeed.example/v3/api/circle-article-list-more?uuid="+sharedConfig.getUuid()+"&circle_id="+subscribe_id+"&page="+
                    1+"&sort_order=0"+"&is_essence=0");
            // The message is obtained from handler, so sendToTarget delivers it to handleMessage
            // on the handler's thread, where the views may be touched.
            Message msg = handler.obtainMessage();
            msg.what=1;
            msg.obj = result_json;
            msg.sendToTarget();
        }
    }

    /**
     *加载更多
     *
     */
    private class LoadMoreThread extends Thread{
        public void run(){
            super.run();
            ApiClient apiClient = new ApiClient(getActivity());
            // Same endpoint as refresh, but with the current page number; the handler appends
            // rather than replaces.
            String result_json = apiClient.httpGet("http://app.newsfeed.example/v3/api/circle-article-list-more?uuid="+
                    sharedConfig.getUuid()+"&circle_id="+subscribe_id+"&page="+current_page+"&sort_order=0"+"&is_essence=0");
            Message msg = handler.obtainMessage();
            msg.what = 2;
            msg.obj = result_json;
            msg.sendToTarget();
        }
    }

    /**
     * The anonymous Handler subclass holds a reference to the fragment, and the lint warning for
     * that is suppressed here.
     */
    @SuppressLint("HandlerLeak")
    private Handler handler = new Handler(){
        // Dispatches on msg.what: 1 replaces the list with a fresh page, 2 appends a further page,
        // and 5 updates the session's message counts.
        public void handleMessage(Message msg){
            switch (msg.what){
                case 1:
                    try {
                        JSONObject jsonObject = new JSONObject(msg.obj.toString());
                        if(jsonObject.getInt("success")==1){
                            // The list is cleared before parsing; if an item throws, the items
                            // parsed so far stay in it and the adapter is not notified.
                            newsList.clear();
                            JSONArray jsonArray = jsonObject.getJSONArray("common_articles");
                            pullToRefreshView.setVisibility(View.VISIBLE);
                            tips_layout.setVisibility(View.GONE);
                            // page_count is required, so a response without it goes to the
                            // JSONException branch before any item is added.
                            page_count = jsonObject.getInt("page_count");
                            for(int i=0;i<jsonArray.length();i++){
                                ArticleDraft article = new ArticleDraft();
                                article.setId(jsonArray.getJSONObject(i).getString("id"));
                                article.setTitle(jsonArray.getJSONObject(i).getString("title"));
                                article.setUrl(jsonArray.getJSONObject(i).getString("load_url"));
                                // optInt yields 0 when is_local is absent, so the author comes
                                // from "department" unless is_local is exactly 1.
                                if(jsonArray.getJSONObject(i).optInt("is_local") == 1){
                                    article.setAuthor(jsonArray.getJSONObject(i).getString("author"));
                                }else{
                                    article.setAuthor(jsonArray.getJSONObject(i).getString("department"));
                                }
                                article.setPublishTime(jsonArray.getJSONObject(i).getString("publish_time"));
                                // The counts use optString, so a missing count does not abort
                                // parsing the page.
                                article.setClickCount(jsonArray.getJSONObject(i).optString("click_count"));
                                article.setLikeCount(jsonArray.getJSONObject(i).optString("like_count"));
                                article.setCommentsCount(jsonArray.getJSONObject(i).optString("comments_count"));

                                // title_images is optional; an article without it or with an empty
                                // array gets no image array.
                                JSONArray imageUrlsJsonArray = jsonArray.optJSONObject(i).optJSONArray("title_images");
                                if(imageUrlsJsonArray!=null && imageUrlsJsonArray.length()>0){
                                    int images_count = jsonArray.getJSONObject(i).getJSONArray("title_images").length();
                                    String [] images = new String[images_count];
                                    for(int j = 0;j<images_count;j++){
                                        images[j] = imageUrlsJsonArray.getString(j);
                                    }
                                    article.setImages(images);
                                }

                                newsList.add(article);
                            }
                            newsAdapter.notifyDataSetChanged();
                            // The spinner stops as soon as the data is shown, without waiting for
                            // the five-second timer.
                            pullToRefreshView.setRefreshing(false);
                        }else if(jsonObject.getInt("success")!=1){
                            pullToRefreshView.setVisibility(View.GONE);
                            tips_layout.setVisibility(View.VISIBLE);
                            newsList.clear();
                        }
                        // Reached for both the success and failure responses, but not when parsing
                        // throws.
                        newsListView.onLoadMoreComplete(2);
                    } catch (JSONException e) {
                        e.printStackTrace();
                        if(newsListView != null){
                            newsListView.onLoadMoreComplete(2);
                        }
                        if(toast != null){
                            toast.showDangerToast(getActivity(), toast, "数据请求错误",Toast.LENGTH_SHORT);
                        }
                    }catch (Exception e){
                        e.printStackTrace();
                    }
                    break;
                case 2:
                    try {
                        // Appends to the list without clearing it, so items from earlier pages
                        // stay above the new ones.
                        JSONObject jsonObject1 = new JSONObject(msg.obj.toString());
                        if (jsonObject1.getInt("success") == 1) {
                            JSONArray jsonArray1 = jsonObject1.getJSONArray("common_articles");
                            for (int i = 0; i < jsonArray1.length(); i++) {
                                ArticleDraft article = new ArticleDraft();
                                article.setId(jsonArray1.getJSONObject(i).getString("id"));
                                article.setTitle(jsonArray1.getJSONObject(i).getString("title"));
                                article.setUrl(jsonArray1.getJSONObject(i).getString("load_url"));
                                // title_image is read with getString here, so an item lacking it
                                // throws and the page is rolled back below.
                                article.setLink(jsonArray1.getJSONObject(i).getString("title_image"));
                                article.setPublishTime(jsonArray1.getJSONObject(i).getString("publish_time"));
                                article.setClickCount(jsonArray1.getJSONObject(i).optString("click_count"));
                                article.setLikeCount(jsonArray1.getJSONObject(i).optString("like_count"));
                                article.setCommentsCount(jsonArray1.getJSONObject(i).optString("comments_count"));
                                if (jsonArray1.getJSONObject(i).optInt("is_local") == 1) {
                                    article.setAuthor(jsonArray1.getJSONObject(i).getString("author"));
                                } else {
                                    article.setAuthor(jsonArray1.getJSONObject(i).getString("department"));
                                }

                                // This path reads image urls from "images", not from
                                // "title_images" as the refresh path does.
                                JSONArray imageUrls = jsonArray1.optJSONObject(i).optJSONArray("images");
                                if(imageUrls!=null && imageUrls.length()>0){
                                    int images_count = jsonArray1.getJSONObject(i).getJSONArray("images").length();
                                    String [] images = new String[images_count];
                                    for(int j = 0;j<images_count;j++){
                                        images[j] = imageUrls.getString(j);
                                    }
                                    article.setImages(images);
                                }
                                // page_count is refreshed per item, so an empty page leaves the
                                // previous value.
                                page_count = jsonObject1.getInt("page_count");
                                newsList.add(article);
                            }
                            newsAdapter.notifyDataSetChanged();
                        } else if(jsonObject1.getInt("success") != 1) {
                            if(toast != null){
                                // The server's message is shown, but current_page stays advanced,
                                // so the next load-more asks for the following page.
                                toast.showDangerToast(getActivity(), toast, jsonObject1.getString("message"), Toast.LENGTH_SHORT);
                            }
                        }
                        newsListView.onLoadMoreComplete(2);
                    } catch (JSONException e) {
                        e.printStackTrace();
                        // Rolls the page back so the next load-more retries it: current_page 2
                        // becomes 3 in onLoadMore and returns to 2 here, so 3 is requested again.
                        current_page -= 1;
                        newsListView.onLoadMoreComplete(2);
                        if (toast != null) {
                            toast.showDangerToast(getActivity(), toast, "数据请求错误", Toast.LENGTH_SHORT);
                        }
                    }catch(Exception e){
                        e.printStackTrace();
                    }
                    break;
                case 5:
                    try {
                        JSONObject jsonObject5 = new JSONObject(msg.obj.toString());
                        // Only Codes 200 and 400 are acted on; any other Code is ignored without a
                        // toast.
                        if(jsonObject5.optInt("Code") == 200){
                            UserSession.getInstance().setUnreadCount(jsonObject5.optInt("count"));
                            UserSession.getInstance().setCommentCount(jsonObject5.optInt("comment_count"));
                            UserSession.getInstance().setLikeCount(jsonObject5.optInt("like_count"));
                            SingletonEventManager.getInstance().trigger(new Event("has_new_message"));
                        }else if(jsonObject5.optInt("Code") == 400){
                            if(toast != null) {
                                toast.showDangerToast(getActivity(), toast, jsonObject5.getString("message"), Toast.LENGTH_SHORT);
                            }
                        }
                    } catch (JSONException e) {
                        e.printStackTrace();
                        if(toast != null){
                            toast.showDangerToast(getActivity(), toast, "数据请求错误",Toast.LENGTH_SHORT);
                        }
                    }catch (Exception e){
                        e.printStackTrace();
                    }
                    break;

            }
        }
    };

}
