/*
 * Lists the subscriptions the user may post to, lets the user pick some, and passes the picked ids
 * and label back to PublishActivity. initView shows a loading dialog and starts SubscribesFetcher
 * on a worker thread. The fetcher runs the HTTP request and posts the raw response to
 * threadHandler on the main thread. The handler parses the JSON into mSubscriptionList, installs
 * the adapter, and seeds choicedMap from any ids the launching intent passed in. Item clicks
 * toggle the adapter's check flags and choicedMap, and the back icon, the finish label and system
 * back all turn choicedMap into intent extras and open PublishActivity.
 */
package com.lanneria.athit.ui.activity;

import android.annotation.SuppressLint;
import android.annotation.TargetApi;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.widget.AdapterView;
import android.widget.ListView;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import butterknife.ButterKnife;
import butterknife.InjectView;

import com.lanneria.athit.R;
import com.lanneria.athit.model.AppPreferences;
import com.lanneria.athit.model.entity.Subscription;
import com.lanneria.athit.ui.adapter.PublishSubscribeAdapter;
import com.lanneria.athit.ui.widget.ColorToast;
import com.lanneria.athit.ui.widget.IconFontTextView;
import com.lanneria.athit.ui.widget.LoadingDialog;
import com.lanneria.athit.util.ApiClient;
import com.lanneria.athit.util.StatusBarHelper;
import com.lanneria.athit.util.logger.LoggerFacade;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONObject;

@SuppressLint("HandlerLeak")
public class SubscribeActivity extends SwipeBackActionbarActivity {

    @InjectView(R.id.publish_subscribe_back)
	 IconFontTextView back;

    @InjectView(R.id.publish_subscribe_finish)
	 TextView finish;

	 private TextView mChoicedArea;
	 private ListView mSubscribeList;
	 private List<Subscription> mSubscriptionList;
	 private PublishSubscribeAdapter mSubscribeAdapter;
	 private RelativeLayout subscriptionFoot;

	 private AppPreferences sharedConfig;

	 /**
	  * Ids chosen on an earlier visit, replaced by the intent's "id" extra in initView; on exit it
	  * is rebuilt from choicedMap's keys and sent back as "choice_id".
	  */
	 private List<Integer> id_list = new ArrayList<Integer>();
	 /**
	  * Current selection, keyed by subscription id with the display name as value; it drives both
	  * the label text and the ids that are handed back.
	  */
	 private HashMap<Integer, String> choicedMap = new HashMap<Integer, String>();

	 private Context context;

	 private ColorToast toast;
	 /**
	  * Shown in initView and cancelled by threadHandler when a response message arrives.
	  */
	 LoadingDialog dialog;

	 @Override
	 public void onCreate(Bundle savedInstanceState) {
		 super.onCreate(savedInstanceState);
		 setContentView(R.layout.publish_subscribe);

       /*for immerse bar */
       if (android.os.Build.VERSION.SDK_INT >= android.os.Build.VERSION_CODES.KITKAT) {
         // The base onCreate has already set translucency and a tint colour; this sets the flag
         // again and then gives the helper a drawable tint.
         setTranslucentStatus(true);
       }
       StatusBarHelper helper = new StatusBarHelper(this);
       helper.setStatusBarTintEnabled(true);
       helper.setStatusBarTintDrawable(getResources().getDrawable(R.drawable.status_background));

       sharedConfig = new AppPreferences(this);
       toast = new ColorToast(this);
       // Injection must come before initView, which attaches click listeners to the injected back
       // and finish fields.
       ButterKnife.inject(this);
       context = getApplicationContext();
		 initView();

	 }

