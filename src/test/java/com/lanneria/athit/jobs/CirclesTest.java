/*
 * Tests the circle web pages: the post list, a post with like, comment and share, choosing a
 * circle, and a page created by a plugin. Before each test the stub server is started, the app
 * gets a fresh uuid, and it is marked as logged in. After each test the recorded share requests
 * are cleared and any replaced session cookie is restored. Page actions go through the Cordova
 * bridge, using AppsTest's bridge and webView helpers. Started screens are read from the next
 * Intent, and native buttons are checked against the post that CirclesApi stores.
 */
package com.lanneria.athit.jobs;

import static com.lanneria.athit.jobs.AppsTest.bridge;
import static com.lanneria.athit.jobs.AppsTest.webView;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotSame;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.ContextWrapper;
import android.content.Intent;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.view.View;
import android.webkit.CookieManager;
import android.widget.EditText;
import android.widget.TextView;

import com.lanneria.athit.AppDriver;
import com.lanneria.athit.R;
import com.lanneria.athit.app.ActivityStack;
import com.lanneria.athit.model.AppPreferences;
import com.lanneria.athit.model.account.UserSession;
import com.lanneria.athit.stubserver.CirclesApi;
import com.lanneria.athit.ui.activity.CircleListActivity;
import com.lanneria.athit.ui.activity.CirclePostActivity;
import com.lanneria.athit.ui.activity.CircleSubscribeWebViewActivity;
import com.lanneria.athit.ui.activity.LoginActivity;
import com.lanneria.athit.ui.activity.WebAppActivity;
import com.lanneria.athit.ui.activity.base.BaseCircleWebViewActivity;
import com.tencent.mm.sdk.modelmsg.SendMessageToWX;
import com.tencent.mm.sdk.modelmsg.WXWebpageObject;
import com.tencent.mm.sdk.openapi.WXAPIFactory;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.json.JSONObject;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowAlertDialog;

import java.util.UUID;

/** The circle pages (list, post with like, comment and share, choose a circle). */
@RunWith(RobolectricTestRunner.class)
public class CirclesTest {
    /**
     * Base URL for the circle pages; each test appends a page name.
     */
    private static final String PAGES = "http://circles.example/statics/circle/";
    private final String uuid = UUID.randomUUID().toString();
    private AppPreferences prefs;
    private String session;

    @Before
    public void setUp() {
        AppDriver.serve();
        prefs = new AppPreferences(RuntimeEnvironment.getApplication());
        prefs.setUuid(uuid);
        // The logged-in flag. The comment-box test sets it to false to reach the login path.
        prefs.putBoolean("is_login", true);
    }

    @After
    public void tearDown() {
        // SENT_REQUESTS is read statically and keeps entries between tests. Clearing it means the
        // first test's last-element lookup only sees its own share.
        WXAPIFactory.SENT_REQUESTS.clear();
        if (session != null) UserSession.getInstance().setSessionCookie(session);
    }

