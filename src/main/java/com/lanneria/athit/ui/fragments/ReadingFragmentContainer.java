package com.lanneria.athit.ui.fragments;

import android.os.Bundle;
import android.support.annotation.Nullable;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.lanneria.athit.R;
import com.lanneria.athit.evtdroid.eventmanager.EventInterface;
import com.lanneria.athit.evtdroid.eventmanager.ListenerInterface;
import com.lanneria.athit.evtdroid.eventmanager.SingletonEventManager;
import com.lanneria.athit.ui.adapter.FragmentAdapter;
import com.lanneria.athit.ui.widget.NoScrollViewPager;

import java.util.ArrayList;

/**
 * 首页统一列表容器
 */
public class ReadingFragmentContainer extends BaseFragment {
    private ArrayList<Fragment> fragments = new ArrayList<>();
    NoScrollViewPager viewPager;
    FragmentAdapter adapter;
    private View view = null;
    ChangeItemListener triggerChangeItem;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
    }

    @Nullable
    @Override
    public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        if (view == null) {
            view = inflater.inflate(R.layout.fragment_reading_container, container, false);
            initView();
        }
        ViewGroup parent = (ViewGroup) view.getParent();
        if (parent != null) {
            parent.removeView(view);
        }

        return view;
    }

    @Override
    public void onViewCreated(View view, @Nullable Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
    }

    private void initView() {
        initFragment();
        triggerChangeItem = new ChangeItemListener();
        SingletonEventManager.getInstance().attach("trigger_viewPager_change_item", triggerChangeItem);
        viewPager = (NoScrollViewPager) view.findViewById(R.id.fragment_content);
        adapter = new FragmentAdapter(getChildFragmentManager(), fragments);
        viewPager.setAdapter(adapter);
    }

    private void initFragment() {

        UniteFragmentContainer fragmentContainer = new UniteFragmentContainer();
        fragmentContainer.onAttach(getActivity());
        fragments.add(fragmentContainer);
        // Position 1: the recommend toggle in MainActivity's title bar.
        fragments.add(new ReadFragment());
    }

    private class ChangeItemListener implements ListenerInterface {
        @Override
        public void onEvent(EventInterface event) {
            if (viewPager != null) {
                int position = (int) event.getParam("position");
                viewPager.setCurrentItem(position);
            }
        }
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        SingletonEventManager.getInstance().detach(triggerChangeItem);
    }

    @Override
    public boolean hasCompleteView() {
        return view != null;
    }
}
