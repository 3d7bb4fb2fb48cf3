/*
 * Holds the position being edited and two price fields, and routes every user action and reply
 * through ModifyStoppedPresenter and the ModifyStoppedView callbacks. Typing or stepping a price
 * makes the presenter recolour that field (setPrecision for the stop-loss, setColorScheme for the
 * take-profit) and re-estimate its P/L. The last colour is kept in stopColor and takeColor, which
 * submit reads to refuse a price in red. The presenter writes prices back only through setHint and
 * setSymbolName, and each such write fires the field's watcher again. Replies and ticks arrive as
 * EventBus events handled on the main thread.
 */
package net.lannevio.copymaster.activity.trade

import android.content.Context
import android.content.Intent
import android.text.Editable
import android.text.TextWatcher
import android.widget.EditText
import android.widget.ImageView
import android.widget.TextView
import androidx.core.content.ContextCompat
import net.lannevio.copymaster.MFConnection.service.processor.ProcessorReply
import net.lannevio.copymaster.activity.history.TransactionHistoryActivity
import net.lannevio.copymaster.basic.App
import net.lannevio.copymaster.basic.BasicMvpActivity
import net.lannevio.copymaster.basic.ModifyStoppedView
import net.lannevio.copymaster.basic.ProductRepository
import net.lannevio.copymaster.basic.ProductService
import net.lannevio.copymaster.basic.ToastUtils
import net.lannevio.copymaster.bean.EnOrderType
import net.lannevio.copymaster.bean.HintText
import net.lannevio.copymaster.bean.MessageEvent
import net.lannevio.copymaster.bean.ModifyOrderResponse
import net.lannevio.copymaster.bean.ModifyPosition
import net.lannevio.copymaster.bean.RecievePriceTick
import net.lannevio.copymaster.bean.RequestType
import net.lannevio.copymaster.bean.SymbolConfig
import net.lannevio.copymaster.bean.TextColor
import net.lannevio.copymaster.connection.message.MessageMapping
import net.lannevio.copymaster.helpers.LocaleUtils
import net.lannevio.copymaster.helpers.TextColorHelper
import net.lannevio.copymaster.presenter.trade.ModifyStoppedPresenter
import net.lannevio.copymaster.sqlite.Position
import net.lannevio.marketmaster.appdemo2.R
import org.greenrobot.eventbus.Subscribe
import org.greenrobot.eventbus.ThreadMode

/**
 * Modifies the stop-loss and take-profit of an open position. The presenter suggests the nearest
 * allowed prices from the live quote (event 10), steps the prices by the tick size, marks a price
 * inside the minimum distance in red and estimates the P/L at each price against the open price.
 * An empty price removes that leg. MF mode answers with event 96, gateway mode with event 17.
 */
class ModifyStoppedActivity : BasicMvpActivity<ModifyStoppedPresenter>(), ModifyStoppedView {
    /**
     * Set only in initView; a missing extra finishes the page with it still unset, which is why
     * the tick handler checks isInitialized.
     */
    private lateinit var position: Position
    /**
     * Decimal places for the initial prices; stays 2 unless applySymbolConfig is called.
     */
    private var digits = 2
    /**
     * Colour resource ids last given by the presenter for each field; submit compares them with
     * R.color.red.
     */
    private var stopColor = R.color.main_content
    private var takeColor = R.color.main_content

    override fun createPresenter(): ModifyStoppedPresenter? = ModifyStoppedPresenter(this)

    override fun getLayoutId(): Int = R.layout.activity_modify_stopped

    private val stopEdit: EditText get() = findViewById(R.id.stopped_sl)
    private val takeEdit: EditText get() = findViewById(R.id.stopped_tp)