    @Test
    public void postFromTheListIsLikedCommentedAndShared() {
        // as CircleNativeFragment opens a circle
        CircleListActivity list = AppDriver.open(CircleListActivity.class, new Intent()
                .putExtra("load_url", PAGES + "article_list.html").putExtra("show_titlebar", true)
                .putExtra("titlebar_color", "").putExtra("title", "帖子列表")
                .putExtra("json", "{\"circle_id\":1, \"circle_name\":\"校园生活\", \"can_post_article\":1}").putExtra("canRefresh", true));
        assertEquals(PAGES + "article_list.html", shadowOf(webView(list)).getLastLoadedUrl());
        assertEquals("帖子列表", ((TextView) list.findViewById(R.id.webview_title)).getText().toString());

        String url = PAGES + "post_detail.html?id=9001";
        // Arguments are the URL, a title-bar flag, the title, the colour, a JSON string and a
        // refresh flag. The URL arrives as "load_url" and the JSON string arrives unchanged as
        // "json".
        bridge(list).exec("CirclePlugin", "callToPostDetail", "CirclePlugin1",
                "[\"" + url + "\", true, \"帖子详情\", \"#336699\", \"{\\\"articleId\\\":9001,\\\"commentCount\\\":0}\", true]");
        Intent next = AppDriver.nextStarted();
        assertEquals(CirclePostActivity.class.getName(), next.getComponent().getClassName());
        assertEquals(url, next.getStringExtra("load_url"));
        assertEquals("{\"articleId\":9001,\"commentCount\":0}", next.getStringExtra("json"));
        CirclePostActivity post = AppDriver.open(CirclePostActivity.class, next);
        assertEquals(url, shadowOf(webView(post)).getLastLoadedUrl());

        // The first tap turns the like text like_red and adds this uuid to the server's favors.
        // The second tap reverses both. Each check waits because the server answers
        // asynchronously.
        TextView favor = (TextView) post.findViewById(R.id.webView_favor);
        int red = post.getResources().getColor(R.color.like_red);
        favor.performClick();
        assertTrue(AppDriver.waitFor(() -> favor.getCurrentTextColor() == red, 10000));
        assertTrue(CirclesApi.post("9001").getAsJsonArray("favors").toString().contains(uuid));
        favor.performClick();
        assertTrue(AppDriver.waitFor(() -> favor.getCurrentTextColor() != red, 10000));
        assertTrue(!CirclesApi.post("9001").getAsJsonArray("favors").toString().contains(uuid));

        // the page's comment button
        bridge(post).exec("CirclePlugin", "callCommentBox", "CirclePlugin2", "[9001, 0]");
        // callCommentBox shows the input layout. Sending raises comment_list_num from 0 to 1, and
        // the stored post gains the comment.
        assertEquals(View.VISIBLE, post.findViewById(R.id.comment_edit_show_layout).getVisibility());
        ((EditText) post.findViewById(R.id.comment_edit_show)).setText("考试周到晚上十点");
        post.findViewById(R.id.comment_edit_send).performClick();
        TextView count = (TextView) post.findViewById(R.id.comment_list_num);
        assertTrue(AppDriver.waitFor(() -> count.getText().toString().equals("1"), 10000));
        assertTrue(CirclesApi.post("9001").getAsJsonArray("comments").toString().contains("考试周到晚上十点"));

        post.findViewById(R.id.webView_share).performClick();
        // Tapping the share button opens a dialog, and its wx_share entry sends a share request.
        // The expected title comes from the stub's post 9001, not from the Intent. The URL already
        // has "?id=9001", so "st" is appended with "&".
        ShadowAlertDialog.getLatestAlertDialog().getWindow().findViewById(R.id.wx_share).performClick();
        SendMessageToWX.Req req = (SendMessageToWX.Req) WXAPIFactory.SENT_REQUESTS.get(WXAPIFactory.SENT_REQUESTS.size() - 1);
        assertEquals("图书馆几点闭馆？", req.message.title);
        assertEquals(SendMessageToWX.Req.WXSceneSession, req.scene);
        assertTrue(((WXWebpageObject) req.message.mediaObject).webpageUrl.startsWith(url + "&st="));
    }

    @Test
    public void commentBoxStaysShutOnAClosedPostAndAsksALoggedOutUserToLogIn() {
        CirclePostActivity post = AppDriver.open(CirclePostActivity.class, new Intent()
                .putExtra("load_url", PAGES + "post_detail.html?id=9002").putExtra("title", "帖子详情")
                .putExtra("titlebar_color", "").putExtra("json", "{\"articleId\":9002,\"commentCount\":0}"));
        EditText box = (EditText) post.findViewById(R.id.comment_edit);
        // Post 9002 does not allow comments. Once it loads, the hint says so and callCommentBox
        // leaves the input layout GONE.
        assertTrue(AppDriver.waitFor(() -> "该文章禁止评论".equals(String.valueOf(box.getHint())), 10000));
        bridge(post).exec("CirclePlugin", "callCommentBox", "CirclePlugin1", "[9002, 0]");
        assertEquals(View.GONE, post.findViewById(R.id.comment_edit_show_layout).getVisibility());

        prefs.putBoolean("is_login", false);
        // Even on this closed post, a logged-out user's callCommentBox starts LoginActivity.
        bridge(post).exec("CirclePlugin", "callCommentBox", "CirclePlugin2", "[9002, 0]");
        assertEquals(LoginActivity.class.getName(), AppDriver.nextStarted().getComponent().getClassName());
    }

    @Test
    public void chosenCircleGoesBackToThePublisher() {
        // as PublishActivity asks for a circle
        CircleSubscribeWebViewActivity choose = AppDriver.open(CircleSubscribeWebViewActivity.class, new Intent()
                .putExtra("load_url", "http://app.publisher.example/statics/circle/choose_circle.html")
                .putExtra("show_titlebar", true).putExtra("titlebar_color", "").putExtra("title", "请选择一个圈子")
                .putExtra("canRefresh", false));
        // chooseCircle(1, "校园生活") sets RESULT_OK, puts circleId and circleName into the result
        // Intent, and finishes the chooser.
        bridge(choose).exec("CirclePlugin", "chooseCircle", "CirclePlugin1", "[1, \"校园生活\"]");
        assertEquals(Activity.RESULT_OK, shadowOf(choose).getResultCode());
        assertEquals(1, shadowOf(choose).getResultIntent().getIntExtra("circleId", 0));
        assertEquals("校园生活", shadowOf(choose).getResultIntent().getStringExtra("circleName"));
        assertTrue(choose.isFinishing());
    }

