/*
 * Registers four customisation classes from this package with the IM SDK's AdviceBinder, each
 * against one pointcut: conversation list UI, chat UI, notifications and conversation list
 * operations.
 */
package com.lanneria.athit.ui.nativeApplication.IM;

import com.alibaba.mobileim.aop.AdviceBinder;
import com.alibaba.mobileim.aop.PointCutEnum;

public class IMAdviceBinder {

    public static void bindAdvices() {
        AdviceBinder.bindAdvice(PointCutEnum.CONVERSATION_FRAGMENT_UI_POINTCUT, ConversationListUI.class);
        AdviceBinder.bindAdvice(PointCutEnum.CHATTING_FRAGMENT_UI_POINTCUT, ChattingUISetting.class);
        AdviceBinder.bindAdvice(PointCutEnum.NOTIFICATION_POINTCUT, NotificationInitHelper.class);
        AdviceBinder.bindAdvice(PointCutEnum.CONVERSATION_FRAGMENT_OPERATION_POINTCUT, ConversationListOperation.class);
    }
}
