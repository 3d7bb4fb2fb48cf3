/*
 * Shows the open positions for one contract on one side and lets the user close all of them in one
 * request. start() puts the contract code and side into the intent, and initView reads them, sets
 * the title and wires the list, pull-to-refresh and the liquidate-all button. The presenter loads
 * positions on resume or refresh and reports back through onLoadData, which filters them before
 * handing them to the adapter. The liquidate-all order is built from whatever rows the adapter
 * holds at that moment. Event-bus messages push price ticks into the list and handle order
 * replies.
 */
package net.lannevio.copymaster.activity.history

import android.annotation.SuppressLint
import android.content.Context
import android.content.Intent
import android.view.View
import android.widget.ImageView
import android.widget.LinearLayout
import android.widget.TextView
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView
import androidx.recyclerview.widget.DefaultItemAnimator
import androidx.swiperefreshlayout.widget.SwipeRefreshLayout
import app.model.ItemListHolder as LiquidateMultipleReply
import net.lannevio.copymaster.MFConnection.service.ServiceRequester
import net.lannevio.copymaster.MFConnection.service.processor.ProcessorReply as OrderReply
import net.lannevio.copymaster.R.id.btn_liq_all
import net.lannevio.copymaster.R.id.ll_liq_all
import net.lannevio.copymaster.R.id.position_summary_recycler
import net.lannevio.copymaster.R.id.position_summary_swipe
import net.lannevio.copymaster.R.id.top_bar_back
import net.lannevio.copymaster.R.id.top_bar_title
import net.lannevio.copymaster.adapter.trade.TradePositionAdapter
import net.lannevio.copymaster.connection.message.MessageMapping
import net.lannevio.copymaster.basic.App
import net.lannevio.copymaster.basic.BaseActivity
import net.lannevio.copymaster.basic.BasicMvpActivity
import net.lannevio.copymaster.basic.ToastUtils
import net.lannevio.copymaster.basic.PositionView
import net.lannevio.copymaster.basic.ProductRepository
import net.lannevio.copymaster.basic.DataCache
import net.lannevio.copymaster.bean.MarketOrderBulk
import net.lannevio.copymaster.bean.MessageEvent
import net.lannevio.copymaster.bean.RecievePriceTick
import net.lannevio.copymaster.bean.TraderNicknames
import net.lannevio.copymaster.presenter.trade.PositionPresenter
import net.lannevio.copymaster.helpers.LocaleUtils as LanguageUtils
import net.lannevio.copymaster.helpers.TradeHelper
import net.lannevio.copymaster.sqlite.Position
import net.lannevio.copymaster.widget.dialog.TipsDialog
import net.lannevio.marketmaster.appdemo2.R
import org.greenrobot.eventbus.Subscribe
import org.greenrobot.eventbus.ThreadMode
import java.util.ArrayList
import java.util.HashMap

/**
 * Acts as the PositionView for its PositionPresenter, which calls back onLoadData, onLoadFailed
 * and onUpdateTrader.
 */
class PositionSummaryContractActivity : BasicMvpActivity<PositionPresenter>(), PositionView {
    /**
     * Set from the intent in initView, and every later filter, lookup and order keys on this code.
     */
    private var contract = ""
    /**
     * Defaults to true when the extra is missing, and decides the position filter, the order type
     * and the order price.
     */
    private var isBuy = false
    private val adapter by lazy { TradePositionAdapter(this) }
    private val dialog by lazy { TipsDialog(this) }
    /**
     * Loaded on first use, and both the title lookup and the position filter search it.
     */
    private val products by lazy { ProductRepository.getProductList() }
    override fun createPresenter(): PositionPresenter? {
        return PositionPresenter(this)
    }

    override fun getLayoutId(): Int {
        return R.layout.activity_position_summary_contract
    }

    @SuppressLint("SetTextI18n", "SimpleDateFormat")
    override fun initData() {
        // Closes the screen straight away when nobody is logged in.
        if (!App.getInstance().isLoggedIn) finish()
    }

