package net.lannevio.copymaster.fragment.home

import android.content.Intent
import android.widget.TextView
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView
import net.lannevio.copymaster.AppResources
import net.lannevio.copymaster.activity.listed.ListedIssueActivity
import net.lannevio.copymaster.adapter.listed.ListedAdapter
import net.lannevio.copymaster.basic.EventBusFragment
import net.lannevio.copymaster.bean.MessageEvent
import net.lannevio.copymaster.presenter.NullPresenter
import net.lannevio.marketmaster.appdemo2.R

/**
 * The listed traders' tab (event 52 selects it): the entry to become a listed trader, above the
 * listed traders' rows. No service lists the traders in this build, so the rows stay empty.
 */
class ListedFragment : EventBusFragment<NullPresenter>() {
    private val adapter by lazy { ListedAdapter() }

    override fun createPresenter(): NullPresenter? = null

    override fun getLayoutId(): Int = R.layout.fragment_listed

    override fun initView() {
        val recycler = requireView().findViewById<RecyclerView>(AppResources.ViewIds.recycler)
        recycler.layoutManager = LinearLayoutManager(mContext)
        adapter.bindToRecyclerView(recycler)
        requireView().findViewById<TextView>(R.id.listed_issue_entry).setOnClickListener {
            startActivity(Intent(mContext, ListedIssueActivity::class.java))
        }
    }

    override fun initData() {}

    override fun onUpdateDataNews(data: MessageEvent<*>) {}
}
