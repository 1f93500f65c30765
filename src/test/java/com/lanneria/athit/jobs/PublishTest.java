/*
 * Drives the publish editor end to end under Robolectric. setUp writes three PNG files, serves
 * them through a fake media provider and leaves a logged-in session in preferences. Each test
 * starts from write, which opens an editor with a title and body; pickFromFolder and chooseCircle
 * then act on that same editor before it posts. Posts land in PublishApi.ARTICLES and uploads in
 * StubServer.OBJECTS, and the tests read both. These static stores, Photos.paths and the editor's
 * static fromDraft field are shared across tests, which is why tearDown empties ARTICLES and
 * resets fromDraft.
 */
package com.lanneria.athit.jobs;

import static com.lanneria.athit.AppDriver.follow;
import static com.lanneria.athit.AppDriver.open;
import static com.lanneria.athit.AppDriver.text;
import static com.lanneria.athit.AppDriver.waitFor;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Application;
import android.content.ContentProvider;
import android.content.ContentValues;
import android.content.Intent;
import android.database.Cursor;
import android.database.MatrixCursor;
import android.graphics.Bitmap;
import android.net.Uri;
import android.os.Environment;
import android.provider.MediaStore;
import android.view.KeyEvent;
import android.widget.AdapterView;
import android.widget.EditText;
import android.widget.GridView;
import android.widget.ListView;
import android.widget.TextView;

import com.lanneria.athit.AppDriver;
import com.lanneria.athit.R;
import com.lanneria.athit.model.AppPreferences;
import com.lanneria.athit.model.entity.PublishPicAreaEntity;
import com.lanneria.athit.shadows.ShadowDeviceBitmapFactory;
import com.lanneria.athit.stubserver.AppApi;
import com.lanneria.athit.stubserver.PublishApi;
import com.lanneria.athit.stubserver.StubServer;
import com.lanneria.athit.ui.activity.ArticleActivity;
import com.lanneria.athit.ui.activity.CircleSubscribeWebViewActivity;
import com.lanneria.athit.ui.activity.PublishActivity;
import com.lanneria.athit.ui.widget.ArticleReviewButton;
import com.lanneria.athit.evtdroid.event.Event;
import com.lanneria.athit.evtdroid.eventmanager.SingletonEventManager;
import com.lanneria.athit.util.ApiClient;
import com.lanneria.athit.util.ArticleDao;

import com.google.gson.JsonObject;

import org.apache.cordova.CordovaWebView;
import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowContentResolver;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;
import org.robolectric.util.ReflectionHelpers;

import java.io.File;
import java.io.FileOutputStream;
import java.util.ArrayList;
import java.util.List;
import java.util.UUID;

/**
 * Every test runs with ShadowDeviceBitmapFactory in place, so bitmap decoding while pictures are
 * picked and uploaded goes through that shadow.
 */
@RunWith(RobolectricTestRunner.class)
@Config(shadows = ShadowDeviceBitmapFactory.class)
public class PublishTest {
    private Application app;
    /**
     * Absolute paths of the three PNGs written in setUp, in the order a, b, c; Photos.paths is
     * pointed at this same list.
     */
    private final List<String> photos = new ArrayList<>();

    /** The device's media store: images rows with their files, as a phone with photos has. */
    public static class Photos extends ContentProvider {
        /**
         * Static so the provider instance registered in setUp and the test class see one list; it
         * must be assigned before the picker runs its first query.
         */
        static List<String> paths = new ArrayList<>();

        @Override public boolean onCreate() { return true; }
        /**
         * Ignores the projection, selection, arguments and sort order and returns every path as a
         * row whose _ID counts from 1; with the three setUp files that gives the rows (1,
         * …/a.png), (2, …/b.png) and (3, …/c.png).
         */
        @Override public Cursor query(Uri u, String[] p, String s, String[] a, String o) {
            MatrixCursor c = new MatrixCursor(new String[]{MediaStore.Images.Media._ID, MediaStore.Images.Media.DATA});
            for (int i = 0; i < paths.size(); i++) c.addRow(new Object[]{i + 1, paths.get(i)});
            return c;
        }
        @Override public String getType(Uri u) { return "image/png"; }
        /**
         * Writes are not supported: insert gives no URI, and delete and update report zero rows
         * changed.
         */
        @Override public Uri insert(Uri u, ContentValues v) { return null; }
        @Override public int delete(Uri u, String s, String[] a) { return 0; }
        @Override public int update(Uri u, ContentValues v, String s, String[] a) { return 0; }
    }

