/*
 * Plugs into the IM kit's conversation list through a pointcut and answers true for every long
 * click on a conversation item, whichever item was pressed.
 */
package com.lanneria.athit.ui.nativeApplication.IM;

import android.support.v4.app.Fragment;

import com.alibaba.mobileim.aop.Pointcut;
import com.alibaba.mobileim.aop.custom.IMConversationListOperation;

public class ConversationListOperation extends IMConversationListOperation {

    public ConversationListOperation(Pointcut pointcut) {
        super(pointcut);
    }

    @Override
    public boolean onConversationItemLongClick(Fragment baseFragment, com.alibaba.mobileim.conversation.YWConversation conversation) {
        return true;
    }
}
