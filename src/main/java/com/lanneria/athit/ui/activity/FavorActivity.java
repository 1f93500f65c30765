/*
 * Shows the signed-in user's favorited articles in a pull-to-refresh, load-more list and lets a
 * long press remove one. Three worker threads send HTTP GETs built from the stored uuid and user
 * id and post the raw response to one main-thread Handler, tagged 1 for refresh, 2 for next page
 * and 3 for delete. The Handler parses the JSON and updates mFavorList, which the adapter shares
 * by reference, so changes show after notifyDataSetChanged. Paging state in cur_page and
 * page_count is set by a refresh and then advanced by onLoadMore.
 */
package com.lanneria.athit.ui.activity;

import android.annotation.TargetApi;
import android.app.AlertDialog;
import android.content.Intent;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.support.v4.widget.SwipeRefreshLayout;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.view.WindowManager;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.TextView;
import android.widget.Toast;

import com.lanneria.athit.R;
import com.lanneria.athit.model.AppPreferences;
import com.lanneria.athit.model.account.UserSession;
import com.lanneria.athit.model.entity.ArticleDraft;
import com.lanneria.athit.ui.widget.ColorToast;
import com.lanneria.athit.ui.widget.IconFontTextView;
import com.lanneria.athit.ui.widget.LoadingDialog;
import com.lanneria.athit.ui.widget.NewsListView;
import com.lanneria.athit.util.ApiClient;
import com.lanneria.athit.util.CommonUtils;
import com.lanneria.athit.util.StatusBarHelper;

