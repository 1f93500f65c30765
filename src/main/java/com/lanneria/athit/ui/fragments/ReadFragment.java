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
import android.widget.Toast;

import com.lanneria.athit.R;
import com.lanneria.athit.evtdroid.event.Event;
import com.lanneria.athit.evtdroid.eventmanager.EventInterface;
import com.lanneria.athit.evtdroid.eventmanager.ListenerInterface;
import com.lanneria.athit.evtdroid.eventmanager.SingletonEventManager;
import com.lanneria.athit.model.AppPreferences;
import com.lanneria.athit.model.account.UserSession;
import com.lanneria.athit.model.entity.ArticleDraft;
import com.lanneria.athit.model.entity.Subscription;
import com.lanneria.athit.ui.activity.NewsWebViewActivity;
import com.lanneria.athit.ui.adapter.NewsAdapter;
import com.lanneria.athit.ui.widget.ColorToast;
import com.lanneria.athit.ui.widget.NewsListView;
import com.lanneria.athit.util.ApiClient;
import com.lanneria.athit.util.UpdateDialog;
import com.yalantis.phoenix.PullToRefreshView;

import java.util.ArrayList;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class ReadFragment extends Fragment {
    private NewsListView newsListView;
    private NewsAdapter newsAdapter;
    private String news_id, news_url;

    private ArrayList<ArticleDraft> newsList = new ArrayList<>();

    private int current_page = 1;
    private int page_count;
    private boolean loginRetried = false;
    private String token = "";
    private AppPreferences sharedConfig;
    private ColorToast toast;
    SingletonEventManager em = SingletonEventManager.getInstance();
    private RecommendListListener triggerAfterSendToken;
    private UniteRefreshListener triggerUniteNewsList;
    PullToRefreshView pullToRefreshView;
    private View view;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        sharedConfig = new AppPreferences(getActivity());
        toast = new ColorToast(getActivity());
        triggerAfterSendToken = new RecommendListListener();
        em.attach("unite_recommend_newslist", triggerAfterSendToken);
        triggerUniteNewsList = new UniteRefreshListener();
        em.attach("unite_trigger_refresh", triggerUniteNewsList);

        newsAdapter = new NewsAdapter(newsList, getActivity());
        if (sharedConfig.getUserId() != null && !(sharedConfig.getUserId()).trim().equals("")) {
            new Thread(new HasMessageThread()).start();
        }
    }

    @Nullable
    @Override
    public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        if (null != view) {
            ViewGroup parent = (ViewGroup) view.getParent();
            if (null != parent) {
                parent.removeView(view);
            }
        } else {
            view = inflater.inflate(R.layout.unite_layout, container, false);
            initView();
        }
        return view;
    }

    @Override
    public void onResume() {
        super.onResume();
    }

    private void initView() {
        if (view != null) {
            newsListView = (NewsListView) view.findViewById(R.id.news_listView);
            newsListView.onLoadMoreComplete(1);
            newsListView.setOnTouchListener(onTouchListener);
            pullToRefreshView = (PullToRefreshView) view.findViewById(R.id.ptr_layout);
            pullToRefreshView.setOnRefreshListener(new PullToRefreshView.OnRefreshListener() {
                @Override
                public void onRefresh() {
                    current_page = 1;
                    loginRetried = false;
                    new Thread(new RefreshThread()).start();
                    if (sharedConfig.getUserId() != null && !(sharedConfig.getUserId()).trim().equals("")) {
                        new Thread(new HasMessageThread()).start();
                    }

                    new Handler().postDelayed(new Runnable() {
                        @Override
                        public void run() {
                            if (pullToRefreshView.isRefreshing()) {
                                pullToRefreshView.setRefreshing(false);
                            }
                        }
                    }, 5000);
                }
            });
            new Thread(new RefreshThread()).start();
            newsListView.setAdapter(newsAdapter);
            newsListView.setOnRefreshListener(loadingMoreListener);
            newsListView.setOnItemClickListener(itemClickListener);
        }
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        em.detach("unite_recommend_newslist");
        em.detach("unite_trigger_refresh");
        newsListView.setOnRefreshListener(null);
        newsListView.setOnItemClickListener(null);
        newsListView.setOnTouchListener(null);
        pullToRefreshView.setOnRefreshListener(null);
        toast = null;
    }

    public View.OnTouchListener onTouchListener = new View.OnTouchListener() {
        @Override
        public boolean onTouch(View v, MotionEvent event) {
            if (event.getAction() == MotionEvent.ACTION_MOVE) {
                if (pullToRefreshView.isRefreshing()) {
                    pullToRefreshView.setRefreshing(false);
                    newsListView.smoothScrollBy(0, 0);
                }
            }
            return false;
        }
    };

    private class UniteRefreshListener implements ListenerInterface {
        @Override
        public void onEvent(EventInterface event) {
            current_page = 1;
            new Thread(new RefreshThread()).start();
        }
    }

    private class RecommendListListener implements ListenerInterface {
        @Override
        public void onEvent(EventInterface event) {
            current_page = 1;
            new Thread(new RefreshThread()).start();
            if (sharedConfig.getUserId() != null && !(sharedConfig.getUserId()).trim().equals("")) {
                new Thread(new HasMessageThread()).start();
            }
        }
    }

    public NewsListView.OnRefreshLoadingMoreListener loadingMoreListener = new NewsListView.OnRefreshLoadingMoreListener() {
        @Override
        public void onLoadMore() {
            current_page ++;
            new Thread(new LoadMoreThread()).start();
        }

        @Override
        public void onClickLoadMore() {
            current_page ++;
            new Thread(new LoadMoreThread()).start();
        }
    };

    public AdapterView.OnItemClickListener itemClickListener = new AdapterView.OnItemClickListener() {
        @Override
        public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
            news_id = newsAdapter.getNewslist().get(position).getId();
            news_url = newsAdapter.getNewslist().get(position).getUrl();
            String articleColumn = newsAdapter.getNewslist().get(position).getColumnName();
            String[] date = newsAdapter.getNewslist().get(position).getPublishTime().split("T");

            UserSession.getInstance().getReadNewsIds().add(news_id);

            NewsAdapter.NewsItemHolder tempHolder = (NewsAdapter.NewsItemHolder) view.getTag();

            if (id == newsAdapter.getItemId(position)) {
                tempHolder.title.setTextColor(getActivity().getResources().getColor(R.color.news_source_text_color));

            }

            Intent intent = new Intent(getActivity(), NewsWebViewActivity.class);
            Bundle bundle = new Bundle();
            bundle.putString("article_id", news_id);
            bundle.putString("article_url", news_url);
            bundle.putString("article_column", articleColumn);
            bundle.putString("article_date", date[0]);
            intent.putExtras(bundle);
            startActivity(intent);
        }
    };

    private class LoadMoreThread extends Thread {
        @Override
        public void run() {
            super.run();
            ApiClient client = new ApiClient(getActivity());
            String response = client.httpGet("http://app.campus-reader.example/v3/api/new-article-list?page="+ current_page + "&uuid=" + sharedConfig.getUuid());
            Message message = handler.obtainMessage();
            message.what= 2;
            message.obj = response;
            message.sendToTarget();
        }
    }

    private class RefreshThread extends Thread {
        @Override
        public void run() {
            super.run();
            ApiClient client = new ApiClient(getActivity());
            String response = client.httpGet("http://app.campus-reader.example/v3/api/new-article-list?page="+ current_page + "&uuid=" + sharedConfig.getUuid());
            Message message = handler.obtainMessage();
            message.what = 1;
            message.obj = response;
            message.sendToTarget();
        }
    }

    private class LoginCheckThread extends Thread {
        @Override
        public void run() {
            super.run();
            token = sharedConfig.getStringOrDefault("token", "");
            sharedConfig.putBoolean("is_check_done", true);
            String url = "http://app.campus-reader.example/v1/openconnected/initial?uuid="+ sharedConfig.getUuid() + "&user_id=" + sharedConfig.getUserId() + "&token="+ token;
            ApiClient client = new ApiClient(getActivity());
            String response = client.httpGet(url);
            Message message = handler.obtainMessage();
            message.what= 4;
            message.obj = response;
            message.sendToTarget();
        }
    }

    private class HasMessageThread extends Thread {
        @Override
        public void run() {
            super.run();
            ApiClient client = new ApiClient(getActivity());
            String response = client.httpGet("http://app.campus-reader.example/v1/openconnected/has-message?user_id="+ sharedConfig.getUserId()+"&uuid="+sharedConfig.getUuid());
            Message message = handler.obtainMessage();
            message.what= 5;
            message.obj = response;
            message.sendToTarget();
        }
    }

    @SuppressLint("HandlerLeak")
    private Handler handler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            JSONObject jb;
            JSONArray jarr;
            switch (msg.what) {
                case 1: // 首页统一列表刷新数据
                    try {
                        jb = new JSONObject(msg.obj.toString());
                        if (jb.optInt("Code") == 200) {
                            newsList.clear();
                            loginRetried = false;

                            jarr = jb.getJSONArray("articles");
                            current_page = jb.getInt("current_page");


                            for (int i = 0; i < jarr.length(); i ++) {
                                ArticleDraft article = new ArticleDraft();
                                article.setId(jarr.getJSONObject(i).getString("id"));
                                article.setTitle(jarr.getJSONObject(i).getString("title"));
                                article.setUrl(jarr.getJSONObject(i).getString("url"));
                                if (jarr.getJSONObject(i).optInt("is_local") == 1)
                                    article.setAuthor(jarr.getJSONObject(i).getString("author"));
                                article.setPublishTime(jarr.getJSONObject(i).getString("publish_time"));
                                article.setClickCount(jarr.getJSONObject(i).optString("click_count"));
                                article.setLikeCount(jarr.getJSONObject(i).optString("like_count"));
                                article.setCommentsCount(jarr.getJSONObject(i).optString("comments_count"));
                                article.setRecommended(jarr.getJSONObject(i).optInt("is_recommended", 0));
                                article.setCompetitive(jarr.getJSONObject(i).optInt("is_competetive", 0));

                                JSONArray j = jarr.optJSONObject(i).optJSONArray("images");
                                if (j != null && j.length() > 0) {
                                    int s = jarr.getJSONObject(i).optJSONArray("images").length();
                                    String []strings = new String[s];
                                    for (int k = 0; k < s; k++) {
                                        strings[k] = j.getString(k);
                                    }
                                    article.setImages(strings);
                                }

                                newsList.add(article);
                            }

                            newsAdapter.notifyDataSetChanged();
                            pullToRefreshView.setRefreshing(false);
                        } else if (jb.optInt("Code") == 400) {
                            current_page = 1;
                            if (!loginRetried) {
                                loginRetried = true;
                                new Thread(new LoginCheckThread()).start();
                            }
                        } else if (jb.optInt("JsonError") == 5004) {
                            if (toast != null)
                                toast.showDangerToast(getActivity(), toast, jb.getString("message"), Toast.LENGTH_SHORT);
                        } else if (jb.optInt("JsonError") == 5005) {
                            new Thread(new LoginCheckThread()).start();
                        }
                        newsListView.onLoadMoreComplete(2);
                    } catch (JSONException e) {
                        e.printStackTrace();
                        if (toast != null)
                            toast.showDangerToast(getActivity(), toast, "数据请求错误", Toast.LENGTH_SHORT);
                        pullToRefreshView.setRefreshing(false);
                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                    break;
                case 2: // 首页统一列表上拉数据
                    try {
                        jb = new JSONObject(msg.obj.toString());
                        if (jb.getInt("Code") == 200) {
                            jarr = jb.getJSONArray("articles");

                            for (int i = 0; i < jarr.length(); i ++) {
                                ArticleDraft article = new ArticleDraft();
                                article.setId(jarr.getJSONObject(i).getString("id"));
                                article.setTitle(jarr.getJSONObject(i).getString("title"));
                                article.setUrl(jarr.getJSONObject(i).getString("url"));
                                article.setLink(jarr.getJSONObject(i).getString("title_image"));
                                article.setPublishTime(jarr.getJSONObject(i).getString("publish_time"));
                                article.setClickCount(jarr.getJSONObject(i).optString("click_count"));
                                article.setLikeCount(jarr.getJSONObject(i).optString("like_count"));
                                article.setCommentsCount(jarr.getJSONObject(i).optString("comments_count"));
                                article.setRecommended(jarr.getJSONObject(i).optInt("is_recommended", 0));
                                article.setCompetitive(jarr.getJSONObject(i).optInt("is_competetive", 0));
                                if (jarr.getJSONObject(i).optInt("is_local") == 1)
                                    article.setAuthor(jarr.getJSONObject(i).getString("author"));

                                JSONArray j = jarr.optJSONObject(i).optJSONArray("images");
                                if (j != null && j.length() > 0) {
                                    int s = jarr.getJSONObject(i).getJSONArray("images").length();
                                    String []strings = new String[s];
                                    for (int k = 0; k < s; k++) {
                                        strings[k] = j.getString(k);
                                    }
                                    article.setImages(strings);
                                }

                                current_page = jb.getInt("current_page");
                                newsList.add(article);
                            }
                            newsAdapter.notifyDataSetChanged();
                        } else {
                            if (jb.getInt("Code") == 400) {
                                if (toast != null)
                                    toast.showDangerToast(getActivity(), toast, jb.getString("message"), Toast.LENGTH_SHORT);
                            }
                        }
                        newsListView.onLoadMoreComplete(2);
                    } catch (JSONException e) {
                        e.printStackTrace();
                        if (toast != null)
                            toast.showDangerToast(getActivity(), toast, "数据请求错误", Toast.LENGTH_SHORT);
                        current_page--;
                        newsListView.onLoadMoreComplete(2);
                    } catch (Exception e) {
                        e.printStackTrace();
                        current_page--;
                        newsListView.onLoadMoreComplete(2);
                    }
                    break;
                case 4: // 检查TOKEN信息
                    try {
                        jb = new JSONObject(msg.obj.toString());
                        String is_login = jb.getString("is_login");
                        String user_id = jb.getString("user_id");
                        if (is_login.equals("1")) {
                            sharedConfig.setUserId(user_id);
                        } else {
                            sharedConfig.setUserId("");
                            sharedConfig.putBoolean("is_login", false);
                        }
                        em.trigger(new Event("unite_recommend_newslist"));
                    } catch (JSONException e) {
                        e.printStackTrace();
                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                    break;
                case 5: // 首页刷新提醒是否有新的提醒
                    try {
                        jb = new JSONObject(msg.obj.toString());
                        if (jb.optInt("Code") == 200) {
                            UserSession.getInstance().setUnreadCount(jb.optInt("count"));
                            UserSession.getInstance().setCommentCount(jb.optInt("comment_count"));
                            UserSession.getInstance().setLikeCount(jb.optInt("like_count"));
                            SingletonEventManager.getInstance().trigger(new Event("has_new_message"));
                        } else if (jb.optInt("Code") == 400) {
                            if (toast != null)
                                toast.showDangerToast(getActivity(), toast, jb.getString("message"), Toast.LENGTH_SHORT);
                        }
                    } catch (JSONException e) {
                        e.printStackTrace();
                        if (toast != null)
                            toast.showDangerToast(getActivity(), toast, "数据请求错误", Toast.LENGTH_SHORT);
                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                    break;
                case 6: // 跟新检测
                    try {
                        jb = new JSONObject(msg.obj.toString());
                        final int version = jb.optInt("verCode");
                        final String url = jb.optString("download");
                        final String version_name = jb.optString("verName");
                        final String upgrade = jb.optString("description");
                        UpdateDialog updateDialog = new UpdateDialog(getActivity(), url, version, version_name, upgrade);
                        updateDialog.show();
                    } catch (JSONException e) {
                        e.printStackTrace();
                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                    break;
                case 7: // 订阅列表
                    try {
                        jb = new JSONObject(msg.obj.toString());
                        if (jb.getInt("subscribe_count") > 0) {
                            JSONArray array = jb.getJSONArray("subscribes");
                            UserSession.getUnsubscribed().clear();
                            UserSession.getSubscribed().clear();
                            for (int i = 0 ; i < array.length(); i ++) {
                                if (array.getJSONObject(i).getInt("subscribed") == 1) {
                                    Subscription subscription = new Subscription();
                                    subscription.setName(array.getJSONObject(i).optString("subscribe_name"));
                                    subscription.setId(array.getJSONObject(i).optInt("id"));
                                    UserSession.getSubscribed().add(subscription);
                                } else {
                                    Subscription subscription = new Subscription();
                                    subscription.setName(array.getJSONObject(i).optString("subscribe_name"));
                                    subscription.setId(array.getJSONObject(i).optInt("id"));
                                    UserSession.getUnsubscribed().add(subscription);
                                }
                            }
                        }
                    } catch (JSONException e) {
                        e.printStackTrace();
                    }
                    break;

            }
        }
    };
}