    @Before
    public void setUp() throws Exception {
        app = RuntimeEnvironment.getApplication();
        AppDriver.serve();
        // Storage must report mounted before files are written under the external storage
        // directory and before the picker looks at it; the unmounted-storage test overrides this.
        org.robolectric.shadows.ShadowEnvironment.setExternalStorageState(Environment.MEDIA_MOUNTED);
        // Two of the files share the trip folder, so pickFromFolder can take up to two pictures
        // from it, while a.png sits alone in its own folder.
        for (String name : new String[]{"DCIM/Camera/a.png", "Pictures/trip/b.png", "Pictures/trip/c.png"}) {
            File f = new File(Environment.getExternalStorageDirectory(), name);
            f.getParentFile().mkdirs();
            try (FileOutputStream out = new FileOutputStream(f)) {
                // A 40×30 ARGB bitmap compressed to PNG at quality 100 gives each file real,
                // decodable image bytes.
                Bitmap.createBitmap(40, 30, Bitmap.Config.ARGB_8888).compress(Bitmap.CompressFormat.PNG, 100, out);
            }
            photos.add(f.getAbsolutePath());
        }
        Photos.paths = photos;
        // Registering under the authority "media" routes MediaStore queries made through the
        // application's content resolver to Photos.
        ShadowContentResolver.registerProviderInternal("media", new Photos());
        // logged in as the log-in screen leaves it: uuid, user id, token, and the session cookie of initial-check-login
        String uuid = UUID.randomUUID().toString();
        // The same UUID goes into AppApi.UUIDS, into preferences and into the initial-check-login
        // query below, so all three agree.
        AppApi.UUIDS.add(uuid);
        AppPreferences prefs = new AppPreferences(app);
        prefs.setUuid(uuid);
        prefs.setUserId("1");
        prefs.putBoolean("is_login", true);
        prefs.setCheckDone(true);
        // The token is issued for user "1", matching setUserId above.
        new ApiClient(app).httpGet("http://app.campus.example/v3/api/initial-check-login?uuid=" + uuid
                + "&user_id=1&token=" + AppApi.issueToken("1"));
    }

    @After
    public void tearDown() {
        // Without this, one test's articles would leak into the next, and
        // refusedPostGoesToDraftsWithUploadedPictures asserts that the list is empty.
        PublishApi.ARTICLES.clear();
        // a draft left open keeps the editor's static draft mode, which the app's own leave paths reset
        ReflectionHelpers.setStaticField(PublishActivity.class, "fromDraft", false);
    }

    /**
     * Only fills in the fields and submits nothing; callers add pictures or a circle and then
     * click publish_btn themselves.
     */
    private PublishActivity write(String title, String content) {
        PublishActivity pub = open(PublishActivity.class, new Intent(app, PublishActivity.class));
        ((EditText) pub.findViewById(R.id.publish_title)).setText(title);
        ((EditText) pub.findViewById(R.id.publish_content)).setText(content);
        return pub;
    }

    /** Pictures through the camera grid → folders → one folder's grid, taking the first n of that folder. */
    private void pickFromFolder(PublishActivity pub, int n) throws Exception {
        // The route is editor → all-pictures grid → (its close button) folder grid → one folder's
        // picture grid → confirm. Each follow(1000) takes the screen started by the click before
        // it.
        pub.findViewById(R.id.publish_insert_picture).performClick();
        Activity all = follow(1000);
        // Waiting for the adapter ensures the media query has finished before the grid is closed.
        assertTrue(waitFor(() -> ((GridView) all.findViewById(R.id.publish_all_gridview)).getAdapter() != null, 3000));
        all.findViewById(R.id.publish_all_close_btn).performClick();
        Activity folders = follow(1000);
        AdapterView<?> folderGrid = folders.findViewById(R.id.publish_folder_gridview);
        assertTrue(waitFor(() -> folderGrid.getAdapter() != null, 3000));
        // The folder is found by name through reflection. If no item were named trip, the index
        // would stay -1; if several were, the last one would win.
        int trip = -1;
        for (int i = 0; i < folderGrid.getAdapter().getCount(); i++) {
            if (ReflectionHelpers.callInstanceMethod(folderGrid.getAdapter().getItem(i), "getFolderName").equals("trip")) trip = i;
        }
        folderGrid.performItemClick(null, trip, trip);
        Activity items = follow(1000);
        GridView grid = items.findViewById(R.id.publish_item_gridview);
        // getView with a null convertView builds a fresh row for position i; clicking its image
        // view selects the i-th picture. n must not exceed the two pictures in trip.
        for (int i = 0; i < n; i++) {
            grid.getAdapter().getView(i, null, grid).findViewById(R.id.publish_item_imgview).performClick();
        }
        // Confirming hands the selection back to the editor. Callers then check that
        // getAreaViewInstance has n children.
        items.findViewById(R.id.confirm_btn).performClick();
    }

