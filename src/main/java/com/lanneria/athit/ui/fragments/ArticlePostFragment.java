/*
 * Shows the articles of the user whose id is stored in the app preferences, as a list with
 * pull-to-refresh and load-more, and lets the user open, edit or delete one. Worker threads make
 * HTTP GETs through ApiClient and post each raw reply to the handler under a code: 1 for the first
 * page, 2 for the next page, 3 for edit data and 4 for a delete. The handler parses the JSON and
 * updates the list, the adapter and the toasts. A reload starts from onCreateView, from onResume
 * when the list is empty, from pull-to-refresh and from the "myarticlerefresh" event. A long press
 * records the article id that the edit and delete requests and their replies read later, so that
 * field ties the dialogs to the handler.
 */
package com.lanneria.athit.ui.fragments;

import android.annotation.SuppressLint;
import android.app.AlertDialog;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.support.v4.app.Fragment;
import android.support.v4.widget.SwipeRefreshLayout;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.widget.AdapterView;
import android.widget.TextView;
import android.widget.Toast;

import com.lanneria.athit.R;
import com.lanneria.athit.evtdroid.event.Event;
import com.lanneria.athit.evtdroid.eventmanager.EventInterface;
import com.lanneria.athit.evtdroid.eventmanager.ListenerInterface;
import com.lanneria.athit.evtdroid.eventmanager.SingletonEventManager;
import com.lanneria.athit.model.AppPreferences;
import com.lanneria.athit.model.account.UserSession;
import com.lanneria.athit.model.entity.ArticleDraft;
import com.lanneria.athit.model.entity.PublishPicAreaEntity;
import com.lanneria.athit.ui.activity.NewsWebViewActivity;
import com.lanneria.athit.ui.activity.PublishActivity;
import com.lanneria.athit.ui.activity.WebViewNoNavigationBarActivity;
import com.lanneria.athit.ui.adapter.MyArticleAdapter;
import com.lanneria.athit.ui.widget.ColorToast;
import com.lanneria.athit.ui.widget.NewsListView;
import com.lanneria.athit.util.ApiClient;
import com.lanneria.athit.util.logger.LoggerFacade;