    override fun initView() {
        // The contract extra must be present or the !! throws, and single below also throws unless
        // exactly one product has this code.
        contract = intent.getStringExtra(EXTRA_CONTRACT)!!
        isBuy = intent.getBooleanExtra(EXTRA_IS_BUY, true)
        val product = products.single { it.code == contract }
        findViewById<TextView>(top_bar_title).text =
            String.format(
                getString(R.string.position_summary_contract),
                product.showName(),
            )
        findViewById<ImageView>(top_bar_back).setOnClickListener { finish() }

        findViewById<RecyclerView>(position_summary_recycler).apply {
            layoutManager = LinearLayoutManager(this@PositionSummaryContractActivity)
            adapter = this@PositionSummaryContractActivity.adapter
            itemAnimator = DefaultItemAnimator()
        }
        findViewById<SwipeRefreshLayout>(position_summary_swipe).apply {
            // A pull only asks the presenter to load, and onLoadData or onLoadFailed later stops
            // the spinner.
            setOnRefreshListener { mvpPresenter?.loadData() }
        }
        findViewById<TextView>(btn_liq_all).setOnClickListener {
            // The same lazy dialog is reused on every tap, so each tap sets its texts again and
            // replaces the confirm listener.
            dialog.show()
            dialog.setTitleVisibility(View.GONE)
            dialog.setCancelText(getString(R.string.cancel))
            dialog.setConfirmText(getString(R.string.sure))
            dialog.setContentText(getString(R.string.liquidate_all_confirm))
            dialog.setOnConfirmListener(
                object : TipsDialog.OnConfirmListener {
                    override fun onConfirm() {
                        // Both lookups use the contract code, and the !! on config and tick below
                        // throw if either has no entry.
                        val config = DataCache.getSymbolConfigs()[contract]
                        val tick = DataCache.instance.priceTicks[contract]
                        ServiceRequester(
                            BaseActivity.mService,
                            BaseActivity.mServiceMessengerHandler
                        ).apply {
                            // Tickets of all listed positions joined as "t1|t2|..."
                            var tktStr = ""
                            var vol = 0.0
                            // Reads the rows the adapter holds now, so the order covers exactly
                            // what is listed; with tickets 101 and 102 of volumes 0.5 and 1.0 the
                            // string becomes "101|102|" with a trailing bar and the volume 1.5.
                            adapter.list.indices.forEach { index ->
                                val position = adapter.list[index]
                                tktStr += "${position.ticket}|"
                                vol += position.volume
                            }
                            // One request covers all listed tickets: type is 0 for a buy-side list
                            // and 1 otherwise, and the price is the tick's bid for the buy side
                            // and its ask otherwise, with the priceTag taken from the same tick.
                            placeBulkMarketOrder(
                                MarketOrderBulk(
                                    account1 = DataCache.loginId.toString(),
                                    account2 = DataCache.sessionId, symbol = config!!.symbol,
                                    type = if (isBuy) 0 else 1,
                                    volume = vol,
                                    orderPrice = if (isBuy) tick!!.bid else tick!!.ask,
                                    dev = 10L,
                                    priceTag = tick.priceTag, tickets = tktStr
                                ).apply { contractSize = config.contractSize }
                            )
                        }
                    }

                    override fun cancel() {}
                }
            )
        }
        if (App.getInstance().showMarginLevel) {
            findViewById<LinearLayout>(ll_liq_all).apply {
                visibility = View.VISIBLE
            }
            // Leave room at the bottom for the liquidate-all bar (82dp)
            val scale = resources.displayMetrics.density
            // Converts 82dp to pixels, adding 0.5 before truncating so the value rounds; at a
            // density of 2.625 this gives 215.75, so 215 px.
            val height = (82 * scale + 0.5f).toInt()
            findViewById<SwipeRefreshLayout>(position_summary_swipe).apply {
                setPadding(0, 0, 0, height)
            }
        } else {
            findViewById<LinearLayout>(ll_liq_all).apply {
                visibility = View.GONE
            }
            // Padding goes back to zero so the list reaches the bottom while the bar is hidden.
            findViewById<SwipeRefreshLayout>(position_summary_swipe).apply {
                setPadding(0, 0, 0, 0)
            }
        }
    }

