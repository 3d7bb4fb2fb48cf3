/*
 * Runs the fast-trade order screen: the user picks buy or sell, chooses a lot preset or types a
 * volume, and submits a market order, while FastTradePresenter holds the trade state and calls
 * back into the show methods here to update the screen. An order is sent either straight through
 * the presenter or through ProductService, depending on an App flag. The result arrives later as a
 * MessageEvent in handleMessage, which opens CreateSuccessActivity on success, shows a one-time
 * queue dialog, or shows a mapped error toast. The order type is read from the arguments that
 * newInstance stores, so the fragment must be created through newInstance.
 */
package net.lannevio.copymaster.fragment.bourse

import android.annotation.SuppressLint
import android.content.Intent
import android.os.Bundle
import android.text.Editable
import android.text.TextWatcher
import android.view.View
import android.view.ViewGroup
import android.widget.RadioButton
import android.widget.RadioGroup
import app.trade.AddDealRequestReply
import kotlinx.android.synthetic.main.fragment_bourse_simple.*
import net.lannevio.copymaster.MFConnection.service.ServiceRequester
import net.lannevio.copymaster.MFConnection.service.processor.ProcessorReply as OrderReply
import net.lannevio.copymaster.activity.history.TransactionHistoryActivity
import net.lannevio.copymaster.activity.trade.CreateSuccessActivity
import net.lannevio.copymaster.connection.message.MessageMapping
import net.lannevio.copymaster.basic.App
import net.lannevio.copymaster.basic.BaseActivity
import net.lannevio.copymaster.basic.DataCache
import net.lannevio.copymaster.basic.OrderTypeListener
import net.lannevio.copymaster.basic.BaseTradeFragment
import net.lannevio.copymaster.basic.ProductService
import net.lannevio.copymaster.basic.ToastUtils
import net.lannevio.copymaster.bean.EnOrderType
import net.lannevio.copymaster.bean.MarketOrder
import net.lannevio.copymaster.bean.MessageEvent
import net.lannevio.copymaster.bean.NewMarketOrderResult
import net.lannevio.copymaster.bean.RecievePriceTick
import net.lannevio.copymaster.bean.RequestType
import net.lannevio.copymaster.bean.SymbolConfig
import net.lannevio.copymaster.bean.TextColor
import net.lannevio.copymaster.helpers.LocaleUtils as LanguageUtils
import net.lannevio.copymaster.helpers.TextColorHelper
import net.lannevio.copymaster.helpers.VolumeValidator
import net.lannevio.copymaster.presenter.trade.FastTradePresenter
import net.lannevio.copymaster.sqlite.Product
import net.lannevio.copymaster.widget.dialog.TipsDialog
import net.lannevio.marketmaster.appdemo2.R
import java.time.LocalDateTime
import java.time.ZoneOffset

class FastTradeFragment : BaseTradeFragment<FastTradePresenter>(), OrderTypeListener {


    /**
     * Keeps the "917" queue dialog to one showing, so repeated replies don't stack dialogs.
     * onResume clears it and setQueueDialogShown lets callers reset it.
     */
    private var queueDialogShown = false


    private val colors = arrayOf<Int>(R.color.red, R.color.green, R.color.black)

