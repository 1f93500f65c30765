/*
 * Tests the applications tab, the app-editing list and the web-app screens against the stub
 * server. Before each test the server is started, the app gets a fresh random uuid, and the user
 * session's app and subscription lists are emptied. After each test the driver is quieted, any
 * replaced session cookie is restored, and the lists are emptied again. Taps are checked through
 * the Intent they start, and only opened with AppDriver when the next screen is needed. Web-page
 * plugins are called directly through the page's Cordova bridge, and their answers are read back
 * by callback id.
 */
package com.lanneria.athit.jobs;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.Dialog;
import android.content.Intent;
import android.graphics.drawable.ColorDrawable;
import android.view.View;
import android.webkit.CookieManager;
import android.webkit.WebView;
import android.widget.AbsListView;
import android.widget.GridView;
import android.widget.ListView;
import android.widget.TabHost;
import android.widget.TextView;
import android.widget.Toast;

import com.lanneria.athit.AppDriver;
import com.lanneria.athit.R;
import com.lanneria.athit.model.AppPreferences;
import com.lanneria.athit.model.account.UserSession;
import com.lanneria.athit.stubserver.AppsApi;
import com.lanneria.athit.ui.activity.AppSubEditActivity;
import com.lanneria.athit.ui.activity.LoginActivity;
import com.lanneria.athit.ui.activity.MainActivity;
import com.lanneria.athit.ui.activity.WebAppActivity;
import com.lanneria.athit.ui.activity.ExternalWebViewActivity;
import com.lanneria.athit.ui.activity.WebViewNoNavigationBarActivity;
import com.lanneria.athit.ui.activity.WebviewBrowserActivity;
import com.lanneria.athit.ui.nativeApplication.IM.UserProfileActivity;
import com.lanneria.athit.ui.nativeApplication.checkMarkApp.CheckMarkLoginActivity;

import org.apache.cordova.CordovaWebView;
import org.apache.cordova.engine.SystemWebViewEngine;
import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import java.util.Arrays;
import java.util.UUID;

/** The applications tab, adding apps, web apps and their plugins. */
@RunWith(RobolectricTestRunner.class)
public class AppsTest {
    /**
     * Each test instance gets a new uuid, so this test's server-side app list, keyed "uuid:" +
     * uuid, is kept apart from other tests.
     */
    private final String uuid = UUID.randomUUID().toString();
    private AppPreferences prefs;
    /**
     * Holds the session cookie from before a test replaced it. It stays null when no test changed
     * it, and tearDown restores it only when it is set.
     */
    private String session;

    @Before
    public void setUp() {
        AppDriver.serve();
        prefs = new AppPreferences(RuntimeEnvironment.getApplication());
        prefs.setUuid(uuid);
        // UserSession is a singleton that lives across tests. Without this, apps left by another
        // test could appear on the tab.
        UserSession.getInstance().getAppList().clear();
        UserSession.getInstance().getSubscribeList().clear();
    }

    @After
    public void tearDown() {
        AppDriver.quiet();
        if (session != null) UserSession.getInstance().setSessionCookie(session);
        UserSession.getInstance().getAppList().clear();
        UserSession.getInstance().getSubscribeList().clear();
    }

    @Test
    public void addAnAppAndSeeItOnTheTab() throws Exception {
        MainActivity main = AppDriver.open(MainActivity.class, new Intent());
        ((TabHost) main.findViewById(R.id.tabhost)).setCurrentTab(1);
        // Tab 1 is the applications tab. The test waits up to 10 s for the server's list to show
        // "校园黄页", then checks that "空教室查询" is not shown yet.
        assertTrue(AppDriver.waitFor(() -> tab(main).contains("校园黄页"), 10000));
        assertTrue(!tab(main).contains("空教室查询"));

        main.findViewById(R.id.add_btn).performClick();
        // The click only records a start request. nextStarted returns that Intent, and
        // AppDriver.open is what actually creates the edit screen.
        Intent next = AppDriver.nextStarted();
        assertEquals(AppSubEditActivity.class.getName(), next.getComponent().getClassName());
        AppSubEditActivity edit = AppDriver.open(AppSubEditActivity.class, next);
        ListView list = (ListView) edit.findViewById(R.id.class_layout_content);
        // the unsupported app (is_support 0) is left out
        assertTrue(AppDriver.waitFor(() -> list.getAdapter().getCount() == 3, 10000));
        // Tapping the row's toggle subscribes the app. row only searches rows that have been laid
        // out, so the wait above also ensures the row exists.
        row(list, "空教室查询").findViewById(R.id.column_subscribe_click).performClick();

        assertTrue(AppDriver.waitFor(() -> tab(main).contains("空教室查询"), 10000));
        // After subscribing, the server holds apps 1, 2 and 3 for this uuid. After the second tap
        // it goes back to 1 and 2.
        assertEquals(Arrays.asList(1, 2, 3), AppsApi.apps("uuid:" + uuid));
        // the toggle shows "remove" now, and takes the app off again
        row(list, "空教室查询").findViewById(R.id.column_subscribe_click).performClick();
        assertTrue(AppDriver.waitFor(() -> !tab(main).contains("空教室查询"), 10000));
        assertEquals(Arrays.asList(1, 2), AppsApi.apps("uuid:" + uuid));
    }

