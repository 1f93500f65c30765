/*
 * Exercises the read tab's article list and the article screen against the stub server. setUp
 * stores one fixed UUID both in preferences and in AppApi.UUIDS. tearDown clears the static like,
 * dislike and favour stores, the session's read-article ids and the share SDK's SHARED list, all
 * of which would otherwise carry over between tests. The static helpers logIn, readFragment, pull,
 * webView and openArticle are shared building blocks: the list test finds the fragment and scrolls
 * and pulls it, while the article tests open a screen by id and inspect its WebView.
 */
package com.lanneria.athit.jobs;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.support.v4.app.Fragment;
import android.view.View;
import android.webkit.CookieManager;
import android.webkit.WebView;
import android.widget.ListView;
import android.widget.TextView;

import com.lanneria.athit.AppDriver;
import com.lanneria.athit.R;
import com.lanneria.athit.model.AppPreferences;
import com.lanneria.athit.model.account.UserSession;
import com.lanneria.athit.stubserver.AppApi;
import com.lanneria.athit.stubserver.ReadApi;
import com.lanneria.athit.ui.activity.CommentListActivity;
import com.lanneria.athit.ui.activity.LoginActivity;
import com.lanneria.athit.ui.activity.MainActivity;
import com.lanneria.athit.ui.activity.NewsWebViewActivity;
import com.lanneria.athit.ui.activity.ShowWebImageActivity;
import com.lanneria.athit.ui.fragments.ReadFragment;
import com.sina.weibo.sdk.api.share.WeiboShareSDK;
import com.sina.weibo.sdk.api.WebpageObject;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;

import java.util.ArrayList;
import java.util.Arrays;

/** The read tab's article list and the article screen. */
@RunWith(RobolectricTestRunner.class)
public class ReadTest {
    private AppPreferences prefs;

    @Before
    public void setUp() {
        AppDriver.serve();
        prefs = new AppPreferences(RuntimeEnvironment.getApplication());
        prefs.setUuid("read-test-uuid");
        // The preference value and the stub's UUID set must hold the same string.
        AppApi.UUIDS.add("read-test-uuid");
    }

    @After
    public void tearDown() {
        // quiet runs before the static stores are cleared.
        AppDriver.quiet();
        ReadApi.LIKES.clear();
        ReadApi.DISLIKES.clear();
        ReadApi.FAVOURS.clear();
        UserSession.getInstance().getReadNewsIds().clear();
        WeiboShareSDK.SHARED.clear();
    }

    /** Log in as the log-in code stores it: is_login, user_id, token, cookie. */
    static void logIn(AppPreferences prefs) {
        prefs.putBoolean("is_login", true);
        prefs.setUserId("1");
        // The token is issued by the stub for user "1", matching setUserId. The fixed cookie is
        // what the article test later expects to find in the CookieManager as sessionid=.
        prefs.putString("token", AppApi.issueToken("1"));
        prefs.setCookie("sessionid=read-test");
    }

    static ReadFragment readFragment(MainActivity main) {
        // The ReadFragment is nested inside a tab fragment, so the search goes through each added
        // tab's child fragments. It returns the first ReadFragment that has a view, or null while
        // none has been created yet.
        for (Fragment tab : main.getSupportFragmentManager().getFragments()) {
            if (tab.isAdded() && tab.getChildFragmentManager().getFragments() != null) {
                for (Fragment f : tab.getChildFragmentManager().getFragments()) {
                    if (f instanceof ReadFragment && f.getView() != null) return (ReadFragment) f;
                }
            }
        }
        return null;
    }

    /** A finger pulling the view down by 400 px and letting go. */
    static void pull(View v) {
        // All events share the down time t, and each move's event time is offset by its y. The
        // moves run y = 50, 90, … 410, ten in all, so the finger travels 400 px from the down at y
        // 10 to the up at y 410.
        long t = android.os.SystemClock.uptimeMillis();
        v.dispatchTouchEvent(android.view.MotionEvent.obtain(t, t, android.view.MotionEvent.ACTION_DOWN, 100, 10, 0));
        for (int y = 50; y <= 410; y += 40) {
            v.dispatchTouchEvent(android.view.MotionEvent.obtain(t, t + y, android.view.MotionEvent.ACTION_MOVE, 100, y, 0));
        }
        v.dispatchTouchEvent(android.view.MotionEvent.obtain(t, t + 500, android.view.MotionEvent.ACTION_UP, 100, 410, 0));
    }

