/*
 * Pages through the account's deposit and withdrawal records. The presenter loads the first page
 * at setup and again on a pull. showCapitalHistory replaces the rows, and appendCapitalHistory
 * adds the next page when the adapter's load-more footer is reached. Both compare the page's row
 * count with totalRow to decide whether more can be loaded. showEmpty and onLoadFailed stop the
 * refresh spinner.
 */
package net.lannevio.copymaster.activity.history

import android.view.View
import android.widget.ImageView
import android.widget.TextView
import androidx.recyclerview.widget.DefaultItemAnimator
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView
import androidx.swiperefreshlayout.widget.SwipeRefreshLayout
import com.chad.library.adapter.base.BaseQuickAdapter
import net.lannevio.copymaster.adapter.trade.CapitalHistoryAdapter
import net.lannevio.copymaster.basic.BasicMvpActivity
import net.lannevio.copymaster.basic.CapitalHistoryView
import net.lannevio.copymaster.basic.ToastUtils
import net.lannevio.copymaster.bean.CapitalHistory
import net.lannevio.copymaster.bean.IHistoryCapitalPager
import net.lannevio.copymaster.presenter.trade.CapitalHistoryPresenter
import net.lannevio.marketmaster.appdemo2.R

/** Deposits and withdrawals of the account (gateway history/capital), a page at a time. */
class CapitalHistoryActivity : BasicMvpActivity<CapitalHistoryPresenter>(), CapitalHistoryView {
    private val adapter by lazy { CapitalHistoryAdapter() }

    override fun createPresenter(): CapitalHistoryPresenter? = CapitalHistoryPresenter(this)

    override fun getLayoutId(): Int = R.layout.activity_trade_history

    override fun initView() {
        findViewById<TextView>(R.id.top_bar_title).text = getString(R.string.history_capital_title)
        findViewById<ImageView>(R.id.top_bar_back).setOnClickListener { finish() }
        val recycler = findViewById<RecyclerView>(R.id.history_profit_recycler)
        recycler.layoutManager = LinearLayoutManager(this)
        recycler.adapter = adapter
        recycler.itemAnimator = DefaultItemAnimator()
        // The load-more callback is bound to this recycler; the presenter's loadMore answers
        // through appendCapitalHistory.
        adapter.setOnLoadMoreListener(BaseQuickAdapter.RequestLoadMoreListener { mvpPresenter?.loadMore() }, recycler)
        findViewById<SwipeRefreshLayout>(R.id.history_profit_swipe).setOnRefreshListener { mvpPresenter?.refreshData() }
        // -1: every kind (sent as an empty type)
        mvpPresenter?.loadData(-1)
    }

    override fun initData() {
    }

    override fun showCapitalHistory(capitalHistory: IHistoryCapitalPager, totalRow: Int) {
        // A refresh replaces every row, so earlier pages are dropped.
        adapter.setNewData(capitalHistory.list)
        // totalRow is the page size: a shorter page is the last one.
        if (capitalHistory.list.size < totalRow) adapter.loadMoreEnd() else adapter.loadMoreComplete()
    }

    override fun appendCapitalHistory(capitalHistories: List<CapitalHistory?>, totalRow: Int) {
        adapter.addData(capitalHistories.filterNotNull())
        // The size is taken before nulls are dropped. With totalRow 20, a page of 20 that holds
        // one null still counts as full and allows another load, while a page of 13 ends loading.
        if (capitalHistories.size < totalRow) adapter.loadMoreEnd() else adapter.loadMoreComplete()
    }

    /** Called after every answer: stops the spinner and shows the empty text while no row is held. */
    override fun showEmpty() {
        findViewById<SwipeRefreshLayout>(R.id.history_profit_swipe).isRefreshing = false
        findViewById<View>(R.id.history_empty).visibility = if (adapter.data.isEmpty()) View.VISIBLE else View.GONE
    }

    override fun onLoadFailed(code: Int, msg: String?) {
        findViewById<SwipeRefreshLayout>(R.id.history_profit_swipe).isRefreshing = false
        // Also ends any pending load-more in the failed state.
        adapter.loadMoreFail()
        // Only codes -1 and 1 show a toast; any other code only stops the spinner and fails the
        // load-more.
        when (code) {
            -1 -> ToastUtils.show(this, R.string.not_found_service)
            1 -> ToastUtils.show(this, msg ?: "")
        }
    }
}
