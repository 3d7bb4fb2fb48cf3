/*
 * A chat page that shows one conversation from the chat client's local store and sends text
 * messages into it. initView wires the views and initData loads the conversation. After that,
 * every event reloads the whole conversation and replaces the adapter's list: a send's result, a
 * delivery, progress or received messages. send builds a message for chatId, attaches a status
 * callback that moves to the UI thread and ends in onMessageStatus, and then hands the message to
 * the chat manager. The intent is the only state the methods share.
 */
package net.lannevio.copymaster.group_news.group

import android.content.Context
import android.content.Intent
import android.widget.EditText
import android.widget.ImageView
import android.widget.TextView
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView
import com.hyphenate.EMCallBack
import com.hyphenate.chat.EMClient
import com.hyphenate.chat.EMMessage
import net.lannevio.copymaster.AppResources
import net.lannevio.copymaster.basic.BaseActivity
import net.lannevio.copymaster.basic.EMMessageCallback
import net.lannevio.copymaster.basic.ToastUtils
import net.lannevio.copymaster.chat.adapter.ChatMessageAdapter
import net.lannevio.copymaster.helpers.MessageMapper
import net.lannevio.marketmaster.appdemo2.R

/**
 * A chat group's page: the messages of its conversation on the chat service ([CHAT_ID]) and a box to send
 * a text message, whose status comes back through [EMMessageCallback]; [CHAT_TYPE] 1 sends it as a group
 * message. The group's picture, the opening screen and its message stay in the intent.
 */
class ChatActivity : BaseActivity(), EMMessageCallback {
    /**
     * Read once, on first use, once the intent is there; a missing extra becomes "" rather than
     * null.
     */
    private val chatId by lazy { intent.getStringExtra(CHAT_ID) ?: "" }
    /**
     * Bound to the list in initView; onConversationRefresh replaces its whole data set each time.
     */
    private val adapter = ChatMessageAdapter()

    override fun getLayoutId(): Int = R.layout.activity_chat

    override fun initView() {
        findViewById<ImageView>(AppResources.ViewIds.top_bar_back).setOnClickListener { finish() }
        findViewById<TextView>(AppResources.ViewIds.top_bar_title).text = intent.getStringExtra(CHAT_NAME) ?: ""
        val recycler = findViewById<RecyclerView>(AppResources.ViewIds.chat_recycler)
        recycler.layoutManager = LinearLayoutManager(this)
        adapter.bindToRecyclerView(recycler)
        findViewById<TextView>(AppResources.ViewIds.chat_send).setOnClickListener { send() }
    }

    override fun initData() {
        onConversationRefresh()
    }

    private fun send() {
        // Trimmed, so input made only of spaces sends nothing and keeps the box as it is.
        val text = findViewById<EditText>(AppResources.ViewIds.chat_input).text.toString().trim()
        if (text.isEmpty()) {
            return
        }
        val message = EMMessage.createTxtSendMessage(text, chatId)
        // Chat type 1, which the group list and the expert page pass, sends to the group.
        if (intent.getIntExtra(CHAT_TYPE, 0) == 1) {
            message.chatType = EMMessage.ChatType.GroupChat
        }
        // Both outcomes report the message's own status and run on the UI thread, because
        // onMessageStatus changes the input box and shows a toast.
        message.setMessageStatusCallback(object : EMCallBack {
            override fun onSuccess() = runOnUiThread { onMessageStatus(message, message.status()) }

            override fun onError(code: Int, error: String) = runOnUiThread { onMessageStatus(message, message.status()) }
        })
        // Returns before the send is done; the result arrives only through the callback above.
        EMClient.getInstance().chatManager().sendMessage(message)
    }

    /**
     * Any status other than SUCCESS counts as a failure. The input is cleared only on success, so
     * text that failed to send stays in the box.
     */
    override fun onMessageStatus(event: EMMessage, s: EMMessage.Status) {
        if (s == EMMessage.Status.SUCCESS) {
            findViewById<EditText>(AppResources.ViewIds.chat_input).setText("")
        } else {
            ToastUtils.show(this, R.string.chat_send_failed)
        }
        onConversationRefresh()
    }

    override fun onConversationRefresh() {
        // Loads the whole stored history, with no start message and no practical count limit; a
        // conversation the client does not have yet gives an empty list.
        val messages = EMClient.getInstance().chatManager().getConversation(chatId)?.loadMoreMsgFromDB("", Int.MAX_VALUE) ?: emptyList()
        adapter.setNewData(MessageMapper.toChatItems(messages).toMutableList())
    }

    /**
     * Each of these events does a full reload from the local store instead of updating one item.
     */
    override fun onMessageDelivered(event: EMMessage, s: EMMessage.Status) = onConversationRefresh()

    override fun onMessageProgress(index: Int, message: EMMessage?) = onConversationRefresh()

    override fun onShowMessageReceived(messages: List<EMMessage>) = onConversationRefresh()

    companion object {
        const val GROUP_ID = "GROUP_ID"
        const val CHAT_ID = "CHAT_ID"
        const val CHAT_NAME = "CHAT_NAME"
        const val CHAT_IMG = "CHAT_IMG"
        const val CHAT_TYPE = "CHAT_TYPE"
        const val FROM = "FROM"
        const val MESSAGE = "MESSAGE"

        // Puts all seven extras into the intent, but this page reads only CHAT_ID, CHAT_NAME and
        // CHAT_TYPE.
        @JvmStatic
        fun start(context: Context, groupId: String, chatId: String, chatName: String, chatImg: String, chatType: Int, from: String, message: String) {
            context.startActivity(Intent(context, ChatActivity::class.java)
                .putExtra(GROUP_ID, groupId).putExtra(CHAT_ID, chatId).putExtra(CHAT_NAME, chatName).putExtra(CHAT_IMG, chatImg)
                .putExtra(CHAT_TYPE, chatType).putExtra(FROM, from).putExtra(MESSAGE, message))
        }
    }
}
