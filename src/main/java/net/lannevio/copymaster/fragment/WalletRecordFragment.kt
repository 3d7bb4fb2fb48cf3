/*
 * Lists wallet records of one type in pages fetched by a presenter, which reports back through
 * showWalletRecords, appendWalletRecords or onLoadFailed. newInstance stores the type in the
 * arguments. That type is sent with each first-page and next-page request and is passed to the
 * detail screen opened by a row tap. There is no pull-to-refresh here, so the first page is
 * requested once in initData and later pages come only through load-more.
 */
package net.lannevio.copymaster.fragment

import android.os.Bundle
import androidx.recyclerview.widget.DefaultItemAnimator
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView
import com.chad.library.adapter.base.BaseQuickAdapter
import net.lannevio.copymaster.AppResources
import net.lannevio.copymaster.activity.wallet.WalletRecordDetailActivity
import net.lannevio.copymaster.adapter.wallet.WalletRecordAdapter
import net.lannevio.copymaster.basic.BasicMvpFragment
import net.lannevio.copymaster.basic.ToastUtils
import net.lannevio.copymaster.basic.WalletRecordView
import net.lannevio.copymaster.bean.WalletRecord
import net.lannevio.copymaster.presenter.wallet.WalletRecordPresenter
import net.lannevio.marketmaster.appdemo2.R

class WalletRecordFragment : BasicMvpFragment<WalletRecordPresenter>(), WalletRecordView {

    override fun createPresenter(): WalletRecordPresenter = WalletRecordPresenter(this)

    companion object {
        private const val WALLET_TYPE_KEY = "WALLET_RECORD_TYPE"

        fun newInstance(type: Int): WalletRecordFragment {
            val fragment = WalletRecordFragment()
            val args = Bundle()
            args.putInt(WALLET_TYPE_KEY, type)
            fragment.arguments = args
            return fragment
        }
    }

    /**
     * Both missing arguments and a missing key give type 0.
     */
    private val type by lazy { arguments?.getInt(WALLET_TYPE_KEY, 0) ?: 0 }
    private val adapter by lazy { WalletRecordAdapter() }


    override fun initData() {
        mvpPresenter?.loadWalletRecords(type)
    }

    override fun initView() {
        val recycler = requireView().findViewById<RecyclerView>(AppResources.ViewIds.recycler)
        recycler.layoutManager = LinearLayoutManager(hostContext)
        recycler.adapter = adapter
        recycler.itemAnimator = DefaultItemAnimator()
        adapter.setOnItemClickListener { _, _, position ->
            val item = adapter.getItem(position) as WalletRecord
            // The detail screen receives both the record under the tap and the list's type.
            WalletRecordDetailActivity.start(hostContext, type, item)
        }
        adapter.bindToRecyclerView(recycler)
        adapter.disableLoadMoreIfNotFullPage()
        // Scrolling to the end requests the next page of the same type.
        adapter.setOnLoadMoreListener(BaseQuickAdapter.RequestLoadMoreListener {
            mvpPresenter?.loadMoreWalletRecords(type)
        }, recycler)
    }

    /**
     * Replaces every row with this first page. With limit 20, a batch of 12 means no further pages,
     * so load-more stops.
     */
    override fun showWalletRecords(data: ArrayList<WalletRecord>, limit: Int) {
        adapter.setNewData(data)
        adapter.loadMoreComplete()
        if (data.size < limit) {
            adapter.loadMoreEnd(true)
        }
    }

    override fun onLoadFailed(code: Int, msg: String?) {
        adapter.loadMoreFail()
        // Code 1 shows the msg text passed in by the presenter, and code -1 shows the
        // not_found_service string; any other code only marks load-more as failed.
        when (code) {
            1 -> ToastUtils.show(this@WalletRecordFragment, msg!!)
            -1 -> ToastUtils.show(this@WalletRecordFragment, R.string.not_found_service)
        }
    }

    override fun appendWalletRecords(data: List<WalletRecord>, limit: Int) {
        // Adds this batch to the end of the list.
        adapter.addData(data)
        adapter.loadMoreComplete()
        // With limit 20, a batch of 20 keeps load-more active and a batch of 5 ends it.
        if (data.size < limit) {
            adapter.loadMoreEnd(true)
        }
    }

    override fun getLayoutId(): Int = R.layout.fragment_recycler


}
