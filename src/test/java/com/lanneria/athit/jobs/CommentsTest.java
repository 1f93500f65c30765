/*
 * Drives CommentListActivity under Robolectric against the stub server that AppDriver.serve
 * starts. It covers the offline dialog, posting, replying, liking and reporting, the refusals
 * before and after log-in, and the hot section with paging. setUp deep-copies the server's
 * comments array and gives the preferences a fixed uuid. tearDown puts that copy back and drops
 * the uuid's user mapping, so every test starts from the same seed whatever it posted. Tests that
 * need a signed-in user call logIn before open, because open already waits for the first
 * get-comments answer.
 */
package com.lanneria.athit.jobs;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.app.Activity;
import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.net.ConnectivityManager;
import android.os.Bundle;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.TextView;

import com.google.gson.JsonArray;
import com.google.gson.JsonObject;
import com.lanneria.athit.AppDriver;
import com.lanneria.athit.R;
import com.lanneria.athit.model.AppPreferences;
import com.lanneria.athit.stubserver.AppApi;
import com.lanneria.athit.stubserver.LoginApi;
import com.lanneria.athit.ui.activity.CommentListActivity;
import com.lanneria.athit.ui.activity.LoginActivity;
import com.lanneria.athit.util.ApiClient;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowToast;
import org.robolectric.util.ReflectionHelpers;

/** Comments: CommentListActivity as the article screen opens it, against the stub server. */
@RunWith(RobolectricTestRunner.class)
public class CommentsTest {
    /**
     * Copy of the seed comments taken before each test. tearDown restores it, so comments added,
     * liked or reported during a test never reach the next one.
     */
    private JsonArray saved;
    private AppPreferences prefs;

    @Before
    public void setUp() {
        AppDriver.serve();
        // The copy must be deep: the tests change the live comment objects (likers, reporters),
        // and a shallow copy would share those objects and restore them already changed.
        saved = AppApi.data.getAsJsonArray("comments").deepCopy();
        prefs = new AppPreferences(RuntimeEnvironment.getApplication());
        // tearDown removes this same fixed uuid from LoginApi.UUID_USER, so a log-in registered
        // under it does not carry over to another test.
        prefs.setUuid("comments-test-uuid");
    }

    @After
    public void tearDown() {
        AppDriver.quiet();
        // Gson's JsonObject.add replaces an existing member of the same name, which swaps the
        // changed array for the saved copy.
        AppApi.data.add("comments", saved);
        LoginApi.UUID_USER.remove("comments-test-uuid");
    }

    /** Stores the log-in as LoginActivity does, then checks it with the server as its InitialCheckThread does. */
    private void logIn(String userId) {
        // The server must know the uuid before the check call. The token comes from the stub's own
        // issuer, so it matches what the server expects for this user.
        AppApi.UUIDS.add(prefs.getUuid());
        prefs.setUserId(userId);
        prefs.putString("token", AppApi.issueToken(userId));
        prefs.putBoolean("is_login", true);
        // The initial check is what links uuid and user on the server. refusals() sets is_login
        // without this call, so its send reaches a server that never saw the log-in.
        new ApiClient(RuntimeEnvironment.getApplication()).httpGet("http://app.campus.example/v3/api/initial-check-login?uuid="
                + prefs.getUuid() + "&user_id=" + userId + "&token=" + prefs.getString("token"));
    }

    /** Opens the comment list with the extras NewsWebViewActivity's comment button puts. */
    private CommentListActivity open(String articleId) {
        // The regex accepts either the empty-list message or the count header. (?s) lets .* cross
        // the line breaks in the screen text, so the wait ends once either answer shape appears.
        CommentListActivity a = AppDriver.open(CommentListActivity.class, intent(articleId));
        // the list's header, shown once the get-comments answer has arrived (the title bar says 评论 from the start)
        assertTrue(AppDriver.waitFor(() -> AppDriver.text(a).matches("(?s).*(暂无评论|最新评论\\(\\d+\\)).*"), 5000));
        return a;
    }

    /**
     * Only article_id changes between tests; title, source and date are the same fixed values for
     * every call.
     */
    private static Intent intent(String articleId) {
        Bundle bundle = new Bundle();
        bundle.putString("article_id", articleId);
        bundle.putString("article_title", "标题");
        bundle.putString("article_source", "新闻中心");
        bundle.putString("article_date", "2024-09-01");
        return new Intent(RuntimeEnvironment.getApplication(), CommentListActivity.class).putExtras(bundle);
    }

    /**
     * Types the text, taps send, then waits up to five seconds for until to appear anywhere on
     * screen. Callers pass the new count header, so the wait also confirms that the list reloaded
     * with the new comment.
     */
    private void send(Activity a, String text, String until) {
        ((EditText) a.findViewById(R.id.comment_edit)).setText(text);
        a.findViewById(R.id.comment_edit_send).performClick();
        assertTrue(AppDriver.waitFor(() -> AppDriver.text(a).contains(until), 5000));
    }

