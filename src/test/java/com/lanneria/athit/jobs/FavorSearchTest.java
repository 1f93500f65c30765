/*
 * Checks the favourites and search screens against the stub server. setUp registers a fixed uuid
 * and logs in through ReadTest.logIn, and tearDown empties ReadApi.FAVOURS so one test's
 * favourites never show in another. The favourite test favours an article from its screen, then
 * lists, opens and removes it in FavorActivity. The search test submits queries through the action
 * bar's SearchView and inspects the ListView and the intent a row tap starts.
 */
package com.lanneria.athit.jobs;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.content.Intent;
import android.support.v7.widget.SearchView;
import android.widget.ListView;
import android.widget.TextView;

import com.lanneria.athit.AppDriver;
import com.lanneria.athit.R;
import com.lanneria.athit.model.AppPreferences;
import com.lanneria.athit.stubserver.AppApi;
import com.lanneria.athit.stubserver.ReadApi;
import com.lanneria.athit.ui.activity.FavorActivity;
import com.lanneria.athit.ui.activity.NewsWebViewActivity;
import com.lanneria.athit.ui.activity.SearchActivity;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;

/** Favourites and search. */
@RunWith(RobolectricTestRunner.class)
public class FavorSearchTest {
    @Before
    public void setUp() {
        AppDriver.serve();
        AppPreferences prefs = new AppPreferences(RuntimeEnvironment.getApplication());
        prefs.setUuid("favor-test-uuid");
        AppApi.UUIDS.add("favor-test-uuid");
        ReadTest.logIn(prefs);
    }

    @After
    public void tearDown() {
        ReadApi.FAVOURS.clear();
    }

    /**
     * Counts only data rows: the adapter's count includes header and footer views, which are
     * subtracted here.
     */
    static int rows(ListView list) {
        return list.getAdapter().getCount() - list.getFooterViewsCount() - list.getHeaderViewsCount();
    }

    @Test
    public void favourThenListThenRemove() {
        NewsWebViewActivity article = ReadTest.openArticle("103");
        article.findViewById(R.id.webView_favor).performClick();
        // The server keys favourites by user and then by article id. getOrDefault with an empty
        // map keeps the wait from throwing before the user's entry exists. The wait's result is
        // not asserted; the row count below fails if the favourite never arrived.
        AppDriver.waitFor(() -> ReadApi.FAVOURS.getOrDefault("user:1", java.util.Map.of()).containsKey("103"), 5000);

        FavorActivity favor = AppDriver.open(FavorActivity.class, new Intent(RuntimeEnvironment.getApplication(), FavorActivity.class));
        ListView list = (ListView) favor.findViewById(R.id.favor_listView);
        assertTrue(AppDriver.waitFor(() -> rows(list) == 1, 10000));
        assertTrue(AppDriver.text(favor), AppDriver.text(favor).contains("人工智能前沿讲座预告"));

        // tapping opens the article
        list.performItemClick(list.getAdapter().getView(0, null, list), 0, 0);
        Intent open = AppDriver.nextStarted();
        assertEquals("103", open.getStringExtra("article_id"));

        // a long press and the dialog's button remove it from the list and the server
        list.getOnItemLongClickListener().onItemLongClick(list, list.getAdapter().getView(0, null, list), 0, 0);
        ShadowDialog.getLatestDialog().findViewById(R.id.cancel_btn).performClick();
        assertTrue(AppDriver.waitFor(() -> rows(list) == 0, 5000));
        assertTrue(ReadApi.FAVOURS.get("user:1").isEmpty());
    }

    @Test
    public void searchByKeywordAndNoMatch() {
        SearchActivity search = AppDriver.open(SearchActivity.class, new Intent(RuntimeEnvironment.getApplication(), SearchActivity.class));
        SearchView box = (SearchView) search.getSupportActionBar().getCustomView().findViewById(R.id.search_view);
        ListView list = (ListView) search.findViewById(R.id.news_search_listView);
        // Passing true submits the query, as pressing search would.
        box.setQuery("讲座", true);
        // The seed is expected to hold exactly two matches for this keyword, with article 105 in
        // the lecture column listed first.
        assertTrue(AppDriver.waitFor(() -> rows(list) == 2, 10000));
        list.performItemClick(list.getAdapter().getView(0, null, list), 0, 0);
        Intent open = AppDriver.nextStarted();
        assertEquals(NewsWebViewActivity.class.getName(), open.getComponent().getClassName());
        assertEquals("105", open.getStringExtra("article_id"));
        assertEquals("学术讲座", open.getStringExtra("article_column"));

        box.setQuery("不存在的词", true);
        TextView info = (TextView) search.findViewById(R.id.search_info);
        // contentEquals compares with the TextView's CharSequence directly, so a styled text still
        // matches.
        assertTrue(AppDriver.waitFor(() -> "未找到相关文章".contentEquals(info.getText()), 10000));
        assertEquals(0, rows(list));
    }
}
