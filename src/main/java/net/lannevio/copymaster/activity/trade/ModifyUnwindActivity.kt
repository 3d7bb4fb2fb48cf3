/*
 * Keeps the position being closed and two inputs, volume and slippage, and talks to
 * UnwindPresenter through the generic TextDisplayView callbacks, whose slots carry this screen's
 * data: showTitle writes the volume, showSubtitle the slippage, showCopyItem the position details
 * and showColoredItem the live quote and profit. The plus and minus buttons hand the current text
 * to the presenter, which writes results back through those slots. submit runs the presenter's
 * checks in a fixed order before building the order, and the reply arrives as an EventBus event on
 * the main thread.
 */
package net.lannevio.copymaster.activity.trade

import android.content.Context
import android.content.Intent
import android.widget.EditText
import android.widget.ImageView
import android.widget.TextView
import net.lannevio.copymaster.activity.history.TransactionHistoryActivity
import net.lannevio.copymaster.basic.App
import net.lannevio.copymaster.basic.BasicMvpActivity
import net.lannevio.copymaster.basic.ProductService
import net.lannevio.copymaster.basic.TextDisplayView
import net.lannevio.copymaster.basic.ToastUtils
import net.lannevio.copymaster.bean.HintText
import net.lannevio.copymaster.bean.MessageEvent
import net.lannevio.copymaster.bean.NewMarketOrderResponse
import net.lannevio.copymaster.bean.RecievePriceTick
import net.lannevio.copymaster.bean.RequestType
import net.lannevio.copymaster.bean.TextColor
import net.lannevio.copymaster.MFConnection.service.processor.ProcessorReply
import net.lannevio.copymaster.connection.message.MessageMapping
import net.lannevio.copymaster.helpers.ConvertUtils
import net.lannevio.copymaster.helpers.LocaleUtils
import net.lannevio.copymaster.helpers.TextColorHelper
import net.lannevio.copymaster.presenter.trade.UnwindPresenter
import net.lannevio.copymaster.sqlite.Position
import net.lannevio.marketmaster.appdemo2.R
import org.greenrobot.eventbus.Subscribe
import org.greenrobot.eventbus.ThreadMode

/**
 * Closes an open position, fully or in part, at market with a slippage allowance. The volume
 * starts at the whole position; the live bid/ask and the profit of the closing price follow the
 * ticks (event 10). MF mode answers with event 96, gateway mode with event 17.
 */
class ModifyUnwindActivity : BasicMvpActivity<UnwindPresenter>(), TextDisplayView {
    /**
     * Set only in initView; the tick handler checks isInitialized because a missing extra finishes
     * the page with it unset.
     */
    private lateinit var position: Position

    override fun createPresenter(): UnwindPresenter? = UnwindPresenter(this)

    override fun getLayoutId(): Int = R.layout.activity_modify_unwind

    /**
     * Looked up on every access, not cached.
     */
    private val volumeEdit: EditText get() = findViewById(R.id.unwind_volume)
    private val offsetEdit: EditText get() = findViewById(R.id.unwind_offset)

    override fun initView() {
        findViewById<TextView>(R.id.top_bar_title).text = getString(R.string.unwind_title)
        findViewById<ImageView>(R.id.top_bar_back).setOnClickListener { finish() }
        // A missing or wrongly typed extra finishes the page without a crash and skips the rest.
        position = intent.getSerializableExtra(EXTRA_POSITION) as? Position ?: return finish()
        findViewById<ImageView>(R.id.unwind_volume_cut).setOnClickListener {
            mvpPresenter?.updateVolumeInput(volumeEdit.text.toString(), false)
        }
        findViewById<ImageView>(R.id.unwind_volume_add).setOnClickListener {
            mvpPresenter?.updateVolumeInput(volumeEdit.text.toString(), true)
        }
        findViewById<ImageView>(R.id.unwind_offset_cut).setOnClickListener {
            mvpPresenter?.updateOffset(offsetEdit.text.toString(), false)
        }
        findViewById<ImageView>(R.id.unwind_offset_add).setOnClickListener {
            mvpPresenter?.updateOffset(offsetEdit.text.toString(), true)
        }
        findViewById<TextView>(R.id.unwind_submit).setOnClickListener { submit() }
        // The buttons are already wired; if binding throws, the page closes before the first
        // offset update.
        try {
            mvpPresenter?.bindPosition(position)
        } catch (e: Exception) {
            // No symbol config or price cached for the contract yet.
            ToastUtils.show(this, R.string.not_found_service)
            finish()
            return
        }
        // Runs the offset step once on an empty field after binding succeeds; any value the
        // presenter derives reaches the field through showSubtitle.
        mvpPresenter?.updateOffset("", false)
    }

