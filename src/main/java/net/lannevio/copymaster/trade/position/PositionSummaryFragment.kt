/*
 * Lists per-symbol position summaries for the logged-in user in a RecyclerView, using the same
 * load, filter and empty-state flow as the detailed position list. The presenter fetches data when
 * the fragment starts or is shown again and calls back onLoadResult. That callback keeps summaries
 * whose symbol maps to a single product before passing them to the adapter. Bus messages carry
 * live prices to the adapter or request a fresh load, and an empty result shows a layout whose
 * button starts a buy order.
 */
package net.lannevio.copymaster.trade.position

import android.view.View
import android.widget.TextView
import androidx.recyclerview.widget.DefaultItemAnimator
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView
import net.lannevio.copymaster.R
import net.lannevio.copymaster.activity.trade.BourseActivity
import net.lannevio.copymaster.adapter.trade.TradePositionSummaryAdapter
import net.lannevio.copymaster.basic.App
import net.lannevio.copymaster.basic.ToastUtils
import net.lannevio.copymaster.basic.EventBusFragment
import net.lannevio.copymaster.basic.PositionSummaryView
import net.lannevio.copymaster.basic.ProductRepository
import net.lannevio.copymaster.bean.EnOrderType
import net.lannevio.copymaster.bean.MessageEvent
import net.lannevio.copymaster.bean.RecievePriceTick
import net.lannevio.copymaster.presenter.trade.PositionSummaryPresenter
import net.lannevio.copymaster.sqlite.PositionSummary
import net.lannevio.copymaster.sqlite.Product

class PositionSummaryFragment : EventBusFragment<PositionSummaryPresenter>(), PositionSummaryView {
    /**
     * Built lazily from hostContext and shared by the view setup, price updates and load results.
     */
    private val adapter by lazy {
        TradePositionSummaryAdapter(hostContext)
    }
    /**
     * Read once, on the first result, and kept for all later filtering.
     */
    private val products: List<Product> by lazy { ProductRepository.getProductList() }

    override fun initData() {
        // Loading waits for a logged-in session.
        if (App.getInstance().isLoggedIn) {
            mvpPresenter?.loadData()
        }
    }

    override fun getLayoutId(): Int = net.lannevio.marketmaster.appdemo2.R.layout.fragment_trade_position

    override fun initView() {
        // Each lookup asserts the view exists, so this must run after it is created.
        view!!.findViewById<RecyclerView>(R.id.century_recycler).layoutManager = LinearLayoutManager(hostContext)
        view!!.findViewById<RecyclerView>(R.id.century_recycler).adapter = adapter
        view!!.findViewById<RecyclerView>(R.id.century_recycler).itemAnimator = DefaultItemAnimator()
        // The empty-state button opens BourseActivity with a buy order type.
        view!!.findViewById<TextView>(R.id.trade_no_data_start).setOnClickListener {
            BourseActivity.start(hostContext, EnOrderType.OP_BUY)
        }
    }

    override fun onUpdateDataNews(data: MessageEvent<*>) {
        // 10 carries a price tick; 5 and 8 trigger a reload
        when (data.code) {
            10 -> {
                // The cast requires a RecievePriceTick payload for code 10; the RecyclerView lets
                // the adapter refresh the affected row.
                adapter.updateItem(data.msg as RecievePriceTick, view!!.findViewById<RecyclerView>(R.id.century_recycler))
            }

            5, 8 -> {
                // Calls loadData with true, unlike the plain calls on start and on show.
                mvpPresenter?.loadData(true)
            }
        }
    }

    override fun onLoadFailed(code: Int, msg: String?) {
        when (code) {
            // Failure codes other than 1 leave the screen unchanged without a message.
            1 -> ToastUtils.show(this, msg!!)
            else -> {
            }
        }
    }


    override fun onLoadResult(data: List<PositionSummary>) {
        // keep only summaries whose symbol matches exactly one known product
        val positionSummaries = mutableListOf<PositionSummary>()
        data.indices.forEach { i: Int ->
            try {
                // The matched product itself is unused; a summary survives only if this finds
                // exactly one match. For example, a symbol with no product code is dropped, just
                // as one matching two codes is.
                products.single { f ->
                    f.code == data[i].symbol
                }
                positionSummaries.add(data[i])
            } catch (e: Exception) {
                // unknown or ambiguous symbols are skipped
            }
        }
        adapter.setData(positionSummaries)
        // An empty filtered list, including one emptied by a reload, shows the empty-state layout.
        if (positionSummaries.isEmpty()) {
            view!!.findViewById<View>(R.id.trade_no_data_start_layout).visibility = View.VISIBLE
        } else {
            view!!.findViewById<View>(R.id.trade_no_data_start_layout).visibility = View.GONE
        }
    }

    override fun onHiddenChanged(hidden: Boolean) {
        super.onHiddenChanged(hidden)
        // Every return to visibility while logged in triggers a fresh load.
        if (!isHidden && App.getInstance().isLoggedIn) {
            mvpPresenter?.loadData()
        }
    }

    override fun createPresenter(): PositionSummaryPresenter? = PositionSummaryPresenter(this)
}