    /** The listed comment whose own text is content. */
    private ViewGroup floor(Activity a, String content) {
        // Walks from the scrollview to its single child and then to that child's first child, the
        // container with one row per comment. The path follows the layout's nesting, so any change
        // to that nesting breaks this helper.
        ViewGroup list = (ViewGroup) ((ViewGroup) ((ViewGroup) a.findViewById(R.id.comment_scrollview)).getChildAt(0)).getChildAt(0);
        for (int i = 0; i < list.getChildCount(); i++) {
            // Children without a comment_content view give null and are skipped. The match is on
            // the exact full text.
            TextView t = list.getChildAt(i).findViewById(R.id.comment_content);
            if (t != null && t.getText().toString().equals(content)) return (ViewGroup) list.getChildAt(i);
        }
        // Failing with the whole screen text shows at once what the list held instead.
        throw new AssertionError("no comment " + content + " in\n" + AppDriver.text(a));
    }

    /**
     * Reads the live server array, not the saved copy, so the returned object reflects later likes
     * and reports. Returns null when no comment has that exact content.
     */
    private static JsonObject comment(String content) {
        for (com.google.gson.JsonElement e : AppApi.data.getAsJsonArray("comments")) {
            if (e.getAsJsonObject().get("content").getAsString().equals(content)) return e.getAsJsonObject();
        }
        return null;
    }

    private static android.widget.PopupWindow popup() {
        // Robolectric records the most recently shown PopupWindow on the application's shadow; a
        // row tap's action menu is read from there.
        return org.robolectric.Shadows.shadowOf(RuntimeEnvironment.getApplication()).getLatestPopupWindow();
    }

    private static String toast() {
        // Returns an empty string when no toast was shown, so a comparison fails with a readable
        // value instead of a NullPointerException. The text is read from the toast_text view of
        // the app's custom toast layout.
        if (ShadowToast.getLatestToast() == null) return "";
        return ((TextView) ShadowToast.getLatestToast().getView().findViewById(R.id.toast_text)).getText().toString();
    }

    @Test
    public void offlineTheListAsksForTheNetworkSettingsInsteadOfLoading() {
        ConnectivityManager cm = (ConnectivityManager) RuntimeEnvironment.getApplication().getSystemService(Context.CONNECTIVITY_SERVICE);
        // A null active network makes the app see the device as offline.
        org.robolectric.Shadows.shadowOf(cm).setActiveNetworkInfo(null);
        CommentListActivity a = AppDriver.open(CommentListActivity.class, intent("101"));
        assertTrue(ShadowAlertDialog.getLatestAlertDialog().isShowing());
        // The activity's loadingDialog field holds a wrapper whose own loadingDialog field is the
        // actual Dialog, so both levels are read by reflection.
        Dialog loading = ReflectionHelpers.getField(ReflectionHelpers.getField(a, "loadingDialog"), "loadingDialog");
        assertFalse("the loading dialog does not stay over the screen", loading.isShowing());
    }

    @Test
    public void postReplyAndLike() {
        logIn("1");
        CommentListActivity a = open("103");
        // Article 103 is expected to have no seed comments, so the header starts with the
        // empty-list message.
        assertTrue(AppDriver.text(a).contains("暂无评论"));

        send(a, "第一条评论", "最新评论(1)");
        // A row tap opens the popup menu. Its reply action puts the next send into reply mode, and
        // settle gives that time to take effect before the text is typed.
        floor(a, "第一条评论").performClick();
        popup().getContentView().findViewById(R.id.comment_reply).performClick();
        AppDriver.settle(100);
        send(a, "回复一楼", "最新评论(2)");

        JsonObject first = comment("第一条评论");
        // The reply's re_comment_id on the server must equal the first comment's id, which shows
        // that reply mode attached it to the right parent.
        assertEquals(first.get("id"), comment("回复一楼").get("re_comment_id"));
        View floors = floor(a, "回复一楼").findViewById(R.id.comment_floorview);
        // The reply's floor view quotes its parent as author name, floor number 1 and text, one
        // per line. The first comment has no parent, so its floor view is empty.
        assertEquals("张同学\n1\n第一条评论", AppDriver.text(floors));
        assertEquals("", AppDriver.text(floor(a, "第一条评论").findViewById(R.id.comment_floorview)));
        // A comment created moments ago shows the relative just-now label instead of a clock time.
        assertEquals("刚刚", ((TextView) floor(a, "第一条评论").findViewById(R.id.comment_date)).getText().toString());

        View like = floor(a, "第一条评论").findViewById(R.id.comment_like_click_layout);
        like.performClick();
        // first is the live server object, so its likers array grows by one once the server
        // records the like.
        assertTrue(AppDriver.waitFor(() -> first.getAsJsonArray("likers").size() == 1, 5000));
        // The second tap must be refused with the already-liked toast, leaving one liker on the
        // server and 1 shown on the row.
        like.performClick();
        AppDriver.settle(300);
        assertEquals("你已经赞过了", toast());
        assertEquals(1, first.getAsJsonArray("likers").size());
        assertEquals("1", ((TextView) floor(a, "第一条评论").findViewById(R.id.comment_like_num)).getText().toString());

        floor(a, "回复一楼").performClick();
        popup().getContentView().findViewById(R.id.comment_report).performClick();
        // A report only adds a reporters member to the server record, so that member's presence is
        // the signal the report arrived.
        assertTrue(AppDriver.waitFor(() -> comment("回复一楼").has("reporters"), 5000));
        a.finish();
    }

