/*
 * Lets the user compose an article, either to publish it or to save it as a local draft. initViews
 * fills the title, content, subscription label and picture strip from one of three sources, chosen
 * by intent extras: a stored draft, an article being updated, or a blank new draft. The current
 * draft, the image views, the draft manager and editingDraft are static, so the picture pickers
 * can push images in through the static addImages before they start this activity again.
 * Subscription choices arrive as intent extras that onResume reads and syncSubscribeIds copies
 * into the draft. submit then updates or inserts the draft and its images, and resets the shared
 * state.
 */
package com.lanneria.athit.ui;

import android.annotation.SuppressLint;
import android.annotation.TargetApi;
import android.content.Context;
import android.content.Intent;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.view.Gravity;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.view.WindowManager;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.lanneria.athit.R;
import com.lanneria.athit.data.ApiClient;
import com.lanneria.athit.data.config.AppConfig;
import com.lanneria.athit.data.model.Draft;
import com.lanneria.athit.data.model.PictureItem;
import com.lanneria.athit.event.bus.EventBus;
import com.lanneria.athit.event.model.Event;
import com.lanneria.athit.ui.fragments.DraftFragment;
import com.lanneria.athit.ui.widget.ArticleReviewButton;
import com.lanneria.athit.ui.widget.IconFontTextView;
import com.lanneria.athit.ui.widget.PublishCancelPopup;
import com.lanneria.athit.ui.widget.PublishImageAreaView;
import com.lanneria.athit.ui.widget.PublishMenuPopup;
import com.lanneria.athit.ui.widget.ToastHelper;
import com.lanneria.athit.util.DraftManager;
import com.lanneria.athit.util.StatusBarHelper;
import com.lanneria.athit.util.log.Logger;

import java.util.LinkedHashMap;

import org.json.JSONArray;

public class PublishActivity extends android.support.v7.app.e {
    private IconFontTextView insertPictureButton;
    private IconFontTextView hideKeyboardButton;
    private TextView publishButton;
    EditText titleInput;
    EditText contentInput;
    TextView subscriptionText;
    private TextView cancelButton;
    String emptyText = "";
    private static LinearLayout pictureArea;
    private static LayoutInflater inflater;
    /**
     * imageAreaContainer and imageArea are static so the static addImages and getImageArea can
     * reach them without an instance. Each run of initImageContainer replaces both with freshly
     * inflated views.
     */
    private static ViewGroup imageAreaContainer;
    static PublishImageAreaView imageArea;
    private RelativeLayout subscriptionLayout;
    static Context appContext;
    ToastHelper messageHelper;
    /**
     * True while the content on screen came from a stored draft. submit uses it to choose between
     * update and insert, and both submit and resetDraft clear it.
     */
    static boolean editingDraft = false;
    static DraftManager draftManager;
    private String articleId;
    EventBus eventCenter = EventBus.getInstance();
    private OomSaveListener oomSaveListener;
    /**
     * Shared by all instances. A blank or stored-draft start replaces it, an article update fills
     * the existing object in place, and resetDraft swaps in a new empty one.
     */
    static Draft draft = new Draft();
    /**
     * Selected subscription ids in order, with null meaning none chosen. Only the first three ever
     * reach the draft's slots.
     */
    int[] subscribeIds;
    private int draftId;
    ApiClient imageUploader;

    @SuppressLint("HandlerLeak")
    Handler handler = new PublishHandler(this);

    /**
     * Returns null for a null array, otherwise the ids in the same order, e.g. {5, 9} gives [5,
     * 9].
     */
    private JSONArray toJsonArray(int[] subscribeIds) {
        JSONArray result = null;
        if (subscribeIds == null) {
            result = null;
        } else {
            result = new JSONArray();
            for (int i = 0; i < subscribeIds.length; i++) {
                result.put(subscribeIds[i]);
            }
        }
        return result;
    }

