// Stand-in for the Hyphenate chat SDK 3.x (not served here): a text message kept in memory.
// Type lists exactly the 7 kinds MessageMapper's exhaustive `when` names.
package com.hyphenate.chat;

import com.hyphenate.EMCallBack;

import java.util.concurrent.atomic.AtomicLong;

/**
 * Message kept in memory; getBody wraps its text in a new text body for any type, unlike the SDK,
 * which returns the body set on the message.
 */
public class EMMessage {
    public enum Type { TXT, IMAGE, VIDEO, LOCATION, VOICE, FILE, CMD }
    public enum Direct { SEND, RECEIVE }
    public enum Status { SUCCESS, FAIL, INPROGRESS, CREATE }
    public enum ChatType { Chat, GroupChat, ChatRoom }

    private static final AtomicLong IDS = new AtomicLong();
    private final String msgId = Long.toString(IDS.incrementAndGet());
    private final Type type;
    private final Direct direct;
    private final String to;
    private final String text;
    Status status = Status.CREATE;
    private ChatType chatType = ChatType.Chat;
    EMCallBack callback;

    EMMessage(Type type, Direct direct, String to, String text) {
        this.type = type;
        this.direct = direct;
        this.to = to;
        this.text = text;
    }

    public static EMMessage createTxtSendMessage(String content, String username) {
        return new EMMessage(Type.TXT, Direct.SEND, username, content);
    }

    public String getMsgId() { return msgId; }
    public Type getType() { return type; }
    public Direct direct() { return direct; }
    public Status status() { return status; }
    public String getTo() { return to; }
    public ChatType getChatType() { return chatType; }
    public void setChatType(ChatType chatType) { this.chatType = chatType; }
    public EMMessageBody getBody() { return new EMTextMessageBody(text); }
    /** Told the outcome of sendMessage. */
    public void setMessageStatusCallback(EMCallBack callback) { this.callback = callback; }
    @Override public String toString() { return direct + " " + type + " to " + to + ": " + text; }
}
