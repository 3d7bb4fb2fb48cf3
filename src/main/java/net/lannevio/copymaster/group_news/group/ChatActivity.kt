package net.lannevio.copymaster.group_news.group

import android.content.Context
import android.content.Intent
import android.widget.ImageView
import android.widget.TextView
import net.lannevio.copymaster.AppResources
import net.lannevio.copymaster.basic.BaseActivity
import net.lannevio.marketmaster.appdemo2.R

/**
 * A chat group's page. The chat service's SDK is not served here, so the page shows the group's
 * name only; the group's ids, picture, chat type, the opening screen and its message stay in the
 * intent.
 */
class ChatActivity : BaseActivity() {
    override fun getLayoutId(): Int = R.layout.activity_chat

    override fun initView() {
        findViewById<ImageView>(AppResources.ViewIds.top_bar_back).setOnClickListener { finish() }
        findViewById<TextView>(AppResources.ViewIds.top_bar_title).text = intent.getStringExtra(CHAT_NAME) ?: ""
    }

    override fun initData() {}

    companion object {
        const val GROUP_ID = "GROUP_ID"
        const val CHAT_ID = "CHAT_ID"
        const val CHAT_NAME = "CHAT_NAME"
        const val CHAT_IMG = "CHAT_IMG"
        const val CHAT_TYPE = "CHAT_TYPE"
        const val FROM = "FROM"
        const val MESSAGE = "MESSAGE"

        @JvmStatic
        fun start(context: Context, groupId: String, chatId: String, chatName: String, chatImg: String, chatType: Int, from: String, message: String) {
            context.startActivity(Intent(context, ChatActivity::class.java)
                .putExtra(GROUP_ID, groupId).putExtra(CHAT_ID, chatId).putExtra(CHAT_NAME, chatName).putExtra(CHAT_IMG, chatImg)
                .putExtra(CHAT_TYPE, chatType).putExtra(FROM, from).putExtra(MESSAGE, message))
        }
    }
}
