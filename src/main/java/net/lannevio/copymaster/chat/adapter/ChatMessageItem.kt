package net.lannevio.copymaster.chat.adapter

import com.chad.library.adapter.base.entity.MultiItemEntity
import com.hyphenate.chat.EMMessage

/** A chat message as a list row: [itemType] 0-6 received, 7-13 sent, by message type. */
class ChatMessageItem(override val itemType: Int, val message: EMMessage) : MultiItemEntity