    /**
     * Needs the layout, draftManager and the static inflater to be set first, which onCreate does.
     * The need-save flag is raised on every entry.
     */
    public void initViews() {
        AppConfig.getInstance().setNeedSaveDraft(true);
        titleInput = (EditText) findViewById(R.id.publish_title);
        contentInput = (EditText) findViewById(R.id.publish_content);
        pictureArea = (LinearLayout) findViewById(R.id.publish_picture_area);
        insertPictureButton = (IconFontTextView) findViewById(R.id.publish_insert_picture);
        publishButton = (TextView) findViewById(R.id.publish_btn);
        subscriptionLayout = (RelativeLayout) findViewById(R.id.publish_subscription_layout);
        subscriptionText = (TextView) findViewById(R.id.publish_subscription_txt);
        cancelButton = (TextView) findViewById(R.id.cancel_publish_btn);
        hideKeyboardButton = (IconFontTextView) findViewById(R.id.hide_keyboard);
        initImageContainer();
        // A stored draft takes precedence over an article update. Each extra is removed after use,
        // so a later pass over the same intent does not load it again.
        if (getIntent().hasExtra("draft_articleId")) {
            editingDraft = true;
            draftId = getIntent().getIntExtra("draft_articleId", 0);
            draft = draftManager.getDraft(getIntent().getIntExtra("draft_articleId", 0));
            // Slots are filled from the first onward, so the first zero slot ends the list, e.g.
            // slots 7, 3, 0 give subscribeIds {7, 3}.
            if (draft.getFirstSubscribeId() == 0) {
                subscribeIds = new int[0];
            }
            else if (draft.getSecondSubscribeId() == 0) {
                subscribeIds = new int[1];
                subscribeIds[0] = draft.getFirstSubscribeId();
            }
            else if (draft.getThirdSubscribeId() == 0) {
                subscribeIds = new int[2];
                subscribeIds[0] = draft.getFirstSubscribeId();
                subscribeIds[1] = draft.getSecondSubscribeId();
            }
            else {
                subscribeIds = new int[3];
                subscribeIds[0] = draft.getFirstSubscribeId();
                subscribeIds[1] = draft.getSecondSubscribeId();
                subscribeIds[2] = draft.getThirdSubscribeId();
            }
            titleInput.setText(draft.getTitle());
            contentInput.setText(draft.getContent());
            subscriptionText.setText(draft.getSubscribeName());
            // Images are looked up by the draft id taken from the extra, and added after
            // initImageContainer has built a fresh area.
            addImages(draftManager.getDraftImages(draftId));
            getIntent().removeExtra("draft_articleId");
        } else if (getIntent().hasExtra("update_article")) {
            AppConfig.getInstance().setUpdatingArticle(true);
            Bundle bundle = getIntent().getBundleExtra("update_article");
            draft.setContent(bundle.getString("content"));
            draft.setTitle(bundle.getString("title"));
            draft.setType(1);
            articleId = bundle.getString("article_id");
            draft.setArticleId(Integer.parseInt(articleId));
            subscriptionText.setText(bundle.getString("subscribe_name"));
            // When the bundle has no ids, syncSubscribeIds is not called and the draft's slots
            // keep their current values.
            if (bundle.getIntArray("subscribe_id") != null) {
                subscribeIds = bundle.getIntArray("subscribe_id");
                syncSubscribeIds();
            }
            // Images come from DraftFragment's static map when the intent carries
            // from_articlePost, otherwise from ArticleReviewButton's. The source map is cleared
            // right after its entries are passed to the image area.
            if (getIntent().hasExtra("from_articlePost")) {
                addImages(DraftFragment.getImageMap());
                DraftFragment.getImageMap().clear();
                getIntent().removeExtra("from_articlePost");
            } else {
                addImages(ArticleReviewButton.getNetMap());
                ArticleReviewButton.getNetMap().clear();
            }
            getIntent().removeExtra("update_article");
            titleInput.setText(draft.getTitle());
            contentInput.setText(draft.getContent());
        } else {
            draft = new Draft();
            draft.setType(0);
        }
        // The listeners are attached in all three cases and each one receives this activity.
        cancelButton.setOnClickListener(new CancelClickListener2(this));
        insertPictureButton.setOnClickListener(new InsertPictureClickListener(this));
        hideKeyboardButton.setOnClickListener(new HideKeyboardClickListener(this));
        publishButton.setOnClickListener(new PublishClickListener(this));
        subscriptionLayout.setOnClickListener(new SubscriptionClickListener(this));
    }

    /**
     * An edited draft is updated under its own id together with its current images. Otherwise
     * insertDraft stores a new row, including the subscription label text, and its returned id
     * keys the images. Both paths end in resetDraft.
     */
    public void submit() {
        if (editingDraft == true) {
            draftManager.updateDraft(draft.getId(), draft);
            draftManager.updateDraftImages(draft.getId(), collectImages());
            editingDraft = false;
        } else {
            // This local articleId shadows the field of the same name and holds the id that
            // insertDraft returns.
            int articleId = draftManager.insertDraft(draft.getType(), draft.getTitle(), draft.getContent(), draft.getTime(), draft.getFirstSubscribeId(), draft.getSecondSubscribeId(), draft.getThirdSubscribeId(), subscriptionText.getText().toString(), draft.getArticleId());
            Logger.log("first --- " + draft.getFirstSubscribeId());
            Logger.log("second --- " + draft.getSecondSubscribeId());
            Logger.log("third --- " + draft.getThirdSubscribeId());
            draftManager.insertDraftImages(articleId, collectImages());
        }
        resetDraft();
    }

