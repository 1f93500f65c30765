/*
 * A like button for a comment that also shows the like count. A tap while like is 0 marks the
 * comment liked, raises the count locally and sends a like request on a background thread without
 * reading its reply. Later taps only show an "already liked" toast. Both paths recolor the icon
 * and replay the animation.
 */
package com.lanneria.athit.ui.widget;

import android.content.Context;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.lanneria.athit.R;
import com.lanneria.athit.model.AppPreferences;
import com.lanneria.athit.util.ApiClient;

public class CommentLike extends LinearLayout implements View.OnClickListener{

	private LinearLayout comment_click_layout;
	private TextView comment_like_count_layout;
	private IconFontTextView comment_like_img;
	private AppPreferences sharedConfig;
	private ColorToast toast;
	private Animation animation;

	private View view; 
	/**
	 * 0 means this comment has not been liked here; any other value blocks further like requests.
	 * Set by setLike from the caller's data.
	 */
	private int like;
	// 点赞数目
	private int comment_like_count;
	// 评论Id
	private int comment_id;
	
	public CommentLike(Context context, AttributeSet attrs, int defStyle) {
		super(context, attrs, defStyle);		
		initView(context);
	}

	public CommentLike(Context context, AttributeSet attrs) {
		super(context, attrs);
		initView(context);	
	}

	public CommentLike(Context context) {
		super(context);
		initView(context);		
	}
	
	
	private void initView(Context context) {
		sharedConfig = new AppPreferences(context);
		toast = new ColorToast(context);
		view = LayoutInflater.from(context).inflate(
				R.layout.comment_like_item, this, true);
		comment_click_layout = (LinearLayout) view.findViewById(R.id.comment_like_click_layout);
		comment_like_count_layout = (TextView) view.findViewById(R.id.comment_like_num);
		comment_like_img = (IconFontTextView) view.findViewById(R.id.comment_like);
		comment_click_layout.setOnClickListener(this);
		animation = AnimationUtils.loadAnimation(getContext(), R.anim.like_dislike_animation);
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.comment_like_click_layout:
			if (like == 0) {
				like++;
				// The count rises before the request is sent, so the shown number does not wait
				// for the server; for example, 5 shows 6 at once.
				comment_like_count++;
				new Thread(new LikeTask()).start();
			} else {
				toast.showPrimaryToast(getContext(), toast, "你已经赞过了", Toast.LENGTH_SHORT);
			}
			// Runs in both branches, so a repeated tap redraws the same count and still plays the
			// animation.
			comment_like_count_layout.setText("" + comment_like_count);
			comment_like_img.setTextColor(getContext().getResources().getColor(R.color.like_red));
			comment_like_img.startAnimation(animation);
			break;
		default:
			break;
		}
		
	}
	
	// 设置点赞数目
	public void setComment_like_count(int like_count) {
		comment_like_count = like_count;
		this.comment_like_count_layout.setText(""+comment_like_count);
	}
	// 是否点赞
	public void setLike(int like) {
		this.like = like;
	}
	// 评论ID
	public void setComment_id(int id) {
		comment_id = id;
	}
	// 改变点赞图标颜色
	public void setComment_like_img() {
		// Shows the liked color when binding data, without touching the count or the like flag.
		this.comment_like_img.setTextColor(getContext().getResources().getColor(R.color.like_red));
	}
	
	private class LikeTask extends Thread {
		public void run(){
			super.run();
			ApiClient apiClient = new ApiClient(getContext());
			// 评论ID
			int comment_id = CommentLike.this.comment_id;
			// type 1 为点赞
			String type = "1";
			String uuid_str = sharedConfig.getUuid();
			// action 1 为赞
			String action = "1";
			// The reply is ignored, so the raised count and the like flag stay as set in onClick
			// whatever the server answers.
			apiClient
					.httpGet("http://app.backend.example/v3/api/circle-comment-action?"
							+ "type="
							+ type
							+ "&comment_id="
							+ comment_id
							+ "&uuid="
							+ uuid_str
							+ "&action="
							+ action);
		}
	}
	
}
