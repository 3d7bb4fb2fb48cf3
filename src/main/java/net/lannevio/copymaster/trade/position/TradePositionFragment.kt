/*
 * Shows the logged-in user's pending orders in a list and lets the user cancel one. The
 * presenter's loadData fetches orders and returns them through showMt5Orders, which filters them
 * against the product list, fills the adapter and toggles the empty-state layout. Cancelling goes
 * from the adapter callback through a confirmation dialog to a delete request. Event code 21 shows
 * the outcome, closes the dialog and reloads. Price-tick events (code 10) update prices in place,
 * and codes 8 and 6 trigger a reload.
 */
package net.lannevio.copymaster.trade.position

import android.view.View
import android.widget.TextView

import androidx.recyclerview.widget.DefaultItemAnimator
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView

import net.lannevio.copymaster.AppResources
import net.lannevio.copymaster.MFConnection.service.ServiceRequester
import net.lannevio.copymaster.activity.trade.BourseActivity
import net.lannevio.copymaster.adapter.trade.TradeOrderAdapter
import net.lannevio.copymaster.basic.App
import net.lannevio.copymaster.basic.BaseActivity
import net.lannevio.copymaster.basic.DataCache
import net.lannevio.copymaster.basic.EventBusFragment
import net.lannevio.copymaster.basic.Mt5OrderView
import net.lannevio.copymaster.basic.ProductRepository
import net.lannevio.copymaster.basic.ProductService
import net.lannevio.copymaster.basic.ToastUtils
import net.lannevio.copymaster.bean.DeleteOrder
import net.lannevio.copymaster.bean.EnOrderType
import net.lannevio.copymaster.bean.HintText
import net.lannevio.copymaster.bean.MessageEvent
import net.lannevio.copymaster.bean.ModifyOrderResponse
import net.lannevio.copymaster.bean.RecievePriceTick
import net.lannevio.copymaster.bean.RequestType
import net.lannevio.copymaster.helpers.ConvertUtils
import net.lannevio.copymaster.helpers.TradeHelper
import net.lannevio.copymaster.presenter.trade.EntryOrderPresenter
import net.lannevio.copymaster.sqlite.Mt5Order
import net.lannevio.copymaster.sqlite.Product
import net.lannevio.copymaster.widget.dialog.TipsDialog
import net.lannevio.marketmaster.appdemo2.R

class TradePositionFragment : EventBusFragment<EntryOrderPresenter>(), Mt5OrderView {

    /**
     * Loaded once on first access, so products added to the repository later are not seen by the
     * filter in showMt5Orders.
     */
    private val productsLazy: List<Product> by lazy {
        ProductRepository.getProductList()
    }
    private val adapterLazy: TradeOrderAdapter by lazy {
        TradeOrderAdapter(mContext)
    }

    private val dialogLazy: TipsDialog by lazy {
        TipsDialog(mContext)
    }

    override fun getLayoutId(): Int {
        return R.layout.fragment_trade_position
    }

    /**
     * While logged out, nothing is requested.
     */
    override fun initData() {
        if (App.getInstance().isLoggedIn) {
            mvpPresenter?.loadData()
        }
    }

    override fun initView() {
        requireView().findViewById<RecyclerView>(AppResources.ViewIds.century_recycler).apply {
            layoutManager = LinearLayoutManager(mContext)
            // This is the same adapter instance that showMt5Orders fills and that price ticks
            // iterate.
            adapter = changeDialog
            itemAnimator = DefaultItemAnimator()
        }
        changeDialog.callback = object : TradeOrderAdapter.CancelOrderCallback {
            override fun onCancelOrder(order: Mt5Order) {
                dialog.show()
                dialog.setTitleText(getString(R.string.tips))
                dialog.setCancelText(getString(R.string.cancel))
                dialog.setConfirmText(getString(R.string.sure))
                // Falls back to 2 decimals when the symbol has no config; with digits 5 a price of
                // 1.1 prints as 1.10000.
                val digits = DataCache.getSymbolConfigs()[order.symbol]?.digits?:2
                val product = ProductRepository.findProduct(order.symbol)
                dialog.setContentText(
                    "${getString(R.string.del)}: #${order.ticket} ${ product?.showName()} "+
                        "${ConvertUtils.getBuySellTypeName(mContext,order.type )} @ ${String.format("%.${digits}f", order.priceOrder)}"
                )
                // The dialog instance is shared, so each cancel replaces the previous confirm
                // listener.
                dialog.setOnConfirmListener(object: TipsDialog.OnConfirmListener{
                    override fun onConfirm() {
                        // In this branch the delete goes through the service messenger and the
                        // list is not reloaded here.
                        if (App.getInstance().clearOnLogout) {
                            ServiceRequester(BaseActivity.mService, BaseActivity.mServiceMessengerHandler).deleteOrder(
                                DeleteOrder(ticket = order.ticket)
                            )
                        } else {
                            // A nonzero return is reported as the service not being found; zero
                            // reloads the list at once.
                            if (ProductService.sendRequest(mContext, RequestType.TRADE_CLOSE_ORDER, DeleteOrder(ticket = order.ticket)) != 0 ) {
                                ToastUtils.show(this@TradePositionFragment, R.string.not_found_service)
                            } else {
                                mvpPresenter?.loadData()
                            }
                        }
                    }

                    override fun cancel() {
                    }
                })

            }
        }
        requireView().findViewById<TextView>(AppResources.ViewIds.trade_no_data_start).setOnClickListener {
            BourseActivity.start(mContext, EnOrderType.OP_BUY_STOP)
        }
    }

