/*
 * Search screen: a SearchView placed in the action bar takes the keyword, and results appear in a
 * NewsListView through SearchResultAdapter. The query, close, item-click and keyboard-showing
 * listeners are separate classes that receive this activity and work through its fields, such as
 * results, currentKeyword, currentPage and totalPages. loadMore fetches further pages on a new
 * thread until totalPages is reached.
 */
package com.lanneria.athit.ui;

import android.content.Context;
import android.graphics.drawable.ColorDrawable;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.support.v7.app.a;
import android.support.v7.widget.SearchView;
import android.text.Html;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.view.inputmethod.InputMethodManager;
import android.widget.AdapterView;
import android.widget.AutoCompleteTextView;
import android.widget.TextView;

import com.lanneria.athit.R;
import com.lanneria.athit.ui.adapter.SearchResultAdapter;
import com.lanneria.athit.ui.widget.NewsListView;
import com.lanneria.athit.ui.widget.OnLoadMoreListener;
import com.lanneria.athit.ui.widget.ToastHelper;
import com.lanneria.athit.util.ScrollHelper;

import java.util.ArrayList;
import java.util.concurrent.Executors;
import java.util.concurrent.ScheduledExecutorService;

public class SearchActivity extends BaseActivity implements OnLoadMoreListener {

    SearchView searchView;
    String lastKeyword;
    String currentKeyword;
    private ScheduledExecutorService executor = Executors.newScheduledThreadPool(10);
    String keyword;
    ToastHelper messageHelper;
    NewsListView listView;
    SearchResultAdapter listAdapter;
    ArrayList results = new ArrayList();
    int totalPages;
    /**
     * Starts at 1. totalPages starts at 0, so loadMore finds no further page until a value is set.
     */
    int currentPage = 1;
    SearchTask searchRunner;
    TextView infoText;
    String pendingQuery = null;
    private InputMethodManager inputMethodManager;
    private ScrollHelper screenHelper = new ScrollHelper();

    private void initViews() {
        infoText = (TextView) findViewById(R.id.search_info);
        infoText.setVisibility(View.GONE);
        listView = (NewsListView) findViewById(R.id.news_search_listView);
        listAdapter = new SearchResultAdapter(results, this);
        listView.setAdapter(listAdapter);
        listView.setOnItemClickListener(itemClickListener);
        listView.setOnRefreshListener(this);
        // loadMore moves the footer to state 1 while a page is loading and to state 2 when no
        // pages remain. State 0 is the starting state.
        listView.setFooterState(0);
    }

    /**
     * Built when the activity is constructed, so it already exists when initViews attaches it
     * during onCreate.
     */
    public AdapterView.OnItemClickListener itemClickListener = new SearchItemClickListener(
            this);

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.search_layout);
        messageHelper = new ToastHelper(this);
        initViews();
        inputMethodManager = (InputMethodManager) getSystemService(Context.INPUT_METHOD_SERVICE);
        searchRunner = new SearchTask(this);
        a actionBar = g();
        actionBar.a(28);
        setTitle(" ");
        actionBar.a(new ColorDrawable(getResources().getColor(R.color.primary_blue)));
        LayoutInflater inflater = (LayoutInflater) getSystemService(LAYOUT_INFLATER_SERVICE);
        View v = inflater.inflate(R.layout.search_layout_title, null);
        searchView = (SearchView) v.findViewById(R.id.search_view);
        // The hint is made white with an HTML font tag, and the text colours of the inner text
        // field are set to white to match.
        searchView.setQueryHint(Html.fromHtml("<font color = #ffffff>" + "搜索文章" + "</font>"));
        AutoCompleteTextView editText = (AutoCompleteTextView) searchView.findViewById(R.id.search_src_text);
        editText.setHintTextColor(getResources().getColor(R.color.white));
        editText.setTextColor(getResources().getColor(R.color.white));
        searchView.setVisibility(View.VISIBLE);
        // The view is iconified by default and then expanded at once, so the search field is
        // already open when the screen appears.
        searchView.setIconifiedByDefault(true);
        searchView.setIconified(false);
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.ICE_CREAM_SANDWICH) {
            searchView.a();
        }
        searchView.setOnCloseListener(new SearchCloseListener(this));
        searchView.setOnQueryTextListener(new SearchQueryListener(this));
        actionBar.a(v, new android.support.v7.app.b(ViewGroup.LayoutParams.WRAP_CONTENT,
                ViewGroup.LayoutParams.WRAP_CONTENT, Gravity.RIGHT | Gravity.CENTER_VERTICAL));
        // Asks for the soft keyboard to be visible and for the window to resize around it.
        // ShowKeyboardTask is then posted after 100 ms on a Handler bound to the main looper.
        getWindow().setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_STATE_VISIBLE
                | WindowManager.LayoutParams.SOFT_INPUT_ADJUST_RESIZE);

        new Handler().postDelayed(new ShowKeyboardTask(this), 100);
    }

    /**
     * Does nothing when there is no input manager or no focused view. Otherwise it hides the
     * keyboard for the focused view's window and takes focus off the SearchView.
     */
    final void hideKeyboard() {
        if (null != inputMethodManager) {
            View localView = getCurrentFocus();
            if (localView != null) {
                inputMethodManager.hideSoftInputFromWindow(localView.getWindowToken(), InputMethodManager.HIDE_NOT_ALWAYS);
                searchView.clearFocus();
            }
        }
    }

    @Override
    public void onRefresh() {


    }


    public void onQueryChanged(String newText) {

    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        switch (item.getItemId()) {
            case android.R.id.home:
                finish();
                break;
        }
        return super.onOptionsItemSelected(item);
    }

    @Override
    public void loadMore() {
        if (currentPage < totalPages) {
            currentPage++;
            listView.setFooterState(1);
            Thread thread = new Thread(new LoadMoreTask2(this, currentKeyword));
            thread.start();
        } else {
            listView.setFooterState(2);
        }
    }

}
