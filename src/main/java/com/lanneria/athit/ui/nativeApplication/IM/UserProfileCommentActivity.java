/*
 * Shows a user's comments, loaded page by page from a server. onCreate reads union_id and sex, and
 * initView sets the title and starts the first fetch with from_id 0. getUserComment issues an HTTP
 * GET, and the body comes back as a message to handler, which calls addComments for each record.
 * addComments inflates one item view per comment, fills it, wires its expand and open-article
 * clicks and hands it to the scroll view. It also records the comment id in from_id, so the next
 * load-more sends the id of the last comment added.
 */
package com.lanneria.athit.ui.nativeApplication.IM;

import android.annotation.SuppressLint;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import butterknife.ButterKnife;
import butterknife.InjectView;

import com.bumptech.glide.Glide;
import com.lanneria.athit.R;
import com.lanneria.athit.model.AppPreferences;
import com.lanneria.athit.ui.activity.NewsWebViewActivity;
import com.lanneria.athit.ui.activity.SwipeBackActionbarActivity;
import com.lanneria.athit.ui.widget.CircleImageView;
import com.lanneria.athit.ui.widget.ColorToast;
import com.lanneria.athit.ui.widget.LoadingDialog;
import com.lanneria.athit.ui.widget.XScrollView;
import com.lanneria.athit.util.OkHttpHelper;
import com.squareup.okhttp.Callback;
import com.squareup.okhttp.Request;
import com.squareup.okhttp.Response;

