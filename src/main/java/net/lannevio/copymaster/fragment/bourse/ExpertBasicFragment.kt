/*
 * Builds an order-entry screen where the user picks buy or sell, enters a volume, a limit offset
 * and optional stop and limit prices, then submits a MarketOrder. Each control forwards its raw
 * text to the presenter, which validates and computes values and writes results back through the
 * view callbacks such as showTextPair, showFourFields, showProgress and showSuccess. Price ticks
 * and order replies reach the screen through onUpdateDataNews: code 10 refreshes quotes and
 * recolors the stop and limit fields, and code 96 handles the result of a submission. initData
 * needs the arguments set by newInstance, and onResume reloads the current symbol and puts the
 * stop/limit mode back to price.
 */
package net.lannevio.copymaster.fragment.bourse

import android.annotation.SuppressLint
import android.content.Intent
import android.os.Bundle
import android.text.Editable
import android.text.TextUtils
import android.text.TextWatcher
import android.view.View
import android.widget.ArrayAdapter
import android.widget.EditText
import android.widget.ImageButton
import android.widget.ImageView
import android.widget.LinearLayout
import android.widget.RadioButton
import android.widget.RadioGroup
import android.widget.RelativeLayout
import android.widget.TextView
import app.trade.AddDealRequestReply
import java.time.LocalDateTime
import java.time.ZoneOffset
import net.lannevio.copymaster.MFConnection.service.ServiceRequester
import net.lannevio.copymaster.MFConnection.service.processor.ProcessorReply as OrderReply
import net.lannevio.copymaster.activity.history.TransactionHistoryActivity
import net.lannevio.copymaster.activity.trade.CreateSuccessActivity
import net.lannevio.copymaster.basic.App
import net.lannevio.copymaster.basic.BaseActivity
import net.lannevio.copymaster.basic.BaseTradeFragment
import net.lannevio.copymaster.basic.DataCache
import net.lannevio.copymaster.basic.StringCallback as ExpertBasicView
import net.lannevio.copymaster.basic.ProductService
import net.lannevio.copymaster.basic.TimeInForceOption
import net.lannevio.copymaster.basic.ToastUtils
import net.lannevio.copymaster.bean.EnOrderType
import net.lannevio.copymaster.bean.MarketOrder
import net.lannevio.copymaster.bean.MessageEvent
import net.lannevio.copymaster.bean.NewMarketOrderResult
import net.lannevio.copymaster.bean.RecievePriceTick
import net.lannevio.copymaster.bean.RequestType
import net.lannevio.copymaster.bean.SymbolConfig
import net.lannevio.copymaster.connection.message.MessageMapping
import net.lannevio.copymaster.presenter.trade.OrderEntryPresenter as ExpertBasicPresenter
import net.lannevio.copymaster.sqlite.Product
import net.lannevio.copymaster.helpers.LocaleUtils as LanguageUtils
import net.lannevio.copymaster.helpers.TextColorHelper
import net.lannevio.copymaster.helpers.VolumeValidator
import net.lannevio.copymaster.widget.dialog.GoodTillWheelSelector
import net.lannevio.copymaster.widget.dialog.TipsDialog
import net.lannevio.marketmaster.appdemo2.R

/**
 * 直接交易页面
 */
class ExpertBasicFragment : BaseTradeFragment<ExpertBasicPresenter>(), ExpertBasicView {

    /**
     * Holds the stop field's text from the other stop/limit mode (price or points); the mode
     * listener swaps it with the field's text when the mode changes.
     */
    private var tempStopLoss = ""//用于记录止损价格的临时变量
    /**
     * Take-profit counterpart of tempStopLoss, swapped at the same time and under the same
     * condition.
     */
    private var tempTakeProfit = ""//用于记录止盈价格的临时变量
    /**
     * Code of the chosen time-in-force option for the stop loss; -1 until initData or the selector
     * sets it, and sent as SLGT only on the clearOnLogout path.
     */
    private var goodTillId1 = -1
    /**
     * Time-in-force code for the take profit, sent as TPGT; it follows the same rules as
     * goodTillId1.
     */
    private var goodTillId2 = -1


    //排队处理提示框是否已显示，onResume时重置为false
    var isInTransactionLog: Boolean = false

    //有效期选择
    private val goodTillDialog1: GoodTillWheelSelector by lazy {
        // Built on the first tap of beh_goodtil1. A selection updates both the label shown and the
        // code stored for submission, so the two stay in step.
        val data = App.instance.getTimeInForceOptions(mContext)
        GoodTillWheelSelector(mContext, data).apply {
            setSelectListener(object : GoodTillWheelSelector.GoodTillSelectListener {
                override fun onSelect(selected: TimeInForceOption) {
                    // Runs inside the selector callback and looks the label up through
                    // requireView(), so it depends on the fragment's view still existing when the
                    // user picks.
                    requireView().findViewById<TextView>(R.id.beh_goodtil1).text = selected.label
                    goodTillId1 = selected.code
                }
            })
        }
    }
    /**
     * Same as goodTillDialog1, but for the take-profit row. It writes beh_goodtil2 and
     * goodTillId2.
     */
    private val goodTillDialog2: GoodTillWheelSelector by lazy {
        val data = App.instance.getTimeInForceOptions(mContext)
        GoodTillWheelSelector(mContext, data).apply {
            setSelectListener(object : GoodTillWheelSelector.GoodTillSelectListener {
                override fun onSelect(selected: TimeInForceOption) {
                    requireView().findViewById<TextView>(R.id.beh_goodtil2).text = selected.label
                    goodTillId2 = selected.code
                }
            })
        }
    }

