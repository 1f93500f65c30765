// Stand-in for Alibaba OpenIM's YWIMKit: the IM UI of one account. The advice classes bound with
// AdviceBinder are created when the conversation fragment or a chatting intent is asked for.
package com.alibaba.mobileim;

import android.content.Intent;
import android.support.v4.app.Fragment;

import com.alibaba.mobileim.aop.AdviceBinder;
import com.alibaba.mobileim.aop.PointCutEnum;
import com.alibaba.mobileim.contact.IYWContactService;
import com.alibaba.mobileim.conversation.IYWConversationService;
import com.alibaba.mobileim.kit.chat.ChattingActivity;
import com.alibaba.mobileim.kit.conversation.ConversationListFragment;
import com.alibaba.mobileim.login.IYWLoginService;

import java.util.EnumMap;
import java.util.Map;

public class YWIMKit {
    public static final String EXTRA_USER_ID = "userId";
    public static final String EXTRA_APP_KEY = "appKey";
    public static final String EXTRA_TARGET_ID = "targetId";

    private final String userId;
    private final String appKey;
    private final YWIMCore imCore = new YWIMCore();
    private final Map<PointCutEnum, Object> advices = new EnumMap<>(PointCutEnum.class);
    private boolean enableNotification;
    private String appName;
    private int resId;

    YWIMKit(String userId, String appKey) {
        this.userId = userId;
        this.appKey = appKey;
    }

    public YWIMCore getIMCore() {
        return imCore;
    }

    public IYWLoginService getLoginService() {
        return imCore.getLoginService();
    }

    public IYWConversationService getConversationService() {
        return imCore.getConversationService();
    }

    public IYWContactService getContactService() {
        return imCore.getContactService();
    }

    /** The advice created for pointcut, or null when none was bound. */
    public Object getAdvice(PointCutEnum pointcut) {
        return advices.get(pointcut);
    }

    private void createAdvices() {
        if (advices.isEmpty()) {
            for (PointCutEnum pointcut : PointCutEnum.values()) {
                Object advice = AdviceBinder.createAdvice(pointcut);
                if (advice != null) {
                    advices.put(pointcut, advice);
                }
            }
        }
    }

    public Fragment getConversationFragment() {
        createAdvices();
        return ConversationListFragment.newInstance(userId, appKey);
    }

    /** Opens (and lists) the P2P conversation with targetId. */
    public Intent getChattingActivityIntent(String targetId) {
        createAdvices();
        getConversationService().createConversationIfNotExist(targetId, appKey);
        return new Intent(YWAPI.getApplication(), ChattingActivity.class)
                .putExtra(EXTRA_USER_ID, userId)
                .putExtra(EXTRA_APP_KEY, appKey)
                .putExtra(EXTRA_TARGET_ID, targetId);
    }

    /** Notification settings; the stand-in posts no notification. */
    public void setEnableNotification(boolean enable) {
        enableNotification = enable;
    }

    public void setAppName(String name) {
        appName = name;
    }

    public void setResId(int id) {
        resId = id;
    }
}
