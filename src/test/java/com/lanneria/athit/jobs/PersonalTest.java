/*
 * Drives the main screen's personal tab against the stub server. It covers score, certification,
 * update check and sharing for a logged-in user, then WeChat and Weibo log-ins from the tab and a
 * log-out. setUp gives each test a new uuid and runs the start-up check once so that uuid has a
 * session. logIn writes a log-in into preferences and UserSession and binds it on the server, and
 * personalTab switches the tab host and returns the view the tests click through. tearDown undoes
 * the server state and system properties the tests change.
 */
package com.lanneria.athit.jobs;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.webkit.WebView;
import android.widget.TextView;
import android.support.v4.app.Fragment;
import android.view.View;

import com.lanneria.athit.AppDriver;
import com.lanneria.athit.R;
import com.lanneria.athit.model.AppPreferences;
import com.lanneria.athit.stubserver.AppApi;
import com.lanneria.athit.stubserver.LoginApi;
import com.lanneria.athit.model.CacheStore;
import com.lanneria.athit.model.SessionStore;
import com.lanneria.athit.model.account.UserSession;
import com.lanneria.athit.ui.activity.base.BaseCircleWebViewActivity;
import com.lanneria.athit.ui.activity.MainActivity;
import com.lanneria.athit.ui.activity.WebViewNoNavigationBarActivity;
import com.lanneria.athit.wxapi.WXEntryActivity;
import com.tencent.mm.sdk.modelmsg.SendMessageToWX;
import com.tencent.mm.sdk.modelmsg.WXWebpageObject;
import com.tencent.mm.sdk.openapi.WXAPIFactory;
import com.tencent.tauth.Tencent;
import com.lanneria.athit.util.ApiClient;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import java.io.OutputStream;
import java.lang.reflect.Method;
import java.net.HttpURLConnection;
import java.net.URL;
import java.nio.charset.StandardCharsets;

@RunWith(RobolectricTestRunner.class)
public class PersonalTest {
    private AppPreferences prefs;
    private String uuid;

    @Before
    public void setUp() {
        AppDriver.serve();
        // A per-test uuid keeps one test's entries in the static server maps from reaching another
        // test.
        uuid = "personal-test-" + System.nanoTime();
        AppApi.UUIDS.add(uuid);
        prefs = new AppPreferences(RuntimeEnvironment.getApplication());
        prefs.setUuid(uuid);
        // the start's check gives the uuid its session cookie
        new ApiClient(RuntimeEnvironment.getApplication()).httpGet("http://app.campus.example/v3/api/initial-check-login?uuid=" + uuid);
    }

    @After
    public void tearDown() {
        LoginApi.UUID_USER.remove(uuid);
        for (String k : new String[]{"stub.weibo.token", "stub.weibo.uid", "stub.weibo.expires_in", "stub.wx.code"}) System.clearProperty(k);
        // scoreCertifyUpdateAndShare certifies and scores user 2. Removing both lets the next run
        // certify and be paid again.
        AppApi.find("users", "id", "2").remove("is_certificated");
        LoginApi.SCORED.remove("2");
    }

    /** The personal tab of a new main screen. */
    private View personalTab(MainActivity main) {
        main.getFragmentTabHost().setCurrentTabByTag("personal");
        // The settle gives the fragment time to create its view. If no fragment has the tag,
        // findFragmentByTag returns null and getView throws.
        AppDriver.settle(200);
        return main.getSupportFragmentManager().findFragmentByTag("personal").getView();
    }

    /** Stores a log-in as the tab's log-in check stores it, then binds the uuid to the user on the server. */
    private void logIn(String userId, String unionid) {
        // These are the preference keys the tab's log-in check reads. The session's user id is the
        // unionid, not the numeric id.
        prefs.setUserId(userId);
        prefs.putBoolean("is_login", true);
        prefs.putString("unionid", unionid);
        prefs.putString("user_nickname", "李同学");
        UserSession.setUserId(unionid);
        new ApiClient(RuntimeEnvironment.getApplication()).httpGet("http://app.campus.example/v3/api/initial-check-login?uuid=" + uuid
                + "&user_id=" + userId + "&token=" + AppApi.issueToken(userId));
    }

    /** The certify page posting its form inside the WebView's session. */
    private static String post(String url, String form) throws Exception {
        HttpURLConnection c = (HttpURLConnection) new URL(url).openConnection();
        c.setDoOutput(true);
        // Sending the app's session cookie makes the server see the post as coming from the
        // certify page's session.
        c.setRequestProperty("Cookie", UserSession.getSessionCookie());
        try (OutputStream out = c.getOutputStream()) { out.write(form.getBytes(StandardCharsets.UTF_8)); }
        // readAllBytes needs Java 9 or later. An error status makes getInputStream throw before
        // any body is read.
        return new String(c.getInputStream().readAllBytes(), StandardCharsets.UTF_8);
    }