    private static Intent startedNext() {
        // A one-slot array lets the lambda keep the intent it polled. The assertion fails if
        // nothing is started within 5 s.
        Intent[] next = new Intent[1];
        assertTrue(waitFor(() -> (next[0] = AppDriver.nextStarted()) != null, 5000));
        return next[0];
    }

    /** The circle page answers through CirclePlugin chooseCircle with [id, name]. */
    private void chooseCircle(PublishActivity pub, String args) {
        // The tap starts the circle page for a result. The test opens that page itself, calls the
        // plugin through Cordova's exec with callback id "cb1", and once the page finishes,
        // delivers its result intent to the editor with RESULT_OK, which is the step the framework
        // would otherwise take. For example, args "[3,\"…\"]" makes the post carry subscribe_id 3.
        pub.findViewById(R.id.publish_subscription_layout).performClick();
        Intent choose = shadowOf(pub).getNextStartedActivityForResult().intent;
        CircleSubscribeWebViewActivity circle = open(CircleSubscribeWebViewActivity.class, choose);
        CordovaWebView web = ReflectionHelpers.getField(circle, "appView");
        web.exec("CirclePlugin", "chooseCircle", "cb1", args);
        // The wait's result is not asserted, so if the page has not finished within 2 s, whatever
        // result intent it holds is still delivered.
        waitFor(circle::isFinishing, 2000);
        shadowOf(pub).receiveResult(choose, Activity.RESULT_OK, shadowOf(circle).getResultIntent());
    }

