/*
 * Shows closed positions, newest first, with pull-to-refresh, without a presenter. loadData picks
 * its source by the app's clearOnLogout flag. With the flag set, it shows the in-memory cache and
 * asks the service for fresh rows, which arrive as event 97. Without it, it reads the local
 * database. showPositions is the one place that stops the spinner, toggles the empty text and
 * hands the list to the adapter.
 */
package net.lannevio.copymaster.activity.history

import android.view.View
import android.widget.ImageView
import android.widget.TextView
import androidx.recyclerview.widget.DefaultItemAnimator
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView
import androidx.swiperefreshlayout.widget.SwipeRefreshLayout
import net.lannevio.copymaster.MFConnection.service.ServiceRequester
import net.lannevio.copymaster.adapter.trade.TradeProfitAdapter
import net.lannevio.copymaster.basic.App
import net.lannevio.copymaster.basic.BaseActivity
import net.lannevio.copymaster.basic.DataCache
import net.lannevio.copymaster.bean.MessageEvent
import net.lannevio.copymaster.sqlite.ClosedPosition
import net.lannevio.marketmaster.appdemo2.R
import org.greenrobot.eventbus.Subscribe
import org.greenrobot.eventbus.ThreadMode

/**
 * Closed positions (profit history). In MF mode the cached list shows at once and the last month
 * is asked of the trade service, whose answer comes back as event 97; in gateway mode the closed
 * positions are those the hub stored.
 */
class ProfitHistoryActivity : BaseActivity() {
    private val adapter by lazy { TradeProfitAdapter(this) }

    override fun getLayoutId(): Int = R.layout.activity_trade_history

    override fun initView() {
        findViewById<TextView>(R.id.top_bar_title).text = getString(R.string.history_profit_title)
        findViewById<ImageView>(R.id.top_bar_back).setOnClickListener { finish() }
        findViewById<RecyclerView>(R.id.history_profit_recycler).apply {
            layoutManager = LinearLayoutManager(this@ProfitHistoryActivity)
            adapter = this@ProfitHistoryActivity.adapter
            itemAnimator = DefaultItemAnimator()
        }
        // A pull runs loadData again, with the same choice of source.
        findViewById<SwipeRefreshLayout>(R.id.history_profit_swipe).setOnRefreshListener { loadData() }
        loadData()
    }

    override fun initData() {
        if (!App.getInstance().isLoggedIn) finish()
    }

    private fun loadData() {
        if (App.getInstance().clearOnLogout) {
            // Sorted by time, descending, so the cache shows newest first until the answer
            // replaces it. This call also stops the spinner before the service answers.
            showPositions(DataCache.instance.closedPositions.sortedByDescending { it.time })
            // 2: the last month
            ServiceRequester(mService, mServiceMessengerHandler).requestClosePositions(2, "", "")
        } else {
            // The whole table is read on each load and sorted newest first in memory.
            showPositions(App.getInstance().daoSession.closedPositionDao.loadAll().sortedByDescending { it.time })
        }
    }

    private fun showPositions(list: List<ClosedPosition>) {
        findViewById<SwipeRefreshLayout>(R.id.history_profit_swipe).isRefreshing = false
        findViewById<View>(R.id.history_empty).visibility = if (list.isEmpty()) View.VISIBLE else View.GONE
        adapter.setData(list)
    }

    @Subscribe(threadMode = ThreadMode.MAIN)
    override fun onEventMessage(data: MessageEvent<*>) {
        super.onEventMessage(data)
        // 97 shows the service's list in the order received, without sorting. 7 reloads only while
        // clearOnLogout is off.
        when (data.code) {
            97 -> {
                @Suppress("UNCHECKED_CAST")
                showPositions(data.msg as List<ClosedPosition>)
            }
            // 7: a position closed in gateway mode
            7 -> if (!App.getInstance().clearOnLogout) loadData()
        }
    }
}
