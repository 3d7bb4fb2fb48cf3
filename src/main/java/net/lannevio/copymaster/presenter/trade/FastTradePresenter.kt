/*
 * Drives a quick-trade screen for one symbol: loadSymbol looks up the symbol's config and cached
 * price, then the view is fed lot options, a volume range, prices and the order type. loadSymbol
 * must succeed and setOrderType must run before most other calls, since symbol and orderType are
 * lateinit and throw if read unset. updatePrice records the latest tick, which buildOrder and
 * currentPrice later use to price an order that submitOrder sends to the service.
 */
package net.lannevio.copymaster.presenter.trade

import net.lannevio.copymaster.MFConnection.service.ServiceRequester
import net.lannevio.copymaster.basic.App
import net.lannevio.copymaster.basic.BaseActivity
import net.lannevio.copymaster.basic.DataCache
import net.lannevio.copymaster.basic.ToastUtils
import net.lannevio.copymaster.basic.OrderTypeListener
import net.lannevio.copymaster.bean.EnOrderType
import net.lannevio.copymaster.bean.MarketOrder
import net.lannevio.copymaster.bean.RecievePriceTick
import net.lannevio.copymaster.bean.SymbolConfig
import net.lannevio.copymaster.bean.TextColor
import net.lannevio.copymaster.presenter.BasePresenter
import net.lannevio.marketmaster.appdemo2.R

class FastTradePresenter(view: OrderTypeListener) : BasePresenter<OrderTypeListener>() {
    private lateinit var priceTick: RecievePriceTick
    private lateinit var orderType: EnOrderType
    private lateinit var symbol: SymbolConfig
    /**
     * Previous bid, compared against each new tick to pick the price colour; it starts at 0, so
     * the first positive bid shows as rising.
     */
    private var lastBid: Float = 0f
    private var lastAsk: Float = 0f
    private var lotTitles: Array<String> = emptyArray()
    private var lotValues: Array<String> = emptyArray()

    init {
        this.setView(view)
    }

    fun isTradingOpen(): Boolean {
        // Reports trading open only when isTrading equals 0.
        return symbol.isTrading == 0
    }

    fun matchesSymbol(tickPrice: RecievePriceTick): Boolean {
        return tickPrice.symbol == this.symbol.symbol
    }

    fun getOrderTypeIndex(): Int {
        // Buy maps to 0 and sell to 1; any other type also falls back to 0.
        return when (this.orderType) {
            EnOrderType.OP_BUY -> 0
            EnOrderType.OP_SELL -> 1
            else -> 0
        }
    }

    fun loadSymbol(metal: String) {
        this.lotTitles = App.getInstance().resources.getStringArray(R.array.fast_trade_lot_title)
        this.lotValues = App.getInstance().resources.getStringArray(R.array.fast_trade_lot_value)
        // If no config exists for this key, nothing is shown and symbol stays unset.
        val symbolConfig = DataCache.getSymbolConfigs()[metal] as SymbolConfig?
        if (symbolConfig != null) {
            this.symbol=symbolConfig
            // With volumeMin 0.01 and volumeMax 50 this produces "(0.01-50.00)".
            val str = java.lang.String.format(
                "(%.2f-%.2f)",
                this.symbol.volumeMin,
                this.symbol.volumeMax)
            view?.showOptions(str, this.lotTitles)
            val recievePriceTick = DataCache.instance.priceTicks[metal]
            // Pushes the cached tick right away so prices appear before the next live update.
            if (recievePriceTick != null) {
                this.updatePrice(recievePriceTick)
            }
        }
    }

    fun selectLot(index: Int) {
        // lotValues is indexed in parallel with the lotTitles shown to the user, so an index
        // beyond it throws.
        view?.showNoticeDetail(this.lotValues[index])
    }

    fun submitOrder(data: Any) {
        // The argument must be a MarketOrder or the cast throws.
        val marketOrder = data as MarketOrder
        marketOrder.contractSize = this.symbol.contractSize
        ServiceRequester(BaseActivity.mService, BaseActivity.mServiceMessengerHandler)
            .placeMarketOrder(marketOrder)
    }

    fun setOrderType(orderType: EnOrderType) {
        this.orderType = orderType
        view?.showOrderType(this.orderType)
    }

    fun adjustVolume(sizeStr: String, increase: Boolean) {
        val sizeMin = this.symbol.volumeMin
        // An empty field resets to the minimum volume.
        if (sizeStr == "") {
            view?.showNotice(java.lang.String.format("%.2f", sizeMin))
        } else {
            val size = ToastUtils.parseFloat(sizeStr).toDouble()
            if (increase) {
                val sizeMax = this.symbol.volumeMax
                // Steps by offset and clamps: with offset 0.01 and max 1.0, size 0.99 gives 1.00,
                // which is not below the max, so the max 1.00 is shown.
                if (size + this.symbol.offset < sizeMax) {
                    view?.showNotice(java.lang.String.format("%.2f", size + this.symbol.offset))
                } else {
                    view?.showNotice(java.lang.String.format("%.2f", sizeMax))
                }
            } else if (size - this.symbol.offset > sizeMin) {
                view?.showNotice(java.lang.String.format("%.2f", size - this.symbol.offset))
            } else {
                view?.showNotice(java.lang.String.format("%.2f", sizeMin))
            }
        }
    }

    // Returns true when the size lies outside the symbol's volume range.
    fun isValidVolume(sizeStr: String): Boolean {
        try {
            if (sizeStr.isNotEmpty()) {
                val size = ToastUtils.parseFloat(sizeStr).toDouble()
                if (size < this.symbol.volumeMin || size > this.symbol.volumeMax) {
                    return true
                }
            }
        } catch (e: Exception) {
        }
        // Empty input and unparsable text both end here.
        return false
    }

    fun buildOrder(size: Double): MarketOrder {
        // The priceTag comes from the last tick passed to updatePrice, which must have run at
        // least once.
        return MarketOrder(
            accountId = DataCache.loginId.toString(),
            server = DataCache.serverName,
            symbol = this.symbol.symbol,
            type = this.orderType.ordinal,
            volume = size,
            orderPrice = currentPrice(),
            dev = 10L,
            priceTag = this.priceTick.priceTag)
    }

    private fun currentPrice(): Float {
        val price = DataCache.instance.priceTicks[this.symbol.symbol]
        return when (this.orderType) {
            // Buys are priced at the ask and sells at the bid; a missing tick gives 0.
            EnOrderType.OP_BUY -> price?.ask ?: 0.0f
            EnOrderType.OP_SELL -> price?.bid ?: 0.0f
            else -> 0.0f
        }
    }

    fun updatePrice(priceTick: RecievePriceTick) {
        // An equal bid counts as falling.
        val textColor = if (priceTick.bid > this.lastBid) TextColor.RISE else TextColor.FALL
        // Digits sets the decimals: with digits 2, an ask of 1.23456 shows as "1.23".
        val format1 = String.format("%." + this.symbol.digits + "f", priceTick.ask)
        val format2 = String.format("%." + this.symbol.digits + "f", priceTick.bid)
        view?.showColoredText(textColor, format1, format2, this.symbol.digits)
        this.lastBid = priceTick.bid
        this.lastAsk = priceTick.ask
        this.priceTick = priceTick
    }
}
