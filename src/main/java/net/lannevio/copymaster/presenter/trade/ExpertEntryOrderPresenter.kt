package net.lannevio.copymaster.presenter.trade

import android.content.Context
import android.widget.EditText
import java.math.BigDecimal
import kotlin.math.max
import kotlin.math.min
import kotlin.math.pow
import net.lannevio.copymaster.MFConnection.service.ServiceRequester
import net.lannevio.copymaster.basic.BaseActivity
import net.lannevio.copymaster.basic.DataCache
import net.lannevio.copymaster.basic.ProductRepository
import net.lannevio.copymaster.basic.TradeOrderView
import net.lannevio.copymaster.bean.EnOrderType
import net.lannevio.copymaster.bean.NewPendingOrder
import net.lannevio.copymaster.bean.RecievePriceTick
import net.lannevio.copymaster.bean.SymbolConfig
import net.lannevio.copymaster.bean.TextColor
import net.lannevio.copymaster.bean.UpdateOrder
import net.lannevio.copymaster.helpers.ConvertUtils
import net.lannevio.copymaster.helpers.TradeHelper
import net.lannevio.copymaster.presenter.BasePresenter
import net.lannevio.copymaster.sqlite.Mt5Order
import net.lannevio.marketmaster.appdemo2.R

/**
 * Presenter of the pending-order screens: entering a limit/stop order (ExpertOrderFragment) and
 * modifying one (ModifyOrderActivity). It keeps the symbol's settings, the order type, the entry
 * price and the stop-loss/take-profit input mode (0 = price, 1 = points), checks the inputs against
 * the latest tick and sends the order through the trading service.
 *
 * Rules: a buy limit and a sell stop must be entered at least stopLimitPrice below the current price
 * (ask for buys, bid for sells), a sell limit and a buy stop at least that far above it. A buy's
 * stop-loss lies at least stopLimitPrice below the entry price and its take-profit above it; a
 * sell's the other way round. In points mode a distance must be at least stopLimitPoint.
 *
 * The two screens call the same operations under different names; the second names are one-line
 * aliases at the end of the class.
 */
class ExpertEntryOrderPresenter(view: TradeOrderView) : BasePresenter<TradeOrderView>() {
    var metal = ""
    private var symbolConfig = SymbolConfig()
    private var orderType = EnOrderType.OP_BUY_LIMIT
    private var refMode = 0
    private var entryPrice = 0f
    private var lastAsk = 0f

    init {
        attachView(view)
    }

    // ---- symbol, type and tick ----

    /**
     * Loads the settings of [symbol] (nothing happens while none are cached) and shows its volume
     * range, its prices and the nearest allowed entry price. A market type given here becomes the
     * limit order of the same side.
     */
    fun loadSymbol(symbol: String?, type: EnOrderType? = null) {
        val config = DataCache.getSymbolConfigs()[symbol ?: return] ?: return
        metal = config.symbol.ifEmpty { symbol }
        symbolConfig = config
        if (type != null) {
            orderType = when (type) {
                EnOrderType.OP_BUY -> EnOrderType.OP_BUY_LIMIT
                EnOrderType.OP_SELL -> EnOrderType.OP_SELL_LIMIT
                else -> type
            }
        }
        view?.onReinstallView(String.format("%.2f", config.volumeMin), String.format("%.2f", config.volumeMax))
        DataCache.instance.priceTicks[metal]?.let { updateTick(it) }
        view?.changeTradeType(orderType, priceBound())
    }

    fun selectOrderType(type: EnOrderType) {
        orderType = type
        DataCache.instance.priceTicks[metal]?.let { updateTick(it) }
        view?.changeTradeType(orderType, priceBound())
    }

    fun getSymbolConfig(): SymbolConfig = symbolConfig

    fun getOrderTypeCode(): Int = orderType.ordinal

    /** isTrading 0 means the contract can be traded. */
    fun isClosed(): Boolean = symbolConfig.isTrading != 0

    fun isTickValid(tick: RecievePriceTick): Boolean = tick.symbol == metal

