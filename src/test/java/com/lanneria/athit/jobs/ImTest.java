/*
 * Covers the IM features: user profiles, chat from a profile with blacklisting, profile edits and
 * privacy, and avatar upload, all against the stub server. setUp and tearDown clear the IM kit on
 * AppContext's singleton through reflection, so each test starts as if IM had never logged in.
 * tearDown also restores the seed users and empties published articles and blacklists. logIn
 * writes the preferences LoginActivity would and registers a fresh random uuid, so two log-ins in
 * one test act as two devices. Several tests then read server records to confirm that a screen
 * change reached the server.
 */
package com.lanneria.athit.jobs;

import static com.lanneria.athit.AppDriver.follow;
import static com.lanneria.athit.AppDriver.open;
import static com.lanneria.athit.AppDriver.text;
import static com.lanneria.athit.AppDriver.waitFor;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;

import android.app.Activity;
import android.app.Application;
import android.app.Dialog;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.drawable.Drawable;
import android.net.Uri;
import android.widget.ImageView;
import android.view.View;
import android.widget.EditText;
import android.widget.PopupWindow;
import android.widget.TextView;

import com.google.gson.JsonArray;
import com.lanneria.athit.AppDriver;
import com.lanneria.athit.R;
import com.lanneria.athit.model.AppPreferences;
import com.lanneria.athit.model.account.UserSession;
import com.lanneria.athit.shadows.ShadowDeviceBitmapFactory;
import com.lanneria.athit.stubserver.StubServer;
import com.lanneria.athit.stubserver.AppApi;
import com.lanneria.athit.stubserver.ImApi;
import com.lanneria.athit.stubserver.PublishApi;
import com.lanneria.athit.ui.nativeApplication.IM.AppContext;
import com.lanneria.athit.ui.nativeApplication.IM.ChangeUserDataActivity;
import com.lanneria.athit.ui.nativeApplication.IM.PersonalProfileSettingActivity;
import com.lanneria.athit.ui.nativeApplication.IM.UserProfileActivity;
import com.lanneria.athit.util.ApiClient;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import static org.robolectric.Shadows.shadowOf;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;
import org.robolectric.util.ReflectionHelpers;

import java.io.File;
import java.io.FileOutputStream;
import java.lang.reflect.Field;
import java.util.UUID;

/** IM: user profiles, chat and blacklist, profile settings, against the stub server and the IM stand-in. */
@RunWith(RobolectricTestRunner.class)
public class ImTest {
    private Application app;
    private AppPreferences prefs;
    /**
     * Deep copy of the seed users, put back in tearDown because the tests rename users and change
     * their sex and avatar on the server.
     */
    private JsonArray users;

    @Before
    public void setUp() throws Exception {
        AppDriver.serve();
        app = RuntimeEnvironment.getApplication();
        prefs = new AppPreferences(app);
        users = AppApi.data.getAsJsonArray("users").deepCopy();
        // The kit lives on a singleton that outlives a single test, so it is cleared before each
        // test as well as after.
        setKit(null);
    }

    @After
    public void tearDown() throws Exception {
        AppApi.data.add("users", users);
        PublishApi.ARTICLES.clear();
        ImApi.BLACKLISTS.clear();
        setKit(null);
    }

    /** No IM kit yet, as before the first IM log-in of the process. */
    private static void setKit(Object kit) throws Exception {
        // mIMKit is private with no setter used here, so it is written by reflection; passing null
        // undoes any log-in from a previous chat.
        Field f = AppContext.class.getDeclaredField("mIMKit");
        f.setAccessible(true);
        f.set(AppContext.getInstance(), kit);
    }

