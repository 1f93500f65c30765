/*
 * Shows an article's comment list and lets a logged-in user post comments or reply to them.
 * Network calls run on background threads, and each thread hands its raw response to the shared
 * handler under a message code: 1 for the first list, 2 for the post result, 3 to open the
 * keyboard for a reply and 4 for the next page. The handler parses the JSON on the UI thread and
 * appends header and comment views to the scroll view through addCommentsFirstFloor and
 * addComments. Fields carry the state these paths share: from_id is the paging cursor, parent_id
 * is the comment being replied to, and comment_content is the text the copy action puts on the
 * clipboard. A successful post clears the list and reloads it from the start.
 */
package com.lanneria.athit.ui.activity;

import android.annotation.SuppressLint;
import android.annotation.TargetApi;
import android.app.AlertDialog;
import android.content.ClipData;
import android.content.ClipboardManager;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Color;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.Gravity;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.view.WindowManager;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.view.inputmethod.InputMethodManager;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import butterknife.ButterKnife;
import butterknife.InjectView;

import com.lanneria.athit.R;
import com.lanneria.athit.evtdroid.eventmanager.EventInterface;
import com.lanneria.athit.evtdroid.eventmanager.ListenerInterface;
import com.lanneria.athit.evtdroid.eventmanager.SingletonEventManager;
import com.lanneria.athit.model.AppPreferences;
import com.lanneria.athit.model.entity.ArticleList;
import com.lanneria.athit.model.entity.ListItem;
import com.lanneria.athit.ui.nativeApplication.IM.UserProfileActivity;
import com.lanneria.athit.ui.widget.CircleImageView;
import com.lanneria.athit.ui.widget.ColorToast;
import com.lanneria.athit.ui.widget.CommentLike;
import com.lanneria.athit.ui.widget.CommentPopView;
import com.lanneria.athit.ui.widget.CommentSubfloorViewFactory;
import com.lanneria.athit.ui.widget.FloorView;
import com.lanneria.athit.ui.widget.IconFontTextView;
import com.lanneria.athit.ui.widget.LoadingDialog;
import com.lanneria.athit.ui.widget.XScrollView;
import com.lanneria.athit.util.ApiClient;
import com.lanneria.athit.util.NetworkStateChecker;
import com.lanneria.athit.util.StatusBarHelper;
import com.lanneria.athit.util.TimeFormatter;

import java.net.URLEncoder;
import java.text.DateFormat;
import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * 评论列表界面
 */
public class CommentListActivity  extends SwipeBackActionbarActivity implements View.OnClickListener{

    /**
     * Flags that tell addCommentsFirstFloor which header to build: no comments, the hot-comment
     * section, or the newest-comment section.
     */
    private final int NULL_COMMENT = 0 ;
    private final int HOT_COMMENT = 1 ;
    private final int NEW_COMMENT = 2 ;

    private LayoutInflater mInflater;
    private LinearLayout mCommentContainer;

    @InjectView(R.id.comment_back)IconFontTextView back ;  //返回按钮
    @InjectView(R.id.comment_scrollview)XScrollView comment_scrollview;
    @InjectView(R.id.comment_edit)EditText comment_edit;
    @InjectView(R.id.comment_edit_send)TextView comment_send;
    @InjectView(R.id.comment_progress_area)RelativeLayout comment_progress_area ;  //评论进度条－－－模拟ios状态条
    @InjectView(R.id.comment_edit_layout)LinearLayout comment_edit_layout;

