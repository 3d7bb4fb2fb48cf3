/*
 * Backs an order-entry screen for one symbol. It reads the latest bid/ask tick from DataCache and
 * the symbol's SymbolConfig, derives prices, range labels, volumes and estimated profit from them,
 * and pushes formatted strings to the attached StringCallback view. loadSymbol must run before
 * nearly every other method, because it fills the lateinit symbolConfig and resets ticket to 0,
 * and setOrderTypeAndRefresh re-renders after a buy/sell switch. The ticket field switches stop
 * loss and take profit between absolute prices and point distances, and in point mode App's
 * clearOnLogout flag chooses between a digits-based and a point-based conversion. sendOrder hands
 * the finished order to ServiceRequester.
 */
package net.lannevio.copymaster.presenter.trade

import android.widget.EditText

import java.math.BigDecimal

import kotlin.math.pow

import net.lannevio.copymaster.MFConnection.service.ServiceRequester
import net.lannevio.copymaster.basic.App
import net.lannevio.copymaster.basic.BaseActivity
import net.lannevio.copymaster.basic.DataCache
import net.lannevio.copymaster.basic.StringCallback
import net.lannevio.copymaster.basic.ToastUtils
import net.lannevio.copymaster.bean.EnOrderType
import net.lannevio.copymaster.bean.MarketOrder
import net.lannevio.copymaster.bean.RecievePriceTick
import net.lannevio.copymaster.bean.SymbolConfig
import net.lannevio.copymaster.helpers.TradeHelper
import net.lannevio.copymaster.presenter.BasePresenter

class OrderEntryPresenter(view: StringCallback) : BasePresenter<StringCallback>() {
    /**
     * Set only by loadSymbol; any method that reads it earlier throws
     * UninitializedPropertyAccessException.
     */
    private lateinit var symbolConfig: SymbolConfig
    /**
     * Integer bounds for point offsets, checked by isOffsetOutOfRange and used as clamps by
     * stepVolume; loadSymbol displays them but never changes them.
     */
    private var minVolume = 0
    private var maxVolume = 100

    var orderType = EnOrderType.OP_BUY
    /**
     * Key into both DataCache.instance.priceTicks and DataCache.getSymbolConfigs(); the many `!!`
     * lookups throw if no tick or config exists for it.
     */
    var metal = ""

    // When ticket > 0, stop loss / take profit inputs are distances in points instead of prices.
    var ticket = 0

    init {
        attachView(view)
    }

    /**
     * The price a position would close at: a buy closes at the bid and a sell at the ask, which is
     * the reverse of getOpenPrice. Order types other than buy and sell give 0.
     */
    private fun getClosePrice(tick: RecievePriceTick = DataCache.instance.priceTicks[metal]!!): Float {
        return when (orderType) {
            EnOrderType.OP_BUY -> tick.bid
            EnOrderType.OP_SELL -> tick.ask
            else -> 0f
        }
    }

    fun getOpenPrice(): Float {
        val tick = DataCache.instance.priceTicks[metal]!!
        return when (orderType) {
            EnOrderType.OP_BUY -> tick.ask
            EnOrderType.OP_SELL -> tick.bid
            else -> 0f
        }
    }

    /**
     * Returns true whenever the config's isTrading value is non-zero.
     */
    fun isNotTrading(): Boolean {
        return symbolConfig.isTrading != 0
    }

    fun getPriceTag2(): String {
        val tick = DataCache.instance.priceTicks[metal]!!
        return tick.priceTag
    }

    /**
     * Exchanges the field's visible text with the string stashed in its tag, so two calls restore
     * the original. Example: text "1.5" and tag "2.0" become text "2.0" and tag "1.5"; with no
     * tag, the text becomes def.
     */
    fun swapEditText(editText: EditText, def: String = "") {
        val str = editText.text.toString()
        val tag = editText.tag
        editText.setText(if (tag != null) {
            tag.toString()
        } else {
            def
        })
        editText.tag = str
    }

