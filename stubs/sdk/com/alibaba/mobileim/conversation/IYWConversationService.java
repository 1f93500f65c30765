// Stand-in for Alibaba OpenIM's IYWConversationService: the conversation list, kept in memory.
package com.alibaba.mobileim.conversation;

import com.alibaba.mobileim.contact.IYWContact;

import java.util.ArrayList;
import java.util.List;

public class IYWConversationService {
    private final List<YWConversation> conversations = new ArrayList<>();

    public List<YWConversation> getConversationList() {
        return conversations;
    }

    /** The P2P conversation with userId, or null. */
    public YWConversation getConversationByUserId(String userId) {
        for (YWConversation conversation : conversations) {
            if (conversation.getConversationType() == YWConversationType.P2P
                    && conversation.getConversationId().equals(userId)) {
                return conversation;
            }
        }
        return null;
    }

    /** The P2P conversation with userId, made (and listed first) when there is none yet. */
    public YWConversation createConversationIfNotExist(final String userId, final String appKey) {
        YWConversation conversation = getConversationByUserId(userId);
        if (conversation == null) {
            IYWContact contact = new IYWContact() {
                @Override
                public String getUserId() {
                    return userId;
                }

                @Override
                public String getAppKey() {
                    return appKey;
                }

                @Override
                public String getShowName() {
                    return null;
                }
            };
            conversation = new YWConversation(userId, YWConversationType.P2P, new YWP2PConversationBody(contact));
            conversations.add(0, conversation);
        }
        return conversation;
    }

    public void deleteConversation(YWConversation conversation) {
        conversations.remove(conversation);
    }
}
