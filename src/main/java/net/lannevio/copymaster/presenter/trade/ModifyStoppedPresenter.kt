/*
 * Drives a screen for editing the stop-loss and take-profit prices of an open position. loadView
 * stores the position, pushes the symbol config to the view and feeds the cached tick to
 * updateLimitPrice, which shows the quote and records tipsPrice. The change, checkOut and
 * update-realized methods all read tipsPrice, config and position. position stays null until
 * loadView, and their position!! calls throw before then. Stop edits go to setHint, setPrecision
 * and setStopRealized, limit edits to setSymbolName, setColorScheme and setCode, and
 * modifyMFMarketOrder sends the finished ModifyPosition through ServiceRequester.
 */
package net.lannevio.copymaster.presenter.trade

import java.math.BigDecimal
import net.lannevio.copymaster.MFConnection.service.ServiceRequester
import net.lannevio.copymaster.basic.BaseActivity
import net.lannevio.copymaster.basic.DataCache
import net.lannevio.copymaster.basic.ModifyStoppedView
import net.lannevio.copymaster.bean.EnOrderType
import net.lannevio.copymaster.bean.ModifyPosition
import net.lannevio.copymaster.bean.RecievePriceTick
import net.lannevio.copymaster.bean.SymbolConfig
import net.lannevio.copymaster.bean.TextColor
import net.lannevio.copymaster.helpers.TradeHelper
import net.lannevio.copymaster.presenter.BasePresenter
import net.lannevio.copymaster.sqlite.Position
import net.lannevio.marketmaster.appdemo2.R

class ModifyStoppedPresenter(view: ModifyStoppedView) : BasePresenter<ModifyStoppedView>() {
    private var position: Position? = null

    /**
     * Last ask seen. It starts at zero, so the first tick with a positive ask is coloured RISE.
     */
    private var oldPrice = .0f

    /**
     * Looked up once, on first access, by the position's symbol. Because it is lazy, a later
     * position with another symbol keeps the first config. The !! throws if no config is cached
     * for that symbol.
     */
    private val config: SymbolConfig by lazy { DataCache.getSymbolConfigs()[position?.symbol]!! }

    /**
     * Reference price for hints and range checks: bid for a buy, ask for a sell. It stays zero
     * until updateLimitPrice handles a tick.
     */
    private var tipsPrice = 0.toBigDecimal()

    fun modifyMFMarketOrder(data: Any) {
        // The cast throws ClassCastException for anything other than a ModifyPosition.
        val modifyPosition = data as ModifyPosition
        ServiceRequester(BaseActivity.mService, BaseActivity.mServiceMessengerHandler).modifyPosition(modifyPosition)
    }

    /**
     * Example for an empty buy field with tipsPrice 1.2000, stopLimitPrice 0.0050 and digits 4:
     * the hint becomes "1.1950". Otherwise it steps by tickStep: "1.1950" with tickStep 0.0001 and
     * isAdd gives "1.1951". Text that is not a number makes BigDecimal throw
     * NumberFormatException.
     */
    fun changeStopPrice(stopPrice: String, isAdd: Boolean = false) {
        // Empty input: suggest the nearest allowed stop price
        if (stopPrice.isEmpty()) {
            // The stored type is used as an index into EnOrderType.values(), so a value out of
            // range throws.
            val text= when(EnOrderType.values()[position!!.type!!]) {
                EnOrderType.OP_BUY->{
                    // Building the BigDecimal from toString keeps the float's short decimal form
                    // instead of its full binary expansion.
                    String.format("%." + config.digits + "f", tipsPrice.subtract( BigDecimal(config.stopLimitPrice.toString())).toFloat())
                }
                EnOrderType.OP_SELL->{
                    String.format("%." + config.digits + "f", tipsPrice.add( BigDecimal(config.stopLimitPrice.toString())).toFloat())
                }
                else -> "0"
            }
            view?.setHint(text)
            return
        }
        val precisionStep=BigDecimal(config.tickStep.toString())
        val percentage: Float

        val oldPercentage = BigDecimal(stopPrice)
        if (isAdd) {
            // The step is exact in BigDecimal, then toFloat and the format round it back to digits
            // places.
            percentage=oldPercentage.add(precisionStep).toFloat()
            view?.apply {
                setHint(String.format("%." + config.digits + "f", percentage))
            }
        } else {
            percentage=oldPercentage.subtract(precisionStep).toFloat()
            view?.apply {
                setHint(String.format("%." + config.digits + "f", percentage))
            }
        }
    }


