package net.lannevio.copymaster.chat.adapter

import android.view.Gravity
import android.widget.TextView
import com.chad.library.adapter.base.BaseQuickAdapter
import com.chad.library.adapter.base.BaseViewHolder
import com.hyphenate.chat.EMTextMessageBody

/** Chat messages as rows: a text message shows its text, another kind its type; sent ones (item types 7-13) at the end. */
class ChatMessageAdapter : BaseQuickAdapter<ChatMessageItem, BaseViewHolder>(android.R.layout.simple_list_item_1, arrayListOf()) {
    override fun convert(helper: BaseViewHolder, item: ChatMessageItem) {
        val body = item.message.body
        helper.setText(android.R.id.text1, if (body is EMTextMessageBody) body.message else item.message.type.name)
        helper.getView<TextView>(android.R.id.text1).gravity = if (item.itemType >= 7) Gravity.END else Gravity.START
    }
}