    @Test
    public void createdPageTakesItsExtrasAnswersJsonRefreshesAndCloses() {
        // Saves the global cookie for tearDown and sets a known session, so the new page's cookie
        // can be checked.
        session = UserSession.getSessionCookie();
        UserSession.getInstance().setSessionCookie("sessionid=circle7");
        WebAppActivity app = AppDriver.open(WebAppActivity.class, new Intent()
                .putExtra("link", "http://web.campus.example/webapp/yellowpage").putExtra("name", "校园黄页"));
        String url = "http://web.campus.example/statics/circle/score.html";
        // Uses the same argument order as callToPostDetail, with refresh set to false, but starts
        // a BaseCircleWebViewActivity.
        bridge(app).exec("CommonPlugin", "createWebView", "c1", "[\"" + url + "\", true, \"积分\", \"#336699\", \"{\\\"score\\\":5}\", false]");
        Intent next = AppDriver.nextStarted();
        assertEquals(BaseCircleWebViewActivity.class.getName(), next.getComponent().getClassName());
        // All cookies are cleared before the page opens. So the "sessionid=circle7" found later
        // must have been set for its URL by the page itself, not left over from the first page.
        CookieManager.getInstance().removeAllCookies(null);
        BaseCircleWebViewActivity page = AppDriver.open(BaseCircleWebViewActivity.class, next);
        assertEquals("积分", ((TextView) page.findViewById(R.id.webview_title)).getText().toString());
        assertEquals(Color.parseColor("#336699"), ((ColorDrawable) page.findViewById(R.id.webview_titlebar).getBackground()).getColor());
        assertFalse(page.findViewById(R.id.refresh_layout).isEnabled());
        assertEquals("sessionid=circle7", CookieManager.getInstance().getCookie(url));
        bridge(page).exec("WebViewJsonPlugin", "getJson", "j1", "[]");
        // getJson answers the "json" extra as one JSON string, so the expected value is the extra
        // quoted.
        assertEquals(JSONObject.quote("{\"score\":5}"), bridge(page).getLastResult("j1").getMessage());
        // Loads about:blank first, so the last loaded URL is the page URL again only if
        // refreshWebView really reloaded it.
        webView(page).loadUrl("about:blank");
        bridge(page).exec("CommonPlugin", "refreshWebView", "r1", "[]");
        assertEquals(url, shadowOf(webView(page)).getLastLoadedUrl());

        // destroyWebView does not finish the page at once. It is not finishing right after the
        // call, but it is after 100 ms have been settled, and then it is no longer at the top of
        // ActivityStack.
        bridge(page).exec("CommonPlugin", "destroyWebView", "x1", "[\"已保存\", \"success\"]");
        assertFalse(page.isFinishing());
        AppDriver.settle(100);
        assertTrue(page.isFinishing());
        assertNotSame(page, ActivityStack.getInstance().getTopActivity());
        // the first page's alerts open on it again, not on the closed page
        bridge(app).exec("CommonPlugin", "showAlert", "a1", "[\"继续？\"]");
        // The alert's context wraps app itself, not the closed page.
        assertSame(app, ((ContextWrapper) ShadowAlertDialog.getLatestAlertDialog().getContext()).getBaseContext());

        // as CircleNativeFragment opens a page: default colour, pull-to-refresh; back leaves the stack
        BaseCircleWebViewActivity open = AppDriver.open(BaseCircleWebViewActivity.class, new Intent()
                .putExtra("load_url", PAGES + "open.html").putExtra("show_titlebar", true).putExtra("titlebar_color", "")
                .putExtra("title", "开通圈子").putExtra("canRefresh", true));
        // An empty "titlebar_color" gives the default #23264b, and "canRefresh" true enables
        // pull-to-refresh. The back button finishes the page and takes it off the stack.
        assertEquals(Color.parseColor("#23264b"), ((ColorDrawable) open.findViewById(R.id.webview_titlebar).getBackground()).getColor());
        assertTrue(open.findViewById(R.id.refresh_layout).isEnabled());
        open.findViewById(R.id.webview_back).performClick();
        assertTrue(open.isFinishing());
        assertNotSame(open, ActivityStack.getInstance().getTopActivity());
    }
}
