/*
 * Screen for choosing subscriptions to attach to a post. initViews starts SubscribeLoadTask on a
 * background thread and finds the label, list and footer. It restores an earlier choice from the
 * "name" and "id" extras, then wires the item, back and finish listeners. The helpers get this
 * activity and share selectedIds, selectedMap and choiceView. On back, the ids are rebuilt from
 * selectedMap's keys and sent with the label to PublishActivity, and this screen is finished.
 */
package com.lanneria.athit.ui;

import android.annotation.SuppressLint;
import android.annotation.TargetApi;
import android.content.Context;
import android.content.Intent;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.view.Window;
import android.view.WindowManager;
import android.widget.ListView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import butterknife.ButterKnife;
import butterknife.InjectView;

import com.lanneria.athit.R;
import com.lanneria.athit.data.ApiClient;
import com.lanneria.athit.ui.adapter.SubscribeAdapter;
import com.lanneria.athit.ui.widget.IconFontTextView;
import com.lanneria.athit.ui.widget.LoadingHelper;
import com.lanneria.athit.ui.widget.ToastHelper;
import com.lanneria.athit.util.StatusBarHelper;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Map;

@SuppressLint("HandlerLeak") @SuppressWarnings("rawtypes")
public class SubscribeActivity extends BaseActivity {

	@InjectView(R.id.publish_subscribe_back) IconFontTextView back;
	@InjectView(R.id.publish_subscribe_finish) TextView finish;
	
	LoadingHelper progressHelper;

	Context appContext;

	ListView listView;
	SubscribeAdapter adapter;
	TextView choiceView;

	ToastHelper toast;
	
	RelativeLayout footer;
	
	ApiClient dataHelper;

	/**
	 * Ids handed back to PublishActivity; onBackPressed refills it from selectedMap before
	 * sending.
	 */
	List selectedIds = new ArrayList();
	List selectedNames;
	/**
	 * Selected entries keyed by id; its keys are what onBackPressed returns as the chosen ids.
	 */
	HashMap selectedMap = new HashMap();

	Handler handler = new SubscribeHandler(this);

	//透明状态栏  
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
		}
		catch (Exception e) {
			e.printStackTrace();
		}
	}

	public void initViews() {
		progressHelper = new LoadingHelper(this);
		progressHelper.show();
		// The load thread starts before the views below are looked up, so the task may run while
		// initViews is still going.
		new Thread(new SubscribeLoadTask(this)).start();

		choiceView = (TextView) findViewById(R.id.publish_subscribe_choiced);
		listView = (ListView) findViewById(R.id.publish_subscribe_listview);
		footer = (RelativeLayout) findViewById(R.id.publish_subscribe_foot);

		if (getIntent().hasExtra("name")) {
			choiceView.setText(getIntent().getStringExtra("name"));

			// The old lists are cleared first; the next line then replaces selectedIds with the
			// list from the intent rather than adding to it.
			selectedIds.clear();
			selectedMap.clear();

			selectedIds = getIntent().getIntegerArrayListExtra("id");

			// Extras are removed once used, so a later initViews on the same intent does not
			// restore the old choice again.
			getIntent().removeExtra("id");
			getIntent().removeExtra("name");
		}
		listView.setOnItemClickListener(new SubscribeItemClickListener(this));
		back.setOnClickListener(new SubscribeBackClickListener(this));
		finish.setOnClickListener(new SubscribeFinishClickListener(this));
	}
	
	@Override
	public void onBackPressed() {
		super.onBackPressed();
		// Rebuilds ids from the map's keys, so the map alone decides the result; for keys 3 and 7
		// it gives [3, 7] in the map's iteration order.
		selectedIds.clear();
		if (selectedMap.size() > 0) {
			Iterator iter = selectedMap.entrySet().iterator(); 
			Map.Entry entry;
			while (iter.hasNext()) {
				entry = (Map.Entry) iter.next(); 
				selectedIds.add(entry.getKey());
			}
		}
		Intent intent = new Intent();
		intent.setClass(SubscribeActivity.this, PublishActivity.class);
		// An empty label or no selected ids sets the label back to the placeholder, so the caller
		// never gets an empty name.
		if (choiceView.getText().equals("") || selectedIds.size() == 0) {
			choiceView.setText("选择订阅");
		}
		intent.putExtra("choice_name", choiceView.getText().toString());
		// The cast holds because selectedIds is created as an ArrayList here or taken from
		// getIntegerArrayListExtra.
		intent.putIntegerArrayListExtra("choice_id", (ArrayList) selectedIds);
		// Cleared only after its keys were copied into selectedIds above.
		selectedMap.clear();
		startActivity(intent);
		finish();
	}
	
	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);

		setContentView(R.layout.publish_subscribe);

		if (Build.VERSION.SDK_INT >= 19)  {
			setTranslucentStatus(true);
		}

		// 修改statusbar颜色
		StatusBarHelper tintManager = new StatusBarHelper(this);
		tintManager.setStatusBarTintEnabled(true);
		tintManager.setStatusBarTintDrawable(getResources().getDrawable(R.drawable.status_background));

		dataHelper = new ApiClient(this);

		toast = new ToastHelper(this);
		// Runs after setContentView so back and finish can be found; initViews then sets their
		// listeners.
		ButterKnife.inject(this);
		appContext = getApplicationContext();

		initViews();
	}
}
