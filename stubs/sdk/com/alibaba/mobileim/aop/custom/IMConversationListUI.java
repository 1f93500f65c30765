// Stand-in for Alibaba OpenIM's IMConversationListUI advice (conversation list look).
package com.alibaba.mobileim.aop.custom;

import android.support.v4.app.Fragment;

import com.alibaba.mobileim.aop.BaseAdvice;
import com.alibaba.mobileim.aop.Pointcut;

public class IMConversationListUI extends BaseAdvice {
    public IMConversationListUI(Pointcut pointcut) {
        super(pointcut);
    }

    public boolean needHideTitleView(Fragment fragment) {
        return false;
    }
}
