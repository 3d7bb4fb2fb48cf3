/*
 * Shows the account's executed orders in a list with pull-to-refresh. The presenter's loadOrder is
 * called at setup and on every pull. The answer arrives on the event bus as event 99 and goes
 * straight to showExecutedOrders, which replaces all rows and toggles the empty text. The page
 * callback only stops the spinner, the failure callback also may show a toast, and the two
 * position callbacks do nothing.
 */
package net.lannevio.copymaster.activity.history

import android.view.View
import android.widget.ImageView
import android.widget.TextView
import androidx.recyclerview.widget.DefaultItemAnimator
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView
import androidx.swiperefreshlayout.widget.SwipeRefreshLayout
import net.lannevio.copymaster.adapter.trade.ExecutedOrderAdapter
import net.lannevio.copymaster.basic.App
import net.lannevio.copymaster.basic.BasicMvpActivity
import net.lannevio.copymaster.basic.ExecutedOrderView
import net.lannevio.copymaster.basic.PositionView
import net.lannevio.copymaster.basic.ToastUtils
import net.lannevio.copymaster.bean.IHistoryPager
import net.lannevio.copymaster.bean.MessageEvent
import net.lannevio.copymaster.bean.TraderNicknames
import net.lannevio.copymaster.presenter.trade.PositionPresenter
import net.lannevio.copymaster.sqlite.ExecutedOrder
import net.lannevio.copymaster.sqlite.Position
import net.lannevio.marketmaster.appdemo2.R
import org.greenrobot.eventbus.Subscribe
import org.greenrobot.eventbus.ThreadMode

/**
 * Executed orders of the last month. The executed-order requests (loadOrder) live in
 * PositionPresenter, which took over the first commit's ExecutedOrderView presenter of that name;
 * the trade service answers with event 99 (newest execution first). The position callbacks of
 * PositionView are not used here, since this screen never calls loadData.
 */
class ExecutedOrderHistoryActivity : BasicMvpActivity<PositionPresenter>(), ExecutedOrderView, PositionView {
    private val adapter by lazy { ExecutedOrderAdapter() }

    override fun createPresenter(): PositionPresenter? = PositionPresenter(this)

    override fun getLayoutId(): Int = R.layout.activity_trade_history

    override fun initView() {
        findViewById<TextView>(R.id.top_bar_title).text = getString(R.string.history_executed_title)
        findViewById<ImageView>(R.id.top_bar_back).setOnClickListener { finish() }
        findViewById<RecyclerView>(R.id.history_profit_recycler).apply {
            layoutManager = LinearLayoutManager(this@ExecutedOrderHistoryActivity)
            adapter = this@ExecutedOrderHistoryActivity.adapter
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
        if (data.code == 99) {
            // The page argument 0 is not used by showExecutedOrders.
            @Suppress("UNCHECKED_CAST")
            showExecutedOrders(data.msg as List<ExecutedOrder>, 0)
        }
    }

    override fun showExecutedOrders(executedOrders: List<ExecutedOrder>, page: Int) {
        findViewById<SwipeRefreshLayout>(R.id.history_profit_swipe).isRefreshing = false
        // Copied into a mutable list for the adapter; each answer replaces the rows rather than
        // adding to them.
        adapter.setNewData(executedOrders.toMutableList())
        // Decided from the incoming list, which after the replacement is exactly what the adapter
        // holds.
        findViewById<View>(R.id.history_empty).visibility = if (executedOrders.isEmpty()) View.VISIBLE else View.GONE
    }

    /** The pager type carries no rows; the rows come through [showExecutedOrders]. */
    override fun showExecutedOrderPage(iPager: IHistoryPager<ExecutedOrder>, page: Int) {
        findViewById<SwipeRefreshLayout>(R.id.history_profit_swipe).isRefreshing = false
    }

    override fun onLoadFailed(code: Int, msg: String?) {
        findViewById<SwipeRefreshLayout>(R.id.history_profit_swipe).isRefreshing = false
        // Only codes -1 and 1 show a toast: -1 a fixed text, 1 the message given, or an empty one
        // when it is null.
        when (code) {
            -1 -> ToastUtils.show(this, R.string.not_found_service)
            1 -> ToastUtils.show(this, msg ?: "")
        }
    }

    /**
     * Left empty because this screen asks for no positions.
     */
    override fun onLoadData(data: List<Position>) {
    }

    /**
     * Left empty because trader nicknames are not shown here.
     */
    override fun onUpdateTrader(hashMap: HashMap<String, TraderNicknames>) {
    }
}