    // Reports the upload state of the picture at the given position; an out-of-range position yields 2
    private int checkItemStatus(int childCount) {
        int result = 2;
        if (childCount >= 0 && childCount <= imageArea.getChildCount()) {
            // Upload state 0 returns 0 after a 200 ms sleep on the calling thread. State 1 returns
            // 1. State 2 returns 0 after the same sleep when the retry count is zero, otherwise 2.
            // Any other state returns 0.
            switch (imageArea.getPictureItem(imageArea.getChildAt(childCount)).getUploadState()) {
                case 0:
                    try {
                        Thread.sleep(200);
                    } catch (InterruptedException e) {
                        e.printStackTrace();
                    }
                    result = 0;
                    break;
                case 1:
                    result = 1;
                    break;
                case 2:
                    if (imageArea.getPictureItem(imageArea.getChildAt(childCount)).getRetryCount() == 0) {
                        try {
                            Thread.sleep(200);
                        } catch (InterruptedException e) {
                            e.printStackTrace();
                        }
                        result = 0;
                    } else {
                        result = 2;
                    }
                    break;
                default:
                    result = 0;
                    break;
            }
            Logger.log("num----" + result);
            return result;
        }
        return result;
    }

    /**
     * A null or empty map is ignored. Otherwise the entries go to whichever image area
     * getImageArea returns.
     */
    public static void addImages(LinkedHashMap images) {
        if (images == null || images.size() == 0) {
            return;
        }
        getImageArea().addImages(images);
    }

    /**
     * Clears the picture strip and inflates a new image area into it, replacing both static view
     * fields. initViews calls it before it adds any images.
     */
    public void initImageContainer() {
        Logger.log("initContainer--------------------------");
        pictureArea.removeAllViews();
        imageAreaContainer = (ViewGroup) inflater.inflate(R.layout.publish_imgareaview, null);
        imageArea = (PublishImageAreaView) imageAreaContainer.findViewById(R.id.publish_img_areaview);
        pictureArea.addView(imageAreaContainer);
        pictureArea.setVisibility(View.VISIBLE);
    }

    /**
     * When imageArea is null, looks the area up by id inside the static container.
     * initImageContainer sets both fields.
     */
    public static PublishImageAreaView getImageArea() {
        return imageArea == null ? (PublishImageAreaView) imageAreaContainer.findViewById(R.id.publish_img_areaview) : imageArea;
    }

    /**
     * Called by submit and onBackPressed. It raises the need-save flag again, replaces the static
     * draft with an empty one, and clears the selected ids and the editing flag. The text fields
     * on screen are left as they are.
     */
    public void resetDraft() {
        AppConfig.getInstance().setNeedSaveDraft(true);
        draft = new Draft();
        subscribeIds = null;
        editingDraft = false;
    }

    /**
     * Keys each picture by its position as a string, in display order, e.g. three pictures give
     * "0", "1", "2". An empty area yields an empty map.
     */
    public LinkedHashMap collectImages() {
        LinkedHashMap pathMap = new LinkedHashMap<String, PictureItem>();
        if (imageArea.getChildCount() != 0) {
            for (int i = 0; i < imageArea.getChildCount(); i++) {
                PictureItem item = imageArea.getPictureItem(imageArea.getChildAt(i));
                pathMap.put(i + "", item);
            }
        }
        return pathMap;
    }


    /**
     * Sets or clears the translucent status bar flag on the window. Any exception is printed and
     * otherwise ignored, and onCreate calls this only on KitKat and later.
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

    /**
     * After the default back handling, resets the draft state, posts trigger_drafts_refresh so
     * draft lists can reload, and clears the updating flag. Nothing is saved on this path.
     */
    @Override
    public void onBackPressed() {
        super.onBackPressed();
        resetDraft();
        EventBus.getInstance().post(new Event("trigger_drafts_refresh"));
        AppConfig.getInstance().setUpdatingArticle(false);
        finish();
    }


