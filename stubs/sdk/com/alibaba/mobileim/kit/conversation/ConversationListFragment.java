// Stand-in for Alibaba OpenIM's conversation list fragment: one row per conversation; a tap opens
// the chat, a long press deletes it unless the operation advice takes it.
package com.alibaba.mobileim.kit.conversation;

import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;

import com.alibaba.mobileim.YWAPI;
import com.alibaba.mobileim.YWIMKit;
import com.alibaba.mobileim.aop.PointCutEnum;
import com.alibaba.mobileim.aop.custom.IMConversationListOperation;
import com.alibaba.mobileim.aop.custom.IMConversationListUI;
import com.alibaba.mobileim.conversation.YWConversation;

import java.util.List;

public class ConversationListFragment extends Fragment {
    private YWIMKit kit;
    private ArrayAdapter<String> adapter;

    public static ConversationListFragment newInstance(String userId, String appKey) {
        Bundle args = new Bundle();
        args.putString(YWIMKit.EXTRA_USER_ID, userId);
        args.putString(YWIMKit.EXTRA_APP_KEY, appKey);
        ConversationListFragment fragment = new ConversationListFragment();
        fragment.setArguments(args);
        return fragment;
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        kit = YWAPI.getIMKitInstance(getArguments().getString(YWIMKit.EXTRA_USER_ID),
                getArguments().getString(YWIMKit.EXTRA_APP_KEY));
        LinearLayout root = new LinearLayout(getActivity());
        root.setOrientation(LinearLayout.VERTICAL);
        IMConversationListUI ui = (IMConversationListUI) kit.getAdvice(PointCutEnum.CONVERSATION_FRAGMENT_UI_POINTCUT);
        if (ui == null || !ui.needHideTitleView(this)) {
            TextView title = new TextView(getActivity());
            title.setText("消息");
            root.addView(title);
        }
        ListView list = new ListView(getActivity());
        adapter = new ArrayAdapter<>(getActivity(), android.R.layout.simple_list_item_1);
        list.setAdapter(adapter);
        list.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                String peer = conversations().get(position).getConversationId();
                startActivity(kit.getChattingActivityIntent(peer));
            }
        });
        list.setOnItemLongClickListener(new AdapterView.OnItemLongClickListener() {
            @Override
            public boolean onItemLongClick(AdapterView<?> parent, View view, int position, long id) {
                YWConversation conversation = conversations().get(position);
                IMConversationListOperation operation = (IMConversationListOperation)
                        kit.getAdvice(PointCutEnum.CONVERSATION_FRAGMENT_OPERATION_POINTCUT);
                if (operation == null || !operation.onConversationItemLongClick(ConversationListFragment.this, conversation)) {
                    kit.getConversationService().deleteConversation(conversation);
                    refresh();
                }
                return true;
            }
        });
        root.addView(list);
        return root;
    }

    @Override
    public void onResume() {
        super.onResume();
        refresh();
    }

    private List<YWConversation> conversations() {
        return kit.getConversationService().getConversationList();
    }

    private void refresh() {
        adapter.clear();
        for (YWConversation conversation : conversations()) {
            adapter.add(conversation.getConversationId());
        }
    }
}