    @SuppressLint("ResourceAsColor")
    override fun setupListeners() {
        val bSimpleGroup = bourse_simple_group
        // Each preset radio id maps to a fixed position 0 to 4 for selectLot. Any other id falls
        // through and selects nothing, including the -1 that clearCheck in showNotice delivers.
        bSimpleGroup.setOnCheckedChangeListener(object : RadioGroup.OnCheckedChangeListener {
            override fun onCheckedChanged(group: RadioGroup?, checkId: Int) {
                when (checkId) {
                    R.id.bourse_simple_001 -> presenter!!.selectLot(0)
                    R.id.bourse_simple_005 -> presenter!!.selectLot(1)
                    R.id.bourse_simple_01 -> presenter!!.selectLot(2)
                    R.id.bourse_simple_05 -> presenter!!.selectLot(3)
                    R.id.bourse_simple_1 -> presenter!!.selectLot(4)
                }
            }
        })

        // 卖出
        val layoutSell = bs_sell_layout
        // Only the presenter's order type changes here; showOrderType has empty branches, so the
        // checked radio button is the only visual sign of the side.
        layoutSell.setOnClickListener(object : View.OnClickListener {
            override fun onClick(view: View) {
                presenter!!.setOrderType(EnOrderType.OP_SELL)
            }
        })

        // 买入
        val layoutBuy = bs_buy_layout

        layoutBuy.setOnClickListener(object : View.OnClickListener {
            override fun onClick(view: View) {
                presenter!!.setOrderType(EnOrderType.OP_BUY)
            }
        })

        // 减少手数
        val btnCut = bourse_simple_cut
        // The raw field text goes to adjustVolume unparsed, so empty or non-numeric text is for
        // the presenter to handle; false steps the volume down and true steps it up.
        btnCut.setOnClickListener(object : View.OnClickListener {
            override fun onClick(view: View) {
                val input: String = bourse_simple_size.text.toString()
                presenter!!.adjustVolume(input, false)
            }
        })

        // 增加手数
        val btnAdd = bourse_simple_add
        btnAdd.setOnClickListener(object : View.OnClickListener {
            override fun onClick(view: View) {
                val input: String = bourse_simple_size.text.toString()
                presenter!!.adjustVolume(input, true)
            }
        })


        // 清空手数
        val tvClear = bourse_simple_clear
        // Clearing the field also fires the TextWatcher below with an empty string, which
        // recolours the labels.
        tvClear.setOnClickListener(object : View.OnClickListener {
            override fun onClick(view: View) {
                bourse_simple_size.setText("")
            }
        })


        // This runs on every change to the size field, including setText calls from showNotice,
        // showNoticeDetail and the clear button.
        bourse_simple_size.addTextChangedListener(object : TextWatcher {
            override fun beforeTextChanged(charSequence: CharSequence?, start: Int, count: Int, after: Int) {
            }

            override fun onTextChanged(charSequence: CharSequence?, start: Int, before: Int, count: Int) {
                // The colour depends only on isValidVolume: red for the size field, tips and
                // hold-volume labels when it returns true, main_content otherwise.
                if (presenter!!.isValidVolume(charSequence.toString())) {
                    TextColorHelper.setTextColors(hostContext, R.color.red, bourse_simple_size, bourse_simple_tips, bourse_simple_hold_volume)
                } else {
                    TextColorHelper.setTextColors(hostContext, R.color.main_content, bourse_simple_size, bourse_simple_tips, bourse_simple_hold_volume)
                }
            }

            override fun afterTextChanged(editable: Editable?) {
            }
        })

        // 提交
        val tvSubmit = bourse_simple_submit
        tvSubmit.setOnClickListener(object : View.OnClickListener {
            override fun onClick(view: View) {
                run {
                    //start-- 防重复点击
                    val lastClickTime = if (view.tag != null) view.tag.toString().toLong() else 0L
                    val currentTime = System.currentTimeMillis()
                    if (currentTime < lastClickTime + 500) {
                        return
                    }
                    view.tag = currentTime
                    //end-- 防重复点击
                }
                // 输入框中的手数
                val input: String = bourse_simple_size.text.toString()
                // Submission stops with the trade_close message unless the contract is open for
                // trading (isTrading 0).
                if (!presenter!!.isTradingOpen()) {
                    ToastUtils.show(this@FastTradeFragment, getString(R.string.trade_close))
                    return
                }
                // 判断手数是否有效
                if (input.length == 0 || presenter!!.isValidVolume(input)) {
                    ToastUtils.show(this@FastTradeFragment, getString(R.string.trade_base_022))
                    return
                }
                val vol: Double = input.toDouble()
                // The order is built before the step check because that check needs the order's
                // symbol.
                val order: MarketOrder = presenter!!.buildOrder(input.toDouble())
                if (!VolumeValidator.isVolumeStepAligned(order.symbol, vol)) {
                    ToastUtils.show(this@FastTradeFragment, getString(R.string.exceeding_step_size_limit))
                    return
                }


                // When clearOnLogout is set, the presenter submits the order and onTradeSubmitted
                // runs at once. Otherwise sendRequest returns a code: 0 counts as sent, and any
                // other value shows not_found_service. Either way, the outcome of the order comes
                // back later as message 96.
                var code = 0
                if (App.getInstance().clearOnLogout) {
                    presenter!!.submitOrder(order)
                    onTradeSubmitted()
                } else {
                    code = ProductService
                        .sendRequest(hostContext, RequestType.CREATE_TRADE, order)
                    when (code) {
                        0 -> {
                            onTradeSubmitted()
                        }

                        else -> {
                            ToastUtils.show(this@FastTradeFragment, getString(R.string.not_found_service))
                        }
                    }
                }


            }
        })


    }

