/*
 * Shows the closed positions in a recycler and reloads them whole from their store at each
 * trigger: on first data, when the page is shown again, and on events 5, 7 and 8, each only while
 * logged in. The list is sorted and handed to the adapter anew every time.
 */
package net.lannevio.copymaster.fragment.home.position

import android.view.View
import androidx.recyclerview.widget.DefaultItemAnimator
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView
import net.lannevio.copymaster.adapter.trade.TradeProfitAdapter
import net.lannevio.copymaster.basic.App
import net.lannevio.copymaster.basic.DataCache
import net.lannevio.copymaster.basic.EventBusFragment
import net.lannevio.copymaster.bean.MessageEvent
import net.lannevio.copymaster.presenter.NullPresenter
import net.lannevio.marketmaster.appdemo2.R

/**
 * The "History" page of the trade tab (gateway mode with autoReconnect): the closed positions the
 * hub stored, newest first. TradeFragment forwards 7 (a position closed) and 5/8 (reloads) here.
 */
class PositionHistoryFragment : EventBusFragment<NullPresenter>() {
    private val adapter by lazy { TradeProfitAdapter(hostContext) }

    override fun getLayoutId(): Int = R.layout.fragment_trade_position

    override fun createPresenter(): NullPresenter? = null

    override fun initView() {
        requireView().findViewById<RecyclerView>(R.id.century_recycler).apply {
            layoutManager = LinearLayoutManager(hostContext)
            adapter = this@PositionHistoryFragment.adapter
            itemAnimator = DefaultItemAnimator()
        }
    }

    override fun initData() {
        if (App.getInstance().isLoggedIn) loadData()
    }

    private fun loadData() {
        // With clearOnLogout the positions come from the in-memory cache, otherwise from the
        // closedPositionDao table.
        val list = if (App.getInstance().clearOnLogout) {
            DataCache.instance.closedPositions
        } else {
            App.getInstance().daoSession.closedPositionDao.loadAll()
        }.sortedByDescending { it.time }
        // An event can arrive while the fragment has no view; the sorted list is then dropped.
        val root = view ?: return
        // An empty list shows the no-data layout, and any other list hides it.
        root.findViewById<View>(R.id.trade_no_data_start_layout).visibility = if (list.isEmpty()) View.VISIBLE else View.GONE
        adapter.setData(list)
    }

    override fun onHiddenChanged(hidden: Boolean) {
        super.onHiddenChanged(hidden)
        // Each time the page is shown again it reloads; hiding it loads nothing.
        if (!isHidden && App.getInstance().isLoggedIn) loadData()
    }

    override fun onUpdateDataNews(data: MessageEvent<*>) {
        when (data.code) {
            5, 7, 8 -> if (App.getInstance().isLoggedIn) loadData()
        }
    }
}
