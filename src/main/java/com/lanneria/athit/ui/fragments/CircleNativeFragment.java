/*
 * Shows circle groups in one RecyclerView and the circles of the selected group in another, loads
 * both over Retrofit, and lets the user open, subscribe to or unsubscribe from a circle. Setup in
 * onViewCreated builds both adapters, then getMyCircle fills the group list and the user's own
 * circles. Tapping a group calls getCircleList, which uses mCircleListCache when that group was
 * fetched before. Both request paths and changeCircleSubState write into the same mCircleList the
 * list adapter was built with, then notify the adapter. All three request types share one retry
 * counter, and a refresh event clears the caches and reloads through getMyCircle.
 */
package com.lanneria.athit.ui.fragments;

import android.content.Intent;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Toast;

import butterknife.ButterKnife;
import butterknife.InjectView;

import com.lanneria.athit.R;
import com.lanneria.athit.client.ApiFactory;
import com.lanneria.athit.client.CircleClient;
import com.lanneria.athit.evtdroid.eventmanager.EventInterface;
import com.lanneria.athit.evtdroid.eventmanager.ListenerInterface;
import com.lanneria.athit.evtdroid.eventmanager.SingletonEventManager;
import com.lanneria.athit.model.AppPreferences;
import com.lanneria.athit.model.circle.BaseResponse;
import com.lanneria.athit.model.circle.CircleCategory;
import com.lanneria.athit.model.circle.CircleInfo;
import com.lanneria.athit.model.circle.CircleListResponse;
import com.lanneria.athit.model.circle.SubscribeResponse;
import com.lanneria.athit.ui.activity.CircleListActivity;
import com.lanneria.athit.ui.activity.base.BaseCircleWebViewActivity;
import com.lanneria.athit.ui.adapter.CircleGroupRecyclerAdapter;
import com.lanneria.athit.ui.adapter.CircleListRecyclerAdapter;
import com.lanneria.athit.ui.widget.ColorToast;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Map;

import retrofit2.Call;
import retrofit2.Callback;
import retrofit2.Response;

public class CircleNativeFragment extends BaseFragment{

    // 布局
    @InjectView(R.id.rv_circle_group) RecyclerView mRVCircleGroup;
    @InjectView(R.id.rv_circle) RecyclerView mRVCircle;

    /**
     * Backs the group adapter; after setup it is only cleared and refilled in place, so the
     * adapter keeps seeing the same list object.
     */
    private List<CircleCategory> mCircleGroup; //　圈子分组列表缓存　
    /**
     * The list the circle adapter was built with; every load clears it and adds the chosen group's
     * circles.
     */
    private List<CircleInfo> mCircleList; // 圈子列表缓存
    private CircleGroupRecyclerAdapter mCircleGroupAdapter;
    private CircleListRecyclerAdapter mCircleListRecyclerAdapter;
    private ColorToast mColorToast = null;
    private AppPreferences mSharedConfig = null;

    private View fragmentRootView = null;

    private CircleClient.CircleService mCircleService = null;
    /**
     * Circle lists already fetched, keyed by group id, with -1 holding the user's subscribed
     * circles; a hit skips the network call, and an unsubscribe edits every list held here.
     */
    private Map<Integer, List<CircleInfo>> mCircleListCache = null;
    private BaseResponse mCommonResultModel;
    private SubscribeResponse mMyCircleModel;
    private CircleListResponse mCircleListModel;

    /*请求的重试次数*/
    private int mReConnectCount = 0;
    /**
     * Kept in a field so onDestroy can detach the same instance that onCreate attached.
     */
    private RefreshListener mRefreshListener;

    @Override
    public void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        mSharedConfig = new AppPreferences(getActivity());
        mColorToast = new ColorToast(this.getContext());

