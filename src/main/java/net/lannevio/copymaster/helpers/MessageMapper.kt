/*
 * Turns chat SDK messages into list items, one per message in the same order. Each item is tagged
 * with an integer view type taken from the message's direction and content type. For the same
 * content type, a sent message's number is seven more than a received message's number.
 */
package net.lannevio.copymaster.helpers

import com.hyphenate.chat.EMMessage
import net.lannevio.copymaster.chat.adapter.ChatMessageItem

object MessageMapper {
    // Item types: 0-6 for received messages, 7-13 for sent ones
    @JvmStatic
    fun toChatItems(allMsg: List<EMMessage>): List<ChatMessageItem> = allMsg.map { message ->
        val chatItem = if (message.direct() == EMMessage.Direct.SEND) {
            // A null type falls back to TXT, so a sent message with no type gets item type 7.
            when (message.type ?: EMMessage.Type.TXT) {
                EMMessage.Type.TXT -> ChatMessageItem(7, message)
                EMMessage.Type.IMAGE -> ChatMessageItem(8, message)
                EMMessage.Type.VIDEO -> ChatMessageItem(9, message)
                EMMessage.Type.LOCATION -> ChatMessageItem(10, message)
                EMMessage.Type.VOICE -> ChatMessageItem(11, message)
                EMMessage.Type.FILE -> ChatMessageItem(12, message)
                EMMessage.Type.CMD -> ChatMessageItem(13, message)
            }
        } else {
            // Every direction other than SEND lands here; a received IMAGE, for example, gets 1,
            // while a sent one gets 8.
            when (message.type ?: EMMessage.Type.TXT) {
                EMMessage.Type.TXT -> ChatMessageItem(0, message)
                EMMessage.Type.IMAGE -> ChatMessageItem(1, message)
                EMMessage.Type.VIDEO -> ChatMessageItem(2, message)
                EMMessage.Type.LOCATION -> ChatMessageItem(3, message)
                EMMessage.Type.VOICE -> ChatMessageItem(4, message)
                EMMessage.Type.FILE -> ChatMessageItem(5, message)
                EMMessage.Type.CMD -> ChatMessageItem(6, message)
            }
        }
        chatItem
    }
}
