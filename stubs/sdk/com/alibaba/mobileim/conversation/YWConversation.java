// Stand-in for Alibaba OpenIM's YWConversation.
package com.alibaba.mobileim.conversation;

public class YWConversation {
    private final String conversationId;
    private final YWConversationType type;
    private final YWConversationBody body;

    public YWConversation(String conversationId, YWConversationType type, YWConversationBody body) {
        this.conversationId = conversationId;
        this.type = type;
        this.body = body;
    }

    public String getConversationId() {
        return conversationId;
    }

    public YWConversationType getConversationType() {
        return type;
    }

    public YWConversationBody getConversationBody() {
        return body;
    }
}
