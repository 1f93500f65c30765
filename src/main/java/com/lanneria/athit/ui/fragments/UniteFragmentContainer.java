/*
 * Shows the user's subscribed columns as tabs of a ViewPager and offers a popup with two grids for
 * reordering, subscribing and unsubscribing them. Worker threads call the HTTP API and post each
 * response body to the main-thread handler, tagged by `what`: 1 for a subscribe change, 2 for the
 * full list and 3 for a reorder. The subscribed and unsubscribed lists held in UserSession are the
 * shared state. The handler, the grid click handlers and the drag listener all change those lists,
 * and both the pager pages and the popup adapters are rebuilt from them. onCreate must run before
 * onCreateView, because initView may build the pager from the `pages` and `adapter` objects
 * created there.
 */
package com.lanneria.athit.ui.fragments;

import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.drawable.BitmapDrawable;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.support.annotation.Nullable;
import android.support.v4.view.ViewPager;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.GridView;
import android.widget.LinearLayout;
import android.widget.PopupWindow;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.lanneria.athit.R;
import com.lanneria.athit.evtdroid.eventmanager.EventInterface;
import com.lanneria.athit.evtdroid.eventmanager.ListenerInterface;
import com.lanneria.athit.evtdroid.eventmanager.SingletonEventManager;
import com.lanneria.athit.model.AppPreferences;
import com.lanneria.athit.model.CacheStore;
import com.lanneria.athit.model.account.UserSession;
import com.lanneria.athit.model.entity.Subscription;
import com.lanneria.athit.ui.activity.ColumnActivity;
import com.lanneria.athit.ui.activity.MainActivity;
import com.lanneria.athit.ui.adapter.ColumnFragmentPagerItemAdapter;
import com.lanneria.athit.ui.adapter.ColumnGridviewAdapter;
import com.lanneria.athit.ui.adapter.DragableColumnGridviewAdapter;
import com.lanneria.athit.ui.widget.ColorToast;
import com.lanneria.athit.ui.widget.DynamicGrid.DynamicGridView;
import com.lanneria.athit.ui.widget.IconFontTextView;
import com.lanneria.athit.util.ApiClient;
import com.lanneria.athit.util.SubscriptionCache;
import com.lanneria.athit.util.logger.LoggerFacade;
import com.ogaclejapan.smarttablayout.SmartTabLayout;
import com.ogaclejapan.smarttablayout.utils.v4.Bundler;
import com.ogaclejapan.smarttablayout.utils.v4.FragmentPagerItem;
import com.ogaclejapan.smarttablayout.utils.v4.FragmentPagerItems;