    /** Stores the log-in as LoginActivity does (user id, unionid, IM password, certified), then gets the session cookie. */
    private void logIn(String userId, String unionid) {
        // Every call makes a new random uuid, so a second logIn in the same test is a separate
        // device to the server.
        String uuid = UUID.randomUUID().toString();
        AppApi.UUIDS.add(uuid);
        prefs.setUuid(uuid);
        prefs.setUserId(userId);
        prefs.putBoolean("is_login", true);
        prefs.putBoolean("is_certificated", true);
        prefs.putString("unionid", unionid);
        prefs.putString("yun_psw", "yp" + unionid);
        // UserSession is given the unionid, not the numeric user id.
        UserSession.setUserId(unionid);
        prefs.setCheckDone(true);
        // The check call links the new uuid to the user on the server before any profile request
        // is made.
        new ApiClient(app).httpGet("http://app.campus.example/v3/api/initial-check-login?uuid=" + uuid
                + "&user_id=" + userId + "&token=" + AppApi.issueToken(userId));
    }

    /** Opens a profile with the extra CommentListActivity puts. */
    private UserProfileActivity profile(String unionid, String until) {
        UserProfileActivity a = open(UserProfileActivity.class, new Intent(app, UserProfileActivity.class).putExtra("unionid", unionid));
        assertTrue(waitFor(() -> text(a).contains(until), 5000));
        return a;
    }

    /**
     * Taps the title button each time, so the returned item belongs to the popup just shown.
     */
    private View menuItem(Activity chat, int id) {
        chat.findViewById(R.id.title_button).performClick();
        PopupWindow menu = shadowOf(app).getLatestPopupWindow();
        return menu.getContentView().findViewById(id);
    }

    @Test
    public void profileChatBlockAndUnblock() throws Exception {
        logIn("1", "u1001");
        // Adds an article by user 2 with status p, which the profile below must count alongside
        // the seed's news.
        PublishApi.ARTICLES.add(AppApi.obj("id", 5999, "user_id", "2", "status", "p", "title", "期中复习资料", "publish_time", "2024-11-01T10:00:00", "subscribe_id", 5));
        UserProfileActivity p = profile("u1002", "李同学");
        assertTrue(text(p).contains("她的文章    2")); // the seed's news and the one published through the app, reviewed
        assertTrue(text(p).contains("她的评论    1"));
        p.findViewById(R.id.user_profile_article).performClick();
        Activity articles = follow(1000);
        assertTrue(waitFor(() -> text(articles).contains("关于国庆节放假安排的通知") && text(articles).contains("期中复习资料"), 5000));
        p.findViewById(R.id.user_profile_comment).performClick();
        Activity comments = follow(1000);
        assertTrue(waitFor(() -> text(comments).contains("写得好"), 5000));

        p.findViewById(R.id.conversation_btn).performClick();
        Activity chat = follow(3000);
        // Opening the chat is what creates the IM kit, so the kit exists only after this tap.
        assertNotNull(AppContext.getInstance().getIMKit());
        assertEquals("u1002", ((TextView) chat.findViewById(R.id.user_name)).getText().toString());

        // The first tap blacklists the user. The label turns to the remove wording, and both the
        // server's map and the IM contact service must record the entry.
        menuItem(chat, R.id.add_blacklist).performClick();
        TextView label = (TextView) shadowOf(app).getLatestPopupWindow().getContentView().findViewById(R.id.add_blacklist);
        assertTrue(waitFor(() -> label.getText().toString().equals("移出黑名单"), 5000));
        assertTrue(ImApi.BLACKLISTS.get("u1001").contains("u1002"));
        assertTrue(AppContext.getInstance().getIMKit().getContactService().isBlackContact("u1002", "YOUR_IM_APP_KEY"));

        // The second tap undoes it, and both stores must drop the entry again.
        menuItem(chat, R.id.add_blacklist).performClick();
        assertTrue(waitFor(() -> label.getText().toString().equals("加入黑名单"), 5000));
        assertFalse(ImApi.BLACKLISTS.get("u1001").contains("u1002"));
        assertFalse(AppContext.getInstance().getIMKit().getContactService().isBlackContact("u1002", "YOUR_IM_APP_KEY"));

        menuItem(chat, R.id.open_profile_center).performClick();
        assertEquals("u1002", AppDriver.nextStarted().getStringExtra("unionid"));

        // after log-out (the personal tab's confirm), the next user's 私信 chats as that user
        AppContext.getInstance().logout();
        logIn("2", "u1002");
        profile("u1001", "张同学").findViewById(R.id.conversation_btn).performClick();
        assertEquals("u1002", follow(3000).getIntent().getStringExtra(com.alibaba.mobileim.YWIMKit.EXTRA_USER_ID));
    }

