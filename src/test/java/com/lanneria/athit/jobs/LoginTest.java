/*
 * Robolectric tests of the log-in screen's campus, QQ and refused paths, run against the stub
 * server started by AppDriver.serve. Each test registers a fresh uuid with AppApi and stores it in
 * AppPreferences, so the server binding in LoginApi.UUID_USER can be checked and then removed. The
 * campus paths open LoginActivity, follow its authentication button into LoginWebViewActivity,
 * post the form themselves and pass the JSON answer to the page's Cordova plugin call. The QQ
 * paths are driven through system properties. Success shows in the preferences and in the binding;
 * refusal shows in the latest toast.
 */
package com.lanneria.athit.jobs;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.app.Activity;
import android.content.Intent;
import android.widget.Toast;

import com.lanneria.athit.AppDriver;
import com.lanneria.athit.R;
import com.lanneria.athit.model.AppPreferences;
import com.lanneria.athit.stubserver.AppApi;
import com.lanneria.athit.stubserver.LoginApi;
import com.lanneria.athit.ui.activity.LoginActivity;
import com.lanneria.athit.ui.activity.LoginWebViewActivity;

import org.apache.cordova.CordovaWebView;
import org.apache.cordova.PluginResult;
import org.json.JSONArray;
import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowToast;

import java.io.OutputStream;
import java.lang.reflect.Field;
import java.net.HttpURLConnection;
import java.net.URL;
import java.nio.charset.StandardCharsets;
import java.util.Scanner;

@RunWith(RobolectricTestRunner.class)
public class LoginTest {
    private AppPreferences prefs;
    private String uuid;

    @Before
    public void setUp() {
        AppDriver.serve();
        // System.nanoTime keeps uuids apart between tests, so entries in the static UUIDS and
        // UUID_USER collections never match another test's.
        uuid = "login-test-" + System.nanoTime();
        AppApi.UUIDS.add(uuid);
        prefs = new AppPreferences(RuntimeEnvironment.getApplication());
        prefs.putString("uuid", uuid);
    }

    @After
    public void tearDown() {
        LoginApi.UUID_USER.remove(uuid);
        // The QQ properties are cleared even when a test never set them, so the next test starts
        // without them.
        for (String k : new String[]{"stub.qq.openid", "stub.qq.token"}) System.clearProperty(k);
    }

    /** The campus page: posts the form to sso-login and answers its JSON. */
    private static String post(String url, String form) throws Exception {
        // getInputStream throws on an error status, so a refused log-in is only readable here if
        // the server still answers with a success status.
        HttpURLConnection c = (HttpURLConnection) new URL(url).openConnection();
        c.setDoOutput(true);
        c.setRequestProperty("Content-Type", "application/x-www-form-urlencoded");
        try (OutputStream out = c.getOutputStream()) { out.write(form.getBytes(StandardCharsets.UTF_8)); }
        // The \A delimiter makes next return the whole body as one token; an empty body makes next
        // throw.
        try (Scanner s = new Scanner(c.getInputStream(), "UTF-8")) { return s.useDelimiter("\\A").next(); }
    }

    private static String toastText() {
        Toast t = ShadowToast.getLatestToast();
        // An empty string when no toast was shown lets the contains checks inside waitFor fail
        // instead of throwing.
        return t == null ? "" : AppDriver.text(t.getView());
    }

    private Activity campusPage() throws Exception {
        LoginActivity login = AppDriver.open(LoginActivity.class, new Intent());
        login.findViewById(R.id.authentication).performClick();
        Activity page = AppDriver.follow(1000);
        assertTrue(page instanceof LoginWebViewActivity);
        // The later post goes to this same load_url, so the page and the test reach the same
        // endpoint.
        assertTrue(page.getIntent().getStringExtra("load_url").endsWith("/v3/api/sso-login"));
        return page;
    }

    /** The page's call, as its script makes it; answers the result that reached the page's callback. */
    private static PluginResult loginSuccess(Activity page, String json) throws Exception {
        // appView is looked up two classes above the page's own class, so any change to that class
        // hierarchy makes getDeclaredField throw. The JSON is the single element of the argument
        // array, and the result is read back under the same callback id, cb1, that was given to
        // exec.
        Field f = page.getClass().getSuperclass().getSuperclass().getDeclaredField("appView");
        f.setAccessible(true);
        ((CordovaWebView) f.get(page)).exec("CommonPlugin", "loginSuccess", "cb1", new JSONArray().put(json).toString());
        return ((CordovaWebView) f.get(page)).getLastResult("cb1");
    }

    @Test
    public void campusLogIn() throws Exception {
        Activity page = campusPage();
        loginSuccess(page, post(page.getIntent().getStringExtra("load_url"), "username=student1&password=pass1234"));
        assertTrue(AppDriver.waitFor(() -> prefs.getBooleanOrDefault("is_login", false), 3000));
        assertEquals("1", prefs.getUserId());
        assertEquals("u1001", prefs.getStringOrDefault("unionid", ""));
        assertEquals("1", LoginApi.UUID_USER.get(uuid));

    }

    @Test
    public void refusedLogInsShowWhy() throws Exception {
        // campus: the page is refused and never reports success
        assertTrue(post("http://app.campus.example/v3/api/sso-login", "username=student1&password=wrong").contains("用户名或密码错误"));
        // a token that is not the named user's: the identity check fails
        Activity page = campusPage();
        // empty data: the plugin refuses it, and the page's callback gets why
        PluginResult refused = loginSuccess(page, "");
        assertEquals(PluginResult.Status.ERROR, refused.getStatus());
        assertTrue(refused.getMessage().contains("success data can't be null!"));
        // The body is well formed but carries the literal token forged for user 1, so it passes
        // the plugin's null check and fails the identity check instead.
        loginSuccess(page, "{\"user_id\":1,\"token\":\"forged\",\"screen_name\":\"x\"}");
        assertTrue(AppDriver.waitFor(() -> toastText().contains("身份校验失败"), 3000));
        assertFalse(prefs.getBooleanOrDefault("is_login", false));
        // QQ: an account the server does not know gets the server's message
        System.setProperty("stub.qq.openid", "nobody");
        System.setProperty("stub.qq.token", "bad");
        LoginActivity login = AppDriver.open(LoginActivity.class, new Intent());
        login.findViewById(R.id.qq_login).performClick();
        assertTrue(AppDriver.waitFor(() -> toastText().contains("授权无效，请重新登录"), 3000));
        assertFalse(prefs.getBooleanOrDefault("is_login", false));
    }

    @Test
    public void qqLogIn() {
        System.setProperty("stub.qq.openid", "qq-openid-2");
        System.setProperty("stub.qq.token", "qq-token-2");
        // Set beforehand so the assert below shows that the QQ log-in replaced the session's user.
        com.lanneria.athit.model.account.UserSession.setUserId("u1001"); // the user before
        LoginActivity login = AppDriver.open(LoginActivity.class, new Intent());
        login.findViewById(R.id.qq_login).performClick();
        assertTrue(AppDriver.waitFor(() -> prefs.getBooleanOrDefault("is_login", false), 3000));
        assertEquals("2", prefs.getUserId());
        assertEquals("u1002", com.lanneria.athit.model.account.UserSession.getUserId());
        assertEquals("通过QQ登录", prefs.getStringOrDefault("login_type", ""));
        assertTrue(login.isFinishing());
    }
}
