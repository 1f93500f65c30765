// Stand-in for Alibaba OpenIM's YWTribeConversationBody: a group ("tribe") conversation.
package com.alibaba.mobileim.conversation;

import com.alibaba.mobileim.tribe.YWTribe;

public class YWTribeConversationBody extends YWConversationBody {
    private final YWTribe tribe;

    public YWTribeConversationBody(YWTribe tribe) {
        this.tribe = tribe;
    }

    public YWTribe getTribe() {
        return tribe;
    }
}
