/*
 * Drives a screen for closing all or part of an open position. bindPosition loads the symbol's
 * config and matching product, sends the position's fixed fields to the view, then renders the
 * current tick. Later ticks arrive through updateRealTimeTickPrice, which recolors prices and
 * recomputes floating profit. The stepper and check methods clamp and validate the volume and
 * offset text the user types, and createMarketOrder and submitOrder build and send the closing
 * order. bindPosition must run first, because every other method reads the lateinit position and
 * config it sets.
 */
package net.lannevio.copymaster.presenter.trade

import java.math.BigDecimal
import net.lannevio.copymaster.MFConnection.service.ServiceRequester
import net.lannevio.copymaster.basic.App
import net.lannevio.copymaster.basic.BaseActivity
import net.lannevio.copymaster.basic.DataCache
import net.lannevio.copymaster.basic.ProductRepository
import net.lannevio.copymaster.basic.TextDisplayView
import net.lannevio.copymaster.basic.ToastUtils
import net.lannevio.copymaster.bean.MarketOrder
import net.lannevio.copymaster.bean.RecievePriceTick
import net.lannevio.copymaster.bean.SymbolConfig
import net.lannevio.copymaster.bean.TextColor
import net.lannevio.copymaster.helpers.ConvertUtils
import net.lannevio.copymaster.helpers.TradeHelper
import net.lannevio.copymaster.presenter.BasePresenter
import net.lannevio.copymaster.sqlite.Position
import net.lannevio.copymaster.sqlite.Product

class UnwindPresenter(view: TextDisplayView) : BasePresenter<TextDisplayView>() {
    private lateinit var position: Position
    private lateinit var config: SymbolConfig
    /**
     * Both the offset steppers and checkOffset use the inclusive range minOffset..maxOffset, that
     * is 0 to 100.
     */
    private val minOffset = 0
    private val maxOffset = 100
    /**
     * Starts at 0, so the first positive ask is always shown as rising.
     */
    private var lastAskPrice = 0F
    /**
     * Holds the userRequestID of the last order sent by submitOrder, so a later response can be
     * matched against it.
     */
    var lastRequestID = ""
        private set

    /**
     * The product list is fetched once, on first use, and reused by every later bind.
     */
    private val productsLazy by lazy { ProductRepository.getProductList() }
    private val products: List<Product> get() = productsLazy

    init {
        this.view = view
    }

    fun bindPosition(position: Position) {
        this.position = position
        // The !! throws if the symbol has no cached config; the tick lookup further down fails the
        // same way.
        config = DataCache.getSymbolConfigs()[position.symbol]!!
        // singleOrNull gives null when no product or more than one product matches, and the title
        // then stays empty.
        val product = products.filter { prod -> prod.code == position.symbol }.singleOrNull()
        var title = ""
        if (product != null)
            title = product.showName() ?: ""
        val ticket = position.ticket.toString()
        val size = String.format("%.2f", ConvertUtils.identityDouble(position.volume))
        // The shown range runs from the symbol's minimum volume up to the position's own volume,
        // since no more than is held can be closed.
        val sizeRange = String.format(
            "(%.2f-%.2f)",
            ConvertUtils.identityDouble(config.volumeMin),
            ConvertUtils.identityDouble(position.volume)
        )
        val offsetRange = "($minOffset-$maxOffset)"
        val price = String.format("%.2f", position.openPrice)
        view?.showCopyItem(
            ticket,
            title,
            position.type,
            size,
            sizeRange,
            offsetRange,
            price
        )
        // Rendering the cached tick here fills in prices and profit before the first live update
        // arrives.
        val tick = DataCache.instance.priceTicks[position.symbol]!!
        updateRealTimeTickPrice(tick)
    }

    /**
     * Steps the volume text by config.offset and clamps it to volumeMin..volumeMax, and an empty
     * field resets to volumeMin. For example, with an offset of 0.01 and a max of 1.00, plus on
     * "0.995" gives 1.005, which is not below the max, so 1.00 is shown.
     */
    fun updateVolumeInput(str: String, isPlus: Boolean) {
        val volumeMin = config.volumeMin
        if (str.isEmpty()) {
            view?.showTitle(String.format("%.2f", volumeMin))
        } else {
            val size = ToastUtils.parseFloat(str)
            if (isPlus) {
                val volumeMax = config.volumeMax
                if (size + config.offset < volumeMax) {
                    view?.showTitle(String.format("%.2f", size + config.offset))
                } else {
                    view?.showTitle(String.format("%.2f", volumeMax))
                }
            } else {
                if (size - config.offset > volumeMin) {
                    view?.showTitle(String.format("%.2f", size - config.offset))
                } else {
                    view?.showTitle(String.format("%.2f", volumeMin))
                }
            }
        }
    }

    /**
     * Re-reads the config from the cache so that a trading-status change made after binding is
     * seen; the result is true only when a config exists and isTrading is 0.
     */
    fun checkIsTrading(): Boolean {
        val config = DataCache.getSymbolConfigs()[config.symbol]
        return config != null && config.isTrading == 0
    }

    fun getPositionOpenPrice(): String {
        return position.openPrice.toString()
    }

    fun getPositionTicket(): Long {
        return position.ticket
    }

    /**
     * The cast throws if data is not a MarketOrder. The contract size and request ID are set
     * before the request is sent.
     */
    fun submitOrder(data: Any) {
        val order = data as MarketOrder
        order.contractSize = config.contractSize
        lastRequestID = order.userRequestID
        ServiceRequester(BaseActivity.mService, BaseActivity.mServiceMessengerHandler).closeMarketOrder(order)
    }

