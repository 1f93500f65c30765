/*
 * Controls how the IM kit announces incoming messages. init enables notifications on the current
 * kit and sets their title text and icon. initNotificationSetting copies three user preferences
 * into static flags. The pointcut overrides return those flags for every conversation and message,
 * so a later settings change affects all instances at once.
 */
package com.lanneria.athit.ui.nativeApplication.IM;

import android.content.Context;

import com.alibaba.mobileim.YWIMKit;
import com.alibaba.mobileim.aop.Pointcut;
import com.alibaba.mobileim.aop.custom.IMNotification;
import com.alibaba.mobileim.conversation.YWMessage;
import com.lanneria.athit.R;
import com.lanneria.athit.model.AppPreferences;

public class NotificationInitHelper extends IMNotification {

    public NotificationInitHelper(Pointcut pointcut) {
        super(pointcut);
    }

    /**
     * Static flags shared by every instance; before initNotificationSetting runs, alerts are not
     * quiet and both vibration and sound are on.
     */
    private static boolean mNeedQuiet;
    private static boolean mNeedVibrator = true;
    private static boolean mNeedSound = true;

    public static void init() {
        YWIMKit mIMKit = AppContext.getInstance().getIMKit();
        // Does nothing while the kit is null, so it must follow initIMKit, as the container's init
        // does.
        if (mIMKit != null) {
            mIMKit.setEnableNotification(true);
            mIMKit.setAppName("你有新的消息");
            mIMKit.setResId(R.drawable.athitlogo);
        }
    }

    /**
     * 设置Notification的一些属性
     */
    public static void initNotificationSetting(Context context) {
        AppPreferences sharedConfig = new AppPreferences(context.getApplicationContext());
        // Defaults for unset preferences are notifications open, sound off and vibration on; an
        // open notification setting becomes not quiet.
        boolean openNotification = sharedConfig.getBooleanOrDefault("IM_message_notification_open", true);
        boolean openSound = sharedConfig.getBooleanOrDefault("IM_message_sound_open", false);
        boolean openVibrate = sharedConfig.getBooleanOrDefault("IM_message_vibrate_open", true);
        setNeedQuiet(!openNotification);
        setNeedSound(openSound);
        setNeedVibrator(openVibrate);
    }


    public static void setNeedQuiet(boolean needQuiet) {
        mNeedQuiet = needQuiet;
    }


    public static void setNeedVibrator(boolean needVibrator) {
        mNeedVibrator = needVibrator;
    }


    public static void setNeedSound(boolean needSound) {
        mNeedSound = needSound;
    }


    @Override
    public boolean needQuiet(com.alibaba.mobileim.conversation.YWConversation conversation, YWMessage message) {
        return mNeedQuiet;
    }


    @Override
    public boolean needVibrator(com.alibaba.mobileim.conversation.YWConversation conversation, YWMessage message) {
        return mNeedVibrator;
    }


    @Override
    public boolean needSound(com.alibaba.mobileim.conversation.YWConversation conversation, YWMessage message) {
        return mNeedSound;
    }


    @Override
    public String getNotificationTips(com.alibaba.mobileim.conversation.YWConversation conversation, YWMessage message, int unreadCount) {
        // Returns null for every message, whatever the unread count.
        return null;
    }

}
