// Stand-in for the Hyphenate chat SDK 3.x (not served here): a message's content.
package com.hyphenate.chat;

public abstract class EMMessageBody {
}