	 /*获取订阅数据*/
	 Handler threadHandler = new Handler() {
		 // The Handler is created during activity construction on the main thread, so this runs
		 // there. The message is handled only after onCreate returns, so mSubscribeList and
		 // id_list are already set.
		 @Override
		 public void handleMessage(android.os.Message msg) {
			 super.handleMessage(msg);

           dialog.cancelDialog();

			 // A new list is built for each response, so a second message replaces the data rather
			 // than appending to it.
			 mSubscriptionList = new ArrayList<Subscription>();
			 try{

				 JSONObject jsonObj = new JSONObject(msg.obj.toString());
				 int icount = 0;
				 // A response without a "subscribes" key leaves the list empty and the adapter
				 // shows no rows.
				 if (jsonObj.opt("subscribes") != null) {
					 JSONArray news_images = jsonObj.getJSONArray("subscribes");
					 // The loop runs subscribe_count times, so the array must hold that many
					 // entries; otherwise getJSONObject throws into the catch below.
					 icount	= jsonObj.optInt("subscribe_count");
					 for (int i = 0; i < icount; i++) {
						 Subscription subscription = new Subscription();
						 // Only entries whose can_post_article is 1 are kept. For example, entries
						 // flagged 1, 0, 1 give a two-item list in that order.
						 if (news_images.getJSONObject(i).optInt("can_post_article") == 1) {
							 subscription.setColumn_img_url(news_images.getJSONObject(i).getString("title_image"));
							 subscription.setName(news_images.getJSONObject(i).getString("subscribe_name"));
							 subscription.setId(news_images.getJSONObject(i).getInt("id"));
							 mSubscriptionList.add(subscription);
						 }
					 }
				 }
				 mSubscribeAdapter = new PublishSubscribeAdapter(context, mSubscriptionList, id_list);
				 mSubscribeList.setAdapter(mSubscribeAdapter);
			 }catch(Exception e){
				 // Any parse or missing-field error shows a danger toast, logs the raw response
				 // and closes the screen.
				 e.printStackTrace();

            toast.showDangerToast(SubscribeActivity.this, toast, "数据请求错误", Toast.LENGTH_SHORT);

				 LoggerFacade.info("获取栏目图片:" + msg.obj.toString());
				 finish();
			 }
			 // Ids passed in by the intent are matched against the loaded subscriptions, and only
			 // matches enter choicedMap with their names. For example, id_list [4, 9] with loaded
			 // ids 4 and 7 puts only 4 into the map.
			 if (id_list.size() != 0 && mSubscriptionList.size() != 0) {
				 for (int i = 0; i < id_list.size(); i++) {
					 for (int j = 0; j < mSubscriptionList.size(); j++) {
						 if (id_list.get(i) == mSubscriptionList.get(j).getId()) {
							 choicedMap.put(id_list.get(i), mSubscriptionList.get(j).getName());
						 }
					 }
				 }
			 }
		 }
	 };

	 public void initView(){

      // The fetch starts before the views are looked up; this works because its result is
      // processed on the main thread after onCreate finishes.
      dialog = new LoadingDialog(this);
      dialog.showDialog();
      new Thread(new SubscribeActivity.SubscribesFetcher()).start();

		 mChoicedArea = (TextView) findViewById(R.id.publish_subscribe_choiced);
		 mSubscribeList = (ListView) findViewById(R.id.publish_subscribe_listview);
		 subscriptionFoot = (RelativeLayout) findViewById(R.id.publish_subscribe_foot);

		 // When reopened with a previous choice, the label shows that text and id_list takes the
		 // passed ids. Removing the extras means the intent no longer carries them.
		 if (getIntent().hasExtra("name")) {

			 mChoicedArea.setText(getIntent().getStringExtra("name"));
			 id_list.clear();
			 choicedMap.clear();
			 id_list = getIntent().getIntegerArrayListExtra("id");

			 getIntent().removeExtra("id");
			 getIntent().removeExtra("name");
		 }

		 mSubscribeList.setOnItemClickListener(new AdapterView.OnItemClickListener() {
			 @Override
			 public void onItemClick(AdapterView<?> parent, View view, int position, long id) {

				 int cid = mSubscriptionList.get(position).getId();
				 String cname =mSubscriptionList.get(position).getName();

				 // Once the adapter reports more than two checked items, tapping an unchecked row
				 // only shows the footer, and tapping a checked row unchecks it and hides the
				 // footer. Below that count, a tap toggles the row. For example, with three rows
				 // checked, tapping a fourth leaves the selection unchanged.
				 if (mSubscribeAdapter.checkedNum() > 2 && mSubscribeAdapter.isChecked[position] == false) {
					 subscriptionFoot.setVisibility(View.VISIBLE);
				 } else if (mSubscribeAdapter.checkedNum() > 2 && mSubscribeAdapter.isChecked[position] == true) {
					 mSubscribeAdapter.isChecked[position] = false;
					 choicedMap.remove(cid);
					 subscriptionFoot.setVisibility(View.GONE);
				 } else if (mSubscribeAdapter.isChecked[position] == true && mSubscribeAdapter.checkedNum() > 0) {
					 mSubscribeAdapter.isChecked[position] = false;
					 choicedMap.remove(cid);
					 subscriptionFoot.setVisibility(View.GONE);
				 } else {
					 mSubscribeAdapter.isChecked[position] = true;
					 choicedMap.put(cid, cname);
					 subscriptionFoot.setVisibility(View.GONE);
				 }

				 mSubscribeAdapter.notifyDataSetChanged();
				 // Names are joined with a trailing semicolon in HashMap iteration order, which
				 // need not match click order. For example, picks A and B give the prefix followed
				 // by "A;B;".
				 Iterator iterator = choicedMap.entrySet().iterator();

				 String cha = "";

				 while (iterator.hasNext()) {
					 cha += ((Map.Entry) iterator.next()).getValue();
					 cha += ";";
				 }
				 mChoicedArea.setText("已选择：" + cha);
			 }
		 });

		 // Rebuilds id_list from the map keys, sends the label and ids to PublishActivity, clears
		 // the map and finishes; the finish label and onBackPressed repeat these steps.
		 back.setOnClickListener(new View.OnClickListener() {
			 @Override
			 public void onClick(View v) {
				 id_list.clear();
				 if (choicedMap.size() > 0) {
					 for (Map.Entry<Integer, String> m: choicedMap.entrySet()) {
						 id_list.add(m.getKey());
					 }
				 }
				 Intent intent = new Intent();
				 intent.setClass(SubscribeActivity.this, PublishActivity.class);
				 // An empty label or an empty selection resets the label to the prompt text before
				 // it is sent as choice_name.
				 if (mChoicedArea.getText().equals("") || id_list.size() == 0) {
					 mChoicedArea.setText("选择订阅");
				 }
				 intent.putExtra("choice_name", mChoicedArea.getText().toString());
				 // The cast holds because id_list is either the ArrayList created at construction
				 // or the list returned by getIntegerArrayListExtra.
				 intent.putIntegerArrayListExtra("choice_id", (ArrayList<Integer>)id_list);
				 choicedMap.clear();
				 SubscribeActivity.this.startActivity(intent);
				 finish();
			 }
		 });

		 // Same hand-back as the back icon.
		 finish.setOnClickListener(new View.OnClickListener() {
			 @Override
			 public void onClick(View v){
				 id_list.clear();
				 if (choicedMap.size() > 0) {
					 for (Map.Entry<Integer, String> m: choicedMap.entrySet()) {
						 id_list.add(m.getKey());
					 }
				 }
				 Intent intent = new Intent();
				 intent.setClass(SubscribeActivity.this, PublishActivity.class);
				 if (mChoicedArea.getText().equals("") || id_list.size() == 0) {
					 mChoicedArea.setText("选择订阅");
				 }
				 intent.putExtra("choice_name", mChoicedArea.getText().toString());
				 intent.putIntegerArrayListExtra("choice_id", (ArrayList<Integer>) id_list);
				 choicedMap.clear();
				 SubscribeActivity.this.startActivity(intent);
				 finish();
			 }
		 });
	 }