    /**
     * Seeds the open-price field one stopLimitPrice away from the close price, away from the
     * market side. Example with digits 2 and stopLimitPrice 0.5: a buy with bid 1800.25 gives
     * "1800.75". In point mode it returns stopLimitPoint instead. BigDecimal on the toString forms
     * avoids float rounding in the add.
     */
    private fun formatOpenPrice(autoPrice: Float): String {
        val p = BigDecimal(symbolConfig.stopLimitPrice.toString())
        val text = if (ticket == 0) {
            val price = String.format("%." + symbolConfig.digits + "f", when (orderType) {
                EnOrderType.OP_BUY -> BigDecimal(autoPrice.toString()).add(p).toFloat()
                EnOrderType.OP_SELL -> BigDecimal(autoPrice.toString()).subtract(p).toFloat()
                else -> 0f
            })
            price
        } else {
            symbolConfig.stopLimitPoint.toString()
        }
        return text
    }

    /**
     * Mirror of formatOpenPrice that moves the price toward the loss side (below for a buy, above
     * for a sell). Here the arithmetic is done directly in Float.
     */
    private fun formatStopPrice(autoPrice: Float): String {
        val text = if (ticket == 0) {
            val price = String.format("%." + symbolConfig.digits + "f", when (orderType) {
                EnOrderType.OP_BUY -> autoPrice - symbolConfig.stopLimitPrice
                EnOrderType.OP_SELL -> autoPrice + symbolConfig.stopLimitPrice
                else -> 0f
            })
            price
        } else {
            symbolConfig.stopLimitPoint.toString()
        }
        return text
    }

    /**
     * Empty input seeds a default value. In price mode the value moves by one tickStep and is
     * rounded to digits. In point mode it moves by one whole point and toInt throws on non-integer
     * text. The result reaches the view through showSuccess.
     */
    fun stepOpenPrice(priceStr: String, next: Boolean = false) {
        if (priceStr.isNullOrEmpty()) {
            val autoClosePrice = getClosePrice()
            getView()?.showSuccess(formatOpenPrice(autoClosePrice))
        } else {
            if (ticket == 0) {
                val price = ToastUtils.parseFloat(priceStr)
                val p = if (next) {
                    price + symbolConfig.tickStep
                } else {
                    price - symbolConfig.tickStep
                }
                getView()?.showSuccess(String.format("%." + symbolConfig.digits + "f", p))
            } else {
                val view = getView()
                if (view != null) {
                    val point = priceStr.toInt()
                    val n = if (next) (point + 1) else (point - 1)
                    view.showSuccess(n.toString())
                }
            }
        }
    }

    /**
     * Same stepping as stepOpenPrice, but it seeds from formatStopPrice and reports through
     * showProgress, so the two fields stay on separate view callbacks.
     */
    fun stepStopPrice(priceStr: String, next: Boolean = false) {
        if (priceStr.isNullOrEmpty()) {
            val autoClosePrice = getClosePrice()
            getView()?.showProgress(formatStopPrice(autoClosePrice))
        } else {
            if (ticket == 0) {
                val price = ToastUtils.parseFloat(priceStr)
                val p = if (next) {
                    price + symbolConfig.tickStep
                } else {
                    price - symbolConfig.tickStep
                }
                getView()?.showProgress(String.format("%." + symbolConfig.digits + "f", p))
            } else {
                val view = getView()
                if (view != null) {
                    val point = priceStr.toInt()
                    val n = if (next) (point + 1) else (point - 1)
                    view.showProgress(n.toString())
                }
            }
        }
    }

    /**
     * Returns true only for a non-empty size outside [volumeMin, volumeMax] inclusive; empty input
     * counts as in range.
     */
    fun isVolumeOutOfRange(sizeStr: String): Boolean {
        if (sizeStr.length > 0) {
            val size = ToastUtils.parseFloat(sizeStr)
            val volumeMin = symbolConfig.volumeMin.toDouble()
            val volumeMax = symbolConfig.volumeMax.toDouble()
            val valueOf = size.toDouble()
            return !(valueOf >= volumeMin && valueOf <= volumeMax)
        }
        return false
    }

    /**
     * Point offsets must lie within [minVolume, maxVolume] inclusive; toInt throws on non-integer
     * text.
     */
    fun isOffsetOutOfRange(offsetStr: String): Boolean {
        if (offsetStr.length > 0) {
            val point = offsetStr.toInt()
            return minVolume > point || maxVolume < point
        }
        return false
    }