    @SuppressLint("ResourceAsColor")
    override fun initData() {
        // 设置语言
        LanguageUtils.applyLocale(hostContext)
        // arguments!! throws when the fragment has no bundle, and the cast fails if the stored
        // value isn't an EnOrderType.
        val type: EnOrderType = arguments!!.getSerializable(ARGS_TYPE_KEY) as EnOrderType
        presenter!!.setOrderType(type)

        // Any type other than OP_BUY checks the sell button.
        if (type === EnOrderType.OP_BUY) {
            beb_type_group.check(R.id.bs_buy_layout)
        } else {
            beb_type_group.check(R.id.bs_sell_layout)
        }

    }

    override fun initView() {
        dismissLoading()
    }

    fun isQueueDialogShown(): Boolean {
        return queueDialogShown
    }

    /**
     * Code 10 carries a price tick, which is applied only when the presenter says it matches its
     * symbol. Code 96 carries an order reply. All other codes are ignored.
     */
    override fun handleMessage(data: MessageEvent<*>) {
        when (data.code) {
            10 -> {
                val tick: RecievePriceTick = data.msg as RecievePriceTick
                if (presenter!!.matchesSymbol(tick)) {
                    presenter!!.updatePrice(tick)
                }
            }
            96 -> {
                // The loading indicator is dismissed before the status is checked, so it closes
                // for every reply, including "704" and "607", which then end silently.
                dismissLoading()
                val orderReply: OrderReply = data.msg as OrderReply
                when (orderReply.statusCode) {
                    "0" -> {

                        val reply: AddDealRequestReply = orderReply.payload as AddDealRequestReply
                        // If the traded contract isn't subscribed yet, it is added to the
                        // watchlist so its prices keep arriving.
                        if (!App.getInstance().isSymbolSubscribed(reply.contractCode)) {
                            ServiceRequester(BaseActivity.mService, BaseActivity.mServiceMessengerHandler
                            ).toggleWatchlist(reply.contractCode)
                        }
                        val cfg: SymbolConfig? = DataCache.getSymbolConfigs().get(reply.contractCode)
                        val bid = reply.executedPrice.toFloat()
                        val ask = reply.stopLossPrice.toFloat()
                        val price = reply.takeProfitPrice.toFloat()
                        // The reply amount is converted to lots by dividing by contractSize:
                        // 200000 with a contractSize of 100000 gives 2.0. cfg!! throws when no
                        // config is cached for the contract.
                        val vol: Double = reply.amount / cfg!!.contractSize
                        val nowDate = LocalDateTime.now(ZoneOffset.UTC)
                        // The current UTC time in whole seconds is passed as the result's
                        // timestamp.
                        val currentTimeSeconds: Double = nowDate.toEpochSecond(ZoneOffset.UTC).toDouble()
                        // The arguments are positional. The order side comes from the presenter,
                        // not from the reply.
                        val result = NewMarketOrderResult(
                            0,0,
                            reply.contractCode,
                            reply.orderNo.toLong(),
                            "requestID",
                            presenter!!.getOrderTypeIndex(),
                            bid, vol,
                            price,
                            ask,
                            0f, "", 0, currentTimeSeconds.toLong()
                        )
                        CreateSuccessActivity.start(hostContext, 0, result)
                    }
                    "917" -> {

                        // The dialog is shown before it is configured, and both buttons are
                        // hidden. Its cancel callback opens TransactionHistoryActivity, and
                        // confirm does nothing.
                        if (!queueDialogShown) {
                            queueDialogShown = true
                            val alertDialog = TipsDialog(requireContext())
                            alertDialog.show()
                            alertDialog.setConfirmVisibility(View.GONE)
                            alertDialog.setCancelVisibility(View.GONE)
                            alertDialog.setContentText(getString(R.string.queue_processing))
                            alertDialog.setConfirmText(getString(R.string.sure))
                            alertDialog.setOnConfirmListener(object : TipsDialog.OnConfirmListener {
                                override fun onConfirm() {

                                }

                                override fun cancel() {
                                    val intent = Intent(hostContext, TransactionHistoryActivity::class.java)
                                    startActivity(intent)
                                }

                            })
                        }
                    }
                    "704", "607" -> return
                    else -> {
                        // The localized text for the status code is used when MessageMapping finds
                        // one; otherwise the raw code itself is shown.
                        var msg = MessageMapping.getMessage(hostContext, orderReply.statusCode, LanguageUtils.getLocale()) ?: orderReply.statusCode
                        // For "620" and "621" the mapped text is treated as a format pattern and
                        // filled with the payload string, so a pattern "min %s" with payload
                        // "0.01" becomes "min 0.01".
                        if (orderReply.statusCode == "620" || orderReply.statusCode == "621") {
                            val prefix: String =  orderReply.payload
                             as String
                            msg = String.format(msg, prefix)
                        }
                        ToastUtils.show(this@FastTradeFragment, msg)
                    }
                }
            }

            else -> {

            }
        }

    }