    /**
     * Order matters here: appContext, draftManager, the static inflater and the OOM listener are
     * all set before initViews, which reads drafts and inflates the image area. The OOM listener
     * is registered under oom_save_to_draft.
     */
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.publish_main);
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.KITKAT) {
            setTranslucentStatus(true);
        }
        StatusBarHelper statusBarHelper = new StatusBarHelper(this);
        statusBarHelper.setStatusBarTintEnabled(true);
        statusBarHelper.setStatusBarTintDrawable(getResources().getDrawable(R.drawable.status_background));
        appContext = getApplicationContext();
        imageUploader = new ApiClient(this);
        messageHelper = new ToastHelper(this);
        draftManager = new DraftManager(appContext);
        inflater = LayoutInflater.from(this);
        oomSaveListener = new OomSaveListener(this);
        eventCenter.register("oom_save_to_draft", oomSaveListener);
        initViews();
    }

    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        // Menu and back both open the popup; back is consumed here, menu still goes to the default handling.
        if (keyCode == KeyEvent.KEYCODE_MENU || keyCode == KeyEvent.KEYCODE_BACK) {
            showActionPopup();
            if (keyCode == KeyEvent.KEYCODE_BACK) {
                return true;
            }
        }
        return super.onKeyDown(keyCode, event);
    }

    /**
     * Stores the new intent so that onResume, which follows, reads its choice extras rather than
     * those of the old intent.
     */
    @Override
    protected void onNewIntent(Intent intent) {
        super.onNewIntent(intent);
        setIntent(intent);
    }

    /**
     * Applies a subscription choice sent as a name plus a choice_id integer list, e.g. ids [4, 8]
     * give subscribeIds {4, 8} and draft slots 4, 8, 0. choice_id must be present whenever
     * choice_name is. Both extras are removed so a later resume does not apply them again.
     */
    @Override
    public void onResume() {
        super.onResume();
        if (getIntent().hasExtra("choice_name")) {
            subscribeIds = null;
            subscriptionText.setText(getIntent().getStringExtra("choice_name"));
            subscribeIds = new int[getIntent().getIntegerArrayListExtra("choice_id").size()];
            for (int i = 0; i < getIntent().getIntegerArrayListExtra("choice_id").size(); i++) {
                subscribeIds[i] = getIntent().getIntegerArrayListExtra("choice_id").get(i);
            }
            syncSubscribeIds();
            getIntent().removeExtra("choice_name");
            getIntent().removeExtra("choice_id");
        }
    }


    /**
     * A config flag chooses between PublishMenuPopup and PublishCancelPopup. Either one is
     * anchored to the bottom of the root layout.
     */
    public void showActionPopup() {
        if (AppConfig.getInstance().shouldShowPublishMenu() == true) {
            PublishMenuPopup menuPopup = new PublishMenuPopup(this, new PublishPopupCallback(this));
            menuPopup.showAtLocation(findViewById(R.id.publish_root_layout), Gravity.BOTTOM, 0, 0);
        } else {
            PublishCancelPopup cancelPopup = new PublishCancelPopup(this, new CancelPopupCallback(this));
            cancelPopup.showAtLocation(findViewById(R.id.publish_root_layout), Gravity.BOTTOM, 0, 0);
        }
    }

    // Copies up to three selected subscription ids into the draft, zeroing the unused slots
    public void syncSubscribeIds() {
        if (subscribeIds == null) {
            draft.setFirstSubscribeId(0);
            draft.setSecondSubscribeId(0);
            draft.setThirdSubscribeId(0);
        } else {
            // An array longer than three falls into the default case and leaves the draft's slots
            // unchanged. For example, {2} sets the slots to 2, 0, 0.
            switch (subscribeIds.length) {
                case 0:
                    draft.setFirstSubscribeId(0);
                    draft.setSecondSubscribeId(0);
                    draft.setThirdSubscribeId(0);
                    break;
                case 1:
                    draft.setFirstSubscribeId(subscribeIds[0]);
                    draft.setSecondSubscribeId(0);
                    draft.setThirdSubscribeId(0);
                    break;
                case 2:
                    draft.setFirstSubscribeId(subscribeIds[0]);
                    draft.setSecondSubscribeId(subscribeIds[1]);
                    draft.setThirdSubscribeId(0);
                    break;
                case 3:
                    draft.setFirstSubscribeId(subscribeIds[0]);
                    draft.setSecondSubscribeId(subscribeIds[1]);
                    draft.setThirdSubscribeId(subscribeIds[2]);
                    break;
                default:
                    break;
            }
        }
    }

}