	 /**
	  * Runs the network request off the main thread, with the stored uuid and user id in the query
	  * string. If the request throws, the exception is printed and no message is sent, so
	  * threadHandler does not run.
	  */
	 class SubscribesFetcher implements Runnable {
		 @Override
		 public void run(){
			 try{
				 ApiClient client = new ApiClient(SubscribeActivity.this);
				 String strResponse = client.httpGet("http://service.example/v1/openconnected/get-subscribes?uuid=" + sharedConfig.getUuid() + "&user_id=" + sharedConfig.getUserId());
				 // obtainMessage ties the message to threadHandler, and sendToTarget queues it on
				 // the main looper.
				 android.os.Message msg = threadHandler.obtainMessage();
				 msg.obj = strResponse;
				 msg.sendToTarget();
			 }catch(Exception e){
				 e.printStackTrace();
			 }
		 }
	 }

	 @Override
	 public void onBackPressed(){
		 // The default back handling runs first; the selection is then packed and PublishActivity
		 // started, as the two buttons do.
		 super.onBackPressed();
		 id_list.clear();
		 if (choicedMap.size() > 0) {
			 for (Map.Entry<Integer, String> m: choicedMap.entrySet()) {
				 id_list.add(m.getKey());
			 }
		 }
		 Intent intent = new Intent();
		 intent.setClass(SubscribeActivity.this, PublishActivity.class);
		 if (mChoicedArea.getText().equals("") || id_list.size() == 0) {
			 mChoicedArea.setText("选择订阅");
		 }
		 intent.putExtra("choice_name", mChoicedArea.getText().toString());
		 intent.putIntegerArrayListExtra("choice_id", (ArrayList<Integer>)id_list);
		 choicedMap.clear();
		 SubscribeActivity.this.startActivity(intent);
		 finish();
	 }

    /**
     * 使状态栏透明
     * <p/>
     */
    @Override
    @TargetApi(19)
    public void setTranslucentStatus(boolean on) {
        // Turning it on ORs FLAG_TRANSLUCENT_STATUS into the window flags, turning it off masks
        // the flag out, and setAttributes applies the change; any exception is printed.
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
        } catch (Exception e) {
            e.printStackTrace();
        }

    }

}
