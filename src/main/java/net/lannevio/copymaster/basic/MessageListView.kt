/*
 * View contract for a chat message list that builds item views from string lists and receives
 * com.hyphenate.chat message events.
 */
package net.lannevio.copymaster.basic

import android.view.View
import com.hyphenate.chat.EMMessage

/**
 * @Description: 消息列表视图.
 */
interface MessageListView {
    fun createItemView(serverViews: List<String>, index: Int): View

    fun setViews(serverViews: ArrayList<View>)

    fun onConversationRefresh()

    fun onMessageDelivered(event: EMMessage, s: EMMessage.Status)

    /**
     * The message may be null here.
     */
    fun onMessageProgress(index: Int, message: EMMessage?)



    fun onMessageStatus(event: EMMessage, s: EMMessage.Status)
}