import java.io.IOException;
import java.text.DateFormat;
import java.text.SimpleDateFormat;
import java.util.Date;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class UserProfileCommentActivity extends SwipeBackActionbarActivity {

   @InjectView(R.id.scroll_view) XScrollView scrollView;
   @InjectView(R.id.title_text) TextView title_text;
   @InjectView(R.id.back) RelativeLayout back;

    /**
     * Reassigned on every addComments call; each item's listeners capture their own local views
     * instead.
     */
    private ImageView floor_headPic;
    private ViewGroup floor;
	String union_id;
    int sex;//0：未设置，1：男性，其他：女性
    /**
     * Paging cursor: 0 for the first request, then the id of the last comment added.
     */
    int from_id;
    Date commentDate = new Date();
    DateFormat dateFormat = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss");
    AppPreferences sharedConfig;
    ColorToast colorToast;
    
    LoadingDialog dialog;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        setContentView(R.layout.activity_user_profile_comment);
        ButterKnife.inject(this);

        union_id=getIntent().getStringExtra("union_id");
        sex = getIntent().getIntExtra("sex",0);
        dialog = new LoadingDialog(this);
        colorToast=new ColorToast(this);
        sharedConfig = new AppPreferences(this);
        initView();

    }

    private void initView() {

        if (sex == 0) {
            title_text.setText("TA的评论");
        }else if (sex == 1) {
            title_text.setText("他的评论");
        }else {
            title_text.setText("她的评论");
        }

        // Load-more reuses from_id as updated by addComments, so no page counter is kept.
        scrollView.setAutoLoadEnable(true);
        scrollView.setIXScrollViewListener(new XScrollView.IXScrollViewListener() {
            @Override
            public void onLoadMore() {
                getUserComment(union_id,from_id);
            }
        });

        back.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                onBackPressed();
            }
        });

        // Both network callbacks reach the UI through handler's queue, so the dismissal runs after
        // the dialog is shown here.
        getUserComment(union_id,from_id);
        dialog.showDialog();
    }

    private Handler handler = new Handler() {
        @Override
        public void handleMessage(android.os.Message msg) {
            super.handleMessage(msg);
            switch (msg.what) {
                case 1:
                    try {
                        JSONObject jsOBject = new JSONObject(msg.obj.toString());
                        // Only code 200 adds items; an empty comments array adds none but still
                        // stops load-more.
                        if (jsOBject.optInt("Code") == 200) {
                            JSONArray commentList = jsOBject.getJSONArray("comments");
                            if (commentList.length() > 0) {
                                for (int i = 0; i<commentList.length(); i++){
                                    JSONObject commentRecord = commentList.getJSONObject(i);
                                    // A JSONException from addComments lands in the catch below,
                                    // and the rest of this page is skipped.
                                    addComments(commentRecord);
                                }
                            }
                            scrollView.postDelayed(new Runnable() {
                                @Override
                                public void run() {
                                    scrollView.stopLoadMore();
                                }
                            }, 500);
                        }else if (jsOBject.optInt("Code") == 400) {
                            // Code 400 shows the server's message and, like the other branches,
                            // stops load-more after 500 ms.
                            colorToast.showSuccessToast(UserProfileCommentActivity.this, colorToast, jsOBject.optString("message"), Toast.LENGTH_SHORT);
                            scrollView.postDelayed(new Runnable() {
                                @Override
                                public void run() {
                                    scrollView.stopLoadMore();
                                }
                            }, 500);
                        } else if (jsOBject.optInt("JsonError") == 5004) {
                            colorToast.showWarningToast(UserProfileCommentActivity.this, colorToast, jsOBject.getString("message"), Toast.LENGTH_SHORT);
                            scrollView.postDelayed(new Runnable() {
                                @Override
                                public void run() {
                                    scrollView.stopLoadMore();
                                }
                            }, 500);
                        }
                        // The dialog is dismissed on every parsed response, whatever its code.
                        dialog.cancelDialog();
                    } catch (JSONException e) {
                        e.printStackTrace();
                        // Malformed JSON shows an error toast and stops load-more without the
                        // delay.
                        colorToast.showDangerToast(UserProfileCommentActivity.this, colorToast, "数据请求错误", Toast.LENGTH_SHORT);
                        dialog.cancelDialog();
                        scrollView.stopLoadMore();
                    }
                    break;
            }
        }
    };

    private void getUserComment(String union_id, int from_id) {
        // from_id goes into the query next to unionid, and the cookie below carries the stored
        // session.
        String getUserCommentUrl = "http://app.campus-news.example/v1/openconnected/user-comments?unionid=" + union_id + "&from_id=" + from_id;
        String cookie = sharedConfig.getCookie();
        Request getUserCommentRequest = new Request.Builder().addHeader("cookie", cookie).url(getUserCommentUrl).build();
        OkHttpHelper.enqueueRequest(getUserCommentRequest, new Callback() {
            @Override
            public void onFailure(Request request, IOException e) {
                // Failures post back to handler so that the dialog and the scroll view are touched
                // on the UI thread, with no message shown.
                handler.post(new Runnable() {
                    @Override
                    public void run() {
                        dialog.cancelDialog();
                        scrollView.stopLoadMore();
                    }
                });
            }

            @Override
            public void onResponse(Response response) throws IOException {
                // The body is read in the callback and passed as message what 1 for parsing on the
                // handler's thread.
                String res = response.body().string();
                android.os.Message message = handler.obtainMessage();
                message.what = 1;
                message.obj = res;
                message.sendToTarget();
            }
        });
    }

    @SuppressLint("NewApi")
	public void addComments(final JSONObject json_Object) throws JSONException{
        // Each call inflates a fresh item view with no parent, and the field floor is overwritten
        // each time.
        floor = (ViewGroup) LayoutInflater.from(this).inflate(R.layout.user_comment_list_item, null);

        floor_headPic = (CircleImageView)floor.findViewById(R.id.comment_HeadPic);
        final TextView username = (TextView)floor.findViewById(R.id.comment_username);
        final TextView date = (TextView)floor.findViewById(R.id.comment_date);
        final TextView content=(TextView)floor.findViewById(R.id.comment_content);
        final RelativeLayout showAll = (RelativeLayout)floor.findViewById(R.id.comment_showAll_layout);

        final TextView toUserMessage = (TextView)floor.findViewById(R.id.to_user_message_content);
        final TextView myMessageType = (TextView)floor.findViewById(R.id.my_message_type);

        final LinearLayout toUserLayout = (LinearLayout) floor.findViewById(R.id.to_user_layout);

        // The certified badge is made visible only when is_certificated is 1; otherwise it is left
        // as the layout sets it.
        ImageView identified = (ImageView)floor.findViewById(R.id.identified_textview);

        // Stores this comment's id as the paging cursor, so after the loop it holds the id of the
        // last record.
        from_id = json_Object.optInt("id");
        username.setText(json_Object.optString("username"));
        if (json_Object.optInt("is_certificated") == 1) {
            identified.setVisibility(View.VISIBLE);
        }
        // Reduces create_time to month, day and time. yyyy-MM-ddTHH:mm:ss is split on the colons
        // into yyyy-MM-dd HH, mm and ss, then on the hyphens into yyyy, MM and dd HH:mm, giving
        // MM-dd HH:mm.
        String[] s1 = json_Object.optString("create_time").replace("T"," ").split(":");
        String[] s2 = (s1[0]+":"+s1[1]).split("-");
        date.setText(s2[1]+"-"+s2[2]);
        //头像渲染
        Glide.with(this)
                .load(json_Object.optString("avatar"))
                .error(R.drawable.unlogin_avatar)
                .centerCrop().into(floor_headPic);

        content.setText(json_Object.optString("content"));

        // With parent comments, the first parent's text is shown as the replied-to comment;
        // otherwise the article field is shown, and getString throws if it is missing.
        JSONArray toUserArray =  json_Object.optJSONArray("parent_comments");
        if (toUserArray != null && toUserArray.length() > 0) {

            myMessageType.setText("上一条评论：");
            toUserMessage.setText(toUserArray.optJSONObject(0).optString("content"));

        }else {

            myMessageType.setText("评论文章：");
            toUserMessage.setText(json_Object.getString("article"));
        }

        // Posted so that getLineCount runs after layout; without a layout it returns 0 and the
        // text would never collapse.
        content.post(new Runnable() {
            @Override
            public void run() {
                if(content.getLineCount()>5){
                    //TextView设置显示的最大行数
                    content.setMaxLines(5);
                    showAll.setVisibility(View.VISIBLE);
                }
            }
        });

        // Expanding hides the button, removes the line cap and sets the text again from the
        // record.
        showAll.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                showAll.setVisibility(View.GONE);
                content.setMaxLines(Integer.MAX_VALUE);
                content.setText(json_Object.optString("content"));
            }
        });
        
        toUserLayout.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                
                try {
					String Url = json_Object.optString("url");
					int id = json_Object.optInt("article_id");
					// With T replaced by a space and the result split on spaces, the date comes
					// first; yyyy-MM-ddTHH:mm:ss yields yyyy-MM-dd.
					String[] time = json_Object.optString("publish_time").replace("T", " ").split(" ");
					Intent i = new Intent(UserProfileCommentActivity.this, NewsWebViewActivity.class);
					Bundle extras = new Bundle();
					extras.putString("article_id", id + "");
					extras.putString("article_url", Url);
					extras.putString("article_date", time[0]);
					i.putExtras(extras);
					startActivity(i);
				} catch (Exception e) {
					e.printStackTrace();
					colorToast.showDangerToast(UserProfileCommentActivity.this, colorToast, "无法找到该篇文章的相关信息", Toast.LENGTH_SHORT);
				}
            }
        });

        // Each item is handed to the scroll view as soon as it is built, in the order the records
        // arrive.
        scrollView.setView(floor);
    }
   
}