    View view ;
    private ViewGroup floor ;
    private ImageView floor_headPic ;  //楼头像
    /**
     * addComments overwrites this with the id of every comment it renders, so after a batch it
     * holds the last rendered comment's id. LoadMoreCommentsThread sends that id as from_id.
     */
    private String from_id = "";  //加载评论更多使用
    private String comment_count ;   //总评论数
    private String article_title ;  //文章题目
    private String article_source;  //文章来源
    private String article_date ;  //文章时间
    private String comment_content; //评论内容
    private String parent_username ;  //用来显示点击评论时，上拉菜单中回复 @parent_name
    private AppPreferences sharedConfig;  //获取ＳＰ中的数据
    private String article_id ;
    /**
     * Set when the first response contains hot comments. It makes the newest-comment header leave
     * out the article title, source and date, which the hot header already shows.
     */
    private boolean hasHotComment = false ;
    private ReplyListener textListener ; //获取点击回复时的list 里的item 的id
    private Animation animation ;//赞按钮点动的效果
    /**
     * Rebuilt for each comment that has nested replies, so only the most recent list is kept here.
     */
    private List<ListItem> parent_comment_list ; //子楼层数据
    private ColorToast toast ;
    /**
     * ReplyListener sets this and PostCommentThread sends it as re_comment_id. A successful post
     * resets it.
     */
    private String parent_id = ""; //回复评论的评论id  楼主的parent_id默认为空串
    LoadingDialog loadingDialog ;    //加载对话框
    InputMethodManager inputMethodManager ;
    /**
     * Reused by addComments for each parsed create_time. The pattern expects the 'T' in
     * create_time to be replaced by a space first.
     */
    Date commentDate = new Date();
    DateFormat dateFormat = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss");