    @Test
    public void anUnknownUserShowsTheErrorAndEndsTheLoading() throws Exception {
        logIn("1", "u1001");
        // u9999 is not among the seed users, so the server answers with the user-missing error.
        UserProfileActivity p = open(UserProfileActivity.class, new Intent(app, UserProfileActivity.class).putExtra("unionid", "u9999"));
        assertTrue(waitFor(() -> ShadowToast.getLatestToast() != null && text(ShadowToast.getLatestToast().getView()).contains("用户不存在"), 5000));
        // The same two-level loading dialog as the comment list: the wrapper in a field, and the
        // Dialog inside it.
        Dialog loading = ReflectionHelpers.getField(ReflectionHelpers.getField(p, "loadingDialog"), "loadingDialog");
        assertFalse(loading.isShowing());
    }

    @Test
    public void nameAndSexChangesShowInProfile() throws Exception {
        logIn("1", "u1001");
        PersonalProfileSettingActivity s = open(PersonalProfileSettingActivity.class, new Intent(app, PersonalProfileSettingActivity.class)
                .putExtra("avatar_url", "").putExtra("nickname", "张同学").putExtra("user_sex", 1));
        s.findViewById(R.id.my_username_layout).performClick();
        ChangeUserDataActivity c = (ChangeUserDataActivity) follow(1000);
        ((EditText) c.findViewById(R.id.username_edit)).setText("张三丰");
        c.findViewById(R.id.save_btn).performClick();
        // The edit screen finishes once the server accepts the name, and the settings screen then
        // shows the new name without being reopened.
        assertTrue(waitFor(c::isFinishing, 5000));
        assertEquals("张三丰", ((TextView) s.findViewById(R.id.my_username)).getText().toString());

        s.findViewById(R.id.my_sex_layout).performClick();
        ShadowDialog.getLatestDialog().findViewById(R.id.sex_setting_woman).performClick();
        // Choosing woman updates the label once the server accepts the change.
        assertTrue(waitFor(() -> ((TextView) s.findViewById(R.id.my_sex)).getText().toString().equals("女"), 5000));

        UserProfileActivity p = profile("u1001", "张三丰");
        assertEquals("女", ((TextView) p.findViewById(R.id.user_sex)).getText().toString());
        assertTrue(text(p).contains("我的文章    1"));
        // the next log-in answers the same record
        assertTrue(new ApiClient(app).httpGet("http://app.campus.example/v3/api/auth-login-check?type=Weixin&code=wx-code-1").contains("\"screen_name\":\"张三丰\",\"sex\":2"));
    }

    /** What another user sees: articles kept private, and no chat when the user has blacklisted them. */
    @Test
    public void privacyAndBlacklistAsSeenByOthers() throws Exception {
        logIn("1", "u1001");
        PersonalProfileSettingActivity s = open(PersonalProfileSettingActivity.class, new Intent(app, PersonalProfileSettingActivity.class)
                .putExtra("avatar_url", "").putExtra("nickname", "张同学").putExtra("user_sex", 1));
        s.findViewById(R.id.personal_article_show).performClick();
        // The switch's tap saves article_privacy_flag once the server accepts it, so the test
        // waits on that preference.
        assertTrue(waitFor(() -> prefs.getBoolean("article_privacy_flag"), 5000));
        // User 1 blacklists user 2 directly in the stub's map, without going through a chat.
        ImApi.BLACKLISTS.computeIfAbsent("u1001", k -> new java.util.HashSet<>()).add("u1002");

        logIn("2", "u1002");
        UserProfileActivity p = profile("u1001", "张同学");
        // User 2 sees a privacy marker instead of the article count. The chat row is hidden
        // because user 1 has blacklisted them.
        assertTrue(text(p).contains("他的文章    隐私保护"));
        assertTrue(text(p).contains("他的评论    2"));
        assertEquals(View.GONE, p.findViewById(R.id.conversation_layout).getVisibility());
        prefs.putBoolean("article_privacy_flag", false);
    }