    @Test
    public void listPagesLoadMoreAndReadMarks() throws Exception {
        MainActivity main = AppDriver.open(MainActivity.class, new Intent(RuntimeEnvironment.getApplication(), MainActivity.class));
        final ReadFragment[] read = new ReadFragment[1];
        // The result of the wait is not asserted, so a ReadFragment that never appears shows up as
        // an exception on the next line.
        AppDriver.waitFor(() -> (read[0] = readFragment(main)) != null, 5000);
        final ListView list = (ListView) read[0].getView().findViewById(R.id.news_listView);
        assertTrue(AppDriver.waitFor(() -> list.getAdapter().getCount() > 1, 10000));
        // newest first; the recommended article shows its mark, its author (is_local) and its picture
        list.measure(View.MeasureSpec.makeMeasureSpec(480, View.MeasureSpec.EXACTLY), View.MeasureSpec.makeMeasureSpec(2000, View.MeasureSpec.EXACTLY));
        list.layout(0, 0, 480, 2000);
        String row = AppDriver.text(main);
        assertTrue(row, row.contains("推荐\n人工智能与教育讲座举行") && row.contains("教育学院"));

        // with its end in view, the list loads the next page each time until the last one, then stops
        int all = AppApi.data.getAsJsonArray("articles").size();
        AppDriver.waitFor(() -> {
            list.measure(View.MeasureSpec.makeMeasureSpec(480, View.MeasureSpec.EXACTLY), View.MeasureSpec.makeMeasureSpec(2000, View.MeasureSpec.EXACTLY));
            list.layout(0, 0, 480, 2000); // the list is scrolled to its end again
            return list.getAdapter().getCount() - list.getFooterViewsCount() >= all;
        }, 10000);
        AppDriver.settle(1000);
        // After settle(1000), an exact match excluding both footer and header shows that no
        // further page was loaded after the last one.
        assertEquals(all, list.getAdapter().getCount() - list.getFooterViewsCount() - list.getHeaderViewsCount());

        // pull to refresh reloads page 1
        pull(read[0].getView().findViewById(R.id.ptr_layout));
        // After the pull, only page 1 remains: two entries besides the footer. The wait is not
        // asserted.
        AppDriver.waitFor(() -> list.getAdapter().getCount() - list.getFooterViewsCount() == 2, 10000);

        // tapping an article opens it with ReadFragment's extras and marks it read
        View first = list.getAdapter().getView(0, null, list);
        list.performItemClick(first, 0, list.getAdapter().getItemId(0));
        Intent open = AppDriver.nextStarted();
        assertEquals(NewsWebViewActivity.class.getName(), open.getComponent().getClassName());
        assertEquals("105", open.getStringExtra("article_id"));
        assertEquals("http://app.campusnews.example/articles/article/105", open.getStringExtra("article_url"));
        assertEquals("2024-10-12", open.getStringExtra("article_date"));
        // The row is rebuilt after the tap, and its title colour must now be
        // news_source_text_color, the read mark.
        TextView title = ((com.lanneria.athit.ui.adapter.NewsAdapter.NewsItemHolder) list.getAdapter().getView(0, null, list).getTag()).title;
        assertEquals(main.getResources().getColor(R.color.news_source_text_color), title.getCurrentTextColor());
    }

    static WebView webView(View v) {
        // Depth-first search that returns the first WebView found under v, or null if there is
        // none.
        if (v instanceof WebView) return (WebView) v;
        if (v instanceof android.view.ViewGroup) {
            for (int i = 0; i < ((android.view.ViewGroup) v).getChildCount(); i++) {
                WebView w = webView(((android.view.ViewGroup) v).getChildAt(i));
                if (w != null) return w;
            }
        }
        return null;
    }

    static NewsWebViewActivity openArticle(String id) {
        // Sends the same three extras that the list test sees ReadFragment send. It then waits,
        // without asserting, until either column name appears on the screen.
        Intent i = new Intent(RuntimeEnvironment.getApplication(), NewsWebViewActivity.class);
        i.putExtra("article_id", id);
        i.putExtra("article_url", "http://app.campusnews.example/articles/article/" + id);
        i.putExtra("article_date", "2024-10-12");
        NewsWebViewActivity a = AppDriver.open(NewsWebViewActivity.class, i);
        AppDriver.waitFor(() -> AppDriver.text(a).contains("学术讲座") || AppDriver.text(a).contains("校园新闻"), 10000);
        return a;
    }

