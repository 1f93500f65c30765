/*
 * Shows the signed-in user's comment messages as a scrolling list of inflated rows and lets the
 * user reply to any of them. Worker threads call the message and comment endpoints and hand the
 * raw response string to the shared handler. The handler parses it and then rebuilds the list,
 * appends a page, or resets the reply controls. Each row is built by addComments, which also
 * records that row's message id as the cursor for the next load-more request. A reply can only be
 * sent after a row's reply button has been tapped, because that tap sets the article and parent
 * ids the post request reads.
 */
package com.lanneria.athit.ui.fragments;

import android.annotation.SuppressLint;
import android.content.Context;
import android.content.Intent;
import android.graphics.Color;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.support.annotation.Nullable;
import android.support.v4.app.Fragment;
import android.support.v4.widget.SwipeRefreshLayout;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.inputmethod.InputMethodManager;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.bumptech.glide.Glide;
import com.lanneria.athit.R;
import com.lanneria.athit.model.AppPreferences;
import com.lanneria.athit.model.entity.ListItem;
import com.lanneria.athit.ui.activity.NewsWebViewActivity;
import com.lanneria.athit.ui.nativeApplication.IM.UserProfileActivity;
import com.lanneria.athit.ui.widget.CircleImageView;
import com.lanneria.athit.ui.widget.ColorToast;
import com.lanneria.athit.ui.widget.LoadingDialog;
import com.lanneria.athit.ui.widget.MessagePopView;
import com.lanneria.athit.ui.widget.XScrollView;
import com.lanneria.athit.util.ApiClient;
import com.lanneria.athit.util.TimeFormatter;

import in.srain.cube.views.ptr.PtrFrameLayout;
import in.srain.cube.views.ptr.header.MaterialHeader;

import java.net.URLEncoder;
import java.text.DateFormat;
import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * 我的消息 页面
 */
public class CommentMessageFragment extends Fragment implements View.OnClickListener {

    private AppPreferences sharedConfig;
    private View view;
    XScrollView scrollView;
    LoadingDialog loadingDialog;
    private ColorToast toast;
    private ViewGroup floor;
    private ImageView floor_headPic;
    /**
     * Paging cursor sent as from_id by load-more. Every row added overwrites it, so after a batch
     * it holds the message_id of the last row in that batch. It starts empty, which is also what
     * the refresh request sends.
     */
    private String from_id = "";
    /**
     * Blocks a second load-more request while one is pending. It is set in onLoadMore and cleared
     * only when the what=3 result is handled.
     */
    private boolean isLoadingMore = false;
    SwipeRefreshLayout swipeRefreshLayout;
    PtrFrameLayout ptrFrameLayout;
    MaterialHeader header;
    /**
     * Reassigned for each row added; it only carries the parsed creation time between the
     * formatting steps inside addComments.
     */
    Date commentDate=new Date();
    /**
     * Shared formatter used only inside addComments, which runs from handleMessage, so rows are
     * formatted one at a time.
     */
    DateFormat dateFormat=new SimpleDateFormat("yyyy-MM-dd HH:mm:ss");

    LinearLayout comment_edit_layout;
    EditText comment_edit;
    TextView comment_edit_send;
    RelativeLayout comment_progress_area;
    private List<ListItem> parent_comment_list;
    /**
     * This and parent_id are set by a row's reply button and read by PostCommentThread; both stay
     * null until some reply button has been tapped.
     */
    String article_id;//文章Id
    String parent_id;

