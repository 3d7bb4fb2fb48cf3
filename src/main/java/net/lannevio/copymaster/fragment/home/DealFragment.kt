package net.lannevio.copymaster.fragment.home

import android.view.View
import kotlinx.android.synthetic.main.fragment_deal.*
import net.lannevio.copymaster.activity.trade.BourseActivity
import net.lannevio.copymaster.activity.web.GuideActivity
import net.lannevio.copymaster.basic.App
import net.lannevio.copymaster.basic.EventBusFragment
import net.lannevio.copymaster.bean.EnOrderType
import net.lannevio.copymaster.bean.MessageEvent
import net.lannevio.copymaster.fragment.home.deal.StateFragment
import net.lannevio.copymaster.fragment.home.deal.TradeFragment
import net.lannevio.copymaster.presenter.NullPresenter
import net.lannevio.copymaster.product.ProductManager
import net.lannevio.copymaster.widget.dialog.HintOfLoveDialog
import net.lannevio.marketmaster.appdemo2.R

/**
 * Deal tab: switches between the spread (state) and trade child fragments.
 */
class DealFragment : EventBusFragment<NullPresenter>() {
    /**
     * Tags let the lazy properties below find child fragments the FragmentManager already
     * restored, so a recreated view does not stack duplicate instances in the container.
     */
    companion object {
        private const val STATE_TAG = "STATE"
        private const val TRADE_TAG = "TRADE"
    }
    override fun createPresenter(): NullPresenter? = null
    override fun getLayoutId(): Int = R.layout.fragment_deal

    /**
     * Set when an order event with code 48, 49 or 50 arrives and cleared in onResume after
     * switching to the trade tab, so the switch happens once, on the next resume.
     */
    private var isSkipToTrade = false
    /**
     * On first access this reuses the fragment registered under its tag if one exists; otherwise
     * it creates a new instance, which initFragments may add.
     */
    private val stateFragment:StateFragment by lazy { childFragmentManager.findFragmentByTag(STATE_TAG) as? StateFragment ?: StateFragment() }
    private val tradeFragment:TradeFragment by lazy { childFragmentManager.findFragmentByTag(TRADE_TAG) as? TradeFragment ?: TradeFragment() }

    /**
     * Logged-in users get the buy button only when confirmOrders is on, and logged-out users see
     * the service button. The showNews check runs last and hides the service button whatever the
     * login state.
     */
    override fun initView() {
//        如果登录
        if (App.getInstance().isLoggedIn()) {
                deal_service.visibility = View.GONE
//                    可以交易,再看可不可以购买
                if (App.getInstance().confirmOrders) {
                    deal_buy.visibility = View.VISIBLE
                } else {
                    deal_buy.visibility = View.GONE
                }
        } else {
            deal_service.visibility = View.VISIBLE
            deal_buy.visibility = View.GONE
        }
        if (!App.getInstance().showNews) {
            deal_service.visibility = View.GONE
        }
    }

