/*
 * Shows the logged-in user's open positions in a RecyclerView, loading them through the presenter
 * when the fragment starts or is shown again. The presenter answers through onLoadData, which
 * keeps each position whose symbol matches a single entry of the product list. It hands the result
 * to the adapter and shows or hides an empty-state layout. Event-bus messages either push a price
 * tick into the adapter or trigger a reload, and trader nicknames reach the adapter separately
 * through onUpdateTrader.
 */
package net.lannevio.copymaster.trade.position

import android.view.View
import android.widget.TextView
import androidx.recyclerview.widget.DefaultItemAnimator
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView
import net.lannevio.copymaster.R
import net.lannevio.copymaster.activity.trade.BourseActivity
import net.lannevio.copymaster.adapter.trade.TradePositionAdapter
import net.lannevio.copymaster.basic.App
import net.lannevio.copymaster.basic.ToastUtils
import net.lannevio.copymaster.basic.EventBusFragment
import net.lannevio.copymaster.basic.PositionView
import net.lannevio.copymaster.basic.ProductRepository
import net.lannevio.copymaster.bean.EnOrderType
import net.lannevio.copymaster.bean.MessageEvent
import net.lannevio.copymaster.bean.RecievePriceTick
import net.lannevio.copymaster.bean.TraderNicknames
import net.lannevio.copymaster.presenter.trade.PositionPresenter
import net.lannevio.copymaster.sqlite.Position
import net.lannevio.copymaster.sqlite.Product

class PositionFragment : EventBusFragment<PositionPresenter>(), PositionView {
    /**
     * Created on first use, so hostContext must be ready by then; the same instance serves
     * initView, tick updates and each load result.
     */
    private val adapter by lazy {
        TradePositionAdapter(hostContext)
    }
    /**
     * The product list is fetched once, on first filtering, and reused for every later load.
     */
    private val products: List<Product> by lazy { ProductRepository.getProductList() }

    /**
     * When logged out nothing is requested and the list stays empty until a later show triggers a
     * load.
     */
    override fun initData() {
        if (App.getInstance().isLoggedIn) {
            mvpPresenter?.loadData()
        }

    }

    override fun getLayoutId(): Int = net.lannevio.marketmaster.appdemo2.R.layout.fragment_trade_position

    override fun initView() {
        // The view must already exist here, since each lookup asserts it is not null.
        view!!.findViewById<RecyclerView>(R.id.century_recycler).layoutManager = LinearLayoutManager(hostContext)
        view!!.findViewById<RecyclerView>(R.id.century_recycler).adapter = adapter
        view!!.findViewById<RecyclerView>(R.id.century_recycler).itemAnimator = DefaultItemAnimator()
        view!!.findViewById<TextView>(R.id.trade_no_data_start).setOnClickListener {
            BourseActivity.start(hostContext, EnOrderType.OP_BUY)
        }
    }

    override fun onUpdateDataNews(data: MessageEvent<*>) {
        // 10 carries a price tick; 5 and 8 trigger a reload
        when (data.code) {
            10 -> {
                // The RecyclerView goes along so the adapter can update the matching row in place;
                // a code-10 message must carry a RecievePriceTick or the cast throws.
                adapter.updateItem(data.msg as RecievePriceTick, view!!.findViewById<RecyclerView>(R.id.century_recycler))
            }

            5, 8 -> {
                // Passes true, unlike the loads started by initData and onHiddenChanged.
                mvpPresenter?.loadData(true)
            }
        }
    }

    override fun onLoadFailed(code: Int, msg: String?) {
        when (code) {
            // Only code 1 shows its message; any other failure is ignored and the current list
            // stays on screen.
            1 -> ToastUtils.show(this, msg!!)
            else -> {
            }
        }
    }

    override fun onHiddenChanged(hidden: Boolean) {
        super.onHiddenChanged(hidden)
        // Reloads every time the fragment becomes visible while logged in.
        if (!isHidden && App.getInstance().isLoggedIn) {
            mvpPresenter?.loadData()
        }
    }

    override fun createPresenter(): PositionPresenter? = PositionPresenter(this)

    override fun onLoadData(data: List<Position>) {
        // keep only positions whose symbol matches exactly one known product
        val positions = mutableListOf<Position>()
        data.indices.forEach { i: Int ->
            try {
                // The call is used only for whether it throws, and the product it returns is
                // discarded. With product codes A, B, A, a position in A matches twice and is
                // dropped, while one in B is kept.
                products.single { f ->
                    f.code == data[i].symbol
                }
                positions.add(data[i])
            } catch (e: Exception) {
                // unknown or ambiguous symbols are skipped
            }
        }
        // The last position closed leaves the list empty too.
        adapter.setData(positions)
        // The empty-state layout and its buy button show only when nothing passed the filter.
        if (positions.isEmpty()) {
            view!!.findViewById<View>(R.id.trade_no_data_start_layout).visibility = View.VISIBLE
        } else {
            view!!.findViewById<View>(R.id.trade_no_data_start_layout).visibility = View.GONE
        }
    }

    override fun onUpdateTrader(hashMap: HashMap<String, TraderNicknames>) {
        // Nicknames are passed straight to the adapter, apart from the position list.
        adapter.updateTraderInfo(hashMap)
    }
}
