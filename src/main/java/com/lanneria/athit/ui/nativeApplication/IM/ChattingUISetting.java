/*
 * Customizes the IM kit's chat screen. It tints the status bar, supplies a title bar showing the
 * conversation's name, and adds a drop-down menu for opening the peer's profile, toggling the
 * peer's blacklist state and deleting the conversation. getCustomTitleView stores the chat
 * fragment and, for one-to-one chats, the peer id; the menu built by showPopupWindow and the
 * handler both rely on these fields. Blacklist requests report back through handler messages 1, 2
 * and 3, which relabel the menu item and show a toast. The item's label doubles as the blacklist
 * state and decides whether the next tap adds or removes.
 */
package com.lanneria.athit.ui.nativeApplication.IM;

import android.annotation.TargetApi;
import android.content.Context;
import android.content.Intent;
import android.os.Build;
import android.os.Handler;
import android.os.Looper;
import android.os.Message;
import android.support.v4.app.Fragment;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.view.WindowManager;
import android.widget.PopupWindow;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.alibaba.mobileim.aop.Pointcut;
import com.alibaba.mobileim.aop.custom.IMChattingPageUI;
import com.alibaba.mobileim.contact.IYWContact;
import com.alibaba.mobileim.conversation.YWConversationType;
import com.alibaba.mobileim.conversation.YWP2PConversationBody;
import com.alibaba.mobileim.conversation.YWTribeConversationBody;
import com.lanneria.athit.R;
import com.lanneria.athit.model.account.UserSession;
import com.lanneria.athit.ui.widget.ColorToast;
import com.lanneria.athit.ui.widget.IconFontTextView;
import com.lanneria.athit.util.StatusBarHelper;
import com.lanneria.athit.util.logger.LoggerFacade;

/**
 * 聊天界面的 Activity setting
 *
 */
public class ChattingUISetting extends IMChattingPageUI {
    /**
     * Label of the blacklist menu item; its text is compared on click to choose between adding and
     * removing, so setBlackListText and the handler must keep it in step with the real state.
     */
    TextView add_blacklist;
    /**
     * Created by showPopupWindow and reused by later title-button taps; it is set back to null
     * only when a touch on the menu's root view dismisses it, which makes the next tap rebuild it.
     */
    PopupWindow popupWindow;
    /**
     * The chat fragment last passed to getCustomTitleView; the handler and setTranslucentStatus
     * read it, and it is null until that method runs.
     */
    Fragment fragment;
    /** The P2P peer's user id, which the menu's profile and blacklist actions act on. */
    String peerId;

    private TextView userName;


    public ChattingUISetting(Pointcut pointcut) {
        super(pointcut);
    }

