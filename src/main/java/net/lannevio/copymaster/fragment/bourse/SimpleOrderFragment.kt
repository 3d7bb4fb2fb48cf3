package net.lannevio.copymaster.fragment.bourse

import android.os.Bundle
import android.widget.RadioGroup
import net.lannevio.copymaster.basic.BaseTradeFragment
import net.lannevio.copymaster.basic.PresenterFragment
import net.lannevio.copymaster.bean.EnOrderType
import net.lannevio.copymaster.bean.MessageEvent
import net.lannevio.copymaster.presenter.BasePresenter
import net.lannevio.copymaster.sqlite.Product
import net.lannevio.marketmaster.appdemo2.R

/**
 * The expert tab of BourseActivity: one page at a time, a market order with stop loss, take profit
 * and a price offset (ExpertBasicFragment) or a pending order (ExpertOrderFragment). The host's
 * events go to the page shown, product changes to every page already made.
 */
class SimpleOrderFragment : BaseTradeFragment<BasePresenter<Any>>() {

    private val type: EnOrderType by lazy {
        arguments!!.getSerializable(ARGS_TYPE_KEY) as EnOrderType
    }

    private val pages: List<PresenterFragment<*>> by lazy {
        listOf(ExpertBasicFragment.newInstance(type), ExpertOrderFragment.newInstance(type))
    }

    /** The page shown, -1 before the first one. */
    private var currentPage = -1

    override fun createPresenter(): BasePresenter<Any>? = null

    override fun getLayoutId(): Int = R.layout.fragment_simple_order

    override fun initView() {
        // BourseActivity calls initView again when an order result arrives: the page shown ends
        // its wait then.
        if (currentPage >= 0) {
            (pages[currentPage] as? BaseTradeFragment<*>)?.closeDialog()
            return
        }
        requireView().findViewById<RadioGroup>(R.id.simple_order_group).setOnCheckedChangeListener { _, checkedId ->
            when (checkedId) {
                R.id.simple_order_market -> showPage(0)
                R.id.simple_order_pending -> showPage(1)
            }
        }
    }

    override fun initData() {
        // Market types open the market page, limit and stop types the pending page.
        val market = type == EnOrderType.OP_BUY || type == EnOrderType.OP_SELL
        requireView().findViewById<RadioGroup>(R.id.simple_order_group)
            .check(if (market) R.id.simple_order_market else R.id.simple_order_pending)
    }

    private fun showPage(index: Int) {
        if (index == currentPage) return
        childFragmentManager.beginTransaction().apply {
            if (currentPage >= 0) hide(pages[currentPage])
            if (pages[index].isAdded) show(pages[index]) else add(R.id.simple_order_container, pages[index])
            commit()
        }
        currentPage = index
    }

    override fun handleMessage(messageEvent: MessageEvent<*>) {
        if (currentPage < 0) return
        val page = pages[currentPage]
        if (page.isAdded && page.view != null) page.handleMessage(messageEvent)
    }

    override fun handleProduct(product: Product) {
        pages.filter { it.isAdded && it.view != null }.forEach { it.handleProduct(product) }
    }

    override fun onOrderLimitReached() {
        if (currentPage < 0) return
        (pages[currentPage] as? BaseTradeFragment<*>)?.onOrderLimitReached()
    }

    override fun onResume() {
        super.onResume()
        // BourseActivity calls onResume when its tab is shown again; the page shown refreshes
        // then. In the real lifecycle the pages resume after this and are skipped here.
        if (currentPage >= 0 && pages[currentPage].isResumed) {
            pages[currentPage].onResume()
        }
    }

    companion object {
        private const val ARGS_TYPE_KEY = "ARGS_TYPE"

        fun newInstance(type: EnOrderType): BaseTradeFragment<*> {
            return SimpleOrderFragment().apply {
                arguments = Bundle().apply {
                    putSerializable(ARGS_TYPE_KEY, type)
                }
            }
        }
    }
}
