// Stand-in for the Hyphenate chat SDK 3.x (not served here): keeps message listeners and the
// conversations of the messages sent in this process, each sent one told to its status callback.
// deliverTextMessage plays the chat server delivering another user's message. No server is contacted.
package com.hyphenate.chat;

import com.hyphenate.EMError;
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
            if (message.callback != null) {
                message.callback.onError(EMError.USER_NOT_LOGIN, "not logged in");
            }
            return;
        }
        conversations.computeIfAbsent(message.getTo(), k -> new EMConversation()).add(message);
        message.status = EMMessage.Status.SUCCESS;
        if (message.callback != null) {
            message.callback.onSuccess();
        }
    }

    /** The chat server's side: a text message another user sent to the conversation id (a group, a room) arrives. */
    public void deliverTextMessage(String id, String text) {
        EMMessage message = new EMMessage(EMMessage.Type.TXT, EMMessage.Direct.RECEIVE, id, text);
        message.status = EMMessage.Status.SUCCESS;
        conversations.computeIfAbsent(id, k -> new EMConversation()).add(message);
        for (EMMessageListener l : listeners) {
            l.onMessageReceived(List.of(message));
        }
    }
}
