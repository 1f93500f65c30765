/*
 * Tests column subscriptions: the read tab shows one tab per subscribed column, the add button
 * leads through groups to columns with subscribe toggles, and a column page lists articles and can
 * subscribe or unsubscribe. Before each test a fresh uuid is registered in AppApi.UUIDS, stored in
 * preferences, and the session's subscribed and unsubscribed sets are cleared. The server's list
 * for that uuid is read through AppApi.subscribed("uuid:" + uuid). The main screen is built with
 * Robolectric, kept in main, and torn down after each test.
 */
package com.lanneria.athit.jobs;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.app.Activity;
import android.content.Intent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;

import com.lanneria.athit.AppDriver;
import com.lanneria.athit.R;
import com.lanneria.athit.model.AppPreferences;
import com.lanneria.athit.model.account.UserSession;
import com.lanneria.athit.stubserver.AppApi;
import com.lanneria.athit.stubserver.StubServer;
import com.lanneria.athit.ui.activity.ColumnActivity;
import com.lanneria.athit.ui.activity.MainActivity;
import com.lanneria.athit.ui.activity.SubsEditClassaActivity;
import com.lanneria.athit.ui.activity.SubsEditClassbActivity;
import com.lanneria.athit.ui.widget.ColumnSubscribeUpdateItem;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowToast;

import java.util.Arrays;
import java.util.List;
import java.util.UUID;

/** Columns: subscribed columns as the read tab's tabs, groups → columns → subscribe, a column's page. */
@RunWith(RobolectricTestRunner.class)
public class ColumnsTest {
    private String uuid;
    /**
     * Kept so that tearDown can pause, stop and destroy the main screen this test built.
     */
    private ActivityController<MainActivity> main;

    @Before
    public void setUp() {
        AppDriver.serve();
        // As the splash stores a uuid handed out by get-uuid.
        uuid = UUID.randomUUID().toString();
        // Only uuids in UUIDS are accepted for subscriptions.
        // aRefusedSubscribeLeavesTheColumnPageAsItWas stores one that is not in it to get a
        // refusal.
        AppApi.UUIDS.add(uuid);
        new AppPreferences(RuntimeEnvironment.getApplication()).setUuid(uuid);
        // These sets are read statically and outlive a test, so they are cleared before and after.
        UserSession.getSubscribed().clear();
        UserSession.getUnsubscribed().clear();
    }

    @After
    public void tearDown() {
        AppDriver.quiet();
        if (main != null) main.pause().stop().destroy();
        UserSession.getSubscribed().clear();
        UserSession.getUnsubscribed().clear();
    }

    private List<Integer> serverSubscribed() {
        return AppApi.subscribed("uuid:" + uuid);
    }

    private MainActivity openMain() {
        // setup() runs the main screen through create, start and resume. Waiting for "学术讲座" means
        // the subscribed columns have loaded as tabs.
        main = Robolectric.buildActivity(MainActivity.class,
                new Intent(RuntimeEnvironment.getApplication(), MainActivity.class)).setup();
        assertTrue(AppDriver.waitFor(() -> AppDriver.text(main.get()).contains("学术讲座"), 10000));
        return main.get();
    }

    /** The group list's second group, then its column list, as the main screen's add button reaches them. */
    private SubsEditClassbActivity openStudyGroup(MainActivity activity) throws Exception {
        // The add button is found as a LinearLayout anywhere in the decor view. follow(1000) then
        // returns the group list it started.
        find(activity.getWindow().getDecorView(), R.id.add_btn, LinearLayout.class).performClick();
        SubsEditClassaActivity groups = (SubsEditClassaActivity) AppDriver.follow(1000);
        ListView list = (ListView) groups.findViewById(R.id.class_layout_content);
        assertTrue(AppDriver.waitFor(() -> list.getChildCount() == 2, 10000));
        // Waits until both groups are shown, then taps the second one (position 1, id 0) to reach
        // its columns.
        list.performItemClick(list.getChildAt(1), 1, 0);
        SubsEditClassbActivity columns = (SubsEditClassbActivity) AppDriver.follow(1000);
        assertTrue(AppDriver.waitFor(() -> AppDriver.text(columns).contains("考研资讯"), 10000));
        return columns;
    }