    fun loadView(position: Position) {
        this.position = position

        view?.applySymbolConfig(config)

        val tick = DataCache.instance.priceTicks[position.symbol]!!
        updateLimitPrice(tick)

    }

    fun updateLimitPrice(priceTick: RecievePriceTick) {
        position?.let { item ->
            val ask = String.format("%." + config.digits + "f", priceTick.ask)
            val bid = String.format("%." + config.digits + "f", priceTick.bid)
            // The colour compares this ask with the previous one.
            val isRise = if (priceTick.ask > oldPrice) TextColor.RISE else TextColor.FALL
            oldPrice = priceTick.ask
            view?.showQuote(
                    ask = ask,
                    bid = bid,
                    digits = config.digits,
                    priceColor = isRise
            )
            when (EnOrderType.values()[item.type!!]) {
                EnOrderType.OP_BUY -> {
                    tipsPrice = BigDecimal(priceTick.bid.toString())
                    // For a buy, the stop boundary sits stopLimitPrice below the bid and the take
                    // boundary the same distance above it. With bid 1.2000 and stopLimitPrice
                    // 0.0050 these are 1.1950 and 1.2050.
                    val stopPrice=tipsPrice.subtract(BigDecimal(config.stopLimitPrice.toString())).toFloat()
                    val takePrice=tipsPrice.add(BigDecimal(config.stopLimitPrice.toString())).toFloat()
                    // With the example above and digits 4, this gives "(≤1.1950)".
                    val symbolPair1 = String.format("(≤" + "%." + config.digits + "f)", stopPrice)
                    val symbolPair2 = String.format("(≥" + "%." + config.digits + "f)", takePrice)
                    view?.showSymbolPair(symbolPair1, symbolPair2)
                    view?.showOrderAmount(EnOrderType.OP_BUY, stopPrice, takePrice)
                }
                EnOrderType.OP_SELL -> {
                    // Sells mirror buys around the ask: stop above, take below.
                    tipsPrice = BigDecimal(priceTick.ask.toString())
                    val stopPrice=tipsPrice.add(BigDecimal(config.stopLimitPrice.toString())).toFloat()
                    val takePrice=tipsPrice.subtract(BigDecimal(config.stopLimitPrice.toString())).toFloat()
                    val symbolPair1 = String.format("(≥" + "%." + config.digits + "f)", stopPrice)
                    val symbolPair2 = String.format("(≤" + "%." + config.digits + "f)", takePrice)
                    view?.showSymbolPair(symbolPair1, symbolPair2)

                    view?.showOrderAmount(EnOrderType.OP_SELL, stopPrice, takePrice)
                }
                else -> {
                }
            }
        }
    }

    /**
     * Colours the entry red when it is on the wrong side of its boundary. Example: for a buy with
     * bid 1.2000 and stopLimitPrice 0.0050, 1.1960 is above 1.1950 and turns red. Empty input and
     * other order types stay main_content.
     */
    fun checkOutStopPrice(stopPrice: String){
        val precisionColor:Int
        if (stopPrice.isNotEmpty()) {
            // Malformed text throws NumberFormatException here.
            val percentage = stopPrice.toFloat()
            when (EnOrderType.values()[position!!.type!!]) {
                EnOrderType.OP_BUY->precisionColor=if (percentage > tipsPrice.subtract(BigDecimal(config.stopLimitPrice.toString())).toFloat()) R.color.red else R.color.main_content
                EnOrderType.OP_SELL->precisionColor=if (percentage < tipsPrice.add(BigDecimal(config.stopLimitPrice.toString())).toFloat()) R.color.red else R.color.main_content
                else -> precisionColor=R.color.main_content
            }
        }else{
            precisionColor=R.color.main_content
        }
        view?.setPrecision(precisionColor)
    }

