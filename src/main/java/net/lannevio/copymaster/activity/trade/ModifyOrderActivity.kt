/*
 * Screen for editing or cancelling one pending order that arrives through the launching intent. It
 * lets the user change the entry price, stop loss and take profit, and also the volume and
 * time-in-force when App.instance.clearOnLogout is true. The activity acts as the TradeOrderView
 * of an ExpertEntryOrderPresenter: taps and text edits call presenter methods such as adjustPrice,
 * calcStopRealized or isStopLossError, and the presenter answers through the override callbacks,
 * which write text back into the views. Because setText on an EditText fires its TextWatcher,
 * callbacks and watchers feed each other, recalculating tip labels and switching their colors
 * between red and main_content. A submit goes through the presenter or ServiceRequester in one
 * mode and through ProductService in the other, and the replies come back as EventBus
 * MessageEvents handled in onEventMessage.
 */
package net.lannevio.copymaster.activity.trade

import android.annotation.SuppressLint
import android.content.Context
import android.content.Intent
import android.os.Bundle
import android.text.Editable
import android.text.Spannable
import android.text.SpannableStringBuilder
import android.text.TextUtils
import android.text.TextWatcher
import android.text.style.ForegroundColorSpan
import android.view.View
import android.widget.EditText
import android.widget.ImageButton
import android.widget.ImageView
import android.widget.LinearLayout
import android.widget.RadioGroup
import android.widget.RelativeLayout
import android.widget.TextView
import androidx.core.content.ContextCompat
import net.lannevio.copymaster.MFConnection.service.ServiceRequester
import net.lannevio.copymaster.MFConnection.service.processor.ProcessorReply
import net.lannevio.copymaster.activity.history.TransactionHistoryActivity
import net.lannevio.copymaster.connection.message.MessageMapping
import net.lannevio.copymaster.basic.App
import net.lannevio.copymaster.basic.BaseActivity
import net.lannevio.copymaster.basic.BasicMvpActivity
import net.lannevio.copymaster.basic.DataCache
import net.lannevio.copymaster.basic.ProductRepository
import net.lannevio.copymaster.basic.ProductService
import net.lannevio.copymaster.basic.TimeInForceOption
import net.lannevio.copymaster.basic.ToastUtils
import net.lannevio.copymaster.basic.TradeOrderView
import net.lannevio.copymaster.bean.DeleteOrder
import net.lannevio.copymaster.bean.EnOrderType
import net.lannevio.copymaster.bean.HintText
import net.lannevio.copymaster.bean.MessageEvent
import net.lannevio.copymaster.bean.ModifyOrderResponse
import net.lannevio.copymaster.bean.RecievePriceTick
import net.lannevio.copymaster.bean.RequestType
import net.lannevio.copymaster.bean.SymbolConfig
import net.lannevio.copymaster.bean.TextColor
import net.lannevio.copymaster.bean.UpdateOrder
import net.lannevio.copymaster.helpers.ConvertUtils
import net.lannevio.copymaster.helpers.LocaleUtils
import net.lannevio.copymaster.helpers.Logger
import net.lannevio.copymaster.helpers.TextColorHelper
import net.lannevio.copymaster.presenter.trade.ExpertEntryOrderPresenter
import net.lannevio.copymaster.sqlite.Mt5Order
import net.lannevio.copymaster.widget.dialog.GoodTillWheelSelector
import net.lannevio.copymaster.widget.dialog.TipsDialog
import net.lannevio.marketmaster.appdemo2.R
import org.greenrobot.eventbus.EventBus
import org.greenrobot.eventbus.Subscribe
import org.greenrobot.eventbus.ThreadMode

/**
 * Apart from the order, the two lazy dialogs, goodTillType and isInTransactionLog, all editable
 * state lives in the views. Each handler re-reads price, SL, TP and volume with findViewById at
 * the moment it needs them instead of caching them.
 */
class ModifyOrderActivity : BasicMvpActivity<ExpertEntryOrderPresenter>(), TradeOrderView {
    /**
     * Read once, on first access, from the Serializable extra that start() writes under
     * EXTRA_ORDER. The cast throws if the activity was launched without that extra. The modify
     * handler changes this same instance before sending, and the success branches of
     * onEventMessage pass it to ModifySuccessActivity.
     */
    private val order: Mt5Order by lazy {
        intent.getSerializableExtra(EXTRA_ORDER) as Mt5Order
    }

    /**
     * Refers to the activity itself. Inside the anonymous TextWatcher and listener objects, this
     * means the listener, so those blocks use mContext wherever a Context is needed.
     */
    private val mContext: ModifyOrderActivity by lazy {
        this
    }

    /**
     * One dialog is created on the first delete tap and reused afterwards. Each tap resets its
     * texts and replaces its confirm listener.
     */
    private val dialog: TipsDialog by lazy {
        TipsDialog(mContext)
    }

    /**
     * Built once, with the time-in-force options that exist at first access. The GTC click handler
     * reads the options again only to find which index to preselect.
     */
    private val goodTillDialog1: GoodTillWheelSelector by lazy {
        val timeInForceOptions = App.instance.getTimeInForceOptions(this)
        GoodTillWheelSelector(this, timeInForceOptions).apply {
            setSelectListener(object : GoodTillWheelSelector.GoodTillSelectListener {
                override fun onSelect(timeInForceOption: TimeInForceOption) {
                    val behGoodtilOrder = this@ModifyOrderActivity.findViewById<TextView>(R.id.beh_goodtil_order1)
                    behGoodtilOrder.text = timeInForceOption.label
                    // The selected code is kept in goodTillType, which the modify handler copies
                    // into UpdateOrder.goodTil when clearOnLogout is true.
                    goodTillType = timeInForceOption.code
                }
            })
        }
    }