    /**
     * Attaches listeners to every control. Each handler looks its views up by id at the moment it
     * runs rather than caching them, so every handler relies on requireView() and fails if it runs
     * after the view is destroyed.
     */
    override fun initView() {
        // Selecting buy or sell only hands the new order type to the presenter. The presenter then
        // redraws whatever depends on the side.
        requireView().findViewById<RadioButton>(R.id.beb_type_buy).setOnClickListener {
            presenter?.setOrderTypeAndRefresh(EnOrderType.OP_BUY)
        }
        requireView().findViewById<RadioButton>(R.id.beb_type_sale).setOnClickListener {
            presenter?.setOrderTypeAndRefresh(EnOrderType.OP_SELL)
        }
        // The stepper buttons pass the volume field's current text to updateVolume. The boolean
        // picks the direction: false for the minus button and true for the plus button.
        requireView().findViewById<ImageButton>(R.id.beb_size_cut).setOnClickListener {
            presenter!!.updateVolume(requireView().findViewById<EditText>(R.id.beb_size).text.toString(), false)
        }
        requireView().findViewById<ImageButton>(R.id.beb_size_add).setOnClickListener {
            presenter!!.updateVolume(requireView().findViewById<EditText>(R.id.beb_size).text.toString(), true)
        }
        // Only empties the field. The TextWatcher below then recolors it, because the empty string
        // is also checked against the range.
        requireView().findViewById<TextView>(R.id.beb_size_clear).setOnClickListener {
            requireView().findViewById<EditText>(R.id.beb_size).setText("")
        }
        requireView().findViewById<EditText>(R.id.beb_size).addTextChangedListener(object : TextWatcher {
            override fun beforeTextChanged(s: CharSequence?, start: Int, count: Int, after: Int) {
            }

            // Recolors the volume input and its two labels on every change. They turn red when
            // isVolumeOutOfRange returns true and go back to main_content otherwise.
            override fun onTextChanged(s: CharSequence?, start: Int, before: Int, count: Int) {
                if (presenter!!.isVolumeOutOfRange(s.toString())) {
                    TextColorHelper.setTextColors(
                        mContext,
                        R.color.red,
                        requireView().findViewById<EditText>(R.id.beb_size),
                        requireView().findViewById<TextView>(R.id.beb_tips1),
                        requireView().findViewById<TextView>(R.id.beb_size_tips)

                    )
                } else {
                    TextColorHelper.setTextColors(
                        mContext,
                        R.color.main_content,
                        requireView().findViewById<EditText>(R.id.beb_size),
                        requireView().findViewById<TextView>(R.id.beb_tips1),
                        requireView().findViewById<TextView>(R.id.beb_size_tips)
                    )
                }
            }

            override fun afterTextChanged(edit: Editable?) {

            }
        })
        // The limit-offset steppers reuse stepVolume with the offset field's text, and they use
        // the same direction flag as the volume buttons.
        requireView().findViewById<ImageButton>(R.id.beb_limit_cut).setOnClickListener {
            presenter!!.stepVolume(requireView().findViewById<EditText>(R.id.beb_limit_size).text.toString(), false)
        }
        requireView().findViewById<ImageButton>(R.id.beb_limit_add).setOnClickListener {
            presenter!!.stepVolume(requireView().findViewById<EditText>(R.id.beb_limit_size).text.toString(), true)
        }
        requireView().findViewById<TextView>(R.id.beb_limit_clear).setOnClickListener {
            requireView().findViewById<EditText>(R.id.beb_limit_size).setText("")
        }
        requireView().findViewById<EditText>(R.id.beb_limit_size).addTextChangedListener(object : TextWatcher {
            override fun beforeTextChanged(s: CharSequence?, start: Int, count: Int, after: Int) {
            }

            override fun onTextChanged(s: CharSequence?, start: Int, before: Int, count: Int) {
                // Checks the offset text against the presenter's offset range on each change and
                // colors the field and its labels to match.
                if (presenter!!.isOffsetOutOfRange(s.toString())) {
                    TextColorHelper.setTextColors(
                        mContext,
                        R.color.red,
                        requireView().findViewById<EditText>(R.id.beb_limit_size),
                        requireView().findViewById<TextView>(R.id.beb_tips2),
                        requireView().findViewById<TextView>(R.id.beb_limit_tips)
                    )
                } else {
                    TextColorHelper.setTextColors(
                        mContext,
                        R.color.main_content,
                        requireView().findViewById<EditText>(R.id.beb_limit_size),
                        requireView().findViewById<TextView>(R.id.beb_tips2),
                        requireView().findViewById<TextView>(R.id.beb_limit_tips)
                    )
                }
            }

            override fun afterTextChanged(edit: Editable?) {
            }
        })
        // The header expands or collapses the stop/limit panel. The open/closed state lives in the
        // view's tag, and a null tag counts as true, so the first tap expands the panel.
        requireView().findViewById<LinearLayout>(R.id.bourse_ebe_top).setOnClickListener { v ->
            val flag: Boolean = (v.tag as Boolean?) ?: true
            if (flag) {
                requireView().findViewById<ImageView>(R.id.bourse_ebe_more).setImageResource(R.drawable.arrow_up)
                requireView().findViewById<RadioGroup>(R.id.bourse_ebe_group).visibility = View.VISIBLE
                requireView().findViewById<LinearLayout>(R.id.bourse_ebe_layout).visibility = View.VISIBLE
            } else {
                requireView().findViewById<ImageView>(R.id.bourse_ebe_more).setImageResource(R.drawable.arrow_down)
                // The radio group becomes INVISIBLE and keeps its space, while the input layout
                // becomes GONE and collapses.
                requireView().findViewById<RadioGroup>(R.id.bourse_ebe_group).visibility = View.INVISIBLE
                requireView().findViewById<LinearLayout>(R.id.bourse_ebe_layout).visibility = View.GONE
            }
            // Stores the flipped state, so the next tap takes the other branch.
            v.tag = !flag
        }
        // Switches between price mode (ticket 0) and points mode (ticket 1). The presenter's
        // ticket is set before showStopLimitLabels so that the labels are computed for the new
        // mode.
        requireView().findViewById<RadioGroup>(R.id.bourse_ebe_group).setOnCheckedChangeListener { group, checkedId ->
            when (checkedId) {
                R.id.bourse_ebe_price -> {
                    presenter!!.ticket = 0
                    // Swaps the fields with the saved texts when the saved stop text is empty or
                    // has a '.' after its first character. For example, a saved "50" with no dot
                    // is not swapped on entering price mode, but a saved "1.25" is.
                    if (TextUtils.isEmpty(tempStopLoss) || tempStopLoss.indexOf(".") > 0) {
                        val loss = requireView().findViewById<EditText>(R.id.bourse_ebe_loss_size).text.toString()
                        val tempProfit = requireView().findViewById<EditText>(R.id.bourse_ebe_profit_size).text.toString()
                        requireView().findViewById<EditText>(R.id.bourse_ebe_loss_size).setText(tempStopLoss)
                        requireView().findViewById<EditText>(R.id.bourse_ebe_profit_size).setText(tempTakeProfit)
                        tempStopLoss = loss
                        tempTakeProfit = tempProfit
                    }
                    // Must run after ticket is set, because it redraws the stop/limit labels for
                    // the mode just selected.
                    presenter!!.showStopLimitLabels()
                    // The reference stop and take-profit rows are only visible in points mode.
                    requireView().findViewById<LinearLayout>(R.id.ref_stop_loss).visibility = View.GONE
                    requireView().findViewById<LinearLayout>(R.id.ref_take_profit).visibility = View.GONE
                    requireView().findViewById<TextView>(R.id.bourse_ebe_loss_tips1).text = getString(R.string.stop)
                    requireView().findViewById<TextView>(R.id.bourse_ebe_profit_tips1).text = getString(R.string.limit)
                    // Fires the clear buttons' own listeners. This empties both fields and resets
                    // their amount labels to 0.00.
                    requireView().findViewById<TextView>(R.id.bourse_ebe_loss_clear).callOnClick()
                    requireView().findViewById<TextView>(R.id.bourse_ebe_profit_clear).callOnClick()
                }
                // Points mode mirrors the price branch. Here the swap happens when the saved stop
                // text is empty or contains no '.', so for example a saved "50" is swapped in but
                // a saved "1.25" is not.
                R.id.bourse_ebe_point -> {
                    presenter!!.ticket = 1
                    if (TextUtils.isEmpty(tempStopLoss) || tempStopLoss.indexOf(".") < 0) {
                        val loss = requireView().findViewById<EditText>(R.id.bourse_ebe_loss_size).text.toString()
                        val tempProfit = requireView().findViewById<EditText>(R.id.bourse_ebe_profit_size).text.toString()
                        requireView().findViewById<EditText>(R.id.bourse_ebe_loss_size).setText(tempStopLoss)
                        requireView().findViewById<EditText>(R.id.bourse_ebe_profit_size).setText(tempTakeProfit)
                        tempStopLoss = loss
                        tempTakeProfit = tempProfit
                    }
                    // Redraws the labels for ticket 1. This happens before the reference rows are
                    // shown and the labels change to the point-based strings.
                    presenter!!.showStopLimitLabels()
                    requireView().findViewById<LinearLayout>(R.id.ref_stop_loss).visibility = View.VISIBLE
                    requireView().findViewById<LinearLayout>(R.id.ref_take_profit).visibility = View.VISIBLE
                    requireView().findViewById<TextView>(R.id.bourse_ebe_loss_tips1).text = getString(R.string.stop_points)
                    requireView().findViewById<TextView>(R.id.bourse_ebe_profit_tips1).text = getString(R.string.limit_points)
                    requireView().findViewById<TextView>(R.id.bourse_ebe_loss_clear).callOnClick()
                    requireView().findViewById<TextView>(R.id.bourse_ebe_profit_clear).callOnClick()
                }
            }
        }
        // Each stop/limit stepper first reads ticket from the checked radio button, so the
        // presenter steps in the mode the user currently sees. The minus buttons make the
        // one-argument call, and the plus buttons pass true.
        requireView().findViewById<ImageButton>(R.id.bourse_ebe_loss_cut).setOnClickListener {
            val group = requireView().findViewById<RadioGroup>(R.id.bourse_ebe_group)
            if (group.checkedRadioButtonId == R.id.bourse_ebe_price) {
                presenter!!.ticket = 0
            } else {
                presenter!!.ticket = 1
            }
            presenter!!.stepStopPrice(requireView().findViewById<EditText>(R.id.bourse_ebe_loss_size).text.toString())
        }
        requireView().findViewById<ImageButton>(R.id.bourse_ebe_loss_add).setOnClickListener {
            val group = requireView().findViewById<RadioGroup>(R.id.bourse_ebe_group)
            if (group.checkedRadioButtonId == R.id.bourse_ebe_price) {
                presenter!!.ticket = 0
            } else {
                presenter!!.ticket = 1
            }
            presenter!!.stepStopPrice(requireView().findViewById<EditText>(R.id.bourse_ebe_loss_size).text.toString(), true)
        }
        // Clearing also resets the two amount labels to 0.00, because the TextWatcher only
        // recomputes them for non-empty text.
        requireView().findViewById<TextView>(R.id.bourse_ebe_loss_clear).setOnClickListener {
            requireView().findViewById<EditText>(R.id.bourse_ebe_loss_size).setText("")
            requireView().findViewById<TextView>(R.id.bourse_ebe_loss_tips4).text = "0.00"
            requireView().findViewById<TextView>(R.id.bourse_ebe_loss_tips6).text = "0.00"
        }
        requireView().findViewById<EditText>(R.id.bourse_ebe_loss_size).addTextChangedListener(object : TextWatcher {
            override fun beforeTextChanged(s: CharSequence?, start: Int, count: Int, after: Int) {

            }

            // Colors the field while the text is changing. afterTextChanged then repeats the check
            // and does the more expensive updates.
            override fun onTextChanged(s: CharSequence?, start: Int, before: Int, count: Int) {
                checkStopPrice(s.toString())
            }

            // After each edit the code recolors the field, redraws the reference stop price and,
            // only when the field is not empty, recalculates the amount at the stop through
            // updateStopRealized.
            override fun afterTextChanged(s: Editable?) {
                println(s)
                checkStopPrice(s.toString())
                updateRefStopLossPrice()
                if (!TextUtils.isEmpty(s.toString())) {
                    updateStopRealized(s.toString())
                }
            }
        })
        // The take-profit steppers call stepOpenPrice with the profit field's text, after syncing
        // ticket the same way the stop steppers do.
        requireView().findViewById<ImageButton>(R.id.bourse_ebe_profit_cut).setOnClickListener {
            val group = requireView().findViewById<RadioGroup>(R.id.bourse_ebe_group)
            if (group.checkedRadioButtonId == R.id.bourse_ebe_price) {
                presenter!!.ticket = 0
            } else {
                presenter!!.ticket = 1
            }
            presenter!!.stepOpenPrice(requireView().findViewById<EditText>(R.id.bourse_ebe_profit_size).text.toString())
        }
        requireView().findViewById<ImageButton>(R.id.bourse_ebe_profit_add).setOnClickListener {
            val group = requireView().findViewById<RadioGroup>(R.id.bourse_ebe_group)
            if (group.checkedRadioButtonId == R.id.bourse_ebe_price) {
                presenter!!.ticket = 0
            } else {
                presenter!!.ticket = 1
            }
            presenter!!.stepOpenPrice(requireView().findViewById<EditText>(R.id.bourse_ebe_profit_size).text.toString(), true)
        }
        // Clearing the profit field also resets its two amount labels to 0.00.
        requireView().findViewById<TextView>(R.id.bourse_ebe_profit_clear).setOnClickListener {
            requireView().findViewById<EditText>(R.id.bourse_ebe_profit_size).setText("")
            requireView().findViewById<TextView>(R.id.bourse_ebe_profit_tips4).text = "0.00"
            requireView().findViewById<TextView>(R.id.bourse_ebe_profit_tips6).text = "0.00"
        }
        requireView().findViewById<EditText>(R.id.bourse_ebe_profit_size).addTextChangedListener(object : TextWatcher {
            override fun beforeTextChanged(s: CharSequence?, start: Int, count: Int, after: Int) {
            }

            override fun onTextChanged(s: CharSequence?, start: Int, before: Int, count: Int) {
                checkLimitPrice(s.toString())
            }

            // Does the same work as the stop field's afterTextChanged for the limit side, using
            // checkLimitPrice, updateRefLimitProfitPrice and updateLimitRealized.
            override fun afterTextChanged(s: Editable?) {
                println(s)
                checkLimitPrice(s.toString())
                updateRefLimitProfitPrice()
                if (!TextUtils.isEmpty(s.toString())) {
                    updateLimitRealized(s.toString())
                }
            }
        })
        // Ignores repeat taps. The view tag holds the time of the last accepted tap, with null
        // read as 0. For example, taps at t and t+300 ms drop the second one, because t+300 <
        // t+500.
        requireView().findViewById<TextView>(R.id.bourse_expert_submit).setOnClickListener { v ->
            val time = v.tag?.toString()?.toLong() ?: 0L
            val currentTimeMillis = System.currentTimeMillis() //当前系统时间
            if (currentTimeMillis < (time + 500)) {// 500毫秒内不可重复提交
                return@setOnClickListener
            }
            //更新时间
            v.tag = currentTimeMillis
            // All four inputs are read as raw strings before any check. An empty stop or
            // take-profit field still reaches the presenter's validators below.
            val volume = requireView().findViewById<EditText>(R.id.beb_size).text.toString()
            val limitOffsetStr = requireView().findViewById<EditText>(R.id.beb_limit_size).text.toString()
            val stopLossPrice = requireView().findViewById<EditText>(R.id.bourse_ebe_loss_size).text.toString()
            val takeProfitPrice = requireView().findViewById<EditText>(R.id.bourse_ebe_profit_size).text.toString()
            // A closed market is checked first, so none of the other validation messages appear
            // while trading is closed.
            if (presenter!!.isNotTrading()) {
                ToastUtils.show(this, getString(R.string.trade_close))
                return@setOnClickListener
            }
            // Checks run in a fixed order: volume (non-empty and in range), offset, stop loss,
            // take profit. If the volume is empty or out of range, the code skips everything else
            // and shows trade_base_022 at the end.
            if (volume.isNotEmpty()) {
                if (presenter!!.isVolumeOutOfRange(volume).not()) {
                    val dbs = ToastUtils.parseDouble(volume)
                    // An empty or out-of-range offset leads to the trade_base_03 toast in the else
                    // branch.
                    if (limitOffsetStr.isNotEmpty() && presenter!!.isOffsetOutOfRange(limitOffsetStr).not()) {
                        // Converted with toLong, so the offset is expected to be a whole number;
                        // text that isn't one throws here.
                        val limitOffset = limitOffsetStr.toLong()
                        // A true result from isValidStopLoss is treated as a rejected price.
                        // checkStopPrice colors the field red on the same result.
                        if (presenter!!.isValidStopLoss(stopLossPrice)) {
                            ToastUtils.show(
                                this,
                                getString(R.string.trade_base_04)
                            )
                            return@setOnClickListener
                        }
                        // As with the stop loss, a true result from isValidTakeProfit blocks the
                        // submission with the trade_base_05 toast.
                        if (presenter!!.isValidTakeProfit(takeProfitPrice)) {
                            ToastUtils.show(
                                this,
                                getString(R.string.trade_base_05)
                            )
                            return@setOnClickListener
                        }
                        // The account group sent with the order is taken from
                        // DataCache.serverName.
                        var groupId = DataCache.serverName //用户组名
                        if (DataCache.isSystemOpen()) {
                            groupId = DataCache.serverName
                        }
                        val accountNo = DataCache.loginId.toString() //账号
                        val symbol = presenter!!.metal //品种
                        val orderCmd = presenter!!.orderType.ordinal //订单类型
                        // The open price and the stop and take-profit values come from the
                        // presenter. The presenter converts the field texts into prices for the
                        // current ticket mode.
                        val openPrice = presenter!!.getOpenPrice()
                        //止损价格
                        val stopLoss: Float = presenter!!.calcStopLossPrice(stopLossPrice)
                        //限价价格
                        val takeProfit: Float = presenter!!.calcTakeProfitPrice(takeProfitPrice)
                        // The price tag is taken from the presenter and passed unchanged into the
                        // order.
                        val priceTag = presenter!!.getPriceTag2()
                        //创建委托对象
                        val marketOrder = MarketOrder(
                            accountId = accountNo, //账号
                            accountGroup = groupId, //组名
                            symbol = symbol, //品种
                            type = orderCmd, //订单类型
                            volume = dbs, //手数
                            orderPrice = openPrice, //开仓价
                            SL = stopLoss, //止损价格
                            TP = takeProfit, //盈利
                            dev = limitOffset, //限价偏移
                            priceTag = priceTag,
                        )
                        //校验手数是否符合规范
                        if (!VolumeValidator.isVolumeStepAligned(marketOrder.symbol, marketOrder.volume)) {
                            // Shown when VolumeValidator reports that the order's volume is not
                            // aligned to the symbol's volume step. No request is sent in that
                            // case.
                            ToastUtils.show(this, getString(R.string.exceeding_step_size_limit))
                            return@setOnClickListener
                        }
                        // There are two ways to send the order. When clearOnLogout is set, the
                        // presenter sends it and the two good-till codes are attached. Otherwise
                        // ProductService.sendRequest is used, and a non-zero return code is
                        // reported as a missing service.
                        if (App.instance.clearOnLogout) {
                            marketOrder.SLGT = goodTillId1
                            marketOrder.TPGT = goodTillId2
                            presenter!!.sendOrder(marketOrder) //下单
                            // Closes the enclosing dialog right after sending. The reply arrives
                            // later through onUpdateDataNews with code 96.
                            dismissParentDialog()
                        } else {
                            // A return value of 0 means the request was handed off. On any other
                            // value the dialog stays open so the user can retry.
                            val ret = ProductService.sendRequest(mContext, RequestType.CREATE_TRADE, marketOrder)
                            if (ret != 0) {
                                ToastUtils.show(this, R.string.not_found_service)
                            } else {
                                dismissParentDialog()
                            }
                        }
                        // Returns early so that the volume-error toast at the end of the handler
                        // is not shown after a send.
                        return@setOnClickListener
                    } else {
                        ToastUtils.show(this, getString(R.string.trade_base_03))
                        return@setOnClickListener
                    }
                }
            }
            // Reached only when the volume is empty or the presenter reports it out of range.
            ToastUtils.show(this, getString(R.string.trade_base_022))
        }
        // Opens the selector with the stored code preselected. If no option matches the code, for
        // example the initial -1, index 0 is selected.
        requireView().findViewById<TextView>(R.id.beh_goodtil1).setOnClickListener {
            val data = App.instance.getTimeInForceOptions(mContext)
            goodTillDialog1.show()
            goodTillDialog1.setTitle(getString(R.string.selete_type))
            var selectedIndex = 0
            // Every index is scanned, so if two options share a code the last one wins.
            data.indices.forEach { index ->
                if (data[index].code == goodTillId1) {
                    selectedIndex = index
                }
            }
            goodTillDialog1.setSelectedIndex(selectedIndex)
        }
        requireView().findViewById<TextView>(R.id.beh_goodtil2).setOnClickListener {
            val data = App.instance.getTimeInForceOptions(mContext)
            goodTillDialog2.show()
            goodTillDialog2.setTitle(getString(R.string.selete_type))
            var selectedIndex = 0
            data.indices.forEach { index ->
                if (data[index].code == goodTillId2) {
                    selectedIndex = index
                }
            }
            goodTillDialog2.setSelectedIndex(selectedIndex)
        }
    }

