/*
 * Checks the new-message screen end to end. Another user comments on and likes article 101 through
 * the app's own requests, NewMessageActivity lists both, and a reply sent from the screen lands in
 * the stub server's comments array. setUp snapshots that array and the messages array so tearDown
 * can restore the seed. It also logs in two uuids so the server has seen both users, and the
 * second log-in is the one left in preferences. Unread count and likes live in shared static
 * state, so tearDown resets them too.
 */
package com.lanneria.athit.jobs;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.content.Intent;
import android.view.View;
import android.widget.EditText;
import android.widget.TextView;

import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.lanneria.athit.AppDriver;
import com.lanneria.athit.R;
import com.lanneria.athit.evtdroid.eventmanager.ListenerInterface;
import com.lanneria.athit.evtdroid.eventmanager.SingletonEventManager;
import com.lanneria.athit.model.AppPreferences;
import com.lanneria.athit.model.account.UserSession;
import com.lanneria.athit.stubserver.AppApi;
import com.lanneria.athit.stubserver.LoginApi;
import com.lanneria.athit.stubserver.ReadApi;
import com.lanneria.athit.ui.activity.NewMessageActivity;
import com.lanneria.athit.ui.activity.NewsWebViewActivity;
import com.lanneria.athit.util.ApiClient;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.util.List;

@RunWith(RobolectricTestRunner.class)
public class MessagesTest {
    private static final String ME = "messages-test-me", OTHER = "messages-test-other";
    private AppPreferences prefs;
    private JsonArray savedComments, savedMessages;
    private ApiClient client;

    @Before
    public void setUp() {
        AppDriver.serve();
        // Deep copies are needed because the test appends to the live arrays, and tearDown swaps
        // these copies back in.
        savedComments = AppApi.data.getAsJsonArray("comments").deepCopy();
        savedMessages = AppApi.data.getAsJsonArray("messages").deepCopy();
        client = new ApiClient(RuntimeEnvironment.getApplication());
        prefs = new AppPreferences(RuntimeEnvironment.getApplication());
        // Both log-ins write the same preferences, so logging ME in last leaves user 1 as the
        // app's user after both uuids went through the server check.
        logIn(OTHER, "2");
        logIn(ME, "1");
        prefs.putBoolean("is_login", true);
    }

    @After
    public void tearDown() {
        AppApi.data.add("comments", savedComments);
        AppApi.data.add("messages", savedMessages);
        ReadApi.LIKES.clear();
        for (String u : new String[]{ME, OTHER}) {
            LoginApi.UUID_USER.remove(u);
        }
        UserSession.getInstance().setUnreadCount(0);
    }

    /** Stores the log-in as LoginActivity does and checks it with the server as its InitialCheckThread does. */
    private void logIn(String uuid, String userId) {
        AppApi.UUIDS.add(uuid);
        prefs.setUuid(uuid);
        prefs.setUserId(userId);
        prefs.putString("token", AppApi.issueToken(userId));
        // The stub issues a token for this user id, and it is sent with the uuid the way a stored
        // log-in is checked at start.
        client.httpGet("http://app.campus.example/v3/api/initial-check-login?uuid=" + uuid + "&user_id=" + userId
                + "&token=" + prefs.getString("token"));
    }

