/*
 * Shows a small popup above a comment's text view that offers a report action. CreatePopView is
 * the entry point: it creates the preferences and toast helpers, then initPopView inflates the
 * layout, wires the click handler and builds the PopupWindow, and finally the window is placed
 * relative to mParentView. Tapping report hides the content, shows a success toast, dismisses the
 * window and sends the report from a background thread.
 */
package com.lanneria.athit.ui.widget;

import android.app.Activity;
import android.content.Context;
import android.graphics.drawable.BitmapDrawable;
import android.util.AttributeSet;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.PopupWindow;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.lanneria.athit.R;
import com.lanneria.athit.evtdroid.eventmanager.SingletonEventManager;
import com.lanneria.athit.model.AppPreferences;
import com.lanneria.athit.util.ApiClient;
import com.lanneria.athit.util.CommonUtils;

public class MessagePopView extends View{
	
	private Context mContext;
	private RelativeLayout mPopView,comment_popview;
	private PopupWindow mPopWindow;
	private TextView mParentView;
	private LayoutInflater mInflater;
	private LinearLayout mReport;
	
	private CommonUtils baseTool = new CommonUtils();
	
	private ColorToast toast;
	private int comment_id;
	
	SingletonEventManager eventManager=SingletonEventManager.getInstance();
	private AppPreferences sharedConfig;
	
	public MessagePopView(Context context, AttributeSet attrs, int defStyle) {
		super(context, attrs, defStyle);
		mContext = context;
		mInflater = LayoutInflater.from(mContext);
	}
	
	public MessagePopView(Context context)
	{
		super(context);
		
	}
	
	public MessagePopView(Context context,AttributeSet attrs)
	{
		super(context,attrs);
		
	}
	
	/**
	 * This is the constructor that sets mParentView, which CreatePopView uses both as the anchor
	 * and as the source of the vertical position.
	 */
	public MessagePopView(Context context, TextView parentView, int comment_id) {
		super(context);
		mContext = context;
		mParentView = parentView;
		this.comment_id = comment_id;
		mInflater = LayoutInflater.from(mContext);
	}
	
	public void setComment_id(int comment_id){
		this.comment_id = comment_id;
	}
	
	public void CreatePopView() {
		
		// These are created here rather than in a constructor, so the click handler and
		// CommentReportTask, which use toast and sharedConfig, depend on CreatePopView having run
		// first.
		sharedConfig = new AppPreferences(getContext());
		toast = new ColorToast(getContext());
		
		initPopView();
		
		if (mPopWindow != null && mPopWindow.isShowing()) {
			mPopWindow.dismiss();
			mPopWindow = null;
			return;
		}
		int[] location = new int[2];
		mParentView.getLocationOnScreen(location);
		float scale = getResources().getDisplayMetrics().density;
		int x = 20;
		// The popup sits 20dp above the parent's top edge. For example, at density 2.0 with the
		// parent's top at 500px on screen, y is 40 and the window is shown at 460. X is one third
		// of the screen width, the same as the window width set in initPopView.
		int y  = (int)(x * scale);
		mPopWindow.showAtLocation(mParentView, Gravity.NO_GRAVITY, baseTool.getScreenWidth((Activity) mContext)/3, location[1] - y);
	}
	
	public void initPopView()
	{

		mPopView = (RelativeLayout)mInflater.inflate(R.layout.message_popview, null);
		comment_popview = (RelativeLayout)mPopView.findViewById(R.id.comment_popview);
		mReport = (LinearLayout)mPopView.findViewById(R.id.comment_report);

		mReport.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				mPopView.setVisibility(comment_popview.GONE);//隐藏
				mPopWindow.setFocusable(false);
				// The toast appears right away, before the request below is even started, and does
				// not wait for a server reply.
				toast.showSuccessToast(MessagePopView.this.getContext(), toast, "举报成功", Toast.LENGTH_SHORT);
				new Thread(new CommentReportTask()).start();//请求服务器确认举报
				
				if(mPopWindow != null){
					mPopWindow.dismiss();
				}
			}
		});
		
		float scale = getResources().getDisplayMetrics().density;
		// The window is 80dp tall and one third of the screen wide; at density 3.0 on a 1080px
		// wide screen that is 240px by 360px.
		int height  = (int)(80 * scale);
		mPopWindow = new PopupWindow(mPopView, baseTool.getScreenWidth((Activity) mContext)/3, height);

		mPopWindow.setBackgroundDrawable(new BitmapDrawable());
		mPopWindow.setOutsideTouchable(true);
		mPopWindow.setAnimationStyle(android.R.style.Animation_Dialog);
		mPopWindow.update();
		mPopWindow.setTouchable(true);
		
	}
	
	/**
	 * Although this is a Thread itself, it is passed to new Thread(...) and runs there. It sends a
	 * GET with type=3, the current comment_id, the stored uuid and user id, and actions=1, and
	 * ignores the response.
	 */
	private class CommentReportTask extends Thread {

		@Override
		public void run() {
			super.run();
			
			ApiClient ac = new ApiClient(getContext());
			ac.httpGet("http://app.campus.example/v1/openconnected/interactive-comments?type=3" +
											 	"&comment_id=" + comment_id +
											 	"&uuid=" + sharedConfig.getUuid() +
											 	"&user_id=" + sharedConfig.getUserId() +
											 	"&actions=" + 1);
			
	    }
	}	
}
