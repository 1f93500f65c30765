/*
 * A list-row widget with one icon button that toggles the user's subscription to an application.
 * Callers supply the app id and current state through setApplication_id and setSubscribed, which
 * also derives the pending action. A click disables the button and runs SubscribeTask on a
 * background thread, which sends a GET and passes the raw reply to the handler. The handler
 * re-enables the button; on success it flips the icon, subscribed and actions, records the new
 * state in UserSession, and fires the app_subscribe_trigger_refresh event.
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
import com.lanneria.athit.model.entity.SubscribeItem;
import com.lanneria.athit.util.ApiClient;

import org.json.JSONException;
import org.json.JSONObject;

public class AppSubscribeUpdateItem extends LinearLayout{

    private Context context;
    private View view;
    /**
     * 1 when the user is subscribed, 0 when not.
     */
    private int subscribed;
    /**
     * The request to send on the next tap: 1 adds and 0 removes. It is kept as the opposite of
     * subscribed.
     */
    private int actions;
    private SubscribeItem subscription;
    private ColorToast toast;
    private IconFontTextView iconFontTextView;
    private AppPreferences sharedConfig;
    private int app_id;

    /**
     * Built with the no-argument constructor, so messages run on the looper of the thread that
     * creates this view, which is the thread allowed to change iconFontTextView.
     */
    private Handler handler = new Handler(){
        @Override
        public void handleMessage(Message msg) {
            switch (msg.what)
            {
                case 1:
                    // Re-enabled before parsing, so the button becomes clickable again whatever
                    // the reply, including one that cannot be parsed.
                    iconFontTextView.setEnabled(true);
                    try
                    {
                        JSONObject result = new JSONObject(msg.obj.toString());

                        // success is read as a string and compared to "1". Any other value leaves
                        // the icon and the state unchanged and shows no toast. A missing key
                        // throws JSONException, which is handled below.
                        if(result.getString("success").equals("1"))
                        {
                            // actions 1 means an add request was just sent, so the view switches
                            // to the subscribed look and the next tap will remove.
                            if(actions == 1)
                            {
                                toast.showSuccessToast(getContext(),toast,"添加成功",Toast.LENGTH_SHORT);
                                iconFontTextView.setText(getResources().getString(R.string.minus));
                                iconFontTextView.setBackgroundResource(R.drawable.app_subscribe_bg_pressed);
                                toast.show();
                                actions = 0;
                                subscribed = 1;
                                UserSession.getInstance().setAppSubscribed(app_id, subscribed);
                            }
                            else if(actions == 0)
                            {
                                toast.showSuccessToast(getContext(),toast,"删除成功",Toast.LENGTH_SHORT);
                                iconFontTextView.setText(getResources().getString(R.string.add));
                                iconFontTextView.setBackgroundResource(R.drawable.app_subscribe_bg);
                                toast.show();
                                actions = 1;
                                subscribed = 0;
                                UserSession.getInstance().setAppSubscribed(app_id, subscribed);
                            }
                            // Fires after either branch whenever success equals "1", so listeners
                            // can reload subscription lists.
                            SingletonEventManager.getInstance().trigger(new Event("app_subscribe_trigger_refresh"));
                        }
                    }
                    catch (JSONException e)
                    {
                        e.printStackTrace();
                        // Reached when the body is not JSON or has no success key; a danger toast
                        // asks the user to tap again.
                        toast.showDangerToast(getContext(),toast,"没添加上哦!再点点看吧",Toast.LENGTH_LONG);

                    }
                    catch (Exception e)
                    {
                        // Other failures, such as a NullPointerException when msg.obj is null, are
                        // only printed and show no toast.
                        e.printStackTrace();
                    }

                    break;
            }
        }
    };

    public AppSubscribeUpdateItem(Context context) {
        super(context);
        initView(context);
        // The field is assigned after initView, so initView must use its parameter;
        // setSubscribedView and setSubscribeView read the field.
        this.context = context;
    }

    public AppSubscribeUpdateItem(Context context, AttributeSet attrs){
        super(context, attrs);
        initView(context);
        this.context = context;
    }

    public AppSubscribeUpdateItem(Context context, AttributeSet attrs, int defStyle){
        super(context, attrs, defStyle);
        initView(context);
        this.context = context;
    }

    private void initView(Context context){
        sharedConfig = new AppPreferences(context);
        toast = new ColorToast(context);
        view = LayoutInflater.from(context).inflate(R.layout.app_subscribe_update_item, this);
        iconFontTextView = (IconFontTextView)view.findViewById(R.id.column_subscribe_click);
        iconFontTextView.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                // Disabling blocks repeated taps while a request is in flight; the handler turns
                // the button back on.
                iconFontTextView.setEnabled(false);
                new Thread(new SubscribeTask()).start();
            }
        });
    }

    /**
     * Only the look changes here; subscribed and actions are set separately through setSubscribed.
     */
    public void setSubscribedView(){
        iconFontTextView.setText(context.getResources().getString(R.string.minus));
        iconFontTextView.setBackgroundResource(R.drawable.app_subscribe_bg_pressed);
    }

    public void setSubscribeView(){
        iconFontTextView.setText(context.getResources().getString(R.string.add));
        iconFontTextView.setBackgroundResource(R.drawable.app_subscribe_bg);
    }

    public void setSubscribed(int subscribed){
        this.subscribed = subscribed;
        // Math.abs(subscribed-1) maps 1 to 0 and 0 to 1. For example, subscribed 1 gives actions
        // 0, so the next tap sends a remove.
        this.actions = Math.abs(this.subscribed-1);
    }


    public void setSuscription(SubscribeItem subscription){
        this.subscription = subscription;
    }

    public void setApplication_id(int application_id){
        this.app_id = application_id;
    }

    private class SubscribeTask extends Thread{
        @Override
        public void run() {
            super.run();
            ApiClient apiClient = new ApiClient(getContext());
            // app_id and actions are read when the thread runs, and uuid and user id come from
            // AppPreferences.
            String subscribeUrl = "http://api.example/v1/openconnected/application?application_id="+app_id+"&uuid="+sharedConfig.getUuid()+"&user_id="+sharedConfig.getUserId()+"&actions="+actions;
            String result = apiClient.httpGet(subscribeUrl);

            // obtainMessage binds the message to handler, so sendToTarget delivers it on the
            // handler's thread with the raw reply in obj.
            Message message = handler.obtainMessage();
            message.what = 1;
            message.obj = result;
            message.sendToTarget();
        }
    }
}
