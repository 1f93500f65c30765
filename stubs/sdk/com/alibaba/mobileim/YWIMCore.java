// Stand-in for Alibaba OpenIM's YWIMCore: one account's IM services, kept in memory.
package com.alibaba.mobileim;

import com.alibaba.mobileim.contact.IYWContactService;
import com.alibaba.mobileim.conversation.IYWConversationService;
import com.alibaba.mobileim.login.IYWLoginService;

public class YWIMCore {
    private final IYWLoginService loginService = new IYWLoginService();
    private final IYWConversationService conversationService = new IYWConversationService();
    private final IYWContactService contactService = new IYWContactService(conversationService);

    public YWLoginState getLoginState() {
        return loginService.getLoginState();
    }

    public IYWLoginService getLoginService() {
        return loginService;
    }

    public IYWConversationService getConversationService() {
        return conversationService;
    }

    public IYWContactService getContactService() {
        return contactService;
    }
}