    InputMethodManager inputMethodManager;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        sharedConfig = new AppPreferences(getActivity());
        toast = new ColorToast(getActivity());
        // Cached for hideSoftInput; the reply button looks up its own instance when it opens the
        // keyboard.
        inputMethodManager = (InputMethodManager) getActivity().getSystemService(Context.INPUT_METHOD_SERVICE);
    }

    @Override
    public View onCreateView(final LayoutInflater inflater, @Nullable final ViewGroup container, @Nullable Bundle savedInstanceState) {
        // The inflated view is kept across view recreation. If it is still attached to the
        // previous parent it must be detached first, because adding a view that already has a
        // parent throws IllegalStateException. As a result initView, and with it the first
        // refresh, runs only on the first inflation.
        if (view != null) {
            ViewGroup parent = (ViewGroup) view.getParent();
            if (parent != null) {
                parent.removeView(view);
            }
        } else {
            view = inflater.inflate(R.layout.comment_message_layout, container, false);
            scrollView = (XScrollView) view.findViewById(R.id.scroll_view);
            swipeRefreshLayout = (SwipeRefreshLayout) view.findViewById(R.id.swipe_refresh);

            initView();
        }
        return view;
    }

    private void initView() {

        comment_edit_layout = (LinearLayout) view.findViewById(R.id.comment_edit_layout);
        comment_edit = (EditText) view.findViewById(R.id.comment_edit);
        comment_edit_send = (TextView) view.findViewById(R.id.comment_edit_send);
        // While the reply box has focus, a drag on the list clears that focus and consumes the
        // event. The drag therefore only dismisses the reply box, through the focus listener,
        // instead of scrolling.
        scrollView.setOnTouchListener(new View.OnTouchListener() {
            @Override
            public boolean onTouch(View v, MotionEvent event) {
                if (event.getAction() == MotionEvent.ACTION_MOVE) {//下拉滚动条的时候
                    if (getEditTextState()) {//edit获取焦点
                        comment_edit.clearFocus();
                        return true;
                    }
                }
                return false;
            }
        });
        comment_progress_area = (RelativeLayout) view.findViewById(R.id.comment_progress_area);

        // Losing focus is the one place where the reply box is hidden and the keyboard closed,
        // whether focus goes because of a drag, hideSoftInput or another view.
        comment_edit.setOnFocusChangeListener(new View.OnFocusChangeListener() {
            @Override
            public void onFocusChange(View v, boolean hasFocus) {
                if (!hasFocus) {
                    comment_edit_layout.setVisibility(View.GONE);
                    hideSoftInput();
                }
            }
        });
        comment_edit_send.setOnClickListener(this);


        scrollView.setAutoLoadEnable(true);
        // A request starts only when none is pending, but the footer animation is always stopped
        // after 1000 ms, whether or not the response has arrived. New rows are added whenever the
        // what=3 message is handled.
        scrollView.setIXScrollViewListener(new XScrollView.IXScrollViewListener() {
            @Override
            public void onLoadMore() {
                if (!isLoadingMore) {
                    isLoadingMore = true;
                    new Thread(new LoadMoreMessagesThread()).start();
                }
                scrollView.postDelayed(new Runnable() {
                    @Override
                    public void run() {
                        scrollView.stopLoadMore();
                    }
                }, 1000);
            }
        });

        // Initial load. The dialog shown next is dismissed when the what=1 result is handled, and
        // pull-to-refresh below issues the same request again.
        new Thread(new RefreshMessagesThread()).start();
        loadingDialog = new LoadingDialog(getActivity());
        loadingDialog.showDialog();
        swipeRefreshLayout.setColorSchemeResources(android.R.color.holo_red_dark, android.R.color.holo_blue_dark, android.R.color.holo_orange_dark);
        swipeRefreshLayout.setOnRefreshListener(new SwipeRefreshLayout.OnRefreshListener() {
            @Override
            public void onRefresh() {
                new Thread(new RefreshMessagesThread()).start();
            }
        });
    }

    //获取最新消息数据的线程
    private class RefreshMessagesThread extends Thread {
        /**
         * Requests the first page: the same query as load-more but with an empty from_id. The
         * response is posted as what=1, which clears the list before adding rows.
         */
        @Override
        public void run() {
            super.run();
            ApiClient apiClient = new ApiClient(getActivity());
            String result = apiClient.httpGet("https://app.campus.example/v1/openconnected/my-messages?user_id=" + sharedConfig.getUserId() + "&type=comment&uuid=" + sharedConfig.getUuid() + "&from_id=");
            Message msg = handler.obtainMessage();
            msg.what = 1;
            msg.obj = result;
            msg.sendToTarget();
        }
    }

    private class LoadMoreMessagesThread extends Thread {
        @Override
        public void run() {
            super.run();
            ApiClient apiClient = new ApiClient(getActivity());
            // Sends the current from_id so the server returns messages after the last row shown.
            // The response is posted as what=3, which adds rows without clearing.
            String result = apiClient.httpGet("https://app.campus.example/v1/openconnected/my-messages?user_id=" + sharedConfig.getUserId() + "&type=comment&uuid=" + sharedConfig.getUuid() + "&from_id=" + from_id);
            Message msg = handler.obtainMessage();
            msg.what = 3;
            msg.obj = result;
            msg.sendToTarget();
        }
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.comment_edit_send://回复评论
                // Text made only of whitespace is rejected before any request. Otherwise the send
                // button is swapped for a progress indicator until the what=2 result swaps them
                // back.
                if (comment_edit.getText().toString().trim().length() == 0) {
                    toast.showDangerToast(getActivity(), toast, "评论不能为空", Toast.LENGTH_SHORT);
                    return;
                }
                new Thread(new PostCommentThread()).start();
                comment_edit_send.setVisibility(View.GONE);
                comment_progress_area.setVisibility(View.VISIBLE);
                break;

            default:
                break;
        }

    }

    /**
     * Dispatches worker results by what: 1 is a refresh (clear, then add rows), 2 is the reply
     * result, and 3 is a load-more page (add rows only). Built with the no-argument constructor,
     * it runs on the Looper of the thread that created the fragment, so rows are only built there.
     */
    Handler handler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            super.handleMessage(msg);
            switch (msg.what) {
                case 1:
                    try {
                        JSONObject jsonObject = new JSONObject(msg.obj.toString());
                        // The list is cleared before Code is checked, so any response that parses,
                        // including a 400, empties the list first.
                        scrollView.clearView();  //清空View
                        // Code 200 carries a messages array whose rows are added in array order.
                        // Code 400 shows the server's message text, and any other code adds
                        // nothing.
                        if (jsonObject.getInt("Code") == 200) {
                            JSONArray messageList_user_id = jsonObject.getJSONArray("messages");
                            if (messageList_user_id.length() > 0) {
                                for (int i = 0; i < messageList_user_id.length(); i++) {
                                    JSONObject comment = messageList_user_id.getJSONObject(i);
                                    addComments(comment);
                                }
                            }

                        } else if (jsonObject.getInt("Code") == 400) {

                            toast.showDangerToast(getActivity(), toast, jsonObject.optString("message"), Toast.LENGTH_SHORT);

                        }
                        loadingDialog.cancelDialog();
                        swipeRefreshLayout.setRefreshing(false);
                    } catch (JSONException e) {
                        e.printStackTrace();
                        toast.showDangerToast(getActivity(), toast, "数据请求错误", Toast.LENGTH_SHORT);
                        com.yalantis.phoenix.util.Logger.d("获得我的消息" + msg.obj.toString());
                    } catch (Exception e) {
                        e.printStackTrace();
                    } finally {
                        // Runs even when parsing throws, so the loading dialog and the refresh
                        // spinner never stay up after a refresh result.
                        loadingDialog.cancelDialog();
                        swipeRefreshLayout.setRefreshing(false);
                    }

                    break;
                case 2:
                    try {
                        JSONObject data = new JSONObject(msg.obj.toString());
                        // The post endpoint's success field is compared as the string "1". On
                        // success the text is cleared and the keyboard hidden, which also hides
                        // the reply box through the focus listener. On failure the errmsg text is
                        // shown.
                        if (data.getString("success").equals("1")) {
                            comment_progress_area.setVisibility(View.GONE);
                            comment_edit_send.setVisibility(View.VISIBLE);
                            comment_edit.getText().clear();
                            hideSoftInput();

                            toast.showSuccessToast(getActivity(), toast, "回复成功", Toast.LENGTH_SHORT);
                        } else {
                            comment_progress_area.setVisibility(View.GONE);
                            comment_edit_send.setVisibility(View.VISIBLE);
                            toast.showDangerToast(getActivity(), toast, data.getString("errmsg"), Toast.LENGTH_SHORT);
                        }
                    } catch (JSONException e) {
                        e.printStackTrace();
                        toast.showDangerToast(getActivity(), toast, "数据请求错误", Toast.LENGTH_SHORT);
                    } catch (Exception e) {
                        e.printStackTrace();
                    } finally {
                        // Whatever the outcome, including a parse failure, the send button comes
                        // back and the progress indicator is hidden.
                        comment_progress_area.setVisibility(View.GONE);
                        comment_edit_send.setVisibility(View.VISIBLE);
                    }
                    break;
                case 3:
                    // Cleared before parsing, so a malformed page still lets the next load-more
                    // start.
                    isLoadingMore = false;
                    try {
                        JSONObject jsonObject = new JSONObject(msg.obj.toString());
                        if (jsonObject.getInt("Code") == 200) {
                            JSONArray messageList_user_id = jsonObject.getJSONArray("messages");
                            if (messageList_user_id.length() > 0) {
                                for (int i = 0; i < messageList_user_id.length(); i++) {
                                    JSONObject comment = messageList_user_id.getJSONObject(i);
                                    addComments(comment);
                                }
                            }
                        } else if (jsonObject.getInt("Code") == 400) {
                            toast.showDangerToast(getActivity(), toast, jsonObject.getString("message"), Toast.LENGTH_SHORT);

                        }
                        loadingDialog.cancelDialog();
                        swipeRefreshLayout.setRefreshing(false);
                    } catch (JSONException e) {
                        e.printStackTrace();
                        toast.showDangerToast(getActivity(), toast, "数据请求错误", Toast.LENGTH_SHORT);

                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                    break;
                default:
                    break;
            }
        }
    };


    /**
     * 添加评论
     */
    @SuppressLint("NewApi")
    public void addComments(final JSONObject comment) throws JSONException {
        //消息总布局
        floor = (ViewGroup) LayoutInflater.from(getActivity()).inflate(R.layout.message_list_item, null);

        //头像
        floor_headPic = (CircleImageView) floor.findViewById(R.id.comment_HeadPic);
        //评论人名字
        final TextView comment_name = (TextView) floor.findViewById(R.id.comment_username);
        //评论时间
        final TextView comment_date = (TextView) floor.findViewById(R.id.comment_date);
        //评论内容
        final TextView comment_content = (TextView) floor.findViewById(R.id.comment_content);

        final RelativeLayout comment_showAll_layout = (RelativeLayout) floor.findViewById(R.id.comment_showAll_layout);
        final TextView to_user_message_content = (TextView) floor.findViewById(R.id.to_user_message_content);
        //消息类型
        final TextView my_message_type = (TextView) floor.findViewById(R.id.my_message_type);
        //原文章布局
        final LinearLayout to_user_layout = (LinearLayout) floor.findViewById(R.id.to_user_layout);
        //回复按钮
        final TextView message_reply = (TextView) floor.findViewById(R.id.message_reply);

        ImageView identified = (ImageView) floor.findViewById(R.id.identified_textview);

        //记录当前消息的id，加载更多时使用
        from_id = String.valueOf(comment.optInt("message_id"));


        //取出评论人的名字
        comment_name.setText(comment.optJSONObject("from_user").optString("username"));
        // The name color is applied only when non-blank. A value that Color.parseColor rejects
        // is ignored and the default color is kept.
        if(comment.optJSONObject("from_user").optString("color").trim().length()>0){
            try {
                comment_name.setTextColor(Color.parseColor(comment.optJSONObject("from_user").optString("color")));
            } catch (IllegalArgumentException e) {
                e.printStackTrace();
            }
        }

        // The certification badge is made visible only when from_user.is_certificated is 1;
        // otherwise it keeps the layout's default visibility.
        if(comment.optJSONObject("from_user").optInt("is_certificated") == 1){
            identified.setVisibility(View.VISIBLE);
        }
        //取出评论时间
        Long timeStamp = comment.optLong("create_time") * 1000;
        // create_time is in seconds, so it is multiplied by 1000 above. The formatted string is
        // parsed back near the end to choose the date label.
        Date resultDate = new Date(timeStamp);
        final String updateTime = dateFormat.format(resultDate);

        //取出评论人的头像
        Glide.with(getActivity()).load(comment.optJSONObject("from_user").optString("avatar")).error(R.drawable.unlogin_avatar).centerCrop().into(floor_headPic);

        // A tap on the avatar opens the profile for this from_user unionid. It shows a warning
        // instead when the top-level user field equals the anonymous-user text.
        final String unionId = comment.optJSONObject("from_user").optString("unionid");
        if(unionId != null){
            floor_headPic.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    if (comment.optString("user").equals("匿名用户")) {
                        toast.showWarningToast(getActivity(), toast, "对方未登录，无法查看个人中心", Toast.LENGTH_SHORT);

                    } else {

                        Intent mIntent = new Intent(getActivity(), UserProfileActivity.class);
                        mIntent.putExtra("unionid", unionId);
                        startActivity(mIntent);

                    }
                }
            });
        }


        //取出评论的内容
        comment_content.setText(comment.optJSONObject("content").optString("reply_message"));

        // The type decides what the quoted block shows: the replied-to comment for comment_comment
        // and the article title for article_comment. Any other type leaves the label and quote at
        // their layout defaults.
        if(comment.optString("type").equals("comment_comment")){
            my_message_type.setText("我的评论：");
            to_user_message_content.setText(comment.optJSONObject("content").optString("to_message"));
        }else if(comment.optString("type").equals("article_comment")){
            my_message_type.setText("我的文章：");
            to_user_message_content.setText(comment.optJSONObject("content").optString("article_title"));
        }

        // The line count is only known after layout, so the check is posted to run once the view
        // is measured. Text longer than five lines is capped at five and the show-all bar appears.
        comment_content.post(new Runnable() {
            @Override
            public void run() {
                if (comment_content.getLineCount() > 5) {
                    comment_content.setMaxLines(5);
                    comment_showAll_layout.setVisibility(View.VISIBLE);
                }
            }
        });
        // Show-all removes the cap, hides the bar and sets the full reply_message again.
        comment_showAll_layout.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                comment_showAll_layout.setVisibility(View.GONE);
                comment_content.setMaxLines(Integer.MAX_VALUE);
                comment_content.setText(comment.optJSONObject("content").optString("reply_message"));
            }
        });

        floor.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Tapping anywhere on the row opens a MessagePopView tied to the name view and
                // this row's record_id.
                MessagePopView popView = new MessagePopView(getActivity(), comment_name, comment.optInt("record_id"));
                popView.CreatePopView();
            }
        });
      //回复评论
        message_reply.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // record_id becomes the reply's re_comment_id and content.article_id becomes its
                // article. If content is missing, the exception is caught and article_id keeps
                // whatever value it already had.
                parent_id = String.valueOf(comment.optInt("record_id"));
                try {
                    article_id = String.valueOf(comment.getJSONObject("content").optInt("article_id"));
                } catch (JSONException e1) {
                    e1.printStackTrace();
                } catch (Exception e){
                    e.printStackTrace();
                }
                // The reply box is shown, focused and given the keyboard here; a later loss of
                // focus reverses all three through the focus listener.
                comment_edit_layout.setVisibility(View.VISIBLE);
                //获取焦点
                comment_edit.requestFocus();
                //打开键盘
                InputMethodManager imm = (InputMethodManager) getActivity().getSystemService(Context.INPUT_METHOD_SERVICE);
                imm.showSoftInput(comment_edit, 0);
            }
        });
        //跳转到文章详情页面
        to_user_layout.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                try {
                    // article_publish_time has its "T" replaced by a space, and only the text
                    // before the first space is passed on. For example "yyyy-MM-ddTHH:mm:ss"
                    // becomes "yyyy-MM-dd". If content is missing, a toast is shown and no
                    // activity starts.
                    String article_uri = comment.getJSONObject("content").optString("article_url");
                    String article_id = String.valueOf(comment.getJSONObject("content").optInt("article_id"));
                    String article_date = comment.getJSONObject("content").optString("article_publish_time");
                    String splitedate = article_date.replace("T", " ");
                    String[] time_subtraction = splitedate.split(" ");

                    Intent intent = new Intent(getActivity(), NewsWebViewActivity.class);
                    Bundle bundle = new Bundle();
                    bundle.putString("article_id", article_id);
                    bundle.putString("article_url", article_uri);
                    bundle.putString("article_date", time_subtraction[0]);
                    intent.putExtras(bundle);
                    startActivity(intent);
                } catch (JSONException e) {
                    e.printStackTrace();
                    toast.showDangerToast(getActivity(), toast, "无法找到该篇文章的相关信息", Toast.LENGTH_SHORT);
                }catch (Exception e){
                    e.printStackTrace();
                }

            }
        });

        // Rows older than 24 hours (86,400,000 ms) get a short date. Splitting "yyyy-MM-dd
        // HH:mm:ss" on ":" and rejoining the first two pieces gives "yyyy-MM-dd HH:mm". Splitting
        // that on "-" yields the month and "dd HH:mm", so the label reads "MM-dd HH:mm". Newer
        // rows use TimeFormatter.
        try {
            commentDate = dateFormat.parse(updateTime);

            if((System.currentTimeMillis() - commentDate.getTime()) > 24 * 60 * 60  * 1000){
                String[] timeStr = updateTime.split(":");
                String[] month_day = (timeStr[0]+":"+timeStr[1]).split("-");
                comment_date.setText(month_day[1] +"-"+month_day[2]);

            }else{
                comment_date.setText(TimeFormatter.format(commentDate));
            }

        } catch (ParseException e) {
            e.printStackTrace();
        } catch (Exception e){
            e.printStackTrace();
        }

        // The row goes to the scroll view only after all its texts and listeners are set; on the
        // refresh path, clearView runs before any row is added.
        scrollView.setView(floor);

    }

    /**
     * 发送评论
     */
    private class PostCommentThread extends Thread {
        @Override
        public void run() {
            super.run();
            ApiClient apiClient = new ApiClient(getActivity());

            // Sent as a GET. article_id and parent_id come from the last reply button tapped, and
            // the box's current text is URL-encoded into the query. The result is posted as
            // what=2.
            String result = apiClient.httpGet("https://app.campus.example/v3/api/circle-article-comment"
                            + "?article_id=" + article_id
                            + "&uuid=" + sharedConfig.getUuid()
                            + "&re_comment_id=" + parent_id
                            + "&content=" + URLEncoder.encode(comment_edit.getText().toString())
            );

            Message msg = handler.obtainMessage();
            msg.what = 2;
            msg.obj = result;
            msg.sendToTarget();
        }
    }

    /**
     * True while the reply box holds focus; the list's touch listener uses it to decide whether a
     * drag should dismiss the box.
     */
    public Boolean getEditTextState() {
        return comment_edit.isFocused() ? true : false;
    }

    /**
     * Closes the keyboard and clears the box's focus, and the focus listener then hides the reply
     * layout. The null checks cover calls made before initView has set comment_edit.
     */
    public void hideSoftInput() {
        if (inputMethodManager != null && comment_edit != null) {
            inputMethodManager.hideSoftInputFromWindow(comment_edit.getWindowToken(), 0);
            comment_edit.clearFocus();

        }
    }

}