    @Test
    public void postWithTwoPicturesThenEditAndDeleteInMyArticles() throws Exception {
        PublishActivity pub = write("春天的校园", "樱花开了");
        pickFromFolder(pub, 2);
        // Each picked picture adds one child to the editor's static picture area, so two picks
        // give 2.
        assertEquals(2, PublishActivity.getAreaViewInstance().getChildCount());

        chooseCircle(pub, "[3,\"校园新闻\"]");
        assertEquals("校园新闻", ((TextView) pub.findViewById(R.id.publish_subscription_txt)).getText().toString());

        pub.findViewById(R.id.publish_btn).performClick();
        // The generous 30 s wait covers the picture uploads as well as the post itself.
        assertTrue(waitFor(() -> PublishApi.ARTICLES.size() == 1, 30000));
        JsonObject posted = PublishApi.ARTICLES.get(0);
        assertEquals("1", posted.get("user_id").getAsString());
        assertEquals(3, posted.get("subscribe_id").getAsInt());
        assertEquals(2, posted.getAsJsonArray("images").size());
        for (com.google.gson.JsonElement img : posted.getAsJsonArray("images")) {
            String url = img.getAsJsonObject().get("url").getAsString();
            assertTrue(url, url.startsWith("http://athit.oss-cn-beijing.aliyuncs.com/media/a-img/") && url.endsWith(".png"));
            assertEquals("png", img.getAsJsonObject().get("ext").getAsString());
            assertNotNull(StubServer.OBJECTS.get(url.substring("http://".length())));
        }

        while (AppDriver.nextStarted() != null) ;
        ArticleActivity mine = open(ArticleActivity.class, new Intent(app, ArticleActivity.class));
        assertTrue(waitFor(() -> text(mine).contains("春天的校园"), 5000));
        assertTrue(text(mine), text(mine).contains("审核中"));
        // its pages count from 1, as the list asks for current_page + 1
        assertTrue(new ApiClient(app).httpGet("http://app.service.example/v1/openconnected/my-articles?user_id=1&page=1").contains("春天的校园"));

        // the reviewer turns it down: the row shows it, the reason and an edit that loads the article
        posted.addProperty("is_checked", 1);
        posted.addProperty("audit_message", "图片不清晰");
        SingletonEventManager.getInstance().trigger(new Event("myarticlerefresh"));
        assertTrue(waitFor(() -> text(mine).contains("审核未通过 >"), 5000));
        // Clicks every TextView with exactly that label; with a single article, that is one row.
        for (TextView t : AppDriver.findAll(mine.getWindow().getDecorView(), TextView.class)) {
            if (t.getText().toString().equals("审核未通过 >")) t.performClick();
        }
        assertEquals("图片不清晰", ((TextView) ShadowDialog.getLatestDialog().findViewById(R.id.article_not_past_reason)).getText().toString());
        ShadowDialog.getLatestDialog().findViewById(R.id.edit_article).performClick();
        assertEquals("春天的校园", startedNext().getBundleExtra("update_article").getString("title"));
        ArticleReviewButton.getNetMap().clear();

        // long press → edit: the article loads (circle-update-article GET) into the editor, which saves the change
        ListView list = (ListView) mine.findViewById(R.id.article_listview);
        // Long-press on position 0 with a null view. The dialog's edit_btn then starts the editor
        // with the loaded article.
        list.getOnItemLongClickListener().onItemLongClick(list, null, 0, 0);
        ShadowDialog.getLatestDialog().findViewById(R.id.edit_btn).performClick();
        PublishActivity edit = open(PublishActivity.class, startedNext());
        assertEquals("春天的校园", ((EditText) edit.findViewById(R.id.publish_title)).getText().toString());
        // The reloaded article brings back its two pictures as two area children.
        assertEquals(2, PublishActivity.getAreaViewInstance().getChildCount());
        ((EditText) edit.findViewById(R.id.publish_title)).setText("夏天的校园");
        edit.findViewById(R.id.publish_btn).performClick();
        // The wait is on the same posted object, so it passes only if the edit updates the stored
        // article rather than adding a second one.
        assertTrue(waitFor(() -> posted.get("title").getAsString().equals("夏天的校园"), 30000));
        assertEquals(2, posted.getAsJsonArray("images").size());

        // long press → delete → confirm
        list.getOnItemLongClickListener().onItemLongClick(list, null, 0, 0);
        // In this dialog the cancel_btn view is the delete entry, as in the drafts test;
        // confirm_btn in the dialog that follows carries out the delete.
        ShadowDialog.getLatestDialog().findViewById(R.id.cancel_btn).performClick();
        ShadowDialog.getLatestDialog().findViewById(R.id.confirm_btn).performClick();
        assertTrue(waitFor(() -> list.getAdapter().getCount() == 1, 5000)); // the footer alone
        assertTrue(PublishApi.ARTICLES.isEmpty());
    }

    @Test
    public void aRefreshAfterMyArticlesWasClosedOnceCrashesNothing() throws Exception {
        // A first ArticleActivity goes through its whole lifecycle to destroy before a second one
        // is opened. The refresh event therefore reaches a screen that was already closed once.
        org.robolectric.Robolectric.buildActivity(ArticleActivity.class, new Intent(app, ArticleActivity.class)).setup().pause().stop().destroy();
        open(ArticleActivity.class, new Intent(app, ArticleActivity.class));
        AppDriver.quiet();
        List<Throwable> crashes = new java.util.concurrent.CopyOnWriteArrayList<>();
        Thread.UncaughtExceptionHandler before = Thread.getDefaultUncaughtExceptionHandler();
        // Any uncaught throwable from any thread is collected instead of ending the run. The
        // finally block restores the previous handler even if the trigger throws.
        Thread.setDefaultUncaughtExceptionHandler((t, e) -> crashes.add(e));
        try {
            SingletonEventManager.getInstance().trigger(new Event("myarticlerefresh"));
            AppDriver.quiet();
        } finally {
            Thread.setDefaultUncaughtExceptionHandler(before);
        }
        // Comparing against an empty list puts any collected throwables into the failure message.
        assertEquals(new ArrayList<Throwable>(), crashes);
    }