    @Override
    public void onStart(Fragment getFragment, Intent intent,
                        com.alibaba.mobileim.kit.chat.presenter.ChattingDetailPresenter presenter) {
        // setTranslucentStatus uses the fragment field rather than getFragment, and any exception
        // inside it is caught and printed.
        super.onStart(getFragment, intent, presenter);
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.KITKAT) {
            setTranslucentStatus(true);
        }
        // The tint draws the status_background drawable behind the status bar.
        StatusBarHelper statusBarHelper = new StatusBarHelper(getFragment.getActivity());
        statusBarHelper.setStatusBarTintEnabled(true);
        statusBarHelper.setStatusBarTintDrawable(getFragment.getActivity().getResources().getDrawable(R.drawable.status_background));
    }

    @Override
    public boolean needRoundChattingImage() {
        return true;
    }

    /**
     * Created with the no-argument constructor, so messages run on the looper of the thread that
     * constructs this object; the contact-service callbacks post here instead of updating views
     * directly.
     */
    private Handler handler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            super.handleMessage(msg);
            // Messages arriving after the fragment is detached, when getActivity() returns null,
            // are dropped so no toast is built without an activity.
            if (fragment == null || fragment.getActivity() == null) {
                return;
            }
            switch (msg.what) {
                // 1 means added to the blacklist, so the item now offers removal; 2 means removed,
                // so it offers adding again; 3 is any failure and leaves the label unchanged.
                case 1:
                    if (add_blacklist != null) {
                        add_blacklist.setText("移出黑名单");
                    }
                    ColorToast toast = new ColorToast(fragment.getActivity());
                    toast.showSuccessToast(fragment.getActivity(), toast, "添加黑名单成功", Toast.LENGTH_SHORT);
                    break;
                case 2:
                    if (add_blacklist != null) {
                        add_blacklist.setText("加入黑名单");
                    }
                    ColorToast toast2 = new ColorToast(fragment.getActivity());
                    toast2.showSuccessToast(fragment.getActivity(), toast2, "移除黑名单成功", Toast.LENGTH_SHORT);
                    break;
                case 3:
                    ColorToast toast3 = new ColorToast(fragment.getActivity());
                    toast3.showWarningToast(fragment.getActivity(), toast3, "操作失败", Toast.LENGTH_SHORT);
                    break;
            }

        }
    };

    @Override
    public View getCustomTitleView(final Fragment chattingFragment, Context context, LayoutInflater inflater,
                                   final com.alibaba.mobileim.conversation.YWConversation conversation) {

        fragment = chattingFragment;
        RelativeLayout relativeLayout = new RelativeLayout(context);
        View view = inflater.inflate(R.layout.chatting_title, relativeLayout, false);
        userName = (TextView) view.findViewById(R.id.user_name);

        String user_name = null;
        // Name resolution: for one-to-one chats the contact's show name, else the profile from the
        // contact service, else the raw user id; for group chats the group name or a fixed
        // default; for shop chats a shortened id built from the conversation id. Any other
        // conversation type leaves the name null.
        if (conversation.getConversationType() == YWConversationType.P2P) {
            YWP2PConversationBody p2pConver = (YWP2PConversationBody) conversation.getConversationBody();
            peerId = p2pConver.getContact().getUserId();
            if (!TextUtils.isEmpty(p2pConver.getContact().getShowName())) {
                user_name = p2pConver.getContact().getShowName();
            } else {
                IYWContact contact = AppContext.getInstance().getIMKit().getContactService().getContactProfileInfo(p2pConver.getContact().getUserId(), p2pConver.getContact().getAppKey());
                // The peer id is also recorded in UserSession, but only on this path, where the
                // contact had no show name.
                UserSession.setPeerId(p2pConver.getContact().getUserId());
                if (contact != null && !TextUtils.isEmpty(contact.getShowName())) {
                    user_name = contact.getShowName();
                    LoggerFacade.info("contact name " + user_name);
                }
            }
            if (user_name == null || user_name.trim().length() <= 0) {
                user_name = p2pConver.getContact().getUserId();
            }
        } else if (conversation.getConversationBody() instanceof YWTribeConversationBody) {
            user_name = ((YWTribeConversationBody) conversation.getConversationBody()).getTribe().getTribeName();
            if (TextUtils.isEmpty(user_name)) {
                user_name = "自定义的群标题";
            }
        } else if (conversation.getConversationType() == YWConversationType.SHOP) {
            user_name = com.alibaba.mobileim.channel.util.AccountUtils.getShortUserID(conversation.getConversationId());
        }

        LoggerFacade.info("user name -> " + user_name);
        userName.setText(user_name);
        LoggerFacade.info("get user name" + userName.getText());
        IconFontTextView backLayout = (IconFontTextView) view.findViewById(R.id.back);
        backLayout.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                chattingFragment.getActivity().finish();
            }
        });
        final IconFontTextView titleButton = (IconFontTextView) view.findViewById(R.id.title_button);
        titleButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // A popup already built is shown again as it is, without rereading the blacklist
                // state; only a rebuilt one calls setBlackListText.
                if (popupWindow != null) {
                    float yOffset = 8;
                    float scale = chattingFragment.getActivity().getResources().getDisplayMetrics().density;
                    // 8 dp converted to pixels and truncated: density 2.0 gives 16 px and density
                    // 2.625 gives 21 px; the negative y offset pulls the menu up over the button
                    // by that amount.
                    int dp = (int) (yOffset * scale);
                    popupWindow.showAsDropDown(v, 0, -dp);
                } else {
                    showPopupWindow(chattingFragment, titleButton, conversation);
                }

            }
        });
        return view;
    }

    private void showPopupWindow(final Fragment chattingFragment, IconFontTextView button,
                                 final com.alibaba.mobileim.conversation.YWConversation conversation) {
        LayoutInflater layoutInflater = (LayoutInflater) chattingFragment.getActivity()
                .getSystemService(Context.LAYOUT_INFLATER_SERVICE);

        View popupView = layoutInflater.inflate(R.layout.chatting_show_menu, null);
        // The constructor's focusable true is overridden by setFocusable(false) below, before the
        // window is shown.
        popupWindow = new PopupWindow(popupView, ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT, true);

        popupWindow.setOutsideTouchable(true);
        popupWindow.setTouchable(true);
        popupWindow.setAnimationStyle(android.R.style.Animation_Dialog);
        popupWindow.setFocusable(false);
        float yOffset = 8;
        float scale = chattingFragment.getActivity().getResources().getDisplayMetrics().density;
        int dp = (int) (yOffset * scale);
        popupWindow.showAsDropDown(button, 0, -dp);
        popupWindow.update();
        // Touches that reach the menu's root view dismiss it and clear the field; returning true
        // consumes the event.
        popupView.setOnTouchListener(new View.OnTouchListener() {
            @Override
            public boolean onTouch(View v, MotionEvent event) {
                if (popupWindow != null && popupWindow.isShowing()) {
                    popupWindow.dismiss();
                    popupWindow = null;
                }
                return true;
            }
        });

        TextView openProfileCenter = (TextView) popupView.findViewById(R.id.open_profile_center);
        add_blacklist = (TextView) popupView.findViewById(R.id.add_blacklist);

        // Must run after add_blacklist is assigned, because it writes the item's initial label
        // from the contact service's blacklist check for peerId.
        setBlackListText();
        TextView clearChattingRecord = (TextView) popupView.findViewById(R.id.clear_chatting_record);

        openProfileCenter.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Dismissing here keeps popupWindow non-null, so the same window is reused on the
                // next title tap. The profile opens only when peerId was set, which happens for
                // one-to-one chats.
                popupWindow.dismiss();
                Intent userIntent = new Intent(chattingFragment.getActivity(), UserProfileActivity.class);
                if (peerId != null) {
                    userIntent.putExtra("unionid", peerId);
                    chattingFragment.getActivity().startActivity(userIntent);
                }
            }
        });
        add_blacklist.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (peerId != null) {
                    // The current label decides the action: the add label sends addContact, and
                    // any other text sends deleteContact.
                    if (add_blacklist.getText().equals("加入黑名单")) {
                        // The callbacks only post a message code; the handler does the label and
                        // toast work.
                        UpdateUserProfileState.addContact(peerId, new UpdateUserProfileState.Callback() {
                            @Override
                            public void updateStateSuccess() {
                                Looper.getMainLooper();
                                Message message = handler.obtainMessage();
                                message.what = 1;
                                message.sendToTarget();
                                LoggerFacade.info("success");
                            }

                            @Override
                            public void updateStateFailure(int i) {
                                LoggerFacade.info("" + i);
                                Looper.getMainLooper();
                                Message message = handler.obtainMessage();
                                message.what = 3;
                                message.sendToTarget();
                            }
                        });
                    } else {
                        UpdateUserProfileState.deleteContact(peerId, new UpdateUserProfileState.Callback() {
                            @Override
                            public void updateStateSuccess() {
                                Looper.getMainLooper();
                                Message message = handler.obtainMessage();
                                message.what = 2;
                                message.sendToTarget();
                                LoggerFacade.info("success");
                            }

                            @Override
                            public void updateStateFailure(int i) {
                                LoggerFacade.info("" + i);
                                Looper.getMainLooper();
                                Message message = handler.obtainMessage();
                                message.what = 3;
                                message.sendToTarget();
                            }
                        });
                    }
                }
                // Dismissed whether or not a request was sent; the label changes later, when the
                // handler receives the result.
                popupWindow.dismiss();
            }
        });

        clearChattingRecord.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                popupWindow.dismiss();
                // The conversation is deleted and the chat screen closed only when the IM kit
                // instance exists; otherwise the tap only dismisses the menu.
                if (AppContext.getInstance().getIMKit() != null) {
                    AppContext.getInstance().getIMKit().getConversationService().deleteConversation(conversation);
                    chattingFragment.getActivity().finish();
                }
            }
        });

    }

    /**
     * Called once per popup build; after that the handler keeps the label current.
     */
    private void setBlackListText() {
        // The check uses the peer id and a fixed app key string.
        if (AppContext.getInstance().getIMKit().getContactService().isBlackContact(peerId, "YOUR_IM_APP_KEY")) {
            add_blacklist.setText("移出黑名单");
        } else {
            add_blacklist.setText("加入黑名单");
        }
    }

    /**
     * Sets or clears only the translucent-status bit of the window flags: OR adds it, and AND with
     * its complement removes it, leaving the other flags as they were.
     */
    @TargetApi(Build.VERSION_CODES.KITKAT)
    public void setTranslucentStatus(boolean on) {
        try {
            Window win = fragment.getActivity().getWindow();
            WindowManager.LayoutParams winParams = win.getAttributes();
            final int bits = WindowManager.LayoutParams.FLAG_TRANSLUCENT_STATUS;
            if (on) {
                winParams.flags |= bits;
            } else {
                winParams.flags &= ~bits;
            }
            // The flag change takes effect only once the modified params are written back with
            // setAttributes.
            win.setAttributes(winParams);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }
}