        // 监听触发器，用于设置FRAGMENT刷新
        mRefreshListener = new RefreshListener();
        // The listener clears mCircleListCache and the group adapter's data, so it needs
        // onViewCreated to have created them before an event arrives.
        SingletonEventManager.getInstance().attach("trigger_for_circle_fragment_refresh", mRefreshListener);
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        SingletonEventManager.getInstance().detach(mRefreshListener);
    }

    @Override
    @Nullable
    public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        // The root view is inflated once, with no parent, and reused when the fragment's view is
        // created again; hasCompleteView reports on this field.
        if (fragmentRootView == null) {
            fragmentRootView = inflater.inflate(R.layout.fragment_circle_native, null);
        }
        // Injection runs on every call, including reuse, so the two RecyclerView fields are set
        // again after a reset.
        ButterKnife.inject(this, fragmentRootView);
        return fragmentRootView;
    }

    @Override
    public void onViewCreated(View view, @Nullable Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        // The adapters must exist before getMyCircle, whose callbacks and cache path notify them;
        // the service and the cache are likewise created before that call.
        initCircleGroupData();
        initCircleListData();

        mCircleService = ApiFactory.createService(CircleClient.CircleService.class);
        // A new, empty cache on each view creation means getMyCircle below always goes to the
        // network.
        mCircleListCache = new HashMap<>();
        getMyCircle();
    }

    /**
     * 用于初始化圈子分组列表数据
     */
    private void initCircleGroupData() {
        mCircleGroup = new ArrayList<>();

        mCircleGroupAdapter = new CircleGroupRecyclerAdapter(this.getContext(), mCircleGroup);
        mRVCircleGroup.setLayoutManager(new LinearLayoutManager(this.getActivity()));
        mRVCircleGroup.setAdapter(mCircleGroupAdapter);

        // Selecting a group clears every group's flag, marks the tapped one, redraws the group
        // list, then loads that group's circles by id; for the group with id -1 this comes from
        // the cache entry getMyCircle stored.
        mCircleGroupAdapter.setOnRecyclerViewItemClickListener(new CircleGroupRecyclerAdapter.OnRecyclerViewItemClickListener() {
            @Override
            public void onItemClick(int position) {
                for (CircleCategory group : mCircleGroup) {
                    group.setSelected(false);
                }
                mCircleGroup.get(position).setSelected(true);
                mCircleGroupAdapter.notifyDataSetChanged();
                getCircleList(mCircleGroup.get(position).getId());
            }
        });
    }

    /**
     * 用于初始化圈子列表数据
     */
    private void initCircleListData() {
        mCircleList = new ArrayList<>();

        mCircleListRecyclerAdapter = new CircleListRecyclerAdapter(mCircleList, this.getContext());
        mRVCircle.setLayoutManager(new LinearLayoutManager(this.getActivity()));
        mRVCircle.setAdapter(mCircleListRecyclerAdapter);

        mCircleListRecyclerAdapter.setOnRecyclerViewItemClickListener(new CircleListRecyclerAdapter.OnRecyclerViewItemClickListener() {
            @Override
            public void onItemClick(int position) { // 跳转到圈子
                // Opens the post list for the tapped circle, passing its id, name and posting flag
                // as a JSON string built by concatenation.
                Intent intent = new Intent(getActivity(), CircleListActivity.class);
                intent.putExtra("load_url", "http://circles.example/statics/circle/article_list.html");
                intent.putExtra("show_titlebar", true);
                intent.putExtra("titlebar_color", "");
                intent.putExtra("title", "帖子列表");
                intent.putExtra("json", "{\"circle_id\":" + mCircleList.get(position).getId() + ", " +
                        "\"circle_name\":\"" + mCircleList.get(position).getSubscribeName() + "\", \"can_post_article\":" +
                        mCircleList.get(position).getCanPostArticle() + "}");
                intent.putExtra("canRefresh", true);
                startActivity(intent);
            }

            @Override
            public void onSubscribeBtnClick(int position) { // 订阅
                // Requests the opposite of the current state: Math.abs(isSubscribe - 1) turns 1
                // into 0 (unsubscribe) and 0 into 1 (subscribe); the circle's details go along so
                // a new entry can be added to the "mine" cache.
                changeCircleSubState(position,
                        mCircleList.get(position).getSubscribeName(),
                        mCircleList.get(position).getDescription(),
                        mCircleList.get(position).getTitleImage(),
                        mCircleList.get(position).getId(),
                        Math.abs(mCircleList.get(position).getIsSubscribe() - 1));
            }

            @Override
            public void onFooterItemClick() { // 尾部点击，跳转到开通圈子页面
                // The footer opens a separate page for opening a new circle, with an empty JSON
                // payload and refresh turned off.
                Intent intent = new Intent(getActivity(), BaseCircleWebViewActivity.class);
                intent.putExtra("load_url", "http://circles.example/statics/circle/open.html");
                intent.putExtra("show_titlebar", true);
                intent.putExtra("titlebar_color", "");
                intent.putExtra("title", "开通新的圈子");
                intent.putExtra("json", "");
                intent.putExtra("canRefresh", false);
                startActivity(intent);
            }
        });
    }

    /**
     * 获取我订阅的圈子
     */
    private void getMyCircle() {
        // With the "mine" list cached under -1 the view is refilled from the cache and no request
        // is sent; addAll copies the references into mCircleList, so later clears of mCircleList
        // leave the cached list intact.
        if (mCircleListCache != null && mCircleListCache.containsKey(-1)) {
            mCircleList.clear(); //　清空缓存列表
            mCircleList.addAll(mCircleListCache.get(-1)); //加入选中目标分组列表数据
            mCircleListRecyclerAdapter.notifyDataSetChanged();
            return;
        }
        Call<SubscribeResponse> callRet;
        callRet = mCircleService.myCircle(mSharedConfig.getUuid());
        callRet.enqueue(new Callback<SubscribeResponse>() {
            @Override
            public void onResponse(Call<SubscribeResponse> call, Response<SubscribeResponse> response) {
                // 请求成功，重置请求次数
                mReConnectCount = 0;
                // Any response resets the shared retry counter; a missing body, as Retrofit gives
                // for a non-2xx status, is passed to onFailure with a null Throwable and takes the
                // same retry path.
                if (response.body() == null) { // 非成功状态码，按请求失败处理
                    onFailure(call, null);
                    return;
                }

                // 设置虚拟分组
                CircleCategory group = new CircleCategory();
                // Group -1 exists only on the client and stands for the user's own subscriptions;
                // it is put first and selected, and the server's groups follow, replacing whatever
                // groups were listed before.
                group.setId(-1);
                group.setName("我的");
                group.setDescription("我订阅的圈子");
                group.setSelected(true);
                mCircleGroup.clear();
                mCircleGroup.add(0, group);

                mMyCircleModel = response.body();
                mCircleGroup.addAll(mMyCircleModel.getCircleGroup());
                mCircleGroupAdapter.notifyDataSetChanged();

                List<CircleInfo> circleInfos = mMyCircleModel.getUserSubscribeCircle();
                // Every entry here is a circle the user subscribes to, so each gets isSubscribe 1,
                // the value the subscribe button toggles from.
                for (int i = 0; i < circleInfos.size(); i++) {
                    circleInfos.get(i).setIsSubscribe(1);
                }
                // The response's own list object is cached, so changeCircleSubState's later
                // additions and removals under key -1 change what is shown the next time "mine" is
                // picked.
                mCircleListCache.put(-1, circleInfos);
                mCircleList.clear(); //　清空缓存列表
                mCircleList.addAll(circleInfos); //加入选中目标分组列表数据
                mCircleListRecyclerAdapter.notifyDataSetChanged();
            }

            @Override
            public void onFailure(Call<SubscribeResponse> call, Throwable t) {
                // 请求失败，重新尝试请求
                if (mReConnectCount++ < 3) {
                    // The counter is shared with the other requests: it reads 0, 1 and 2 on the
                    // first three failures, each of which retries, and the fourth failure (counter
                    // 3) shows the error toast instead.
                    getMyCircle();
                } else {
                    mColorToast.showDangerToast(getActivity(), mColorToast, "数据请求错误，请检查网络", Toast.LENGTH_SHORT);
                }
            }
        });
    }

    /**
     * 用于获取对应类型的圈子筛选数据
     * @param cat 目标类型
     */
    private void getCircleList(final int cat) {
        // A group fetched before is shown straight from the cache; the final cat captured by the
        // callbacks lets a retry request the same group.
        if (mCircleListCache != null && mCircleListCache.containsKey(cat)) {
            mCircleList.clear(); //　清空缓存列表
            mCircleList.addAll(mCircleListCache.get(cat)); //加入选中目标分组列表数据
            mCircleListRecyclerAdapter.notifyDataSetChanged();
            return;
        }

        Call<CircleListResponse> callRet = mCircleService.circleList(mSharedConfig.getUuid(), cat);
        callRet.enqueue(new Callback<CircleListResponse>() {
            @Override
            public void onResponse(Call<CircleListResponse> call, Response<CircleListResponse> response) {
                // 请求成功，重置请求次数
                mReConnectCount = 0;
                if (response.body() == null) { // 非成功状态码，按请求失败处理
                    onFailure(call, null);
                    return;
                }

                mCircleListModel = response.body();
                mCircleList.clear();
                // Cached under the group id so the next tap on this group sends no request;
                // mCircleList gets the same CircleInfo references, so an unsubscribe that edits
                // cached entries also changes the shown rows.
                mCircleListCache.put(cat, mCircleListModel.getCircleList());
                mCircleList.addAll(mCircleListModel.getCircleList());
                mCircleListRecyclerAdapter.notifyDataSetChanged();
            }

            @Override
            public void onFailure(Call<CircleListResponse> call, Throwable t) {
                // 请求失败，重新尝试请求
                if (mReConnectCount++ < 3) {
                    // Same retry rule as getMyCircle, requesting the same group id again.
                    getCircleList(cat);
                } else {
                    mColorToast.showDangerToast(getActivity(), mColorToast, "数据请求错误，请检查网络", Toast.LENGTH_SHORT);
                }
            }
        });
    }

    /**
     * 用于改变订阅状态
     * @param position 订阅圈子的下标
     * @param subscribeName 订阅信息的主题名
     * @param description 描述信息
     * @param titleImage 图标地址
     * @param circleId　圈子的ID
     * @param subscribeState 　要改变的订阅状态
     */
    private void changeCircleSubState(final int position, final String subscribeName, final String description, final String titleImage, final int circleId, final int subscribeState) {

        // subscribeState is the target state, 1 to subscribe and 0 to unsubscribe, as computed by
        // the button handler.
        Call<BaseResponse> callRet = mCircleService.resultCallBack(mSharedConfig.getUuid(), circleId, subscribeState);
        callRet.enqueue(new Callback<BaseResponse>() {
            @Override
            public void onResponse(Call<BaseResponse> call, Response<BaseResponse> response) {
                // 请求成功，重置请求次数
                mReConnectCount = 0;
                if (response.body() == null) { // 非成功状态码，按请求失败处理
                    onFailure(call, null);
                    return;
                }

                mCommonResultModel = response.body();
                // Success means the body's success flag equals 1; any other value shows a generic
                // failure toast and is not retried.
                if (mCommonResultModel.getSuccess() == 1) {
                    if (subscribeState == 1) { // 订阅动作
                        // The success toast shows the message text the server returned.
                        mColorToast.showSuccessToast(getActivity(), mColorToast, mCommonResultModel.getErrorMessage(), Toast.LENGTH_SHORT);
                        mCircleList.get(position).setIsSubscribe(1);
                        // If the "mine" list is cached, a new entry built from the passed-in
                        // fields is appended, so "mine" includes the circle without another
                        // request; if it is not cached, getMyCircle loads it from the server.
                        if (mCircleListCache.containsKey(-1)) {
                            CircleInfo circleInfo = new CircleInfo();
                            circleInfo.setIsSubscribe(1);
                            circleInfo.setId(circleId);
                            circleInfo.setSubscribeName(subscribeName);
                            circleInfo.setDescription(description);
                            circleInfo.setTitleImage(titleImage);
                            mCircleListCache.get(-1).add(circleInfo);
                        }
                        mCircleListRecyclerAdapter.notifyDataSetChanged();
                    } else { // 取消订阅动作：各分组缓存里的这个圈子都改为未订阅，并移出"我的"
                        // Every cached entry with this id, in any group, is set to 0, so whichever
                        // group is opened next shows the circle as unsubscribed.
                        for (List<CircleInfo> circleInfos : mCircleListCache.values()) {
                            for (CircleInfo circleInfo : circleInfos) {
                                if (circleInfo.getId() == circleId) {
                                    circleInfo.setIsSubscribe(0);
                                }
                            }
                        }
                        if (mCircleListCache.containsKey(-1)) {
                            // Removal goes through the iterator because removing from a list
                            // inside a for-each loop over it would throw
                            // ConcurrentModificationException.
                            Iterator<CircleInfo> mine = mCircleListCache.get(-1).iterator();
                            while (mine.hasNext()) {
                                if (mine.next().getId() == circleId) {
                                    mine.remove();
                                }
                            }
                        }
                        // The shown row is also set here; when "mine" is on screen, mCircleList is
                        // a separate list and still holds the removed entry until it is reloaded.
                        mCircleList.get(position).setIsSubscribe(0);
                        mCircleListRecyclerAdapter.notifyDataSetChanged();
                    }
                } else { // 订阅请求失败
                    mColorToast.showDangerToast(getActivity(), mColorToast, "操作失败，请重试", Toast.LENGTH_SHORT);
                }
            }

            @Override
            public void onFailure(Call<BaseResponse> call, Throwable t) {
                // 请求失败，重新尝试请求
                if (mReConnectCount++ < 3) {
                    // Retries send the same target state and the same stored fields.
                    changeCircleSubState(position, subscribeName, description, titleImage, circleId, subscribeState);
                } else {
                    mColorToast.showDangerToast(getActivity(), mColorToast, "数据请求错误，请检查网络", Toast.LENGTH_SHORT);
                }
            }
        });
    }

    @Override
    public boolean hasCompleteView() {
        // True once the root view has been inflated; the field is never set back to null, so it
        // stays true for the rest of the fragment's life.
        return fragmentRootView != null;
    }

    /**
     * 用于监听是否需要重新刷新数据
     */
    private class RefreshListener implements ListenerInterface {
        @Override
        public void onEvent(EventInterface event) {
            // 刷新
            mCircleListCache.clear();
            // With the cache emptied, key -1 included, getMyCircle fetches again; the group list
            // is emptied and redrawn now and rebuilt when that response arrives.
            mCircleGroup.clear();
            mCircleGroupAdapter.notifyDataSetChanged();
            getMyCircle();
        }
    }
}
