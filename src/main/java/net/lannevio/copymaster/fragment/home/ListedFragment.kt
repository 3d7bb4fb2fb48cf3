package net.lannevio.copymaster.fragment.home

import android.content.Intent
import android.widget.TextView
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView
import com.chad.library.adapter.base.BaseQuickAdapter
import net.lannevio.copymaster.AppResources
import net.lannevio.copymaster.activity.listed.ListedIssueActivity
import net.lannevio.copymaster.adapter.listed.ListedAdapter
import net.lannevio.copymaster.basic.EventBusFragment
import net.lannevio.copymaster.basic.ListedView
import net.lannevio.copymaster.basic.ToastUtils
import net.lannevio.copymaster.bean.ListedItem
import net.lannevio.copymaster.bean.MessageEvent
import net.lannevio.copymaster.presenter.trader.ListedPresenter
import net.lannevio.marketmaster.appdemo2.R

/**
 * The listed traders' tab (event 52 selects it): the entry to become a listed trader, above the
 * listed traders' rows from the gateway, a page at a time. The follow button's child click has no
 * listener: no screen or call of this build follows a trader.
 */
class ListedFragment : EventBusFragment<ListedPresenter>(), ListedView {
    private val adapter by lazy { ListedAdapter() }

    override fun createPresenter(): ListedPresenter? = ListedPresenter(this)

    override fun getLayoutId(): Int = R.layout.fragment_listed

    override fun initView() {
        val recycler = requireView().findViewById<RecyclerView>(AppResources.ViewIds.recycler)
        recycler.layoutManager = LinearLayoutManager(mContext)
        adapter.bindToRecyclerView(recycler)
        adapter.setOnLoadMoreListener(BaseQuickAdapter.RequestLoadMoreListener { mvpPresenter?.loadMore() }, recycler)
        requireView().findViewById<TextView>(R.id.listed_issue_entry).setOnClickListener {
            startActivity(Intent(mContext, ListedIssueActivity::class.java))
        }
    }

    override fun initData() {
        mvpPresenter?.loadListedItems()
    }

    /** totalRow is the page size: a shorter page is the last one. */
    override fun showListedItems(listedItems: ArrayList<ListedItem>, totalRow: Int) {
        adapter.setNewData(listedItems)
        if (listedItems.size < totalRow) adapter.loadMoreEnd() else adapter.loadMoreComplete()
    }

    override fun appendListedItems(listedItems: ArrayList<ListedItem>, totalRow: Int) {
        adapter.addData(listedItems)
        if (listedItems.size < totalRow) adapter.loadMoreEnd() else adapter.loadMoreComplete()
    }

    override fun startIntent(intent: Intent) {
        startActivity(intent)
    }

    override fun onLoadFailed(code: Int, msg: String?) {
        adapter.loadMoreFail()
        when (code) {
            -1 -> ToastUtils.show(this, R.string.not_found_service)
            1 -> ToastUtils.show(this, msg ?: "")
        }
    }

    override fun onUpdateDataNews(data: MessageEvent<*>) {}
}