    @Test
    public void commentAndLikeListedAndReplied() throws Exception {
        // user 2 comments on and likes user 1's article 101, with the requests the app makes
        client.httpGet("http://app.campus.example/v3/api/circle-article-comment?article_id=101&uuid=" + OTHER
                + "&re_comment_id=&content=" + "%E5%86%99%E5%BE%97%E7%9C%9F%E5%A5%BD");
        // This like, together with the comment request before it, gives the two messages the
        // screen must list. The comment carries an empty re_comment_id, so it is on the article
        // and is not a reply.
        client.httpGet("http://app.campus.example/v1/openconnected/article-interact?uuid=" + OTHER
                + "&article_id=101&user_id=2&type=like&actions=1");
        UserSession.getInstance().setUnreadCount(2);
        // The -1 start tells an event that never fired apart from one that fired after the count
        // was cleared to 0.
        int[] badge = {-1};
        ListenerInterface badgeListener = e -> badge[0] = UserSession.getInstance().getUnreadCount();
        SingletonEventManager.getInstance().attach("has_new_message", badgeListener);

        NewMessageActivity screen = AppDriver.open(NewMessageActivity.class, new Intent());
        assertTrue(AppDriver.waitFor(() -> AppDriver.text(screen).contains("写得真好")
                && AppDriver.text(screen).contains("赞了你的文章"), 5000));
        assertTrue(AppDriver.text(screen).contains("李同学"));
        // The event manager is a singleton, so the listener is detached before asserting to keep
        // it from outliving the test.
        SingletonEventManager.getInstance().detach(badgeListener);
        assertEquals(0, badge[0]); // the badge re-read the cleared count

        // the newest comment message: reply to it, then open its article
        TextView content = AppDriver.findAll(screen.getWindow().getDecorView(), TextView.class).stream()
                .filter(t -> t.getId() == R.id.comment_content && t.getText().toString().equals("写得真好")).findFirst().get();
        // findFirst().get() throws if no comment_content reads exactly that text. The loop climbs
        // until an ancestor holds message_reply and depends on such a row existing.
        View row = (View) content.getParent();
        while (row.findViewById(R.id.message_reply) == null) row = (View) row.getParent();
        // Reply is tapped before text is set and sent, so the send goes out as a reply to this
        // row's comment.
        row.findViewById(R.id.message_reply).performClick();
        ((EditText) screen.findViewById(R.id.comment_edit)).setText("谢谢");
        screen.findViewById(R.id.comment_edit_send).performClick();
        assertTrue(AppDriver.waitFor(() -> reply("谢谢") != null, 3000));
        // Matched by exact text. The reply must come from user 1 on article 101, and its
        // re_comment_id must name the answered comment.
        JsonObject reply = reply("谢谢");
        assertEquals("1", reply.get("user_id").getAsString());
        assertEquals(101, reply.get("article_id").getAsInt());
        JsonObject replied = AppApi.find("comments", "id", reply.get("re_comment_id").getAsString());
        assertEquals("写得真好", replied.get("content").getAsString());

        // The result is dropped, so the call after the click reads the intent that click starts.
        AppDriver.nextStarted();
        row.findViewById(R.id.to_user_layout).performClick();
        Intent article = AppDriver.nextStarted();
        assertEquals(NewsWebViewActivity.class.getName(), article.getComponent().getClassName());
        assertEquals("101", article.getStringExtra("article_id"));
        assertEquals("2024-09-01", article.getStringExtra("article_date"));
        // the seed's comment messages name the comments they show: a reply's target and 查看原文's article
        for (JsonElement e : savedMessages) {
            // Every seed message needs a record_id. Only messages with content are compared, as
            // content followed by article_id (for example x and 101 give x101), so a mismatch in
            // either field fails.
            JsonObject m = e.getAsJsonObject(), c = AppApi.find("comments", "id", m.get("record_id").getAsString());
            if (m.has("content")) assertEquals(m.get("content").getAsString() + m.get("article_id"), c.get("content").getAsString() + c.get("article_id"));
        }
    }

    /**
     * Returns the first comment whose content equals text, or null so waitFor can poll. Every
     * comment needs a content field.
     */
    private static JsonObject reply(String text) {
        List<JsonObject> found = new java.util.ArrayList<>();
        AppApi.data.getAsJsonArray("comments").forEach(e -> {
            if (e.getAsJsonObject().get("content").getAsString().equals(text)) found.add(e.getAsJsonObject());
        });
        return found.isEmpty() ? null : found.get(0);
    }
}