    @Test
    public void articleLoadsLikesFavoursSharesAndOpensImagesAndComments() throws Exception {
        // Logging in before the screen opens is what lets the session cookie reach the
        // CookieManager checked below.
        logIn(prefs);
        NewsWebViewActivity a = openArticle("105");
        WebView web = webView(a.getWindow().getDecorView());
        assertEquals("http://app.campusnews.example/articles/article/105", shadowOf(web).getLastLoadedUrl());
        assertTrue(CookieManager.getInstance().getCookie("http://app.campusnews.example").contains("sessionid="));
        TextView likes = (TextView) a.findViewById(R.id.webView_like_num), dislikes = (TextView) a.findViewById(R.id.webView_dislike_num);
        assertEquals("0", likes.getText().toString());

        // like once: the count and the server change; a dislike after a like is refused
        a.findViewById(R.id.webView_like_layout).performClick();
        // LIKES maps an article id to a set of user keys, such as "user:1".
        AppDriver.waitFor(() -> ReadApi.LIKES.getOrDefault("105", java.util.Set.of()).contains("user:1"), 5000);
        assertEquals("1", likes.getText().toString());
        a.findViewById(R.id.webView_dislike_layout).performClick();
        // There is no change to wait for, so a fixed settle gives a refused dislike the time to
        // show, both on screen and on the server.
        AppDriver.settle(300);
        assertEquals("0", dislikes.getText().toString());
        assertTrue(ReadApi.DISLIKES.getOrDefault("105", java.util.Set.of()).isEmpty());
        // favour, and a fresh screen shows both states from the server
        a.findViewById(R.id.webView_favor).performClick();
        // FAVOURS is keyed by user first, then by article id.
        AppDriver.waitFor(() -> ReadApi.FAVOURS.getOrDefault("user:1", java.util.Map.of()).containsKey("105"), 5000);
        NewsWebViewActivity again = openArticle("105");
        assertEquals("1", ((TextView) again.findViewById(R.id.webView_like_num)).getText().toString());

        // share to Weibo hands over the article's title, URL and description
        a.findViewById(R.id.webView_share).performClick();
        ShadowDialog.getLatestDialog().findViewById(R.id.weibo_share).performClick();
        WebpageObject shared = (WebpageObject) WeiboShareSDK.SHARED.get(0).multiMessage.mediaObject;
        assertEquals(Arrays.asList("人工智能与教育讲座举行", "http://app.campusnews.example/articles/article/105", "讲座由教育学院主办。"),
                Arrays.asList(shared.title, shared.actionUrl, shared.description));

        // an image in the page opens the viewer with the page's images
        Object bridge = shadowOf(web).getJavascriptInterface("imagelistener");
        // The bridge's type is only known at run time, so openImage is looked up and made
        // accessible through reflection. Its position string "1" comes back as the int extra 1.
        java.lang.reflect.Method open = bridge.getClass().getDeclaredMethod("openImage", String.class, String[].class, String[].class);
        open.setAccessible(true);
        open.invoke(bridge, "1", new String[]{"http://x/1.png", "http://x/2.png"}, new String[]{"a", "b"});
        Intent viewer = AppDriver.nextStarted();
        assertEquals(ShowWebImageActivity.class.getName(), viewer.getComponent().getClassName());
        assertEquals(1, viewer.getIntExtra("position", 0));
        assertEquals(2, viewer.getStringArrayListExtra("imgUrlsList").size());

        // the comment count opens the comment list with the article's title and column
        a.findViewById(R.id.comment_list_layout).performClick();
        Intent comments = AppDriver.nextStarted();
        assertEquals(CommentListActivity.class.getName(), comments.getComponent().getClassName());
        assertEquals("学术讲座", comments.getStringExtra("article_source"));
        assertEquals("人工智能与教育讲座举行", comments.getStringExtra("article_title"));
    }

    @Test
    public void commentBoxAsksToLogInWhenLoggedOut() {
        // Logged out means is_login is false and the user id is empty.
        prefs.putBoolean("is_login", false);
        prefs.setUserId("");
        NewsWebViewActivity a = openArticle("101");
        ListView first = (ListView) a.findViewById(R.id.comment_content_list); // its first comments, under 热门评论
        // The article's comment list has exactly two entries, and the first one's text must
        // contain the commenter and the comment separated by a newline.
        assertTrue(AppDriver.waitFor(() -> first.getAdapter().getCount() == 2 && AppDriver.text(first.getAdapter().getView(0, null, first)).contains("李同学\n写得好"), 5000));
        a.findViewById(R.id.comment_edit).performClick();
        Intent next = AppDriver.nextStarted();
        assertEquals(LoginActivity.class.getName(), next.getComponent().getClassName());
    }
}