    override fun initData() {
        if (!App.getInstance().isLoggedIn) finish()
    }

    private fun submit() {
        // Without a presenter a press does nothing.
        val presenter = mvpPresenter ?: return
        val volume = volumeEdit.text.toString()
        // An empty slippage field counts as 0.
        val offset = offsetEdit.text.toString().ifEmpty { "0" }
        when {
            !presenter.checkIsTrading() -> ToastUtils.show(this, R.string.trade_close)
            volume.isEmpty() || presenter.checkSize(volume) -> ToastUtils.show(this, R.string.trade_base_022)
            presenter.checkVolume(volume) -> ToastUtils.show(this, R.string.unwind_volume_over)
            presenter.checkOffset(offset) -> ToastUtils.show(this, R.string.trade_base_03)
            else -> {
                // The volume is parsed with ToastUtils.parseDouble and the slippage as a Long.
                val order = presenter.createMarketOrder(ToastUtils.parseDouble(volume), offset.toLong())
                showLoadingDialog()
                // MF mode submits through the presenter and waits for event 96; otherwise a
                // non-zero sendRequest result hides the dialog at once, and zero waits for event
                // 17.
                if (App.getInstance().clearOnLogout) {
                    presenter.submitOrder(order)
                } else if (ProductService.sendRequest(this, RequestType.TRADE_CLOSE_POSITION, order) != 0) {
                    hideLoadingDialog()
                }
            }
        }
    }

    @Subscribe(threadMode = ThreadMode.MAIN)
    override fun onEventMessage(data: MessageEvent<*>) {
        super.onEventMessage(data)
        when (data.code) {
            // Every tick is handed on, whatever its symbol; only the isInitialized guard applies
            // here.
            10 -> if (::position.isInitialized) mvpPresenter?.updateRealTimeTickPrice(data.msg as RecievePriceTick)
            96 -> {
                hideLoadingDialog()
                val reply = data.msg as ProcessorReply
                // "0" closes the page without a toast, "704" and "607" only hide the dialog, and
                // other codes show their mapped message or the raw code.
                when (reply.statusCode) {
                    "0" -> finish()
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
                // Another payload type returns with the dialog already hidden.
                val response = data.msg as? NewMarketOrderResponse ?: return
                // 0 and 10009 both close the page without a toast; other codes become a HintText
                // message.
                if (response.rtnCode == 0 || response.rtnCode == 10009) {
                    finish()
                } else {
                    ToastUtils.show(this, HintText(response.rtnCode).toMsg(this))
                }
            }
        }
    }

    override fun showTitle(title: String) {
        // The title slot carries the volume from the presenter.
        volumeEdit.setText(title)
    }

    override fun showSubtitle(subTitle: String) {
        // The subtitle slot carries the slippage.
        offsetEdit.setText(subTitle)
    }

    /** ask, bid, profit in the settle currency, the profit colour, the ask colour, digits. */
    override fun showColoredItem(key: String, value: String, unit: String, keyColor: TextColor, valueColor: TextColor, maxLines: Int) {
        findViewById<TextView>(R.id.unwind_ask).apply {
            text = key
            TextColorHelper.setTextColors(context, valueColor, this)
        }
        // The bid is set without a colour of its own.
        findViewById<TextView>(R.id.unwind_bid).text = value
        findViewById<TextView>(R.id.unwind_profit).apply {
            text = unit
            TextColorHelper.setTextColors(context, keyColor, this)
        }
    }

    /** ticket, product name, position type, volume, volume range, slippage range, open price. */
    override fun showCopyItem(key: String, value: String, index: Int, unitLeft: String, hint: String, unitRight: String, userVisible: String) {
        // The ticket gets a "#" prefix, and index, the position type, is turned into a buy or sell
        // name.
        findViewById<TextView>(R.id.unwind_ticket).text = "#$key"
        findViewById<TextView>(R.id.unwind_name).text = value
        findViewById<TextView>(R.id.unwind_type).text = ConvertUtils.getBuySellTypeName(this, index)
        // Each call overwrites whatever volume the user had typed.
        volumeEdit.setText(unitLeft)
        findViewById<TextView>(R.id.unwind_volume_range).text = hint
        findViewById<TextView>(R.id.unwind_offset_range).text = unitRight
        findViewById<TextView>(R.id.unwind_open_price).text = userVisible
    }

    companion object {
        private const val EXTRA_POSITION = "POSITION"

        @JvmStatic
        fun start(context: Context, position: Position) {
            // No new-task flag is added, so the context should be an Activity.
            context.startActivity(Intent(context, ModifyUnwindActivity::class.java).putExtra(EXTRA_POSITION, position))
        }
    }
}