    @Test
    public void scoreCertifyUpdateAndShare() throws Exception {
        logIn("2", "u1002");
        MainActivity main = AppDriver.open(MainActivity.class, new Intent(RuntimeEnvironment.getApplication(), MainActivity.class));
        View v = personalTab(main);
        // the score task paid today's score, once
        TextView score = (TextView) v.findViewById(R.id.experience_value_value);
        // The score task must pay 5 and record user 2 in SCORED, the entry that tearDown removes.
        assertTrue(AppDriver.waitFor(() -> score.getText().toString().equals("5"), 5000));
        assertTrue(LoginApi.SCORED.containsKey("2"));
        v.findViewById(R.id.experience_value_wrapper).performClick();
        Activity page = AppDriver.follow(1000);
        assertTrue(page instanceof BaseCircleWebViewActivity);
        assertTrue(page.getIntent().getStringExtra("load_url").endsWith("/statics/circle/score.html"));

        // certify: the page certifies the user and tells the tab through its bridge
        assertEquals(View.VISIBLE, v.findViewById(R.id.identify_button).getVisibility());
        v.findViewById(R.id.identify_button).performClick();
        Activity certify = AppDriver.follow(1000);
        assertTrue(certify instanceof WebViewNoNavigationBarActivity);
        String link = certify.getIntent().getStringExtra("link");
        // A form with only real_name gets the page's prompt back; with both fields the server
        // answers success 1.
        assertTrue(post(link, "real_name=x").contains("请填写姓名和学号"));
        assertTrue(post(link, "real_name=%E6%9D%8E&student_no=1140310102").contains("\"success\":1"));
        // certifylistener is the object the certify page's WebView registered. AuthCertify is
        // called with 1 by reflection, as the page's script would call it, and setAccessible lets
        // it run when not public.
        Object bridge = shadowOf(AppDriver.findAll(certify.getWindow().getDecorView(), WebView.class).get(0)).getJavascriptInterface("certifylistener");
        Method m = bridge.getClass().getDeclaredMethod("AuthCertify", int.class);
        m.setAccessible(true);
        m.invoke(bridge, 1);
        assertTrue(AppDriver.waitFor(() -> prefs.getBooleanOrDefault("is_certificated", false), 5000));
        assertEquals(View.VISIBLE, v.findViewById(R.id.identified_textview).getVisibility());
        // After the bridge call, the tab swaps the identify button for the identified label.
        assertEquals(View.GONE, v.findViewById(R.id.identify_button).getVisibility());

        // update: the server's newer version is offered; an equal one is not
        v.findViewById(R.id.update_layout).performClick();
        assertTrue(AppDriver.waitFor(() -> ShadowAlertDialog.getLatestAlertDialog() != null, 5000));
        ShadowAlertDialog update = shadowOf(ShadowAlertDialog.getLatestAlertDialog());
        assertEquals("发现新版本 9.9", update.getTitle().toString());
        assertEquals("修复若干问题", update.getMessage().toString());
        ShadowAlertDialog.getLatestAlertDialog().getButton(android.content.DialogInterface.BUTTON_POSITIVE).performClick();
        // The intent is kept in an array because the lambda can only assign through an effectively
        // final variable. nextStarted is polled until it yields one.
        Intent[] download = new Intent[1];
        assertTrue(AppDriver.waitFor(() -> (download[0] = AppDriver.nextStarted()) != null, 1000));
        assertEquals("http://s1.campusapp.example/apk/app.apk", download[0].getDataString());
        int ver = AppApi.data.getAsJsonObject("app_update").get("verCode").getAsInt();
        // A verCode of 0 is never offered as newer, so the second check shows the up-to-date
        // toast. The finally block restores the seed value even when that assert fails.
        AppApi.data.getAsJsonObject("app_update").addProperty("verCode", 0);
        try {
            v.findViewById(R.id.update_layout).performClick();
            assertTrue(AppDriver.waitFor(() -> ShadowToast.getLatestToast() != null && AppDriver.findAll(ShadowToast.getLatestToast().getView(), TextView.class).stream().anyMatch(t -> t.getText().toString().contains("是最新版本啦")), 5000));
        } finally {
            AppApi.data.getAsJsonObject("app_update").addProperty("verCode", ver);
        }

        // share the app to the WeChat timeline (WeChat answers through WXEntryActivity), then to QQ
        int sent = WXAPIFactory.SENT_REQUESTS.size();
        // Both counts are taken before the tap, so the new request is the one at index sent and
        // older ones are ignored.
        v.findViewById(R.id.share_app_layout).performClick();
        ShadowAlertDialog.getLatestAlertDialog().getWindow().findViewById(R.id.wx_share_timeline).performClick();
        assertTrue(AppDriver.waitFor(() -> WXAPIFactory.SENT_REQUESTS.size() > sent, 5000));
        SendMessageToWX.Req req = (SendMessageToWX.Req) WXAPIFactory.SENT_REQUESTS.get(sent);
        assertEquals(SendMessageToWX.Req.WXSceneTimeline, req.scene);
        assertEquals("校园资讯", req.message.title);
        // The shared link ends with user id 2 from logIn.
        assertTrue(((WXWebpageObject) req.message.mediaObject).webpageUrl.endsWith("&au=2"));
        int toasts = ShadowToast.shownToastCount();
        // WeChat's answer arrives through WXEntryActivity, which must show exactly one more toast.
        assertTrue(AppDriver.follow(1000) instanceof WXEntryActivity);
        assertEquals(toasts + 1, ShadowToast.shownToastCount());
        int qq = Tencent.SHARED_TO_QQ.size();
        v.findViewById(R.id.share_app_layout).performClick();
        ShadowAlertDialog.getLatestAlertDialog().getWindow().findViewById(R.id.qq_share).performClick();
        assertTrue(AppDriver.waitFor(() -> Tencent.SHARED_TO_QQ.size() > qq, 5000));
        AppDriver.quiet();
    }

