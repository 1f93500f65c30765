/*
 * Builds and shows a small popup above a comment's text view with reply, report and copy actions.
 * CreatePopView inflates a fresh layout and PopupWindow each time, then places the window a
 * quarter of the screen width from the left and its own height above the parent. Reply posts an
 * "edit_text_listerer" event with the comment id as parent_id, report shows a toast and sends a
 * report request in the background, and copy posts "trigger_comment_copy"; each action dismisses
 * the window. Only the (Context, TextView, int) constructor sets the parent view and comment id
 * that CreatePopView needs, and the context must be an Activity for the screen-width cast.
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
import com.lanneria.athit.evtdroid.event.Event;
import com.lanneria.athit.evtdroid.eventmanager.SingletonEventManager;
import com.lanneria.athit.model.AppPreferences;
import com.lanneria.athit.util.ApiClient;
import com.lanneria.athit.util.CommonUtils;

import java.util.HashMap;

public class CommentPopView extends View{


	private Context mContext;
	private LayoutInflater mInflater;
	private PopupWindow mPopWindow;	
	private TextView mParentView;	
	private LinearLayout mReply;
	private LinearLayout mReport;
	private LinearLayout mCopy;
	private CommonUtils baseTool = new CommonUtils();
	private RelativeLayout comment_popview;
	private AppPreferences sharedConfig;		
	private int comment_id;
	private ColorToast toast;
	private RelativeLayout mPopView; 
	SingletonEventManager em = SingletonEventManager.getInstance();
	
	public CommentPopView(Context context, AttributeSet attrs, int defStyle) {
		super(context, attrs, defStyle);
		mContext = context;
		mInflater = LayoutInflater.from(mContext);
	}

	public CommentPopView(Context context, AttributeSet attrs) {
		super(context, attrs);
	}

	public CommentPopView(Context context) {
		super(context);
	}
	
	public CommentPopView(Context context, TextView v, int comment_id) {
		super(context);
		mContext = context;
		mParentView = v;
		this.comment_id = comment_id;
		mInflater = LayoutInflater.from(mContext);
	}
	
	public void CreatePopView() {
		// Preferences and toast are created here rather than in the constructors, so the report
		// action works only after this method has run.
		sharedConfig = new AppPreferences(getContext());
		toast = new ColorToast(getContext());
		initPopView();
		// 检查popupWindow是否已经显示
		if (mPopWindow != null && mPopWindow.isShowing()) {
			// 已显示则关闭
			mPopWindow.dismiss();
			mPopWindow = null;
		} else {	
			int[] location = new int[2];
			mParentView.getLocationOnScreen(location);
			// Example: on a 1080 px wide screen with a 160 px popup and the text view's top at y
			// 900, the window goes to x 270, y 740. It is half the screen wide, so an offset of a
			// quarter centers it.
			mPopWindow.showAtLocation(mParentView, Gravity.NO_GRAVITY, baseTool.getScreenWidth((Activity)mContext)/4, 
					location[1] - mPopWindow.getHeight());
		}
	}
	
	public void closePopView() {
		if (mPopWindow != null && mPopWindow.isShowing()) {
			// 已显示则关闭
			mPopWindow.dismiss();
			mPopWindow = null;
		}
	}
	
	public void initPopView() {
		mPopView = (RelativeLayout) mInflater.inflate(R.layout.comment_popview,
				null);
		comment_popview = (RelativeLayout) mPopView.findViewById(R.id.comment_popview);
		mReply = (LinearLayout) mPopView.findViewById(R.id.comment_reply);
		mReport = (LinearLayout)mPopView.findViewById(R.id.comment_report);
		mCopy = (LinearLayout)mPopView.findViewById(R.id.comment_copy);
	
		mReply.setOnClickListener(new OnClickListener() {
			
			@Override
			public void onClick(View v) {
				mPopView.setVisibility(GONE);
				mPopWindow.setFocusable(false);
				HashMap<String, Object> map = new HashMap<String, Object>();
				// Listeners of this event receive the id of the comment being replied to under the
				// key parent_id.
				map.put("parent_id", comment_id);
				em.trigger(new Event("edit_text_listerer", map));
				if(mPopWindow != null)
					mPopWindow.dismiss();
			}
		});
		
		mReport.setOnClickListener(new OnClickListener() {			
			@Override
			public void onClick(View arg0) {
				mPopView.setVisibility(GONE);
				mPopWindow.setFocusable(false);
				// The success toast appears before the request is sent and regardless of its
				// result.
				toast.showSuccessToast(getContext(), toast, "举报成功", Toast.LENGTH_SHORT);
				new Thread(new ReportTask()).start();
				if (mPopWindow != null)
					mPopWindow.dismiss();
			}
		});
		
		mCopy.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				// Carries no comment id, so listeners must work out which comment to copy from
				// their own state.
				SingletonEventManager.getInstance().trigger(new Event("trigger_comment_copy"));
				if (mPopWindow != null)
					mPopWindow.dismiss();
			}
		});
		// Converts 80 dp to pixels; for example, density 2 gives 160 px. This height also sets the
		// vertical offset in CreatePopView.
		int height = (int) (80 * getResources().getDisplayMetrics().density); 
		mPopWindow = new PopupWindow(mPopView, baseTool.getScreenWidth((Activity)mContext)/2, height);
		// A background drawable is set so that touches outside the popup, enabled next, can
		// dismiss it.
		mPopWindow.setBackgroundDrawable(new BitmapDrawable());
		// 设置点击外部取消
		mPopWindow.setOutsideTouchable(true);
		mPopWindow.setAnimationStyle(android.R.style.Animation_Dialog);
		mPopWindow.update();
		mPopWindow.setTouchable(true);
	}
	
	
	
	private class ReportTask extends Thread {
		public void run() {
			super.run();
			ApiClient apiClient = new ApiClient(getContext());
			// 评论ID
			int comment_id = CommentPopView.this.comment_id;
			// 举报评论
			String type = "3";
			String uuid_str = sharedConfig.getUuid();
			String user_id = sharedConfig.getUserId();
			String action = "1";
			apiClient
					.httpGet("http://app.backend.example/v1/openconnected/interactive-comments?"
							+ "type="
							+ type
							+ "&comment_id="
							+ comment_id 
							+ "&uuid="
							+ uuid_str
							+ "&user_id="
							+ user_id
							+ "&actions="
							+ action
							);
		}
	}
}