    /**
     * Order matters here. The locale is applied before any strings are read, and the order type
     * comes from the arguments set by newInstance. The symbol must be assigned to metal before
     * loadSymbol and the price and label refreshes.
     */
    override fun initData() {
        LanguageUtils.applyLocale(mContext)
        // arguments!! throws if the fragment was created without newInstance, and the cast on the
        // next line requires the value stored under argsTypeKey to be an EnOrderType.
        val stringA = arguments!!.getSerializable(argsTypeKey)
        presenter!!.orderType = stringA as EnOrderType
        presenter!!.metal = DataCache.getCurrentSymbol()
        presenter!!.loadSymbol()
        presenter!!.showPriceTicks()
        presenter!!.showStopLimitLabels()

        // Only sets the radio group's checked state. The buttons' click listeners do not fire, and
        // the presenter already holds the order type at this point.
        if (presenter!!.orderType == EnOrderType.OP_BUY) {
            requireView().findViewById<RadioGroup>(R.id.beb_type_group).check(R.id.beb_type_buy)
        } else {
            requireView().findViewById<RadioGroup>(R.id.beb_type_group).check(R.id.beb_type_sale)
        }
        // The good-till rows are shown only on the clearOnLogout path, which is the only path that
        // sends SLGT and TPGT.
        if (App.instance.clearOnLogout) {
            requireView().findViewById<RelativeLayout>(R.id.ll_goodtil_date1).visibility = View.VISIBLE
            requireView().findViewById<RelativeLayout>(R.id.ll_goodtil_date2).visibility = View.VISIBLE
        }
        val data = App.instance.getTimeInForceOptions(mContext)
        ArrayAdapter(mContext, R.layout.spinner_item, data)
        // Defaults both good-till selections to the first option, which requires the options list
        // to be non-empty.
        if (App.instance.clearOnLogout) {
            requireView().findViewById<TextView>(R.id.text_gt_limit_0).text = getString(R.string.timed2GT)
            requireView().findViewById<TextView>(R.id.text_gt_limit_1).text = getString(R.string.timed2GT)
            val data = App.instance.getTimeInForceOptions(mContext)
            requireView().findViewById<TextView>(R.id.beh_goodtil1).text = data[0].label
            requireView().findViewById<TextView>(R.id.beh_goodtil2).text = data[0].label
            goodTillId1 = data[0].code
            goodTillId2 = data[0].code
        }
    }