    /**
     * Integer stepper clamped to [minVolume, maxVolume]. Example with the defaults 0..100: "99"
     * stepped up shows "100" because 100 is not below maxVolume, and "1" stepped down shows "0".
     * Empty input shows minVolume.
     */
    fun stepVolume(sizeStr: String, next: Boolean) {
        if (sizeStr.isNullOrEmpty()) {
            getView()?.showInfo(minVolume.toString())
        } else {
            val size = sizeStr.toInt()
            if (next) {
                if ((size + 1) < maxVolume) {
                    getView()?.showInfo((size + 1).toString())
                } else {
                    getView()?.showInfo(maxVolume.toString())
                }
            } else {
                if ((size - 1) > minVolume) {
                    getView()?.showInfo((size - 1).toString())
                } else {
                    getView()?.showInfo(minVolume.toString())
                }
            }
        }
    }

    /**
     * Lot stepper that moves by symbolConfig.offset and clamps to the config's volume range,
     * always printed with two decimals. Example with offset 0.01: "0.05" plus gives "0.06". Empty
     * input shows volumeMin.
     */
    fun updateVolume(sizeStr: String, isPlus: Boolean) {
        val volumeMin = symbolConfig.volumeMin.toDouble()
        if (sizeStr.isNullOrEmpty()) {
            getView()?.showError(String.format("%.2f", volumeMin))
        } else {
            val size = ToastUtils.parseFloat(sizeStr)
            val valueOf = size.toDouble()
            if (isPlus) {
                val volumeMax = symbolConfig.volumeMax.toDouble()
                if ((symbolConfig.offset + valueOf) < volumeMax) {
                    getView()?.showError(String.format("%.2f", valueOf + symbolConfig.offset))
                } else {
                    getView()?.showError(String.format("%.2f", volumeMax))
                }
            } else {
                if ((valueOf - symbolConfig.offset) > volumeMin) {
                    getView()?.showError(String.format("%.2f", valueOf - symbolConfig.offset))
                } else {
                    getView()?.showError(String.format("%.2f", volumeMin))
                }
            }
        }
    }

    /**
     * Ask comes first and bid second in showErrorPair, both rounded to the symbol's digits.
     */
    fun showPriceTicks(temp: RecievePriceTick = DataCache.instance.priceTicks[metal]!!) {
        val askText = String.format("%." + symbolConfig.digits + "f", temp.ask)
        val bidText = String.format("%." + symbolConfig.digits + "f", temp.bid)
        getView()?.showErrorPair(askText, bidText)
    }

    /**
     * In point mode both labels show the same minimum distance, e.g. "(≥50)". In price mode the
     * labels are built around the bid for a buy and around the ask for a sell. For a buy with bid
     * 1800.00 and stopLimitPrice 0.5, the stop label is "(≤1799.50)" and the profit label is
     * "(≥1800.50)".
     */
    fun showStopLimitLabels(priceTick: RecievePriceTick = DataCache.instance.priceTicks[metal]!!) {
        if (ticket > 0) {
            val slLabel = String.format("(≥%d)", symbolConfig.stopLimitPoint)
            val tpLabel = String.format("(≥%d)", symbolConfig.stopLimitPoint)
            getView()?.showTextPair(slLabel, tpLabel)
        } else {
            val s = BigDecimal(symbolConfig.stopLimitPrice.toString())
            when (orderType) {
                EnOrderType.OP_BUY -> {
                    val slLabel = String.format("(≤%." + symbolConfig.digits + "f)", BigDecimal(priceTick.bid.toString()).subtract(s).toFloat())
                    val tpLabel = String.format("(≥%." + symbolConfig.digits + "f)", BigDecimal(priceTick.bid.toString()).add(s).toFloat())
                    getView()?.showTextPair(slLabel, tpLabel)
                }
                EnOrderType.OP_SELL -> {
                    val slLabel = String.format("(≥%." + symbolConfig.digits + "f)", BigDecimal(priceTick.ask.toString()).add(s).toFloat())
                    val tpLabel = String.format("(≤%." + symbolConfig.digits + "f)", BigDecimal(priceTick.ask.toString()).subtract(s).toFloat())
                    getView()?.showTextPair(slLabel, tpLabel)
                }
                else -> {
                }
            }
        }
    }

