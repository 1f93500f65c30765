/*
 * Lets the user write an article (title, body, a picture area, a chosen circle and a comment
 * switch) and then either send it to the server or keep it as a local draft through ArticleDao.
 * initData picks one of four entry modes from the intent extras (update a posted article, restore
 * a draft, start from a circle, or blank) and fills the fields. On submit, a background task or
 * thread starts the picture uploads through NativeImageUploader and waits on each picture's upload
 * flag through checkFlag. It then posts JSON and hands the raw reply to mHandler with what 1 (new
 * post) or 2 (update), and the handler either resets state or falls back to saveArticle. The
 * picture area, inflater, context and fromDraft are static, so they are shared by every instance
 * and by the static helpers, and resetData clears the model state after each outcome.
 */
package com.lanneria.athit.ui.activity;

import android.annotation.SuppressLint;
import android.annotation.TargetApi;
import android.content.Context;
import android.content.Intent;
import android.os.AsyncTask;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.support.v7.app.ActionBarActivity;
import android.view.Gravity;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.view.WindowManager;
import android.view.inputmethod.InputMethodManager;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.lanneria.athit.R;
import com.lanneria.athit.evtdroid.event.Event;
import com.lanneria.athit.evtdroid.eventmanager.EventInterface;
import com.lanneria.athit.evtdroid.eventmanager.ListenerInterface;
import com.lanneria.athit.evtdroid.eventmanager.SingletonEventManager;
import com.lanneria.athit.model.AppPreferences;
import com.lanneria.athit.model.account.UserSession;
import com.lanneria.athit.model.entity.ArticleMeta;
import com.lanneria.athit.model.entity.PublishPicAreaEntity;
import com.lanneria.athit.ui.fragments.ArticlePostFragment;
import com.lanneria.athit.ui.widget.ArticleReviewButton;
import com.lanneria.athit.ui.widget.ColorToast;
import com.lanneria.athit.ui.widget.IconFontTextView;
import com.lanneria.athit.ui.widget.PublishImageAreaView;
import com.lanneria.athit.ui.widget.PublishPopupWindow;
import com.lanneria.athit.ui.widget.PublishPostPopupWindow;
import com.lanneria.athit.util.ApiClient;
import com.lanneria.athit.util.ArticleDao;
import com.lanneria.athit.util.NativeImageUploader;
import com.lanneria.athit.util.PublishPicJsonBuilder;
import com.lanneria.athit.util.StatusBarHelper;
import com.lanneria.athit.util.logger.LoggerFacade;

import java.util.LinkedHashMap;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * Screen state lives partly in instance fields and partly in static fields, so a second instance
 * replaces the picture area that an earlier one's background work may still read.
 */
public class PublishActivity extends ActionBarActivity {

    /**
     * Request code for the circle chooser; onActivityResult only acts on this code.
     */
    private static final int CHOOSE_CIRCLE_CALLBACK = 1;
    /**
     * Static so the static addToContainer and getAreaViewInstance can reach the area;
     * initContainer replaces both views each time it runs.
     */
    private static ViewGroup mImgAreaView;
    private static PublishImageAreaView mAreaView;
    private static LayoutInflater inflater;
    /**
     * Static, set only by the draft restore path; saveArticle and mHandler read it to decide
     * between updating the draft row and inserting a new one, and resetData clears it.
     */
    private static boolean fromDraft = false;
    /**
     * 1 allows comments and 0 forbids them; the comment button toggles only between these two
     * values.
     */
    private int allow_comment = 1;// 默认允许评论
    private String message = "";
    /**
     * 0 means no circle has been chosen, and submit refuses to send while it is 0.
     */
    private int subscription_id = 0;
    private EditText title, content;
    private IconFontTextView insertPic, hideKeyBoard, commentForbidden;
    private TextView submitPic, subscription, publish_cancel;
    private static LinearLayout mContainer;
    private RelativeLayout subscriptionLayout;
    private ColorToast toast;
    private static Context context;
    private ArticleDao manager;
    private ArticleMeta article = new ArticleMeta();
    /**
     * Local draft row id taken from the intent, used to load that draft's pictures.
     */
    private int article_id;// 草稿箱文章Id
    /**
     * Server article id as received, parsed to an int for ArticleMeta.
     */
    private String netArticleId;
    private SingletonEventManager em = SingletonEventManager.getInstance();
    /**
     * Kept in a field so onDestroy can detach the same instance that onCreate attached.
     */
    private OomSaveListener triggerAfterOOM;
    /**
     * 0 blank, 1 update a posted article, 2 restore a draft, 3 start from a circle; set by
     * initData.
     */
    private int mFromPath = 0; // 发送文章的入口
    private AppPreferences sharedConfig;