    /**
     * Hides the loading indicator. onUpdateDataNews calls this first when an order reply arrives.
     */
    override fun closeDialog() {
        dismissLoading()
    }

    /**
     * The presenter is given this fragment as its view and calls the callbacks below.
     */
    override fun createPresenter(): ExpertBasicPresenter {
        return ExpertBasicPresenter(this)
    }

    /**
     * Runs on every return to the screen. It reloads the current symbol, since it may have changed
     * elsewhere, drops the saved stop/limit texts, clears the stop field and forces price mode.
     * The mode listener only fires if the checked button actually changes.
     */
    override fun onResume() {
        presenter!!.metal = DataCache.getCurrentSymbol()
        presenter!!.loadSymbol()
        presenter!!.showPriceTicks()
        tempStopLoss = ""
        tempTakeProfit = ""
        requireView().findViewById<EditText>(R.id.bourse_ebe_loss_size).setText("")
        requireView().findViewById<RadioButton>(R.id.bourse_ebe_price).isChecked = true
        // Allows the queue-processing dialog for code 917 to appear again after the screen
        // resumes.
        isInTransactionLog = false
        super.onResume()
    }

    override fun getLayoutId(): Int {
        return R.layout.include_bourse_expert
    }

    /**
     * Puts the prices on a second line under the Buy and Sell labels. It then redraws the
     * reference stop and take-profit prices from the current field texts, because those depend on
     * the new prices.
     */
    @SuppressLint("SetTextI18n")
    override fun showErrorPair(buy: String, sell: String) {
        requireView().findViewById<RadioButton>(R.id.beb_type_buy).text = getString(R.string.buy) + "\n" + buy
        requireView().findViewById<RadioButton>(R.id.beb_type_sale).text = getString(R.string.sell) + "\n" + sell

        val stopLossPrice = requireView().findViewById<EditText>(R.id.bourse_ebe_loss_size).text.toString() //止损价格
        val takeProfitPrice = requireView().findViewById<EditText>(R.id.bourse_ebe_profit_size).text.toString() //限价价格
        presenter!!.showStopLossPrice(stopLossPrice) //刷新止损价格
        presenter!!.showTakeProfitPrice(takeProfitPrice)
    }

