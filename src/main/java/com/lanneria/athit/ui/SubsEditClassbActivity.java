/*
 * Screen that lists the columns inside one subscription group chosen by the caller. onCreate reads
 * the group name and id from the intent, sets up the layout and status bar, and binds views. It
 * then attaches the adapter over the shared columns list, sets the title and shows a loading
 * indicator. The actual load, ClassbLoadTask on a new thread, starts in onResume, so it runs again
 * each time the screen returns to the foreground. The listeners, handler and load task each
 * receive this activity and share its fields.
 */
package com.lanneria.athit.ui;

import android.annotation.TargetApi;
import android.content.Intent;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.view.Window;
import android.view.WindowManager;
import android.widget.AdapterView;
import android.widget.ListView;
import android.widget.TextView;

import butterknife.ButterKnife;
import butterknife.InjectView;

import com.lanneria.athit.R;
import com.lanneria.athit.data.ApiClient;
import com.lanneria.athit.ui.adapter.ClassbColumnAdapter;
import com.lanneria.athit.ui.widget.IconFontTextView;
import com.lanneria.athit.ui.widget.LoadingHelper;
import com.lanneria.athit.ui.widget.ToastHelper;
import com.lanneria.athit.util.StatusBarHelper;

import java.util.ArrayList;

public class SubsEditClassbActivity extends BaseActivity {

	@InjectView(R.id.class_layout_content) ListView columnListView;
	@InjectView(R.id.class_layout_back) IconFontTextView back;
	@InjectView(R.id.subs_title) TextView subs_title;
	
	ClassbColumnAdapter columnAdapter;
	LoadingHelper progressHelper;

	ArrayList columns = new ArrayList();
	private String groupName;
	/**
	 * Package-visible so helpers built with this activity can read it; it is 0 until onCreate
	 * reads the extra.
	 */
	int groupId;

	ApiClient dataHelper;
	ToastHelper toast;
	
	private AdapterView.OnItemClickListener itemClickListener = new ClassbItemClickListener(this);
	
	Handler handler = new ClassbHandler(this);

	//透明状态栏  
	@TargetApi(19)
	public void setTranslucentStatus(boolean on) {
		// Toggles only the translucent-status bit and keeps the other flags; failures are printed
		// and ignored.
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
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		dataHelper = new ApiClient(this);
		toast = new ToastHelper(this);

		Intent intent = getIntent();
		groupName = intent.getStringExtra("group_name");
		// The default passed is the field itself, still 0 at this point, so a missing "group_id"
		// gives 0.
		groupId = intent.getIntExtra("group_id", groupId);
		
		setContentView(R.layout.subs_edit_class_layout);

		if (Build.VERSION.SDK_INT >= 19)  {
			setTranslucentStatus(true);
		}

		// 修改statusbar颜色
		StatusBarHelper tintManager = new StatusBarHelper(this);
		tintManager.setStatusBarTintEnabled(true);
		tintManager.setStatusBarTintDrawable(getResources().getDrawable(R.drawable.status_background));

		
		// Runs after setContentView so the three injected views exist; the adapter and title code
		// below depend on them.
		ButterKnife.inject(this);

		columnAdapter = new ClassbColumnAdapter(columns, SubsEditClassbActivity.this);
		columnListView.setAdapter(columnAdapter);
		columnListView.setOnItemClickListener(itemClickListener);
		back.setOnClickListener(new ClassbBackClickListener(this));
		
		// Shows the group name from the intent; a missing extra leaves the title empty.
		subs_title.setText(groupName);
		progressHelper = new LoadingHelper(this);
		// The indicator is shown here, but loading only starts in onResume, which always follows
		// onCreate.
		progressHelper.show();
	}
	

	@Override
	protected void onResume() {
		super.onResume();
		// Starts a new background load on every resume, for example after returning from a child
		// screen, so the list is fetched again each time.
		new Thread(new ClassbLoadTask(this)).start();
	}
}