import java.net.URLEncoder;
import java.util.ArrayList;
import java.util.Collections;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class UniteFragmentContainer extends BaseFragment {

    /**
     * Inflated only once and reused on later onCreateView calls, so the views found in initView
     * stay valid for the life of the fragment.
     */
    private View rootView = null;
    private DragableColumnGridviewAdapter subscribedColumnAdapter;
    private ColumnGridviewAdapter columnGridviewAdapter;
    private GridView columnGridView;
    private DynamicGridView subscribedGridView;
    private SubscriptionCache jsonParser;
    private ColorToast toast;
    private PopupWindow popupWindow;
    private String TAG;
    AppPreferences sharedConfig;
    ColumnFragmentPagerItemAdapter adapter;
    IconFontTextView add;
    ViewPager viewPager;
    RelativeLayout tab_bar;
    LinearLayout tab_layout;
    SmartTabLayout viewPagerTab;

    /**
     * Rebuilt by sortPagesData. Position 0 is always the fixed "最新" page and position i+1 is
     * subscribed column i.
     */
    FragmentPagerItems pages;
    /**
     * Column ids in the current subscribed order, refilled just before each SortSubscribesThread
     * is created, because that thread copies it at construction.
     */
    ArrayList<Integer> subscribes_array = new ArrayList<>();


    /**
     * The no-argument Handler binds to the looper of the thread that constructs the fragment. The
     * worker threads' responses are therefore handled there, which lets this code touch views and
     * adapters.
     */
    private Handler handler = new Handler() {
        @Override
        public void handleMessage(Message message) {


            switch (message.what) {

                // Response to SubscribeThread. The session lists were already changed locally by
                // the click handler, so on success both are only written to the cache, with 24 *
                // 60 * 60 = 86400 as the third argument.
                case 1://订阅
                    try {
                        JSONObject jsonObject = new JSONObject(message.obj.toString());
                        if (jsonObject.optInt("success") == 1) {

                            //加载成功之后把数据保存到本地
                            CacheStore.get(getActivity()).put("subscribed_columnlist", UserSession.getSubscribed(), 24 * 60 * 60);
                            CacheStore.get(getActivity()).put("subscribe_columnlist", UserSession.getUnsubscribed(), 24 * 60 * 60);
                        }
                    } catch (JSONException je) {
                        je.printStackTrace();
                    }
                    break;
                // Response to LoadSubscribesThread. A missing "subscribe_count" or "subscribes"
                // key, or a body that is not JSON, throws JSONException and goes to the cache
                // fallback below.
                case 2://获取所有订阅
                    JSONObject jsonObject = null;
                    try {
                        jsonObject = new JSONObject(message.obj.toString());

                        int total = jsonObject.getInt("subscribe_count");

                        // When the count is 0, the session lists are not cleared and the UI is
                        // rebuilt from whatever they already hold.
                        if (total > 0) {
                            JSONArray list = jsonObject.getJSONArray("subscribes");
                            int len = list.length();

                            UserSession.getUnsubscribed().clear();
                            UserSession.getSubscribed().clear();

                            for (int k = 0; k < len; k++) {
                                // Each entry goes to exactly one list according to its
                                // "subscribed" flag. The server's array order becomes the tab
                                // order. Missing names or ids default to "" and 0 through
                                // optString and optInt.
                                if (list.getJSONObject(k).getInt("subscribed") == 1) {
                                    Subscription column = new Subscription();
                                    column.setName(list.getJSONObject(k).optString("subscribe_name"));
                                    column.setId(list.getJSONObject(k).optInt("id"));

                                    UserSession.getSubscribed().add(column);
                                } else {

                                    Subscription column = new Subscription();
                                    column.setName(list.getJSONObject(k).optString("subscribe_name"));
                                    column.setId(list.getJSONObject(k).optInt("id"));

                                    UserSession.getUnsubscribed().add(column);
                                }
                            }
                        }

                        // Update adapter
                        initPagerItem();
                        initColumnLayout();

                        CacheStore.get(getActivity()).put("subscribed_columnlist", UserSession.getSubscribed(), 24 * 60 * 60);
                        CacheStore.get(getActivity()).put("subscribe_columnlist", UserSession.getUnsubscribed(), 24 * 60 * 60);

                        // Sends the order just received back to the server. For example,
                        // subscribed ids 5, 2, 9 give subscribes_array [5, 2, 9].
                        subscribes_array.clear();
                        for (int i = 0; i < UserSession.getSubscribed().size(); i++) {
                            int id = UserSession.getSubscribed().get(i).getId();
                            subscribes_array.add(id);
                        }
                        new SortSubscribesThread().start();
                    } catch (JSONException e) {
                        // Fallback: the cached lists replace the session lists only when both are
                        // present in the cache. Otherwise the session lists are kept unchanged.
                        // Either way the UI is rebuilt and an error toast is shown.
                        e.printStackTrace();
                        //读取数据失败，提醒用户并且读取本地数据
                        ArrayList<Subscription> subscribed_list = (ArrayList<Subscription>) CacheStore
                                .get(getActivity()).getAsObject("subscribed_columnlist");

                        ArrayList<Subscription> subscribe_list = (ArrayList<Subscription>) CacheStore
                                .get(getActivity()).getAsObject("subscribe_columnlist");

                        if (subscribed_list != null && subscribe_list != null) {
                            UserSession.setUnsubscribed(subscribe_list);
                            UserSession.setSubscribed(subscribed_list);
                        }

                        initPagerItem();
                        initColumnLayout();

                        toast.showDangerToast(getActivity(), toast, "数据请求错误", Toast.LENGTH_SHORT);
                    }

                    break;
                // Response to SortSubscribesThread. Only the subscribed list changes order, so
                // only that list is cached.
                case 3://排序
                    try {
                        JSONObject jsonObject2 = new JSONObject(message.obj.toString());
                        if (jsonObject2.optInt("success") == 1) {
                            //加载成功之后把数据保存到本地
                            CacheStore.get(getActivity()).put("subscribed_columnlist", UserSession.getSubscribed(), 24 * 60 * 60);
                        }
                    } catch (JSONException je) {
                        je.printStackTrace();
                    }
                    break;
            }
        }
    };

    @Override
    public void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        // The toast, pages, adapter and preferences are created here because initView, run from
        // onCreateView, may immediately call initPagerItem and initColumnLayout, which use them.
        toast = new ColorToast(getActivity());

        jsonParser = new SubscriptionCache(getActivity());

        pages = new FragmentPagerItems(getActivity());
        adapter = new ColumnFragmentPagerItemAdapter(
                getChildFragmentManager(), pages);

        TAG = getActivity().getClass().getName();

        sharedConfig = new AppPreferences(getActivity());

        // The listener reloads subscriptions from the server when this event fires after login. It
        // is detached again in onDestroy.
        SingletonEventManager.getInstance().attach("trigger_column_data_after_login", new ColumnDataListener());

    }

    @Nullable
    @Override
    public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        // A view can have only one parent. The cached rootView is removed from any previous
        // parent, because returning a view that is still attached would make the new container's
        // addView throw IllegalStateException.
        if (rootView == null) {
            rootView = inflater.inflate(R.layout.unite_fragment_container, container, false);
            initView();
        }
        ViewGroup parent = (ViewGroup) rootView.getParent();
        if (parent != null) {
            parent.removeView(rootView);
        }
        return rootView;
    }

    @Override
    public void onViewCreated(View view, @Nullable Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);

        LoggerFacade.info("unite fragment view created");

    }

    /**
     * Looks up the tab views and chooses a data source. When the unsubscribed list is non-null and
     * empty, the data comes from the server; the pager and popup are then built when the what-2
     * message arrives. Otherwise, including when that list is null, both are built right away from
     * the session lists.
     */
    private void initView() {

        viewPager = (ViewPager) rootView.findViewById(R.id.fragment_content);
        tab_bar = (RelativeLayout) rootView.findViewById(R.id.tab_bar);
        add = (IconFontTextView) rootView.findViewById(R.id.add_btn);
        tab_layout = (LinearLayout) rootView.findViewById(R.id.tab_layout);
        viewPagerTab = (SmartTabLayout) rootView.findViewById(R.id.viewpagertab);

        add.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                ((MainActivity) getActivity()).getFragmentTabHost().setCurrentTab(1);
            }
        });

        if (UserSession.getUnsubscribed() != null && UserSession.getUnsubscribed().size() == 0) {
            // 在线获取
            new LoadSubscribesThread().start();
        } else {
            initColumnLayout();
            initPagerItem();
        }
    }


    /**
     * Setting the adapter again after rebuilding pages makes the pager and the tab strip reread
     * titles and fragments. The null check skips attaching when initView has not yet looked up the
     * views.
     */
    private void initPagerItem() {

        sortPagesData();

        if (viewPager != null && viewPagerTab != null) {
            viewPager.setAdapter(adapter);
            viewPagerTab.setViewPager(viewPager);
        }
    }

    /**
     * Example: subscribed [A(id 5), B(id 2)] gives pages [最新, A with id=5, B with id=2]. This
     * one-slot offset is why tapping subscribed column i selects pager item i + 1.
     */
    private void sortPagesData() {
        if (pages != null) {
            pages.clear();
            pages.add(FragmentPagerItem.of("最新", ReadFragment.class));

            int len = UserSession.getSubscribed().size();
            for (int i = 0; i < len; i++) {
                String subscribeName = UserSession.getSubscribed().get(i).getName().trim();
                int subscribeId = UserSession.getSubscribed().get(i).getId();
                pages.add(FragmentPagerItem.of(subscribeName, CommonFragment.class, new Bundler().putInt("id", subscribeId).get()));
            }
        }
    }


    /**
     * Builds a new popup and new grid adapters on every call, so each rebuild replaces the
     * previous popup instance held in popupWindow. The adapters are created only when the
     * subscribed list is non-null.
     */
    private void initColumnLayout() {

        //初始化数据
        if (UserSession.getSubscribed() != null) {
            subscribedColumnAdapter = new DragableColumnGridviewAdapter(getActivity(), UserSession.getSubscribed(), 4);
            columnGridviewAdapter = new ColumnGridviewAdapter(getActivity(), UserSession.getUnsubscribed());
        }


        //the view to show
        View view = View.inflate(getActivity(), R.layout.column_dropdown_layout, null);

        //init popWindow
        popupWindow = new PopupWindow(view, ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT, true);
        popupWindow.setTouchable(true);
        popupWindow.setOutsideTouchable(true);
        popupWindow.setBackgroundDrawable(new BitmapDrawable(getResources(), (Bitmap) null));


        subscribedGridView = (DynamicGridView) view.findViewById(R.id.column_subscribed_gridview);
        columnGridView = (GridView) view.findViewById(R.id.column_gridview);
        final TextView editBtn = (TextView) view.findViewById(R.id.edit_btn);
        TextView myColumn = (TextView) view.findViewById(R.id.my_column);
        IconFontTextView addBtn = (IconFontTextView) view.findViewById(R.id.add_btn);
        final TextView dragTips = (TextView) view.findViewById(R.id.drag_tips);
        final TextView editTips = (TextView) view.findViewById(R.id.edit_tips);

        addBtn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {

                // Hide the popup window
                if (popupWindow.isShowing()) {
                    popupWindow.dismiss();
                }
                // Detaches listeners for "trigger_column_data", a different event name from the
                // one attached in onCreate.
                SingletonEventManager.getInstance().detach("trigger_column_data");
            }
        });

        // Toggles between normal mode and button mode. In button mode, taps in the two grids move
        // columns between the lists instead of navigating.
        editBtn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {

                if (subscribedColumnAdapter != null && !subscribedColumnAdapter.isShowButton()) {
                    subscribedColumnAdapter.setShowButton(true);
                    subscribedColumnAdapter.notifyDataSetChanged();
                    editBtn.setText("完成");
                    dragTips.setVisibility(View.VISIBLE);
                    editTips.setText("点击添加栏目");
                } else {
                    subscribedColumnAdapter.setShowButton(false);
                    subscribedColumnAdapter.notifyDataSetChanged();
                    editBtn.setText("编辑");
                    dragTips.setVisibility(View.GONE);
                    editTips.setText("点击编辑管理栏目");
                }

                // If a drag session is active it is ended, and the pager gets a new adapter, so
                // the tabs reflect the order produced by dragging.
                if (subscribedGridView.isEditMode()) {
                    subscribedGridView.stopEditMode();

                    //初始化适配器
                    adapter = new ColumnFragmentPagerItemAdapter(
                            getChildFragmentManager(), pages);
                    initPagerItem();
                }


                // Runs on every press of this button, in both directions, and uploads the current
                // subscribed order.
                subscribes_array.clear();
                for (int i = 0; i < UserSession.getSubscribed().size(); i++) {
                    int id = UserSession.getSubscribed().get(i).getId();
                    subscribes_array.add(id);
                }
                new SortSubscribesThread().start();

            }
        });


        if (subscribedColumnAdapter != null) {
            subscribedGridView.setAdapter(subscribedColumnAdapter);
        }

        if (columnGridviewAdapter != null) {
            columnGridView.setAdapter(columnGridviewAdapter);
        }

        // Keeps the session list in the order shown by the grid, so tab rebuilds and the uploaded
        // order match what the user sees.
        subscribedGridView.setOnDragListener(new DynamicGridView.OnDragListener() {
            @Override
            public void onDragStarted(int position) {

            }

            @Override
            public void onDragPositionsChanged(int oldPosition, int newPosition) {

                // Moves the dragged item by adjacent swaps. Example: [A,B,C,D] with old 1 and new
                // 3 gives temp = B, then swaps at i = 1 and i = 2 give [A,C,D,B]. The final set
                // puts temp at newPosition.
                Subscription temp = UserSession.getSubscribed().get(oldPosition);
                if (oldPosition < newPosition) {
                    for (int i = oldPosition; i < newPosition; i++) {
                        Collections.swap(UserSession.getSubscribed(), i, i + 1);
                    }
                } else if (oldPosition > newPosition) {
                    for (int i = oldPosition; i > newPosition; i--) {
                        Collections.swap(UserSession.getSubscribed(), i, i - 1);
                    }
                }
                UserSession.getSubscribed().set(newPosition, temp);
            }
        });


        // A long press starts dragging from the pressed cell and switches to button mode in one
        // step. Returning true consumes the press, so the item click listener does not fire for
        // it.
        AdapterView.OnItemLongClickListener longClickListener = new AdapterView.OnItemLongClickListener() {
            @Override
            public boolean onItemLongClick(AdapterView<?> adapterView, View view, int i, long l) {

                subscribedGridView.startEditMode(i);
                editBtn.setText("完成");

                if (subscribedColumnAdapter != null) {
                    subscribedColumnAdapter.setShowButton(true);
                    subscribedColumnAdapter.notifyDataSetChanged();
                    dragTips.setVisibility(View.VISIBLE);
                    editTips.setText("点击添加栏目");
                }
                return true;
            }
        };
        subscribedGridView.setOnItemLongClickListener(longClickListener);


        subscribedGridView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> adapterView, View view, int i, long l) {

                if (subscribedColumnAdapter != null) {
                    if (!subscribedColumnAdapter.isShowButton()) {

                        // Here i is the subscribed-list index; adding 1 skips the fixed "最新" page
                        // at position 0.
                        viewPager.setCurrentItem(i + 1);

                        // Hide the popup window
                        if (popupWindow != null) {
                            if (popupWindow.isShowing()) {
                                popupWindow.dismiss();
                            }
                        }

                    } else {

                        // The item is read from the adapter's list but removed from the session
                        // list by the same index, so the two lists must be in the same order.
                        Subscription subscription = subscribedColumnAdapter.getList().get(i);

                        // 异步处理
                        new SubscribeThread(subscription.getId(), 0).start();

                        UserSession.getSubscribed().remove(i);
                        subscribedColumnAdapter.set(UserSession.getSubscribed());

                        subscribedColumnAdapter.notifyDataSetChanged();

                        UserSession.getUnsubscribed().add(subscription);
                        columnGridviewAdapter.notifyDataSetChanged();


                        // Rebuilds the tabs so the unsubscribed column's page disappears.
                        initPagerItem();
                    }
                }
            }
        });


        columnGridView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> adapterView, View view, int i, long l) {

                if (subscribedColumnAdapter != null) {
                    if (subscribedColumnAdapter.isShowButton()) {

                        // Action 1 is sent for adding. The column is appended to the end of the
                        // subscribed list, so its tab becomes the last page.
                        Subscription subscription = columnGridviewAdapter.getList().get(i);

                        // 异步处理
                        new SubscribeThread(subscription.getId(), 1).start();

                        columnGridView.removeViewInLayout(view);
                        UserSession.getUnsubscribed().remove(i);

                        columnGridviewAdapter.notifyDataSetChanged();

                        UserSession.getSubscribed().add(subscription);
                        subscribedColumnAdapter.set(UserSession.getSubscribed());
                        initPagerItem();
                    } else {
                        // In normal mode, tapping an unsubscribed column opens ColumnActivity with
                        // that column's id and name instead of subscribing to it.
                        Intent intent = new Intent(getActivity(), ColumnActivity.class);
                        intent.putExtra("subscribe_id", UserSession.getUnsubscribed().get(i).getId());
                        intent.putExtra("subscribe_name", UserSession.getUnsubscribed().get(i).getName());
                        startActivity(intent);

                        //隐藏弹窗
                        if (popupWindow.isShowing()) {
                            popupWindow.dismiss();
                        }
                    }
                }
            }
        });
    }

    @Override
    public boolean hasCompleteView() {
        return true;
    }

    /**
     * Fetches the full column list for the stored uuid and user id. The raw body, which may be
     * whatever httpGet returns on failure, is posted as what 2 so that parsing and UI changes
     * happen on the handler's thread.
     */
    private class LoadSubscribesThread extends Thread {

        @Override
        public void run() {
            super.run();

            ApiClient apiClient = new ApiClient(getActivity());
            String uri = "http://api.service.example/v1/openconnected/get-subscribes?uuid=" + sharedConfig.getUuid() + "&user_id=" + sharedConfig.getUserId();
            String data = apiClient.httpGet(uri);

            Message msg = handler.obtainMessage();
            msg.what = 2;
            msg.obj = data;
            msg.sendToTarget();
        }
    }

    /**
     * Triggered by the login event registered in onCreate and starts a fresh server load.
     */
    private class ColumnDataListener implements ListenerInterface {
        @Override
        public void onEvent(EventInterface ei) {
            new LoadSubscribesThread().start();
        }
    }

    /**
     * Carries one subscribe change. The click handlers pass actions 1 to add and 0 to remove. The
     * result is posted as what 1.
     */
    private class SubscribeThread extends Thread {

        int subscribeId;
        int actions;

        public SubscribeThread(int subscribeId, int actions) {
            this.subscribeId = subscribeId;
            this.actions = actions;
        }

        @Override
        public void run() {
            super.run();

            ApiClient apiClient = new ApiClient(getActivity());
            String uri = "http://api.service.example/v1/openconnected/subscribe?subscribe_id=" + subscribeId + "&uuid=" + sharedConfig.getUuid() + "&user_id=" + sharedConfig.getUserId() + "&actions=" + actions;
            String data = apiClient.httpGet(uri);

            Message msg = handler.obtainMessage();
            msg.what = 1;
            msg.obj = data;
            msg.sendToTarget();
        }
    }

    private class SortSubscribesThread extends Thread {

        /**
         * Copied when the thread object is created on the calling thread, so later refills of
         * subscribes_array do not change this request. The list's toString, for example "[5, 2,
         * 9]", is URL-encoded into the query.
         */
        private final String subscribes = subscribes_array.toString();

        @Override
        public void run() {
            super.run();

            ApiClient apiClient = new ApiClient(getActivity());
            String uri = "http://api.service.example/v1/openconnected/subscribe-sort?uuid=" + sharedConfig.getUuid() + "&user_id=" + sharedConfig.getUserId() + "&subscribes=" + URLEncoder.encode(subscribes);
            String data = apiClient.httpGet(uri);

            Message msg = handler.obtainMessage();
            msg.what = 3;
            msg.obj = data;
            msg.sendToTarget();
        }
    }


    @Override
    public void onDestroy() {
        super.onDestroy();

        // Removes the login listener attached in onCreate, so later login events no longer start
        // loads for this destroyed fragment.
        SingletonEventManager.getInstance().detach("trigger_column_data_after_login");
    }
}
