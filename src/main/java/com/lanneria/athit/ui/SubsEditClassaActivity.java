/*
 * Screen that lists subscription columns and lets the user pick one. onCreate sets the layout and
 * a translucent, tinted status bar, then binds views through ButterKnife. It hooks the adapter to
 * the shared columns list, shows a loading indicator and starts ClassaLoadTask on a new thread.
 * The load task, item-click listener, back listener and ClassaHandler each receive this activity,
 * so they share columns, columnAdapter, progressHelper and toast.
 */
package com.lanneria.athit.ui;

import android.annotation.TargetApi;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.view.Window;
import android.view.WindowManager;
import android.widget.AdapterView;
import android.widget.ListView;

import butterknife.ButterKnife;
import butterknife.InjectView;

import com.lanneria.athit.R;
import com.lanneria.athit.ui.adapter.ClassaColumnAdapter;
import com.lanneria.athit.ui.widget.IconFontTextView;
import com.lanneria.athit.ui.widget.LoadingHelper;
import com.lanneria.athit.ui.widget.ToastHelper;
import com.lanneria.athit.util.StatusBarHelper;

import java.util.ArrayList;

public class SubsEditClassaActivity extends BaseActivity {

	@InjectView(R.id.class_layout_content) ListView columnListView;
	@InjectView(R.id.class_layout_back) IconFontTextView back;

	ToastHelper toast;
	LoadingHelper progressHelper;

	ArrayList columns = new ArrayList();
	ClassaColumnAdapter columnAdapter;
	
	private AdapterView.OnItemClickListener itemClickListener = new ClassaItemClickListener(this);
	
	Handler handler = new ClassaHandler(this);

	//透明状态栏  
	@TargetApi(19)
	public void setTranslucentStatus(boolean on) {
		// Sets or clears only the translucent-status bit and leaves the other window flags as they
		// are; any exception is printed and ignored.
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
		setContentView(R.layout.subs_edit_class_layout);
		
		// FLAG_TRANSLUCENT_STATUS exists only from API 19, so older devices skip the call.
		if (Build.VERSION.SDK_INT >= 19)  {
			setTranslucentStatus(true);
		}

		// 修改statusbar颜色
		StatusBarHelper tintManager = new StatusBarHelper(this);
		tintManager.setStatusBarTintEnabled(true);
		tintManager.setStatusBarTintDrawable(getResources().getDrawable(R.drawable.status_background));

		toast = new ToastHelper(this);
		// Must follow setContentView because the injector looks views up in the content just set;
		// before it columnListView and back would be missing.
		ButterKnife.inject(this);

		// The adapter holds the same columns list, so items added to columns become visible once
		// the adapter is told of the change.
		columnAdapter = new ClassaColumnAdapter(columns, SubsEditClassaActivity.this);
		columnListView.setAdapter(columnAdapter);
		back.setOnClickListener(new ClassaBackClickListener(this));
        progressHelper = new LoadingHelper(this);
		progressHelper.show();
		
		// Loading runs off the main thread, and each onCreate starts one new load.
		new Thread(new ClassaLoadTask(this)).start();

		columnListView.setOnItemClickListener(itemClickListener);
	}
}
