/*
 * Customises the IM kit's conversation list through a pointcut, answering true to
 * needHideTitleView for every fragment, so the title view is hidden.
 */
package com.lanneria.athit.ui.nativeApplication.IM;

import android.support.v4.app.Fragment;

import com.alibaba.mobileim.aop.Pointcut;
import com.alibaba.mobileim.aop.custom.IMConversationListUI;

public class ConversationListUI extends IMConversationListUI{

	public ConversationListUI(Pointcut pointcut) {
		super(pointcut);
	}

    @Override
    public boolean needHideTitleView(Fragment fragment) {
        return true;
    }

}