    /** Shows the tick's prices with the entry-price hint, and refreshes the SL/TP hints. */
    fun updateTick(tick: RecievePriceTick) {
        val color = if (tick.ask >= lastAsk) TextColor.RISE else TextColor.FALL
        lastAsk = tick.ask
        val bound = priceBound(currentPrice(tick))
        view?.onUpdateRealTimeTickPrice(boundLabel(bound, entryBelow()), bound, color,
            format(tick.ask), format(tick.bid), symbolConfig.digits)
        showStopLimitTips()
    }

    /** The price an order of the current type executes at: the ask for buys, the bid for sells. */
    fun getCurrentPrice(): Float = DataCache.instance.priceTicks[metal]?.let { currentPrice(it) } ?: 0f

    // ---- entry price ----

    fun onPriceChanged(price: Float) {
        entryPrice = price
        showStopLimitTips()
    }

    /** One tick step up or down; an empty field gets the nearest allowed price. */
    fun adjustPrice(priceStr: String, increase: Boolean) {
        val text = if (priceStr.isBlank()) {
            format(priceBound())
        } else {
            format(step(priceStr, tickStep(), increase).toFloat())
        }
        view?.onUpdatePrice(text)
    }

    fun isPriceInvalid(price: Float): Boolean {
        if (DataCache.instance.priceTicks[metal] == null) return false
        return isPriceLimitInvalid(price, priceBound())
    }

    /** Whether [price] lies on the wrong side of the allowed bound [tipsPrice]. */
    fun isPriceLimitInvalid(price: Float, tipsPrice: Float): Boolean = when (orderType) {
        EnOrderType.OP_BUY_LIMIT, EnOrderType.OP_SELL_STOP -> price > tipsPrice
        EnOrderType.OP_SELL_LIMIT, EnOrderType.OP_BUY_STOP -> price < tipsPrice
        else -> false
    }

    // ---- volume ----

    /** One volume step up or down within the symbol's range; an empty field gets the minimum. */
    fun adjustLimit(sizeStr: String, increase: Boolean) {
        val c = symbolConfig
        val size = sizeStr.toDoubleOrNull()
        val next = if (size == null) {
            c.volumeMin
        } else {
            val s = BigDecimal(size.toString())
            val st = BigDecimal(volumeStep().toString())
            (if (increase) s.add(st) else s.subtract(st)).toDouble()
        }
        view?.updateSize(String.format("%.2f", min(max(next, c.volumeMin), c.volumeMax)))
    }

    /** An empty field is not an error here (the submit checks it); text outside the range is. */
    fun isVolumeInvalid(sizeStr: String): Boolean {
        if (sizeStr.isBlank()) return false
        val size = sizeStr.toDoubleOrNull() ?: return true
        return size < symbolConfig.volumeMin || size > symbolConfig.volumeMax
    }

    // ---- stop-loss and take-profit ----

    fun setRefMode(mode: Int) {
        refMode = mode
    }

    fun getPriceMode(): Int = refMode

    /**
     * Switches SL/TP input between price (0) and points (1). The screen clears both fields right
     * after, so only the mode and the hints change here.
     */
    fun applyRefMode(mode: Int, priceStr: String, lossView: EditText, profitView: EditText) {
        refMode = mode
        priceStr.toFloatOrNull()?.let { entryPrice = it }
        showStopLimitTips()
    }

    fun adjustStopLoss(slStr: String, increase: Boolean, priceStr: String) {
        view?.onUpdateStopPrice(adjustStop(slStr, increase, base(priceStr.toFloatOrNull() ?: 0f), true))
    }

    fun adjustProfit(tpStr: String, increase: Boolean, priceStr: String) {
        view?.onUpdateLimitPrice(adjustStop(tpStr, increase, base(priceStr.toFloatOrNull() ?: 0f), false))
    }

    /** The stop-loss field as a price: itself in price mode, [basePrice] minus (buy) or plus (sell) the points. */
    fun getStopPrice(slStr: String, basePrice: Float): Float = toPrice(slStr, base(basePrice), true)

    fun getLimitPrice(tpStr: String, basePrice: Float): Float = toPrice(tpStr, base(basePrice), false)

