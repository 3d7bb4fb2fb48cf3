/*
 * Shows ProNews items in a RecyclerView and pages them through ProNewsPresenter. initData and
 * pull-to-refresh call loadData, and reaching the list's end calls loadMore. The presenter answers
 * through ProNewsView: showProNews replaces the list, appendProNews adds to it, and onLoadFailed
 * stops the refresh spinner and load-more footer. In both success callbacks, a reply shorter than
 * page marks the last page.
 */
package net.lannevio.copymaster.activity

import android.widget.ImageView
import android.widget.TextView
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView
import androidx.swiperefreshlayout.widget.SwipeRefreshLayout
import com.chad.library.adapter.base.BaseQuickAdapter
import com.chad.library.adapter.base.BaseViewHolder
import net.lannevio.copymaster.basic.BasicMvpActivity
import net.lannevio.copymaster.basic.ProNewsView
import net.lannevio.copymaster.basic.ToastUtils
import net.lannevio.copymaster.bean.ProNews
import net.lannevio.copymaster.presenter.news.ProNewsPresenter
import net.lannevio.marketmaster.appdemo2.R

/** The news list, a page at a time: pull to refresh, scroll to the end for the next page. */
class EconomicsNewsActivity : BasicMvpActivity<ProNewsPresenter>(), ProNewsView {
    /**
     * Binds only the title and time of each item into item_home_news.
     */
    private val adapter = object : BaseQuickAdapter<ProNews, BaseViewHolder>(R.layout.item_home_news) {
        override fun convert(helper: BaseViewHolder, item: ProNews) {
            helper.setText(R.id.item_home_news_title, item.title)
            helper.setText(R.id.item_home_news_time, item.time)
        }
    }

    override fun createPresenter(): ProNewsPresenter = ProNewsPresenter(this)

    override fun getLayoutId(): Int = R.layout.activity_titled_list

    override fun initView() {
        findViewById<ImageView>(R.id.top_bar_back).setOnClickListener { finish() }
        findViewById<TextView>(R.id.top_bar_title).setText(R.string.home_economics_news_title)
        val recycler = findViewById<RecyclerView>(R.id.recycler)
        recycler.layoutManager = LinearLayoutManager(this)
        adapter.bindToRecyclerView(recycler)
        // The adapter calls this at the list's end; a later appendProNews or onLoadFailed ends
        // that load-more state.
        adapter.setOnLoadMoreListener({ mvpPresenter?.loadMore() }, recycler)
        findViewById<SwipeRefreshLayout>(R.id.page_swipe).setOnRefreshListener { mvpPresenter?.loadData() }
    }

    override fun initData() {
        mvpPresenter?.loadData()
    }

    override fun showProNews(list: List<ProNews>, page: Int) {
        // Only showProNews and onLoadFailed stop the refresh spinner; appendProNews leaves it as
        // it is.
        findViewById<SwipeRefreshLayout>(R.id.page_swipe).isRefreshing = false
        adapter.setNewData(list.toMutableList())
        // page acts as the page size: with page 20, a reply of 12 calls loadMoreEnd and stops
        // paging, while a reply of 20 calls loadMoreComplete, so the next scroll loads again.
        if (list.size < page) adapter.loadMoreEnd() else adapter.loadMoreComplete()
    }

    override fun appendProNews(list: ArrayList<ProNews>, page: Int) {
        adapter.addData(list)
        if (list.size < page) adapter.loadMoreEnd() else adapter.loadMoreComplete()
    }

    override fun onLoadFailed(code: Int, msg: String?) {
        findViewById<SwipeRefreshLayout>(R.id.page_swipe).isRefreshing = false
        adapter.loadMoreFail()
        // Code -1 shows a fixed string resource; other codes show the server's message, and a null
        // or empty message shows nothing.
        if (code == -1) {
            ToastUtils.show(this, R.string.not_found_service)
        } else if (!msg.isNullOrEmpty()) {
            ToastUtils.show(this, msg)
        }
    }
}