    @Test
    public void tapsOpenTheWebAppWithItsCookieOrTheNativeScreen() throws Exception {
        // Saves the global session cookie for tearDown, then sets a known value so the web app's
        // cookie can be checked.
        session = UserSession.getSessionCookie();
        UserSession.getInstance().setSessionCookie("sessionid=apps42");
        MainActivity main = AppDriver.open(MainActivity.class, new Intent());
        ((TabHost) main.findViewById(R.id.tabhost)).setCurrentTab(1);
        assertTrue(AppDriver.waitFor(() -> tab(main).contains("校园黄页"), 10000));
        GridView grid = (GridView) main.findViewById(R.id.app_gridview);

        // "本科生成绩查询" starts the native CheckMarkLoginActivity. "校园黄页" starts WebAppActivity, which
        // loads the app's link.
        click(grid, "本科生成绩查询");
        assertEquals(CheckMarkLoginActivity.class.getName(), AppDriver.nextStarted().getComponent().getClassName());
        click(grid, "校园黄页");
        Intent next = AppDriver.nextStarted();
        assertEquals(WebAppActivity.class.getName(), next.getComponent().getClassName());
        WebAppActivity app = AppDriver.open(WebAppActivity.class, next);
        String link = "http://web.campus.example/webapp/yellowpage";
        assertEquals(link, shadowOf(webView(app)).getLastLoadedUrl());
        // a session the app holds (the main screen's own requests may renew it meanwhile)
        assertTrue(String.valueOf(CookieManager.getInstance().getCookie(link)).contains("sessionid="));
        assertEquals("校园黄页", ((TextView) app.findViewById(R.id.app_name)).getText().toString());
    }

    @Test
    public void pagePluginsAnswerUuidAndOpenTheProfileOrLogIn() {
        WebAppActivity app = AppDriver.open(WebAppActivity.class, new Intent()
                .putExtra("link", "http://web.campus.example/webapp/yellowpage").putExtra("name", "校园黄页"));
        CordovaWebView page = bridge(app);
        // exec takes the plugin, the action, a callback id and a JSON array of arguments.
        // getLastResult with the same id reads what the plugin answered; here it is the uuid as a
        // quoted JSON string.
        page.exec("DevicePlugin", "getUuid", "DevicePlugin1", "[]");
        assertEquals("\"" + uuid + "\"", page.getLastResult("DevicePlugin1").getMessage());

        // While "is_login" is not set, callToUserDetail starts LoginActivity. Once it is true, the
        // same call starts UserProfileActivity with the given id in the "unionid" extra.
        page.exec("CommonPlugin", "callToUserDetail", "CommonPlugin2", "[\"u1002\"]");
        assertEquals(LoginActivity.class.getName(), AppDriver.nextStarted().getComponent().getClassName());

        prefs.putBoolean("is_login", true);
        page.exec("CommonPlugin", "callToUserDetail", "CommonPlugin3", "[\"u1002\"]");
        Intent profile = AppDriver.nextStarted();
        assertEquals(UserProfileActivity.class.getName(), profile.getComponent().getClassName());
        assertEquals("u1002", profile.getStringExtra("unionid"));
    }

    @Test
    public void pageToastsAlertsLoadingAndUnionId() {
        prefs.putString("unionid", "u1002");
        WebAppActivity app = AppDriver.open(WebAppActivity.class, new Intent()
                .putExtra("link", "http://web.campus.example/webapp/yellowpage").putExtra("name", "校园黄页"));
        CordovaWebView page = bridge(app);
        String[] types = {"primary", "danger", "success", "info", "warning"};
        int[] colours = {R.color.brand_primary, R.color.brand_danger, R.color.brand_success, R.color.brand_info, R.color.brand_warning};
        // Type i maps to colours[i]. Toast i must show "第i条", have that brand colour as its
        // background, and be LENGTH_LONG when 1 is passed as the third argument.
        for (int i = 0; i < types.length; i++) {
            page.exec("CommonPlugin", "showToast", "t" + i, "[\"第" + i + "条\", \"" + types[i] + "\", 1]");
            Toast toast = ShadowToast.getLatestToast();
            assertTrue(AppDriver.text(toast.getView()).contains("第" + i + "条"));
            assertEquals(app.getResources().getColor(colours[i]), ((ColorDrawable) toast.getView().getBackground()).getColor());
            assertEquals(Toast.LENGTH_LONG, toast.getDuration());
        }
        // The callback id is the answer itself. Tapping cancel_text or check_text closes the
        // alert, and that callback receives {"type":"cancel"} or {"type":"check"}.
        for (String answer : new String[]{"cancel", "check"}) {
            page.exec("CommonPlugin", "showAlert", answer, "[\"删除这条记录？\"]");
            AlertDialog alert = ShadowAlertDialog.getLatestAlertDialog();
            alert.getWindow().findViewById("cancel".equals(answer) ? R.id.cancel_text : R.id.check_text).performClick();
            assertFalse(alert.isShowing());
            assertEquals("{\"type\":\"" + answer + "\"}", page.getLastResult(answer).getMessage());
        }
        page.exec("CommonPlugin", "showLoading", "l1", "[\"提交中\"]");
        // showLoading leaves a showing dialog, and hideLoading hides that same dialog rather than
        // making a new one.
        Dialog loading = ShadowDialog.getLatestDialog();
        assertTrue(loading.isShowing());
        page.exec("CommonPlugin", "hideLoading", "l2", "[]");
        assertFalse(loading.isShowing());
        // getUnionId returns the "unionid" preference set at the start of the test, quoted as a
        // JSON string.
        page.exec("DevicePlugin", "getUnionId", "d1", "[]");
        assertEquals("\"u1002\"", page.getLastResult("d1").getMessage());
    }

