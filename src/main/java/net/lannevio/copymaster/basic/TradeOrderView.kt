package net.lannevio.copymaster.basic

import net.lannevio.copymaster.bean.EnOrderType
import net.lannevio.copymaster.bean.TextColor

/**
 * @Description: 挂单视图 (pending order entry and pending order modify), fed by
 * ExpertEntryOrderPresenter. Prices and amounts arrive already formatted.
 */
interface TradeOrderView {

    /**
     * A new tick: [tipsPriceStr] is the allowed-price hint for the entry price (e.g. "(≤1.1990)"),
     * [tipsPrice] that bound, [buyPrice]/[sellPrice] the ask and bid at [digits] decimals.
     */
    fun onUpdateRealTimeTickPrice(tipsPriceStr: String, tipsPrice: Float, color: TextColor, buyPrice: String, sellPrice: String, digits: Int)

    /** The symbol's volume range, at two decimals. */
    fun onReinstallView(minVolume: String, maxVolume: String)

    /** The order being modified: ticket, product name, type ordinal, volume, price and expiry time. */
    fun onInitConfig(ticket: String, metalName: String, type: Int, volume: String, price: String, timestamp: String)

    /** The order type changed; [nowPrice] is the nearest allowed entry price for it. */
    fun changeTradeType(tradeType: EnOrderType, nowPrice: Float)

    /** The allowed stop-loss and take-profit hints, e.g. "(≤1.1990)" and "(≥1.2010)", or "(≥50)" in points. */
    fun onUpdateStopLimitTips(sl: String, tp: String)

    fun onUpdatePrice(priceStr: String)

    fun updateSize(sizeStr: String)

    fun onUpdateStopPrice(stopPriceStr: String)

    fun onUpdateLimitPrice(limitPriceStr: String)

    fun onUpdateStopRealized(tipsPrice: String)

    fun onUpdateLimitRealized(tipsPrice: String)

    fun onUpdateRefStopLossPrice(tipsPrice: String)

    fun onUpdateRefLimitProfitPrice(tipsPrice: String)
}
