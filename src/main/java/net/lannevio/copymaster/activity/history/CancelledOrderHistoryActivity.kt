/*
 * Shows the account's cancelled pending orders in a list with pull-to-refresh. The presenter is
 * asked for orders at setup and on every pull. Rows arrive on the event bus as event 98; the
 * handler empties the adapter and passes the whole list to appendCancelledOrders. That method
 * stops the spinner, adds the non-null rows and toggles the empty text. Failures reported by the
 * presenter stop the spinner and may show a toast.
 */
package net.lannevio.copymaster.activity.history

import android.view.View
import android.widget.ImageView
import android.widget.TextView
import androidx.recyclerview.widget.DefaultItemAnimator
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView
import androidx.swiperefreshlayout.widget.SwipeRefreshLayout
import net.lannevio.copymaster.adapter.trade.CancelledOrderAdapter
import net.lannevio.copymaster.basic.App
import net.lannevio.copymaster.basic.BasicMvpActivity
import net.lannevio.copymaster.basic.CancelledOrderView
import net.lannevio.copymaster.basic.ToastUtils
import net.lannevio.copymaster.bean.IHistoryPager
import net.lannevio.copymaster.bean.MessageEvent
import net.lannevio.copymaster.presenter.trade.OrderHistoryPresenter
import net.lannevio.copymaster.sqlite.CancelledOrder
import net.lannevio.marketmaster.appdemo2.R
import org.greenrobot.eventbus.Subscribe
import org.greenrobot.eventbus.ThreadMode

/**
 * Cancelled pending orders of the last month. The presenter asks the trade service; its answer
 * comes back as event 98 (newest cancellation first).
 */
class CancelledOrderHistoryActivity : BasicMvpActivity<OrderHistoryPresenter>(), CancelledOrderView {
    private val adapter by lazy { CancelledOrderAdapter() }

    override fun createPresenter(): OrderHistoryPresenter? = OrderHistoryPresenter(this)

    override fun getLayoutId(): Int = R.layout.activity_trade_history

    override fun initView() {
        findViewById<TextView>(R.id.top_bar_title).text = getString(R.string.history_cancelled_title)
        findViewById<ImageView>(R.id.top_bar_back).setOnClickListener { finish() }
        findViewById<RecyclerView>(R.id.history_profit_recycler).apply {
            layoutManager = LinearLayoutManager(this@CancelledOrderHistoryActivity)
            adapter = this@CancelledOrderHistoryActivity.adapter
            itemAnimator = DefaultItemAnimator()
        }
        // A pull asks the presenter again. The spinner stops only when an answer or a failure
        // callback arrives.
        findViewById<SwipeRefreshLayout>(R.id.history_profit_swipe).setOnRefreshListener { mvpPresenter?.loadOrder() }
        // 2: the last month
        mvpPresenter?.loadOrder(2)
    }

    override fun initData() {
        // Leaves at once when no one is logged in.
        if (!App.getInstance().isLoggedIn) finish()
    }

    @Subscribe(threadMode = ThreadMode.MAIN)
    override fun onEventMessage(data: MessageEvent<*>) {
        super.onEventMessage(data)
        if (data.code == 98) {
            // Cleared first because appendCancelledOrders only adds; without this, each answer
            // would be added after the previous one.
            adapter.setNewData(mutableListOf())
            @Suppress("UNCHECKED_CAST")
            val list = data.msg as List<CancelledOrder?>
            // The list's own size is passed as the row total; appendCancelledOrders does not use
            // it.
            appendCancelledOrders(list, list.size)
        }
    }

    /** The pager type carries no rows; the rows come through [appendCancelledOrders]. */
    override fun showCancelledOrders(cancelledOrderHistoryPager: IHistoryPager<CancelledOrder>, totalPage: Int) {
        findViewById<SwipeRefreshLayout>(R.id.history_profit_swipe).isRefreshing = false
    }

    override fun appendCancelledOrders(cancelledOrders: List<CancelledOrder?>, totalRow: Int) {
        findViewById<SwipeRefreshLayout>(R.id.history_profit_swipe).isRefreshing = false
        // Null entries are dropped before adding.
        adapter.addData(cancelledOrders.filterNotNull())
        // Decided from all rows the adapter holds after adding, not only from this batch.
        findViewById<View>(R.id.history_empty).visibility = if (adapter.data.isEmpty()) View.VISIBLE else View.GONE
    }

    override fun onLoadFailed(code: Int, msg: String?) {
        findViewById<SwipeRefreshLayout>(R.id.history_profit_swipe).isRefreshing = false
        // Only codes -1 and 1 show a toast: -1 a fixed text, 1 the message given, or an empty one
        // when it is null. Any other code only stops the spinner.
        when (code) {
            -1 -> ToastUtils.show(this, R.string.not_found_service)
            1 -> ToastUtils.show(this, msg ?: "")
        }
    }
}