    /** [value] is the field's value in the current mode, checked against the entry price [basePrice]. */
    fun isLossInvalid(value: Float, basePrice: Float): Boolean =
        if (refMode == 1) value < symbolConfig.stopLimitPoint else isStopLossError(value, basePrice)

    fun isProfitInvalid(value: Float, basePrice: Float): Boolean =
        if (refMode == 1) value < symbolConfig.stopLimitPoint else isTakeProfitError(value, basePrice)

    /** Whether the stop-loss price [stopLoss] is too close to, or beyond, the entry price. */
    fun isStopLossError(stopLoss: Float, basePrice: Float): Boolean {
        val b = BigDecimal(base(basePrice).toString())
        return if (isBuy()) stopLoss > b.subtract(stopLimit()).toFloat() else stopLoss < b.add(stopLimit()).toFloat()
    }

    fun isTakeProfitError(takeProfit: Float, basePrice: Float): Boolean {
        val b = BigDecimal(base(basePrice).toString())
        return if (isBuy()) takeProfit < b.add(stopLimit()).toFloat() else takeProfit > b.subtract(stopLimit()).toFloat()
    }

    /** The profit or loss, in the settle currency, if the stop-loss is hit (entry and volume as typed). */
    fun setStopInfo(priceStr: String, slStr: String, volume: Float) {
        view?.onUpdateRefStopLossPrice(amountAt(priceStr, slStr, volume, true))
    }

    fun setLimitInfo(priceStr: String, tpStr: String, volume: Float) {
        view?.onUpdateRefLimitProfitPrice(amountAt(priceStr, tpStr, volume, false))
    }

    /** The stop-loss field as a price (what points mode stands for). */
    fun updateStopRealized(slStr: String, price: Float) {
        view?.onUpdateStopRealized(priceAt(slStr, price, true))
    }

    fun updateLimitRealized(tpStr: String, price: Float) {
        view?.onUpdateLimitRealized(priceAt(tpStr, price, false))
    }

    // ---- orders ----

    /** A pending order of the current type; [typeTime] is its time-in-force id. */
    fun placeOrder(volume: Double, price: Float, sl: Float, tp: Float, typeTime: Int): NewPendingOrder =
        NewPendingOrder(symbol = metal, type = orderType.ordinal, volume = volume, orderPrice = price,
            SL = sl, TP = tp, typeTime = typeTime).also { it.contractSize = symbolConfig.contractSize }

    /** Same, with the good-till ids of the stop-loss, the take-profit and the order. */
    fun placeOrderGoodTill(volume: Double, price: Float, sl: Float, slGoodTill: Int, tp: Float, tpGoodTill: Int,
                           goodTill: Int): NewPendingOrder =
        NewPendingOrder(symbol = metal, type = orderType.ordinal, volume = volume, orderPrice = price,
            SL = sl, TP = tp, SLGT = slGoodTill, TPGT = tpGoodTill, typeTime = goodTill)
            .also { it.contractSize = symbolConfig.contractSize }

    /** Sends the order to the trading service; the reply comes back as event 96. */
    fun placeBulkOrder(order: NewPendingOrder) {
        order.contractSize = symbolConfig.contractSize
        ServiceRequester(BaseActivity.mService, BaseActivity.mServiceMessengerHandler).placePendingOrder(order)
    }

    // ---- modifying a pending order ----

    /** Loads [order]'s symbol and type and shows the order; [context] gives the labels. */
    fun initOrder(order: Mt5Order, context: Context) {
        val type = order.type ?: return
        orderType = EnOrderType.values()[type]
        metal = order.symbol
        val config = DataCache.getSymbolConfigs()[metal] ?: return
        symbolConfig = config
        entryPrice = order.priceOrder ?: 0f
        val name = ProductRepository.findProduct(metal)?.showName() ?: metal
        val expiry = if (order.timeExpiration > 0) {
            ConvertUtils.formatTimestamp(order.timeExpiration * 1000, "yyyy-MM-dd HH:mm:ss")
        } else {
            context.getString(R.string.gtc)
        }
        view?.onReinstallView(String.format("%.2f", config.volumeMin), String.format("%.2f", config.volumeMax))
        view?.onInitConfig(order.ticket.toString(), name, type, String.format("%.2f", order.initialVolume),
            format(entryPrice), expiry)
        DataCache.instance.priceTicks[metal]?.let { updateTick(it) }
    }

