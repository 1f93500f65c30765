/*
 * Lists article drafts stored locally through ArticleDao. Tapping a draft opens it in
 * PublishActivity, and a long press asks to delete it. The drafts list is reloaded on swipe
 * refresh, on onResume and on the "trigger_drafts_refresh" event. The delete path itself fires
 * that event, and the listener is attached in onCreate and detached in onDestroy.
 */
package com.lanneria.athit.ui.fragments;

import android.app.AlertDialog;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.support.v4.app.Fragment;
import android.support.v4.widget.SwipeRefreshLayout;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.widget.AdapterView;
import android.widget.ListView;
import android.widget.TextView;

import com.lanneria.athit.R;
import com.lanneria.athit.evtdroid.event.Event;
import com.lanneria.athit.evtdroid.eventmanager.EventInterface;
import com.lanneria.athit.evtdroid.eventmanager.ListenerInterface;
import com.lanneria.athit.evtdroid.eventmanager.SingletonEventManager;
import com.lanneria.athit.model.entity.ArticleMeta;
import com.lanneria.athit.ui.activity.PublishActivity;
import com.lanneria.athit.ui.adapter.PublishArticleAdapter;
import com.lanneria.athit.util.ArticleDao;

import java.util.List;

public class DraftsFragment extends Fragment {

    /**
     * Set by a tap or long press and read later by the delete dialog's button, so it holds the
     * draft last pressed.
     */
    private int article_id;
    private Context context;
    private View view;
    private AlertDialog dialog;

    private ArticleDao manager;
    private PublishArticleAdapter adapter;
    private SwipeRefreshLayout pullToRefreshView;
    private DraftsRefreshListener draftsRefresh = new DraftsRefreshListener();

    /**
     * Static, so all instances of this fragment share it; each getData call replaces it with a
     * fresh query result.
     */
    private static List<ArticleMeta> allArticleList;

    private ListView draftList;


    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        context = getActivity();
        manager = new ArticleDao(context);
        // DraftsRefreshListener uses adapter, which exists only after onCreateView, so the event
        // must not fire before the view is created.
        SingletonEventManager.getInstance().attach("trigger_drafts_refresh", draftsRefresh);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        super.onCreateView(inflater, container, savedInstanceState);
        view = inflater.inflate(R.layout.publish_drafts, container, false);
        initView();
        return view;
    }

    public void initView() {

        // Must run before the adapter is built below, so the adapter receives a loaded list.
        getData();
        draftList = (ListView) view.findViewById(R.id.publish_draft_listview);
        pullToRefreshView = (SwipeRefreshLayout) view.findViewById(R.id.ptr_layout);
        pullToRefreshView.setOnRefreshListener(new SwipeRefreshLayout.OnRefreshListener() {
            @Override
            public void onRefresh() {
                getData();
                adapter.notifyDataSetChanged();
                // Loading is synchronous, so the spinner is cleared after a short 300 ms delay,
                // not when a response arrives.
                pullToRefreshView.postDelayed(new Runnable() {
                    @Override
                    public void run() {
                        pullToRefreshView.setRefreshing(false);
                    }
                }, 300);
            }
        });
        pullToRefreshView.setColorSchemeResources(android.R.color.holo_red_dark,
                android.R.color.holo_blue_dark,
                android.R.color.holo_orange_dark);
        adapter = new PublishArticleAdapter(context, allArticleList);
        draftList.setAdapter(adapter);
        draftList.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                // Drafts are identified by their local row id, which is passed to PublishActivity
                // as draft_articleId.
                article_id = allArticleList.get(position).getId();
                Intent article_intent = new Intent();
                article_intent.setClass(getActivity(), PublishActivity.class);
                article_intent.putExtra("draft_articleId", article_id);
                startActivity(article_intent);
            }
        });

        draftList.setOnItemLongClickListener(new AdapterView.OnItemLongClickListener() {
            @Override
            public boolean onItemLongClick(AdapterView<?> parent, View view, int position, long id) {
                // Captures the id before the dialog opens; the dialog's button deletes whatever id
                // is stored when it is pressed.
                article_id = allArticleList.get(position).getId();
                showCancelDialog();
                // Returning true consumes the long press, so the tap handler does not open the
                // draft as well.
                return true;
            }
        });
    }

    /**
     * Replaces allArticleList with the result of a fresh query; the click handlers index into this
     * list by position.
     */
    public void getData() {
        allArticleList = manager.getAllArticles();
    }

    @Override
    public void onResume() {
        super.onResume();
        // Reloads when the fragment becomes visible again, for example after returning from
        // PublishActivity.
        getData();
        adapter.notifyDataSetChanged();
    }

    private void showCancelDialog() {
        // The custom layout is set on the window after show(), replacing the dialog's default
        // content.
        dialog = new AlertDialog.Builder(getActivity()).create();
        dialog.show();
        Window window = dialog.getWindow();
        window.setContentView(R.layout.favor_activity_cancel_dialog);
        TextView cancelBtn = (TextView) window.findViewById(R.id.cancel_btn);
        cancelBtn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The draft row and its pictures are removed by the same id, then the event makes
                // this fragment's listener reload the list.
                manager.deleteArticle(article_id);
                manager.deletePicturesByArticleId(article_id);
                SingletonEventManager.getInstance().trigger(new Event("trigger_drafts_refresh"));
                dialog.cancel();
            }
        });
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        // Detaches by event name, matching the attach in onCreate.
        SingletonEventManager.getInstance().detach("trigger_drafts_refresh");
    }

    private class DraftsRefreshListener implements ListenerInterface {

        @Override
        public void onEvent(EventInterface ei) {
            getData();
            adapter.notifyDataSetChanged();
        }
    }

}
