// Stand-in for the Hyphenate chat SDK 3.x (not served here): keeps message listeners and the
// conversations of the messages sent in this process. Nothing is delivered to a server.
package com.hyphenate.chat;

import com.hyphenate.EMMessageListener;

import java.util.List;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.CopyOnWriteArrayList;

public class EMChatManager {
    private final List<EMMessageListener> listeners = new CopyOnWriteArrayList<>();
    private final Map<String, EMConversation> conversations = new ConcurrentHashMap<>();

    public void addMessageListener(EMMessageListener listener) { listeners.add(listener); }
    public void removeMessageListener(EMMessageListener listener) { listeners.remove(listener); }
    public EMConversation getConversation(String id) { return conversations.get(id); }

    /** Stores the message in its conversation; it fails while no account is logged in. */
    public void sendMessage(EMMessage message) {
        if (!EMClient.getInstance().isLoggedInBefore()) {
            message.status = EMMessage.Status.FAIL;
            return;
        }
        conversations.computeIfAbsent(message.getTo(), k -> new EMConversation()).add(message);
        message.status = EMMessage.Status.SUCCESS;
    }
}