    /** Sends the changed order to the trading service; the reply comes back as event 96. */
    fun updateOrder(data: UpdateOrder) {
        data.contractSize = symbolConfig.contractSize
        ServiceRequester(BaseActivity.mService, BaseActivity.mServiceMessengerHandler).updateOrder(data)
    }

    // ---- the names ModifyOrderActivity uses ----

    fun isTradeClosed(): Boolean = isClosed()
    fun isSameSymbol(tick: RecievePriceTick): Boolean = isTickValid(tick)
    fun updatePriceTick(tick: RecievePriceTick) = updateTick(tick)
    fun updateEntryPrice(price: Float) = onPriceChanged(price)
    fun isPriceError(price: Float): Boolean = isPriceInvalid(price)
    fun isPriceOutOfRange(price: Float, tipsPrice: Float): Boolean = isPriceLimitInvalid(price, tipsPrice)
    fun adjustVolume(sizeStr: String, increase: Boolean) = adjustLimit(sizeStr, increase)
    fun isVolumeError(sizeStr: String): Boolean = isVolumeInvalid(sizeStr)
    fun switchInputMode(mode: Int, priceStr: String, lossView: EditText, profitView: EditText) =
        applyRefMode(mode, priceStr, lossView, profitView)
    fun adjustTakeProfit(tpStr: String, increase: Boolean, priceStr: String) = adjustProfit(tpStr, increase, priceStr)
    fun getStopLossPrice(slStr: String, basePrice: Float): Float = getStopPrice(slStr, basePrice)
    fun getTakeProfitPrice(tpStr: String, basePrice: Float): Float = getLimitPrice(tpStr, basePrice)

    fun calcStopRealized(priceStr: String, slStr: String, volume: Float) {
        view?.onUpdateStopRealized(amountAt(priceStr, slStr, volume, true))
    }

    fun calcLimitRealized(priceStr: String, tpStr: String, volume: Float) {
        view?.onUpdateLimitRealized(amountAt(priceStr, tpStr, volume, false))
    }

    fun calcRefStopLossPrice(slStr: String, price: Float) {
        view?.onUpdateRefStopLossPrice(priceAt(slStr, price, true))
    }

    fun calcRefLimitProfitPrice(tpStr: String, price: Float) {
        view?.onUpdateRefLimitProfitPrice(priceAt(tpStr, price, false))
    }

    // ---- helpers ----

    private fun isBuy(): Boolean = orderType == EnOrderType.OP_BUY || orderType == EnOrderType.OP_BUY_LIMIT ||
            orderType == EnOrderType.OP_BUY_STOP

    /** Buy limits and sell stops lie below the current price. */
    private fun entryBelow(): Boolean = orderType == EnOrderType.OP_BUY_LIMIT || orderType == EnOrderType.OP_SELL_STOP

    private fun currentPrice(tick: RecievePriceTick): Float = if (isBuy()) tick.ask else tick.bid

    private fun stopLimit(): BigDecimal = BigDecimal(symbolConfig.stopLimitPrice.toString())

    /** The nearest allowed entry price for the current type. */
    private fun priceBound(current: Float = getCurrentPrice()): Float {
        val c = BigDecimal(current.toString())
        return when (orderType) {
            EnOrderType.OP_BUY_LIMIT, EnOrderType.OP_SELL_STOP -> c.subtract(stopLimit()).toFloat()
            EnOrderType.OP_SELL_LIMIT, EnOrderType.OP_BUY_STOP -> c.add(stopLimit()).toFloat()
            else -> current
        }
    }

    private fun boundLabel(bound: Float, below: Boolean): String =
        String.format((if (below) "(≤" else "(≥") + "%." + symbolConfig.digits + "f)", bound)