    /**
     * Must run before the other methods. It leaves point mode by setting ticket to 0, then shows
     * the volume limits and point bounds, the prices, and the stop/limit labels, in that order.
     */
    fun loadSymbol(metal: String = this.metal) {
        ticket = 0
        this.symbolConfig = DataCache.getSymbolConfigs()[metal]!!
        getView()?.showFourFields(String.format("%.2f", symbolConfig.volumeMin), String.format("%.2f", symbolConfig.volumeMax), minVolume.toString(), maxVolume.toString())
        showPriceTicks()
        showStopLimitLabels()
    }

    /**
     * Only the price and label displays depend on the direction, so only those two are refreshed.
     */
    fun setOrderTypeAndRefresh(tradeType: EnOrderType) {
        orderType = tradeType
        showPriceTicks()
        showStopLimitLabels()
    }

    /**
     * The cast throws ClassCastException unless data is a MarketOrder. contractSize is copied from
     * the loaded config before the order is sent.
     */
    fun sendOrder(data: Any) {
        val order = data as MarketOrder
        order.contractSize = symbolConfig.contractSize
        ServiceRequester(BaseActivity.mService, BaseActivity.mServiceMessengerHandler).placeMarketOrder(order)
    }

    /**
     * Empty input yields 0. In price mode the text is parsed as the price itself. In point mode
     * the points become a distance that is added to the current price for a buy and subtracted for
     * a sell.
     */
    fun calcTakeProfitPrice(tpStr: String): Float {
        return if (tpStr.isNullOrEmpty()) {
            0f
        } else {
            if (ticket > 0) {
                // With the flag set, points are scaled by 10^digits and applied to the live bid
                // for a buy or ask for a sell. Example: digits 2 and "50" give 0.5, so a buy with
                // bid 1800.00 gives 1800.50.
                if (App.getInstance().clearOnLogout) {
                    val nextPrice = DataCache.instance.priceTicks[metal]!!
                    val bid = nextPrice.bid
                    val ask = nextPrice.ask
                    val point = 10.0.pow(symbolConfig.digits.toDouble()).toFloat()
                    val profitPriceStep = tpStr.toFloat() / point
                    when (orderType) {
                        EnOrderType.OP_BUY -> bid + profitPriceStep
                        EnOrderType.OP_SELL -> ask - profitPriceStep
                        else -> 0f
                    }
                } else {
                    // Otherwise points are multiplied by the config's point size, or 0.01 if the
                    // lookup fails. Example: "50" gives 0.50 off the close price.
                    // BigDecimal(tpStr) throws on non-numeric text.
                    val autoClosePrice = getClosePrice()
                    val autoStopPrice = BigDecimal(autoClosePrice.toString())
                    val point = DataCache.getSymbolConfigs()[metal]?.point ?: 0.01f
                    val profitPriceStep = BigDecimal(point.toString())
                    val profitPrice = BigDecimal(tpStr).multiply(profitPriceStep)
                    when (orderType) {
                        EnOrderType.OP_BUY -> autoStopPrice.add(profitPrice).toFloat()
                        EnOrderType.OP_SELL -> autoStopPrice.subtract(profitPrice).toFloat()
                        else -> 0f
                    }
                }
            } else {
                ToastUtils.parseFloat(tpStr)
            }
        }
    }

    /**
     * Returns true when the entry is below the required distance. In point mode that means fewer
     * points than stopLimitPoint. In price mode it means a buy price under close+stopLimitPrice or
     * a sell price over close−stopLimitPrice. Empty or non-integer point text returns false.
     */
    fun isValidTakeProfit(tpStr: String): Boolean {
        if (tpStr.length > 0) {
            val profitPrice: Float
            if (ticket > 0) {
                return try {
                    val takeProfitPrice = tpStr.toInt()
                    val minTakeProfitPrice = symbolConfig.stopLimitPoint
                    takeProfitPrice < minTakeProfitPrice
                } catch (e: Exception) {
                    return false
                }
            } else {
                profitPrice = ToastUtils.parseFloat(tpStr)
                val autoStopPrice = BigDecimal(getClosePrice().toString())
                val stopLimitPrice = BigDecimal(symbolConfig.stopLimitPrice.toString())
                when (orderType) {
                    EnOrderType.OP_BUY -> return profitPrice < autoStopPrice.add(stopLimitPrice).toFloat()
                    EnOrderType.OP_SELL -> return profitPrice > autoStopPrice.subtract(stopLimitPrice).toFloat()
                    else -> return false
                }
            }
        } else {
            return false
        }
    }