    /** A new avatar picked in the gallery goes to OSS, then change-avatar; the profile shows it from the server. */
    @Test
    @Config(shadows = ShadowDeviceBitmapFactory.class)
    public void newAvatarUploadedAndShown() throws Exception {
        logIn("1", "u1001");
        PersonalProfileSettingActivity s = open(PersonalProfileSettingActivity.class, new Intent(app, PersonalProfileSettingActivity.class)
                .putExtra("avatar_url", "").putExtra("nickname", "张同学").putExtra("user_sex", 1));
        s.findViewById(R.id.my_avatar_layout).performClick();
        // The avatar tap starts a pick intent for a result, which the test answers with a file it
        // writes itself.
        Intent pick = shadowOf(s).getNextStartedActivityForResult().intent;
        assertEquals(Intent.ACTION_PICK, pick.getAction());
        File photo = new File(app.getCacheDir(), "avatar.png");
        try (FileOutputStream out = new FileOutputStream(photo)) {
            // A 40 by 40 bitmap compressed to PNG gives the picker result a real image to decode.
            Bitmap.createBitmap(40, 40, Bitmap.Config.ARGB_8888).compress(Bitmap.CompressFormat.PNG, 100, out);
        }
        shadowOf(s).receiveResult(pick, Activity.RESULT_OK, new Intent().setData(Uri.fromFile(photo)));
        // login_avatar_url becomes non-empty after the upload. The same URL must be on user 1's
        // server record and end with a key from the stub's object store.
        assertTrue(waitFor(() -> !prefs.getStringOrDefault("login_avatar_url", "").isEmpty(), 10000));
        String url = prefs.getString("login_avatar_url");
        assertEquals(url, AppApi.find("users", "id", "1").get("avatar").getAsString());
        assertTrue(StubServer.OBJECTS.keySet().stream().anyMatch(k -> url.endsWith(k)));

        UserProfileActivity p = profile("u1001", "张同学");
        ImageView avatar = (ImageView) p.findViewById(R.id.user_avatar);
        // A drawable not created from the default unlogin_avatar resource shows that the profile
        // loaded the uploaded image.
        assertTrue(waitFor(() -> avatar.getDrawable() != null && shadowOf(avatar.getDrawable()).getCreatedFromResId() != R.drawable.unlogin_avatar, 5000));
        // Clears the saved avatar URL so it does not remain for later tests.
        prefs.putString("login_avatar_url", "");
    }

    @Test
    public void aPickedFileThatIsNoPictureEndsTheUpload() throws Exception {
        logIn("1", "u1001");
        PersonalProfileSettingActivity s = open(PersonalProfileSettingActivity.class, new Intent(app, PersonalProfileSettingActivity.class)
                .putExtra("avatar_url", "").putExtra("nickname", "张同学").putExtra("user_sex", 1));
        s.findViewById(R.id.my_avatar_layout).performClick();
        Intent pick = shadowOf(s).getNextStartedActivityForResult().intent;
        File notes = new File(app.getCacheDir(), "notes.png");
        try (FileOutputStream out = new FileOutputStream(notes)) {
            // The file has a .png name but text content, so it cannot decode as an image.
            out.write("no picture".getBytes("UTF-8"));
        }
        shadowOf(s).receiveResult(pick, Activity.RESULT_OK, new Intent().setData(Uri.fromFile(notes)));
        Dialog uploading = ReflectionHelpers.getField(ReflectionHelpers.getField(s, "dialog"), "loadingDialog");
        // The upload dialog is showing right after the result arrives. It must then close with no
        // avatar URL saved.
        assertTrue(uploading.isShowing());
        assertTrue("the upload dialog closes", waitFor(() -> !uploading.isShowing(), 5000));
        assertEquals("", prefs.getStringOrDefault("login_avatar_url", ""));
    }
}