    /**
     * When the "oom_save_to_draft" event fires, stores the article through saveArticle. It saves
     * the fields currently held in article, which are only copied from the edit boxes on submit or
     * on the save popup.
     */
    private class OomSaveListener implements ListenerInterface {

        @Override
        public void onEvent(EventInterface event) {
            saveArticle();
        }

    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.publish_main);
        // FLAG_TRANSLUCENT_STATUS only exists from API 19, so older devices skip it.
        if (android.os.Build.VERSION.SDK_INT >= 19) {
            setTranslucentStatus(true);
        }
        StatusBarHelper statusBarHelper = new StatusBarHelper(this);
        statusBarHelper.setStatusBarTintEnabled(true);
        statusBarHelper.setStatusBarTintDrawable(getResources().getDrawable(R.drawable.status_background));

        // The application context goes into a static field; PostArticleTask builds its ApiClient
        // from it.
        context = getApplicationContext();
        sharedConfig = new AppPreferences(this);
        toast = new ColorToast(this);
        manager = new ArticleDao(context);
        inflater = LayoutInflater.from(this);
        triggerAfterOOM = new OomSaveListener();
        // The event name must match the one the OOM trigger fires; onDestroy removes this
        // listener.
        em.attach("oom_save_to_draft", triggerAfterOOM);
        initView();
    }

    public void initView() {
        // The shared session flag starts as finished; the submit paths set it to false while
        // uploading, and resetData sets it back.
        UserSession.getInstance().setUploadFinished(true);
        title = (EditText) findViewById(R.id.publish_title);
        content = (EditText) findViewById(R.id.publish_content);
        mContainer = (LinearLayout) findViewById(R.id.publish_picture_area);
        insertPic = (IconFontTextView) findViewById(R.id.publish_insert_picture);
        submitPic = (TextView) findViewById(R.id.publish_btn);
        subscriptionLayout = (RelativeLayout) findViewById(R.id.publish_subscription_layout);
        subscription = (TextView) findViewById(R.id.publish_subscription_txt);
        publish_cancel = (TextView) findViewById(R.id.cancel_publish_btn);
        hideKeyBoard = (IconFontTextView) findViewById(R.id.hide_keyboard);
        commentForbidden = (IconFontTextView) findViewById(R.id.publish_article_comment_forbidden);

        // initContainer must run before initData, because initData fills the picture area that
        // initContainer creates.
        initContainer();
        initData();

        publish_cancel.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                showPostPopupWindow();
            }
        });

        // 插图
        insertPic.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Intent intent = new Intent(PublishActivity.this, PublishShowAllPicActivity.class);
                startActivity(intent);
            }
        });

        hideKeyBoard.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                InputMethodManager imm = (InputMethodManager) getSystemService(Context.INPUT_METHOD_SERVICE);
                imm.hideSoftInputFromWindow(v.getWindowToken(), InputMethodManager.HIDE_NOT_ALWAYS);
            }
        });

        // 提交文章
        submitPic.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Checks run in a fixed order and only the first failure is shown: circle chosen,
                // body not blank, title not blank, then trimmed title at most 50 characters. A
                // 51-character title is rejected, and so is a valid title with no circle.
                if (subscription_id == 0) {
                    toast.showDangerToast(PublishActivity.this, toast, "至少选择一个栏目发布文章哦", Toast.LENGTH_SHORT);
                } else {

                    if (content.getText().toString().trim().length() == 0) {
                        toast.showDangerToast(PublishActivity.this, toast, "文章内容不完整哦", Toast.LENGTH_SHORT);
                    } else if (title.getText().toString().trim().length() == 0) {
                        toast.showDangerToast(PublishActivity.this, toast, "没有标题，文章不能发布哟", Toast.LENGTH_SHORT);
                    } else if (title.getText().toString().trim().length() > 50) {
                        toast.showDangerToast(PublishActivity.this, toast, "文章标题太长了哦", Toast.LENGTH_SHORT);
                    } else {
                        // The untrimmed text is stored; trimming was used only for the checks.
                        article.setTitle(title.getText().toString());
                        article.setContent(content.getText().toString());
                        article.setCreateTime(System.currentTimeMillis());
                        article.setCircleName(subscription.getText().toString());
                        article.setAllowComment(allow_comment);
                        article.setCircleId(subscription_id);
                        // Reedit is 1 only after the update entry path, or when a restored draft
                        // row carries 1; a blank article is set to 0 by initData.
                        if (article.getReedit() == 1) {
                            new Thread(new UpdateArticleThread()).start();
                            toast.showPrimaryToast(PublishActivity.this, toast, "后台正在上传并更新文章,请耐心等待哦", Toast.LENGTH_LONG);
                        } else {
                            new PostArticleTask().execute();
                            toast.showPrimaryToast(PublishActivity.this, toast, "后台正在上传文章,请耐心等待哦", Toast.LENGTH_LONG);
                        }
                        // The screen closes at once; the upload and request carry on in the
                        // background, and their reply is handled by mHandler.
                        finish();
                    }
                }
            }
        });

        subscriptionLayout.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                Intent intent = new Intent(PublishActivity.this, CircleSubscribeWebViewActivity.class);
                intent.putExtra("load_url", "http://app.publisher.example/statics/circle/choose_circle.html");
                intent.putExtra("show_titlebar", true);
                intent.putExtra("titlebar_color", "");
                intent.putExtra("title", "请选择一个圈子");
                intent.putExtra("canRefresh", false);
                // The chooser reports back through onActivityResult with the circleId and
                // circleName extras.
                startActivityForResult(intent, CHOOSE_CIRCLE_CALLBACK);
            }
        });

        // The starting colour follows allow_comment, which initData may already have set from the
        // update bundle or from the draft row.
        if (allow_comment == 0) {
            commentForbidden.setTextColor(getResources().getColor(R.color.cover_img_stroke));
        } else {
            commentForbidden.setTextColor(getResources().getColor(R.color.text_color_grey));
        }
        // 是否允许评论
        commentForbidden.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                // Toggles 0 and 1 and swaps the colour to match; any other value leaves both
                // unchanged.
                if (allow_comment == 0) {
                    allow_comment = 1;
                    commentForbidden.setTextColor(getResources().getColor(R.color.text_color_grey));
                } else if (allow_comment == 1) {
                    allow_comment = 0;
                    commentForbidden.setTextColor(getResources().getColor(R.color.cover_img_stroke));
                }
            }
        });
    }

    private void initData() {
        // The first extra found wins, so an intent that has both update_article and from_circle is
        // treated as an update. With none of them, mFromPath keeps its default of 0.
        if (getIntent().hasExtra("update_article")) {
            mFromPath = 1;
        } else if (getIntent().hasExtra("draft_articleId")) {
            mFromPath = 2;
        } else if (getIntent().hasExtra("from_circle")) {
            mFromPath = 3;
        }
        switch (mFromPath) {
            // 更新文章
            case 1:
                // showPostPopupWindow reads this session flag to choose the update-mode popup; it
                // is cleared on a successful update or when the user leaves.
                UserSession.getInstance().setUpdateMode(true);// 标志当前处于编辑文章的模式
                Bundle updateBundle = getIntent().getBundleExtra("update_article"); //保存的是那篇文章
                article.setContent(updateBundle.getString("content"));
                article.setTitle(updateBundle.getString("title"));
                article.setReedit(1);
                article.setAllowComment(updateBundle.getInt("allow_comment", 1));
                netArticleId = updateBundle.getString("article_id");
                // netArticleId must be a decimal integer string, or Integer.parseInt throws a
                // NumberFormatException.
                article.setArticleId(Integer.parseInt(netArticleId));
                subscription.setText(updateBundle.getString("subscribe_name"));
                subscription_id = updateBundle.getInt("subscribe_id");
                // If the bundle had no subscribe_id, getInt returns 0, and setSubscriptionId then
                // forces the article's circle id to 0.
                setSubscriptionId();
                // The pictures come from the static map of whichever screen opened this one. The
                // map is cleared after it is copied so a later open does not reuse it, and the
                // extras are removed so the intent is not read as an update again.
                if (getIntent().hasExtra("from_articlePost")) {
                    // 从 ArticlePostFragment 进入时的图片集
                    addToContainer(ArticlePostFragment.getNetMap());
                    ArticlePostFragment.getNetMap().clear();
                    getIntent().removeExtra("from_articlePost");
                } else {
                    // 从 ArticleReviewButton 进入时的图片集
                    addToContainer(ArticleReviewButton.getNetMap());
                    ArticleReviewButton.getNetMap().clear();
                }
                getIntent().removeExtra("update_article");
                title.setText(article.getTitle());
                content.setText(article.getContent());
                allow_comment = article.getAllowComment();
                break;
            // 从草稿箱恢复文章
            case 2:
                // The article is replaced by the stored row, so article.getId() becomes the local
                // row id that saveArticle and mHandler later use to update or delete this draft.
                fromDraft = true;
                article_id = getIntent().getIntExtra("draft_articleId", 0);
                article = manager.getArticle(getIntent().getIntExtra("draft_articleId", 0));
                subscription_id = article.getCircleId();
                title.setText(article.getTitle());
                content.setText(article.getContent());
                subscription.setText(article.getCircleName());
                allow_comment = article.getAllowComment();
                // Draft pictures are stored under the local row id, the same key that
                // replacePictures and insertPictures use.
                addToContainer(manager.getPictures(article_id));
                getIntent().removeExtra("draft_articleId");
                break;
            // 从圈子进入
            case 3:
                Bundle bundle = getIntent().getBundleExtra("from_circle");
                subscription.setText(bundle.getString("circle_name"));
                subscription_id = bundle.getInt("circle_id");
                break;
            default:
                // A blank article with reedit 0, so submit takes the new-post path.
                article = new ArticleMeta();
                article.setReedit(0);
                break;
        }
    }

    // 上传图片并发布文章的后台任务
    private class PostArticleTask extends AsyncTask<Integer, Integer, String> {

        @Override
        protected void onPreExecute() {
            super.onPreExecute();
        }

        @Override
        protected String doInBackground(Integer... params) {
            // Marks an upload as in progress; resetData sets the flag back to finished.
            UserSession.getInstance().setUploadFinished(false);
            NativeImageUploader.getInstance();
            NativeImageUploader.init(PublishActivity.this);
            // Uploads run while this loop polls each picture's upload_flag through checkFlag.
            NativeImageUploader.uploadPublishImages();
            // num is the product of the final flags, 1 for uploaded and 2 for failed, so it stays
            // 1 only if every picture succeeded. With flags 1, 2, 1 it ends at 2 and the article
            // goes to drafts. With no pictures the loop is skipped and the post is sent.
            int num = 1;
            for (int i = 0; i < mAreaView.getChildCount(); i++) {

                // Spins while checkFlag reports 0 (pending); each pending call sleeps 200 ms, so
                // this waits in 200 ms steps until the picture settles.
                while (true) {
                    if (checkFlag(i) == 0) {
                        continue;
                    } else {
                        break;
                    }
                }
                // checkFlag is called again here, so the value used is a fresh read rather than
                // the one that ended the wait.
                num = num * checkFlag(i);
            }
            if (num == 1) {
                JSONObject jsonObject = new JSONObject();
                try {
                    jsonObject.put("subscribe_id", subscription_id);
                    jsonObject.put("title", article.getTitle());
                    jsonObject.put("content", article.getContent());
                    jsonObject.put("images", PublishPicJsonBuilder.getInstance().buildPicJsonArray());
                    jsonObject.put("allow_comment", allow_comment);
                    // The network call runs on the worker thread, and the reply goes to mHandler
                    // so that toasts and views are touched on the main thread.
                    String apiPostResult = new ApiClient(context).httpPost("http://app.publisher.example/v3/api/circle-post-article", jsonObject.toString());
                    Message message = Message.obtain(mHandler, 1);
                    message.obj = apiPostResult;
                    message.sendToTarget();
                } catch (Exception e) {
                    e.printStackTrace();
                }
            } else {
                LoggerFacade.info("upload failed-----" + num);
                // Called on the worker thread; the article keeps the fields copied at submit time.
                saveArticle();
            }

            // Always null, so onPostExecute and handleResult receive null.
            return null;
        }

        @Override
        protected void onPostExecute(String result) {
            handleResult(result);
        }

        protected void handleResult(String result) {
            super.onPostExecute(result);
        }

    }

    /**
     * Created during construction on the main thread, so the messages are handled there. what 1
     * carries the new-post reply and what 2 the update reply, both as raw response strings.
     */
    @SuppressLint("HandlerLeak")
    private Handler mHandler = new Handler() {

        @Override
        public void handleMessage(Message msg) {
            super.handleMessage(msg);
            switch (msg.what) {
                case 1:
                    try {
                        JSONObject resultJson = new JSONObject(msg.obj.toString());
                        // optInt returns 0 for a missing key, so a reply without "success" is
                        // treated as a refusal.
                        if (resultJson.optInt("success") == 1) {
                            if (fromDraft) {
                                // A draft that was posted is removed together with its pictures,
                                // both keyed by the local row id.
                                manager.deleteArticle(article.getId());
                                // 草稿图片按草稿的本地 _id 存储，见 insertPictures/replacePictures
                                manager.deletePicturesByArticleId(article.getId());
                                SingletonEventManager.getInstance().trigger(new Event("trigger_drafts_refresh"));
                            }
                            String verifiedMessage;
                            // The default text depends on the is_certificated preference, and a
                            // "message" field in the reply overrides it.
                            if (sharedConfig.getBoolean("is_certificated")) {
                                verifiedMessage = "文章发布成功";
                            } else {
                                verifiedMessage = "文章上传成功，请等待审核," + "实名认证用户免审核";
                            }
                            message = resultJson.optString("message", verifiedMessage);
                            toast.showSuccessToast(PublishActivity.this, toast, message, Toast.LENGTH_LONG);
                            SingletonEventManager.getInstance().trigger(new Event("unite_trigger_refresh"));
                            SingletonEventManager.getInstance().trigger(new Event("myarticlerefresh"));
                            SingletonEventManager.getInstance().trigger(new Event("trigger_drafts_refresh"));
                            resetData();
                        } else {
                            // On refusal the current screen contents are copied in and reedit is
                            // set to 0, so the saved draft would later be posted as a new article.
                            article.setTitle(title.getText().toString());
                            article.setContent(content.getText().toString());
                            article.setCreateTime(System.currentTimeMillis());
                            article.setCircleId(subscription_id);
                            article.setCircleName(subscription.getText().toString());
                            article.setReedit(0);
                            article.setAllowComment(allow_comment);
                            // Captured first because saveArticle calls resetData, which clears
                            // fromDraft.
                            boolean openedFromDraft = fromDraft;
                            saveArticle();
                            if (openedFromDraft) {
                                SingletonEventManager.getInstance().trigger(new Event("myarticlerefresh"));
                                SingletonEventManager.getInstance().trigger(new Event("trigger_drafts_refresh"));
                            }
                            toast.showDangerToast(PublishActivity.this, toast, "文章发布失败，已存入草稿箱(" + resultJson.optString("errmsg", "") + ")", Toast.LENGTH_SHORT);
                        }
                    } catch (Exception e) {
                        // A reply that is not valid JSON (or a null reply, whose toString throws)
                        // ends here: the article is saved as a draft and the draft and article
                        // lists are told to refresh.
                        toast.showDangerToast(PublishActivity.this, toast, "文章发布异常，已存入草稿箱", Toast.LENGTH_SHORT);
                        article.setReedit(0);
                        article.setTitle(title.getText().toString());
                        article.setContent(content.getText().toString());
                        article.setCreateTime(System.currentTimeMillis());
                        article.setCircleId(subscription_id);
                        article.setCircleName(subscription.getText().toString());
                        article.setAllowComment(allow_comment);
                        saveArticle();
                        SingletonEventManager.getInstance().trigger(new Event("myarticlerefresh"));
                        SingletonEventManager.getInstance().trigger(new Event("trigger_drafts_refresh"));
                    }
                    break;
                case 2:

                    try {
                        JSONObject resultJsObject = new JSONObject(msg.obj.toString());
                        // Unlike the new-post case, getInt throws when "success" is missing, which
                        // sends the reply to the catch block below.
                        if (resultJsObject.getInt("success") == 1) {
                            if (fromDraft) {
                                manager.deleteArticle(article.getId());
                                // 草稿图片按草稿的本地 _id 存储，见 insertPictures/replacePictures
                                manager.deletePicturesByArticleId(article.getId());
                                SingletonEventManager.getInstance().trigger(new Event("trigger_drafts_refresh"));
                            }
                            String verifiedMessage;
                            if (sharedConfig.getBoolean("is_certificated")) {
                                verifiedMessage = "文章更新成功";
                            } else {
                                verifiedMessage = "文章上传成功,请等待审核,实名认证用户免审核";
                            }
                            message = resultJsObject.optString("message", verifiedMessage);
                            toast.showSuccessToast(PublishActivity.this, toast, message, Toast.LENGTH_LONG);
                            resetData();
                            SingletonEventManager.getInstance().trigger(new Event("unite_recommend_newslist"));
                            UserSession.getInstance().setUpdateMode(false);
                        } else {
                            // getString also throws if "errmsg" is missing, which moves control to
                            // the catch block.
                            toast.showDangerToast(PublishActivity.this, toast, resultJsObject.getString("errmsg"), Toast.LENGTH_SHORT);
                            if (fromDraft) {
                                SingletonEventManager.getInstance().trigger(new Event("trigger_drafts_refresh"));
                            }
                            // Picks the row to overwrite: the local id if it is positive and still
                            // exists, otherwise a row found by server article id; if neither
                            // exists, a new draft is inserted through saveArticle.
                            if (article.getId() > 0) {
                                if (manager.findIdById(article.getId()) > 0) {
                                    manager.updateArticle(article.getId(), article);
                                    manager.replacePictures(article.getId(), getCurrentPicData());
                                    resetData();
                                } else {
                                    saveArticle();
                                }
                            } else {
                                int int_id = manager.findIdByArticleId(article.getArticleId());
                                if (int_id > 0) {
                                    manager.updateArticleByArticleId(article);
                                    manager.replacePictures(int_id, getCurrentPicData());
                                    resetData();
                                } else {
                                    saveArticle();
                                }
                            }
                        }
                    } catch (Exception e) {
                        e.printStackTrace();
                        toast.showDangerToast(PublishActivity.this, toast, "更新文章异常,已存入草稿箱", Toast.LENGTH_SHORT);
                        // Same row choice as the refusal branch above: local id first, then server
                        // article id, else insert a new draft.
                        if (article.getId() > 0) {
                            if (manager.findIdById(article.getId()) > 0) {
                                manager.updateArticle(article.getId(), article);
                                manager.replacePictures(article.getId(), getCurrentPicData());
                                resetData();
                            } else {
                                saveArticle();
                            }
                        } else {
                            int int_id = manager.findIdByArticleId(article.getArticleId());
                            if (int_id > 0) {
                                manager.updateArticleByArticleId(article);
                                manager.replacePictures(int_id, getCurrentPicData());
                                resetData();
                            } else {
                                saveArticle();
                            }
                        }
                    }
                default:
                    break;
            }
        }
    };

    // 更新文章的后台任务
    private class UpdateArticleThread extends Thread {

        @Override
        public void run() {
            super.run();
            UserSession.getInstance().setUploadFinished(false);
            NativeImageUploader.getInstance();
            NativeImageUploader.init(PublishActivity.this);
            NativeImageUploader.uploadPublishImages();
            int num = 1;
            for (int i = 0; i < mAreaView.getChildCount(); i++) {

                while (true) {
                    if (checkFlag(i) == 0) {
                        continue;
                    } else {
                        break;
                    }
                }
                num = num * checkFlag(i);
            }
            if (num == 1) {
                JSONObject jsonObject = new JSONObject();
                try {
                    jsonObject.put("user_id", sharedConfig.getUserId());
                    jsonObject.put("subscribe_id", subscription_id);
                    jsonObject.put("article_id", article.getArticleId());
                    jsonObject.put("title", article.getTitle());
                    jsonObject.put("content", article.getContent());
                    jsonObject.put("images", PublishPicJsonBuilder.getInstance().buildPicJsonArray());
                    jsonObject.put("allow_comment", allow_comment);

                } catch (JSONException e) {
                    e.printStackTrace();
                } catch (Exception e) {
                    e.printStackTrace();
                }
                // Unlike PostArticleTask, this ApiClient is built from the activity itself.
                String apiPostResult = new ApiClient(PublishActivity.this).httpPost("http://app.publisher.example/v3/api/circle-update-article", jsonObject.toString());
                Message message = mHandler.obtainMessage();
                message.what = 2;
                message.obj = apiPostResult;
                message.sendToTarget();
            } else {
                LoggerFacade.info("update article failed");
                saveArticle();
            }
        }
    }

    // 每个上传图片的flag 1-上传成功 0-上传中 2-上传失败
    private int checkFlag(int chileNumber) {
        if (chileNumber >= 0 && chileNumber <= mAreaView.getChildCount()) {
            int getFlag = mAreaView.getEntityFromView(mAreaView.getChildAt(chileNumber)).getUpload_flag();
            int num = 0;
            switch (getFlag) {
                case 1:
                    num = 1;
                    break;
                case 0:
                    try {
                        Thread.sleep(200);
                        num = 0;
                    } catch (InterruptedException e) {
                        e.printStackTrace();
                    }
                    break;
                case 2:
                    num = 2;
                    if (mAreaView.getEntityFromView(mAreaView.getChildAt(chileNumber)).getLast_upload() == 0) {
                        try {
                            Thread.sleep(200);
                            num = 0;
                        } catch (InterruptedException e) {
                            e.printStackTrace();
                            num = 0;
                        }
                    }
                    break;
                default:
                    num = 0;
            }
            LoggerFacade.info("num----" + num);
            return num;
        }
        return 2;
    }


    /**
     * Returns null for null input; otherwise copies the ints into a JSONArray in order, so an
     * empty array gives an empty JSONArray.
     */
    private JSONArray getJsonArray(int[] intArray) {
        if (intArray == null) {
            return null;
        } else {
            JSONArray jsonArray = new JSONArray();
            for (int i = 0; i < intArray.length; i++) {
                jsonArray.put(intArray[i]);
            }
            return jsonArray;
        }
    }

    // 保存文章信息到数据库
    public void saveArticle() {
        if (fromDraft) {
            manager.updateArticle(article.getId(), article);
            manager.replacePictures(article.getId(), getCurrentPicData());
            fromDraft = false;
        } else {
            int int_id = manager.insertArticle(article.getArticleId(), article.getTitle(), article.getContent(),
                    article.getCreateTime(), article.getCircleId(), subscription.getText().toString(),
                    article.getReedit(), article.getAllowComment());
            manager.insertPictures(int_id, getCurrentPicData());
        }
        resetData();
    }

    // 添加imgarea
    public void initContainer() {
        LoggerFacade.info("initContainer--------------------------");
        mContainer.removeAllViews();
        mImgAreaView = (ViewGroup) inflater.inflate(R.layout.publish_imgareaview, null);
        mAreaView = (PublishImageAreaView) mImgAreaView.findViewById(R.id.publish_img_areaview);
        mContainer.addView(mImgAreaView);
        mContainer.setVisibility(View.VISIBLE);
    }

    // 向现有的imgarea里面批量添加图片
    public static void addToContainer(LinkedHashMap<String, PublishPicAreaEntity> saveImgData) {
        if (saveImgData != null && saveImgData.size() != 0) {
            getAreaViewInstance().initImgView(saveImgData);
        }
    }

    // 重置数据
    public void resetData() {
        UserSession.getInstance().setUploadFinished(true);
        article = new ArticleMeta();
        subscription_id = 0;
        fromDraft = false;
    }

    // 获取当前的图片信息
    public LinkedHashMap<String, PublishPicAreaEntity> getCurrentPicData() {

        LinkedHashMap<String, PublishPicAreaEntity> curPicAreaList = new LinkedHashMap<String, PublishPicAreaEntity>();
        PublishPicAreaEntity tempEntity;
        if (mAreaView.getChildCount() == 0) {
            //do nothing
        } else {
            for (int i = 0; i < mAreaView.getChildCount(); i++) {
                tempEntity = mAreaView.getEntityFromView(mAreaView.getChildAt(i));
                curPicAreaList.put("" + i, tempEntity);
            }
        }
        return curPicAreaList;
    }

    // 安全下获取可用的mAreaView
    public static PublishImageAreaView getAreaViewInstance() {
        return mAreaView == null ? (PublishImageAreaView) mImgAreaView.findViewById(R.id.publish_img_areaview) : mAreaView;
    }

    @Override
    public void onResume() {
        super.onResume();


    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // Stops the event manager from calling saveArticle on this finished instance.
        em.detach(triggerAfterOOM);
    }

    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        // The menu key shows the popup and still falls through to the default handling; the back
        // key is consumed.
        switch (keyCode) {
            case KeyEvent.KEYCODE_MENU:
                showPostPopupWindow();
                break;
            case KeyEvent.KEYCODE_BACK:
                // 由弹窗决定：存草稿后关闭、不保存关闭或留在本页
                showPostPopupWindow();
                return true;
        }
        return super.onKeyDown(keyCode, event);
    }

    /**
     * There are three outcomes. An empty article (blank trimmed title and body, no circle and no
     * pictures) closes without saving. Update mode offers only to stop editing. Otherwise the user
     * may save a draft or discard.
     */
    public void showPostPopupWindow() {

        // 空文章
        if (title.getText().toString().trim().length() <= 0 && subscription_id == 0
                && content.getText().toString().trim().length() <= 0 && mAreaView.getChildCount() <= 0) {
            resetData();
            UserSession.getInstance().setUpdateMode(false);
            finish();
        } else if (UserSession.getInstance().isUpdateMode()) {
            new PublishPostPopupWindow(this, new PublishPostPopupWindow.PublishCallback() {

                @Override
                public void articleStopEdit() {
                    resetData();
                    finish();
                    UserSession.getInstance().setUpdateMode(false);
                    SingletonEventManager.getInstance().trigger(new Event("trigger_drafts_refresh"));
                }
            }).showAtLocation(findViewById(R.id.publish_root_layout), Gravity.BOTTOM, 0, 0);
        } else {
            new PublishPopupWindow(this, new PublishPopupWindow.PublishCallback() {

                @Override
                public void articleSave() {
                    // The edit box contents are copied here because article only holds what was
                    // last set by submit or by initData.
                    article.setTitle(title.getText().toString());
                    article.setContent(content.getText().toString());
                    article.setCreateTime(System.currentTimeMillis());
                    article.setCircleId(subscription_id);
                    article.setCircleName(subscription.getText().toString());
                    article.setAllowComment(allow_comment);
                    setSubscriptionId();
                    UserSession.getInstance().setUpdateMode(false);
                    SingletonEventManager.getInstance().trigger(new Event("trigger_drafts_refresh"));
                    saveArticle();
                    resetData();
                    PublishActivity.this.finish();
                }

                @Override
                public void articleStopEdit() {
                    resetData();
                    PublishActivity.this.finish();
                    SingletonEventManager.getInstance().trigger(new Event("trigger_drafts_refresh"));
                }
            }).showAtLocation(findViewById(R.id.publish_root_layout), Gravity.BOTTOM, 0, 0);
        }
    }

    /**
     * Only acts when no circle is chosen, forcing the article's circle id to 0; otherwise the
     * article keeps its current value.
     */
    public void setSubscriptionId() {
        if (subscription_id == 0) {
            article.setCircleId(0);
        }
    }

    @Override
    public void onBackPressed() {
        // 与返回键相同：弹窗的选择决定是否保存、是否关闭
        showPostPopupWindow();
    }

    @Override
    protected void onNewIntent(Intent intent) {
        super.onNewIntent(intent);
        // Later getIntent calls see the newest intent's extras; initData does not run again here.
        setIntent(intent);
    }

    /**
     * 设置沉浸式状态栏样式
     */
    @TargetApi(Build.VERSION_CODES.KITKAT)
    public void setTranslucentStatus(boolean on) {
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

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        // resultCode is not checked, so any returned bundle updates the circle. A missing circleId
        // reads as 0, which submit then rejects.
        switch (requestCode) {
            case CHOOSE_CIRCLE_CALLBACK:
                if (data != null) {
                    Bundle circle = data.getExtras();
                    if (circle != null) {
                        subscription_id = circle.getInt("circleId");
                        subscription.setText(circle.getString("circleName"));
                    }
                }
                break;

            default:
                break;
        }
    }
}
