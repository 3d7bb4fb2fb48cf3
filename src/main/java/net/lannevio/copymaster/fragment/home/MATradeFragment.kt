/*
 * Hosts a TradeFragment as a child fragment and routes EventBus messages to it. The child is first
 * looked up by tag, so an instance the fragment manager restored is reused rather than duplicated.
 * initView adds the child (only when the app's confirmOrders flag is set) and then attaches it.
 * Codes 55 to 57 set a flag that makes the next onResume re-attach the child. Code 84 is turned
 * into a new code-53 event, and every other code is forwarded to the child.
 */
package net.lannevio.copymaster.fragment.home

import android.view.View
import android.widget.ImageView
import android.widget.TextView
import net.lannevio.copymaster.AppResources
import net.lannevio.copymaster.activity.watchlist.SearchContractActivity
import net.lannevio.copymaster.basic.App
import net.lannevio.copymaster.basic.EventBusFragment
import net.lannevio.copymaster.bean.FromActivity
import net.lannevio.copymaster.bean.MessageEvent
import net.lannevio.copymaster.fragment.home.deal.TradeFragment
import net.lannevio.copymaster.presenter.NullPresenter
import net.lannevio.copymaster.product.ProductManager
import net.lannevio.marketmaster.appdemo2.R
import org.greenrobot.eventbus.EventBus

class MATradeFragment : EventBusFragment<NullPresenter>()  {
    private val tradeFragment by lazy {
        // Reusing the tagged instance keeps a recreated screen from holding two trade fragments.
        childFragmentManager.findFragmentByTag(TRADE_TAG) as? TradeFragment ?: TradeFragment()
    }
    /**
     * Set when codes 55 to 57 arrive and cleared after one re-attach in onResume.
     */
    private var isSkipToTrade = false

    companion object {
        private const val TRADE_TAG = "TRADE"
        private const val STATE_KEY = "STATE"
    }

    private fun initFragments(){
        val tra = childFragmentManager.beginTransaction()
        // Both checks must fail before adding, so a repeat call to initView does not add a second
        // copy under the same tag.
        if(!tradeFragment.isAdded&&childFragmentManager.findFragmentByTag(TRADE_TAG)==null){
            if (App.getInstance().confirmOrders){
                tra.add(R.id.deal_fragment,tradeFragment, TRADE_TAG)
                tra.show(tradeFragment)
            }
        }
        tra.commit()
    }

    override fun createPresenter(): NullPresenter? {
        return null
    }

    override fun initData() {

    }

    override fun getLayoutId(): Int {
        return R.layout.fragment_deal_ma
    }

    override fun initView() {
        // Throws if initView runs before the fragment has a view.
        val title = view!!.findViewById<TextView>(AppResources.ViewIds.tv_title)
        title.text = getString(R.string.trade)
        initFragments()
        val tra = childFragmentManager.beginTransaction()
        tra.attach(tradeFragment).commit()
        //搜索
        val search = view!!.findViewById<ImageView>(AppResources.ViewIds.search)
        // The search icon shows only when useBackupService is true.
        if (App.getInstance().useBackupService){
            search.visibility = View.VISIBLE
        }else{
            search.visibility = View.GONE
        }
        search.setOnClickListener {
            SearchContractActivity.launch(activity, FromActivity.TRADE,null)
        }
    }

    /**
     * EventBus 接收消息
     *
     * @param data MessageEvent
     */
    override fun onUpdateDataNews(data: MessageEvent<*>) {
        when (data.code) {
            // These codes are still forwarded to the child; the flag only adds a re-attach on the
            // next resume.
            55, 56, 57-> {
                isSkipToTrade = true
                tradeFragment.onUpdateDataNews(data)
            }

            // Code 84 is not forwarded; refreshLogoutUI posts a code-53 event in its place.
            84->{
                refreshLogoutUI()
            }

            else -> {
                // For code 10, total profit is recalculated with the current login state before
                // forwarding, unless clearOnLogout is set.
                if (data.code == 10) {
                    if (!App.getInstance().clearOnLogout) {
                        ProductManager.calTotalProfit(App.getInstance().isLoggedIn())
                    }
                }
                tradeFragment.onUpdateDataNews(data)
            }
        }
    }

    fun refreshLogoutUI(){
        val messageEvent = MessageEvent(53, "")
        EventBus.getDefault().post(messageEvent)
    }

    override fun onResume() {
        super.onResume()
        // Resetting the flag means later resumes skip the attach until another code 55 to 57
        // arrives.
        if (isSkipToTrade) {
            val transaction = childFragmentManager.beginTransaction()
            transaction.attach(tradeFragment)
            transaction.commit()
            isSkipToTrade = false
        }
    }
}