    /**
     * Writes the volume text. Setting it fires the volume TextWatcher, which recolors the field
     * for the range check.
     */
    override fun showError(format: String) {
        requireView().findViewById<EditText>(R.id.beb_size).setText(format)
    }

    /**
     * Reloads only when the fragment is visible. A hidden fragment picks up the new symbol in
     * onResume instead.
     */
    override fun onChangeProduct(product: Product) {
        if (userVisibleHint) {
            presenter!!.metal = DataCache.getCurrentSymbol()
            presenter!!.loadSymbol()
            presenter!!.showPriceTicks()
        }
    }

    /**
     * Shows the stop and limit prices in the tips3 labels and then recalculates both amount rows.
     * Each row is computed only when both its price field and the volume are non-empty; otherwise
     * it is reset to 0.00.
     */
    override fun showTextPair(stopPrice: String, limitPrice: String) {
        requireView().findViewById<TextView>(R.id.bourse_ebe_loss_tips3).text = stopPrice //显示止损价格
        requireView().findViewById<TextView>(R.id.bourse_ebe_profit_tips3).text = limitPrice

        val volume = requireView().findViewById<EditText>(R.id.beb_size).text.toString() //取得交易手数
        val stopLossPrice = requireView().findViewById<EditText>(R.id.bourse_ebe_loss_size).text.toString() //止损价格
        if (stopLossPrice.isNotEmpty() && volume.isNotEmpty()) {
            // The volume text is parsed with ToastUtils.parseFloat before it is passed to
            // showProfit.
            presenter!!.showProfit(stopLossPrice, ToastUtils.parseFloat(volume))
        } else {
            requireView().findViewById<TextView>(R.id.bourse_ebe_loss_tips4).text = "0.00"
            requireView().findViewById<TextView>(R.id.bourse_ebe_loss_tips6).text = "0.00"
        }
        presenter!!.showStopLossPrice(stopLossPrice)

        val takeProfitPrice = requireView().findViewById<EditText>(R.id.bourse_ebe_profit_size).text.toString() //限价价格
        if (takeProfitPrice.isNotEmpty() && volume.isNotEmpty()) {
            presenter!!.showProfitAtLimit(takeProfitPrice, ToastUtils.parseFloat(volume))
        } else {
            requireView().findViewById<TextView>(R.id.bourse_ebe_profit_tips4).text = "0.00"
            requireView().findViewById<TextView>(R.id.bourse_ebe_profit_tips6).text = "0.00"
        }
        presenter!!.showTakeProfitPrice(takeProfitPrice)
    }

