// Stand-in for Alibaba OpenIM's chatting activity: a chat page whose title bar the chatting advice
// may replace. It holds no messages.
package com.alibaba.mobileim.kit.chat;

import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentActivity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.alibaba.mobileim.YWAPI;
import com.alibaba.mobileim.YWIMKit;
import com.alibaba.mobileim.aop.PointCutEnum;
import com.alibaba.mobileim.aop.custom.IMChattingPageUI;
import com.alibaba.mobileim.conversation.YWConversation;
import com.alibaba.mobileim.kit.chat.presenter.ChattingDetailPresenter;

public class ChattingActivity extends FragmentActivity {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        LinearLayout root = new LinearLayout(this);
        root.setId(View.generateViewId());
        setContentView(root);
        if (savedInstanceState == null) {
            getSupportFragmentManager().beginTransaction().add(root.getId(), new ChattingFragment()).commit();
        }
    }

    public static class ChattingFragment extends Fragment {
        private IMChattingPageUI ui;

        @Override
        public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
            YWIMKit kit = YWAPI.getIMKitInstance(getActivity().getIntent().getStringExtra(YWIMKit.EXTRA_USER_ID),
                    getActivity().getIntent().getStringExtra(YWIMKit.EXTRA_APP_KEY));
            String targetId = getActivity().getIntent().getStringExtra(YWIMKit.EXTRA_TARGET_ID);
            YWConversation conversation = kit.getConversationService().getConversationByUserId(targetId);
            ui = (IMChattingPageUI) kit.getAdvice(PointCutEnum.CHATTING_FRAGMENT_UI_POINTCUT);
            LinearLayout root = new LinearLayout(getActivity());
            root.setOrientation(LinearLayout.VERTICAL);
            View title = ui == null ? null : ui.getCustomTitleView(this, getActivity(), inflater, conversation);
            if (title == null) {
                TextView text = new TextView(getActivity());
                text.setText(targetId);
                title = text;
            }
            root.addView(title);
            return root;
        }

        @Override
        public void onStart() {
            super.onStart();
            if (ui != null) {
                ui.onStart(this, getActivity().getIntent(), new ChattingDetailPresenter());
            }
        }
    }
}
