// Stand-in for the Hyphenate chat SDK 3.x (not served here): one conversation's messages, in memory
// (there is no local database).
package com.hyphenate.chat;

import java.util.ArrayList;
import java.util.List;

public class EMConversation {
    private final List<EMMessage> messages = new ArrayList<>();

    synchronized void add(EMMessage message) { messages.add(message); }

    /** Up to pageSize messages before the one with startMsgId; the latest ones when it is empty or not found. */
    public synchronized List<EMMessage> loadMoreMsgFromDB(String startMsgId, int pageSize) {
        int end = messages.size();
        if (startMsgId != null && !startMsgId.isEmpty()) {
            for (int i = 0; i < messages.size(); i++) {
                if (startMsgId.equals(messages.get(i).getMsgId())) {
                    end = i;
                }
            }
        }
        return new ArrayList<>(messages.subList(Math.max(0, end - pageSize), end));
    }

    /** The stand-in keeps no unread count, so there is nothing to mark. */
    public void markAllMessagesAsRead() { }
}
