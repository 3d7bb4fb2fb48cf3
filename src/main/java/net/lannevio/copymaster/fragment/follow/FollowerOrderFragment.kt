/*
 * Lists one kind of a trader's orders in a recycler, a page at a time. initData asks the presenter
 * for the first page, and the adapter's load-more callback asks for each next one. The presenter
 * answers through showTraderOrders, appendTraderOrders or onLoadFailed. The view type from the
 * arguments goes to both the presenter's loads and the adapter.
 */
package net.lannevio.copymaster.fragment.follow

import android.os.Bundle
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView
import com.chad.library.adapter.base.BaseQuickAdapter
import net.lannevio.copymaster.AppResources
import net.lannevio.copymaster.adapter.follower.FollowerOrderAdapter
import net.lannevio.copymaster.basic.BasicMvpFragment
import net.lannevio.copymaster.basic.ToastUtils
import net.lannevio.copymaster.basic.TraderOrderView
import net.lannevio.copymaster.bean.TraderOrder
import net.lannevio.copymaster.presenter.trader.TraderOrderPresenter
import net.lannevio.marketmaster.appdemo2.R

/** The trader's orders that its followers copy, a page at a time: view type 1 open, 2 closed. */
class FollowerOrderFragment : BasicMvpFragment<TraderOrderPresenter>(), TraderOrderView {

    companion object {
        private const val VIEW_TYPE_KEY = "FOLLOWER_ORDER_VIEW_TYPE"

        fun newInstance(viewType: Int): FollowerOrderFragment {
            val fragment = FollowerOrderFragment()
            fragment.arguments = Bundle().apply { putInt(VIEW_TYPE_KEY, viewType) }
            return fragment
        }
    }

    /**
     * Missing arguments or a missing key fall back to 1.
     */
    private val viewType by lazy { arguments?.getInt(VIEW_TYPE_KEY, 1) ?: 1 }
    private val adapter by lazy { FollowerOrderAdapter().also { it.viewType = viewType } }

    override fun createPresenter(): TraderOrderPresenter = TraderOrderPresenter(this)

    override fun getLayoutId(): Int = R.layout.fragment_recycler

    override fun initView() {
        val recycler = requireView().findViewById<RecyclerView>(AppResources.ViewIds.recycler)
        recycler.layoutManager = LinearLayoutManager(hostContext)
        adapter.bindToRecyclerView(recycler)
        adapter.setOnLoadMoreListener(BaseQuickAdapter.RequestLoadMoreListener {
            // Each load-more request passes the same view type as the first load.
            mvpPresenter?.loadMore(viewType)
        }, recycler)
    }

    override fun initData() {
        mvpPresenter?.loadTraderOrders(viewType)
    }

    /** totalRow is the page size: a shorter page is the last one. */
    override fun showTraderOrders(items: ArrayList<TraderOrder>, totalRow: Int) {
        // The first page replaces any rows shown, so a reload starts the list over.
        adapter.setNewData(items)
        if (items.size < totalRow) adapter.loadMoreEnd() else adapter.loadMoreComplete()
    }

    override fun appendTraderOrders(items: ArrayList<TraderOrder>, totalRow: Int) {
        // Later pages go after the rows already shown, and the same short-page test ends paging.
        adapter.addData(items)
        if (items.size < totalRow) adapter.loadMoreEnd() else adapter.loadMoreComplete()
    }

    override fun onLoadFailed(code: Int, msg: String?) {
        adapter.loadMoreFail()
        // Code -1 shows the no-service text and 1 the server's message (empty when null); any
        // other code shows no toast, only the failed footer.
        when (code) {
            -1 -> ToastUtils.show(this, R.string.not_found_service)
            1 -> ToastUtils.show(this, msg ?: "")
        }
    }
}
