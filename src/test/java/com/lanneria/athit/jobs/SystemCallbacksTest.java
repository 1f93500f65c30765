/*
 * Robolectric tests that drive app-level callbacks through the running application. connectivity()
 * sets both Wi-Fi and mobile NetworkInfo on the shadow ConnectivityManager, then broadcasts
 * CONNECTIVITY_ACTION and calls AppDriver.settle before the caller reads "network_state" from
 * AppPreferences. The WeChat login test wraps the stub server's auth-login-check route in a
 * recorder, puts the code in the system property stub.wx.code, clicks the login button and follows
 * into WXEntryActivity. It restores the route and clears the property afterwards. The crash test
 * reaches the private writeCrashLog by reflection after collectDeviceInfo. answer() packs a
 * BaseResp into intent extras, opens WXEntryActivity and returns the text of the one toast that
 * appears.
 */
package com.lanneria.athit.jobs;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Application;
import android.content.Context;
import android.content.Intent;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.os.Bundle;
import android.os.Environment;
import android.view.View;
import android.widget.TextView;

import com.lanneria.athit.AppDriver;
import com.lanneria.athit.R;
import com.lanneria.athit.app.CrashHandler;
import com.lanneria.athit.app.TestCrashApplication;
import com.lanneria.athit.model.AppPreferences;
import com.lanneria.athit.model.CacheStore;
import com.lanneria.athit.stubserver.AppApi;
import com.lanneria.athit.stubserver.StubServer;
import com.lanneria.athit.ui.activity.LoginActivity;
import com.lanneria.athit.wxapi.WXEntryActivity;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowEnvironment;
import org.robolectric.shadows.ShadowNetworkInfo;
import org.robolectric.shadows.ShadowToast;
import com.tencent.mm.sdk.modelbase.BaseResp;
import com.tencent.mm.sdk.modelmsg.SendAuth;
import com.tencent.mm.sdk.modelmsg.SendMessageToWX;

import java.io.File;
import java.lang.reflect.Method;
import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;

/** The network-state receiver, the crash handler's steps before the exit, the WeChat callback. */
@RunWith(RobolectricTestRunner.class)
public class SystemCallbacksTest {
    /**
     * Robolectric's application for the current test, shared by every helper and test below for
     * preferences, cache, system services and intents.
     */
    private final Application app = RuntimeEnvironment.getApplication();

    /**
     * Both network types are set on every call, so each call fully replaces the previous state;
     * connectivity(false, false) reports neither network as connected.
     */
    private void connectivity(boolean wifi, boolean mobile) {
        ConnectivityManager cm = (ConnectivityManager) app.getSystemService(Context.CONNECTIVITY_SERVICE);
        shadowOf(cm).setNetworkInfo(ConnectivityManager.TYPE_WIFI, info(ConnectivityManager.TYPE_WIFI, wifi));
        shadowOf(cm).setNetworkInfo(ConnectivityManager.TYPE_MOBILE, info(ConnectivityManager.TYPE_MOBILE, mobile));
        // The broadcast goes out only after both infos are set, so whatever handles it sees the
        // new state of both networks.
        app.sendBroadcast(new Intent(ConnectivityManager.CONNECTIVITY_ACTION));
        AppDriver.settle(100);
    }

    private static NetworkInfo info(int type, boolean connected) {
        // Detailed state and state always agree: true gives CONNECTED for both, false gives
        // DISCONNECTED for both. The subtype is 0 and availability is true in either case.
        return ShadowNetworkInfo.newInstance(connected ? NetworkInfo.DetailedState.CONNECTED : NetworkInfo.DetailedState.DISCONNECTED,
                type, 0, true, connected ? NetworkInfo.State.CONNECTED : NetworkInfo.State.DISCONNECTED);
    }

    /**
     * Mobile only gives "mobile", and both up gives "wifi", so Wi-Fi wins when both are connected.
     * Neither up leaves "wifi" stored, so a disconnect does not clear the recorded type.
     */
    @Test
    public void connectivityBroadcastRecordsNetworkType() {
        AppPreferences prefs = new AppPreferences(app);
        connectivity(false, true);
        assertEquals("mobile", prefs.getString("network_state"));
        connectivity(true, true);
        assertEquals("wifi", prefs.getString("network_state"));
        connectivity(false, false);
        assertEquals("left as it was", "wifi", prefs.getString("network_state"));
    }

