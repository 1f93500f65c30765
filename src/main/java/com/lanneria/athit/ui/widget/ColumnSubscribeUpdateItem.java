/*
 * A tappable row that subscribes to or unsubscribes from one column. A tap disables the row and
 * starts a background request whose query carries the column id, the stored uuid and user id, and
 * an actions flag. The reply comes back through a Handler created with the view, so the result is
 * handled on the thread that built it. When "success" is "1", the handler flips the icon and both
 * flags, updates the UserSession subscription list and fires refresh events. Callers should set
 * the column id, the subscribed state and the Subscription before the first tap.
 */
package com.lanneria.athit.ui.widget;

import android.content.Context;
import android.os.Handler;
import android.os.Message;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.Toast;

import com.lanneria.athit.R;
import com.lanneria.athit.evtdroid.event.Event;
import com.lanneria.athit.evtdroid.eventmanager.SingletonEventManager;
import com.lanneria.athit.model.AppPreferences;
import com.lanneria.athit.model.account.UserSession;
import com.lanneria.athit.model.entity.Subscription;
import com.lanneria.athit.util.ApiClient;

import org.json.JSONException;
import org.json.JSONObject;

public class ColumnSubscribeUpdateItem extends LinearLayout {

	private Context context;
	private View view;
	private IconFontTextView iconFontTextView;
	private AppPreferences sharedConfig;
	private ColorToast toast;
	/**
	 * Sent as subscribe_id; after a successful unsubscribe it is also the key removed from the
	 * session.
	 */
	private int column_id;
	// 用于设置是否已经订阅
	private int subscribed;
	/**
	 * Request flag derived from subscribed: 1 asks the server to subscribe and 0 to unsubscribe.
	 * The handler swaps it after each success, so the next tap reverses the last one.
	 */
	private int actions; 
	private Subscription subscription;
	
	public ColumnSubscribeUpdateItem(Context context) {
		super(context);
		initView(context);
		this.context = context;
	}

	public ColumnSubscribeUpdateItem(Context context, AttributeSet attrs) {
		super(context, attrs);
		initView(context);
		this.context = context;
	}

	public ColumnSubscribeUpdateItem(Context context, AttributeSet attrs, int defStyle) {
		super(context, attrs, defStyle);
		initView(context);
		this.context = context;
	}

	public void setColumn_id(int column_id) {
		this.column_id = column_id;
	}

	private void initView(Context context) {
		sharedConfig = new AppPreferences(context);
		toast = new ColorToast(context);
		view = LayoutInflater.from(context).inflate(
				R.layout.column_subscribe_update_item, this);
		iconFontTextView = (IconFontTextView) view
				.findViewById(R.id.column_subscribe_click);
		view.setOnClickListener(new OnClickListener() {

			@Override
			public void onClick(View v) {
				// Blocks repeat taps while a request is in flight; the handler makes the row
				// clickable again once any response arrives, whatever its content.
				view.setClickable(false);
				new Thread(new SubscribeTask()).start();
			}
		});
	}

	public void setSubscribedView() {
		this.iconFontTextView.setText(context.getResources().getString(
				R.string.check));
		this.iconFontTextView.setTextColor(context.getResources().getColor(
				R.color.subs_text_des_color));
	}

	public void setSubscribeView() {
		this.iconFontTextView.setText(context.getResources().getString(
				R.string.add));
		this.iconFontTextView.setTextColor(context.getResources().getColor(
				R.color.subs_add_blue));
	}
	public void setSubscribed(int subscribed) {
		this.subscribed = subscribed;
		// Maps subscribed to the opposite action: subscribed 1 gives |1-1| = 0 (unsubscribe), and
		// subscribed 0 gives |0-1| = 1 (subscribe).
		this.actions = Math.abs(this.subscribed - 1);
	}
	public void setSuscription(Subscription subscription) {
		this.subscription = subscription;
	}

	private class SubscribeTask extends Thread {
		@Override
		public void run() {
			super.run();
			ApiClient apiClient = new ApiClient(getContext());
			String response = apiClient
					.httpGet("http://app.backend.example/v1/openconnected/subscribe?"
							+ "subscribe_id="
							+ column_id
							+ "&uuid="
							+ sharedConfig.getUuid()
							+ "&user_id=" 
							+ sharedConfig.getUserId()
							+ "&actions="
							+ actions);
			// The raw server reply is passed on as a string, and all parsing happens on the
			// handler side.
			Message message = handler.obtainMessage();
			message.what = 1;
			message.obj = response;
			message.sendToTarget();
		}
	}

	/**
	 * A Handler built without a Looper argument binds to the thread that constructs this view, so
	 * the UI changes below run there and not on the request thread.
	 */
	private Handler handler = new Handler() {
		@SuppressWarnings("deprecation")
		public void handleMessage(Message msg) {
			switch (msg.what) {
			case 1:
				view.setClickable(true);
				try {
					JSONObject subscriptionlJson = null;
					// A null reply makes toString throw; that falls into the generic catch below,
					// which only prints the trace.
					subscriptionlJson = new JSONObject(msg.obj.toString());
					String status = subscriptionlJson.getString("success");
					// Any other status leaves the icon, the flags and the session untouched; only
					// the clickable state is restored.
					if (status.equals("1")) {
						if (actions == 1) {
							toast.showSuccessToast(getContext(), toast,
									"订阅成功", Toast.LENGTH_SHORT);
							iconFontTextView.setText(getResources().getString(
									R.string.check));
							iconFontTextView.setTextColor(getResources()
									.getColor(R.color.subs_text_des_color));
							toast.show();

							actions = 0;
							subscribed = 1;
							// Adds whatever setSuscription last stored, so that setter should have
							// been called for this column before the tap.
							UserSession.getInstance().addSubscription(subscription);
						} else if (actions == 0) {
							toast.showSuccessToast(getContext(), toast,
									"取消订阅成功", Toast.LENGTH_SHORT);
							iconFontTextView.setText(getResources().getString(
									R.string.add));
							iconFontTextView.setTextColor(getResources()
									.getColor(R.color.subs_add_blue));
							toast.show();
							actions = 1;
							subscribed = 0;
							int target = column_id;
							UserSession.getInstance().removeSubscription(target);
						}
						// 操作成功时触发刷新事件
						SingletonEventManager.getInstance().trigger(
								new Event("unite_trigger_refresh"));
						// The read tab's column tabs reload, as after ColumnActivity's subscribe button.
						SingletonEventManager.getInstance().trigger(
								new Event("trigger_column_data_after_login"));
					}
				} catch (JSONException e) {
					e.printStackTrace();
					// Only a malformed JSON reply shows this retry prompt; other exceptions are
					// printed without telling the user.
					toast.showDangerToast(getContext(), toast, "没订阅上哦!再点点看吧", Toast.LENGTH_LONG);
				} catch (Exception e) {
					e.printStackTrace();
				}
				break;
			default:
				break;
			}
		};
	};
}