    /**
     * Counterpart of calcTakeProfitPrice with the direction reversed: the distance is subtracted
     * for a buy and added for a sell.
     */
    fun calcStopLossPrice(slStr: String): Float {
        return if (slStr.isNullOrEmpty()) {
            0f
        } else {
            if (ticket > 0) {
                if (App.getInstance().clearOnLogout) {
                    val toTick = DataCache.instance.priceTicks[metal]!!
                    val bid = toTick.bid
                    val ask = toTick.ask
                    val point = 10.0.pow(symbolConfig.digits.toDouble()).toFloat()
                    val profitPriceStep = slStr.toFloat() / point
                    when (orderType) {
                        EnOrderType.OP_BUY -> bid - profitPriceStep
                        EnOrderType.OP_SELL -> ask + profitPriceStep
                        else -> 0f
                    }
                } else {
                    val autoClosePrice = getClosePrice()
                    val autoStopPrice = BigDecimal(autoClosePrice.toString())
                    val point = DataCache.getSymbolConfigs()[metal]?.point ?: 0.01f
                    val profitPriceStep = BigDecimal(point.toString())
                    val profitPrice = BigDecimal(slStr).multiply(profitPriceStep)
                    when (orderType) {
                        EnOrderType.OP_BUY -> autoStopPrice.subtract(profitPrice).toFloat()
                        EnOrderType.OP_SELL -> autoStopPrice.add(profitPrice).toFloat()
                        else -> 0f
                    }
                }
            } else {
                ToastUtils.parseFloat(slStr)
            }
        }
    }

    /**
     * Returns true when the stop is too close. In point mode that means fewer points than
     * stopLimitPoint. In price mode it means a buy stop above close−stopLimitPrice or a sell stop
     * below close+stopLimitPrice.
     */
    fun isValidStopLoss(slStr: String): Boolean {
        if (slStr.length > 0) {
            val profitPrice: Float
            if (ticket > 0) {
                return try {
                    val stopLossPrice = slStr.toInt()
                    val minStopLossPrice = symbolConfig.stopLimitPoint
                    stopLossPrice < minStopLossPrice
                } catch (e: Exception) {
                    return false
                }
            } else {
                profitPrice = ToastUtils.parseFloat(slStr)
                val autoStopPrice = BigDecimal(getClosePrice().toString())
                val stopLimitPrice = BigDecimal(symbolConfig.stopLimitPrice.toString())
                when (orderType) {
                    EnOrderType.OP_BUY -> return profitPrice > autoStopPrice.subtract(stopLimitPrice).toFloat()
                    EnOrderType.OP_SELL -> return profitPrice < autoStopPrice.add(stopLimitPrice).toFloat()
                    else -> return false
                }
            }
        } else {
            return false
        }
    }

    /**
     * Shown through showHint; the stop-loss value goes through showLoading instead.
     */
    fun showTakeProfitPrice(tpStr: String) {
        val tp = String.format("%." + symbolConfig.digits + "f", calcTakeProfitPrice(tpStr))
        getView()?.showHint(tp)
    }

    fun showStopLossPrice(slStr: String) {
        val tp = String.format("%." + symbolConfig.digits + "f", calcStopLossPrice(slStr))
        getView()?.showLoading(tp)
    }

