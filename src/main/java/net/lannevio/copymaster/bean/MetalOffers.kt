package net.lannevio.copymaster.bean

/** One row of the quote list: [buy] is the ask, [sale] the bid, [date] in epoch seconds. */
class MetalOffers(
    val name: String,
    val quoteName: String?,
    val symbol: String,
    val url: String?,
    var date: Long,
    var sale: Float,
    var sale_lowest: Float,
    var buy: Float,
    var buy_highest: Float,
    var change: Float
) {
    var buyUpOrDown: Int = 0
    var saleUpOrDown: Int = 0
    /** Whether the last [updatePriceTick] changed [change], which the sort depends on. */
    var isChanged: Boolean = false

    fun updatePriceTick(tick: RecievePriceTick, change: Float) {
        isChanged = this.change != change
        this.change = change
        date = tick.datetimeStamp
        buy = tick.ask
        sale = tick.bid
        buyUpOrDown = tick.askUpOrDown
        saleUpOrDown = tick.bidUpOrDown
    }
}
