/*
 * Runs an article search screen: a SearchView in the action bar submits a query, a background
 * thread fetches one page of results over HTTP, and SearchResultHandler parses the JSON on the
 * main thread into newsList, which SearchNewsAdapter shows in the NewsListView. current_page,
 * page_count and search_text are shared by the submit path, onLoadMore and the handler. The
 * handler overwrites the page counters from each response, so onLoadMore only asks for a further
 * page while the server reports more. Message 1 replaces the list with a first page, and message 2
 * appends a further page. Tapping a result opens NewsWebViewActivity with that article's id,
 * column and url.
 */
package com.lanneria.athit.ui.activity;

import android.annotation.SuppressLint;
import android.annotation.TargetApi;
import android.content.Context;
import android.content.Intent;
import android.graphics.drawable.ColorDrawable;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.support.v7.app.ActionBar;
import android.support.v7.widget.SearchView;
import android.text.Html;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.MenuItem;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.view.inputmethod.InputMethodManager;
import android.widget.AdapterView;
import android.widget.AutoCompleteTextView;
import android.widget.TextView;
import android.widget.Toast;

import com.lanneria.athit.R;
import com.lanneria.athit.model.entity.ArticleDraft;
import com.lanneria.athit.ui.activity.base.BaseSwipeActivity;
import com.lanneria.athit.ui.adapter.SearchNewsAdapter;
import com.lanneria.athit.ui.widget.ColorToast;
import com.lanneria.athit.ui.widget.NewsListView;
import com.lanneria.athit.ui.widget.SearchListView;
import com.lanneria.athit.util.ApiClient;
import com.lanneria.athit.util.StatusBarHelper;
import com.lanneria.athit.util.logger.LoggerFacade;