    /** 考研资讯's page, opened with the extras the column list puts. */
    private static ColumnActivity openStudyColumn() {
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), ColumnActivity.class);
        intent.putExtra("subscribe_id", 9);
        intent.putExtra("subscribe_name", "考研资讯");
        return AppDriver.open(ColumnActivity.class, intent);
    }

    @Test
    public void subscribingInAGroupAddsTheColumnsTab() throws Exception {
        MainActivity activity = openMain();
        assertFalse(AppDriver.text(activity).contains("考研资讯"));
        SubsEditClassbActivity columns = openStudyGroup(activity);
        // The group's columns with their toggles: subscribed (✓) and not (+).
        assertTrue(AppDriver.text(columns).contains("学术讲座\n讲座预告\n✓\n考研资讯\n考研经验与信息\n+"));

        ListView list = (ListView) columns.findViewById(R.id.class_layout_content);
        // Row 1 is 考研资讯, shown with "+". A new uuid starts with 3, 5 and 7; the next test removes
        // 学术讲座 and leaves 3 and 5. So this tap makes the list 3, 5, 7, 9.
        find(list.getChildAt(1), R.id.column_subscribe, ColumnSubscribeUpdateItem.class).performClick();
        assertTrue(AppDriver.waitFor(() -> serverSubscribed().contains(9), 10000));
        assertEquals(Arrays.asList(3, 5, 7, 9), serverSubscribed());

        // Back on the main screen the read tab has the column's tab, listing its articles.
        assertTrue(AppDriver.waitFor(() -> AppDriver.text(activity).contains("考研资讯"), 10000));
        TextView tab = findText(activity.getWindow().getDecorView(), "考研资讯");
        // Selecting the tab loads its articles. rows builds every row through the adapters, so an
        // article is found even if it is not laid out.
        tab.performClick();
        assertTrue(AppDriver.waitFor(() -> rows(activity.getWindow().getDecorView()).contains("考研复试经验分享会"), 10000));
    }

    @Test
    public void columnPageUnsubscribesAndTheTabGoes() throws Exception {
        MainActivity activity = openMain();
        SubsEditClassbActivity columns = openStudyGroup(activity);
        ListView list = (ListView) columns.findViewById(R.id.class_layout_content);
        // Row 0 is the subscribed 学术讲座, so its page offers "移出我的栏目". The tap leaves 3 and 5 on the
        // server, switches the button to "加入我的栏目", and the main screen drops the tab.
        list.performItemClick(list.getChildAt(0), 0, 0);
        Activity page = AppDriver.follow(1000);
        assertTrue(page instanceof ColumnActivity);
        assertTrue(AppDriver.waitFor(() -> AppDriver.text(page).contains("人工智能前沿讲座预告"), 10000));
        assertTrue(AppDriver.text(page).contains("人工智能与教育讲座举行\n教育学院\n10-12 15:00\n42")); // its reads (article_extras)
        assertTrue(AppDriver.text(page).contains("移出我的栏目"));

        page.findViewById(R.id.subscribe_btn).performClick();
        assertTrue(AppDriver.waitFor(() -> AppDriver.text(page).contains("加入我的栏目"), 10000));
        assertEquals(Arrays.asList(3, 5), serverSubscribed());
        assertTrue(AppDriver.waitFor(() -> !AppDriver.text(activity).contains("学术讲座"), 10000));
    }

    @Test
    public void aRefusedSubscribeLeavesTheColumnPageAsItWas() {
        // A uuid the server never handed out: it refuses the subscription.
        new AppPreferences(RuntimeEnvironment.getApplication()).setUuid("not-from-get-uuid");
        // Opens 考研资讯 directly and waits for an article, the description and the join button before
        // tapping.
        ColumnActivity page = openStudyColumn();
        assertTrue(AppDriver.waitFor(() -> AppDriver.text(page).contains("考研复试经验分享会")
                && AppDriver.text(page).contains("考研经验与信息") && AppDriver.text(page).contains("加入我的栏目"), 10000));

        page.findViewById(R.id.subscribe_btn).performClick();
        assertTrue(AppDriver.waitFor(() -> ShadowToast.getLatestToast() != null
                && AppDriver.text(ShadowToast.getLatestToast().getView()).contains("订阅失败，再点点看吧"), 10000));
        // After the refusal toast, the button, the local subscribed set and the server list all
        // stay as they were.
        assertTrue(AppDriver.text(page).contains("加入我的栏目"));
        assertTrue(UserSession.getSubscribed().isEmpty());
        assertFalse(AppApi.subscribed("uuid:not-from-get-uuid").contains(9));
    }

    @Test
    public void columnPageLoadsItsNextPageThenSaysItWasTheLast() {
        // This test changes the stub's shared article list and its route. The deep copy and the
        // saved handler are put back in finally, so later tests see the original data even if this
        // one fails.
        com.google.gson.JsonArray articles = AppApi.data.getAsJsonArray("articles");
        com.google.gson.JsonArray saved = articles.deepCopy();
        StubServer.Handler columnArticles = StubServer.ROUTES.get("subscribe_2");
        try {
            // 12 articles in 考研资讯: a page of 10, then a page of 2
            for (int i = 1; i <= 11; i++) {
                // Publish times rise with i. The first page shows 往期经验3 but not 往期经验2, so the
                // newest ten come first and 往期经验2 and 1 wait for page 2.
                articles.add(AppApi.obj("id", 900 + i, "column_id", 9, "title", "往期经验" + i, "author", "研究生院",
                        "publish_time", "2024-09-" + (10 + i) + "T08:00:00", "content", "经验" + i));
            }
            ColumnActivity page = openStudyColumn();
            View root = page.getWindow().getDecorView();
            assertTrue(AppDriver.waitFor(() -> rows(root).contains("往期经验3\n"), 10000));
            assertFalse(rows(root).contains("往期经验2\n"));

            // a failed page 2 leaves the footer ready, and the next tap asks for page 2 again
            StubServer.route("subscribe_2", r -> StubServer.Resp.of(500, "text/plain", new byte[0]));
            page.findViewById(R.id.load_more_tv).performClick();
            assertTrue(AppDriver.waitFor(() -> ShadowToast.getLatestToast() != null
                    && AppDriver.text(ShadowToast.getLatestToast().getView()).contains("数据请求错误"), 5000));
            StubServer.route("subscribe_2", columnArticles);
            page.findViewById(R.id.load_more_tv).performClick();
            assertTrue(AppDriver.waitFor(() -> rows(root).contains("往期经验1\n"), 10000));
            page.findViewById(R.id.load_more_tv).performClick();
            assertTrue(AppDriver.waitFor(() -> ShadowToast.getLatestToast() != null
                    && AppDriver.text(ShadowToast.getLatestToast().getView()).contains("已经是最后一页了"), 5000));
        } finally {
            AppApi.data.add("articles", saved);
            StubServer.route("subscribe_2", columnArticles);
        }
    }

    private static <T extends View> T find(View root, int id, Class<T> type) {
        // Depth-first search that returns the first view matching both the id and the type, or
        // null if there is none.
        if (root.getId() == id && type.isInstance(root)) return type.cast(root);
        if (root instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) root).getChildCount(); i++) {
                T found = find(((ViewGroup) root).getChildAt(i), id, type);
                if (found != null) return found;
            }
        }
        return null;
    }

    /** The text of the rows of every list on screen, built through the lists' adapters. */
    private static String rows(View root) {
        StringBuilder out = new StringBuilder();
        if (root instanceof ListView) {
            ListView list = (ListView) root;
            for (int i = 0; list.getAdapter() != null && i < list.getAdapter().getCount(); i++) {
                // Asks the adapter for each position with no view to reuse, so rows off screen are
                // included. Each row ends with a newline, so a check for "往期经验1\n" does not match
                // 往期经验10 or 往期经验11.
                View row = list.getAdapter().getView(i, null, list);
                if (row != null) out.append(AppDriver.text(row)).append('\n');
            }
        } else if (root instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) root).getChildCount(); i++) out.append(rows(((ViewGroup) root).getChildAt(i)));
        }
        return out.toString();
    }

    private static TextView findText(View root, String text) {
        // Requires the whole text to be equal, so the tab "考研资讯" is found and not a longer text
        // that contains it.
        if (root instanceof TextView && text.contentEquals(((TextView) root).getText())) return (TextView) root;
        if (root instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) root).getChildCount(); i++) {
                TextView found = findText(((ViewGroup) root).getChildAt(i), text);
                if (found != null) return found;
            }
        }
        return null;
    }
}