    /**
     * Wires every listener and seeds the SL/TP fields. Most of these calls dereference
     * mvpPresenter with !!, so the presenter must already exist when this runs.
     */
    override fun initData() {
        //SL或TP
        onUpdateStopPrice(if (order.sl == 0F) "" else order.sl.toString())
        onUpdateLimitPrice(if (order.tp == 0F) "" else order.tp.toString())
        //Price
        findViewById<ImageButton>(R.id.tmo_price_cut).setOnClickListener {
            val tmo_price_size =findViewById<EditText>(R.id.tmo_price_size).text.toString()
            // The cut button passes false and the add button passes true, always together with the
            // raw field text, which may be empty.
            mvpPresenter?.adjustPrice(tmo_price_size ,false)
        }
        findViewById<ImageButton>(R.id.tmo_price_add).setOnClickListener {
            val tmo_price_size =findViewById<EditText>(R.id.tmo_price_size).text.toString()
            mvpPresenter?.adjustPrice(tmo_price_size ,true)
        }
        //Price Clear
        findViewById<TextView>(R.id.tmo_price_clear).setOnClickListener{
            // Setting empty text fires the price watcher: onTextChanged resets the price colors
            // and afterTextChanged skips updateEntryPrice.
            findViewById<EditText>(R.id.tmo_price_size).setText("")
        }
        //Price EditText
        findViewById<EditText>(R.id.tmo_price_size).addTextChangedListener(object:TextWatcher{
            // Empty text is ignored here, so after the field is cleared the presenter keeps the
            // last entry price it was given.
            override fun afterTextChanged(s: Editable?) {
                val temp = s.toString()
                if (temp.isNotEmpty()){
                    val price =
                        ToastUtils.parseFloat(temp)
                    mvpPresenter?.updateEntryPrice(price)
                }
            }
            override fun beforeTextChanged(s: CharSequence?, start: Int, count: Int, after: Int) {

            }

            // Recolors as the user types. If isPriceError is true, the field and both tip labels
            // turn red; a valid or empty value resets the same three views to main_content through
            // two setTextColors calls.
            override fun onTextChanged(s: CharSequence?, start: Int, before: Int, count: Int) {
                val temp = s.toString()
                if (temp.isNotEmpty()){
                    val price =
                        ToastUtils.parseFloat(temp)
                    // The !! makes a null presenter throw here, unlike the ?. calls in the button
                    // handlers.
                    if (mvpPresenter!!.isPriceError(price)){
                        TextColorHelper.setTextColors(
                            mContext,R.color.red,
                            findViewById(R.id.tmo_price_size),
                            findViewById<TextView>(R.id.tmo_price_tips1),
                            findViewById(R.id.tmo_price_tips2))
                    } else{
                        TextColorHelper.setTextColors(
                            mContext,R.color.main_content,
                            findViewById(R.id.tmo_price_tips2))

                        TextColorHelper.setTextColors(
                            mContext,R.color.main_content,
                            findViewById(R.id.tmo_price_tips1),
                            findViewById(R.id.tmo_price_size))
                    }
                }else{
                    TextColorHelper.setTextColors(
                        mContext,R.color.main_content,
                        findViewById(R.id.tmo_price_tips2))

                    TextColorHelper.setTextColors(
                        mContext,R.color.main_content,
                        findViewById(R.id.tmo_price_tips1),
                        findViewById(R.id.tmo_price_size))
                }
            }
        })
        /**
         * Expand or collapse the SL / TP section
         */
        findViewById<LinearLayout>(R.id.bourse_ebe_top).setOnClickListener{
            // The tag starts out null, so the first tap counts as open = true and expands the
            // section; the tag then becomes false, so the next tap collapses it. The state
            // alternates on every tap, including taps made through callOnClick.
            val open = it.tag ?: true
            if (open as Boolean) {
                findViewById<ImageView>(R.id.bourse_ebe_more).setImageResource(R.drawable.arrow_up)

                findViewById<RadioGroup>(R.id.bourse_ebe_group).visibility = View.VISIBLE

                findViewById<LinearLayout>(R.id.bourse_ebe_layout).visibility = View.VISIBLE
            } else {
                findViewById<ImageView>(R.id.bourse_ebe_more).setImageResource(R.drawable.arrow_down)

                // INVISIBLE keeps the radio group's space in the header row, while the GONE body
                // collapses completely.
                findViewById<RadioGroup>(R.id.bourse_ebe_group).visibility = View.INVISIBLE

                findViewById<LinearLayout>(R.id.bourse_ebe_layout).visibility = View.GONE
            }
            it.tag = !open
        }

        // 1 = input in points, 0 = input in price
        findViewById<RadioGroup>(R.id.bourse_ebe_group).setOnCheckedChangeListener { _, id ->
            when (id) {
                R.id.bourse_ebe_point -> {
                    mvpPresenter?.switchInputMode(1,
                        findViewById<EditText>(R.id.tmo_price_size).text.toString(),
                        findViewById<EditText>(R.id.bourse_ebe_loss_size),
                        findViewById<EditText>(R.id.bourse_ebe_profit_size))

                    findViewById<LinearLayout>(R.id.ref_stop_loss).visibility = View.VISIBLE

                    findViewById<LinearLayout>(R.id.ref_take_profit).visibility = View.VISIBLE

                    findViewById<TextView>(R.id.bourse_ebe_loss_tips1).text = getString(R.string.stop_points)

                    findViewById<TextView>(R.id.bourse_ebe_profit_tips1).text = getString(R.string.limit_points)

                    // The clear handlers empty both fields and reset their realized and reference
                    // tips to 0.00, so no value typed under the previous mode stays on screen.
                    findViewById<TextView>(R.id.bourse_ebe_loss_clear).callOnClick()

                    findViewById<TextView>(R.id.bourse_ebe_profit_clear).callOnClick()
                }
                R.id.bourse_ebe_price -> {
                    mvpPresenter?.switchInputMode(0,
                        findViewById<EditText>(R.id.tmo_price_size).text.toString(),
                        findViewById(R.id.bourse_ebe_loss_size),
                        findViewById(R.id.bourse_ebe_profit_size))

                    // In price mode the reference-price rows are hidden, because the value entered
                    // is already a price.
                    findViewById<LinearLayout>(R.id.ref_stop_loss).visibility = View.GONE

                    findViewById<LinearLayout>(R.id.ref_take_profit).visibility = View.GONE

                    findViewById<TextView>(R.id.bourse_ebe_loss_tips1).text = getString(R.string.stop)

                    findViewById<TextView>(R.id.bourse_ebe_profit_tips1).text = getString(R.string.limit)

                    findViewById<TextView>(R.id.bourse_ebe_loss_clear).callOnClick()

                    findViewById<TextView>(R.id.bourse_ebe_profit_clear).callOnClick()
                }
            }
        }
        //StopLoss Decrease
        findViewById<ImageButton>(R.id.bourse_ebe_loss_cut).setOnClickListener {
            // Stop-loss and take-profit steps need an entry price. With an empty price field, a
            // price_not_empty toast is shown and the presenter is not called.
            val priceStr = findViewById<EditText>(R.id.tmo_price_size).text.toString()

            if (priceStr.isEmpty()) {
                ToastUtils.show(
                    this,
                    getString(R.string.price_not_empty)
                )
                return@setOnClickListener
            }

            val inPutStopLossStr = findViewById<TextView>(R.id.bourse_ebe_loss_size).text.toString()

            // false means the decrease button; the price text goes along so the presenter can
            // compute relative to it.
            mvpPresenter?.adjustStopLoss(inPutStopLossStr, false, priceStr)
        }
        //StopLoss Increase
        findViewById<ImageButton>(R.id.bourse_ebe_loss_add).setOnClickListener {
            val priceStr = findViewById<EditText>(R.id.tmo_price_size).text.toString()

            if (priceStr.isEmpty()) {
                ToastUtils.show(
                    this,
                    getString(R.string.price_not_empty)
                )
                return@setOnClickListener
            }

            val stoplossStr = findViewById<EditText>(R.id.bourse_ebe_loss_size).text.toString()

            mvpPresenter?.adjustStopLoss(stoplossStr, true, priceStr)
        }
        /**
         * Stop Loss Clear
         */
        findViewById<TextView>(R.id.bourse_ebe_loss_clear).setOnClickListener {
            // Setting "" fires the stop-loss watcher. It recalculates the reference price for the
            // empty text but skips the realized amount, which is why the next two lines reset the
            // tips to 0.00 directly.
            findViewById<EditText>(R.id.bourse_ebe_loss_size).setText("")

            findViewById<TextView>(R.id.tmo_ebe_loss_tips4).text = "0.00"

            findViewById<TextView>(R.id.tmo_ebe_loss_tips6).text = "0.00"
        }
        //Stop EditText Listener
        findViewById<EditText>(R.id.bourse_ebe_loss_size).addTextChangedListener(object: TextWatcher{
            // The reference price is recalculated for any text, while the realized amount is
            // recalculated only for non-empty text.
            override fun afterTextChanged(s: Editable?) {
                println(s)
                updateRefStopLossPrice(s.toString())
                if (!TextUtils.isEmpty(s.toString())){
                    updateStopRealized(s.toString())
                }
            }
            override fun beforeTextChanged(s: CharSequence?, start: Int, count: Int, after: Int) {

            }
            override fun onTextChanged(s: CharSequence?, start: Int, before: Int, count: Int) {
                // Validates the typed stop loss against the entry price. If the price field is
                // empty, the presenter's getCurrentPrice is used instead. For example, with an
                // empty price field, a current price of 1.1000 and a typed "1.0950", the check is
                // isStopLossError(1.0950, 1.1000).
                val tempLossStr = s.toString()
                if (tempLossStr.isNotEmpty()){
                    val tempStopStr = findViewById<EditText>(R.id.tmo_price_size).text.toString()
                    val tempStop : Float
                    tempStop = if (tempStopStr.isEmpty()) {
                        mvpPresenter!!.getCurrentPrice()
                    } else {
                        ToastUtils.parseFloat(tempStopStr)
                    }
                    val stopLoss = ToastUtils.parseFloat(tempLossStr)
                    val temp = mvpPresenter!!.isStopLossError(stopLoss , tempStop)
                    if (temp){
                        // An error colors all seven stop-loss views red: the field, the tip labels
                        // and the realized and reference values.
                        TextColorHelper.setTextColors(
                            mContext,R.color.red,
                            findViewById(R.id.bourse_ebe_loss_size),
                            findViewById<TextView>(R.id.bourse_ebe_loss_tips1),
                            findViewById(R.id.bourse_ebe_loss_tips2),
                            findViewById(R.id.bourse_ebe_loss_tips3),
                            findViewById<TextView>(R.id.tmo_ebe_loss_tips4),
                            findViewById(R.id.bourse_ebe_loss_tips5),
                            findViewById<TextView>(R.id.tmo_ebe_loss_tips6))
                    }else{
                        TextColorHelper.setTextColors(
                            mContext,R.color.main_content,
                            findViewById(R.id.bourse_ebe_loss_size),
                            findViewById<TextView>(R.id.bourse_ebe_loss_tips1),
                            findViewById(R.id.bourse_ebe_loss_tips2),
                            findViewById(R.id.bourse_ebe_loss_tips3),
                            findViewById<TextView>(R.id.tmo_ebe_loss_tips4),
                            findViewById(R.id.bourse_ebe_loss_tips5),
                            findViewById<TextView>(R.id.tmo_ebe_loss_tips6))
                    }
                }
                else{
                    // Empty text resets all seven views to main_content, so a cleared field never
                    // keeps the red error state.
                    TextColorHelper.setTextColors(
                        mContext,R.color.main_content,
                        findViewById(R.id.bourse_ebe_loss_size),
                        findViewById<TextView>(R.id.bourse_ebe_loss_tips1),
                        findViewById(R.id.bourse_ebe_loss_tips2),
                        findViewById(R.id.bourse_ebe_loss_tips3),
                        findViewById<TextView>(R.id.tmo_ebe_loss_tips4),
                        findViewById(R.id.bourse_ebe_loss_tips5),
                        findViewById<TextView>(R.id.tmo_ebe_loss_tips6))
                }
            }
        })
        //TakeProfit Reduce
        findViewById<ImageButton>(R.id.bourse_ebe_profit_cut).setOnClickListener {
            val priceStr = findViewById<EditText>(R.id.tmo_price_size).text.toString()

            // Same rule as for the stop-loss buttons: without an entry price, no take-profit step
            // is attempted.
            if (priceStr.isEmpty()) {
                ToastUtils.show(
                    this,
                    getString(R.string.price_not_empty)
                )
                return@setOnClickListener
            }

            val strProfitStr = findViewById<EditText>(R.id.bourse_ebe_profit_size).text.toString()

            mvpPresenter?.adjustTakeProfit(strProfitStr, false, priceStr)
        }
        //TakeProfit Increase
        findViewById<ImageButton>(R.id.bourse_ebe_profit_add).setOnClickListener {
            val priceStr = findViewById<EditText>(R.id.tmo_price_size).text.toString()

            if (priceStr.isEmpty()) {
                ToastUtils.show(
                    this,
                    getString(R.string.price_not_empty)
                )
                return@setOnClickListener
            }

            val strProfitStr =
                findViewById<EditText>(R.id.bourse_ebe_profit_size).text.toString()

            mvpPresenter?.adjustTakeProfit(strProfitStr, true, priceStr)
        }
        //TakeProfit Clear
        findViewById<TextView>(R.id.bourse_ebe_profit_clear).setOnClickListener {
            // Clearing fires the take-profit watcher. It recalculates the reference value for the
            // empty text and leaves the realized value to the explicit 0.00 writes below.
            findViewById<EditText>(R.id.bourse_ebe_profit_size).setText("")

            findViewById<TextView>(R.id.tmo_ebe_profit_tips4).text = "0.00"

            findViewById<TextView>(R.id.tmo_ebe_profit_tips6).text = "0.00"
        }
        //TakeProfit EditText listener
        findViewById<EditText>(R.id.bourse_ebe_profit_size).addTextChangedListener(object: TextWatcher{
            override fun afterTextChanged(s: Editable?) {
                println(s)
                // Mirrors the stop-loss watcher: the reference value is always recalculated, and
                // the realized value only when the text is non-empty.
                updateRefLimitProfitPrice(s.toString())
                if (!TextUtils.isEmpty(s.toString())){
                    updateLimitRealized(s.toString())
                }
            }

            override fun beforeTextChanged(s: CharSequence?, start: Int, count: Int, after: Int) {

            }

            override fun onTextChanged(s: CharSequence?, start: Int, before: Int, count: Int) {
                val tempProfitStr = s.toString()
                if (tempProfitStr.isNotEmpty()){
                    // Here tempStop holds the entry price (or the current price when the field is
                    // empty), and stopLoss holds the number read from the take-profit field.
                    val tempStopStr = findViewById<EditText>(R.id.tmo_price_size).text.toString()
                    val tempStop : Float
                    tempStop = if (tempStopStr.isEmpty()) {
                        mvpPresenter!!.getCurrentPrice()
                    } else {
                        ToastUtils.parseFloat(tempStopStr)
                    }
                    val stopLoss = ToastUtils.parseFloat(tempProfitStr)
                    // The take-profit value is checked with isTakeProfitError against that price,
                    // and the seven take-profit views are colored with the result.
                    val temp = mvpPresenter!!.isTakeProfitError(stopLoss , tempStop)
                    if (temp){
                        TextColorHelper.setTextColors(
                            mContext,R.color.red,
                            findViewById(R.id.bourse_ebe_profit_size),
                            findViewById<TextView>(R.id.bourse_ebe_profit_tips1),
                            findViewById(R.id.bourse_ebe_profit_tips2),
                            findViewById(R.id.bourse_ebe_profit_tips3),
                            findViewById<TextView>(R.id.tmo_ebe_profit_tips4),
                            findViewById(R.id.bourse_ebe_profit_tips5),
                            findViewById<TextView>(R.id.tmo_ebe_profit_tips6))
                    }else{
                        TextColorHelper.setTextColors(
                            mContext,R.color.main_content,
                            findViewById(R.id.bourse_ebe_profit_size),
                            findViewById<TextView>(R.id.bourse_ebe_profit_tips1),
                            findViewById(R.id.bourse_ebe_profit_tips2),
                            findViewById(R.id.bourse_ebe_profit_tips3),
                            findViewById<TextView>(R.id.tmo_ebe_profit_tips4),
                            findViewById(R.id.bourse_ebe_profit_tips5),
                            findViewById<TextView>(R.id.tmo_ebe_profit_tips6))
                    }
                }
                else{
                    TextColorHelper.setTextColors(
                        mContext,R.color.main_content,
                        findViewById(R.id.bourse_ebe_profit_size),
                        findViewById<TextView>(R.id.bourse_ebe_profit_tips1),
                        findViewById(R.id.bourse_ebe_profit_tips2),
                        findViewById(R.id.bourse_ebe_profit_tips3),
                        findViewById<TextView>(R.id.tmo_ebe_profit_tips4),
                        findViewById(R.id.bourse_ebe_profit_tips5),
                        findViewById<TextView>(R.id.tmo_ebe_profit_tips6))
                }
            }
        })
        //Delete Order
        findViewById<TextView>(R.id.tmo_del).setOnClickListener {
            // The shared dialog is shown before its texts are set. Its confirm listener is
            // replaced on each tap, so only the listener from the latest tap runs.
            dialog.show()
            dialog.setTitleText(getString(R.string.tips))
            dialog.setCancelText(getString(R.string.cancel))
            dialog.setConfirmText(getString(R.string.sure))
            // The price in the message uses the symbol's digits, or 2 when DataCache has no config
            // for it. For example, a price of 1.234567 prints as "1.23457" with digits 5, and as
            // "1.23" with no config.
            val symbol =
                DataCache.getSymbolConfigs()[order.symbol] as SymbolConfig?
            val decimal = symbol?.digits ?: 2
            // findProduct can return null. The ?. in the template then renders the text "null" in
            // place of the product name.
            val tempProduct =
                ProductRepository.findProduct(order.symbol)
            val delText =
                getString(R.string.del) + ": #${order.ticket} ${tempProduct?.showName()} ${ConvertUtils.getBuySellTypeName(
                    this,
                    order.getType()
                )} @ ${String.format("%.${decimal}f", order.getPriceOrder())}"
            dialog.setContentText(delText)
            dialog.setOnConfirmListener(object : TipsDialog.OnConfirmListener {
                override fun onConfirm() {
                    // With clearOnLogout, the delete goes straight through ServiceRequester using
                    // BaseActivity's shared service handles, and no loading dialog is shown.
                    if (App.instance.clearOnLogout) {
                        ServiceRequester(BaseActivity.mService, BaseActivity.mServiceMessengerHandler).deleteOrder(
                            DeleteOrder(ticket = order.getTicket())
                        )
                    } else {
                        val temp = ProductService.sendRequest(
                            this@ModifyOrderActivity,
                            RequestType.TRADE_CLOSE_ORDER,
                            DeleteOrder(ticket = order.getTicket())
                        )

                        // Only a 0 result shows the loading dialog, which the reply branch that
                        // shows cancel_order_success hides again. Any other result shows
                        // not_found_service.
                        if (temp == 0) {
                            showLoadingDialog()
                        } else {
                            ToastUtils.show(
                                this@ModifyOrderActivity,
                                getString(R.string.not_found_service)
                            )
                        }
                    }
                }

                override fun cancel() {
                }
            })
        }
        //Modify Comfirm
        findViewById<TextView>(R.id.tmo_modify).setOnClickListener{
            // limitProfitStr holds the stop-loss field text and stopLossStr holds the take-profit
            // field text. Below, each is converted with the matching presenter method:
            // getStopLossPrice for the first, getTakeProfitPrice for the second.
            val limitPriceStr = findViewById<EditText>(R.id.tmo_price_size).text.toString()

            val limitProfitStr = findViewById<EditText>(R.id.bourse_ebe_loss_size).text.toString()

            val stopLossStr = findViewById<EditText>(R.id.bourse_ebe_profit_size).text.toString()

            // The checks run in a fixed order: trade closed, empty price, price error, stop loss,
            // take profit. The first failure shows its toast and stops the submit before any order
            // field is changed.
            if (mvpPresenter!!.isTradeClosed()){
                ToastUtils.show(this, getString(R.string.trade_close))
                return@setOnClickListener
            }

            if (TextUtils.isEmpty(limitPriceStr)){
                ToastUtils.show(this, getString(R.string.trade_base_0))
                return@setOnClickListener
            }else{

                val isExcept =
                    mvpPresenter!!.isPriceError(ToastUtils.parseFloat(limitPriceStr))
                //Enter Price
                if (isExcept){
                    ToastUtils.show(this, getString(R.string.trade_base_01))
                    return@setOnClickListener
                }
            }
            // A stop loss is converted into a price relative to the entry price, then validated.
            // An empty field skips the check.
            if (!TextUtils.isEmpty(limitProfitStr)){
                val tempPrice = ToastUtils.parseFloat(limitPriceStr)
                val tempProfit = mvpPresenter!!.getStopLossPrice(limitProfitStr, tempPrice)
                val isError = mvpPresenter!!.isStopLossError(tempProfit, tempPrice)
                if (isError) {
                    ToastUtils.show(this, getString(R.string.trade_base_04))
                    return@setOnClickListener
                }
            }
            // The same rule as above applies to take profit, with its own error message,
            // trade_base_05.
            if (!TextUtils.isEmpty(stopLossStr)) {
                val tempPrice = ToastUtils.parseFloat(limitPriceStr)
                val tempStopLoss = mvpPresenter!!.getTakeProfitPrice(stopLossStr, tempPrice)
                val isError = mvpPresenter!!.isTakeProfitError(tempStopLoss,tempPrice)
                if (isError) {
                    ToastUtils.show(this, getString(R.string.trade_base_05))
                    return@setOnClickListener
                }
            }
            // s and p are computed even when the SL or TP text is empty. Whatever the presenter
            // returns for empty text becomes the SL or TP that is sent and stored.
            val s =mvpPresenter!!.getStopLossPrice(limitProfitStr, limitPriceStr.toFloat())
            val p =mvpPresenter!!.getTakeProfitPrice(stopLossStr,limitPriceStr.toFloat())
            // amount starts as the order's initial volume. In the clearOnLogout branch it is
            // replaced by the volume typed on screen.
            val data = UpdateOrder(ticket = order.getTicket(),
                orderPrice = limitPriceStr.toFloat(), SL = s, TP = p, type = "O", amount = order.getInitialVolume()
            )
            //save into order
            order.setPriceOrder(limitPriceStr.toFloat())
            order.sl = s
            order.tp = p
            if (App.instance.clearOnLogout) {

                val type = goodTillType
                val amountStr = findViewById<EditText>(R.id.tmo_limit_size).text.toString()
                // Empty or non-numeric volume gives null and stops the submit with trade_base_022.
                // Because || short-circuits, isVolumeError runs only on numeric text. Note that an
                // early return here comes after the price, SL and TP were already written into
                // order.
                val amount = amountStr.toDoubleOrNull()
                if (amount == null || mvpPresenter!!.isVolumeError(amountStr)) {
                    ToastUtils.show(this, getString(R.string.trade_base_022))
                    return@setOnClickListener
                }
                data.goodTil = type
                data.amount = amount
                order.setInitialVolume(amount)
                // This path shows no loading dialog here.
                mvpPresenter!!.updateOrder(data)
            } else {
                val temp = ProductService.sendRequest(
                    this@ModifyOrderActivity,
                    RequestType.TRADE_UPDATE_ORDER,
                    data
                )
                // The other path shows not_found_service on any non-zero result. On 0 it shows a
                // loading dialog that the reply branches of onEventMessage hide.
                if (temp != 0){
                    ToastUtils.show(this,getString(R.string.not_found_service))
                    return@setOnClickListener
                }
                showLoadingDialog()
            }
        }
        /**
         * Volume Reduce
         */
        findViewById<ImageButton>(R.id.tmo_limit_cut).setOnClickListener(){
            val limitStr = findViewById<EditText>(R.id.tmo_limit_size).text.toString()
            // false steps the volume down and true steps it up, using the raw text, which may be
            // empty.
            mvpPresenter!!.adjustVolume(limitStr,false)
        }
        findViewById<ImageButton>(R.id.tmo_limit_add).setOnClickListener(){
            val limitStr = findViewById<EditText>(R.id.tmo_limit_size).text.toString()
            mvpPresenter!!.adjustVolume(limitStr,true)
        }
        /**
         * Volume Clear
         */
        findViewById<TextView>(R.id.tmo_limit_clear).setOnClickListener(){
            findViewById<EditText>(R.id.tmo_limit_size).setText("")
        }
        /**
         * Volume EditText listener
         */
        findViewById<EditText>(R.id.tmo_limit_size).addTextChangedListener(object:TextWatcher{
            override fun afterTextChanged(s: Editable?) {

            }

            override fun beforeTextChanged(s: CharSequence?, start: Int, count: Int, after: Int) {

            }
            override fun onTextChanged(s: CharSequence?, start: Int, before: Int, count: Int) {
                // Volume is checked on every change, including setText calls from updateSize and
                // onInitConfig. An error turns the field and its two tip labels red.
                if (mvpPresenter!!.isVolumeError(s.toString())){
                    TextColorHelper.setTextColors(
                        mContext,R.color.red,
                        findViewById(R.id.tmo_trade_stop_size_limit),
                        findViewById(R.id.tmo_bourse_hang_tips2),
                        findViewById(R.id.tmo_limit_size)
                    )
                }
                else{
                    TextColorHelper.setTextColors(
                        mContext,R.color.main_content,
                        findViewById(R.id.tmo_trade_stop_size_limit),
                        findViewById(R.id.tmo_bourse_hang_tips2),
                        findViewById(R.id.tmo_limit_size)
                    )
                }
            }
        })
        //GTC
        findViewById<TextView>(R.id.beh_goodtil_order1).setOnClickListener{
            // Preselects the option whose code equals goodTillType. If several match, the last one
            // wins; if none match, position stays 0. For example, with option codes [0, 1, 2] and
            // goodTillType 2 the result is index 2, and with goodTillType -1 it is index 0. An
            // empty list skips the loop entirely.
            val timeInForceOptions = App.instance.getTimeInForceOptions(this)
            goodTillDialog1.show()
            goodTillDialog1.setTitle(getString(R.string.selete_type))
            var position = 0
            val size = timeInForceOptions.size - 1
            var index = 0
            if (size >= 0) {
                while (true) {
                    if (timeInForceOptions[index].code == goodTillType) position = index
                    if (index == size)
                        break
                    index++
                }
            }
            // The index is set after show(), so the wheel opens on the current selection.
            goodTillDialog1.setSelectedIndex(position)
        }

        // With clearOnLogout, the volume row is shown and the good-til date row is hidden. The
        // three time-in-force labels are then set to the timed2GT text.
        if (App.instance.clearOnLogout) {
            findViewById<RelativeLayout>(R.id.ll_volume).visibility = View.VISIBLE
            findViewById<LinearLayout>(R.id.ll_goodtil_date).visibility = View.GONE
            findViewById<TextView>(R.id.text_gt_order).text = getString(R.string.timed2GT)
            findViewById<TextView>(R.id.text_gt_order_set_0).text = getString(R.string.timed2GT)
            findViewById<TextView>(R.id.text_gt_order_set_1).text = getString(R.string.timed2GT)
        } else {
            findViewById<RelativeLayout>(R.id.ll_volume).visibility = View.GONE
            findViewById<LinearLayout>(R.id.ll_goodtil_date).visibility = View.VISIBLE
        }
    }

    /**
     * Sets the title and back button, then hands the order and this activity to the presenter
     * through initOrder.
     */
    override fun initView() {
        //标题
        findViewById<TextView>(R.id.top_bar_title).setText( getString(R.string.modfiy_order))
        findViewById<ImageView>(R.id.top_bar_back).apply {
            setOnClickListener{finish()}
        }
        mvpPresenter?.initOrder(order,mContext)
    }

    /**
     * Runs on the main thread after the base class has handled the event. Each branch casts
     * data.msg to the type that its code carries, so a payload of another type throws
     * ClassCastException.
     */
    @Subscribe(threadMode = ThreadMode.MAIN)
    override fun onEventMessage(data: MessageEvent<*>) {
        super.onEventMessage(data)
        Logger.log("[log-code]"+data.code)
        when(data.code){
            // Return codes 0 and 10009 both count as success: ModifySuccessActivity opens with 1
            // and the updated order, and this screen closes. Any other code becomes a toast text
            // through HintText.
            19 ->{
                hideLoadingDialog()
                val response = data.msg as ModifyOrderResponse
                if (response.rtnCode == 0 || response.rtnCode == 10009) {
                    ModifySuccessActivity.start(this, 1, order)
                    finish()
                } else {
                    ToastUtils.show(
                        this,
                        HintText(response.rtnCode).toMsg(mContext)
                    )
                }
            }
            // Uses the same two accepted return codes as above, but shows cancel_order_success and
            // closes without opening another screen.
            21 ->{
                hideLoadingDialog()
                val response = data.msg as ModifyOrderResponse
                if (response.rtnCode == 0 || response.rtnCode == 10009) {
                    ToastUtils.show(
                        this,
                        getString(R.string.cancel_order_success)
                    )
                    finish()
                } else {
                    ToastUtils.show(
                        this,
                        HintText(response.rtnCode).toMsg(mContext)
                    )
                }
            }
            10 ->{
                val candlestick = data.msg as RecievePriceTick
                // Ticks for other symbols are dropped, and only ticks for the order's symbol reach
                // updatePriceTick.
                if (mvpPresenter!!.isSameSymbol(candlestick)){
                    mvpPresenter!!.updatePriceTick(candlestick)
                }
            }
            // Reply for the path that does not use ProductService. The loading dialog is hidden
            // first, whichever status code arrives.
            96 -> {
                hideLoadingDialog()
                val reply = data.msg as ProcessorReply
                when (reply.statusCode) {
                    "0" -> {
                        ModifySuccessActivity.start(this, 1, order)
                        finish()
                    }
                    //In transaction
                    "917" -> {
                        // The flag allows at most one queue dialog until onResume clears it, so
                        // repeated replies do not stack dialogs.
                        if (!isInTransactionLog) {
                            isInTransactionLog = true
                            TipsDialog(mContext).apply {
                                show()
                                setTitleVisibility(View.GONE)
                                setConfirmVisibility(View.GONE)
                                setContentText(getString(R.string.queue_processing))
                                setCancelText(getString(R.string.sure))
                                // The confirm button is hidden. The visible cancel button,
                                // labelled with the sure text, opens TransactionHistoryActivity.
                                setOnConfirmListener(object : TipsDialog.OnConfirmListener {
                                    override fun onConfirm() {

                                    }

                                    override fun cancel() {
                                        val intent =
                                            Intent(mContext, TransactionHistoryActivity::class.java)
                                        startActivity(intent)
                                    }

                                })
                            }
                        }
                        return
                    }
                    "704", "607" -> {
                        return
                    }
                    else -> {
                        // Other status codes are mapped to a message in the current locale and
                        // shown as a toast.
                        val language = LocaleUtils.getLocale()
                        val menuDesStr =
                            MessageMapping.getMessage(this, reply.statusCode, language)
                        var showStr =
                            menuDesStr
                        when (reply.statusCode) {
                            "620", "621" -> {
                                showStr = String.format(
                                    menuDesStr,
                                    reply.payload as String
                                )
                            }
                        }
                        ToastUtils.show(this, showStr)
                    }
                }
            }
        }
    }

    override fun createPresenter(): ExpertEntryOrderPresenter? = ExpertEntryOrderPresenter(this)

    override fun getLayoutId() = R.layout.activity_modify_order

    /**
     * Updates the buy, sell and tip prices on every relevant tick. When the price field has text,
     * it is rechecked with isPriceOutOfRange against tipsPrice, so its red or normal color can
     * change without the user typing.
     */
    override fun onUpdateRealTimeTickPrice(
        tipsPriceStr: String,
        tipsPrice: Float,
        color: TextColor,
        buyPrice: String,
        sellPrice: String,
        digits: Int
    ) {
        findViewById<TextView>(R.id.tmo_buy).text = buyPrice

        findViewById<TextView>(R.id.tmo_sell).text = sellPrice

        findViewById<TextView>(R.id.tmo_price_tips2).text = tipsPriceStr

        val limitPriceStr = findViewById<EditText>(R.id.tmo_price_size).text.toString()

        // An empty price field keeps its current colors on a tick.
        if (limitPriceStr.isNotEmpty()) {
            val temp =
                mvpPresenter!!.isPriceOutOfRange(ToastUtils.parseFloat(limitPriceStr) , tipsPrice)

            if (temp){
                TextColorHelper.setTextColors(
                    mContext,R.color.red,
                    findViewById(R.id.tmo_price_size),
                    findViewById<TextView>(R.id.tmo_price_tips1),
                    findViewById(R.id.tmo_price_tips2))
            }else{
                TextColorHelper.setTextColors(
                    mContext,R.color.main_content,
                    findViewById(R.id.tmo_price_size),
                    findViewById<TextView>(R.id.tmo_price_tips1),
                    findViewById(R.id.tmo_price_tips2))
            }
        }
    }

    override fun onReinstallView(minVolume: String, maxVolume: String) {

    }

    /**
     * Shows the take-profit realized amount computed by calcLimitRealized.
     */
    override fun onUpdateLimitRealized(tipsPrice: String) {
        findViewById<TextView>(R.id.tmo_ebe_profit_tips4).text = tipsPrice
    }

    /**
     * Fills the header and the price and volume fields from values the presenter supplies. Each
     * setText fires that field's watcher.
     */
    @SuppressLint("SetTextI18n")
    override fun onInitConfig(
        ticket: String, metalName: String, type: Int, volume: String, price: String,
        timestamp: String
    ) {
        val noType = getString(R.string.modify_title_number)

        val p0 = "$noType$ticket $metalName "

        // start is the length of the first line, so the span covers only the appended second line.
        // For example, if p0 is 15 characters, the span runs from index 15 to the end, covering
        // the newline, type name, volume and dot text.
        val title = SpannableStringBuilder(p0).apply {
            val start = length
            append("\n")
            append(ConvertUtils.getBuySellTypeName(
                this@ModifyOrderActivity ,type)
            )
            append(" ${volume} ${getString(R.string.dot)}")

            var span : ForegroundColorSpan

            // Buy limit and buy stop orders get red for the second line; every other type gets
            // green.
            span = if (type == EnOrderType.OP_BUY_LIMIT.ordinal ||type ==EnOrderType.OP_BUY_STOP.ordinal ){
                ForegroundColorSpan(ContextCompat.getColor(
                    this@ModifyOrderActivity,
                    R.color.red))
            }else{
                ForegroundColorSpan(ContextCompat.getColor(
                    this@ModifyOrderActivity,
                    R.color.green))
            }
            // INCLUSIVE_EXCLUSIVE means text inserted at the span's start is colored, while text
            // appended after its end is not.
            setSpan(
                span, start, length,
                Spannable.SPAN_INCLUSIVE_EXCLUSIVE
            )
        }
        findViewById<TextView>(R.id.tmo_title).text = title

        findViewById<TextView>(R.id.tmo_price_tips1).text = ConvertUtils.getBuySellTypeName(
            this@ModifyOrderActivity ,type)

        findViewById<EditText>(R.id.tmo_price_size).setText(price)

        findViewById<EditText>(R.id.tmo_limit_size).setText(volume)

        // Preselects the order's own time-in-force code with the same search as the GTC handler,
        // then shows its label and stores the code in goodTillType. The modify handler later sends
        // that code unless the user picks another one.
        if (App.instance.clearOnLogout) {
            val timeInForceOptions = App.instance.getTimeInForceOptions(mContext)
            var position = 0
            val size = timeInForceOptions.size - 1
            var index = 0
            if (size >= 0) {
                while (true) {
                    if (timeInForceOptions[index].code == order.goodTillType) position = index
                    if (index == size) break
                    index++
                }
            }

            // The label and code come from a second call to getTimeInForceOptions, indexed by the
            // position found in the first list.
            val initempty = App.instance.getTimeInForceOptions(this)

            findViewById<TextView>(R.id.beh_goodtil_order1).text = initempty[position].label
            goodTillType = initempty[position].code
        } else {
            // Without clearOnLogout, only the end time text is shown.
            findViewById<TextView>(R.id.tmo_end_time).text = timestamp
        }
        // Passes the initial price to the presenter explicitly, in addition to the price watcher's
        // updateEntryPrice call.
        mvpPresenter!!.updateEntryPrice(ToastUtils.parseFloat(price))
        if (order.sl !=null|| order.tp !=null){
            println("debugging SL or TP != null")
            // Taps the SL/TP header through its click handler. While the header's tag is still
            // null, this expands the section.
            findViewById<LinearLayout>(R.id.bourse_ebe_top).callOnClick()
        }
    }

    override fun changeTradeType(typeName: EnOrderType, nowPrice: Float) {

    }

    override fun onUpdateStopRealized(tipsPrice: String) {
        findViewById<TextView>(R.id.tmo_ebe_loss_tips4).text = tipsPrice
    }

    /**
     * Writing the price fires the price watcher, which updates the presenter's entry price and
     * recolors the field.
     */
    override fun onUpdatePrice(priceStr: String ) {
        findViewById<EditText>(R.id.tmo_price_size).setText(priceStr)
    }


    /**
     * Writes the take-profit text, which fires its watcher, and then recalculates explicitly. The
     * reference value uses the argument and the current entry price; the realized amount uses the
     * volume field. An empty value shows 0.00 instead.
     */
    override fun onUpdateLimitPrice(limitPriceStr: String) {
        findViewById<EditText>(R.id.bourse_ebe_profit_size).setText(limitPriceStr)
        val limitPriceInputStr = findViewById<EditText>(R.id.tmo_price_size).text.toString()
        val profitStr = findViewById<EditText>(R.id.bourse_ebe_profit_size).text.toString()
        mvpPresenter!!.calcRefLimitProfitPrice(limitPriceStr, ToastUtils.parseFloat(limitPriceInputStr))
        //Checking limit Realized Profit
        val size = findViewById<EditText>(R.id.tmo_limit_size).text.toString()
        if (profitStr.isEmpty()) {
            findViewById<TextView>(R.id.tmo_ebe_profit_tips4).text = "0.00"
        } else {
            // The volume comes from the volume field as text and is parsed here, so realized
            // amounts follow whatever volume is on screen.
            mvpPresenter!!.calcLimitRealized(limitPriceInputStr, profitStr, ToastUtils.parseFloat(size))
        }
    }

    /**
     * Stop-loss counterpart of onUpdateLimitPrice: write the field, recalculate the reference
     * price, then either show 0.00 for empty text or recalculate the realized loss with the
     * current volume.
     */
    override fun onUpdateStopPrice(stopPriceStr: String) {
        findViewById<EditText>(R.id.bourse_ebe_loss_size).setText(stopPriceStr)

        //Checking Stop Loss Realized Loss
        val StopPriceInputStr =findViewById<EditText>(R.id.bourse_ebe_loss_size).text.toString()

        val priceStr =findViewById<EditText>(R.id.tmo_price_size).text.toString()

        mvpPresenter!!.calcRefStopLossPrice(StopPriceInputStr,ToastUtils.parseFloat(priceStr))

        val inputStr =findViewById<EditText>(R.id.tmo_limit_size).text.toString()

        if (StopPriceInputStr.isEmpty()) {
            findViewById<TextView>(R.id.tmo_ebe_loss_tips4).text = "0.00"
        }else{
            mvpPresenter!!.calcStopRealized(priceStr, StopPriceInputStr, ToastUtils.parseFloat(inputStr))
        }
    }

    /**
     * Writes the volume field. Empty volume zeroes both realized tips and returns. Otherwise, with
     * an entry price present, the realized loss and profit are recalculated for each of SL and TP
     * that has text, using the new size.
     */
    override fun updateSize(sizeStr: String) {
        //Edit Text
        findViewById<EditText>(R.id.tmo_limit_size).setText(sizeStr)

        if (sizeStr.isEmpty()) {
            findViewById<TextView>(R.id.tmo_ebe_loss_tips4).text = "0.00"

            findViewById<TextView>(R.id.tmo_ebe_profit_tips4).text = "0.00"

            return
        } else {
            val temp = findViewById<EditText>(R.id.tmo_price_size).text.toString()

            if (temp.isNotEmpty()){
                val lossPriceStr = findViewById<EditText>(R.id.bourse_ebe_loss_size).text.toString()

                //Check Loss
                if (lossPriceStr.isNotEmpty()&& temp.isNotEmpty()) {
                    mvpPresenter!!.calcStopRealized(temp, lossPriceStr, ToastUtils.parseFloat(sizeStr))
                }

                val profitStr = findViewById<EditText>(R.id.bourse_ebe_profit_size).text.toString()

                //Check Profit
                if (profitStr.isNotEmpty() && temp.isNotEmpty()) {
                    mvpPresenter!!.calcLimitRealized(temp, profitStr, ToastUtils.parseFloat(sizeStr))
                }
            }
        }
    }

    /**
     * Shows the stop-loss reference value produced by calcRefStopLossPrice.
     */
    override fun onUpdateRefStopLossPrice(tipsPrice: String) {
        findViewById<TextView>(R.id.tmo_ebe_loss_tips6).text = tipsPrice
    }

    /**
     * Shows the take-profit reference value produced by calcRefLimitProfitPrice.
     */
    override fun onUpdateRefLimitProfitPrice(tipsPrice: String) {
        findViewById<TextView>(R.id.tmo_ebe_profit_tips6).text = tipsPrice
    }

    /** update the reference Stop Loss price **/
    fun updateRefStopLossPrice(stopPriceStr :String){
        val priceStr = findViewById<EditText>(R.id.tmo_price_size).text.toString()

        mvpPresenter!!.calcRefStopLossPrice(stopPriceStr, ToastUtils.parseFloat(priceStr))
    }

    /** update the Stop Loss Realized **/
    fun updateStopRealized(stopPriceStr :String){
        val priceStr = findViewById<EditText>(R.id.tmo_price_size).text.toString()

        val sizeStr = findViewById<EditText>(R.id.tmo_limit_size).text.toString()

        mvpPresenter!!.calcStopRealized(priceStr, stopPriceStr, ToastUtils.parseFloat(sizeStr))
    }

    /** update the limit Realized **/
    fun updateLimitRealized(limitPriceStr :String){
        val priceStr = findViewById<EditText>(R.id.tmo_price_size).text.toString()

        val toJSon = findViewById<EditText>(R.id.tmo_limit_size).text.toString()

        mvpPresenter!!.calcLimitRealized(priceStr, limitPriceStr, ToastUtils.parseFloat(toJSon))
    }
    /** update the reference limit Price **/
    fun updateRefLimitProfitPrice(limitPriceStr :String){
        val priceStr = findViewById<EditText>(R.id.tmo_price_size).text.toString()

        mvpPresenter!!.calcRefLimitProfitPrice(limitPriceStr, ToastUtils.parseFloat(priceStr))
    }
    /**
     * check the take profit against the given price
     */
    fun checkLimitPrice(priceStr :String){
        val profitStr = findViewById<EditText>(R.id.bourse_ebe_profit_size).text.toString()

        if (profitStr.isNotEmpty()){
            val tempPrice = ToastUtils.parseFloat(priceStr)
            val tempStopLoss = mvpPresenter!!.getTakeProfitPrice(profitStr, tempPrice)
            val isError = mvpPresenter!!.isTakeProfitError(tempStopLoss, tempPrice)
            if (isError) {
                TextColorHelper.setTextColors(
                    mContext,R.color.red,
                    findViewById(R.id.bourse_ebe_profit_size),
                    findViewById<TextView>(R.id.bourse_ebe_profit_tips1),
                    findViewById(R.id.bourse_ebe_profit_tips3))
            } else {
                TextColorHelper.setTextColors(
                    mContext,R.color.main_content,
                    findViewById(R.id.bourse_ebe_profit_size),
                    findViewById<TextView>(R.id.bourse_ebe_profit_tips1),
                    findViewById(R.id.bourse_ebe_profit_tips3))
            }
        }
    }
    /**
     * check the stop loss against the given price
     */
    fun checkStopPrice(priceStr :String){
        val lossStr = findViewById<EditText>(R.id.bourse_ebe_loss_size).text.toString()

        if (lossStr.isNotEmpty()){
            val tempPrice = ToastUtils.parseFloat(priceStr)
            val tempStopLoss = mvpPresenter!!.getStopLossPrice(lossStr, tempPrice)
            val isError = mvpPresenter!!.isStopLossError(tempStopLoss, tempPrice)
            if (isError) {
                TextColorHelper.setTextColors(
                    mContext,R.color.red,
                    findViewById(R.id.bourse_ebe_loss_size),
                    findViewById<TextView>(R.id.bourse_ebe_loss_tips1),
                    findViewById(R.id.bourse_ebe_loss_tips3))
            } else {
                TextColorHelper.setTextColors(
                    mContext,R.color.main_content,
                    findViewById(R.id.bourse_ebe_loss_size),
                    findViewById<TextView>(R.id.bourse_ebe_loss_tips1),
                    findViewById(R.id.bourse_ebe_loss_tips3))
            }
        }
    }

    /**
     * Stays -1 until onInitConfig in clearOnLogout mode or the selector sets it. With -1, the
     * preselect search matches nothing, unless an option's code is -1, and falls back to index 0.
     */
    private var goodTillType = -1

    /**
     * Set when the queue dialog for status "917" is shown, and cleared in onResume.
     */
    var isInTransactionLog = false

    override fun onResume() {
        super.onResume()
        // Clearing the flag on resume, for example after returning from
        // TransactionHistoryActivity, lets a later "917" reply show the dialog again.
        isInTransactionLog = false
    }


    override fun onDestroy() {
        // Unregisters from the default EventBus before the base teardown, so onEventMessage
        // receives nothing after destruction.
        EventBus.getDefault().unregister(this)
        super.onDestroy()
    }

    override fun showFinish() = true

    companion object{
        private const val EXTRA_ORDER : String = "TRADE_MODIFY_ORDER"

        /**
         * Puts the order as a Serializable under EXTRA_ORDER. The lazy order property reads it
         * back when this activity first uses it.
         */
        fun start(mContext: Context, order: Mt5Order) {
            val i = Intent(mContext, ModifyOrderActivity::class.java)
            val b = Bundle()
            b.putSerializable(EXTRA_ORDER, order)
            i.putExtras(b)
            mContext.startActivity(i)
        }
    }
    /**
     * Shows the SL/TP tip texts from the presenter, then revalidates and recalculates both fields
     * against the entry price, or against the current price when the price field is empty. An
     * empty field resets its realized and reference tips to 0.00 instead.
     */
    override fun onUpdateStopLimitTips(slStr: String, tpStr: String) {
        findViewById<TextView>(R.id.bourse_ebe_loss_tips3).text = slStr

        findViewById<TextView>(R.id.bourse_ebe_profit_tips3).text = tpStr
        /** Stop Loss**/
        val editedStopLossStr = findViewById<EditText>(R.id.bourse_ebe_loss_size).text.toString()
        if (!TextUtils.isEmpty(editedStopLossStr)) {
            val stoplossDChange = ToastUtils.parseFloat(editedStopLossStr)
            val currentEditPrice = findViewById<EditText>(R.id.tmo_price_size).text.toString()
            val enterAskPrice: Float
            // The fallback price is used for validation and for the reference price only.
            if (currentEditPrice.isEmpty()) {
                // no price entered: use the current price
                enterAskPrice = mvpPresenter!!.getCurrentPrice()
            } else {
                enterAskPrice = ToastUtils.parseFloat(currentEditPrice)

            }
            val isStoplossError = mvpPresenter!!.isStopLossError(stoplossDChange, enterAskPrice)
            if (isStoplossError) {
                TextColorHelper.setTextColors(
                    mContext,R.color.red,
                    findViewById(R.id.bourse_ebe_loss_size),
                    findViewById<TextView>(R.id.bourse_ebe_loss_tips1),
                    findViewById(R.id.bourse_ebe_loss_tips2),
                    findViewById(R.id.bourse_ebe_loss_tips3),
                    findViewById<TextView>(R.id.tmo_ebe_loss_tips4),
                    findViewById(R.id.bourse_ebe_loss_tips5),
                    findViewById<TextView>(R.id.tmo_ebe_loss_tips6)
                )
            } else {
                TextColorHelper.setTextColors(
                    mContext,R.color.main_content,
                    findViewById(R.id.bourse_ebe_loss_size),
                    findViewById<TextView>(R.id.bourse_ebe_loss_tips1),
                    findViewById(R.id.bourse_ebe_loss_tips2),
                    findViewById(R.id.bourse_ebe_loss_tips3),
                    findViewById<TextView>(R.id.tmo_ebe_loss_tips4),
                    findViewById(R.id.bourse_ebe_loss_tips5),
                    findViewById<TextView>(R.id.tmo_ebe_loss_tips6)
                )
            }
            val entryOrder =
                findViewById<EditText>(R.id.tmo_limit_size).text.toString()
            // calcStopRealized receives the raw price text, which may be empty, while
            // calcRefStopLossPrice receives the resolved enterAskPrice.
            mvpPresenter!!.calcStopRealized(
                currentEditPrice,
                editedStopLossStr,
                ToastUtils.parseFloat(entryOrder)
            )

            mvpPresenter!!.calcRefStopLossPrice(editedStopLossStr, enterAskPrice)
        } else {
            findViewById<TextView>(R.id.tmo_ebe_loss_tips4).text = "0.00"

            findViewById<TextView>(R.id.tmo_ebe_loss_tips6).text = "0.00"
        }

        /** Take Profit Price **/
        val profitPriceStr = findViewById<EditText>(R.id.bourse_ebe_profit_size).text.toString()

        // Take-profit half, following the same steps and fallback as the stop-loss half above,
        // with isTakeProfitError, calcLimitRealized and calcRefLimitProfitPrice.
        if (!TextUtils.isEmpty(profitPriceStr)) {

            val profitChange = ToastUtils.parseFloat(profitPriceStr)

            val enterCurrentPrice =
               findViewById<EditText>(R.id.tmo_price_size).text.toString()

            val enterAskPrice: Float
            if (enterCurrentPrice.isEmpty()) {
                // no price entered: use the current price
                enterAskPrice = mvpPresenter!!.getCurrentPrice()
            } else {
                enterAskPrice = ToastUtils.parseFloat(enterCurrentPrice)
            }

            val isProfitError = mvpPresenter!!.isTakeProfitError(profitChange, enterAskPrice)
            if (isProfitError) {
                TextColorHelper.setTextColors(
                    mContext,R.color.red,
                    findViewById(R.id.bourse_ebe_profit_size),
                    findViewById<TextView>(R.id.bourse_ebe_profit_tips1),
                    findViewById(R.id.bourse_ebe_profit_tips2),
                    findViewById(R.id.bourse_ebe_profit_tips3),
                    findViewById<TextView>(R.id.tmo_ebe_profit_tips4),
                    findViewById(R.id.bourse_ebe_profit_tips5),
                    findViewById<TextView>(R.id.tmo_ebe_profit_tips6)
                )
            } else {
                TextColorHelper.setTextColors(
                    mContext,R.color.main_content,
                    findViewById(R.id.bourse_ebe_profit_size),
                    findViewById<TextView>(R.id.bourse_ebe_profit_tips1),
                    findViewById(R.id.bourse_ebe_profit_tips2),
                    findViewById(R.id.bourse_ebe_profit_tips3),
                    findViewById<TextView>(R.id.tmo_ebe_profit_tips4),
                    findViewById(R.id.bourse_ebe_profit_tips5),
                    findViewById<TextView>(R.id.tmo_ebe_profit_tips6)
                )
            }
            val inPutStr =
                findViewById<EditText>(R.id.tmo_limit_size).text.toString()
            // As for stop loss, the realized calculation gets the raw price text and the reference
            // calculation gets the resolved price.
            mvpPresenter!!.calcLimitRealized(
                enterCurrentPrice,
                profitPriceStr,
                ToastUtils.parseFloat(inPutStr)
            )

            mvpPresenter!!.calcRefLimitProfitPrice(profitPriceStr, enterAskPrice)

        } else {
            findViewById<TextView>(R.id.tmo_ebe_profit_tips4).text = "0.00"

            findViewById<TextView>(R.id.tmo_ebe_profit_tips6).text = "0.00"
        }
    }
}