    SingletonEventManager eventManager = SingletonEventManager.getInstance();


    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_commentlist);

        //状态栏，安卓4.4以上才可以使用
        if (android.os.Build.VERSION.SDK_INT >= 19) {
            setTranslucentStatus(true);
        }
        StatusBarHelper statusBar = new StatusBarHelper(this);
        statusBar.setStatusBarTintEnabled(true);//颜色色调
        statusBar.setStatusBarTintDrawable(getResources().getDrawable(R.drawable.status_background));

        sharedConfig = new AppPreferences(this);//share preference
        toast = new ColorToast(this);

        // This must run after setContentView and before any injected field is used, such as by the
        // listeners set below.
        ButterKnife.inject(this);

        mInflater = LayoutInflater.from(this);
        //点赞的动画效果
        animation = AnimationUtils.loadAnimation(this, R.anim.comment_zan);

        //点击文章界面跳转传值的方式
        article_id = getIntent().getStringExtra("article_id");
        article_source = getIntent().getStringExtra("article_source");
        article_date = getIntent().getStringExtra("article_date");

        // The dialog stays up until the handler has processed the first response, or until
        // initData closes it when there is no network.
        loadingDialog = new LoadingDialog(this);
        loadingDialog.showDialog();

        back.setOnClickListener(this);
        comment_edit.setOnClickListener(this);
        comment_send.setOnClickListener(this);

        //通过这个接口实现控件回调
        textListener = new ReplyListener();
        // Registered under this key so that reply events from comment views reach ReplyListener.
        // onDestroy detaches the same key.
        eventManager.attach("edit_text_listerer", textListener);

        inputMethodManager=(InputMethodManager)getSystemService(Context.INPUT_METHOD_SERVICE);

        //XScrollView 的相关设监听
        comment_scrollview.setPullLoadEnable(true);
        // Scrolling to the bottom triggers onLoadMore, which fetches the page after from_id. The
        // handler calls stopLoadMore one second after that response arrives.
        comment_scrollview.setAutoLoadEnable(true);
        comment_scrollview.setIXScrollViewListener(new XScrollView.IXScrollViewListener() {
            @Override
            public void onLoadMore() {
                //加载评论更多，
                new Thread(new LoadMoreCommentsThread()).start();
            }
        });

        // The first load starts only after the loading dialog and the scroll listener are in
        // place.
        initData();

        // Login gate on touch. For a logged-in user the box takes focus, and returning true
        // consumes the down event. Otherwise a toast asks the user to log in, the login screen
        // opens, and the touch passes on to normal handling.
        comment_edit.setOnTouchListener(new View.OnTouchListener() {
            @Override
            public boolean onTouch(View v, MotionEvent event) {
                if(event.getAction()==MotionEvent.ACTION_DOWN){
                    if(sharedConfig.getBooleanOrDefault("is_login", false)){
                        comment_edit.requestFocus();
                        comment_edit.requestFocusFromTouch();
                        return true ;
                    }else{
                        toast.showPrimaryToast(CommentListActivity.this,toast,"请先登录",Toast.LENGTH_SHORT);
                        startActivity(new Intent(CommentListActivity.this,LoginActivity.class));
                    }
                }
                return false ;
            }
        });

    }
    @Override
    protected void onStart() {
        super.onStart();

    }
    @Override
    protected void onResume() {
        super.onResume();

    }
    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        // Back first removes focus from the comment box; only a back press while the box is
        // unfocused closes the screen. Both cases report the key as handled.
        boolean back = false;
        if (keyCode == KeyEvent.KEYCODE_BACK && event.getAction() == KeyEvent.ACTION_DOWN) {
           if(comment_edit.isFocused()){
               comment_edit.clearFocus();
           }else{
               this.finish();
           }
            back = true;
        } else {
            back = super.onKeyDown(keyCode, event);
        }
        return back;
    }

    //加载评论列表
    private void initData() {
        //检查网络状态
        if (!NetworkStateChecker.isNetworkAvailable(this)) {
            // With no network, the loading dialog is closed and a dialog offers to open wireless
            // settings. No load is attempted in that case.
            loadingDialog.cancelDialog();
            new AlertDialog.Builder(this)
                    .setTitle(R.string.wifi_setting)
                    .setMessage(this.getString(R.string.wifi_setting))
                    .setPositiveButton("确定",
                            new DialogInterface.OnClickListener() {
                                public void onClick(DialogInterface dialog, int whichButton) {
                                    startActivity(new Intent(android.provider.Settings.ACTION_WIRELESS_SETTINGS));
                                }
                            }).setNegativeButton("取消",
                    new DialogInterface.OnClickListener() {
                        public void onClick(DialogInterface dialog, int whichButton) {

                        }
                    }).show();
        } else {
            new Thread(new LoadCommentsThread()).start();
        }
    }
    //主要 发评论的按钮，跳转登录
    @Override
    public void onClick(View v) {
        switch (v.getId()){
            case R.id.comment_edit:
                comment_edit.clearFocus();
                //这里是点击评论按钮，所以，要先查询是否登录
                if(sharedConfig.getBooleanOrDefault("is_login", false)){
                    // Focus is given only after it was cleared above and the login check has
                    // passed.
                    comment_edit.requestFocus();
                }else{
                    toast.showPrimaryToast(this,toast,"请先登录",Toast.LENGTH_SHORT);
                    startActivity(new Intent(this,LoginActivity.class));
                }
                break;
            case R.id.comment_edit_send:
                // Sending needs text that is not blank after trimming. The send button is swapped
                // for the progress area until handler case 2 puts it back.
                if(comment_edit.getText().toString().trim().length() == 0){
                    toast.showDangerToast(this,toast,"评论不能为空",Toast.LENGTH_SHORT);
                }else{
                    new Thread(new PostCommentThread()).start();
                    comment_send.setVisibility(View.GONE);
                    comment_progress_area.setVisibility(View.VISIBLE);
                }
                break;
            case R.id.comment_back:
                CommentListActivity.this.finish();
                break;
            default:
                break;
        }
    }
    //添加评论  可以加载更多评论
    @SuppressLint("NewApi")
    public void addComments(final JSONObject comment) throws JSONException{
        // Inflated without a parent and handed to the scroll view at the end. Each call appends
        // one comment floor, in the order the comments arrive.
        floor = (ViewGroup) mInflater.inflate(com.lanneria.athit.R.layout.comment_list_item, null);
        //头像
        floor_headPic = (CircleImageView)floor.findViewById(R.id.comment_HeadPic);
        final TextView comment_username = (TextView)floor.findViewById(R.id.comment_username);  //用户名字
        TextView comment_date = (TextView)floor.findViewById(R.id.comment_date);  //评论日期
        final TextView comment_value_text = (TextView)floor.findViewById(R.id.comment_content);//评论内容
        final RelativeLayout comment_showAll_layout = (RelativeLayout)floor.findViewById(R.id.comment_showAll_layout);


        //点赞相关
        ImageView identified_textview = (ImageView)floor.findViewById(R.id.identified_textview);  //ＣＯＭＭＥＮＴ认证标签
        CommentLike comment_like = (CommentLike)floor.findViewById(R.id.comment_like_item);
        comment_like.setComment_id(comment.optInt("id"));
        // Because every rendered comment overwrites this, the cursor ends on the last comment of
        // the batch.
        this.from_id = String.valueOf(comment.optInt("id"));  //获取哪一条评论的ＩＤ，用来加载评论更多

        comment_like.setComment_like_count(comment.optInt("like_count"));  //评论点赞数量
        comment_like.setLike(comment.optInt("like")); //是否点赞
        // A like flag of 1 switches the like icon to its liked state; any other value keeps the
        // default icon.
        if(comment.optInt("like") == 1){
            comment_like.setComment_like_img();
        }
        //认证
        if(comment.optInt("is_certificated") == 1){
            identified_textview.setVisibility(View.VISIBLE);
        }
        final String unionId = comment.optString("unionid");
        if(unionId!=null)
            floor_headPic.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // Tapping the avatar opens the poster's profile by unionid. When the user name
                    // is the anonymous label, a warning toast is shown instead.
                    if(!comment.optString("user").equals("匿名用户")) {
                        Intent intent = new Intent(CommentListActivity.this, UserProfileActivity.class);
                        intent.putExtra("unionid", unionId);
                        startActivity(intent);
                    } else {
                        toast.showWarningToast(CommentListActivity.this, toast, "对方未登录，无法查看个人中心", Toast.LENGTH_SHORT);
                    }
                }
            });
        //评论参数赋值到模板中
        comment_username.setText(comment.optString("user"));
        // An empty color keeps the layout's default. A value that Color.parseColor rejects is
        // caught and logged, which also keeps the default.
        if(comment.optString("color").trim().length() > 0){
            try {
                comment_username.setTextColor(Color.parseColor(comment.optString("color")));
            } catch (IllegalArgumentException e) {
                e.printStackTrace();
            }
        }
        // For a create_time like 'YYYY-MM-DDThh:mm:ss' the text becomes 'YYYY-MM-DD hh:mm:ss'. If
        // the comment is older than 86400000 ms (24 hours), splitting on ':' gives 'YYYY-MM-DD
        // hh', 'mm' and 'ss'. Rejoining the first two parts and splitting on '-' then gives
        // 'YYYY', 'MM' and 'DD hh:mm', so the label reads 'MM-DD hh:mm'. Newer comments get
        // TimeFormatter's text, and a parse failure leaves the date view unset.
        String str = comment.optString("create_time").replace("T", " ");
        try {
            commentDate = dateFormat.parse(str);
            if(System.currentTimeMillis() - commentDate.getTime() > 86400000L){
                String[] s = str.split(":");
                String[] s1 = (s[0] + ":" + s[1]).split("-");  //02-23 11:12  去掉/秒和年份

                comment_date.setText(s1[1] + "-" + s1[2]);
            }else{
                comment_date.setText(TimeFormatter.format(commentDate));
            }
        } catch (ParseException e) {
            e.printStackTrace();
        }

        comment_value_text.setText(comment.optString("content"));
        // The line count is only known after layout, so the check is posted. Text longer than five
        // lines is cut to five, and the show-all bar appears.
        comment_value_text.post(new Runnable() {//异步更新UI
            @Override
            public void run() {
                if(comment_value_text.getLineCount() > 5){
                    comment_value_text.setMaxLines(5);
                    comment_showAll_layout.setVisibility(View.VISIBLE);
                }
            }
        });
        // Show-all removes the line cap and hides itself. Nothing collapses the text again
        // afterwards.
        comment_showAll_layout.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                comment_showAll_layout.setVisibility(View.GONE);
                comment_value_text.setMaxLines(Integer.MAX_VALUE);
                comment_value_text.setText(comment.optString("content"));
            }
        });
        //glide加载头像
        com.bumptech.glide.Glide.with(this).load(comment.optString("avatar")).error(com.lanneria.athit.R.drawable.unlogin_avatar).centerCrop().into(floor_headPic);

        //判断是否存在子评论的数据，如果存在子评论，直接传数据吧．．．
        if(comment.getJSONArray("parent_comments").length() > 0) {
            // getJSONArray throws if parent_comments is absent. The exception ends this call
            // before the floor is added and is caught by the handler's JSONException branch.
            parent_comment_list = new ArrayList<>();

            FloorView floor_view = (FloorView)floor.findViewById(R.id.comment_floorview);
            // Nested replies are numbered downward. With three entries they get 3, 2 and 1 in
            // array order.
            int count = comment.getJSONArray("parent_comments").length();

            for (int j = 1; j <= comment.getJSONArray("parent_comments").length(); j++) {
                JSONObject parent_comment = comment.getJSONArray("parent_comments").getJSONObject(j - 1);
                // Each ListItem takes the reply's id, this comment's id as its parent, the reply's
                // user twice, and the reply's content and create_time.
                ListItem listItem = new ListItem(parent_comment.getInt("id"), comment.getInt("id"),
                        parent_comment.getString("user"), parent_comment.getString("content"),
                        parent_comment.getString("user"), parent_comment.getString("create_time"),
                        count);
                count -- ;
                parent_comment_list.add(listItem);
            }

            // The FloorView needs its comments, view factory and bound drawable set before init
            // builds the nested layout.
            floor_view.setComments(new ArticleList(parent_comment_list));
            floor_view.setFactory(new CommentSubfloorViewFactory());
            floor_view.setBoundDrawer(getResources().getDrawable(R.drawable.bound));
            floor_view.init();

        }
        // Tapping the floor opens the reply and copy pop-up and records this comment's content and
        // user. A later copy event therefore copies the comment tapped last. A copy listener is
        // attached under the same key on every tap.
        floor.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                CommentPopView mCommentPopView;
                mCommentPopView = new CommentPopView(CommentListActivity.this, comment_username, comment.optInt("id"));
                mCommentPopView.CreatePopView();
                comment_content = comment.optString("content");
                parent_username = comment.optString("user");
                SingletonEventManager.getInstance().attach("trigger_comment_copy", new CopyCommentListener());
            }
        });
        comment_scrollview.setView(floor);
    }

    //添加layout，显示 热门评论 或者 最新评论以及 评论总量
    public void addCommentsFirstFloor( int flag){
        LinearLayout first_floor_layout = (LinearLayout) mInflater.inflate(com.lanneria.athit.R.layout.comment_first_floor, null);

        TextView comment_paper_title = (TextView) first_floor_layout.findViewById(R.id.comment_paper_title);
        TextView comment_paper_source = (TextView) first_floor_layout.findViewById(R.id.comment_paper_source);
        TextView comment_paper_date = (TextView) first_floor_layout.findViewById(R.id.comment_paper_date);
        TextView comment_type = (TextView) first_floor_layout.findViewById(R.id.comment_type);

        //源站为空的时候，会影响到排版
        if(article_source == null || article_source.trim().length() == 0){
            // An empty source is hidden here so it leaves no gap. The no-comments case hides it
            // again regardless.
            comment_paper_source.setVisibility(View.GONE);
        }
        // NULL_COMMENT reuses the title view for the no-comments text and hides the other views.
        // HOT_COMMENT shows the article info with the hot label. NEW_COMMENT shows the total: for
        // example, a total_count of '12' gives a label ending in '(12)'.
        switch (flag){
            case NULL_COMMENT:
                comment_paper_title.setText("暂无评论");
                comment_paper_title.setTextColor(getResources().getColor(R.color.no_comment_text_grey));
                comment_paper_title.setGravity(Gravity.CENTER_HORIZONTAL);
                comment_scrollview.setView(first_floor_layout);
                comment_paper_source.setVisibility(View.GONE);
                comment_paper_date.setVisibility(View.GONE);
                comment_type.setVisibility(View.GONE);
                break;
            case HOT_COMMENT:
                comment_paper_title.setText(article_title);
                comment_paper_source.setText(article_source);
                comment_paper_date.setText(article_date);
                comment_type.setText("热门评论");
                comment_scrollview.setView(first_floor_layout);
                break;
            case NEW_COMMENT:
                // When the hot header has already shown the article info, this header keeps only
                // the newest-comment label and count.
                if(hasHotComment) {
                    comment_paper_title.setVisibility(View.GONE);
                    comment_paper_source.setVisibility(View.GONE);
                    comment_paper_date.setVisibility(View.GONE);
                    comment_type.setText("最新评论(" + comment_count + ")");
                }else{
                    comment_paper_title.setText(article_title);
                    comment_paper_source.setText(article_source);
                    comment_paper_date.setText(article_date);
                    comment_type.setText("最新评论(" + comment_count + ")");
                }
                comment_scrollview.setView(first_floor_layout);
                break;
        }
    }

    /**
     * Created as a field initializer during activity construction, so it binds to the UI thread
     * and every case can touch views. The worker threads only put the raw response string in
     * msg.obj.
     */
    Handler handler = new Handler(){
        @Override
        public void handleMessage(Message msg) {
            switch (msg.what){
                // Case 1 parses the full list: hot comments appear first under their header, then
                // the newest comments. The no-comments header appears only when both arrays are
                // empty. Either catch branch also closes the loading dialog.
                case 1:
                    if(!msg.obj.toString().equals("") && msg!=null){
                        try {                            //可以在评论前的评论加个已评论的标签 热门评论 － 最新评论
                            JSONObject jsonObject = new JSONObject(msg.obj.toString());
                            // comment_count and article_title are stored before any header is
                            // built, because addCommentsFirstFloor reads them.
                            comment_count = jsonObject.optString("total_count");
                            article_title = jsonObject.optString("article_title");
                            JSONArray hot_comments = jsonObject.getJSONArray("hottest_comments");//获取热门评论列表
                            JSONArray comments = jsonObject.getJSONArray("comments");//获取评论列表
                            if(hot_comments.length() > 0){
                                hasHotComment = true ;
                                addCommentsFirstFloor(HOT_COMMENT);        //显示热门评论
                                for(int i = 0;i < hot_comments.length();i++){
                                    JSONObject hot_comment = hot_comments.getJSONObject(i);
                                    addComments(hot_comment);           //显示评论列表
                                }
                            }
                            if(comments.length() > 0) {
                                addCommentsFirstFloor(NEW_COMMENT);        //显示最新评论
                                for(int i = 0;i < comments.length();i++){
                                    JSONObject comment = comments.getJSONObject(i);
                                    addComments(comment);           //显示评论列表
                                }
                            } else if(!hasHotComment) {        //没有评论
                                addCommentsFirstFloor(NULL_COMMENT);
                            }
                            loadingDialog.cancelDialog();
                        } catch (JSONException e) {
                            e.printStackTrace();
                            loadingDialog.cancelDialog();
                            toast.showDangerToast(CommentListActivity.this, toast, "数据请求错误", Toast.LENGTH_SHORT);
                        }catch (Exception e){
                            e.printStackTrace();
                            loadingDialog.cancelDialog();
                        }
                    }
                    break;
                // Case 2 handles the post response, where success means the string '1'. On success
                // it resets the input, shows the loading dialog and reloads the whole list into an
                // emptied view. Otherwise it shows the server's message. In both of these cases
                // the send button comes back.
                case 2 :
                    try {
                        JSONObject jsonObject = new JSONObject(msg.obj.toString());
                        if(jsonObject.getString("success").equals("1")){
                            comment_progress_area.setVisibility(View.GONE);
                            comment_send.setVisibility(View.VISIBLE);
                            comment_edit.getText().clear();
                            hideSoftInput();
                            toast.showSuccessToast(CommentListActivity.this,toast,"评论成功",Toast.LENGTH_SHORT);
                            parent_id = ""; //清空上次回复评论的id
                            comment_scrollview.clearView();
                            loadingDialog.showDialog();
                            new Thread(new LoadCommentsThread()).start();
                        }else {
                            comment_progress_area.setVisibility(View.GONE);
                            comment_send.setVisibility(View.VISIBLE);
                            toast.showDangerToast(CommentListActivity.this,toast,jsonObject.getString("message"),Toast.LENGTH_SHORT);
                        }
                    } catch (JSONException e) {
                        e.printStackTrace();
                        toast.showDangerToast(CommentListActivity.this,toast,"数据请求错误",Toast.LENGTH_SHORT);
                        comment_progress_area.setVisibility(View.GONE);
                        comment_send.setVisibility(View.VISIBLE);
                    }catch (Exception e){
                        e.printStackTrace();
                    }
                    break;
                // Case 3 is sent by ReplyListener and opens the keyboard on the comment box.
                case 3:
                    comment_edit.requestFocus();
                    ((InputMethodManager) getSystemService(Context.INPUT_METHOD_SERVICE)).showSoftInput(comment_edit, 0);
                    break;
                // Case 4 appends the next page: Code 200 carries comments, and 400 means there are
                // no more. stopLoadMore is posted before parsing, so it still runs when parsing
                // fails.
                case 4 :
                    if(!msg.obj.toString().equals("")){
                        try {
                            comment_scrollview.postDelayed(new Runnable() {
                                @Override
                                public void run() {
                                    comment_scrollview.stopLoadMore();
                                }
                            }, 1000);
                            JSONObject jsonObject = new JSONObject(msg.obj.toString());
                            if(jsonObject.optInt("Code") == 200){
                                JSONArray comments = jsonObject.getJSONArray("comments");
                                for(int i = 0;i < comments.length();i++){
                                    JSONObject comment = comments.getJSONObject(i);
                                    addComments(comment);
                                }
                            }else if(jsonObject.optInt("Code") == 400){
                                toast.showPrimaryToast(CommentListActivity.this,toast,"没有更多的评论了",Toast.LENGTH_SHORT);
                            }
                        } catch (JSONException e) {
                            e.printStackTrace();
                            toast.showDangerToast(CommentListActivity.this,toast,"数据请求错误",Toast.LENGTH_SHORT);
                        }catch (Exception e){
                            e.printStackTrace();
                        }
                    }
                    break;
            }
        }
    };

    //隐藏键盘
    private void hideSoftInput(){
        // Acts only when some view has focus. It hides the keyboard from that view's window and
        // drops the comment box's focus.
        if(inputMethodManager!=null)
        {
            View localView = getCurrentFocus();
            if (localView != null)
            {
                inputMethodManager.hideSoftInputFromWindow(localView.getWindowToken(), 2);
                comment_edit.clearFocus();
            }
        }
    }

    /**
     * Sets or clears the translucent-status window flag. onCreate calls this with true only on API
     * 19 and above.
     */
    @Override
    @TargetApi(19)
    public void setTranslucentStatus(boolean on) {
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

    @Override
    protected void onDestroy() {
        // Detaches both event keys so the singleton manager stops calling listeners bound to this
        // activity.
        super.onDestroy();
        SingletonEventManager.getInstance().detach("edit_text_listerer");
        SingletonEventManager.getInstance().detach("trigger_comment_copy");
    }

    //复制评论的监听
    private class CopyCommentListener implements ListenerInterface {

        /**
         * Copies comment_content, which the floor click handler sets just before it attaches this
         * listener.
         */
        @Override
        public void onEvent(EventInterface eventInterface) {
            ClipboardManager clipboard = (ClipboardManager) getSystemService(Context.CLIPBOARD_SERVICE);
            ClipData clip = ClipData.newPlainText("comment", comment_content);
            clipboard.setPrimaryClip(clip);
            toast.showSuccessToast(CommentListActivity.this, toast, "已复制到粘贴板", Toast.LENGTH_SHORT);
        }
    }
    //获取最新评论的线程
    private class LoadCommentsThread extends Thread {
        /**
         * Requests the first page with an empty from_id and posts the raw response as message 1.
         */
        @Override
        public void run() {
            super.run();
            ApiClient apiClient = new ApiClient(CommentListActivity.this);
            String url_comments = "http://app.campus.example/v1/openconnected/get-comments/"+ article_id  //获取评论列表
                    + "/?uuid=" + sharedConfig.getUuid() + "&user_id=" + sharedConfig.getUserId() + "&from_id=" ;
            String url_json = apiClient.httpGet(url_comments);
            Message msg = handler.obtainMessage();
            msg.what = 1;
            msg.obj = url_json;
            msg.sendToTarget();
        }
    }
    //点击回复评论时的监听
    private class ReplyListener implements ListenerInterface {
        /**
         * Stores the parent_id event parameter, which must be an Integer, so that the next post
         * becomes a reply to that comment. It then asks the handler to open the keyboard.
         */
        @Override
        public void onEvent(EventInterface eventInterface) {
            if(sharedConfig.getBoolean("is_login")){
                parent_id = String.valueOf(((Integer)eventInterface.getParam("parent_id")).intValue());
                handler.obtainMessage(3).sendToTarget();
            }else{
                toast.showPrimaryToast(CommentListActivity.this, toast, "请先登录", Toast.LENGTH_SHORT);
                startActivity(new Intent(CommentListActivity.this, LoginActivity.class));
            }
        }
    }
    //发评论的线程
    private class PostCommentThread extends Thread {

        /**
         * Sends the comment as GET query parameters, with only the content URL-encoded. parent_id
         * travels as re_comment_id. The response comes back as message 2.
         */
        @Override
        public void run() {
            super.run();
            ApiClient apiClient = new ApiClient(CommentListActivity.this);
            String apiUrl = "http://app.campus.example/v3/api/circle-article-comment?"
                    + "article_id=" + article_id + "&uuid=" + sharedConfig.getUuid()
                    + "&re_comment_id=" + parent_id
                    + "&content=" + URLEncoder.encode(comment_edit.getText().toString());
            String response_value = apiClient.httpGet(apiUrl);
            Message msg = handler.obtainMessage();
            msg.what = 2;
            msg.obj = response_value;
            msg.sendToTarget();
        }
    }

    //评论更多
    private class LoadMoreCommentsThread extends Thread {
        /**
         * The same request as the first load, but with the current from_id cursor. The response
         * comes back as message 4.
         */
        @Override
        public void run() {
            super.run();
            ApiClient apiClient = new ApiClient(CommentListActivity.this);
            String apiUrl = "http://app.campus.example/v1/openconnected/get-comments/" + article_id
                    + "/?uuid=" + (sharedConfig.getUuid()) + "&user_id=" + sharedConfig.getUserId() + "&from_id=" + from_id;
            String url_json = apiClient.httpGet(apiUrl);
            Message msg = handler.obtainMessage();
            msg.what = 4;
            msg.obj = url_json;
            msg.sendToTarget();
        }
    }
}