    /**
     * realized = (stop − now) × volume × contractSize, with the sign flipped for sells. Example: a
     * buy with volume 0.1, contractSize 100000, stop 1.1950 and now 1.2000 gives −0.0050 × 10000 =
     * −50 before currency conversion.
     */
    fun updateStopRealized(nowPrice: String, stopPriceStr:String){
        if (stopPriceStr.isBlank()) {
            view!!.setStopRealized("0.00")
            return
        }
        val mul1=BigDecimal(position!!.volume!!.toString()).multiply(BigDecimal(config.contractSize.toString()))
        val sub1=BigDecimal(stopPriceStr)
        val sub2=BigDecimal(nowPrice)
        // Unlike the other methods, this compares the raw type with ordinals. Unknown types yield
        // zero.
        val mul2=when(position!!.type){
            EnOrderType.OP_BUY.ordinal->sub1.subtract(sub2)
            EnOrderType.OP_SELL.ordinal->sub1.subtract(sub2).multiply(BigDecimal(-1))
            else->BigDecimal(0)
        }
        val realized=mul2.multiply(mul1)

        // The amount is converted to the settlement currency by TradeHelper, then shown with two
        // decimals.
        val stopIncome: BigDecimal = TradeHelper.instance.convertToSettleCurrency(position!!.symbol!!, realized.toDouble())

        val result = String.format("%.2f", stopIncome)
        view!!.setStopRealized(result)
    }
    /**
     * Mirrors changeStopPrice for the take-profit field. The empty-input hint lies on the opposite
     * side: tipsPrice plus stopLimitPrice for a buy.
     */
    fun changeLimitPrice(limitPrice: String, isAdd: Boolean = false) {
        // Empty input: suggest the nearest allowed limit price
        if (limitPrice.isEmpty()) {
            val text= when(EnOrderType.values()[position!!.type!!]) {
                EnOrderType.OP_BUY->{
                    String.format("%." + config.digits + "f", tipsPrice.add( BigDecimal(config.stopLimitPrice.toString())).toFloat())
                }
                EnOrderType.OP_SELL->{
                    String.format("%." + config.digits + "f", tipsPrice.subtract( BigDecimal(config.stopLimitPrice.toString())).toFloat())
                }
                else -> "0"
            }
            view?.setSymbolName(text)
            return
        }
        val precisionStep=BigDecimal(config.tickStep.toString())
        val percentage: Float

        val oldPercentage = BigDecimal(limitPrice)
        if (isAdd) {
            percentage=oldPercentage.add(precisionStep).toFloat()
            view?.apply {
                setSymbolName(String.format("%." + config.digits + "f", percentage))
            }
        } else {
            percentage=oldPercentage.subtract(precisionStep).toFloat()
            view?.apply {
                setSymbolName(String.format("%." + config.digits + "f", percentage))
            }
        }
    }

    /**
     * A buy limit below tipsPrice + stopLimitPrice, or a sell limit above tipsPrice −
     * stopLimitPrice, turns red.
     */
    fun checkOutLimitPrice(limitPrice: String){
            val precisionColor:Int
            if (limitPrice.isNotEmpty()) {
                val percentage = limitPrice.toFloat()
                when (EnOrderType.values()[position!!.type!!]) {
                    EnOrderType.OP_BUY->precisionColor=if (percentage < tipsPrice.add(BigDecimal(config.stopLimitPrice.toString())).toFloat()) R.color.red else R.color.main_content
                    EnOrderType.OP_SELL->precisionColor=if (percentage > tipsPrice.subtract(BigDecimal(config.stopLimitPrice.toString())).toFloat()) R.color.red else R.color.main_content
                    else -> precisionColor=R.color.main_content
                }
            }else{
                precisionColor=R.color.main_content
            }
            view?.setColorScheme(precisionColor)
    }

    /**
     * Uses the same formula as updateStopRealized. Example: a buy with limit 1.2100, now 1.2000,
     * volume 0.1 and contractSize 100000 gives 0.0100 × 10000 = 100 before conversion.
     */
    fun updateLimitRealized(nowPrice: String, limitPriceStr: String) {
        if (limitPriceStr.isBlank()) {
            view!!.setCode("0.00")
            return
        }
        val mul1=BigDecimal(position!!.volume!!.toString()).multiply(BigDecimal(config.contractSize.toString()))
        val sub1=BigDecimal(limitPriceStr)
        val sub2=BigDecimal(nowPrice)
        val mul2=when(position!!.type){
            EnOrderType.OP_BUY.ordinal->sub1.subtract(sub2)
            EnOrderType.OP_SELL.ordinal->sub1.subtract(sub2).multiply(BigDecimal(-1))
            else->BigDecimal(0)
        }
        val realized=mul2.multiply(mul1)

        val takeProfit: BigDecimal = TradeHelper.instance.convertToSettleCurrency(position!!.symbol!!, realized.toDouble())
        val result = String.format("%.2f", takeProfit)
        view!!.setCode(result)
    }

    init {
        // Runs during construction, before any other method of this presenter can be called.
        onResult(view)
    }

}
