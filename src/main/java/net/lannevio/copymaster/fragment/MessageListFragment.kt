/*
 * Shows a paged list of messages for one category, driven by a presenter that calls back into this
 * view. The category number comes from the arguments set by newInstance and goes to the adapter
 * and to every load call. initData starts the first load with the pull-to-refresh spinner on, a
 * swipe reloads the first page, and scrolling to the end asks for the next page. The presenter
 * answers with showMessages, appendMessages or onLoadFailed, and each of these stops the spinner
 * and settles the adapter's load-more state. Tapping a row greys its title, marks it read and
 * opens it in GuideActivity.
 */
package net.lannevio.copymaster.fragment

import android.graphics.Color
import android.widget.TextView
import androidx.recyclerview.widget.DefaultItemAnimator
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView
import androidx.swiperefreshlayout.widget.SwipeRefreshLayout
import com.chad.library.adapter.base.BaseQuickAdapter
import net.lannevio.copymaster.AppResources
import net.lannevio.copymaster.activity.web.GuideActivity
import net.lannevio.copymaster.adapter.news.MessageAdapter
import net.lannevio.copymaster.basic.BasicMvpFragment
import net.lannevio.copymaster.basic.MessageView
import net.lannevio.copymaster.basic.ToastUtils
import net.lannevio.copymaster.bean.IMessage
import net.lannevio.copymaster.presenter.news.MessageListPresenter
import net.lannevio.marketmaster.appdemo2.R
import androidx.core.os.bundleOf

class MessageListFragment : BasicMvpFragment<MessageListPresenter>(), MessageView {

    companion object {
        private const val ARGS_TYPE_KEY = "ARGS_TYPE"

        fun newInstance(type: Int): BasicMvpFragment<MessageListPresenter> {
            return MessageListFragment().apply {
                arguments = bundleOf(ARGS_TYPE_KEY to type)
            }
        }
    }

    /**
     * Falls back to 0 when the fragment was created without arguments.
     */
    private val type by lazy { arguments?.getInt(ARGS_TYPE_KEY) ?: 0 }
    private val tabNames by lazy { resources.getStringArray(R.array.msg_center) }
    private val adapter by lazy { MessageAdapter(type) }

    override fun getLayoutId(): Int {
        return R.layout.fragment_message
    }

    override fun initData() {
        with(requireView().findViewById<SwipeRefreshLayout>(AppResources.ViewIds.message_swipe)) {
            // Posting defers turning on the spinner and the first request until the view runs its
            // queued work, after this setup has returned.
            post {
                isRefreshing = true
                mvpPresenter?.loadMessages(type)
            }
        }
    }

    override fun initView() {
        val recycler = requireView().findViewById<RecyclerView>(AppResources.ViewIds.message_recycler)
        recycler.layoutManager = LinearLayoutManager(context)
        recycler.adapter = adapter
        recycler.itemAnimator = DefaultItemAnimator()
        adapter.apply {
            bindToRecyclerView(recycler)
            setEmptyView(R.layout.empty_no_news, recycler)
            disableLoadMoreIfNotFullPage(recycler)
            setOnItemClickListener { adapter, view, position ->
                // Ignore repeated clicks within 500 ms
                val time = view.tag?.toString()?.toLong() ?: 0L
                // The last accepted click time is kept in the row view's tag, and 0 is used when
                // no tag is set; a tap at 10300 after one accepted at 10000 returns early because
                // 10300 < 10500.
                val currentTime = System.currentTimeMillis()
                if (currentTime < time + 500) {
                    return@setOnItemClickListener
                }
                view.tag = currentTime
                view.findViewById<TextView>(R.id.item_msg_title)?.setTextColor(Color.parseColor("#888888"))
                val message = adapter.getItem(position) as IMessage
                markRead(message)
                // Types 1 and 2 take their title from the msg_center array at that same index, so
                // type 2 uses tabNames[2]; any other type uses the generic details string.
                val title = when (message.getMsgType()) {
                    in 1..2 -> tabNames[message.getMsgType()]
                    else -> hostContext.getString(R.string.msg_details)
                }
                GuideActivity.start(hostContext, title, message.getUrl())
            }
            // Fires when the list scrolls to its end; the presenter replies through appendMessages
            // or onLoadFailed.
            setOnLoadMoreListener(
                BaseQuickAdapter.RequestLoadMoreListener {
                    mvpPresenter?.loadMoreMessages(type)
                }, recycler
            )
        }
        requireView().findViewById<SwipeRefreshLayout>(AppResources.ViewIds.message_swipe).setOnRefreshListener {
            mvpPresenter?.loadMessages(type)
        }
    }

    // ------------------- impl MessageView -------------------//
    override fun createPresenter(): MessageListPresenter = MessageListPresenter(this)
    override fun onLoadFailed(code: Int, msg: String?) {
        requireView().findViewById<SwipeRefreshLayout>(AppResources.ViewIds.message_swipe).isRefreshing = false
        adapter.loadMoreFail()
        // Only code -1 shows a toast; any other failure just stops the spinner and puts the
        // load-more footer into its failed state.
        if (code == -1) {
            ToastUtils.show(this@MessageListFragment, R.string.not_found_service)
        }
    }

    override fun showMessages(data: List<IMessage>, limit: Int) {
        requireView().findViewById<SwipeRefreshLayout>(AppResources.ViewIds.message_swipe).isRefreshing = false
        adapter.setNewData(data)
        adapter.loadMoreComplete()
        // A page shorter than limit means there is nothing further, so 8 items with limit 10 ends
        // load-more and no more next-page requests follow.
        if (data.size < limit) {
            adapter.loadMoreEnd(true)
        }
    }

    /**
     * Handled like showMessages, except the batch goes after the rows already shown instead of
     * replacing them.
     */
    override fun appendMessages(data: List<IMessage>, limit: Int) {
        requireView().findViewById<SwipeRefreshLayout>(AppResources.ViewIds.message_swipe).isRefreshing = false
        adapter.addData(data)
        adapter.loadMoreComplete()
        if (data.size < limit) {
            adapter.loadMoreEnd(true)
        }
    }
}