    @Test
    public void weChatLogInFromTab() throws Exception {
        // logIn is never called, so the tab starts logged out and the code property drives
        // WeChat's side.
        System.setProperty("stub.wx.code", "wx-code-1");
        MainActivity main = AppDriver.open(MainActivity.class, new Intent(RuntimeEnvironment.getApplication(), MainActivity.class));
        View v = personalTab(main);
        v.findViewById(R.id.wx_login).performClick();
        // auth is stored before the round trip ends in WXEntryActivity, the same activity the
        // share test reaches.
        assertEquals("auth", CacheStore.get(main).getAsString("WX_type"));
        assertTrue(AppDriver.follow(1000) instanceof WXEntryActivity);
        assertTrue(AppDriver.waitFor(() -> prefs.getBooleanOrDefault("is_login", false), 5000));
        // The server binds this uuid to user 1, and the WeChat button hides once logged in.
        assertEquals("1", LoginApi.UUID_USER.get(uuid));
        assertEquals("通过微信登录", prefs.getString("login_type"));
        assertEquals(View.GONE, v.findViewById(R.id.wx_login).getVisibility());
        AppDriver.quiet();
    }

    @Test
    public void weiboLogInThenLogOut() {
        System.setProperty("stub.weibo.token", "wb-token-1");
        System.setProperty("stub.weibo.uid", "wb-uid-1");
        System.setProperty("stub.weibo.expires_in", "3600");
        MainActivity main = AppDriver.open(MainActivity.class, new Intent(RuntimeEnvironment.getApplication(), MainActivity.class));
        // These are the same steps as personalTab, kept inline so the Fragment itself is
        // available.
        main.getFragmentTabHost().setCurrentTabByTag("personal");
        AppDriver.settle(200);
        Fragment tab = main.getSupportFragmentManager().findFragmentByTag("personal");
        View v = tab.getView();
        assertEquals(View.GONE, v.findViewById(R.id.logout_button).getVisibility());
        // This earlier session user lets the assert after log-in show that it was replaced with
        // u1001.
        UserSession.setUserId("u1002"); // the user before

        v.findViewById(R.id.weibo_login).performClick();
        assertTrue(AppDriver.waitFor(() -> prefs.getBooleanOrDefault("is_login", false), 5000));
        AppDriver.settle(200);
        assertEquals("1", prefs.getUserId());
        assertEquals("u1001", UserSession.getUserId());
        assertEquals("1", LoginApi.UUID_USER.get(uuid));
        assertEquals("wb-token-1", SessionStore.getAccessToken(main).getToken());
        assertTrue(AppDriver.text(main).contains("张同学"));
        assertEquals(View.VISIBLE, v.findViewById(R.id.logout_button).getVisibility());

        v.findViewById(R.id.logout_button).performClick();
        // Log-out only happens through the dialog's confirm button.
        ShadowDialog.getLatestDialog().findViewById(R.id.confirm_btn).performClick();
        assertTrue(AppDriver.waitFor(() -> !prefs.getBooleanOrDefault("is_login", false), 5000));
        // The token gets its own wait, after is_login turns false, because it is cleared once
        // Weibo confirms the revoke.
        assertTrue(AppDriver.waitFor(() -> SessionStore.getAccessToken(main) == null, 5000)); // Weibo confirmed the revoke
        // User id and token become empty strings rather than being removed, and the uuid's server
        // binding is gone.
        assertEquals("", prefs.getUserId());
        assertEquals("", prefs.getString("token"));
        assertNull(LoginApi.UUID_USER.get(uuid));
        assertEquals(View.GONE, v.findViewById(R.id.logout_button).getVisibility());
        assertEquals(View.VISIBLE, v.findViewById(R.id.weibo_login).getVisibility());
        assertFalse(AppDriver.text(main).contains("张同学"));
        assertEquals(0, UserSession.getInstance().getUnreadCount());
        AppDriver.settle(1000); // the read tab's reloads after log-out end here
    }
}