    @Test
    public void browsersLoadTheirUrlUnderTheirTitleBars() {
        String page = "http://www.example/notice.html";
        // Each browser reads its URL from a different extra: "url" here, "link" (with "name" as
        // the title) next, and "load_url" for the external page.
        WebviewBrowserActivity browser = AppDriver.open(WebviewBrowserActivity.class, new Intent().putExtra("url", page));
        assertEquals(page, shadowOf(webView(browser)).getLastLoadedUrl());

        String certify = "http://app.campusapp.example/v1/openconnected/certify";
        WebViewNoNavigationBarActivity plain = AppDriver.open(WebViewNoNavigationBarActivity.class,
                new Intent().putExtra("link", certify).putExtra("name", "实名认证"));
        AppDriver.settle(300);
        assertEquals(certify, shadowOf(webView(plain)).getLastLoadedUrl());
        assertTrue(AppDriver.text(plain).contains("实名认证"));

        String article = "http://www.example/outside.html";
        ExternalWebViewActivity external = AppDriver.open(ExternalWebViewActivity.class, new Intent()
                .putExtra("load_url", article).putExtra("show_titlebar", true).putExtra("titlebar_color", "")
                .putExtra("title", "外部文章").putExtra("json", "{\"articleId\":7,\"commentCount\":2,\"title\":\"外部文章\"}"));
        assertEquals(article, shadowOf(webView(external)).getLastLoadedUrl());
        assertEquals(View.VISIBLE, external.findViewById(R.id.webview_titlebar).getVisibility());
        // The external page shows the commentCount from its "json" extra, which is 2, as the
        // comment number.
        assertEquals("2", ((TextView) external.findViewById(R.id.comment_list_num)).getText().toString());
    }

    /** The page's bridge: what its cordova.exec calls. */
    /** The application tab's text, its grid laid out (the tab bar takes the main screen's height). */
    private static String tab(MainActivity main) {
        // Returns "" while the application tab's grid is not yet inflated, so waitFor keeps
        // polling instead of failing on null.
        GridView grid = (GridView) main.findViewById(R.id.app_gridview);
        if (grid == null) return "";
        // Measures and lays the grid out at exactly 480×800. A GridView creates its item views
        // during layout, so without this the grid could have no children and its text would be
        // empty.
        grid.measure(View.MeasureSpec.makeMeasureSpec(480, View.MeasureSpec.EXACTLY), View.MeasureSpec.makeMeasureSpec(800, View.MeasureSpec.EXACTLY));
        grid.layout(0, 0, 480, 800);
        return AppDriver.text(grid);
    }

    static CordovaWebView bridge(Activity activity) {
        // Returns the object registered on the page's WebView under
        // SystemWebViewEngine.BRIDGE_NAME, cast to CordovaWebView, so tests can call exec and
        // getLastResult on it.
        return (CordovaWebView) shadowOf(webView(activity)).getJavascriptInterface(SystemWebViewEngine.BRIDGE_NAME);
    }

    static WebView webView(Activity activity) {
        // Takes the first WebView under the decor view. If the screen has none, get(0) throws.
        return AppDriver.findAll(activity.getWindow().getDecorView(), WebView.class).get(0);
    }

    private static View row(AbsListView list, String name) {
        // Only looks at children that are currently laid out, so a row off screen is not found and
        // the test fails with "not shown".
        for (int i = 0; i < list.getChildCount(); i++) {
            View row = list.getChildAt(i);
            if (AppDriver.text(row).contains(name)) return row;
        }
        throw new AssertionError(name + " not shown");
    }

    private static void click(GridView grid, String name) {
        View row = row(grid, name);
        // Gets the row's position and its adapter id, then calls performItemClick so the grid's
        // item-click listener runs as it would for a tap.
        int position = grid.getPositionForView(row);
        grid.performItemClick(row, position, grid.getItemIdAtPosition(position));
    }
}