    @Test
    public void refusals() {
        // saved is the seed copy, so its size is the comment count before anything is sent in this
        // test.
        int before = saved.size();
        prefs.putBoolean("is_login", false);
        CommentListActivity a = open("103");
        a.findViewById(R.id.comment_edit).performClick();
        // With is_login false, tapping the edit box starts LoginActivity instead of letting the
        // user type.
        assertEquals(LoginActivity.class.getName(), AppDriver.nextStarted().getComponent().getClassName());

        ((EditText) a.findViewById(R.id.comment_edit)).setText("  ");
        a.findViewById(R.id.comment_edit_send).performClick();
        // Text of spaces only counts as empty and is refused with the empty-comment toast.
        assertEquals("评论不能为空", toast());

        // logged in on the phone, but the server never saw the log-in: it refuses, and the screen shows why
        prefs.putBoolean("is_login", true);
        ((EditText) a.findViewById(R.id.comment_edit)).setText("你好");
        a.findViewById(R.id.comment_edit_send).performClick();
        // The send button is hidden while the request runs. Once it is visible again the request
        // has ended, and only then are the refusal toast and the unchanged server count checked.
        assertTrue(AppDriver.waitFor(() -> a.findViewById(R.id.comment_edit_send).getVisibility() == View.VISIBLE, 5000));
        assertEquals("请先登录", toast());
        assertEquals(before, AppApi.data.getAsJsonArray("comments").size());
        a.finish();
    }

    @Test
    public void hotAndPages() {
        JsonArray comments = AppApi.data.getAsJsonArray("comments");
        // Adds twelve comments, ids 101 to 112, to article 104. The day is i % 9 + 1, so comment 3
        // gets day 4, comment 8 gets day 9, and comment 9 wraps to day 1.
        for (int i = 1; i <= 12; i++) {
            comments.add(AppApi.obj("id", 100 + i, "article_id", 104, "user_id", "2", "content", "评论" + i,
                    "create_time", "2024-09-0" + (i % 9 + 1) + "T10:00:00", "re_comment_id", null,
                    "likers", new JsonArray()));
        }
        // Three likers make comment 5 the only liked comment, so it should appear under the hot
        // heading ahead of the latest list.
        for (String u : new String[]{"user:1", "user:2", "uuid:x"}) comment("评论5").getAsJsonArray("likers").add(u);
        CommentListActivity a = open("104");
        String text = AppDriver.text(a);
        // Checks the order on screen: the hot heading, then comment 5, then the count header for
        // all twelve.
        assertTrue(text, text.indexOf("热门评论") < text.indexOf("评论5") && text.indexOf("评论5") < text.indexOf("最新评论(12)"));
        assertFalse(text.contains("评论2\n"));
        // Comment 3 (day 4 from the loop above, at 10:00) must show as month-day and time, not as
        // a relative label.
        assertEquals("09-04 10:00", ((TextView) floor(a, "评论3").findViewById(R.id.comment_date)).getText().toString());

        // The second child of the scrollview's child is the load-more control, next to the list
        // container that floor walks.
        View more = ((ViewGroup) ((ViewGroup) a.findViewById(R.id.comment_scrollview)).getChildAt(0)).getChildAt(1);
        more.performClick();
        // The trailing newline makes the match end with the comment text, so the first comment is
        // not matched inside comments 10 to 12.
        assertTrue(AppDriver.waitFor(() -> AppDriver.text(a).contains("评论1\n"), 5000));
        // settle lets the second page finish before the next tap. That tap finds nothing left and
        // must show the no-more toast.
        AppDriver.settle(1200);
        more.performClick();
        assertTrue(AppDriver.waitFor(() -> "没有更多的评论了".equals(toast()), 5000));
        a.finish();
    }
}