    /**
     * Shows the allowed ranges, for example min 0.01 and max 50 become "(0.01-50)". It also
     * empties both stop/limit fields and blanks their tags, so values entered for the previous
     * symbol do not carry over.
     */
    @SuppressLint("SetTextI18n")
    override fun showFourFields(
        minVolume: String,
        maxVolume: String,
        minOffset: String,
        maxOffset: String
    ) {
        requireView().findViewById<TextView>(R.id.beb_size_tips).text = "($minVolume-$maxVolume)"

        requireView().findViewById<TextView>(R.id.beb_limit_tips).text = "($minOffset-$maxOffset)"
        requireView().findViewById<EditText>(R.id.bourse_ebe_loss_size).setText("") //重置止损和限价
        requireView().findViewById<EditText>(R.id.bourse_ebe_loss_size).tag = ""
        requireView().findViewById<EditText>(R.id.bourse_ebe_profit_size).setText("")
        requireView().findViewById<EditText>(R.id.bourse_ebe_profit_size).tag = ""
    }

    /**
     * Writes the offset text, which fires the offset TextWatcher and its range coloring.
     */
    override fun showInfo(offset: String) {
        requireView().findViewById<EditText>(R.id.beb_limit_size).setText(offset)
    }

    /**
     * Writes the stop row's tips4 label. This is the same label that the clear button and
     * showTextPair reset to 0.00.
     */
    override fun showWarning(tipsPrice: String) {
        requireView().findViewById<TextView>(R.id.bourse_ebe_loss_tips4).text = tipsPrice
    }