    override fun initView() {
        findViewById<TextView>(R.id.top_bar_title).text = getString(R.string.stopped_title)
        findViewById<ImageView>(R.id.top_bar_back).setOnClickListener { finish() }
        // as? turns a missing or wrongly typed extra into a finish instead of a crash, and the
        // return skips all the wiring below.
        position = intent.getSerializableExtra(EXTRA_POSITION) as? Position ?: return finish()
        findViewById<TextView>(R.id.stopped_name).text =
            ProductRepository.findProduct(position.symbol)?.showName() ?: position.symbol
        findViewById<TextView>(R.id.stopped_ticket).text = "#${position.ticket}"
        // Runs before the watchers are attached; if it throws, the page closes before any listener
        // exists.
        try {
            mvpPresenter?.loadView(position)
        } catch (e: Exception) {
            // No symbol config or price cached for the contract yet.
            ToastUtils.show(this, R.string.not_found_service)
            finish()
            return
        }
        // Each change rechecks the stop-loss colour, then re-estimates its P/L from the open
        // price, passed as text.
        stopEdit.addTextChangedListener(watcher { text ->
            mvpPresenter?.checkOutStopPrice(text)
            mvpPresenter?.updateStopRealized(position.openPrice.toString(), text)
        })
        // The same pair of calls for the take-profit field.
        takeEdit.addTextChangedListener(watcher { text ->
            mvpPresenter?.checkOutLimitPrice(text)
            mvpPresenter?.updateLimitRealized(position.openPrice.toString(), text)
        })
        // The current stop-loss and take-profit, when set.
        if ((position.sl ?: 0f) > 0) stopEdit.setText(String.format("%.${digits}f", position.sl))
        // Both writes run after the watchers are attached, so they already trigger the colour
        // checks and P/L estimates; with digits 3 a price of 1.2 appears as 1.200, and a null or
        // zero price leaves its field empty.
        if ((position.tp ?: 0f) > 0) takeEdit.setText(String.format("%.${digits}f", position.tp))
        // Each button hands the field's current text to the presenter; step swallows a
        // NumberFormatException, so a non-numeric field does not crash the page.
        findViewById<ImageView>(R.id.stopped_sl_cut).setOnClickListener { step { mvpPresenter?.changeStopPrice(stopEdit.text.toString(), false) } }
        findViewById<ImageView>(R.id.stopped_sl_add).setOnClickListener { step { mvpPresenter?.changeStopPrice(stopEdit.text.toString(), true) } }
        findViewById<ImageView>(R.id.stopped_tp_cut).setOnClickListener { step { mvpPresenter?.changeLimitPrice(takeEdit.text.toString(), false) } }
        findViewById<ImageView>(R.id.stopped_tp_add).setOnClickListener { step { mvpPresenter?.changeLimitPrice(takeEdit.text.toString(), true) } }
        findViewById<TextView>(R.id.stopped_submit).setOnClickListener { submit() }
    }

    override fun initData() {
        if (!App.getInstance().isLoggedIn) finish()
    }

    /** Text that is not (yet) a number, such as "." or "-", is left alone. */
    private fun watcher(onChange: (String) -> Unit) = object : TextWatcher {
        override fun beforeTextChanged(s: CharSequence?, start: Int, count: Int, after: Int) {}
        override fun onTextChanged(s: CharSequence?, start: Int, before: Int, count: Int) {}
        override fun afterTextChanged(s: Editable?) {
            // A null Editable is passed on as an empty string.
            step { onChange(s?.toString() ?: "") }
        }
    }

    /**
     * Only NumberFormatException is swallowed; any other exception from the action still
     * propagates.
     */
    private fun step(action: () -> Unit) {
        try {
            action()
        } catch (e: NumberFormatException) {
        }
    }

    /**
     * An empty field means no price for that leg and is sent as 0. A non-empty field must parse as
     * a float and must not be red.
     */
    private fun submit() {
        val stop = stopEdit.text.toString()
        val take = takeEdit.text.toString()
        // The stop-loss is checked first, so with both fields invalid only its toast shows; stop
        // "" and take "1.1" in a normal colour sends SL 0 and TP 1.1.
        when {
            stop.isNotEmpty() && (stop.toFloatOrNull() == null || stopColor == R.color.red) -> ToastUtils.show(this, R.string.trade_base_04)
            take.isNotEmpty() && (take.toFloatOrNull() == null || takeColor == R.color.red) -> ToastUtils.show(this, R.string.trade_base_05)
            else -> {
                // The order type travels as the text of the position's numeric type.
                val request = ModifyPosition(
                    type = position.type.toString(),
                    contract = position.symbol,
                    ticket = position.ticket,
                    SL = stop.toFloatOrNull() ?: 0f,
                    TP = take.toFloatOrNull() ?: 0f
                )
                showLoadingDialog()
                // In MF mode the presenter sends the request and event 96 ends the wait; otherwise
                // a non-zero return from sendRequest hides the dialog at once, and zero leaves it
                // up until event 17 arrives.
                if (App.getInstance().clearOnLogout) {
                    mvpPresenter?.modifyMFMarketOrder(request)
                } else if (ProductService.sendRequest(this, RequestType.TRADE_STOP_LIMIT, request) != 0) {
                    hideLoadingDialog()
                }
            }
        }
    }