    /**
     * Returns true when the typed volume is larger than the position's volume; empty text counts
     * as acceptable.
     */
    fun checkVolume(newVolumeStr: String): Boolean {
        if (newVolumeStr.isNotEmpty()) {
            val newVolume = ToastUtils.parseFloat(newVolumeStr)
            if (newVolume > position.volume.toFloat()) {
                return true
            }
        }
        return false
    }

    /**
     * Returns true when the size falls outside volumeMin..volumeMax, both ends inclusive; empty
     * text gives false.
     */
    fun checkSize(str: String): Boolean {
        if (str.isNotEmpty()) {
            val size = ToastUtils.parseFloat(str)
            val volumeMin = config.volumeMin
            val volumeMax = config.volumeMax
            return !(size >= volumeMin && size <= volumeMax)
        }
        return false
    }

    fun updateRealTimeTickPrice(tickPrice: RecievePriceTick) {
        // Ticks for other symbols are ignored, so callers may forward every tick.
        if (tickPrice.symbol != position.symbol)
            return
        val curAskPriceStr = "%.${config.digits}f".format(tickPrice.ask)
        val curBidPriceStr = "%.${config.digits}f".format(tickPrice.bid)
        val askPriceColor = if (tickPrice.ask > lastAskPrice) TextColor.RISE else TextColor.FALL
        lastAskPrice = tickPrice.ask
        // Values pass through their decimal strings into BigDecimal so the product uses the
        // printed digits. For example, a buy opened at 1.1000 with a bid of 1.1050, volume 0.10
        // and contract size 100000 gives 0.0050 × 10000 = 50.
        val volumeBigDec = BigDecimal(ConvertUtils.identityDouble(position.volume).toString())
        val contractSizeBigDec = BigDecimal(config.contractSize.toString())
        val volBigMulContractSize = volumeBigDec.multiply(contractSizeBigDec)
        val profitFloat: Float = if (TradeHelper.isBuySideType(position.type)) {
            val marketPriceBig = BigDecimal(tickPrice.bid.toString())
            val openPriceBig = BigDecimal(position.openPrice.toString())
            marketPriceBig.subtract(openPriceBig).multiply(volBigMulContractSize).toFloat()
        } else {
            val openPriceBid = BigDecimal(position.openPrice.toString())
            val marketPriceBid = BigDecimal(tickPrice.ask.toString())
            openPriceBid.subtract(marketPriceBid).multiply(volBigMulContractSize).toFloat()
        }
        // A profit of exactly zero is shown in black.
        val profitColor = if (profitFloat > 0) {
            TextColor.RISE
        } else {
            when {
                profitFloat < 0 -> TextColor.FALL
                else -> TextColor.BLACK
            }
        }
        // Profit is converted to the settlement currency before it is formatted to two decimals.
        val profitAccFloat = TradeHelper.convertToSettleCurrency(tickPrice.symbol, profitFloat.toDouble()).toFloat()
        val profitAcc = "%.2f".format(profitAccFloat)
        view?.showColoredItem(
            curAskPriceStr,
            curBidPriceStr,
            profitAcc,
            profitColor,
            askPriceColor,
            config.digits
        )
    }

    /**
     * Steps the offset by one and clamps it to 0..100, and empty text resets to 0. toInt throws on
     * text that is not an integer.
     */
    fun updateOffset(str: String, isPlus: Boolean) {
        if (str.isEmpty()) {
            view?.showSubtitle(minOffset.toString())
        } else {
            val offset = str.toInt()
            val newOffset: Int
            if (isPlus) {
                newOffset = offset + 1
                if (newOffset < maxOffset)
                    view?.showSubtitle(newOffset.toString())
                else
                    view?.showSubtitle(maxOffset.toString())
            } else {
                newOffset = offset - 1
                if (newOffset > minOffset)
                    view?.showSubtitle(newOffset.toString())
                else
                    view?.showSubtitle(minOffset.toString())
            }
        }
    }

    /**
     * Returns true when the parsed offset lies outside 0..100; empty text gives false.
     */
    fun checkOffset(str: String): Boolean {
        if (str.isNotEmpty()) {
            val limit = minOffset..maxOffset
            val offset = str.toInt()
            return offset !in limit
        }
        return false
    }

    /**
     * The same range check, for an offset that is already parsed.
     */
    fun checkOffset(offset: Int): Boolean {
        val limit = minOffset..maxOffset
        return offset !in limit
    }

    /**
     * The closing order takes the opposite side: position type 0 is treated as buy and gets order
     * type 1, and any other type gets 0. The offset argument is sent as processType.
     */
    fun createMarketOrder(volume: Double, offset: Long): MarketOrder {
        val info = App.getInstance()
        val loginAcc = info.getLoginParam().accountId
        val tickPrice = DataCache.instance.priceTicks[position.symbol]!!
        val sessionId = DataCache.sessionId
        val isBuy = position.type == 0
        // closing a buy position sells at the bid, closing a sell position buys at the ask
        val price = if (isBuy) tickPrice.bid else tickPrice.ask
        return MarketOrder(
            symbol = position.symbol,
            accountId = loginAcc,
            sessionId = sessionId,
            type = if (isBuy) 1 else 0,
            orderPrice = price,
            positionID = position.ticket,
            priceTag = tickPrice.priceTag,
            volume = volume,
            processType = offset
        )
    }
}