    /**
     * Sets the limit field and then refreshes its reference price and amount directly, in addition
     * to the refresh done by the field's TextWatcher.
     */
    override fun showSuccess(limitPriceStr: String) {
        requireView().findViewById<EditText>(R.id.bourse_ebe_profit_size).setText(limitPriceStr)
        updateRefLimitProfitPrice()
        updateLimitRealized(limitPriceStr)
    }

    /**
     * Writes the limit row's tips4 label, the counterpart of showWarning on the stop row.
     */
    override fun showText(tipsPrice: String) {
        requireView().findViewById<TextView>(R.id.bourse_ebe_profit_tips4).text = tipsPrice
    }

    /**
     * Sets the stop field and then refreshes its reference price and amount, just as showSuccess
     * does for the limit side.
     */
    override fun showProgress(stopPriceStr: String) {
        requireView().findViewById<EditText>(R.id.bourse_ebe_loss_size).setText(stopPriceStr)
        updateRefStopLossPrice()
        updateStopRealized(stopPriceStr)
    }

    /**
     * Writes the stop row's tips6 label, which is also reset to 0.00 on clear.
     */
    override fun showLoading(tipsPrice: String) {
        requireView().findViewById<TextView>(R.id.bourse_ebe_loss_tips6).text = tipsPrice
    }

    /**
     * Writes the limit row's tips6 label.
     */
    override fun showHint(tipsPrice: String) {
        requireView().findViewById<TextView>(R.id.bourse_ebe_profit_tips6).text = tipsPrice
    }

    /**
     * Dispatches on the event code: 10 is a price tick, 96 is an order reply, and any other code
     * is ignored.
     */
    override fun onUpdateDataNews(data: MessageEvent<*>) {
        when (data.code) {
            10 -> {//更新商品价格
                // Ticks for symbols other than the presenter's metal are dropped.
                val tick = data.msg as RecievePriceTick
                if (tick.symbol == presenter!!.metal) {
                    presenter!!.showPriceTicks(tick)
                    presenter!!.showStopLimitLabels(tick)
                    //动态刷新价格
                    checkStopPrice(requireView().findViewById<EditText>(R.id.bourse_ebe_loss_size).text.toString())
                    checkLimitPrice(requireView().findViewById<EditText>(R.id.bourse_ebe_profit_size).text.toString())
                }
            }

            96 -> {//下单返回
                // The loading indicator is hidden before the reply is inspected, so it closes on
                // success and on error alike.
                closeDialog()
                val d = data.msg as OrderReply
                if (d != null) {
                    when (d.statusCode) {
                        "0" -> {
                            // On success the payload is cast to AddDealRequestReply. If the
                            // contract is not yet subscribed, it is added to the watchlist so the
                            // screen will receive its price ticks.
                            val reply = d.payload as AddDealRequestReply
                            if (!App.instance.isSymbolSubscribed(reply.contractCode)) {
                                ServiceRequester(BaseActivity.mService, BaseActivity.mServiceMessengerHandler).toggleWatchlist(reply.contractCode)
                            }
                            // The cast throws if DataCache has no SymbolConfig for the reply's
                            // contract code.
                            val symbolConfig = DataCache.getSymbolConfigs()[reply.contractCode] as SymbolConfig
                            val openPrice = reply.executedPrice.toFloat()
                            val stopLoss = reply.stopLossPrice.toFloat()
                            val takeProfit = reply.takeProfitPrice.toFloat()
                            // The reply's amount is in contract units. Dividing by contractSize
                            // gives lots, for example an amount of 200000 with a contract size of
                            // 100000 gives 2 lots.
                            val volume = reply.amount.div(symbolConfig.contractSize) // 转换为手数
                            val timeInForce = LocalDateTime.now(ZoneOffset.UTC)
                            // The current UTC time in epoch seconds is stored as the result's time
                            // field.
                            val pos = timeInForce.toEpochSecond(ZoneOffset.UTC)

                            // Arguments are positional, so their order must match
                            // NewMarketOrderResult's constructor. The side comes from the
                            // presenter's current order type rather than from the reply.
                            val marketOrder = NewMarketOrderResult(
                                0,
                                0,
                                reply.contractCode,
                                reply.orderNo.toLong(),
                                "requestID",
                                presenter!!.orderType.ordinal,
                                openPrice,
                                volume,
                                takeProfit,
                                stopLoss,
                                0.0f,
                                "",
                                0,
                                pos)
                            // Opens the success screen with the assembled result.
                            CreateSuccessActivity.start(
                                mContext,
                                0,
                                marketOrder,
                            )
                        }
                        "917" -> {
                            // Code 917 means the order was queued. The flag limits this dialog to
                            // once per resume, and the cancel callback opens transaction history
                            // while onConfirm does nothing.
                            if (!isInTransactionLog) {
                                isInTransactionLog = true
                                TipsDialog(context!!).apply {
                                    show()
                                    setCancelVisibility(View.GONE)
                                    setConfirmVisibility(View.GONE)
                                    setContentText(getString(R.string.queue_processing)) //显示下单内容
                                    setConfirmText(getString(R.string.sure)) //确定
                                    setOnConfirmListener(object : TipsDialog.OnConfirmListener {
                                        override fun cancel() {
                                            val intent = Intent(this@ExpertBasicFragment.mContext, TransactionHistoryActivity::class.java)
                                            startActivity(intent)
                                        }
                                        override fun onConfirm() {
                                        }
                                    })
                                }
                            }
                        }
                        "704", "607" -> {}
                        else -> {
                            // For any other status the message is looked up in the current locale.
                            // If no mapping exists, the raw status code is shown instead.
                            var message = MessageMapping.getMessage(
                                mContext,
                                d.statusCode,
                                LanguageUtils.getLocale()
                            ) ?: d.statusCode
                            // The messages for codes 620 and 621 are format strings, and the
                            // reply's payload must be a String to fill them.
                            if (d.statusCode == "620" || d.statusCode == "621") {
                                message = String.format(message, d.payload as String)
                            }
                            ToastUtils.show(this, message)
                        }
                    }
                }
            }
        }
    }

