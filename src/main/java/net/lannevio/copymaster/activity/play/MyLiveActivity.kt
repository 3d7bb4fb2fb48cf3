/*
 * Connects the anchor's room to LiveAnchorPresenter through the LiveAnchorView callbacks. initData
 * starts the presenter's viewer-count timer, whose counts come back through showCountdown, and
 * fills the message list once. The end button asks the presenter to change the live state;
 * hideCountdown then hides the count and the button and tells the presenter it is complete. Each
 * message refresh rebuilds the list from the locally stored conversation, not from the messages
 * handed in.
 */
package net.lannevio.copymaster.activity.play

import android.content.Context
import android.content.Intent
import android.view.View
import android.widget.ImageView
import android.widget.TextView
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView
import com.hyphenate.chat.EMClient
import com.hyphenate.chat.EMMessage
import net.lannevio.copymaster.basic.App
import net.lannevio.copymaster.basic.BasicMvpActivity
import net.lannevio.copymaster.basic.LiveAnchorView
import net.lannevio.copymaster.basic.ToastUtils
import net.lannevio.copymaster.chat.adapter.ChatMessageAdapter
import net.lannevio.copymaster.helpers.MessageMapper
import net.lannevio.copymaster.presenter.live.LiveAnchorPresenter
import net.lannevio.marketmaster.appdemo2.R

/**
 * The anchor's live room: its viewer count, the messages its conversation received and the button that ends
 * the live. The channel, live and conversation id is the anchor's own account id.
 */
class MyLiveActivity : BasicMvpActivity<LiveAnchorPresenter>(), LiveAnchorView {
    /**
     * Read on first use; with no login parameters it becomes an empty string, and that empty
     * string is then used as the id.
     */
    private val channelId by lazy { App.getInstance().loginParam?.accountId ?: "" }
    private val adapter = ChatMessageAdapter()

    override fun createPresenter(): LiveAnchorPresenter = LiveAnchorPresenter(this)

    override fun getLayoutId(): Int = R.layout.activity_my_live

    override fun initView() {
        findViewById<ImageView>(R.id.top_bar_back).setOnClickListener { finish() }
        findViewById<TextView>(R.id.top_bar_title).setText(R.string.home_my_live_title)
        val recycler = findViewById<RecyclerView>(R.id.live_messages)
        recycler.layoutManager = LinearLayoutManager(this)
        adapter.bindToRecyclerView(recycler)
        findViewById<TextView>(R.id.live_end).setOnClickListener { mvpPresenter?.changeLiveState(channelId) }
    }

    override fun initData() {
        mvpPresenter?.startLiveRoomPeopleSizeTimer(channelId)
        // The argument is not read, so an empty list still loads the messages the conversation
        // already holds.
        onShowMessageReceived(emptyList())
    }

    override fun onShowMessageReceived(messages: List<EMMessage>) {
        // When the chat SDK has no conversation for the channel, the list keeps what it shows.
        val conversation = EMClient.getInstance().chatManager().getConversation(channelId) ?: return
        // Throws if the presenter is gone. The page the presenter takes from the conversation is
        // mapped to chat items and handed to the adapter as a fresh mutable list.
        adapter.setNewData(MessageMapper.toChatItems(mvpPresenter!!.getPageData(conversation)).toMutableList())
    }

    override fun showCountdown(time: Long) {
        // The value named time is shown as the viewer count inside the live_viewers string.
        findViewById<TextView>(R.id.live_viewers).text = getString(R.string.live_viewers, time)
    }

    /** The live has ended: the count and the end button go, and the count is no longer polled. */
    override fun hideCountdown() {
        findViewById<View>(R.id.live_viewers).visibility = View.GONE
        findViewById<View>(R.id.live_end).visibility = View.GONE
        mvpPresenter?.onComplete()
    }

    override fun onLoadFailed(code: Int, msg: String?) {
        // Every failure gets the same toast; the code and message are not shown.
        ToastUtils.show(this, R.string.not_found_service)
    }

    companion object {
        @JvmStatic
        fun start(context: Context) {
            context.startActivity(Intent(context, MyLiveActivity::class.java))
        }
    }
}