    /**
     * Estimates the result of hitting the stop, in price units times contracts×contractSize, then
     * converts it with TradeHelper. Example in price mode: a buy with stop 1795.00, ask 1800.30,
     * 0.1 contracts and contractSize 100 gives (1795.00−1800.30)×10 = −53.0 before conversion.
     */
    fun showProfit(stopPriceStr: String, contracts: Float) {
        val size = BigDecimal(contracts.toString())
        val contractSize = BigDecimal(symbolConfig.contractSize.toString())
        val amount = size.multiply(contractSize)

        val toTick = DataCache.instance.priceTicks[metal]!!
        // Throws NumberFormatException on empty or non-numeric text, so callers must pass a
        // number.
        val stopPrice = BigDecimal(stopPriceStr)
        val closePrice = if (ticket == 0) {
            when (orderType) {
                EnOrderType.OP_BUY -> {
                    stopPrice.subtract(BigDecimal(toTick.ask.toString()))
                }
                EnOrderType.OP_SELL -> {
                    stopPrice.subtract(BigDecimal(toTick.bid.toString())).multiply(BigDecimal(-1))
                }
                else -> {
                    BigDecimal(0)
                }
            }.multiply(amount)
        } else {
            if (App.getInstance().clearOnLogout) {
                val bid = BigDecimal(toTick.bid.toString())
                val ask = BigDecimal(toTick.ask.toString())
                // Dividing by the power of ten always terminates, so the BigDecimal divide cannot
                // throw here.
                val base = BigDecimal(10.0.pow(symbolConfig.digits.toDouble()).toString())
                when (orderType) {
                    EnOrderType.OP_BUY -> {
                        bid.subtract(stopPrice.divide(base)).subtract(ask)
                    }
                    EnOrderType.OP_SELL -> {
                        bid.subtract(ask.add(stopPrice.divide(base)))
                    }
                    else -> {
                        BigDecimal(0)
                    }
                }.multiply(amount)
            } else {
                // The point-size branch treats the input as a loss of that many points in either
                // direction: stopPrice × −point × amount.
                val point = DataCache.getSymbolConfigs()[metal]?.point ?: 0.01f
                val pp = BigDecimal(point.toString())
                when (orderType) {
                    EnOrderType.OP_BUY -> {
                        stopPrice.multiply(pp.negate())
                    }
                    EnOrderType.OP_SELL -> {
                        stopPrice.multiply(pp.negate())
                    }
                    else -> {
                        BigDecimal(0)
                    }
                }.multiply(amount)
            }
        }
        val pf = TradeHelper.instance.convertToSettleCurrency(metal, closePrice.toDouble())
        getView()?.showWarning(String.format("%.2f", pf))
    }

    /**
     * Same structure as showProfit but for the take-profit level, and shown through showText. In
     * the point-size branch the result is positive: points × point × amount.
     */
    fun showProfitAtLimit(limitPriceStr: String, contracts: Float) {
        val size = BigDecimal(contracts.toString())
        val contractSize = BigDecimal(symbolConfig.contractSize.toString())
        val amount = size.multiply(contractSize)

        val toTick = DataCache.instance.priceTicks[metal]!!
        val takePrice = BigDecimal(limitPriceStr)
        val closePrice = if (ticket == 0) {
            when (orderType) {
                EnOrderType.OP_BUY -> {
                    takePrice.subtract(BigDecimal(toTick.ask.toString()))
                }
                EnOrderType.OP_SELL -> {
                    takePrice.subtract(BigDecimal(toTick.bid.toString())).multiply(BigDecimal(-1))
                }
                else -> {
                    BigDecimal(0)
                }
            }.multiply(amount)
        } else {
            if (App.getInstance().clearOnLogout) {
                val bid = BigDecimal(toTick.bid.toString())
                val ask = BigDecimal(toTick.ask.toString())
                val base = BigDecimal(10.0.pow(symbolConfig.digits.toDouble()).toString())
                when (orderType) {
                    EnOrderType.OP_BUY -> {
                        bid.add(takePrice.divide(base)).subtract(ask)
                    }
                    EnOrderType.OP_SELL -> {
                        bid.subtract(ask.subtract(takePrice.divide(base)))
                    }
                    else -> {
                        BigDecimal(0)
                    }
                }.multiply(amount)
            } else {
                val point = DataCache.getSymbolConfigs()[metal]?.point ?: 0.01f
                val pp = BigDecimal(point.toString())
                when (orderType) {
                    EnOrderType.OP_BUY -> {
                        takePrice.multiply(pp)
                    }
                    EnOrderType.OP_SELL -> {
                        takePrice.multiply(pp)
                    }
                    else -> {
                        BigDecimal(0)
                    }
                }.multiply(amount)
            }
        }
        val pf = TradeHelper.instance.convertToSettleCurrency(metal, closePrice.toDouble())
        getView()?.showText(String.format("%.2f", pf))
    }
}
