package net.lannevio.copymaster.adapter.news

import android.content.Context
import android.graphics.Color
import com.chad.library.adapter.base.BaseQuickAdapter
import com.chad.library.adapter.base.BaseViewHolder
import net.lannevio.copymaster.bean.IMessage
import net.lannevio.copymaster.bean.MessageItem
import net.lannevio.marketmaster.appdemo2.R

/**
 * The rows of one message-centre tab ([type] 0 all, 1 notices, 2 system): title and time, the
 * title greyed once read. Only the "all" tab labels each row with its kind. Read messages are
 * remembered by their page in the app's preferences.
 */
class MessageAdapter(private val type: Int) : BaseQuickAdapter<IMessage, BaseViewHolder>(R.layout.item_message) {

    override fun convert(helper: BaseViewHolder, item: IMessage) {
        val message = item as? MessageItem
        helper.setText(R.id.item_msg_title, message?.title ?: item.getUrl())
            .setText(R.id.item_msg_time, message?.time ?: "")
            .setTextColor(R.id.item_msg_title, Color.parseColor(if (isRead(item)) "#888888" else "#222222"))
        val kinds = mContext.resources.getStringArray(R.array.msg_center)
        helper.setText(R.id.item_msg_type, if (type == 0 && item.getMsgType() in 1 until kinds.size) kinds[item.getMsgType()] else "")
    }

    /** Remembers [message] as read; its row shows greyed from now on. */
    fun markRead(message: IMessage) {
        val read = readPages()
        if (read.add(message.getUrl())) {
            prefs().edit().putStringSet(KEY_READ, read).apply()
        }
    }

    private fun isRead(message: IMessage): Boolean = message.getUrl() in readPages()

    private fun readPages(): MutableSet<String> = HashSet(prefs().getStringSet(KEY_READ, emptySet()) ?: emptySet())

    private fun prefs() = mContext.getSharedPreferences(PREFS, Context.MODE_PRIVATE)

    companion object {
        private const val PREFS = "message_center"
        private const val KEY_READ = "read_pages"
    }
}