import java.net.URLEncoder;
import java.util.ArrayList;
import java.util.concurrent.Executors;
import java.util.concurrent.ScheduledExecutorService;
import java.util.concurrent.ScheduledFuture;
import java.util.concurrent.TimeUnit;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class SearchActivity extends BaseSwipeActivity implements NewsListView.OnRefreshLoadingMoreListener,
		SearchListView.OnRefreshLoadingMoreListener {

	/**
	 * Pool of ten threads, used in this class only through schedule(); searches and page loads
	 * start plain Threads instead.
	 */
	private ScheduledExecutorService scheduledExecutorService = Executors.newScheduledThreadPool(10);

	private NewsListView newsListView;
	private SearchNewsAdapter newsAdapter;
	/**
	 * Page last requested or reported by the server, starting at 1; onLoadMore raises it before a
	 * fetch, and the handler replaces it with the response's current_page.
	 */
	private int current_page = 1;
	/**
	 * Total pages from the latest response; it stays 0 until a search with results returns, so an
	 * earlier onLoadMore takes the else branch (1 < 0 is false).
	 */
	private int page_count;
	/**
	 * Query of the last submit; LoadMoreRunnable reuses it and compares against it so that a page
	 * for an older query is dropped.
	 */
	private String search_text;
	/**
	 * Shared by reference with SearchNewsAdapter, so it is changed in place and each change is
	 * followed by notifyDataSetChanged instead of a new list.
	 */
	private ArrayList<ArticleDraft> newsList = new ArrayList<ArticleDraft>();
	private String news_id,article_column = null;
	private ColorToast toast;

	private TextView searchInfo;

	private SearchView searchView;
	private InputMethodManager inputMethodManager;

	private SearchResultHandler myHandler;
	
	private String currentSearchTip;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.search_layout);
		toast = new ColorToast(SearchActivity.this);
		initView();

		inputMethodManager = (InputMethodManager) this.getSystemService(Context.INPUT_METHOD_SERVICE);
		myHandler = new SearchResultHandler();
		// The translucent status bar needs API 19; on older versions the window flags are left as
		// they are.
		if (Build.VERSION.SDK_INT >= 19) {
			setTranslucentStatus(true);
		}

		StatusBarHelper mStatusBarHelper = new StatusBarHelper(SearchActivity.this);  
        mStatusBarHelper.setStatusBarTintEnabled(true);  
        mStatusBarHelper.setStatusBarTintDrawable(getResources().getDrawable(R.drawable.status_background));  
        
        ActionBar ab = getSupportActionBar();
		// Custom view, title and up arrow are all enabled, and the title is blanked next so only
		// the custom search view shows beside the arrow.
		ab.setDisplayOptions(ActionBar.DISPLAY_SHOW_CUSTOM | ActionBar.DISPLAY_SHOW_TITLE | ActionBar.DISPLAY_HOME_AS_UP);
		setTitle(" ");
		ActionBar mActionBar = getSupportActionBar();
		mActionBar.setBackgroundDrawable(new ColorDrawable(getResources().getColor(R.color.primary_blue)));

        LayoutInflater inflator = (LayoutInflater) this .getSystemService(Context.LAYOUT_INFLATER_SERVICE);
		// Inflated with a null parent because setCustomView below attaches it with its own layout
		// params.
		View v = inflator.inflate(R.layout.search_layout_title, null);
		
		searchView = (SearchView) v.findViewById(R.id.search_view);
		searchView.setQueryHint(Html.fromHtml("<font color = #ffffff>搜索文章</font>"));
		// The inner text field is looked up by id so that its hint and text colours can be set to
		// white, matching the blue action bar background set above.
		AutoCompleteTextView mAutoCompleteTextView = (AutoCompleteTextView) searchView.findViewById(R.id.search_src_text);
		mAutoCompleteTextView.setHintTextColor(getResources().getColor(R.color.white));
		mAutoCompleteTextView.setTextColor(getResources().getColor(R.color.white));
		
		searchView.setVisibility(View.VISIBLE); 
        // Iconified by default but then de-iconified, so the field opens expanded; on API 14 and
        // up onActionViewExpanded expands it as an action view too.
        searchView.setIconifiedByDefault(true);  
        searchView.setIconified(false);  
        if(Build.VERSION.SDK_INT>=14){ 
            searchView.onActionViewExpanded();
        }
		
		searchView.setOnCloseListener(new SearchView.OnCloseListener() {

			// Returning true consumes the close, so the SearchView's default close handling does
			// not run.
			@Override
			public boolean onClose() {
				
				return true;
			}
		});
		
		// 监听事件  
        searchView.setOnQueryTextListener(new SearchView.OnQueryTextListener() {
			
			@Override
			public boolean onQueryTextSubmit(String query) {
				// A submit restarts paging: search_text, the list and current_page are reset
				// before the fetch thread reads current_page, so the request asks for page 1.
				search_text = query;
				 newsList.clear();
				 newsAdapter.notifyDataSetChanged();
				current_page = 1;
				new Thread(new SearchRunnable(query)).start();
				// The list is put into load state 1 while the request runs; the handler later sets
				// state 2 or 0.
				newsListView.onLoadMoreComplete(1);
				hideSoftInput();
				return true;
			}
			
			@Override
			public boolean onQueryTextChange(String newText) {
					// Empty text, as after clearing the box, is not passed to showSearchTip.
					if(newText!=null&&newText.length()>0){
						currentSearchTip = newText;
						showSearchTip(newText);
					}		
					return true;
			}
		});
		
		ActionBar.LayoutParams params = new ActionBar.LayoutParams(ActionBar.LayoutParams.WRAP_CONTENT, ActionBar.LayoutParams.WRAP_CONTENT, Gravity.CENTER_VERTICAL | Gravity.RIGHT);
		mActionBar.setCustomView(v, params);
	     
	 	// Adjust-resize keeps the results list above the keyboard, and state-visible asks for the
	 	// keyboard on entry.
	 	getWindow().setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_ADJUST_RESIZE | WindowManager.LayoutParams.SOFT_INPUT_STATE_VISIBLE);
	// 延迟显示软件盘
		new Handler().postDelayed(new Runnable() {
			@Override
			public void run() {
				// Focus is requested after 100 ms, once the custom view has been attached, and the
				// view that then holds focus is logged.
				searchView.requestFocus();
				//这里认是searchView的输入栏获得焦点
				LoggerFacade.info(String.valueOf(getWindow().getCurrentFocus()));
			}
		},100);


	}

	@Override
	public boolean onOptionsItemSelected(MenuItem item) {
		switch (item.getItemId()) {
		// The up arrow closes the screen; the item is still passed on to the superclass.
		case android.R.id.home:
			finish();
			break;
		default:
			break;
		}
		return super.onOptionsItemSelected(item);
	}

	private void initView() {
		searchInfo = (TextView)findViewById(R.id.search_info);
		// The info text stays hidden until a search returns no results or an error message.
		searchInfo.setVisibility(View.GONE);
		
		newsListView = (NewsListView) findViewById(R.id.news_search_listView);
		newsAdapter = new SearchNewsAdapter(newsList, this);
		newsListView.setAdapter(newsAdapter);
		newsListView.setOnItemClickListener(itemClickListener);
		newsListView.setOnRefreshListener(this);
		// The list starts in load state 0 before any search.
		newsListView.onLoadMoreComplete(0);
	}
	
	public void showSearchTip(String tip){
		
	}

	/**
	 * The click position indexes newsList directly, and the three values go to NewsWebViewActivity
	 * under article_id, article_column and article_url.
	 */
	public AdapterView.OnItemClickListener itemClickListener = new AdapterView.OnItemClickListener() {
		@Override
		public void onItemClick(AdapterView<?> parent, View view, int position, long id) {

			// hint holds the content, as filled in by SearchResultHandler; subscribeNames holds
			// the column name (columnOf).
			news_id = newsList.get(position).getId();
			article_column = newsList.get(position).getSubscribeNames();
			String url = newsList.get(position).getUrl();
			Intent intent = new Intent(SearchActivity.this, NewsWebViewActivity.class);
			Bundle data = new Bundle();
			data.putString("article_id", news_id);
			data.putString("article_column", article_column);
			data.putString("article_url", url);
			intent.putExtras(data);
			startActivity(intent);
		}
	};

	@Override
	public void onLoadMore() {

		// Example: after a response with current_page 2 and page_count 5, the page is raised to 3
		// and fetched; at current_page 5 the list is put in state 2 and nothing is requested.
		if (current_page < page_count) {
			// Increment before creating the runnable, since LoadMoreRunnable reads current_page when
			// it is created.
			current_page++;
			newsListView.onLoadMoreComplete(1);
			new Thread(new LoadMoreRunnable(search_text)).start();
		} else {
			newsListView.onLoadMoreComplete(2);
		}
	}

	@Override
	public void onClickLoadMore() {

	}

	/**
	 * The column of a result, read like the article screen reads it (subscribe[0].subscribe_name).
	 * Null when the result names none; the article screen then takes it from the article itself.
	 */
	private static String columnOf(JSONObject article) {
		// optJSONArray and optJSONObject return null instead of throwing, so a missing or empty
		// subscribe array, or a first entry that is not an object, all yield null.
		JSONArray subscribe = article.optJSONArray("subscribe");
		return subscribe != null && subscribe.optJSONObject(0) != null
				? subscribe.optJSONObject(0).optString("subscribe_name", null) : null;
	}

	/**
	 * Runs the runnable once after delay milliseconds on the pool; the returned future can cancel
	 * it before it starts.
	 */
	public ScheduledFuture<?> schedule(Runnable runnable, long delay) {
		return scheduledExecutorService.schedule(runnable, delay, TimeUnit.MILLISECONDS);
	}

	/**
	 * Fetches the first page off the main thread; unlike LoadMoreRunnable, it reads current_page
	 * when run() builds the URL, not when it is constructed.
	 */
	class SearchRunnable implements Runnable {
		String query;
		public SearchRunnable(String event){
			query = event;
		}
		@Override
		public void run(){
			String jsonString = new ApiClient(SearchActivity.this).httpGet("http://app.campus-news.example/v1/openconnected/search" + "?page=" + current_page + "&q=" + URLEncoder.encode(query));
			if (query != null) {
				// The raw response string goes to the main-thread handler as message 1 for
				// parsing.
				myHandler.sendMessage(myHandler.obtainMessage(1, jsonString));
			}
		}	
	}
	
	class LoadMoreRunnable implements Runnable {
		String query;
		int page;
		public LoadMoreRunnable(String event){
			query = event;
			page = current_page;
		}
		@Override
		public void run(){
			String jsonString = new ApiClient(SearchActivity.this).httpGet("http://app.campus-news.example/v1/openconnected/search" + "?page=" + page + "&q=" + URLEncoder.encode(query));
			// A page is posted as message 2 only if its query still equals search_text; if a new
			// search was submitted in the meantime, the stale page is dropped.
			if (query != null && query.equals(search_text)) {
				myHandler.sendMessage(myHandler.obtainMessage(2, jsonString));
			}
		}	
	}

	// 隐藏键盘
	private void hideSoftInput() {

		// The window token of the focused view is needed to hide the keyboard, so nothing happens
		// when no view has focus.
		if (inputMethodManager != null) {
			View v = getCurrentFocus();
			if (v != null) {
				inputMethodManager.hideSoftInputFromWindow(v.getWindowToken(), InputMethodManager.HIDE_NOT_ALWAYS);
				searchView.clearFocus();
			}
		}

	}

	@SuppressLint("HandlerLeak")
	private class SearchResultHandler extends Handler {

		@Override
		public void handleMessage(Message msg) {

			super.handleMessage(msg);

			switch (msg.what) {
			case 1:
				// The list is cleared before parsing, so a failed first page leaves it empty.
				newsList.clear();
				try {
					JSONObject json = new JSONObject(msg.obj.toString());
					// optInt gives 0 when total_count is absent, which sends such a response to
					// the no-results branch.
					if (json.optInt("total_count") > 0) {
						JSONArray articles = json.getJSONArray("articles");
						if (articles != null) {
							// The server's page numbers replace the local ones, so onLoadMore
							// works from what the server reports.
							current_page = json.getInt("current_page");
							page_count = json.getInt("page_count");
							json.getInt("total_count");
								searchInfo.setVisibility(View.GONE);
								for (int i = 0; i < articles.length(); i++) {
									ArticleDraft news = new ArticleDraft();
									news.setId(articles.getJSONObject(i).getString("id"));
									news.setTitle(articles.getJSONObject(i).getString("title"));
									news.setUrl(articles.getJSONObject(i).getString("url"));
									news.setHint(articles.getJSONObject(i).getString("content"));
									// columnOf may give null, which is passed to addSubscribeName
									// as it is.
									news.addSubscribeName(columnOf(articles.getJSONObject(i)));
									newsList.add(news);
								}

								newsAdapter.notifyDataSetChanged();
								newsListView.onLoadMoreComplete(2);
							}
					} else {
						// A response with Code 400 carries its own message, shown both as a toast
						// and in searchInfo; any other zero-count response shows the fixed
						// no-results text.
						if(json.optInt("Code") == 400){
							String mess = json.getString("messages");
							toast.showDangerToast(SearchActivity.this, toast, mess, Toast.LENGTH_SHORT);
							searchInfo.setVisibility(View.VISIBLE);
							searchInfo.setText(mess);
							newsListView.onLoadMoreComplete(0);
						}else{
							searchInfo.setVisibility(View.VISIBLE);
							searchInfo.setText("未找到相关文章");
							newsListView.onLoadMoreComplete(0);
						}
					}
				} catch (JSONException e) {
					// Malformed JSON shows an error toast; a null msg.obj throws
					// NullPointerException in toString and is only logged by the second catch.
					e.printStackTrace();
					toast.showDangerToast(SearchActivity.this, toast, "数据请求错误", Toast.LENGTH_SHORT);
				}catch (Exception e)
				{
					e.printStackTrace();
				}
				break;
			case 2:
				try {
				
					JSONObject json = new JSONObject(msg.obj.toString());
					// Unlike the first page, getInt throws here when total_count is missing, which
					// leads to the JSONException branch below.
					if (json.getInt("total_count") > 0) {
						JSONArray articles = json.getJSONArray("articles");
						if (articles != null) {
							current_page = json.getInt("current_page");
							page_count = json.getInt("page_count");
							searchInfo.setVisibility(View.GONE);
							for (int i = 0; i < articles.length(); i++) {
								ArticleDraft news = new ArticleDraft();
								news.setId(articles.getJSONObject(i).getString("id"));
								news.setTitle(articles.getJSONObject(i).getString("title"));
								news.setUrl(articles.getJSONObject(i).getString("url"));
								news.setHint(articles.getJSONObject(i).getString("content"));
								news.addSubscribeName(columnOf(articles.getJSONObject(i)));
								// Appended after the rows already shown instead of replacing them.
								newsList.add(news);
							}

							newsAdapter.notifyDataSetChanged();
							newsListView.onLoadMoreComplete(2);
						}
					} else {
						if(json.optInt("Code") == 400){
							String mess = json.getString("messages");
							toast.showDangerToast(SearchActivity.this, toast, mess, Toast.LENGTH_SHORT);
							searchInfo.setVisibility(View.VISIBLE);
							searchInfo.setText(mess);
							newsListView.onLoadMoreComplete(0);
						}else{
							searchInfo.setVisibility(View.VISIBLE);
							searchInfo.setText("未找到相关文章");
							newsListView.onLoadMoreComplete(0);
						}
					}
				} catch (JSONException e) {
					e.printStackTrace();
					// The page counter goes back one so the next onLoadMore requests the same page
					// again; for example, a failed page 3 returns current_page to 2, and the next
					// scroll asks for 3.
					current_page--;
					newsListView.onLoadMoreComplete(2);
					toast.showDangerToast(SearchActivity.this, toast, "数据请求错误", Toast.LENGTH_SHORT);
				}catch (Exception e)
				{
					e.printStackTrace();
				}
				break;
			}
		}
	}
	
	@TargetApi(19)
	@SuppressWarnings("unused")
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
		} catch (Exception e) {
			e.printStackTrace();
		}
	}

}