    override fun onDestroyView() {
        super.onDestroyView()
    }
    override fun initData() {
        // The default tab is checked here, before the listener is set further down, so this first
        // check starts no transaction.
        deal_group.check(R.id.deal_state)
        // Children are added hidden first, so the transaction below alone decides which one
        // becomes visible.
        initFragments();
        (childFragmentManager.beginTransaction()?.apply {
            if (App.getInstance().showSpread){
                show(stateFragment).commit()
            } else {
                show(tradeFragment).commit()
            }
        })

        // With spread off, the state tab is hidden and the trade tab takes the rounded background.
        // With confirmOrders off, the trade tab is hidden and the state tab takes it.
        if (App.getInstance().showSpread){
            deal_state.visibility = View.VISIBLE
        } else {
//                隐藏掉stateFragment的tab,然后显示tradeFragment 背景设置白色,添加圆弧,但是颜色蓝色
            deal_my.background = resources.getDrawable(R.drawable.bg_white_blue)
            deal_state.visibility = View.GONE
        }
        if (!App.getInstance().confirmOrders){
//                隐藏tradeFragment的tab,然后显示stateFragment
            deal_state.background = resources.getDrawable(R.drawable.bg_white_blue)
            deal_my.visibility = View.GONE
        } else {
            deal_my.visibility = View.VISIBLE
        }


        // Each tab change opens its own transaction, and only a branch that calls commit applies
        // it.
        deal_group.setOnCheckedChangeListener { group, checkedId ->
            childFragmentManager?.beginTransaction()?.apply {
                when (checkedId) {
                    R.id.deal_my -> {

                        if (App.getInstance().isLoggedIn()) {
                            if (!stateFragment.isHidden) hide(stateFragment)
                            show(tradeFragment)
                            commit()
                        } else {
                            // When logged out, this transaction is left uncommitted. Moving the
                            // check back to the state tab fires this listener again, which shows
                            // stateFragment in a fresh transaction.
                            deal_group.check(R.id.deal_state)
                            // The hint dialog is shown only while dirty is false.
                            if (!App.getInstance().dirty)HintOfLoveDialog(requireActivity()).show()
                        }
                    }
                    R.id.deal_state -> {
                        // Hiding is skipped when the fragment is already hidden, so only the
                        // visible child changes.
                        if (!tradeFragment.isHidden) {
                            hide(tradeFragment)
                        }
                        show(stateFragment)
                        commit()
                    }

                }
            }
        }

        deal_service.setOnClickListener {

            GuideActivity.start(requireActivity())
        }

        deal_buy.setOnClickListener {

            BourseActivity.start(requireActivity(), EnOrderType.OP_SELL)//卖单页面
        }

    }

    /**
     * A child is added only if it is not attached, no fragment holds its tag and its feature flag
     * is on. Each child is added hidden, and both go in one commit.
     */
    private fun initFragments() {
        (childFragmentManager.beginTransaction()).apply {
            if (!stateFragment.isAdded) {
                if (childFragmentManager.findFragmentByTag(STATE_TAG) == null && App.getInstance().showSpread) {
                    add(R.id.deal_fragment, stateFragment, STATE_TAG)
                    hide(stateFragment)
                }

            }
            if (!tradeFragment.isAdded) {
                if (childFragmentManager.findFragmentByTag(TRADE_TAG) == null && App.getInstance().confirmOrders) {
                    add(R.id.deal_fragment, tradeFragment, TRADE_TAG)
                    hide(tradeFragment)
                }
            }
        }.commit()
    }
    override fun onResume() {
        super.onResume()
        if (isSkipToTrade) {
            (childFragmentManager.beginTransaction()).apply {
                // Checking deal_my also runs the tab listener, which for a logged-in user shows
                // the trade fragment in its own transaction before this one commits.
                deal_group.check(R.id.deal_my)
                hide(stateFragment)
                show(tradeFragment)
                commit()
            }
            isSkipToTrade = false
        }
    }

    /**
     * Codes 48 to 50 go straight to the trade fragment and set the jump to its tab on the next
     * resume. Any other code goes to the state fragment when it is visible, otherwise to the trade
     * fragment. Code 10 first recalculates total profit from the login state when clearOnLogout is
     * false.
     */
    override fun onUpdateDataNews(data: MessageEvent<*>) {
        when (data.code) {
//            我的订单相关
            48,
            49,
            50 -> {
                isSkipToTrade = true
                tradeFragment.onUpdateDataNews(data)
            }
            else -> {
                if (data.code == 10&&!App.getInstance().clearOnLogout) {
                    ProductManager.calTotalProfit(App.getInstance().isLoggedIn())

                }

//                当有点差页面的时候
                if (stateFragment.isVisible) {
                    stateFragment.onUpdateDataNews(data)
                } else {
                    tradeFragment.onUpdateDataNews(data)
                }
            }
        }
    }


}
