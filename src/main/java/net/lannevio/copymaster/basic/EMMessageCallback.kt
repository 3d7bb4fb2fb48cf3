/*
 * Callback contract for chat message events from the com.hyphenate.chat SDK: status changes,
 * delivery, progress and conversation refresh.
 */
package net.lannevio.copymaster.basic

import com.hyphenate.chat.EMMessage

/**
 * @Description: EMMessageCallback.
 */
interface EMMessageCallback {
    fun onMessageStatus(event: EMMessage, s: EMMessage.Status)

    fun onConversationRefresh()

    /**
     *
     * @param event EMMessage
     * @param s Status
     */
    fun onMessageDelivered(event: EMMessage, s: EMMessage.Status)

    /**
     * Here the message is nullable, so implementers must handle null.
     */
    fun onMessageProgress(index: Int, message: EMMessage?)
}