    @Test
    public void wechatAuthAnswerReachesWaitingLogin() throws Exception {
        AppDriver.serve();
        // A thread-safe list, since the route handler may run off the test thread while the test
        // polls it.
        List<String> codes = new CopyOnWriteArrayList<>();
        StubServer.Handler before = StubServer.ROUTES.get("auth-login-check");
        // Records "type:code" for each request, then hands over to the previously registered
        // handler. If there was none, it answers with success 0, so the login flow sees a normal
        // not-logged-in reply.
        StubServer.route("auth-login-check", r -> {
            codes.add(r.param("type") + ":" + r.param("code"));
            return before != null ? before.handle(r) : StubServer.Resp.json(AppApi.obj("success", 0, "message", "未登录"));
        });
        // Set before the login screen opens, because the test expects this value as the cached
        // WXCode and as the code sent to the login check.
        System.setProperty("stub.wx.code", "wx-code-7");
        try {
            Activity login = AppDriver.open(LoginActivity.class, new Intent(app, LoginActivity.class));
            login.findViewById(R.id.weixin_login).performClick();
            Activity entry = AppDriver.follow(1000);
            assertTrue(entry instanceof WXEntryActivity);
            assertEquals("wx-code-7", CacheStore.get(app).getAsString("WXCode"));
            // The check request arrives some time after the entry activity opens, so the list is
            // polled for up to 5000 ms instead of read at once.
            assertTrue(AppDriver.waitFor(() -> !codes.isEmpty(), 5000));
            // Exactly one request was made, with type "Weixin" and the code from the property.
            assertEquals("[Weixin:wx-code-7]", codes.toString());
        } finally {
            System.clearProperty("stub.wx.code");
            // Puts the earlier handler back, or removes the route if there was none, so later
            // tests see the routing they had before.
            if (before != null) StubServer.route("auth-login-check", before);
            else StubServer.ROUTES.remove("auth-login-check");
        }
    }

    @Test
    public void crashHandlerIsInstalledAndWritesItsLog() throws Exception {
        CrashHandler handler = CrashHandler.getInstance();
        // The test application keeps the handler it installed at startup; assertSame checks that
        // it is the very singleton getInstance returns.
        assertSame(handler, TestCrashApplication.installedHandler);
        // The log is written under external storage, so the shadow reports that storage as mounted
        // first.
        ShadowEnvironment.setExternalStorageState(Environment.MEDIA_MOUNTED);
        handler.collectDeviceInfo(app);
        Method write = CrashHandler.class.getDeclaredMethod("writeCrashLog", Throwable.class);
        write.setAccessible(true);
        // Any exception thrown inside writeCrashLog comes back wrapped in
        // InvocationTargetException and fails the test.
        write.invoke(handler, new IllegalStateException("boom"));
        // listFiles gives null when the folder was never created, and the length check then fails
        // with a NullPointerException. Exactly one file is expected, because each test starts with
        // fresh storage.
        File[] logs = new File(Environment.getExternalStorageDirectory(), "athit/exception_log").listFiles();
        assertEquals(1, logs.length);
        // the cipher has no key in the source, so the log stays empty
        assertEquals(0, logs[0].length());
        // The name is crash_log_ followed by a four-digit year, then month, day and hour joined by
        // dashes, then minutes and seconds joined by underscores, ending in .txt.
        assertTrue(logs[0].getName().matches("crash_log_\\d{4}-\\d\\d-\\d\\d-\\d\\d_\\d\\d_\\d\\d\\.txt"));
    }

    /** WeChat's answer as the stand-in delivers it, handled by WXEntryActivity; returns the toast's text. */
    private String answer(BaseResp resp, int errCode) {
        // The error code is set before toBundle so that it travels in the extras.
        resp.errCode = errCode;
        Bundle extras = new Bundle();
        resp.toBundle(extras);
        // The count is taken before opening the activity, so the check after it proves exactly one
        // new toast.
        int shown = ShadowToast.shownToastCount();
        AppDriver.open(WXEntryActivity.class, new Intent(app, WXEntryActivity.class).putExtras(extras));
        assertEquals(shown + 1, ShadowToast.shownToastCount());
        StringBuilder text = new StringBuilder();
        // Walks the toast's view and joins the text of every TextView in order; a toast without
        // any TextView yields "".
        for (TextView t : AppDriver.findAll(ShadowToast.getLatestToast().getView(), TextView.class)) text.append(t.getText());
        return text.toString();
    }

    /**
     * WX_type decides how WXEntryActivity reads the answer. Its lifetime of 300 s (the third
     * argument is in seconds, as CacheStoreTest shows) outlasts the test. The two auth answers
     * give the cancel and denial texts. A successful timeline share still shows one toast, but
     * with empty text.
     */
    @Test
    public void wechatCancelDenialAndTimelineShareToasts() {
        CacheStore.get(app).put("WX_type", "auth", 300);
        assertEquals("用户取消授权", answer(new SendAuth.Resp(), BaseResp.ErrCode.ERR_USER_CANCEL));
        assertEquals("用户拒绝授权", answer(new SendAuth.Resp(), BaseResp.ErrCode.ERR_AUTH_DENIED));
        CacheStore.get(app).put("WX_type", "timeline", 300);
        assertEquals("", answer(new SendMessageToWX.Resp(), BaseResp.ErrCode.ERR_OK));
        // Removed so the setting does not reach other tests.
        CacheStore.get(app).remove("WX_type");
    }
}