    /**
     * Colors the stop field and all six of its labels red when isValidStopLoss returns true, and
     * main_content otherwise. It runs on every edit and on every tick for the current symbol.
     */
    fun checkStopPrice(p0: String) {
        if (presenter!!.isValidStopLoss(p0)) { //价格非法
            TextColorHelper.setTextColors(
                mContext,
                R.color.red,
                requireView().findViewById<EditText>(R.id.bourse_ebe_loss_size),
                requireView().findViewById<TextView>(R.id.bourse_ebe_loss_tips1),
                requireView().findViewById<TextView>(R.id.bourse_ebe_loss_tips2),
                requireView().findViewById<TextView>(R.id.bourse_ebe_loss_tips3),
                requireView().findViewById<TextView>(R.id.bourse_ebe_loss_tips4),
                requireView().findViewById<TextView>(R.id.bourse_ebe_loss_tips5),
                requireView().findViewById<TextView>(R.id.bourse_ebe_loss_tips6),
            )
        } else {
            TextColorHelper.setTextColors(
                mContext,
                R.color.main_content,
                requireView().findViewById<EditText>(R.id.bourse_ebe_loss_size),
                requireView().findViewById<TextView>(R.id.bourse_ebe_loss_tips1),
                requireView().findViewById<TextView>(R.id.bourse_ebe_loss_tips2),
                requireView().findViewById<TextView>(R.id.bourse_ebe_loss_tips3),
                requireView().findViewById<TextView>(R.id.bourse_ebe_loss_tips4),
                requireView().findViewById<TextView>(R.id.bourse_ebe_loss_tips5),
                requireView().findViewById<TextView>(R.id.bourse_ebe_loss_tips6),
            )
        }
    }

    /**
     * Does the same coloring for the limit field and its six labels, based on isValidTakeProfit.
     */
    fun checkLimitPrice(p0: String) {
        if (presenter!!.isValidTakeProfit(p0)) { //价格非法
            TextColorHelper.setTextColors(
                mContext,
                R.color.red,
                requireView().findViewById<EditText>(R.id.bourse_ebe_profit_size),
                requireView().findViewById<TextView>(R.id.bourse_ebe_profit_tips1),
                requireView().findViewById<TextView>(R.id.bourse_ebe_profit_tips2),
                requireView().findViewById<TextView>(R.id.bourse_ebe_profit_tips3),
                requireView().findViewById<TextView>(R.id.bourse_ebe_profit_tips4),
                requireView().findViewById<TextView>(R.id.bourse_ebe_profit_tips5),
                requireView().findViewById<TextView>(R.id.bourse_ebe_profit_tips6),
            )
        } else {
            TextColorHelper.setTextColors(
                mContext,
                R.color.main_content,
                requireView().findViewById<EditText>(R.id.bourse_ebe_profit_size),
                requireView().findViewById<TextView>(R.id.bourse_ebe_profit_tips1),
                requireView().findViewById<TextView>(R.id.bourse_ebe_profit_tips2),
                requireView().findViewById<TextView>(R.id.bourse_ebe_profit_tips3),
                requireView().findViewById<TextView>(R.id.bourse_ebe_profit_tips4),
                requireView().findViewById<TextView>(R.id.bourse_ebe_profit_tips5),
                requireView().findViewById<TextView>(R.id.bourse_ebe_profit_tips6),
            )
        }
    }

    /**
     * Recalculates the amount at the stop price only when a volume is entered. With no volume, the
     * labels keep their previous text.
     */
    fun updateStopRealized(stopPriceStr: String) {
        val strVolume = requireView().findViewById<EditText>(R.id.beb_size).text.toString()
        if (!TextUtils.isEmpty(strVolume)) {
            presenter!!.showProfit(stopPriceStr, ToastUtils.parseFloat(strVolume))
        }
    }

    /**
     * Recalculates the amount at the limit price under the same rule: nothing happens while the
     * volume field is empty.
     */
    fun updateLimitRealized(limitPriceStr: String) {
        val strVolume = requireView().findViewById<EditText>(R.id.beb_size).text.toString()
        if (!TextUtils.isEmpty(strVolume)) {
            presenter!!.showProfitAtLimit(limitPriceStr, ToastUtils.parseFloat(strVolume))
        }
    }

    /**
     * Passes the take-profit field's text to showTakeProfitPrice so the presenter can redraw the
     * matching reference price.
     */
    fun updateRefLimitProfitPrice() {
        val stopLossPrice = requireView().findViewById<EditText>(R.id.bourse_ebe_profit_size).text.toString() //限价价格
        presenter!!.showTakeProfitPrice(stopLossPrice)
    }

    /**
     * Passes the stop field's text to showStopLossPrice so the presenter can redraw the reference
     * stop price.
     */
    fun updateRefStopLossPrice() {
        val stopLossPrice = requireView().findViewById<EditText>(R.id.bourse_ebe_loss_size).text.toString() //止损价格
        presenter!!.showStopLossPrice(stopLossPrice)
    }

    /**
     * newInstance stores the order type under argsTypeKey, and initData reads it back from there,
     * so the fragment should be created through this factory.
     */
    companion object {
        private const val argsTypeKey = "ARGS_TYPE"
        fun newInstance(type: EnOrderType): BaseTradeFragment<*> {
            return ExpertBasicFragment().apply {
                arguments = Bundle().apply {
                    putSerializable(argsTypeKey, type)
                }
            }
        }
    }

}