    @Subscribe(threadMode = ThreadMode.MAIN)
    override fun onEventMessage(data: MessageEvent<*>) {
        // Base handling runs first, then the codes this screen reacts to.
        super.onEventMessage(data)
        when (data.code) {
            48 -> finish()
            49 -> finish()
            50 -> finish()
            10 -> {
                // Hands the tick to the adapter together with the RecyclerView so rows can be
                // refreshed in place.
                adapter.updateItem(data.msg as RecievePriceTick, findViewById(position_summary_recycler))
            }

            96 -> {
                val resp = data.msg as OrderReply
                if (resp != null) {
                    // Status "0" closes the screen, "917" opens the transaction history, "704" and
                    // "607" are ignored, and any other code is shown as a toast with the message
                    // MessageMapping gives for the current locale.
                    when (resp.statusCode) {
                        "0" -> {
                            val payload = resp.payload as LiquidateMultipleReply
                            finish()
                        }

                        "917" -> {
                            startActivity(Intent(this, TransactionHistoryActivity::class.java))
                        }

                        "704", "607" -> {
                        }

                        else -> {
                            val errorMsg =
                                MessageMapping.getMessage(this, resp.statusCode, LanguageUtils.getLocale())
                            ToastUtils.show(this, errorMsg)
                        }
                    }
                }
            }
        }
    }

    /**
     * Because loading happens here, the list is fetched again each time the screen returns to the
     * foreground, not only when it is first shown.
     */
    override fun onResume() {
        super.onResume()
        // get ordered position
        mvpPresenter?.loadData()
    }

    override fun onLoadFailed(errorCode: Int, msg: String?) {
        findViewById<SwipeRefreshLayout>(position_summary_swipe).isRefreshing =
            false
        // -1 shows a fixed string, 1 shows the presenter's message, which must then be non-null,
        // and any other code only stops the spinner.
        when (errorCode) {
            -1 -> ToastUtils.show(
                this,
                R.string.not_found_service
            )

            1 -> ToastUtils.show(this, msg!!)
            else -> {}
        }
    }

    override fun onLoadData(data: List<Position>) {
        val swipeRefreshLayout: SwipeRefreshLayout = findViewById(position_summary_swipe)
        swipeRefreshLayout.isRefreshing = false
        val list = ArrayList<Position>()
        // A position is kept only when its symbol equals the contract, its type is on the chosen
        // side and exactly one product has its symbol; when single throws for no match or several
        // matches, the catch skips that position without a message.
        for (index in data.indices) {
            try {
                if (products.single { it.code == data[index].symbol } != null
                    && TradeHelper.isBuySideType(data[index].type) == isBuy
                    && data[index].symbol == contract
                ) list.add(data[index])
            } catch (e: Exception) {
            }
        }
        // An empty result clears the adapter's previous rows.
        adapter.setData(list)
    }

    override fun onUpdateTrader(hashMap: HashMap<String, TraderNicknames>) {
        // Passes the nickname map straight on to the adapter.
        adapter.updateTraderInfo(hashMap)
    }

    companion object {
        private const val EXTRA_CONTRACT = "CONTRACT"
        private const val EXTRA_IS_BUY = "ISBUY"

        @JvmStatic
        fun start(mContext: Context, contract: String, isBuy: Boolean) {
            // The extra keys are the ones initView reads, so opening the screen this way supplies
            // the contract it requires.
            val intent = Intent(mContext, PositionSummaryContractActivity::class.java).apply {
                putExtra(EXTRA_CONTRACT, contract)
                putExtra(EXTRA_IS_BUY, isBuy)
            }
            mContext.startActivity(intent)
        }
    }
}
