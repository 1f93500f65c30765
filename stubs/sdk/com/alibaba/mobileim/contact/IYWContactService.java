// Stand-in for Alibaba OpenIM's IYWContactService: contacts and the blacklist, kept in memory.
package com.alibaba.mobileim.contact;

import com.alibaba.mobileim.channel.event.IWxCallback;
import com.alibaba.mobileim.conversation.IYWConversationService;
import com.alibaba.mobileim.conversation.YWConversation;
import com.alibaba.mobileim.conversation.YWP2PConversationBody;

import java.util.HashSet;
import java.util.Set;

public class IYWContactService {
    private final IYWConversationService conversationService;
    private final Set<String> blacklist = new HashSet<>();

    public IYWContactService(IYWConversationService conversationService) {
        this.conversationService = conversationService;
    }

    private static String key(String userId, String appKey) {
        return appKey + "/" + userId;
    }

    public boolean isBlackContact(String userId, String appKey) {
        return blacklist.contains(key(userId, appKey));
    }

    public void addBlackContact(String userId, String appKey, IWxCallback callback) {
        blacklist.add(key(userId, appKey));
        callback.onSuccess();
    }

    public void removeBlackContact(String userId, String appKey, IWxCallback callback) {
        if (blacklist.remove(key(userId, appKey))) {
            callback.onSuccess();
        } else {
            callback.onError(-1, "not in blacklist");
        }
    }

    /** The known contact (a peer of a P2P conversation), or null. */
    public IYWContact getContactProfileInfo(String userId, String appKey) {
        for (YWConversation conversation : conversationService.getConversationList()) {
            if (conversation.getConversationBody() instanceof YWP2PConversationBody) {
                IYWContact contact = ((YWP2PConversationBody) conversation.getConversationBody()).getContact();
                if (contact.getUserId().equals(userId) && contact.getAppKey().equals(appKey)) {
                    return contact;
                }
            }
        }
        return null;
    }
}