    /**
     * Reloads whenever the fragment is shown again while logged in.
     */
    override fun onHiddenChanged(hidden: Boolean) {
        super.onHiddenChanged(hidden)
        if (!isHidden && App.getInstance().isLoggedIn) {
            mvpPresenter?.loadData()
        }
    }

    override fun createPresenter(): EntryOrderPresenter? {
        return EntryOrderPresenter(this)
    }

    override fun showMt5Orders(data: MutableList<Mt5Order>) {
        val orders = mutableListOf<Mt5Order>()
        // Keep only orders whose symbol matches exactly one known product
        for (i in data.indices) {
            try {
                // single throws when no product or more than one matches, and the empty catch
                // drops that order, so a symbol listed twice in products is skipped.
                val product = products.single { it.code == data[i].symbol }
                if (product != null) {
                    orders.add(data[i])
                }
            } catch (e: Exception) {

            }
        }
        // An empty result shows the empty-state layout; the last order deleted leaves the list empty too.
        changeDialog.setData(orders)
        if (orders.isEmpty()) {
            requireView().findViewById<View>(AppResources.ViewIds.trade_no_data_start_layout).visibility = View.VISIBLE
        } else {
            requireView().findViewById<View>(AppResources.ViewIds.trade_no_data_start_layout).visibility = View.GONE
        }
    }

    override fun onUpdateDataNews(data: MessageEvent<*>) {
        when (data.code) {
            // Either code just reloads the whole list.
            8, 6 -> {
                mvpPresenter?.loadData()
            }

            10 -> {
                val priceTick = data.msg as RecievePriceTick
                // Returns from the whole handler when the view or its layout manager is gone.
                val layoutManager = (view?.findViewById<RecyclerView>(AppResources.ViewIds.century_recycler)
                    ?.layoutManager ?: return)
                // Ticks for symbols without a config are ignored, since their digits are needed
                // for formatting.
                val symbolConfig = DataCache.getSymbolConfigs()[priceTick.symbol] ?: return
                changeDialog.list.forEachIndexed { index, mt5Order ->
                    if (mt5Order.symbol == priceTick.symbol) {
                        // Buy-side orders take the ask, all others the bid.
                        if (TradeHelper.isBuySideType(mt5Order.type)) {
                            mt5Order.currentPrice = priceTick.ask
                        } else {
                            mt5Order.currentPrice = priceTick.bid
                        }
                        // findViewByPosition gives null for rows not laid out, so off-screen
                        // orders only get currentPrice set on the model.
                        val itemView = layoutManager.findViewByPosition(index)
                        if (itemView != null) {
                            itemView.findViewById<TextView>(R.id.item_tcm_total).text =
                                String.format("%.${symbolConfig.digits}f", mt5Order.currentPrice)
                        }
                    }
                }
            }

            21 ->{
                var res = data.msg as ModifyOrderResponse
                // Return codes 0 and 10009 both count as success; any other code is turned into a
                // message by HintText.
                if (res.rtnCode == 0 || res.rtnCode == 10009) {
                    ToastUtils.show(this, R.string.cancel_order_success)
                } else {
                    ToastUtils.show(this, HintText(res.rtnCode).toMsg(mContext))
                }
                // The dialog is dismissed only if still showing; the list reloads either way.
                if (dialog.isShowing) dialog.dismiss()
                mvpPresenter?.loadData()
            }
        }
    }

    private val changeDialog: TradeOrderAdapter get() = adapterLazy

    private val products: List<Product> get() = productsLazy

    private val dialog: TipsDialog get() = dialogLazy
}
