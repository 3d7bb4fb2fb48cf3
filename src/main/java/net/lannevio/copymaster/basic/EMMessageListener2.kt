/*
 * Declares the same four chat message callbacks as EMMessageCallback.
 */
package net.lannevio.copymaster.basic

import com.hyphenate.chat.EMMessage

/**
 * @Description: EMMessageListener2.
 */
interface EMMessageListener2 {
    fun onMessageStatus(event: EMMessage, s: EMMessage.Status)

    fun onConversationRefresh()

    /**
     *
     * @param event EMMessage
     * @param s Status
     */
    fun onMessageDelivered(event: EMMessage, s: EMMessage.Status)

    /**
     * Unlike EMMessageCallback, this takes a non-null EMMessage, so callers cannot pass null.
     */
    fun onMessageProgress(index: Int, message: EMMessage)
}