    /** The entry price, falling back to the current price while none is typed. */
    private fun base(price: Float): Float = if (price > 0f) price else if (entryPrice > 0f) entryPrice else getCurrentPrice()

    private fun showStopLimitTips() {
        if (refMode == 1) {
            val label = String.format("(≥%d)", symbolConfig.stopLimitPoint)
            view?.onUpdateStopLimitTips(label, label)
            return
        }
        val b = BigDecimal(base(0f).toString())
        val below = b.subtract(stopLimit()).toFloat()
        val above = b.add(stopLimit()).toFloat()
        if (isBuy()) {
            view?.onUpdateStopLimitTips(boundLabel(below, true), boundLabel(above, false))
        } else {
            view?.onUpdateStopLimitTips(boundLabel(above, false), boundLabel(below, true))
        }
    }

    private fun format(price: Float): String = String.format("%." + symbolConfig.digits + "f", price)

    private fun pointSize(): Float =
        if (symbolConfig.point > 0f) symbolConfig.point else 10.0.pow(-symbolConfig.digits.toDouble()).toFloat()

    private fun tickStep(): Float = if (symbolConfig.tickStep > 0f) symbolConfig.tickStep else pointSize()

    private fun volumeStep(): Double = when {
        symbolConfig.volumeStep > 0 -> symbolConfig.volumeStep
        symbolConfig.offset > 0 -> symbolConfig.offset
        else -> 0.01
    }

    private fun step(valueStr: String, step: Float, increase: Boolean): BigDecimal {
        val v = BigDecimal(valueStr.trim().toFloatOrNull()?.toString() ?: "0")
        val s = BigDecimal(step.toString())
        return if (increase) v.add(s) else v.subtract(s)
    }

    /** The SL ([isStop]) or TP field as a price; an empty or unreadable field gives 0. */
    private fun toPrice(valueStr: String, basePrice: Float, isStop: Boolean): Float {
        val value = valueStr.trim().toFloatOrNull() ?: return 0f
        if (refMode == 0) return value
        val distance = BigDecimal(value.toString()).multiply(BigDecimal(pointSize().toString()))
        val b = BigDecimal(basePrice.toString())
        // A buy's stop-loss and a sell's take-profit lie below the entry price.
        return if (isBuy() == isStop) b.subtract(distance).toFloat() else b.add(distance).toFloat()
    }

    /** One step of the SL/TP field; an empty field gets the nearest allowed value. */
    private fun adjustStop(valueStr: String, increase: Boolean, basePrice: Float, isStop: Boolean): String {
        if (refMode == 1) {
            if (valueStr.isBlank()) return symbolConfig.stopLimitPoint.toString()
            val points = valueStr.trim().toFloatOrNull()?.toInt() ?: 0
            return max(0, if (increase) points + 1 else points - 1).toString()
        }
        if (valueStr.isBlank()) {
            val b = BigDecimal(basePrice.toString())
            val below = b.subtract(stopLimit()).toFloat()
            val above = b.add(stopLimit()).toFloat()
            return format(if (isBuy() == isStop) below else above)
        }
        return format(step(valueStr, tickStep(), increase).toFloat())
    }

    private fun priceAt(valueStr: String, price: Float, isStop: Boolean): String {
        if (valueStr.isBlank()) return "0.00"
        return format(toPrice(valueStr, base(price), isStop))
    }

    /** (target − entry) × lots × contract size for a buy, the opposite for a sell, in the settle currency. */
    private fun amountAt(priceStr: String, valueStr: String, volume: Float, isStop: Boolean): String {
        if (valueStr.isBlank()) return "0.00"
        val entry = base(priceStr.trim().toFloatOrNull() ?: 0f)
        val target = toPrice(valueStr, entry, isStop)
        val diff = BigDecimal(target.toString()).subtract(BigDecimal(entry.toString()))
        val units = BigDecimal(volume.toString()).multiply(BigDecimal(symbolConfig.contractSize.toString()))
        val pl = (if (isBuy()) diff else diff.negate()).multiply(units)
        return String.format("%.2f", TradeHelper.convertToSettleCurrency(metal, pl.toDouble()))
    }
}