    /**
     * EventBus delivers on the main thread, so the handlers may touch views directly.
     */
    @Subscribe(threadMode = ThreadMode.MAIN)
    override fun onEventMessage(data: MessageEvent<*>) {
        super.onEventMessage(data)
        when (data.code) {
            10 -> {
                val tick = data.msg as RecievePriceTick
                // Ticks for other symbols, or ticks arriving before the position is set, are
                // dropped.
                if (::position.isInitialized && tick.symbol == position.symbol) mvpPresenter?.updateLimitPrice(tick)
            }
            96 -> {
                hideLoadingDialog()
                val reply = data.msg as ProcessorReply
                // Status codes are compared as strings: "0" succeeds with a toast, "704" and "607"
                // only close the loading dialog and leave the page open, and any other code shows
                // its mapped message or the raw code when no mapping exists.
                when (reply.statusCode) {
                    "0" -> {
                        ToastUtils.show(this, R.string.modify_success)
                        finish()
                    }
                    // queued: the transaction history shows how it ends
                    "917" -> {
                        startActivity(Intent(this, TransactionHistoryActivity::class.java))
                        finish()
                    }
                    "704", "607" -> {
                    }
                    else -> ToastUtils.show(this,
                        MessageMapping.getMessage(this, reply.statusCode, LocaleUtils.getLocale()) ?: reply.statusCode.toString())
                }
            }
            17 -> {
                hideLoadingDialog()
                // A payload of another type returns with the dialog already hidden.
                val response = data.msg as? ModifyOrderResponse ?: return
                // Both 0 and 10009 count as success; any other code becomes a HintText message and
                // the page stays open.
                if (response.rtnCode == 0 || response.rtnCode == 10009) {
                    ToastUtils.show(this, R.string.modify_success)
                    finish()
                } else {
                    ToastUtils.show(this, HintText(response.rtnCode).toMsg(this))
                }
            }
        }
    }

    /** The take-profit price. */
    override fun setSymbolName(symbolName: String) {
        // Setting the text fires the take-profit watcher, so a price set here is rechecked and its
        // P/L re-estimated.
        takeEdit.setText(symbolName)
    }

    override fun setLabel(label: String) {
        findViewById<TextView>(R.id.top_bar_title).text = label
    }

    /** The stop-loss price. */
    override fun setHint(hint: String) {
        // Fires the stop-loss watcher in the same way.
        stopEdit.setText(hint)
    }

    /** The estimated P/L at the take-profit price. */
    override fun setCode(code: String) {
        findViewById<TextView>(R.id.stopped_tp_realized).text = getString(R.string.stopped_realized, code)
    }

    /** The allowed ranges of the stop-loss and the take-profit. */
    override fun showSymbolPair(symbolName: String, code: String) {
        // symbolName carries the stop-loss range and code the take-profit range.
        findViewById<TextView>(R.id.stopped_sl_range).text = symbolName
        findViewById<TextView>(R.id.stopped_tp_range).text = code
    }

    /** The nearest allowed prices; the checks that colour the prices already use them. */
    override fun showOrderAmount(orderType: EnOrderType, increment: Float, decimal: Float) {
    }

    /**
     * Only the ask is coloured with priceColor; the bid text is set as given.
     */
    override fun showQuote(bid: String, ask: String, digits: Int, priceColor: TextColor) {
        findViewById<TextView>(R.id.stopped_bid).text = bid
        findViewById<TextView>(R.id.stopped_ask).apply {
            text = ask
            TextColorHelper.setTextColors(context, priceColor, this)
        }
    }

    override fun applySymbolConfig(symbolConfig: SymbolConfig) {
        // Later used to format the current stop-loss and take-profit written in initView.
        digits = symbolConfig.digits
    }

    /** The colour of the stop-loss price: red while it is inside the minimum distance. */
    override fun setPrecision(value: Int) {
        // Keeping the resource id lets submit refuse a red price without reading the view.
        stopColor = value
        stopEdit.setTextColor(ContextCompat.getColor(this, value))
    }

    /** The colour of the take-profit price: red while it is inside the minimum distance. */
    override fun setColorScheme(bit: Int) {
        // The same for the take-profit, read by submit as takeColor.
        takeColor = bit
        takeEdit.setTextColor(ContextCompat.getColor(this, bit))
    }

    /** The estimated P/L at the stop-loss price. */
    override fun setStopRealized(realized: String) {
        findViewById<TextView>(R.id.stopped_sl_realized).text = getString(R.string.stopped_realized, realized)
    }

    /** `stopLauncher.start(context, position)` opens the screen for a position. */
    object Launcher {
        fun start(context: Context, position: Position) {
            // No new-task flag is added, so the context should be an Activity.
            context.startActivity(Intent(context, ModifyStoppedActivity::class.java).putExtra(EXTRA_POSITION, position))
        }
    }

    companion object {
        /**
         * Key shared by the launcher and initView's getSerializableExtra.
         */
        private const val EXTRA_POSITION = "POSITION"

        @JvmField
        val stopLauncher = Launcher
    }
}