import java.util.ArrayList;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class FavorActivity extends SwipeBackActionbarActivity implements View.OnTouchListener,
		AdapterView.OnItemLongClickListener, NewsListView.OnRefreshLoadingMoreListener {

	private NewsListView favorListView;
	private FavorAdapter favorAdapter;
	private LayoutInflater layoutInflater;
	private IconFontTextView back;
	private AppPreferences sharedConfig;
	private SwipeRefreshLayout pullToRefreshView;

	private ArrayList<ArticleDraft> mFavorList = new ArrayList<ArticleDraft>();
	private CommonUtils baseTool = new CommonUtils();

	/**
	 * Message code for a full refresh; the Handler's case 1 matches this value.
	 */
	private static final char FLING_CLICK = 1;
	/**
	 * cur_page is the last page loaded or being loaded, and page_count the total reported by the
	 * server; onLoadMore compares the two.
	 */
	private int cur_page, page_count;
	/**
	 * Both are set on the main thread before a delete is started: position is the long-pressed
	 * row, news_id that row's article id, read by DeleteFavorThread and by case 3.
	 */
	private int position, news_id;
	private ColorToast toast;
	private AlertDialog dialog;
	UserSession modelManager = UserSession.getInstance();
	LoadingDialog loadingDialog;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		sharedConfig = new AppPreferences(this);
		toast = new ColorToast(this);
		initView();
	}

	/**
	 * Fetches the favor listing and posts the response with code 1; the page parameter is appended
	 * with no value.
	 */
	private class RefreshFavorThread extends Thread {
		@Override
		public void run() {
			super.run();
			ApiClient apiClient = new ApiClient(FavorActivity.this);
			String url = "http://api.campus.example/v1/openconnected/interactive-articles?uuid="
					+ sharedConfig.getUuid() + "&user_id=" + sharedConfig.getUserId() + "&type=favor&page=";
			String response = apiClient.httpGet(url);
			Message message = handler.obtainMessage();
			message.what = FLING_CLICK;
			message.obj = response;
			message.sendToTarget();
		}
	}

	/**
	 * Fetches page cur_page, which onLoadMore has already incremented, and posts the response with
	 * code 2.
	 */
	private class LoadMoreFavorThread extends Thread {
		@Override
		public void run() {
			super.run();
			ApiClient apiClient = new ApiClient(FavorActivity.this);
			String url = "http://api.campus.example/v1/openconnected/interactive-articles?uuid="
					+ sharedConfig.getUuid() + "&user_id=" + sharedConfig.getUserId() + "&type=favor&page="
					+ cur_page;
			String response = apiClient.httpGet(url);
			Message message = handler.obtainMessage();
			message.what = 2;
			message.obj = response;
			message.sendToTarget();
		}
	}

	/**
	 * Created in a field initializer while the activity is constructed, so it is bound to the main
	 * looper and every branch below runs on the UI thread.
	 */
	private Handler handler = new Handler() {
		@Override
		public void handleMessage(Message msg) {
			// An empty response ends every pending indicator whichever request produced it, and
			// the message code is then ignored.
			if (msg.obj.toString().equals("")) {
				favorListView.onLoadMoreComplete(2);
				pullToRefreshView.setRefreshing(false);
				loadingDialog.cancelDialog();
			} else {
				switch (msg.what) {
				case 1:

					JSONObject object;
					try {
						object = new JSONObject(msg.obj.toString());
						// A positive total replaces the list and resets paging from the server's
						// current_page and page_count; a zero total clears the list and shows the
						// no-favorites toast.
						if (object.getInt("total_count") > 0) {
							mFavorList.clear();
							cur_page = object.getInt("current_page");
							page_count = object.getInt("page_count");
							JSONArray jsonArray = object.getJSONArray("articles");

							if (jsonArray != null) {
								for (int i = 0; i < jsonArray.length(); i++) {
									ArticleDraft mArticle = new ArticleDraft();
									JSONObject jsonObject = jsonArray.getJSONObject(i);
									// The favorite's create_time is stored in the link field, and
									// getView later shows its date part as the saved-on date.
									mArticle.setLink(jsonObject.getString("create_time"));
									// Keeps only the text before the first T, so a timestamp of
									// the form dayTtime stores just the day part.
									mArticle.setPublishTime(jsonObject.getString("publish_time").split("T")[0]);
									mArticle.setTitle(jsonObject.getString("title"));
									mArticle.setId(jsonObject.getString("id"));
									mArticle.setUrl(jsonObject.getString("url"));
									mFavorList.add(mArticle);
								}
							}
						} else {
							mFavorList.clear();
							toast.showPrimaryToast(FavorActivity.this, toast, "没有收藏文章", Toast.LENGTH_SHORT);
						}
						pullToRefreshView.setRefreshing(false);
						loadingDialog.cancelDialog();
						favorAdapter.notifyDataSetChanged();
					} catch (JSONException e1) {
						e1.printStackTrace();
						toast.showDangerToast(FavorActivity.this, toast, "数据请求错误", Toast.LENGTH_SHORT);
					} catch (Exception e) {
						e.printStackTrace();
					} finally {
						// Runs after success or any failure, so the spinner and loading dialog
						// always stop even when parsing throws.
						pullToRefreshView.setRefreshing(false);
						loadingDialog.cancelDialog();
					}

					break;
				case 2:
					try {
						// Appends to the existing list rather than clearing it, so pages
						// accumulate in server order.
						JSONObject jsonobject = new JSONObject(msg.obj.toString());
						JSONArray jsonArray = jsonobject.getJSONArray("articles");

						if (jsonArray != null) {
							for (int i = 0; i < jsonArray.length(); i++) {
								ArticleDraft article = new ArticleDraft();
								JSONObject jsonObject = jsonArray.getJSONObject(i);
								article.setId(jsonObject.getString("id"));
								article.setTitle(jsonObject.getString("title"));
								article.setLink(jsonObject.getString("create_time"));
								article.setPublishTime(jsonObject.getString("publish_time").split("T")[0]);
								article.setUrl(jsonObject.getString("url"));
								mFavorList.add(article);
							}
						}

						favorListView.onLoadMoreComplete(2);
						favorAdapter.notifyDataSetChanged();
					} catch (JSONException e1) {
						e1.printStackTrace();
						// Undoes the increment made in onLoadMore, so the next load-more asks for
						// the same page again.
						cur_page--;
						favorListView.onLoadMoreComplete(2);
						toast.showDangerToast(FavorActivity.this, toast, "数据请求错误", Toast.LENGTH_SHORT);
					} catch (Exception e) {
						e.printStackTrace();
					}
					break;
				case 3:
					try {
						JSONObject temp = new JSONObject(msg.obj.toString());
						// Only a success value of the string 1 removes the row; the removal uses
						// the position saved at long-press, and the adapter's list is the same
						// object as mFavorList.
						if (temp.getString("success").equals("1")) {
							favorAdapter.getFavorList().remove(position);
							favorAdapter.notifyDataSetChanged();
							toast.showSuccessToast(FavorActivity.this, toast, "删除成功", Toast.LENGTH_SHORT);
						} else {
							toast.showDangerToast(FavorActivity.this, toast, "删除失败", Toast.LENGTH_SHORT);
						}
					} catch (JSONException e1) {
						e1.printStackTrace();
						toast.showDangerToast(FavorActivity.this, toast, "数据请求错误", Toast.LENGTH_SHORT);
					} catch (Exception e) {
						e.printStackTrace();
					}
					break;
				default:
					break;
				}
			}
		}
	};

	/**
	 * Sends the un-favorite request for news_id with actions=0 and posts the result with code 3.
	 */
	private class DeleteFavorThread extends Thread {
		@Override
		public void run() {
			super.run();
			ApiClient apiClient = new ApiClient(FavorActivity.this);
			String url = "http://api.campus.example/v1/openconnected/article-interact?uuid="
					+ sharedConfig.getUuid() + "&article_id=" + news_id + "&user_id=" + sharedConfig.getUserId()
					+ "&type=favor&actions=0";

			String response = apiClient.httpGet(url);
			Message message = handler.obtainMessage();
			message.what = 3;
			message.obj = response;
			message.sendToTarget();
		}
	}

	/**
	 * Builds the screen, wires listeners and starts the first refresh. favorAdapter and
	 * loadingDialog are assigned later in this method, but the Handler cannot process the refresh
	 * reply until this method returns on the main thread, so both exist by then.
	 */
	public void initView() {
		cur_page = 1;
		layoutInflater = LayoutInflater.from(this);
		View mView = layoutInflater.inflate(R.layout.activity_favor, null);
		favorListView = (NewsListView) mView.findViewById(R.id.favor_listView);
		back = (IconFontTextView) mView.findViewById(R.id.favor_back);
		pullToRefreshView = (SwipeRefreshLayout) mView.findViewById(R.id.favorList_ptrLayout);
		pullToRefreshView.setOnRefreshListener(new SwipeRefreshLayout.OnRefreshListener() {
			@Override
			public void onRefresh() {
				// A RefreshFavorThread is passed as a Runnable, so the new outer thread runs its
				// run method.
				new Thread(new RefreshFavorThread()).start();
			}
		});
		pullToRefreshView.setColorSchemeResources(android.R.color.holo_red_dark, android.R.color.holo_blue_dark,
				android.R.color.holo_orange_dark);
		favorListView.setOnTouchListener(this);
		setContentView(mView);
		if (Build.VERSION.SDK_INT >= 19) {
			setTranslucentStatus(true);
		}

		StatusBarHelper helper = new StatusBarHelper(this);
		helper.setStatusBarTintEnabled(true);
		helper.setStatusBarTintDrawable(getResources().getDrawable(R.drawable.status_background));
		back.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				finish();
			}
		});
		new Thread(new RefreshFavorThread()).start();
		favorAdapter = new FavorAdapter(mFavorList);
		favorListView.setAdapter(favorAdapter);
		favorListView.setOnItemClickListener(itemClickListener);
		favorListView.setOnRefreshListener(this);
		favorListView.setOnItemLongClickListener(this);
		loadingDialog = new LoadingDialog(this);
		loadingDialog.showDialog();
		// Put the list footer in its loaded state before any reply arrives.
		favorListView.onLoadMoreComplete(2);
	}

	public AdapterView.OnItemClickListener itemClickListener = new AdapterView.OnItemClickListener() {
		@Override
		public void onItemClick(AdapterView<?> adapterView, View view, int position, long l) {
			ArticleDraft article = favorAdapter.getFavorList().get(position);
			Intent intent = new Intent(FavorActivity.this, NewsWebViewActivity.class);
			intent.putExtra("article_id", article.getId());
			intent.putExtra("article_url", article.getUrl());
			intent.putExtra("article_date", article.getPublishTime());
			startActivity(intent);
		}
	};

	@Override
	public void onLoadMore() {
		// Fetches the next page only while pages remain: with cur_page 1 and page_count 3 this
		// requests page 2, then page 3, and the third call just completes the footer.
		if (cur_page < page_count) {
			cur_page = cur_page + 1;
			new Thread(new LoadMoreFavorThread()).start();
		} else {
			favorListView.onLoadMoreComplete(2);
		}
	}

	@Override
	public void onClickLoadMore() {

	}

	@Override
	public boolean onTouch(View view, MotionEvent motionEvent) {
		// 刷新中滑动列表时停止刷新动画
		if (motionEvent.getAction() == MotionEvent.ACTION_MOVE && pullToRefreshView.isRefreshing()) {
			pullToRefreshView.setRefreshing(false);
			favorListView.smoothScrollBy(0, 0);
		}
		// Returning false leaves the event unconsumed, so the list still scrolls normally.
		return false;
	}

	/**
	 * Renders the shared favorites list; row ids are simply positions.
	 */
	private class FavorAdapter extends BaseAdapter {

		private LayoutInflater inflater;

		public ArrayList<ArticleDraft> getFavorList() {
			return favorList;
		}

		ArrayList<ArticleDraft> favorList;

		FavorAdapter(ArrayList<ArticleDraft> mFavorList) {
			favorList = mFavorList;
			// Uses the activity's inflater, so the adapter must be created after initView has set
			// layoutInflater.
			inflater = layoutInflater;
		}

		@Override
		public int getCount() {
			return favorList.size();
		}

		@Override
		public Object getItem(int i) {
			return favorList.get(i);
		}

		@Override
		public long getItemId(int i) {
			return i;
		}

		@Override
		public View getView(int i, View view, ViewGroup viewGroup) {
			// Reuses a recycled row when given one; the ViewHolder stored in the tag avoids
			// repeated findViewById calls.
			if (view == null) {
				view = inflater.inflate(R.layout.menu_collect_item, null);
				ViewHolder viewHolder = new ViewHolder();
				viewHolder.titleView = (TextView) view.findViewById(R.id.menu_collect_title);
				viewHolder.dateView = (TextView) view.findViewById(R.id.menu_collect_date);
				view.setTag(viewHolder);
			}
			ViewHolder holder = (ViewHolder) view.getTag();
			ArticleDraft article = favorList.get(i);

			// Titles longer than 30 characters are cut to their first 30 and suffixed with an
			// ellipsis, so a 45-character title shows 30 characters plus three dots.
			if (article.getTitle().length() > 30) {
				holder.titleView.setText(article.getTitle().substring(0, 30) + "...");
			} else {
				holder.titleView.setText(article.getTitle());
			}

			String time[] = article.getLink().split("T");
			holder.dateView.setText("收藏于:" + time[0]);
			return view;
		}

		private class ViewHolder {
			TextView titleView, dateView;
		}
	}

	private void showCancelDialog() {
		// The dialog is shown before its window content is replaced with the custom layout, so the
		// layout's views exist when cancel_btn is looked up.
		dialog = new AlertDialog.Builder(this).create();
		dialog.show();
		Window window = dialog.getWindow();
		window.setContentView(R.layout.favor_activity_cancel_dialog);
		TextView cancelBtn = (TextView) window.findViewById(R.id.cancel_btn);
		cancelBtn.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				if (position != -1) {

					// The article id string is parsed as an int for the delete URL, and the thread
					// reads news_id after this assignment.
					news_id = Integer.parseInt(favorAdapter.getFavorList().get(position).getId());
					new Thread(new DeleteFavorThread()).start();
				}
				dialog.cancel();
			}
		});
	}

	@Override
	public boolean onItemLongClick(AdapterView<?> adapterView, View view, int i, long l) {
		// Remembers the row for the dialog and for case 3, and returning true stops a normal item
		// click from also firing.
		position = i;
		showCancelDialog();
		return true;
	}

	@Override
	@TargetApi(Build.VERSION_CODES.KITKAT)
	public void setTranslucentStatus(boolean on) {
		try {
			Window win = getWindow();
			WindowManager.LayoutParams winParams = win.getAttributes();
			final int bits = WindowManager.LayoutParams.FLAG_TRANSLUCENT_STATUS;
			// Sets or clears only the translucent-status bit and leaves the window's other flags
			// as they were.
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