    @Test
    public void confirmingThePictureGridWithoutStorageGoesBackToTheEditor() throws Exception {
        // Overrides setUp's mounted state, so the picker sees no storage.
        org.robolectric.shadows.ShadowEnvironment.setExternalStorageState(Environment.MEDIA_UNMOUNTED);
        PublishActivity pub = write("标题", "内容");
        pub.findViewById(R.id.publish_insert_picture).performClick();
        Activity all = follow(1000);
        // Confirming on the all-pictures grid must finish it and start the editor again; no folder
        // screen is reached.
        all.findViewById(R.id.publish_all_confirm_btn).performClick();
        assertTrue(all.isFinishing());
        assertEquals(PublishActivity.class.getName(), startedNext().getComponent().getClassName());
    }

    @Test
    public void backSavesDraftWhichDraftsListReopensAndDeletes() throws Exception {
        PublishActivity pub = write("草稿标题", "草稿内容");
        pickFromFolder(pub, 1);
        // Back must not finish the editor on its own; it shows a popup, and that popup's
        // article_save both saves the draft and finishes.
        pub.onKeyDown(KeyEvent.KEYCODE_BACK, new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BACK));
        assertTrue("the popup decides", !pub.isFinishing());
        android.widget.PopupWindow popup = shadowOf(RuntimeEnvironment.getApplication()).getLatestPopupWindow();
        popup.getContentView().findViewById(R.id.article_save).performClick();
        assertTrue(pub.isFinishing());

        ArticleActivity mine = open(ArticleActivity.class, new Intent(app, ArticleActivity.class));
        // Tapping this view brings up the drafts list. settle(100) lets the list fill before it is
        // counted.
        mine.findViewById(R.id.article_edit_text_bg).performClick();
        AppDriver.settle(100);
        ListView drafts = (ListView) mine.findViewById(R.id.publish_draft_listview);
        assertEquals(1, drafts.getAdapter().getCount());
        drafts.performItemClick(null, 0, 0);
        Intent open = shadowOf(mine).getNextStartedActivity();
        // -1 is returned if the extra is missing. The DAO lookup below then checks that the saved
        // draft kept its one picture.
        int id = open.getIntExtra("draft_articleId", -1);
        ArticleDao dao = new ArticleDao(app);
        assertEquals(1, dao.getPictures(id).size());
        PublishActivity again = open(PublishActivity.class, open);
        assertEquals("草稿标题", ((EditText) again.findViewById(R.id.publish_title)).getText().toString());
        // Opening a draft sets the editor's static fromDraft, which tearDown resets.
        assertEquals(1, PublishActivity.getAreaViewInstance().getChildCount());

        // long press → delete: the draft and its pictures go, the list follows
        drafts.getOnItemLongClickListener().onItemLongClick(drafts, null, 0, 0);
        ShadowDialog.getLatestDialog().findViewById(R.id.cancel_btn).performClick();
        // cancel_btn again acts as delete. The adapter count, the article rows and the draft's
        // picture rows must all reach zero.
        assertEquals(0, drafts.getAdapter().getCount());
        assertTrue(dao.getAllArticles().isEmpty());
        assertTrue(dao.getPictures(id).isEmpty());
    }

    @Test
    public void refusedPostGoesToDraftsWithUploadedPictures() throws Exception {
        PublishActivity pub = write("无处可发", "内容");
        pickFromFolder(pub, 1);
        // Circle 999 is one the stub rejects, so the post fails and the editor keeps the article
        // as a draft.
        chooseCircle(pub, "[999,\"不存在\"]");
        pub.findViewById(R.id.publish_btn).performClick();
        ArticleDao dao = new ArticleDao(app);
        assertTrue(waitFor(() -> !dao.getAllArticles().isEmpty(), 30000));
        assertTrue(PublishApi.ARTICLES.isEmpty());
        assertEquals("文章发布失败，已存入草稿箱(圈子不存在)", ((TextView) ShadowToast.getLatestToast().getView().findViewById(R.id.toast_text)).getText().toString());
        // getPictures returns a map; the test takes the first picture of the first, and only,
        // draft.
        PublishPicAreaEntity pic = dao.getPictures(dao.getAllArticles().get(0).getId()).values().iterator().next();
        assertEquals(1, pic.getUpload_flag()); // kept as uploaded: a later post sends it as it is
        assertTrue(StubServer.OBJECTS.containsKey(pic.getPic_url().substring("http://".length())));
    }
}