    /**
     * clearCheck sends -1 to the radio listener, which matches no preset, so the typed volume
     * isn't overwritten. setText then recolours the labels through the TextWatcher.
     */
    override fun showNotice(volume: String) {
        // 清除手数预设项的选择
        bourse_simple_group.clearCheck()
        // 输入框更新设定的手数
        bourse_simple_size.setText(volume)
    }

    /**
     * Lets the host re-arm the queue dialog without waiting for onResume.
     */
    fun setQueueDialogShown(shown: Boolean) {
        queueDialogShown = shown
    }

    // 显示输入框的数据
    override fun showNoticeDetail(inputValue: String) {
        // Unlike showNotice, this leaves any checked preset in place.
        bourse_simple_size.setText(inputValue)
    }

    /**
     * Reloads the current symbol and re-arms the queue dialog each time the fragment returns to
     * the foreground.
     */
    override fun onResume() {
        super.onResume()
        presenter!!.loadSymbol(DataCache.getCurrentSymbol())
        queueDialogShown = false
    }




    /**
     * The product argument isn't used: the symbol is reloaded from DataCache, and only while the
     * fragment is marked visible to the user.
     */
    override fun handleProduct(product: Product) {
        if (userVisibleHint) {
            presenter!!.loadSymbol(DataCache.getCurrentSymbol())
        }
    }

    /**
     * The preset labels come from the fast_trade_lot_title resource array, not from fastSet.
     */
    override fun showOptions(volumeLimit: String, fastSet: Array<String>) {
        // 设置可买入的最大手数
        val arrays = resources.getStringArray(R.array.fast_trade_lot_title)

        val tvVolumeLimit = bourse_simple_hold_volume
        tvVolumeLimit.text = volumeLimit
        // 遍历所有RadioButton控件
        val viewGroup = bourse_simple_group as ViewGroup
        // Labels are matched to children by index, so the array needs at least as many entries as
        // the group has children, and every child must be a RadioButton or the cast throws.
        for (i in 0 until viewGroup.childCount) {
            val child =  viewGroup.getChildAt(i)
                    as RadioButton
            child.text = arrays[i]
        }
    }

    // 显示买入卖出价格
    @SuppressLint("ResourceAsColor")
    override fun showColoredText(color:TextColor, buyPrice: String, sellPrice: String, digits: Int) {

        // 买入价格
        val buy = bs_buy_layout
        // Each side button shows its label on the first line and its price on the second.
        buy.text = getString(R.string.buy) + "\n" + buyPrice
        val sell = bs_sell_layout
        sell.text = getString(R.string.sell) + "\n" + sellPrice
    }

    @SuppressLint("ResourceAsColor")
    override fun showOrderType(type: EnOrderType) {
        when (type) {
            EnOrderType.OP_SELL -> {
            }

            EnOrderType.OP_BUY -> {
            }
            else -> {}
        }
    }





    override fun createPresenter(): FastTradePresenter {
        // The fragment passes itself as the presenter's view, so the presenter's callbacks land on
        // the show methods above.
        return FastTradePresenter(this)
    }

    override fun getLayoutId(): Int {
        return R.layout.fragment_bourse_simple
    }

    companion object {
        private const val ARGS_TYPE_KEY = "ARGS_TYPE"
        /**
         * Stores the order type under ARGS_TYPE_KEY, where initData reads it back.
         */
        fun newInstance(type: EnOrderType): BaseTradeFragment<*> {
            val fragment = FastTradeFragment()
            val args = Bundle()
            args.putSerializable(ARGS_TYPE_KEY, type)
            fragment.arguments = args
            return fragment
        }
    }
}