import java.util.ArrayList;
import java.util.LinkedHashMap;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class ArticlePostFragment extends Fragment implements View.OnTouchListener {

	/**
	 * The inflated layout is kept across onCreateView calls, so the list, adapter and listeners
	 * are set up once per fragment instance.
	 */
	View view = null;
	MyArticleAdapter articleAdapter;
	NewsListView listView;
	SwipeRefreshLayout pullToRefreshView;
	/**
	 * This is the list the adapter was built with; the handler clears it, fills it and removes
	 * from it, then calls notifyDataSetChanged.
	 */
	ArrayList<ArticleDraft> list = new ArrayList<ArticleDraft>();
	SingletonEventManager em = SingletonEventManager.getInstance();
	private ListingRefreshListener triggerMyArticleRefresh;

	/**
	 * Set on long press and read later by UpdateArticleThread, DeleteArticleThread and handler
	 * cases 3 and 4; a second long press before a reply arrives changes which id those steps use.
	 */
	String article_id;// 用于删除文章等用到
	/**
	 * Both paging values are copied from each successful reply; optInt yields 0 when the reply
	 * lacks them, and then onLoadMore never requests another page.
	 */
	int page_count;
	int current_page;
	/**
	 * Static, so it is shared by every instance of this fragment and outlives it; case 3 adds the
	 * server images of the article being edited here.
	 */
	static LinkedHashMap<String, PublishPicAreaEntity> netMap = new LinkedHashMap<String, PublishPicAreaEntity>();
	
	int article_position;

	private AppPreferences sharedConfig = null;
	private ColorToast toast = null;
	private AlertDialog dialog;
	private AlertDialog confirmDialog;

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		sharedConfig = new AppPreferences(getActivity());
		toast = new ColorToast(this.getActivity());
		articleAdapter = new MyArticleAdapter(list, getActivity());
		triggerMyArticleRefresh = new ListingRefreshListener();
	    // The same listener object is detached in onDestroy, so the attach and detach stay paired.
	    em.attach("myarticlerefresh", triggerMyArticleRefresh);
	}

	@Override
	public void onDestroy() {
		super.onDestroy();
		em.detach(triggerMyArticleRefresh);
	}

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {
		// Inflates and wires the view only on the first call; later calls reuse it.
		if (view == null) {
			view = inflater.inflate(R.layout.article_post_layout, container,
					false);
			initView();
		}
		// A reused view may still be attached to the container of an earlier call, and adding a
		// view that already has a parent throws, so it is detached first.
		ViewGroup parent = (ViewGroup) view.getParent();
		if (parent != null) {
			parent.removeView(view);
		}
		// Every call starts a fresh first-page load, including calls that reuse the view.
		new Thread(new LoadArticlesThread()).start();
		return view;
	}

	@Override
	public void onResume() {
		super.onResume();
		try {
			// Reloads only when the list shows no rows, so returning to a filled list does not
			// fetch again; any error here is only printed.
			if (listView != null && listView.getCount() <= 0) {
				new Thread(new LoadArticlesThread()).start();
			}
		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	private void initView() {
		// 为PullToRefreshView设置监听器。
		pullToRefreshView = (SwipeRefreshLayout) view
				.findViewById(R.id.ptr_layout);
		pullToRefreshView
				.setOnRefreshListener(new SwipeRefreshLayout.OnRefreshListener() {

					@Override
					public void onRefresh() {
						// 下拉刷新
						current_page = 0;
						new Thread(new LoadArticlesThread()).start();
					}
				});

		pullToRefreshView.setColorSchemeResources(android.R.color.holo_red_dark,
				android.R.color.holo_blue_dark, android.R.color.holo_orange_dark);

		listView = (NewsListView) view.findViewById(R.id.article_listview);
		listView.setAdapter(articleAdapter);
		listView.onLoadMoreComplete(1);
		listView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
			@Override
			public void onItemClick(AdapterView<?> parent,
					final View view, final int position, long id) {
				// Status "p" opens the full article view with its id, url and publish time; any
				// other status opens the preview screen with the url only.
				if (articleAdapter.getlist().get(position).getStatus()
						.equals("p")) {
					String article_url = articleAdapter.getlist()
							.get(position).getUrl();
					String article_id = articleAdapter.getlist().get(position)
							.getId();
					String article_date = articleAdapter.getlist()
							.get(position).getPublishTime();
					// 完整文章
					Intent intent = new Intent(getActivity(),
							NewsWebViewActivity.class);
					Bundle bundle = new Bundle();
					bundle.putString("article_id", article_id);
					bundle.putString("article_url", article_url);
					bundle.putString("article_date", article_date);
					intent.putExtras(bundle);
					startActivity(intent);
				} else {
					// 预览文章
					String article_url = articleAdapter.getlist()
							.get(position).getUrl();
					Intent intent = new Intent(getActivity(),
							WebViewNoNavigationBarActivity.class);
					Bundle bundle = new Bundle();
					bundle.putString("link", article_url);
					bundle.putString("name", "文章预览");
					intent.putExtras(bundle);
					startActivity(intent);
				}
			}
		});
		listView.setOnTouchListener(this);
		listView.setOnRefreshListener(new NewsListView.OnRefreshLoadingMoreListener() {
			@Override
			public void onLoadMore() {
				// Example: after a first load that sets current_page 1 and page_count 3, a scroll
				// raises current_page to 2 and requests page 2. Once current_page reaches 3, the
				// footer is completed without a request. Case 2 rolls the increment back if the
				// reply cannot be parsed.
				if (current_page < page_count) {
					current_page++;
					new Thread(new LoadMoreArticlesThread()).start();
				} else {
					listView.onLoadMoreComplete(2);
				}
			}
			@Override
			public void onClickLoadMore() {
				
			}
		});
		listView.setOnItemLongClickListener(new AdapterView.OnItemLongClickListener() {

			@Override
			public boolean onItemLongClick(AdapterView<?> view, View view1, int article_position, long l) {
				// The id and position go into fields because the dialog buttons and the later
				// handler cases act on whichever article was long pressed last.
				article_id = articleAdapter.getlist().get(article_position).getId();
				ArticlePostFragment.this.article_position = article_position;
				showEditDialog();
				// Returning true consumes the long press, so the item click handler does not also
				// fire.
				return true;
			}
		});

	}

	@Override
	public boolean onTouch(View view, MotionEvent event) {
		// A drag while the refresh spinner is running stops the spinner; returning false lets the
		// list keep handling the touch itself.
		if (event.getAction() == MotionEvent.ACTION_MOVE
				&& pullToRefreshView.isRefreshing()) {
			pullToRefreshView.setRefreshing(false);
			listView.smoothScrollBy(0, 0);
		}
		return false;
	}
	
	/**
	 * 显示编辑弹框
	 */
	private void showEditDialog() {
		// The dialog is shown before its window content is set, because AlertDialog installs its
		// own layout when first shown and would replace a custom one set earlier.
		dialog = new android.app.AlertDialog.Builder(getActivity()).create();
		dialog.show();

		Window window = dialog.getWindow();
		window.setContentView(R.layout.article_post_edit_dialog);

		TextView cancel_btn = (TextView) window.findViewById(R.id.cancel_btn);
		TextView edit_btn = (TextView) window.findViewById(R.id.edit_btn);

		edit_btn.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				// Editing is refused while UserSession reports that an upload is still running;
				// the dialog closes either way.
				if (!UserSession.getInstance().isUploadFinished()) {
					dialog.cancel();
					toast.showInfoToast(getActivity(), toast,
							"后台正在上传，请稍后", Toast.LENGTH_SHORT);
				} else {
					new Thread(new UpdateArticleThread()).start();
					dialog.cancel();
				}
			}
		});
		cancel_btn.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				// The button with id cancel_btn does more than close the dialog: it leads to the
				// delete confirmation, whose confirm button starts DeleteArticleThread.
				dialog.cancel();
				showConfirmDialog();
			}
		});
	}

	private void showConfirmDialog() {
		confirmDialog = new android.app.AlertDialog.Builder(getActivity()).create();
		confirmDialog.show();

		Window window = confirmDialog.getWindow();
		window.setContentView(R.layout.confirm_dialog);

		TextView cancel_btn = (TextView) window.findViewById(R.id.cancel_btn);
		TextView confirm_btn = (TextView) window.findViewById(R.id.confirm_btn);

		cancel_btn.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				confirmDialog.cancel();
			}
		});

		confirm_btn.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				new Thread(new DeleteArticleThread()).start();
				confirmDialog.cancel();
			}
		});
	}

	/**
	 * The network call runs off the main thread, and the raw reply goes to the handler as message
	 * 1 instead of touching views here.
	 */
	private class LoadArticlesThread extends Thread {
		@Override
		public void run() {
			super.run();
			ApiClient api = new ApiClient(getActivity());
			String json5 = api
					.httpGet("http://app.service.example/v1/openconnected/my-articles?"
							+ "uuid="
							+ sharedConfig.getUuid()
							+ "&"
							+ "user_id="
							+ sharedConfig.getUserId()
							+ "&page="
							+ "");
			Message msg = handler.obtainMessage();
			msg.what = 1;
			msg.obj = json5;
			msg.sendToTarget();
		}
	}

	/**
	 * Same request as LoadArticlesThread, but it sends current_page, which onLoadMore has already
	 * incremented; the reply goes to case 2 to be appended.
	 */
	private class LoadMoreArticlesThread extends Thread {
		@Override
		public void run() {
			super.run();
			ApiClient api = new ApiClient(getActivity());
			String json5 = api.httpGet("http://app.service.example/v1/openconnected/my-articles?"
					+ "uuid="
					+ sharedConfig.getUuid()
					+ "&"
					+ "user_id="
					+ sharedConfig.getUserId()
					+ "&page="
					+ current_page);
			Message msg = handler.obtainMessage();
			msg.what = 2;
			msg.obj = json5;
			msg.sendToTarget();
		}
	}

	/**
	 * 更新文章
	 */
	private class UpdateArticleThread extends Thread {
		@Override
		public void run() {
			super.run();
			ApiClient api = new ApiClient(getActivity());
			String json = api.httpGet("http://app.service.example/v3/api/circle-update-article?"
					+ "user_id="
					+ sharedConfig.getUserId()
					+ "&"
					+ "article_id="
					+ article_id);
			Message msg = handler.obtainMessage();
			msg.what = 3;
			msg.obj = json;
			msg.sendToTarget();
		}
	}

	/**
	 * Deletes the article whose id the last long press recorded; case 4 removes it from the list
	 * only if the server reports success.
	 */
	private class DeleteArticleThread extends Thread{
		@Override
		public void run() {
			super.run();
			ApiClient api = new ApiClient(getActivity());
			String json = api.httpGet("http://app.service.example/v1/openconnected/delete-my-article?"
					+ "article_id="
					+ article_id + "&user_id="
					+ sharedConfig.getUserId());
			Message msg = handler.obtainMessage();
			msg.what = 4;
			msg.obj = json;
			msg.sendToTarget();
		}
	}

	@SuppressLint("HandlerLeak")
	Handler handler = new Handler() {
		@Override
		public void handleMessage(android.os.Message msg) {
			switch (msg.what) {
			// 加载数据
				case 1:
					try {
						// A reply whose Code is neither 200 nor 400, and that has no JsonError
						// 5004, shows no toast, but the footer and the spinner are still reset
						// below.
						JSONObject object = new JSONObject(msg.obj.toString());
						if (object.optInt("Code") == 200) {
							// The list is cleared before parsing, so a first-page reply replaces
							// the rows instead of adding to them.
							list.clear();
							JSONArray jsonArray = object.getJSONArray("articles");
							current_page = object.optInt("current_page");
							page_count = object.optInt("page_count");
							for (int i = 0; i < jsonArray.length(); i++) {
								ArticleDraft entity = new ArticleDraft();
								// getString throws JSONException when id, title, url, author or
								// publish_time is missing, which ends the loop in the catch below;
								// the other fields use opt variants and default to empty or 0.
								entity.setId(jsonArray.getJSONObject(i).getString("id"));
								entity.setTitle(jsonArray.getJSONObject(i).getString("title"));
								entity.setUrl(jsonArray.getJSONObject(i).getString("url"));
								entity.setAuthor(jsonArray.getJSONObject(i).getString("author"));
								entity.setPublishTime(jsonArray.getJSONObject(i).getString("publish_time"));
								entity.setClickCount(jsonArray.getJSONObject(i).optString("click_count"));
								entity.setLikeCount(jsonArray.getJSONObject(i).optString("like_count"));
								entity.setCommentsCount(jsonArray.getJSONObject(i).optString("comments_count"));
								entity.setChecked(jsonArray.getJSONObject(i).optInt("is_checked"));
								entity.setStatus(jsonArray.getJSONObject(i).optString("status"));
								entity.setAuditMessage(jsonArray.getJSONObject(i).optString("audit_message"));
								// Subscription names are optional; each entry's subscribe_name is
								// added to the article in order.
								if (jsonArray.optJSONObject(i).optJSONArray("subscribes") != null) {
									JSONArray tagArray = jsonArray.optJSONObject(i).optJSONArray("subscribes");
									for (int j = 0; j < tagArray.length(); j++) {
										entity.addSubscribeName(tagArray.getJSONObject(j).optString("subscribe_name"));
									}
								}
								list.add(entity);
							}
							articleAdapter.notifyDataSetChanged();
						} else if (object.optInt("Code") == 400) {
							toast.showDangerToast(getActivity(), toast,
									object.optString("message"), Toast.LENGTH_SHORT);
						} else if(object.optInt("JsonError") == 5004){
							toast.showDangerToast(getActivity(), toast,
									object.getString("message"), Toast.LENGTH_SHORT);
						}
						listView.onLoadMoreComplete(2);
						pullToRefreshView.setRefreshing(false);
					} catch (JSONException e1) {
						e1.printStackTrace();
						pullToRefreshView.setRefreshing(false);
						toast.showDangerToast(getActivity(), toast,
								"数据请求错误", Toast.LENGTH_SHORT);
					} catch (Exception e2){
						e2.printStackTrace();
					}
					break;

				// 加载更多
				case 2:
					try {
						JSONObject object1 = new JSONObject(msg.obj.toString());
						// Mirrors case 1, except the list is not cleared, so the new page is
						// appended after the rows already shown.
						if (object1.optInt("Code") == 200) {
							JSONArray jsonArray = object1.getJSONArray("articles");
							current_page = object1.optInt("current_page");
							page_count = object1.optInt("page_count");
							for (int i = 0; i < jsonArray.length(); i++) {
								ArticleDraft entity = new ArticleDraft();
								entity.setId(jsonArray.getJSONObject(i).getString("id"));
								entity.setTitle(jsonArray.getJSONObject(i).getString("title"));
								entity.setUrl(jsonArray.getJSONObject(i).getString("url"));
								entity.setAuthor(jsonArray.getJSONObject(i).getString("author"));
								entity.setPublishTime(jsonArray.getJSONObject(i).getString("publish_time"));
								entity.setClickCount(jsonArray.getJSONObject(i).optString("click_count"));
								entity.setLikeCount(jsonArray.getJSONObject(i).optString("like_count"));
								entity.setCommentsCount(jsonArray.getJSONObject(i).optString("comments_count"));
								entity.setChecked(jsonArray.getJSONObject(i).optInt("is_checked"));
								entity.setStatus(jsonArray.getJSONObject(i).optString("status"));
								entity.setAuditMessage(jsonArray.getJSONObject(i).optString("audit_message"));
								if (jsonArray.optJSONObject(i).optJSONArray("subscribes") != null) {
									JSONArray tagArray = jsonArray.optJSONObject(i).optJSONArray("subscribes");
									for (int j = 0; j < tagArray.length(); j++) {
										entity.addSubscribeName(tagArray.getJSONObject(j).optString("subscribe_name"));
									}
								}
								list.add(entity);
							}
							articleAdapter.notifyDataSetChanged();
						} else if (object1.optInt("Code") == 400) {
							toast.showDangerToast(getActivity(), toast,
									object1.getString("message"), Toast.LENGTH_SHORT);
						} else if(object1.optInt("JsonError") == 5004){
							toast.showDangerToast(getActivity(), toast,
									object1.getString("message"), Toast.LENGTH_SHORT);
						}
						listView.onLoadMoreComplete(2);
					} catch (JSONException e) {
						e.printStackTrace();
						// Undoes the increment made in onLoadMore, so the next scroll asks for the
						// same page again.
						current_page--;
						listView.onLoadMoreComplete(2);
						toast.showDangerToast(getActivity(), toast,
								"数据请求错误", Toast.LENGTH_SHORT);
					} catch (Exception e){
						e.printStackTrace();
					}
					break;

				// 更新文章
				case 3:
					try {
						JSONObject object = new JSONObject(msg.obj.toString());
						// Any success value other than 1 ends here without feedback.
						if (object.optInt("success") == 1) {
							Intent intent = new Intent(getActivity(), PublishActivity.class);
							Bundle bundle = new Bundle();
							JSONArray subscribeArray = object.getJSONArray("subscribe");

							// Only the first subscription id goes into the bundle, while all names
							// are joined; for example, subscriptions named A and B give
							// "已选择：A;B;".
							if (subscribeArray.length() > 0) {
								int[] subscribe_id = new int[subscribeArray.length()];
								StringBuilder stringBuilder = new StringBuilder();
								stringBuilder.append("已选择：");
								for (int i = 0; i < subscribe_id.length; i++) {
									subscribe_id[i] = subscribeArray.getJSONObject(i).getInt("subscribe_id");
									stringBuilder.append(subscribeArray.getJSONObject(i).getString("subscribe_name") + ";");
								}
								bundle.putInt("subscribe_id", subscribe_id[0]);
								bundle.putString("subscribe_name", String.valueOf(stringBuilder));
							}
							JSONArray picArray = object.getJSONArray("images");
							for (int i = 0; i < picArray.length(); i++) {
								PublishPicAreaEntity prePublishArticleEntity = new PublishPicAreaEntity();
								prePublishArticleEntity.setPic_url(picArray.getJSONObject(i).getString("url"));
								LoggerFacade.info("获得的pic url---- >" + picArray.getJSONObject(i).getString("url"));
								prePublishArticleEntity.setPic_remark(picArray.getJSONObject(i).getString("description"));
								prePublishArticleEntity.setPic_name(picArray.getJSONObject(i).getString("file_name"));
								prePublishArticleEntity.setPic_ext(picArray.getJSONObject(i).getString("ext"));
								// Long.parseLong throws NumberFormatException for a non-numeric
								// id, and the generic catch only prints it.
								prePublishArticleEntity.setPic_id(Long.parseLong(article_id));
								prePublishArticleEntity.setUpload_flag(1);//设置网络标识位
								// The key is a random number in [0, 20) placed before the url, so
								// the same url added twice usually lands under different keys;
								// this file adds entries to the static map but never removes them.
								netMap.put((Math.random() * 20) + prePublishArticleEntity.getPic_url(), prePublishArticleEntity);
							}
							bundle.putInt("allow_comment", object.optInt("allow_comment"));
							bundle.putString("content", object.optString("content"));
							bundle.putString("title", object.optString("title"));
							bundle.putString("article_id", article_id);
							intent.putExtra("update_article", bundle);
							intent.putExtra("from_articlePost", true);
							UserSession.getInstance().setUpdateMode(true);
							getActivity().startActivity(intent);
						}
					} catch (JSONException e) {
						e.printStackTrace();
						toast.showDangerToast(getActivity(), toast,
								"数据请求错误", Toast.LENGTH_SHORT);
						LoggerFacade.info("错误：" + msg.obj.toString());
					}catch (Exception e2){
						e2.printStackTrace();
					}
					break;

				// 删除文章
				case 4:
					try {
						JSONObject object = new JSONObject(msg.obj.toString());
						// getInt throws if success is absent, which is reported through the
						// JSONException branch with the raw reply logged.
						if (object.getInt("success") == 1) {
							toast.showSuccessToast(getActivity(), toast,
									"删除成功", Toast.LENGTH_SHORT);
							// Removes only the first row whose id matches; if the article is no
							// longer in the list, nothing is removed but the refresh still runs.
							for (int i = 0; i < list.size(); i++) {
								if (list.get(i).getId().equals(article_id)) {
									list.remove(i);
									break;
								}
							}
							articleAdapter.notifyDataSetChanged();
							SingletonEventManager.getInstance().trigger(new Event("unite_trigger_refresh"));
						} else {
							LoggerFacade.info(object.getString("message"));
							toast.showDangerToast(getActivity(), toast,
									object.getString("message"), Toast.LENGTH_SHORT);
						}
					} catch (JSONException e) {
						e.printStackTrace();
						LoggerFacade.info(msg.obj.toString());
						toast.showDangerToast(getActivity(), toast,
								"数据请求错误", Toast.LENGTH_SHORT);
					} catch (Exception e2){
						e2.printStackTrace();
					}
					break;
			}
		}
	};

	/**
	 * Any event delivered to this listener starts a full first-page reload, whatever the event
	 * contains.
	 */
	private class ListingRefreshListener implements ListenerInterface{
		@Override
		public void onEvent(EventInterface event) {
				new Thread(new LoadArticlesThread()).start();
		}
	}

	/**
	 * Returns the live static map itself, so changes made through it are seen here and by later
	 * edits.
	 */
	public static LinkedHashMap<String, PublishPicAreaEntity> getNetMap(){
		return netMap;
	}

}
