// Stand-in for the Hyphenate chat SDK 3.x (not served here): a text message's content.
package com.hyphenate.chat;

public class EMTextMessageBody extends EMMessageBody {
    private final String message;

    public EMTextMessageBody(String message) { this.message = message; }
    public String getMessage() { return message; }
}
